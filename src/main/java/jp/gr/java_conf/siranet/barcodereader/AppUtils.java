/*
 * Static helpers used by the activities: clipboard copy, screen and ad sizing, package and locale
 * lookups, a short vibration, and a scan log kept in the "Report" preferences file. appendLog,
 * getReportLog and clearReportLog share that file. appendLog writes both a plain "Log" key and a
 * timestamped "Report" key, getReportLog reads only "Log", and clearReportLog removes only "Log",
 * so the "Report" key keeps growing across clears. The package lookups return "" or 0 instead of
 * throwing when the package is not found.
 */
package jp.gr.java_conf.siranet.barcodereader;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import s1.g_2;

public class AppUtils {
    public static void copyToClipboard(Context context, String toLabel, String toCopy) {
        ClipboardManager clipMan = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns without copying when the clipboard service is unavailable.
        if (clipMan == null) {
            return;
        }
        ClipData clip = ClipData.newPlainText(toLabel, toCopy);
        clipMan.setPrimaryClip(clip);
    }

    public static void clearReportLog() {
        // Removes only the "Log" key and leaves the timestamped "Report" key written by appendLog;
        // commit blocks until the change is written.
        SharedPreferences report = MyApplication.appContext.getSharedPreferences("Report", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = report.edit();
        editor.remove("Log");
        editor.commit();
    }

    public static float dpToPx(float dp, Context context) {
        // Scales by the display density factor; for example, 16 dp at density 2.0 gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }
    public static g_2 getAdSize(Context context) {
        // Determine the screen width to use for the ad width.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width in density-independent pixels, truncated by the cast; for example, 1080 px at
        // density 2.75 is 392.7, which gives 392.
        int adWidth = (int) (widthPixels / density);

        // Get the adaptive banner size for that width.
        return g_2.a(context, adWidth);
    }

    public static String getAdUnitId(Context context, int ad_unit_id, boolean developer) {
        // When developer is true, the fixed developer_ad_unit_id resource is returned and
        // ad_unit_id is ignored; the DebugLog calls produce no output.
        if (developer) {
            DebugLog.log("getAdUnitId "+context.getString(R.string.developer_ad_unit_id));
            return context.getString(R.string.developer_ad_unit_id);
        }else{
            DebugLog.log("getAdUnitId "+context.getString(ad_unit_id));
            return context.getString(ad_unit_id);
        }
    }

    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String appName = "";
        // Falls back to "" if the package lookup fails.
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = (String) packageManager.getApplicationLabel(appInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static String getReportLog() {
        SharedPreferences report = MyApplication.appContext.getSharedPreferences("Report", Context.MODE_PRIVATE);
        return report.getString("Log", "");
    }

    public static Locale getLocale(Context context) {
        Locale locale;
        // Android N and later expose a locale list, and its first entry is used; older versions
        // read the single configuration locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }

    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Stays 0 if the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Stays "" if the package lookup fails.
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static void vibrate(Vibrator vibrator) {
        DebugLog.log("vibration");
        // One 100 ms pulse: Android O and later take a VibrationEffect at the default amplitude,
        // while earlier versions take a plain duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }
    }

    /**
     * Adds value as a new line under both keys through one editor and commits once, so both keys
     * update together.
     */
    public static void appendLog(String value) {
        StringBuffer strBuf = new StringBuffer();
        SharedPreferences sharedPreferences = MyApplication.appContext.getSharedPreferences("Report", Context.MODE_PRIVATE);

        // 読み取り結果の書き込み
        String Log = sharedPreferences.getString("Log", "");
        // An empty stored log contributes nothing, so the first value starts the text; for
        // example, "" then "ABC" gives "ABC\n", and a later "DEF" gives "ABC\nDEF\n".
        if (!"".equals(Log)) {
            strBuf.append(Log);
        }
        strBuf.append(value).append("\n");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Log", strBuf.toString());

        // 読み取り結果と日時のログの書き込み
        final Date date = new Date();
        // Locale.US keeps the timestamp digits the same whatever the device locale is.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS", Locale.US);
        strBuf = new StringBuffer();
        String Report = sharedPreferences.getString("Report", "");
        if (!"".equals(Report)) {
            strBuf.append(Report);
        }
        // Each Report line is the timestamp in the pattern above, a tab, the country code of the
        // current locale, a tab, then the value, such as a line ending "\tJP\t4901234567894".
        strBuf.append(sdf.format(date)).append("\t").append(getLocale(MyApplication.appContext).getCountry()).append("\t").append(value).append("\n");
        editor.putString("Report", strBuf.toString());
        editor.commit();
    }
}
