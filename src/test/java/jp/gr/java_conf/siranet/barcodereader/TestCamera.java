/*
 * Stands in for the camera hardware with shadows and static state. Session records the repeating
 * preview request and its callback. Frame makes the TextureView return whatever bitmap a test set.
 * show joins the two: it stores a picture and fires the recorded callback, so the capture screen
 * reads that picture as its next frame. openCapture must run first to reset the state and open the
 * screen, and settle follows anything that posts work to the screen's camera thread. Because the
 * state is static, only the capture screen opened last is tracked.
 */
package jp.gr.java_conf.siranet.barcodereader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera, played by the tests as the device would: cameras in the CameraManager, the surface
 * callback, and the frames that the capture screen reads from its TextureView. Test classes that
 * use it name its shadows in @Config.
 */
public class TestCamera {
    /**
     * The bitmap that the Frame shadow returns from getBitmap; null until show sets it.
     */
    static Bitmap frame;
    /**
     * Set by the Session shadow when a preview request starts. openCapture clears these three, so
     * null afterwards means the screen never started a preview.
     */
    static CameraCaptureSession session;
    static CaptureRequest request;
    static CameraCaptureSession.CaptureCallback callback;
    /**
     * The intent of the last capture screen, used to route its result back to the main screen.
     */
    static Intent captureIntent;

    /** What the lens sees is what the preview shows. */
    @Implements(TextureView.class)
    public static class Frame extends ShadowTextureView {
        @Implementation
        protected Bitmap getBitmap() {
            return frame;
        }
    }

    /** Keeps the preview request, and its callback that the device calls for each frame. */
    @Implements(CameraCaptureSessionImpl.class)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject
        CameraCaptureSessionImpl real;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest captureRequest, CameraCaptureSession.CaptureCallback captureCallback, Handler handler) {
            // Records the request instead of repeating it, so no frames arrive until a test calls
            // show; the returned sequence id is always 1.
            session = real;
            request = captureRequest;
            callback = captureCallback;
            return 1;
        }
    }

    /** As the framework does, a session callback without a handler comes on the caller's looper. */
    @Implements(CameraDeviceImpl.class)
    public static class Device extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler) throws CameraAccessException {
            // A null handler is replaced by one on the calling thread's looper, so the session
            // callback runs when the test idles that looper.
            super.createCaptureSession(outputs, callback, handler == null ? new Handler(Looper.myLooper()) : handler);
        }
    }

    /** The device policy disables the camera, so opening it fails. */
    @Implements(CameraManager.class)
    public static class Disabled extends ShadowCameraManager {
        @Implementation
        protected void openCamera(String cameraId, CameraDevice.StateCallback callback, Handler handler) throws CameraAccessException {
            // Every openCamera fails, as it does for the screen on a device whose policy disables
            // the camera.
            throw new CameraAccessException(CameraAccessException.CAMERA_DISABLED);
        }
    }

    static CameraCharacteristics characteristics(int facing, float maxZoom, boolean flash, Size... sizes) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        // Centre-only cropping over a 4000 x 3000 active array; the zoom tests expect crops
        // centred in this array.
        shadow.set(CameraCharacteristics.SCALER_CROPPING_TYPE, CameraCharacteristics.SCALER_CROPPING_TYPE_CENTER_ONLY);
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, maxZoom);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : sizes) {
            // Each size becomes an available output size, and the preview size is chosen from
            // these.
            map.addOutputSize(size);
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        return characteristics;
    }

    /** A back camera "0" with zoom up to 6 and a flash, and a front camera "1" with neither. */
    static void addCameras() {
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK, 6f, true, new Size(640, 480)));
        shadowOf(manager).addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT, 1f, false, new Size(640, 480)));
    }

    /** Codes drawn by ZXing's writers, side by side on white. */
    static Bitmap codes(BarcodeFormat format, String... texts) throws Exception {
        // Each text gets a 300 px square cell, and the code is drawn at 260 px, leaving a 20 px
        // white margin on each side.
        int size = 300;
        // At least one cell wide, so a call with no texts gives a blank white 300 x 300 frame that
        // holds no code.
        Bitmap bitmap = Bitmap.createBitmap(size * Math.max(1, texts.length), size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        for (int i = 0; i < texts.length; i++) {
            BitMatrix matrix = new MultiFormatWriter().encode(texts[i], format, size - 40, size - 40);
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // One pixel per matrix cell, black where the cell is set and white elsewhere.
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            // The stride is the matrix width, and code i starts at x = i × 300 + 20, y = 20.
            bitmap.setPixels(pixels, 0, matrix.getWidth(), i * size + 20, 20, matrix.getWidth(), matrix.getHeight());
        }
        return bitmap;
    }

    /**
     * The capture screen that the main screen started for request 1, with the camera granted or
     * refused as the user answers, and its preview surface made available.
     */
    static BarcodeCaptureActivity openCapture(MainActivity main, boolean grant) {
        // Cleared first, so a test whose screen never starts a preview sees null here.
        session = null;
        request = null;
        callback = null;
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Fails unless the main screen's last activity started for a result was request 1.
        assertEquals(1, started.requestCode);
        if (grant) {
            // Without this grant the screen has to ask for the permission, which the refusal test
            // relies on.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        captureIntent = started.intent;
        BarcodeCaptureActivity capture = Robolectric.buildActivity(BarcodeCaptureActivity.class, captureIntent).setup().get();
        SurfaceTexture surface = new SurfaceTexture(false);
        capture.textureView.setSurfaceTexture(surface);
        // The surface callback is called directly, with 640 x 480, the output size that addCameras
        // gives.
        capture.onSurfaceTextureAvailable(surface, 640, 480);
        // settle lets the camera open and the session start before a test reads the request.
        settle(capture);
        return capture;
    }

    /** The main thread and the capture screen's camera thread have handled what is due. */
    static void settle(BarcodeCaptureActivity capture) {
        // The main looper runs first, then the camera thread; anything the camera thread posts
        // back to the main thread waits for the next settle.
        shadowOf(Looper.getMainLooper()).idle();
        // backgroundThread is a private field of the capture screen, read by reflection; it must
        // hold a started thread here.
        HandlerThread thread = ReflectionHelpers.getField(capture, "backgroundThread");
        shadowOf(thread.getLooper()).idle();
    }

    /** Runs a step on the main thread, which fails instead of hanging if the step waits forever. */
    static void promptly(Runnable step) {
        Thread main = Thread.currentThread();
        // The watchdog interrupts the main thread after five seconds, which only ends a wait that
        // responds to interruption.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(5000);
                main.interrupt();
            } catch (InterruptedException e) {
                // The step ended in time.
            }
        });
        watchdog.start();
        step.run();
        // Ends the watchdog's sleep once the step has finished in time.
        watchdog.interrupt();
    }

    /** The camera shows a frame; returns whether the capture screen finished on it. */
    static boolean show(BarcodeCaptureActivity capture, Bitmap picture) {
        frame = picture;
        // Needs the request and callback from openCapture; the result passed is null, and the
        // screen reads the frame from its TextureView.
        callback.onCaptureCompleted(session, request, null);
        return capture.isFinishing();
    }

    /** A whole scan from the main screen: the read button, the capture screen, its result. */
    static void scan(MainActivity main, Bitmap picture) {
        main.findViewById(R.id.readBarcodeButton).performClick();
        BarcodeCaptureActivity capture = openCapture(main, true);
        show(capture, picture);
        // The capture result, whatever it is, goes to the main screen as though the capture screen
        // had returned.
        shadowOf(main).receiveResult(captureIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }
}
