/*
 * Main screen. It starts barcode capture, records each result with AppUtils.appendLog and shows
 * the log. For a scanned URL it offers to open the link, and otherwise it offers a search on the
 * storefront for the device's country. Ad setup runs on a short-lived background thread and then
 * hands banner loading back to the main thread through handler. onCreate restores the developer
 * flag, ad touch data and three settings from "DataSave" before they are used. Request codes 1
 * (capture), 2 (browser or search) and 3 (settings) tie launched activities to onActivityResult,
 * which acts only on 1 and 2.
 */
package jp.gr.java_conf.siranet.barcodereader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import s1.g_2;
import s1.o_2;

public class MainActivity extends BaseActivity {

    // Amazon storefront URLs keyed by country code
    private static final Map<String, String> AMAZON_SITES;
    static {
        // LinkedHashMap keeps the listed order, and the wrapped map cannot be changed. Keys are
        // two-letter country codes matched against Locale.getCountry(), and every URL ends in "/"
        // so a path can be appended directly.
        Map<String, String> s = new LinkedHashMap<String, String>();
        s.put("AU", "https://www.amazon.com.au/");
        s.put("BR", "https://amazon.com.br/");
        s.put("CA", "https://www.amazon.ca/");
        s.put("CN", "https://www.amazon.cn/");
        s.put("EG", "https://amazon.eg/");
        s.put("FR", "https://www.amazon.fr/");
        s.put("DE", "https://www.amazon.de/");
        s.put("IN", "https://www.amazon.in/");
        s.put("IT", "https://www.amazon.it/");
        s.put("JP", "https://www.amazon.co.jp/");
        s.put("MX", "https://www.amazon.com.mx/");
        s.put("NL", "https://www.amazon.nl/");
        s.put("PL", "https://www.amazon.pl/");
        s.put("SA", "https://www.amazon.sa/");
        s.put("SG", "https://amazon.sg/");
        s.put("ES", "https://www.amazon.es/");
        s.put("SE", "https://www.amazon.se/");
        s.put("TR", "https://www.amazon.com.tr/");
        s.put("AE", "https://amazon.ae/");
        s.put("GB", "https://www.amazon.co.uk/");
        s.put("US", "https://www.amazon.com/");
        AMAZON_SITES = Collections.unmodifiableMap(s);
    }

    StringBuilder logBuffer = new StringBuilder();
    /**
     * Counts ad_button taps; onCreate resets it to 0.
     */
    int tapCount;
    /**
     * Created during construction on the main thread, so it posts to the main looper; it brings
     * banner loading back onto the UI thread.
     */
    final private Handler handler = new Handler();
    final Runnable initAdsRunnable = new Runnable() {
        public void run() {
            // Runs on the "AdMob" background thread; the callback does nothing with its argument.
            o_2.a(MainActivity.this,
                    new x1.c_2() {
                        @Override
                        public void a(x1.b_2 initializationStatus) {}
                    }
            );
            // The banner is built only after o_2.a returns, and on the main thread, because it
            // creates and attaches views.
            handler.post(loadBannerRunnable);
        }
    };
    final Runnable loadBannerRunnable = new Runnable() {
        public void run() {
            g_2 adSize = AppUtils.getAdSize(MainActivity.this);
            // Uses the developer unit id when appPrefs.isDeveloper() is true; onCreate restores
            // that flag before this runnable is posted.
            loadAdBanner(
                    MainActivity.this,
                    AppUtils.getAdUnitId(MainActivity.this,
                            R.string.ad_unit_id, appPrefs.isDeveloper()),
                    adSize
            );
        }
    };

