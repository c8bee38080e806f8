/*
 * Tests the main screen and the parts it shares with the other screens: the history shown from
 * AppUtils' log, what follows a scan (toast, dialog, browser or store page for request 2), the
 * hidden developer switch on the ad button, the banner and its size, and the daily limit on
 * touches in the ad area. The other test classes reuse startMain and banner to get a main screen
 * whose banner has loaded. Scans go through TestCamera.scan, so the main screen receives a real
 * capture result. Values kept in "DataSave" are read back after pause to check what the screens
 * save.
 */
package jp.gr.java_conf.siranet.barcodereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import s1.g_2;
import s1.k_2;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestCamera.Frame.class, TestCamera.Session.class, TestCamera.Device.class})
public class MainActivityTest {
    Context context = RuntimeEnvironment.getApplication();
    // The preferences that the screens load settings and ad counters from, and that a pause writes
    // them back to.
    SharedPreferences dataSave = context.getSharedPreferences("DataSave", Context.MODE_PRIVATE);

    /** The banner in a screen's ad area, once the screen has loaded it. */
    static k_2 banner(Activity activity) throws InterruptedException {
        ViewGroup adArea = activity.findViewById(R.id.ad_area);
        // Polls up to 500 times, 10 ms apart, for about five seconds in all, idling the main
        // looper each time because the banner is not yet there right after setup; the real sleep
        // gives other threads time to run.
        for (int i = 0; i < 500 && adArea.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Cast to k_2, the type that the tests read the ad unit and size from.
        return (k_2) adArea.getChildAt(0);
    }

    /** The main screen as the launcher starts it, with its banner loaded. */
    static ActivityController<MainActivity> startMain() throws InterruptedException {
        // setup takes the activity through create, start and resume, as a launch does.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        banner(controller.get());
        return controller;
    }

    String history(Activity main) {
        return ((TextView) main.findViewById(R.id.historyTextView)).getText().toString();
    }

    String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** OK on the dialog shows the progress overlay and opens the page for request 2. */
    ShadowActivity.IntentForResult okOpens(MainActivity main, String url) {
        // Needs a dialog on screen; its positive button must show the progress overlay, and then
        // the page starts as request 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressBarLayout).getVisibility());
        ShadowActivity.IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, page.requestCode);
        assertEquals(Intent.ACTION_VIEW, page.intent.getAction());
        assertEquals(Uri.parse(url), page.intent.getData());
        return page;
    }

    static MotionEvent down() {
        // A bare touch-down at the origin, which is enough for the ad area's touch count.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
    }

