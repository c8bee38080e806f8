/*
 * Tests the settings screen. Its switches must show the stored settings, and changes saved on
 * pause must reach the capture screen and the scan dialog. The feedback row must build a mail
 * intent, or show a dialog when no app can take it, and the privacy row must open the policy in
 * WebViewActivity. The settings screen is built from the exact intent that the main screen's menu
 * button sent for request 3.
 */
package jp.gr.java_conf.siranet.barcodereader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.widget.Switch;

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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestCamera.Frame.class, TestCamera.Session.class, TestCamera.Device.class})
public class SettingActivityTest {
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void switchesShowTheSavedValuesAndTheScreensActOnChanges() throws Exception {
        TestCamera.addCameras();
        MainActivity main = MainActivityTest.startMain().get();
        main.findViewById(R.id.burger).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        // Built from that intent, so the screen runs as the menu opened it.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, started.intent).setup();
        Switch openBrowser = controller.get().findViewById(R.id.switchOpenBrowser);
        Switch cameraBack = controller.get().findViewById(R.id.switchCameraBack);
        // With empty preferences all three switches are on, matching the defaults in AppSettings.
        assertTrue(openBrowser.isChecked());
        assertTrue(((Switch) controller.get().findViewById(R.id.switchVibrationEnable)).isChecked());
        assertTrue(cameraBack.isChecked());

        // A click toggles a Switch; vibration is left on.
        openBrowser.performClick();
        cameraBack.performClick();
        // The pause writes all three switches to DataSave.
        controller.pause();
        SharedPreferences dataSave = context.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        assertFalse(dataSave.getBoolean("mOpenBrowser", true));
        assertTrue(dataSave.getBoolean("mVibrationEnable", false));
        assertFalse(dataSave.getBoolean("mCameraBack", true));
        // A new settings screen shows the saved value.
        assertFalse(((Switch) Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.switchOpenBrowser)).isChecked());

        main = MainActivityTest.startMain().get();
        TestCamera.scan(main, TestCamera.codes(BarcodeFormat.QR_CODE, "https://example.com/item"));
        // The next scan uses front camera "1", and with open browser off the URL brings no dialog.
        assertEquals("1", TestCamera.session.getDevice().getId());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void feedbackRowWritesAMailOrSaysThereIsNoMailApp() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.LayoutSendFeedback).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertArrayEquals(new String[]{context.getString(R.string.feedback_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback:BarcodeReader", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body starts with the two texts, then "BarcodeReader / 1" on its own line, then the
        // device maker and model; the part after that is not checked.
        assertTrue(text.startsWith(context.getString(R.string.feedback_msg) + context.getString(R.string.note) + "BarcodeReader / 1\n"
                + Build.MANUFACTURER + " / " + Build.MODEL + " / "));
        // It ends with the SDK level and the test's default en / US locale.
        assertTrue(text.endsWith(" / " + Build.VERSION.SDK_INT + " / en / US\n"));

        // From here Robolectric makes startActivity throw when no activity can take the intent, as
        // on a device with no mail app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.LayoutSendFeedback).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The screen catches that and shows a dialog with a close button instead.
        assertEquals(context.getString(R.string.no_intent_sendto), shadowOf(dialog).getMessage().toString());
        assertEquals(context.getString(R.string.close), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void privacyRowOpensThePolicyInTheWebView() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.LayoutPrivacyPolicy).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The web screen is built from the intent that the row started.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(context.getString(R.string.privacy_policy_url), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(context.getString(R.string.ad_unit_id), MainActivityTest.banner(web).getAdUnitId());

        // With no intent no page is loaded, but the banner still shows the normal unit because
        // developer mode is off.
        web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertNull(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(context.getString(R.string.ad_unit_id), MainActivityTest.banner(web).getAdUnitId());
    }
}
