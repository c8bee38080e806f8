/*
 * Drives the capture screen end to end under Robolectric: each test starts the main screen, taps
 * read, and lets TestCamera grant or refuse the camera and feed frames to the shadowed preview.
 * The static session, request and callback in TestCamera are the only view into the camera, so
 * assertions about the preview request read them after TestCamera.settle has idled both loopers.
 * The tests cover the scan result and its side effects, the settings that pick the camera and
 * vibration, zoom and flash requests, a refused permission, a camera that fails to open, and the
 * preview's sizing.
 */
package jp.gr.java_conf.siranet.barcodereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Size;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestCamera.Frame.class, TestCamera.Session.class, TestCamera.Device.class})
public class BarcodeCaptureActivityTest {
    Context context = RuntimeEnvironment.getApplication();

    /** The capture screen, opened from the main screen's read button. */
    BarcodeCaptureActivity openCapture(boolean grant) throws InterruptedException {
        // The read button starts the capture screen for a result, and TestCamera.openCapture picks
        // up that started intent and asserts it is request 1.
        MainActivity main = MainActivityTest.startMain().get();
        main.findViewById(R.id.readBarcodeButton).performClick();
        return TestCamera.openCapture(main, grant);
    }

    long vibration() {
        // Milliseconds of the last vibration recorded by the shadow vibrator; the test with
        // vibration disabled expects 0.
        return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void scanEndsWithTheCodeInTheHistory() throws Exception {
        TestCamera.addCameras();
        MainActivity main = MainActivityTest.startMain().get();
        // Logged before the scan, so the history check below shows that the new code is appended
        // after this entry rather than replacing it.
        AppUtils.appendLog("earlier");
        main.findViewById(R.id.readBarcodeButton).performClick();
        // The button is already disabled right after the tap, before the capture screen has been
        // built.
        assertFalse(main.findViewById(R.id.readBarcodeButton).isEnabled());
        BarcodeCaptureActivity capture = TestCamera.openCapture(main, true);
        // Camera "0" is the back camera from addCameras, which is used while cameraBack keeps its
        // default of true.
        assertEquals("0", TestCamera.session.getDevice().getId());

        // codes with no texts is a blank white frame, so nothing decodes and the screen keeps
        // running.
        assertFalse(TestCamera.show(capture, TestCamera.codes(BarcodeFormat.EAN_13)));
        assertTrue(TestCamera.show(capture, TestCamera.codes(BarcodeFormat.EAN_13, "4901234567894")));
        // One decoded frame finishes the screen with RESULT_OK, the text under the extra
        // "Barcode", the same text on the clipboard and a 100 ms vibration.
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("4901234567894", shadowOf(capture).getResultIntent().getStringExtra("Barcode"));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("4901234567894", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(100, vibration());

        // Hands the capture result back to the main screen, as returning from the capture screen
        // would.
        shadowOf(main).receiveResult(TestCamera.captureIntent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("earlier\n4901234567894\n", ((TextView) main.findViewById(R.id.historyTextView)).getText().toString());
        String report = context.getSharedPreferences("Report", Context.MODE_PRIVATE).getString("Report", "");
        // Exactly two report lines, one for "earlier" and one for the code: a yyyyMMdd
        // HH:mm:ss.SSS stamp, a tab, a field that may be empty, a tab and the logged text.
        assertTrue(report.matches("(\\d{8} \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\t\\w*\t\\w+\n){2}"));
        assertTrue(report.endsWith("\t4901234567894\n"));
    }

    @Test
    public void refusedPermissionOpensNoCamera() throws Exception {
        TestCamera.addCameras();
        BarcodeCaptureActivity capture = openCapture(false);
        // When the permission is not granted, the capture screen asks for the camera permission as
        // it starts.
        assertEquals(Manifest.permission.CAMERA, shadowOf(capture).getLastRequestedPermission().requestedPermissions[0]);
        // The shadow does not answer the request by itself, so the test delivers the refusal to
        // the screen with request code 1.
        capture.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // After the refusal and a drained main looper no preview request was ever made, so session
        // stays as openCapture cleared it.
        assertNull(TestCamera.session);
    }

    @Test
    public void settingsChooseTheFrontCameraAndNoVibration() throws Exception {
        TestCamera.addCameras();
        // Written before the capture screen is built, because the screen takes these keys into
        // account when it starts.
        context.getSharedPreferences("DataSave", Context.MODE_PRIVATE).edit()
                .putBoolean("mCameraBack", false).putBoolean("mVibrationEnable", false).commit();
        BarcodeCaptureActivity capture = openCapture(true);
        assertEquals("1", TestCamera.session.getDevice().getId());
        // The front camera has no zoom and no flash.
        assertFalse(capture.zoomInButton.isEnabled());
        assertFalse(capture.zoomOutButton.isEnabled());
        // 64 is the alpha of a disabled zoom button and 255 that of an enabled one, as the zoom
        // test also shows.
        assertEquals(64, capture.zoomInButton.getImageAlpha());
        assertEquals(View.GONE, capture.findViewById(R.id.flashButton).getVisibility());

        assertTrue(TestCamera.show(capture, TestCamera.codes(BarcodeFormat.EAN_13, "4901234567894")));
        assertEquals(0, vibration());
    }

    @Test
    public void the978CodeWinsOverThe192Code() throws Exception {
        TestCamera.addCameras();
        // The same two codes in both orders in one frame; the result must be the 978 code either
        // way, so the choice does not follow decode order.
        for (String[] codes : new String[][]{{"9784101010014", "1920193006001"}, {"1920193006001", "9784101010014"}}) {
            BarcodeCaptureActivity capture = openCapture(true);
            assertTrue(TestCamera.show(capture, TestCamera.codes(BarcodeFormat.EAN_13, codes)));
            assertEquals("9784101010014", shadowOf(capture).getResultIntent().getStringExtra("Barcode"));
        }
    }

    @Test
    public void zoomStepsWithinItsLimitsAndCropsTheCentre() throws Exception {
        TestCamera.addCameras();
        BarcodeCaptureActivity capture = openCapture(true);
        // The active array is 4000 x 3000 and the first crop is a quarter of each side, centred:
        // 1000 wide from 1500 to 2500, 750 high from 1125 to 1875.
        assertEquals(new Rect(1500, 1125, 2500, 1875), TestCamera.request.get(CaptureRequest.SCALER_CROP_REGION));

        capture.zoomInButton.performClick();
        // Each zoom tap posts work to the camera thread, so both loopers are idled before the new
        // crop is read.
        TestCamera.settle(capture);
        // One step in gives a fifth of each side, 800 x 600, centred.
        assertEquals(new Rect(1600, 1200, 2400, 1800), TestCamera.request.get(CaptureRequest.SCALER_CROP_REGION));
        capture.zoomInButton.performClick();
        TestCamera.settle(capture);
        // A sixth of each side, about 667 x 500; 6 is this camera's maximum digital zoom, so zoom
        // in is now disabled and dimmed.
        assertEquals(new Rect(1667, 1250, 2333, 1750), TestCamera.request.get(CaptureRequest.SCALER_CROP_REGION));
        assertFalse(capture.zoomInButton.isEnabled());
        assertEquals(64, capture.zoomInButton.getImageAlpha());
        assertTrue(capture.zoomOutButton.isEnabled());

        for (int i = 0; i < 5; i++) {
            capture.zoomOutButton.performClick();
            TestCamera.settle(capture);
        }
        // Five steps out bring the zoom from 6 down to 1, which is the whole array; there zoom out
        // is disabled and zoom in returns to full alpha.
        assertEquals(new Rect(0, 0, 4000, 3000), TestCamera.request.get(CaptureRequest.SCALER_CROP_REGION));
        assertFalse(capture.zoomOutButton.isEnabled());
        assertEquals(255, capture.zoomInButton.getImageAlpha());

        // The second of two quick taps waits for the reopen that the first started.
        TestCamera.promptly(() -> {
            // promptly fails the test if the second tap blocks for more than five seconds while
            // the first tap's reopen is still running.
            capture.zoomInButton.performClick();
            capture.zoomInButton.performClick();
        });
        TestCamera.settle(capture);
        // Both taps count, so the zoom goes from 1 to 3: a third of each side, about 1333 x 1000,
        // from 1334 to 2666 and from 1000 to 2000.
        assertEquals(new Rect(1334, 1000, 2666, 2000), TestCamera.request.get(CaptureRequest.SCALER_CROP_REGION));
    }

    @Test
    @Config(shadows = TestCamera.Disabled.class)
    public void aCameraThatFailsToOpenLeavesTheButtonsWorking() throws Exception {
        TestCamera.addCameras();
        BarcodeCaptureActivity capture = openCapture(true);
        // The Disabled shadow makes openCamera throw, so no preview session ever starts.
        assertNull(TestCamera.session);
        // Tapping zoom with no open camera must return instead of blocking; promptly interrupts
        // the step after five seconds.
        TestCamera.promptly(capture.zoomInButton::performClick);
    }

    @Test
    public void flashButtonTogglesTheTorch() throws Exception {
        TestCamera.addCameras();
        BarcodeCaptureActivity capture = openCapture(true);
        ImageButton flash = capture.findViewById(R.id.flashButton);
        // The back camera has a flash, and the first preview request keeps it off.
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) TestCamera.request.get(CaptureRequest.FLASH_MODE));

        flash.performClick();
        TestCamera.settle(capture);
        // The button's drawable and the request's flash mode change together on one tap.
        assertEquals(R.drawable.light_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) TestCamera.request.get(CaptureRequest.FLASH_MODE));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // The second tap comes after 800 ms of main-looper time and turns both back off.
        flash.performClick();
        TestCamera.settle(capture);
        assertEquals(R.drawable.light_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) TestCamera.request.get(CaptureRequest.FLASH_MODE));
    }

    @Test
    public void previewIsTheSizeNearestSquareFittedToTheArea() throws Exception {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // Only this camera is added, with square and non-square output sizes, so the preview size
        // is chosen from this list.
        shadowOf(manager).addCamera("0", TestCamera.characteristics(CameraCharacteristics.LENS_FACING_BACK, 4f, true,
                new Size(1920, 1080), new Size(200, 200), new Size(640, 480), new Size(720, 720), new Size(800, 600)));
        BarcodeCaptureActivity capture = openCapture(true);
        View area = capture.findViewById(R.id.textureArea);
        // The preview view is made square, with the shorter side of its area.
        int side = Math.min(area.getWidth(), area.getHeight());
        assertTrue(side > 0);
        assertEquals(side, capture.textureView.getLayoutParams().width);
        assertEquals(side, capture.textureView.getLayoutParams().height);

        // The ratio is the smaller of the two scale factors: 1080 / 480 = 2.25 and 1920 / 640 = 3,
        // so the result is 2.25.
        assertEquals(2.25f, BarcodeCaptureActivity.computeFitRatio(new Size(480, 640), new Size(1080, 1920)), 0f);
        // A size with a zero side gives 0.
        assertEquals(0f, BarcodeCaptureActivity.computeFitRatio(new Size(0, 640), new Size(1080, 1920)), 0f);
    }
}
