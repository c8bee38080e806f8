/*
 * Shows a width-sized banner and loads the page named by the "url" intent extra into the web view,
 * which stays empty when that extra is absent.
 */
package jp.gr.java_conf.siranet.barcodereader;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import s1.g_2;

public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        g_2 adSize = AppUtils.getAdSize(this);
        loadAdBanner(this, AppUtils.getAdUnitId(this, R.string.ad_unit_id, appPrefs.isDeveloper()), adSize);
        Intent in = getIntent();
        String url = in.getStringExtra("url");
        if (url != null) {
            WebView webView = findViewById(R.id.webview);
            webView.loadUrl(url);
        }
    }
}
