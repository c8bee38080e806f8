/*
 * Runs a camera2 preview in a TextureView and hands each completed frame, taken as a bitmap from
 * the view, to the scanner. The first non-empty result is returned to the caller, copied to the
 * clipboard, and then the activity finishes. The inner Camera class reads lens, preview size, zoom
 * and flash capabilities once in its constructor. After that, openCamera, the device callback,
 * createCameraPreviewSession, the session callback and updatePreview chain together to start a
 * repeating request. Flash and zoom changes take effect only by closing the camera, restarting the
 * background thread and opening the camera again. A one-permit semaphore keeps opening and closing
 * from overlapping.
 */
package jp.gr.java_conf.siranet.barcodereader;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import l3.h_2;

public class BarcodeCaptureActivity extends BaseActivity
    implements TextureView.SurfaceTextureListener {

  ImageButton zoomInButton;
  ImageButton zoomOutButton;
  Vibrator vibrator;
  protected AutoFitTextureView textureView;
  protected Camera camera;
  a4.a_2 scanner;
  protected boolean cameraPermitted;
  private Handler backgroundHandler;
  private HandlerThread backgroundThread;
  private final int permissionRequestCode = 1;
  private boolean cameraOpened;
  /**
   * One permit. openCamera takes it, and the device callback gives it back, so closeCamera waits
   * while an open is still in progress.
   */
  private Semaphore cameraLock = new Semaphore(1);
  /**
   * Stays 0 in this class and is passed along with every frame bitmap.
   */
  private int rotation;
  private boolean flashAvailable = false;
  private boolean flashOn = false;
  private boolean zoomSupported;
  private int croppingType;
  /**
   * Upper bound for zoomLevel, read from the camera's maximum digital zoom in initCamera.
   */
  private float maxZoom;
  /**
   * Current zoom factor, kept between 1 and maxZoom by the buttons. initCamera overwrites this
   * starting value.
   */
  private float zoomLevel = 1.0f;
  /**
   * Sensor active area. Zoom crop regions are computed inside it.
   */
  private Rect activeArraySize;
  private Rect cropRegion;
  /**
   * Set by the first non-empty result, so frames whose scans finish later do not post a second
   * result.
   */
  private boolean barcodeFound = false;

  public BarcodeCaptureActivity() {

  }

  /**
   * Returns the largest scale that fits src inside dst with its aspect ratio kept, which is the
   * smaller of the two axis ratios. It returns 0 if a source side is not positive. Example: src
   * 480x640 into dst 1080x1600 gives ratios 2.25 and 2.5, so 2.25.
   */
  public static float computeFitRatio(Size src, Size dst) {
    int src_w = src.getWidth();
    int src_h = src.getHeight();
    if (src_w <= 0 || src_h <= 0) return 0.0f;
    float ratio_w = (float) dst.getWidth() / src_w;
    float ratio_h = (float) dst.getHeight() / src_h;
    return (ratio_h > ratio_w) ? ratio_w : ratio_h;
  }

  /**
   * Sets cameraPermitted from the current grant state straight away. If the camera is not granted
   * it asks the user, and the answer comes back in onRequestPermissionsResult under
   * permissionRequestCode.
   */
  private void requestCameraPermission() {
    // Build a list of dangerous permissions that need to be requested.
    ArrayList<String> permissionsList = new ArrayList<>();

    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                          Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
      cameraPermitted = true;
    } else {
      cameraPermitted = false;
      permissionsList.add(Manifest.permission.CAMERA);
    }

    if (permissionsList.size() > 0) {
      // Initialize the array based on the size of the list
      String[] permissionStringArray = new String[permissionsList.size()];

      // Populate the array with the strings in the list, then request the permissions and handle actions
      // inside onRequestPermissionsResult.
      permissionsList.toArray(permissionStringArray);
      ActivityCompat.requestPermissions(this, permissionStringArray, permissionRequestCode);
    }
  }

  /**
   * Zoom out is enabled only above 1, and zoom in only below maxZoom. Disabled buttons are drawn
   * at alpha 64 of 255, and without zoom support both stay disabled.
   */
  public void updateZoomButtons() {
    if (zoomSupported) {
      if (zoomLevel > 1.0f) {
        zoomOutButton.setImageAlpha(255);
        zoomOutButton.setEnabled(true);
      } else {
        zoomOutButton.setImageAlpha(64);
        zoomOutButton.setEnabled(false);
      }
      if (zoomLevel < maxZoom) {
        zoomInButton.setImageAlpha(255);
        zoomInButton.setEnabled(true);
      } else {
        zoomInButton.setImageAlpha(64);
        zoomInButton.setEnabled(false);
      }
    } else {
      zoomInButton.setImageAlpha(64);
      zoomInButton.setEnabled(false);
      zoomOutButton.setImageAlpha(64);
      zoomOutButton.setEnabled(false);
    }
  }

  /**
   * Device callbacks and repeating-request results are delivered on this thread's handler, so it
   * has to be running before openCamera.
   */
  protected void startBackgroundThread() {
    backgroundThread = new HandlerThread("Camera Background");
    backgroundThread.start();
    backgroundHandler = new Handler(backgroundThread.getLooper());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_barcode_capture);

    var adSize = AppUtils.getAdSize(this);
    loadAdBanner(this, AppUtils.getAdUnitId(this, R.string.ad_unit_id, appPrefs.isDeveloper()), adSize);
    cameraOpened = false;
    textureView = findViewById(R.id.textureView);
    textureView.setSurfaceTextureListener(this);
    zoomInButton = findViewById(R.id.zoomInButton);
    zoomOutButton = findViewById(R.id.zoomOutButton);
    // The Camera constructor calls updateZoomButtons, so both zoom buttons must be looked up
    // before this line.
    camera = new Camera(textureView);
    scanner = a4.c_2.a();
    rotation = 0;
    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

    var flashButton = (ImageButton) findViewById(R.id.flashButton);
    flashButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Blocks further taps for 800 ms while the camera is closed and reopened.
        flashButton.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            flashButton.setEnabled(true);
          }
        }, 800);
        flashOn = !flashOn;
        if (flashOn) {
          flashButton.setImageResource(R.drawable.light_on);
        } else {
          flashButton.setImageResource(R.drawable.light_off);
        }
        // Torch state is applied only when the preview request is built, so a change takes effect
        // by closing and reopening the camera. Opening is asynchronous, and its callbacks arrive
        // on the background thread, which is started before the open.
        if (flashAvailable) {
          camera.closeCamera();
          stopBackgroundThread();
          startBackgroundThread();
          // closeCamera has just cleared cameraOpened, so this reopens whenever the surface exists
          // and permission is held.
          if (textureView.isAvailable() && !cameraOpened && cameraPermitted) {
            camera.openCamera();
          }
        }
      }
    });

    zoomInButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // updateZoomButtons below enables it again unless the new level has reached maxZoom.
        zoomInButton.setEnabled(false);
        zoomLevel += 1.0f;
        // Steps by whole factors and clamps at the top. Example: 3.5 with maxZoom 4 becomes 4.5,
        // then 4.
        zoomLevel = (zoomLevel > maxZoom) ? maxZoom : zoomLevel;
        // The crop region is written only when a preview request is built, so the new level
        // applies after a close and reopen, the same as the flash.
        if (zoomSupported) {
          camera.closeCamera();
          stopBackgroundThread();
          startBackgroundThread();
          if (textureView.isAvailable() && !cameraOpened && cameraPermitted) {
            camera.openCamera();
          }
        }
        updateZoomButtons();
      }
    });

    zoomOutButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        zoomOutButton.setEnabled(false);
        zoomLevel -= 1.0f;
        // Steps down by 1 and never goes below 1. Example: 1.5 becomes 1.
        zoomLevel = (zoomLevel < 1.0f) ? 1.0f : zoomLevel;
        if (zoomSupported) {
          camera.closeCamera();
          stopBackgroundThread();
          startBackgroundThread();
          if (textureView.isAvailable() && !cameraOpened && cameraPermitted) {
            camera.openCamera();
          }
        }
        updateZoomButtons();
      }
    });
  }

  @Override
  protected void onPause() {
    // Closes the camera while its callback thread is still running, and only then stops that
    // thread.
    camera.closeCamera();
    stopBackgroundThread();
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Only the CAMERA entry is handled. On a grant the camera is opened here, because
    // onSurfaceTextureAvailable skipped the open while permission was missing.
    if (requestCode == permissionRequestCode) {
      for (int index = 0; index < permissions.length; index++) {
        String permission = permissions[index];
        int grantResult = grantResults[index];

        switch (permission) {
          case Manifest.permission.CAMERA:
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
              cameraPermitted = true;
              camera.openCamera();
            } else {
              cameraPermitted = false;
            }
            break;
        }
      }
    }
  }

  @Override
  protected void onResume() {
    startBackgroundThread();
    // Opens only if the surface already exists, for example when returning to this screen. On the
    // first start the surface is not ready yet, and onSurfaceTextureAvailable opens the camera
    // instead.
    if (textureView.isAvailable() && !cameraOpened && cameraPermitted) {
      camera.openCamera();
    }
    super.onResume();
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    // Checks permission every time the surface appears. The camera opens here only if permission
    // is already granted; otherwise it opens after the permission answer.
    requestCameraPermission();
    if (cameraPermitted) {
      camera.openCamera();
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    // Returning true lets TextureView release the SurfaceTexture itself.
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {

  }

  /**
   * quit followed by join waits for the looper to end. The fields are cleared only after a
   * successful join, and a null thread makes this a no-op.
   */
  protected void stopBackgroundThread() {
    if (backgroundThread != null) {
      backgroundThread.quit();
      try {
        backgroundThread.join();
        backgroundThread = null;
        backgroundHandler = null;
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Owns the camera2 device and session for the preview. The constructor queries the
   * characteristics once, and openCamera can then be called repeatedly, each time after
   * closeCamera.
   */
  class Camera {
    /**
     * Set once a capture session has been requested. updatePreview does nothing until then.
     */
    private boolean previewReady = false;
    private AutoFitTextureView textureView;
    private CaptureRequest.Builder previewRequestBuilder;
    private Size previewSize;
    private String cameraId;
    private CameraCaptureSession captureSession;
    private CameraDevice cameraDevice;
    /**
     * Every way out of an open gives back the permit taken by openCamera: onOpened after building
     * the session, and onDisconnected or onError after closing the device.
     */
    private CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
      @Override
      public void onDisconnected(CameraDevice camera) {
        DebugLog.logWithTag("check1", "Camera onDisconnected");
        cameraLock.release();
        camera.close();
        cameraDevice = null;
      }

      @Override
      public void onError(CameraDevice camera, int error) {
        cameraLock.release();
        camera.close();
        cameraDevice = null;
      }

      @Override
      public void onOpened(CameraDevice camera) {
        DebugLog.logWithTag("check1", "Camera onOpened");
        cameraDevice = camera;
        createCameraPreviewSession();
        // Given back only now, so closeCamera cannot close the device while the session is made.
        cameraLock.release();
      }
    };

    public Camera(AutoFitTextureView textureView) {
      DebugLog.logWithTag("check1", "Camera Camera(TextureView textureView)");
      this.textureView = textureView;
      initCamera();
    }

    /**
     * Sizes the texture buffer to the chosen preview size and requests a session with that single
     * output. The session arrives later in sessionStateCallback.onConfigured. It returns without a
     * session if the view has no surface or a request is refused.
     */
    private void createCameraPreviewSession() {
      DebugLog.logWithTag("check1", "Camera createCameraPreviewSession()");
      if (!textureView.isAvailable()) {
        return;
      }
      var surfaceTexture = textureView.getSurfaceTexture();
      surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
      Surface surface = new Surface(surfaceTexture);

      try {
        previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
      } catch (CameraAccessException e) {
        e.printStackTrace();
        return;
      }
      previewRequestBuilder.addTarget(surface);

      try {
        cameraDevice.createCaptureSession(Collections.singletonList(surface), sessionStateCallback,
                                          null);
      } catch (CameraAccessException e) {
        e.printStackTrace();
        return;
      }
      previewReady = true;
    }

    /**
     * onConfigured stores the session and starts the repeating preview. On failure only a toast is
     * shown.
     */
    CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {
      @Override
      public void onConfigureFailed(CameraCaptureSession session) {
        DebugLog.logWithTag("check1", "CameraCaptureSession onConfigureFailed");
        Toast.makeText(BarcodeCaptureActivity.this, "onConfigureFailed", Toast.LENGTH_LONG).show();
      }

      @Override
      public void onConfigured(CameraCaptureSession session) {
        DebugLog.logWithTag("check1", "CameraCaptureSession onConfigured");
        captureSession = session;
        updatePreview();
      }

    };

    /**
     * Returns a rectangle centred on the active array whose sides are the array's sides divided by
     * the zoom, clamped to 1..maxZoom. It returns null if the array size is unknown. Example:
     * 4000x3000 at zoom 2 gives 2000x1500, that is (1000, 750, 3000, 2250).
     */
    private Rect calculateZoomCropRegion(float zoomLevel) {
      Rect rect = null;
      if (activeArraySize != null) {
        zoomLevel = (zoomLevel > maxZoom) ? maxZoom : zoomLevel;
        zoomLevel = (zoomLevel < 1.0f) ? 1.0f : zoomLevel;
        int minW = (int) (activeArraySize.width() / zoomLevel);
        int minH = (int) (activeArraySize.height() / zoomLevel);
        int cx = activeArraySize.centerX();
        int cy = activeArraySize.centerY();
        rect = new Rect(cx - minW / 2, cy - minH / 2, cx + minW / 2, cy + minH / 2);
      }
      return rect;
    }

    /**
     * Writes continuous autofocus, the torch state and the zoom crop from the activity's current
     * fields. It then starts the repeating request, whose results go to captureCallback on the
     * background handler.
     */
    private void updatePreview() {
      DebugLog.logWithTag("check1", "Camera updatePreview()");
      DebugLog.log("  mTextureView " + textureView.getWidth() + " x " + textureView.getHeight());

      if (previewReady) {
        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                  CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        if (flashAvailable) {
          previewRequestBuilder
              .set(CaptureRequest.FLASH_MODE,
                   (flashOn) ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        }
        if (zoomSupported) {
          cropRegion = calculateZoomCropRegion(zoomLevel);
          previewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
        }

        try {
          if (captureSession != null && cameraDevice != null) {
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureCallback,
                                               backgroundHandler);
          }
        } catch (CameraAccessException e) {
          e.printStackTrace();
        }
      }
    }

    /**
     * Runs on the background handler for each completed preview frame. It grabs what the
     * TextureView currently shows and passes it to the scanner, whose result listener may finish
     * the activity.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
      @Override
      public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                     TotalCaptureResult result) {
        var bitmap = textureView.getBitmap();
        // getBitmap yields null while the view has no surface, and that frame is then skipped.
        if (bitmap != null) {
          var inputImage = e4.a_2.a(bitmap, rotation);
          scanner.z(inputImage).g(new h_2<List<b4.a_2>>() {
            @Override
            public void b(List<b4.a_2> barcodes) {
              var barcodeNum = barcodes.size();
              // Several frames can return results before finish takes effect, and the flag lets
              // only the first of them act.
              if (barcodeNum > 0 && !barcodeFound) {
                barcodeFound = true;
                if (appPrefs.isVibrationEnable()) {
                  AppUtils.vibrate(vibrator);
                }
                // 2 つ検出され、一方が 978、他方が 192 で始まる場合は 978 で始まる方を採用する。
                var barcode = barcodes.get(0).b();
                // If the pair rule does not match, the first entry's string stays in use.
                if (barcodeNum == 2) {
                  var barcode0 = barcodes.get(0).b();
                  var barcode1 = barcodes.get(1).b();
                  if (barcode0.startsWith("978") &&
                          barcode1.startsWith("192")) {
                    barcode = barcode0;
                  }
                  if (barcode1.startsWith("978") &&
                          barcode0.startsWith("192")) {
                    barcode = barcode1;
                  }
                }

                // The caller receives the string as the "Barcode" extra together with RESULT_OK.
                var replyIntent = new Intent();
                replyIntent.putExtra("Barcode", barcode);
                setResult(RESULT_OK, replyIntent);

                AppUtils.copyToClipboard(BarcodeCaptureActivity.this, "", barcode);
                finish();
              }
            }
          });
        }
      }
    };

    /**
     * Waits for any open in progress, then closes the session before the device. The permit is
     * released and cameraOpened is cleared in finally, even when the wait is interrupted.
     */
    public void closeCamera() {
      DebugLog.logWithTag("check1", "Camera close()");

      try {
        cameraLock.acquire();
        if (captureSession != null) {
          captureSession.close();
          captureSession = null;
        }
        if (cameraDevice != null) {
          cameraDevice.close();
          cameraDevice = null;
        }
      } catch (InterruptedException e) {
        throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
      } finally {
        cameraLock.release();
        cameraOpened = false;
        DebugLog.logWithTag("check1", "Camera close() end");
      }
    }

    /**
     * Picks the first camera whose lens faces the direction set in appPrefs and records its zoom,
     * crop, preview size and flash capabilities. Cameras after the match are not inspected.
     */
    public void initCamera() {
      DebugLog.logWithTag("check1", "Camera init()");
      CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
      CameraCharacteristics characteristics;
      StreamConfigurationMap streamConfigurationMap;

      try {
        for (var id : manager.getCameraIdList()) {
          characteristics = manager.getCameraCharacteristics(id);
          int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
          if (lensFacing == (appPrefs.isCameraBack() ? CameraMetadata.LENS_FACING_BACK
                                                     : CameraMetadata.LENS_FACING_FRONT)) {
            cameraId = id;

            // ズームサポートチェック
            zoomSupported = true;
            croppingType = characteristics.get(CameraCharacteristics.SCALER_CROPPING_TYPE);
            DebugLog.logWithTag("check1", "croppingType " + croppingType);
            // Zoom needs a cropping type of center-only or freeform, and a maximum digital zoom
            // above 1.
            if (croppingType != CameraMetadata.SCALER_CROPPING_TYPE_CENTER_ONLY &&
                    croppingType != CameraMetadata.SCALER_CROPPING_TYPE_FREEFORM)
              zoomSupported = false;
            maxZoom =
                characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            DebugLog.logWithTag("check1", "maxDigitalZoom " + maxZoom);
            if (maxZoom <= 1.0f)
              zoomSupported = false;
            // Starts zoomed in at maxZoom, capped at 4. Example: maxZoom 8 gives 4, and maxZoom
            // 2.5 gives 2.5.
            zoomLevel = (maxZoom > 4.0f) ? 4.0f : maxZoom;
            updateZoomButtons();

            // Crop regionアクティブエリアのサイズを取得
            activeArraySize =
                characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

            streamConfigurationMap = characteristics
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] sizeArray = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);
            // Keeps the size whose height/width ratio is closest to 1. Only a strictly smaller
            // difference replaces the current pick, so ties keep the earlier size. Example:
            // 640x480 differs by 0.25 and 720x720 by 0, so 720x720 is chosen.
            double minDiff = 9999;
            for (Size size : sizeArray) {
              DebugLog.log("  size " + size + " w " + size.getWidth());
              if (size.getWidth() < 300 || size.getWidth() > 800)
                continue;  // 300 <= width <= 800 に限定
              double aspectRatio = (double) size.getHeight() / size.getWidth();
              double diff = (aspectRatio > 1) ? aspectRatio - 1.0 : 1.0 - aspectRatio;  // 画像の縦横比を 1.0 に近づける
              if (diff < minDiff) {
                minDiff = diff;
                previewSize = size;
              }
            }
            DebugLog.log("mCameraSize " + previewSize);

            var available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            // A missing key counts as no flash, and the flash button is then hidden.
            flashAvailable = (available == null) ? false : available;
            if (!flashAvailable) {
              var flashButton = (ImageButton) findViewById(R.id.flashButton);
              flashButton.setVisibility(View.GONE);
            }
            break;
          }
        }
      } catch (CameraAccessException e) {
        e.printStackTrace();
      }
    }

    /**
     * Resizes the TextureView to the largest box with the preview's aspect ratio that fits the
     * texture area, then requests an asynchronous open. deviceStateCallback releases the permit
     * taken here, or the catch blocks do if the call fails.
     */
    public void openCamera() {
      DebugLog.logWithTag("check1", "Camera open()");
      CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
      var textureArea = (RelativeLayout) findViewById(R.id.textureArea);

      // Width and height are swapped, so the view takes the preview's height as its width.
      // Example: a 640x480 preview in a 1080x1600 area gives ratio 2.25 and a 1080x1440 view.
      float ratio = computeFitRatio(new Size(previewSize.getHeight(), previewSize.getWidth()),
                                    new Size(textureArea.getWidth(), textureArea.getHeight()));

      DebugLog.log("  mCameraSize " + previewSize.getWidth() + " x " + previewSize.getHeight());
      DebugLog.log("  textureArea " + textureArea.getWidth() + " x " + textureArea.getHeight());

      var layoutParams = new RelativeLayout.LayoutParams((int) (ratio * previewSize.getHeight()),
                                                         (int) (ratio * previewSize.getWidth()));
      textureView.setLayoutParams(layoutParams);
      DebugLog.log("  setLayoutParams " +
                       (int) (ratio * previewSize.getHeight()) +
                       " x " +
                       (int) (ratio * previewSize.getWidth()));
      try {
        // Gives up after 2.5 s if an earlier open still holds the permit.
        if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
          throw new RuntimeException("Time out waiting to lock camera opening.");
        }
        manager.openCamera(cameraId, deviceStateCallback, backgroundHandler);
        // Set as soon as the open request is accepted, before onOpened arrives.
        cameraOpened = true;
      } catch (CameraAccessException e) {
        e.printStackTrace();
        cameraLock.release();
      } catch (InterruptedException e) {
        throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
      } catch (SecurityException e) {
        e.printStackTrace();
        cameraLock.release();
      }
    }
  }
}