    public void openSettings(){
        Intent intent = new Intent(this, SettingActivity.class);
        // onActivityResult has no branch for 3, so changed settings reach this screen only through
        // appPrefs and "DataSave".
        startActivityForResult(intent,3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1: barcode capture, 2: browser
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Read only on RESULT_OK; a cancelled capture leaves the log and the screen
                // unchanged.
                final String barcode = data.getStringExtra("Barcode");
                AppUtils.appendLog(barcode);
                Toast.makeText(this, getString(R.string.copiedClipBoard), Toast.LENGTH_LONG).show();

                TextView textView = findViewById(R.id.historyTextView);
                // Skips the refresh if the layout has no history view.
                if (textView != null) {
                    textView.setText(AppUtils.getReportLog());
                }

                if (appPrefs.isOpenBrowser()) {
                    // ブラウザーを開く
                    if (URLUtil.isValidUrl(barcode)) {
                        new AlertDialog.Builder(this)
                                .setMessage(getString(R.string.open_url_msg) + "\n" + barcode)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The progress overlay stays visible until request 2
                                        // returns and the branch below hides it.
                                        findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
                                        Uri uri = Uri.parse(barcode);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivityForResult(intent, 2);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                    // アマゾンで検索する
                    else {
                        final String country = AppUtils.getLocale(this).getCountry();
                        // A country missing from the map gets no dialog, so the scan is only
                        // logged.
                        if (AMAZON_SITES.containsKey(country)) {
                            new AlertDialog.Builder(this)
                                    .setMessage(getString(R.string.search_amazon_msg) + "\n" + barcode)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
                                            // The barcode is appended URL-encoded. For example, JP
                                            // and 4901234567894 give the JP entry followed by
                                            // "s?k=4901234567894".
                                            Uri uri = Uri.parse(AMAZON_SITES.get(country) + "s?k=" + Uri.encode(barcode));
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivityForResult(intent, 2);
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .show();
                        }
                    }
                }
            }
        } else if (requestCode == 2) {
            // Hides the overlay shown before the browser or search was launched, whatever the
            // result code.
            findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        // Restored before initAdsRunnable is posted, so the first banner uses the right unit id.
        appPrefs.setDeveloper(data.getBoolean("developer", false));
        HandlerThread handlerThread = new HandlerThread("AdMob");
        handlerThread.start();
        Handler adInitHandler = new Handler(handlerThread.getLooper());
        adInitHandler.post(initAdsRunnable);
        // quitSafely lets the already queued initAdsRunnable finish before the looper stops, so
        // the thread serves this one task.
        handlerThread.quitSafely();
        CustomRelativeLayout adArea = findViewById(R.id.ad_area);
        // Restores the touch data that BaseActivity.onPause saved, with defaults on first run.
        adArea.setAdTouchLastDate(data.getString("adTouchLastDate", "20180101"));
        adArea.setTouchNum(data.getInt("adTouchNum", 0));
        adArea.setThreshold(6);

        // Same keys and true defaults as SettingActivity, so both screens start from what
        // SettingActivity.onPause last stored.
        appPrefs.setOpenBrowser(data.getBoolean("mOpenBrowser", true));
        appPrefs.setVibrationEnable(data.getBoolean("mVibrationEnable",true));
        appPrefs.setCameraBack(data.getBoolean("mCameraBack",true));
        // Clears the log only on a fresh start, not when the activity is recreated with saved
        // state, such as after rotation.
        if (savedInstanceState == null) {
            AppUtils.clearReportLog();
        }
        final Button readBarcodeButton = findViewById(R.id.readBarcodeButton);
        readBarcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button for 800 ms stops a quick double tap from launching two
                // capture activities.
                readBarcodeButton.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        readBarcodeButton.setEnabled(true);
                    }
                }, 800);
                Intent intent = new Intent(MainActivity.this, BarcodeCaptureActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // ハンバーガーアイコンは設定画面を開くボタン
        findViewById(R.id.burger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettings();
            }
        });

        findViewById(R.id.progressBarLayout).setVisibility(View.GONE);

        tapCount = 0;
        // Tapping the ad button 15 times toggles developer mode
        findViewById(R.id.ad_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the 15th tap acts. tapCount keeps growing afterwards, so toggling again
                // needs the activity to be recreated. The new flag is saved by
                // BaseActivity.onPause and affects banners loaded later.
                if (++tapCount == 15) {
                    if (!appPrefs.isDeveloper()) {
                        appPrefs.setDeveloper(true);
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.developer_ON_msg), Toast.LENGTH_LONG).show();
                    } else {
                        appPrefs.setDeveloper(false);
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.developer_OFF_msg), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Refreshes the history each time the screen returns, for example after SettingActivity,
        // before the superclass resume runs.
        TextView textView = findViewById(R.id.historyTextView);
        if (textView != null) {
            textView.setText(AppUtils.getReportLog());
        }
        super.onResume();
    }
}
