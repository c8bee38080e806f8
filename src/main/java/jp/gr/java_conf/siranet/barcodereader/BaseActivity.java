/*
 * Base for the app's activities. It gets the settings object on create, places an ad view in the
 * layout's ad_area, builds a feedback email with app and device details, and on pause stores the
 * version code, developer flag and ad_area touch data in the "DataSave" preferences. Subclasses
 * must call super.onCreate before reading appPrefs. Before loadAdBanner or onPause run, they must
 * call setContentView with a layout that holds an ad_area CustomRelativeLayout, since both methods
 * use it without a null check.
 */
package jp.gr.java_conf.siranet.barcodereader;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import s1.f_2;
import s1.g_2;
import s1.i_2;
import s1.k_2;
import settings.AppSettings;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set in onCreate from AppSettings.getInstance() and null until then.
     */
    protected AppSettings appPrefs;

    public void loadAdBanner(Context context, String adUnitId, g_2 adSize) {
        CustomRelativeLayout adArea = findViewById(R.id.ad_area);
        // Clearing first means a repeat call replaces the earlier view instead of stacking another
        // one.
        adArea.removeAllViews();
        k_2 adView = new i_2(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        // Index 0 puts the view first among ad_area's children, centered by the rule above.
        adArea.addView(adView, 0, adParams);
        adView.b(new f_2.a_2().c());
    }

    public void sendFeedback() {
        String appName = AppUtils.getAppName(this);
        String versionName = AppUtils.getVersionName(this);
        int versionCode = AppUtils.getVersionCode(this);
        int screenHeightPixel = getResources().getDisplayMetrics().heightPixels;
        int screenWidthPixel = getResources().getDisplayMetrics().widthPixels;
        int density = getResources().getDisplayMetrics().densityDpi;
        int APIlevel = Build.VERSION.SDK_INT;
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        String language = locale.getLanguage();
        // The country code follows the language in languageInfo, for example "ja / JP".
        String country = locale.getCountry();
        String feedbackMessage = getString(R.string.feedback_msg);
        String note = getString(R.string.note);
        // After the note, the body carries "appName / versionCode", then "manufacturer / model /
        // height / width / dpi", then "release / API level / language / country", each group
        // ending in a newline.
        String appInfo = appName + " / " + versionCode + "\n";
        String deviceInfo = Build.MANUFACTURER + " / " + Build.MODEL + " / ";
        String screenInfo = Integer.toString(screenHeightPixel) + " / " + Integer.toString(screenWidthPixel) + " / " + Integer.toString(density) + "\n";
        String SDKVersionInfo = Build.VERSION.RELEASE + " / " + APIlevel + " / ";
        String languageInfo = language + " / " + country + "\n";
        String infoMessage = note + appInfo + deviceInfo + screenInfo + SDKVersionInfo + languageInfo;
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // URLインテント設定
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback:" + appName);
        intent.putExtra(Intent.EXTRA_TEXT, feedbackMessage + infoMessage);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.no_intent_sendto)
                    .setPositiveButton(R.string.close, null)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after super.onCreate and before any subclass reads appPrefs.
        appPrefs = AppSettings.getInstance();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // SettingActivity.onPause calls this first; MainActivity.onCreate reads "developer",
        // "adTouchLastDate" and "adTouchNum" back from this file.
        SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putInt("versionCode", AppUtils.getVersionCode(this));
        editor.putBoolean("developer", appPrefs.isDeveloper());
        CustomRelativeLayout adArea = findViewById(R.id.ad_area);
        editor.putString("adTouchLastDate",adArea.getLastDate());
        editor.putInt("adTouchNum",adArea.getTouchNum());
        // apply writes to disk asynchronously, so the pause does not wait on storage.
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
