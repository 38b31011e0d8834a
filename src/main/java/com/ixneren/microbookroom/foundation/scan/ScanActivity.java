/*
 * Runs a camera scan loop. onResume starts a decode thread and opens the camera once both the
 * surface and the CAMERA permission are present; whichever of surfaceCreated or the permission
 * result comes last triggers the open. Each preview frame is copied to the decode thread, and the
 * result is posted back to the main thread, which either asks for the next frame or ends the
 * activity. The finished flag stops the loop and blocks any reopening. onPause tears down the
 * camera, then the decode thread, in that order.
 */
package com.ixneren.microbookroom.foundation.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.foundation.util.ScreenUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫码页：摄像头预览 + ZXing 解码。
 * <p>
 * On a decoded code it finishes with RESULT_OK and an Intent whose extra "result" is the text.
 * When opened through start(Activity) the text also goes to ScanResultBus.handleResult. Without a
 * camera, or when the CAMERA permission is refused, it finishes with RESULT_CANCELED.
 * <p>
 * Frames are decoded one at a time on a background thread (one-shot preview callbacks); the
 * layout is built in code.
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "ScanActivity";
    public static final String EXTRA_RESULT = "result";
    /**
     * Set by start(): deliver the result to ScanResultBus as well.
     */
    private static final String EXTRA_TO_BUS = "scan_to_bus";
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 0x51;
    /**
     * Pause between autofocus cycles; used only when the camera lacks continuous focus.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000;

    private SurfaceView surfaceView;
    /**
     * True between surfaceCreated and surfaceDestroyed; the preview needs an existing surface
     * before the camera can open.
     */
    private boolean hasSurface;
    private Camera camera;
    /**
     * Read back from the camera after setParameters, because decode must use the frame's real
     * dimensions.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * True only when FOCUS_MODE_AUTO was chosen, which needs repeated autoFocus calls.
     */
    private boolean autoFocusLoop;

    private HandlerThread decodeThread;
    /**
     * Null while paused; the frame callback checks it before posting work.
     */
    private Handler decodeHandler;
    /**
     * Carries decode results and autofocus repeats; closeCamera clears every message on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used only on the decode thread; its hints are set once in onCreate.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Once true, openCamera, requestFrame and onDecoded do nothing more; onResume clears it.
     */
    private volatile boolean finished;

    /**
     * 打开扫码页，结果通过 ScanResultBus 分发
     */
    public static void start(Activity activity) {
        // A null activity starts nothing.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra(EXTRA_TO_BUS, true);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature cannot be applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Locking to portrait keeps rotation from recreating the activity and its camera;
        // displayOrientation still reads the actual rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(buildContentView());

        // Only these seven formats are tried, so a code in any other format is never reported.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.CODE_39);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);

        // Ends the activity before asking for any permission when no camera exists.
        if (!hasCamera()) {
            LogUtil.d(TAG, "no camera");
            cancel();
            return;
        }
        // If the permission is already granted, the camera opens from onResume or surfaceCreated;
        // otherwise onRequestPermissionsResult takes over.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    private View buildContentView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        TextView back = new TextView(this);
        back.setText("返回");
        back.setTextColor(Color.WHITE);
        back.setTextSize(16);
        int pad = ScreenUtil.dpToPx(12);
        back.setPadding(pad, pad + ScreenUtil.getStatusBarHeight(), pad, pad);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back label gives the same RESULT_CANCELED as the back key.
                cancel();
            }
        });
        root.addView(back, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));

        TextView hint = new TextView(this);
        hint.setText("将二维码/条码放入取景框内，即可自动扫描");
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(14);
        hint.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams hintLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        hintLp.bottomMargin = ScreenUtil.dpToPx(60);
        root.addView(hint, hintLp);
        return root;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets a resumed activity scan again.
        finished = false;
        // A new thread on every resume, since onPause quits the old one.
        decodeThread = new HandlerThread("ScanDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());

        SurfaceHolder holder = surfaceView.getHolder();
        // A surface left over from an earlier resume is used at once; otherwise surfaceCreated
        // opens the camera.
        if (hasSurface) {
            openCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The camera closes first, so no further frame callback posts to the decode handler after
        // it is quit.
        closeCamera();
        if (decodeThread != null) {
            // quit discards frames still queued for decoding.
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        // While the surface exists, the callback stays registered so that surfaceDestroyed can
        // still clear hasSurface.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera only on the first creation since the last destroy.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then waits for surfaceCreated before opening the camera.
        hasSurface = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty grantResults, as from an interrupted request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // If the surface is not ready yet, surfaceCreated opens the camera later.
            if (hasSurface) {
                openCamera(surfaceView.getHolder());
            }
        } else {
            LogUtil.d(TAG, "camera permission denied");
            cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Goes through cancel so that finished is set and no decode result can follow.
        cancel();
    }

    private boolean hasCamera() {
        try {
            // An exception from the camera service counts as having no camera.
            return Camera.getNumberOfCameras() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the back camera (or the first one), starts the preview and asks for a frame.
     */
    private void openCamera(SurfaceHolder holder) {
        // Skips the open if the camera is already open or the scan has ended.
        if (camera != null || finished || isFinishing()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // onRequestPermissionsResult opens it once granted.
            return;
        }
        // The result is -1 only when the device reports no cameras.
        int cameraId = findBackCamera();
        if (cameraId < 0) {
            cancel();
            return;
        }
        try {
            // A camera in use elsewhere makes open throw; the catch below then cancels.
            camera = Camera.open(cameraId);
            if (camera == null) {
                cancel();
                return;
            }
            Camera.Parameters params = camera.getParameters();
            // A null result keeps the camera's default preview size.
            Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes());
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            // Reset on every open, since each camera may support different focus modes.
            autoFocusLoop = false;
            // Continuous focus needs no trigger; auto focus needs the loop in autoFocus. If
            // neither is supported, the default mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                autoFocusLoop = true;
            }
            camera.setParameters(params);
            Camera.Size actual = camera.getParameters().getPreviewSize();
            previewWidth = actual.width;
            previewHeight = actual.height;
            // This rotates only the on-screen preview; frame bytes stay in sensor orientation,
            // which is why decode retries rotated.
            camera.setDisplayOrientation(displayOrientation(cameraId));
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            if (autoFocusLoop) {
                autoFocus();
            }
            // Starts the frame loop.
            requestFrame();
        } catch (Exception e) {
            LogUtil.d(TAG, "open camera failed: " + e);
            // Releases a partly opened camera before finishing.
            closeCamera();
            cancel();
        }
    }

    private void closeCamera() {
        // Drops queued autofocus retries and posted decode results, so none of them runs against a
        // released camera.
        mainHandler.removeCallbacksAndMessages(null);
        if (camera != null) {
            try {
                // Errors here are ignored so that release always runs.
                camera.setOneShotPreviewCallback(null);
                camera.stopPreview();
            } catch (Exception ignore) {
            }
            camera.release();
            camera = null;
        }
    }

    private int findBackCamera() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        // With no back camera, the first one is used, e.g. camera 0 on a front-only device; -1
        // when there is none.
        return count > 0 ? 0 : -1;
    }

    /**
     * The supported size closest to 1280x720 by pixel count, which is plenty for decoding.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        // Target 921600 pixels. For example, 640x480 (307200, diff 614400) beats 1920x1080
        // (2073600, diff 1152000). Because the comparison is strict, a tie keeps the earlier size.
        long target = 1280L * 720L;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long diff = Math.abs((long) size.width * size.height - target);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }

    private int displayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera is mirrored. For example, orientation 270 at rotation 0 gives 270,
            // then (360 − 270) % 360 = 90.
            int result = (info.orientation + degrees) % 360;
            return (360 - result) % 360;
        }
        // Adding 360 keeps the result non-negative. For example, orientation 90 at rotation 270
        // gives (90 − 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    private void autoFocus() {
        if (camera == null) {
            return;
        }
        try {
            // Each completion schedules the next cycle on mainHandler. closeCamera ends the loop
            // by clearing that handler, and a null camera returns early.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            autoFocus();
                        }
                    }, AUTO_FOCUS_INTERVAL_MS);
                }
            });
        } catch (Exception e) {
            // A failed call schedules no retry, so the focus loop ends here.
            LogUtil.d(TAG, "autoFocus: " + e);
        }
    }

    /**
     * Asks the camera for the next preview frame, which is decoded off the main thread.
     */
    private void requestFrame() {
        if (camera == null || finished) {
            return;
        }
        // A one-shot callback delivers a single frame. The next frame is asked for only after this
        // one is decoded, so at most one frame is ever in flight.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera cam) {
                // Copied now because onPause may null decodeHandler, and a reopen may change the
                // size before the decode runs.
                final Handler handler = decodeHandler;
                final int width = previewWidth;
                final int height = previewHeight;
                // Asks again for a frame; requestFrame returns at once if the camera has been
                // closed.
                if (data == null || handler == null) {
                    requestFrame();
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the decode thread.
                        final String text = decode(data, width, height);
                        // Back on the main thread, where the camera and activity state are
                        // handled.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(text)) {
                                    requestFrame();
                                } else {
                                    onDecoded(text);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Decodes the Y plane of an NV21 frame; tries the frame as it is and then turned by 90° (the
     * sensor is landscape while the screen is portrait, which matters for 1D codes).
     */
    private String decode(byte[] data, int width, int height) {
        // NV21 starts with the Y plane of width × height bytes. For example, 1280x720 needs at
        // least 921600 bytes, while the full frame is 1382400.
        if (width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        String text = decodeLuminance(data, width, height);
        if (text == null) {
            // Clockwise turn: pixel (x, y) goes to row x, column height − 1 − y. For example, with
            // width 4 and height 2, (0,0) lands at index 1 and (3,1) lands at index 6.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            // Width and height are swapped for the turned buffer.
            text = decodeLuminance(rotated, height, width);
        }
        return text;
    }

    private String decodeLuminance(byte[] yuv, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height,
                    0, 0, width, height, false);
            // decodeWithState reuses the hints set in onCreate instead of setting them up again
            // for each frame.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result != null ? result.getText() : null;
        } catch (ReaderException e) {
            return null;
        } catch (RuntimeException e) {
            LogUtil.d(TAG, "decode: " + e);
            return null;
        } finally {
            // Clears the reader's state before the next frame.
            reader.reset();
        }
    }

    private void onDecoded(String text) {
        // Keeps a second decode result from being delivered.
        if (finished) {
            return;
        }
        finished = true;
        LogUtil.d(TAG, "scan result: " + text);
        // Stops the preview before finishing so that no further frames arrive.
        closeCamera();
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, text);
        setResult(RESULT_OK, data);
        // Only when start() set the flag; callers that did not use start() get just the result
        // Intent.
        if (getIntent() != null && getIntent().getBooleanExtra(EXTRA_TO_BUS, false)) {
            ScanResultBus.handleResult(text);
        }
        finish();
    }

    private void cancel() {
        // cancel may run before any camera is open, as in onCreate; setting finished keeps
        // openCamera from opening one.
        finished = true;
        setResult(RESULT_CANCELED);
        finish();
    }
}
