/*
 * Replacement for zxing-lite 1.x (com.king.zxing, not served by any registry): CaptureHelper.
 * Opens the back camera on the SurfaceView while the screen is resumed, takes preview frames
 * and reads them with zxing core (inside the ViewfinderView's frame, or the whole frame with
 * fullScreenScan) on a worker thread. A code found goes to the OnCaptureCallback on the main
 * thread, after a short vibration when asked; scanning then stops unless the callback declines
 * the result or continuousScan is on. Two fingers zoom when supportZoom is on; supportAutoZoom
 * zooms in a step when a found code fills less than a fifth of the frame.
 */
package com.king.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Camera work runs in a set order: onCreate registers the surface callback, and the camera opens
 * only once resumed and hasSurface are both true, from whichever of onResume or surfaceCreated
 * comes second; onPause, surfaceDestroyed and onDestroy close it. Frames are asked for one at a
 * time with a one-shot preview callback. The preview size, orientation and viewfinder rectangle
 * are read on the main thread, the decode runs on the single worker thread, and its result is
 * posted back. The volatile scanning flag gates each step, so a result that arrives after the
 * camera closed is dropped, and a miss requests the next frame.
 */
@SuppressWarnings("deprecation")
public class CaptureHelper implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureHelper";
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private final SurfaceView surfaceView;
    private final ViewfinderView viewfinderView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();
    private Collection<BarcodeFormat> decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE);
    private boolean vibrate;
    private boolean fullScreenScan;
    private boolean supportZoom = true;
    private boolean supportAutoZoom = true;
    private boolean continuousScan;
    private OnCaptureCallback onCaptureCallback;

    private Camera camera;
    private boolean hasSurface;
    private boolean resumed;
    private volatile boolean scanning;
    private float pinchDistance;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.viewfinderView = viewfinderView;
    }

    // ---- settings

    public CaptureHelper decodeFormats(Collection<BarcodeFormat> decodeFormats) {
        this.decodeFormats = decodeFormats;
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CaptureHelper fullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
        return this;
    }

    public CaptureHelper supportZoom(boolean supportZoom) {
        this.supportZoom = supportZoom;
        return this;
    }

    public CaptureHelper supportAutoZoom(boolean supportAutoZoom) {
        this.supportAutoZoom = supportAutoZoom;
        return this;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
        return this;
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback callback) {
        this.onCaptureCallback = callback;
        return this;
    }

    // ---- lifecycle, called from the activity's

    public void onCreate() {
        surfaceView.getHolder().addCallback(this);
    }

    public void onResume() {
        resumed = true;
        if (hasSurface) openCamera(surfaceView.getHolder());
    }

    public void onPause() {
        resumed = false;
        closeCamera();
    }

    public void onDestroy() {
        closeCamera();
        decodeExecutor.shutdownNow();
    }

    /** Two fingers apart or together zoom the camera in or out. */
    public boolean onTouchEvent(MotionEvent event) {
        if (!supportZoom || camera == null || event.getPointerCount() < 2) return false;
        float dx = event.getX(0) - event.getX(1), dy = event.getY(0) - event.getY(1);
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchDistance = distance;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pinchDistance > 0 && Math.abs(distance - pinchDistance) > 6) {
                    zoomBy(distance > pinchDistance ? 1 : -1);
                    pinchDistance = distance;
                }
                return true;
            default:
                return false;
        }
    }

    // ---- camera

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (resumed) openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }

    private boolean isPortrait() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null) {
            // already open (scanning had stopped on a result): scan again
            scanning = true;
            requestFrame();
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) return;
            camera.setDisplayOrientation(isPortrait() ? 90 : 0);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null && parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            scanning = true;
            requestFrame();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "camera not available", e);
            closeCamera();
        }
    }

    private void closeCamera() {
        scanning = false;
        if (camera == null) return;
        try {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        } catch (RuntimeException ignored) {
            // already stopped
        }
        camera.release();
        camera = null;
    }

    private void requestFrame() {
        if (camera != null && scanning) camera.setOneShotPreviewCallback(this);
    }

    private void zoomBy(int steps) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null || !parameters.isZoomSupported()) return;
        int zoom = Math.max(0, Math.min(parameters.getMaxZoom(), parameters.getZoom() + steps));
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
    }

    // ---- decoding

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (!scanning || data == null || cam == null) return;
        Camera.Size size = cam.getParameters().getPreviewSize();
        if (size == null) return;
        final int width = size.width, height = size.height;
        final boolean portrait = isPortrait();
        final Rect frame = fullScreenScan ? null : new Rect(viewfinderView.getFrameRect());
        final int viewWidth = surfaceView.getWidth(), viewHeight = surfaceView.getHeight();
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, width, height, portrait, frame, viewWidth, viewHeight);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!scanning) return;
                        if (result == null) requestFrame();
                        else onResult(result, portrait ? height : width);
                    }
                });
            }
        });
    }

    private Result decode(byte[] data, int width, int height, boolean portrait, Rect frame, int viewWidth, int viewHeight) {
        byte[] yuv = data;
        int w = width, h = height;
        if (portrait) {
            // the camera's frames are landscape: turn the luminance plane a quarter clockwise
            yuv = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) yuv[x * height + height - y - 1] = data[x + y * width];
            }
            w = height;
            h = width;
        }
        int left = 0, top = 0, cropWidth = w, cropHeight = h;
        if (frame != null && !frame.isEmpty() && viewWidth > 0 && viewHeight > 0) {
            // the viewfinder's frame, from view to frame pixels
            left = frame.left * w / viewWidth;
            top = frame.top * h / viewHeight;
            cropWidth = Math.min(frame.width() * w / viewWidth, w - left);
            cropHeight = Math.min(frame.height() * h / viewHeight, h - top);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, w, h, left, top, cropWidth, cropHeight, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void onResult(Result result, int frameWidth) {
        if (supportAutoZoom && isSmall(result, frameWidth)) zoomBy(1);
        if (vibrate) vibrate();
        boolean handled = onCaptureCallback != null && onCaptureCallback.onResultCallback(result.getText());
        if (handled && !continuousScan) {
            scanning = false;
        } else {
            requestFrame();
        }
    }

    private static boolean isSmall(Result result, int frameWidth) {
        ResultPoint[] points = result.getResultPoints();
        if (points == null || points.length < 2 || frameWidth <= 0) return false;
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (ResultPoint p : points) {
            if (p == null) continue;
            min = Math.min(min, p.getX());
            max = Math.max(max, p.getX());
        }
        return max > min && (max - min) < frameWidth / 5f;
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        try {
            if (vibrator != null) vibrator.vibrate(VIBRATE_DURATION);
        } catch (SecurityException e) {
            Log.w(TAG, "no vibrate permission", e);
        }
    }
}