    @Test
    public void launcherStartsTheMainScreenWithAFreshHistory() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(MyApplication.appContext instanceof MyApplication);
        // Logged before the launch, so the empty history below shows that a fresh start clears it.
        AppUtils.appendLog("from the last run");

        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        assertEquals(main.getString(R.string.read_barcode), ((Button) main.findViewById(R.id.readBarcodeButton)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.burger).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_button).getVisibility());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.ad_area)).getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.progressBarLayout).getVisibility());
        assertEquals("", history(main));

        AppUtils.appendLog("4901234567894");
        // Recreating the screen shows the entry logged after the launch.
        controller.recreate();
        assertEquals("4901234567894\n", history(controller.get()));
    }

    @Test
    public void scannedUrlOpensInTheBrowserOnOk() throws Exception {
        TestCamera.addCameras();
        MainActivity main = startMain().get();
        TestCamera.scan(main, TestCamera.codes(BarcodeFormat.QR_CODE, "https://example.com/item"));
        // A scan copies the text to the clipboard and confirms it with a toast; for a URL it then
        // asks whether to open it.
        assertEquals(main.getString(R.string.copiedClipBoard), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.open_url_msg) + "\nhttps://example.com/item", dialogMessage());
        ShadowActivity.IntentForResult browser = okOpens(main, "https://example.com/item");
        // The browser's return hides the progress overlay again, even when cancelled.
        shadowOf(main).receiveResult(browser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, main.findViewById(R.id.progressBarLayout).getVisibility());

        TestCamera.scan(main, TestCamera.codes(BarcodeFormat.QR_CODE, "https://example.com/item"));
        // Cancel on the second dialog starts nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void scannedCodeIsSearchedInTheCountrysStore() throws Exception {
        TestCamera.addCameras();
        MainActivity main = startMain().get();
        TestCamera.scan(main, TestCamera.codes(BarcodeFormat.EAN_13, "4901234567894"));
        assertEquals(main.getString(R.string.search_amazon_msg) + "\n4901234567894", dialogMessage());
        okOpens(main, "https://www.amazon.co.jp/s?k=4901234567894");
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void noDialogForACountryOutsideTheTableOrWithOpenBrowserOff() throws Exception {
        TestCamera.addCameras();
        MainActivity main = startMain().get();
        // ko-rKR has no entry in the table, so an EAN scan shows no dialog.
        TestCamera.scan(main, TestCamera.codes(BarcodeFormat.EAN_13, "4901234567894"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With mOpenBrowser off even a URL gets no dialog, but the scan still reaches the history.
        dataSave.edit().putBoolean("mOpenBrowser", false).commit();
        main = startMain().get();
        TestCamera.scan(main, TestCamera.codes(BarcodeFormat.QR_CODE, "https://example.com/item"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The fresh main screen cleared the earlier EAN entry, so only the URL is listed.
        assertEquals("https://example.com/item\n", history(main));
    }

    @Test
    public void fifteenthTapOnTheAdButtonTogglesDeveloperModeForEveryBanner() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        assertEquals(context.getString(R.string.ad_unit_id), banner(controller.get()).getAdUnitId());
        Button adButton = controller.get().findViewById(R.id.ad_button);
        // Fourteen taps show nothing; the fifteenth toggles developer mode and says so in a toast.
        for (int i = 0; i < 14; i++) {
            adButton.performClick();
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        adButton.performClick();
        assertEquals(context.getString(R.string.developer_ON_msg), ShadowToast.getTextOfLatestToast());
        // The flag reaches DataSave on pause.
        controller.pause();
        assertTrue(dataSave.getBoolean("developer", false));

        String developerUnit = context.getString(R.string.developer_ad_unit_id);
        // A new main screen reads the flag, and its banner uses the developer unit, as do the
        // capture, settings and web screens, each built here without an intent.
        controller = startMain();
        assertEquals(developerUnit, banner(controller.get()).getAdUnitId());
        for (Class<? extends Activity> screen : List.of(BarcodeCaptureActivity.class, SettingActivity.class, WebViewActivity.class)) {
            assertEquals(developerUnit, banner(Robolectric.buildActivity(screen).setup().get()).getAdUnitId());
        }

        adButton = controller.get().findViewById(R.id.ad_button);
        // Fifteen more taps turn developer mode off again.
        for (int i = 0; i < 15; i++) {
            adButton.performClick();
        }
        assertEquals(context.getString(R.string.developer_OFF_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannersTakeTheirSizeAndTheAdAreaLetsSixTouchesADayThrough() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        g_2 adaptive = AppUtils.getAdSize(main);
        // getAdSize gives the size of the main banner, and its d() is 320 on the test screen.
        assertEquals(320, adaptive.d());
        k_2 banner = banner(main);
        assertEquals(adaptive.d(), banner.getAdSize().d());
        assertEquals(adaptive.b(), banner.getAdSize().b());
        CustomRelativeLayout adArea = main.findViewById(R.id.ad_area);
        // The ad area is measured to those two values converted from dp to pixels.
        assertEquals((int) AppUtils.dpToPx(adaptive.d(), main), adArea.getMeasuredWidth());
        assertEquals((int) AppUtils.dpToPx(adaptive.b(), main), adArea.getMeasuredHeight());
        // The settings screen's banner has the fixed g_2.m instead of the adaptive size.
        assertEquals(g_2.m, banner(Robolectric.buildActivity(SettingActivity.class).setup().get()).getAdSize());

        adArea = controller.get().findViewById(R.id.ad_area);
        for (int i = 0; i < 6; i++) {
            // Six touch-downs pass through to the banner; the seventh is intercepted by the ad
            // area.
            assertFalse(adArea.onInterceptTouchEvent(down()));
        }
        assertTrue(adArea.onInterceptTouchEvent(down()));
        // The pause stores today's date and a count of 7, which includes the intercepted touch.
        controller.pause();
        String today = DateFormat.format("yyyyMMdd", new Date()).toString();
        assertEquals(today, dataSave.getString("adTouchLastDate", ""));
        assertEquals(7, dataSave.getInt("adTouchNum", 0));

        CustomRelativeLayout.touchCount = 0; // a new process: the count comes back from "DataSave"
        adArea = startMain().get().findViewById(R.id.ad_area);
        // The restored count of 7 is already over the limit, so the first touch after the restart
        // is intercepted.
        assertTrue(adArea.onInterceptTouchEvent(down()));
    }

    @Test
    public void aNewDayStartsTheTouchCountAgain() throws Exception {
        // A count of 6 from a past date: the date is not today, so the count starts again and the
        // first touch passes with a count of 1.
        dataSave.edit().putString("adTouchLastDate", "20180101").putInt("adTouchNum", 6).commit();
        CustomRelativeLayout adArea = startMain().get().findViewById(R.id.ad_area);
        assertFalse(adArea.onInterceptTouchEvent(down()));
        assertEquals(1, adArea.getTouchNum());
    }
}
