/*
 * Binds the CameraManager camera to this view's surface. surfaceCreated opens the camera and
 * attaches the holder. surfaceChanged sets orientation, preview size, picture size, focus mode and
 * JPEG quality, then starts the preview. surfaceDestroyed only stops the preview, so closing the
 * camera is left to CameraManager.release(). Taps and setCameraFocus go through focusAt, which
 * turns view coordinates into a sensor focus area and starts autofocus. The focusing and taking
 * flags allow one focus and one shot at a time.
 */
package zennelix.app.ystudy.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the live picture of the camera kept by CameraManager. A tap focuses at the touch point,
 * takePicture() hands the JPEG bytes to the listener with the preview stopped.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {

    /**
     * onCameraStopped gets the JPEG bytes after the preview is stopped. onAutoFocus is called both
     * from the camera callback and from a failed focusAt. onCameraOpenFailed comes from
     * surfaceCreated or from a failed startPreview.
     */
    public interface OnCameraStatusListener {
        void onCameraStopped(byte[] data);

        void onAutoFocus(boolean success);

        void onCameraOpenFailed();
    }

    // Largest picture width asked for; bigger shots only slow the upload and the crop screen.
    private static final int MAX_PICTURE_WIDTH = 2048;

    private OnCameraStatusListener listener;
    private CameraFocusView focusView;
    /**
     * True from the autoFocus call until onAutoFocus or stopPreview, and new taps are ignored
     * while it is set. It is reset in stopPreview because cancelAutoFocus means no callback will
     * arrive to clear it.
     */
    private boolean focusing = false;
    /**
     * True from takePicture until surfaceChanged restarts the preview or the takePicture call
     * throws. While it is set, focusing and further shots are ignored.
     */
    private boolean taking = false;
    /**
     * The last display orientation set on the camera, which focusAt uses to turn tap coordinates.
     * It assumes 90 until surfaceChanged computes the real value.
     */
    private int degrees = 90;

    public CameraPreview(Context context) {
        super(context);
        init();
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Without this registration no surface callback fires and the camera is never opened or
        // started.
        getHolder().addCallback(this);
    }

    public void setOnCameraStatusListener(OnCameraStatusListener listener) {
        this.listener = listener;
    }

    public void setCameraFocusView(CameraFocusView focusView) {
        this.focusView = focusView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Reuses the camera if it is already open. Both a failed open (RuntimeException) and a
            // failed setPreviewDisplay go to the listener.
            Camera camera = CameraManager.getInstance().openCamera();
            camera.setPreviewDisplay(holder);
        } catch (Exception ex) {
            if (listener != null) {
                listener.onCameraOpenFailed();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Camera camera = CameraManager.getInstance().getCamera();
        if (camera == null) {
            return;
        }
        try {
            // The preview is stopped first because the preview size should only be changed while
            // the preview is not running.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            degrees = displayOrientation();
            camera.setDisplayOrientation(degrees);
            Camera.Parameters params = camera.getParameters();
            // The sensor is landscape; a portrait view compares against the turned size.
            boolean turned = degrees % 180 != 0;
            // Example: a 1080x1920 portrait view with degrees 90 is turned, so it compares against
            // 1920x1080. That gives a target ratio of about 1.78, which matches landscape sensor
            // sizes such as 1920x1080.
            Camera.Size preview = bestPreviewSize(params.getSupportedPreviewSizes(),
                    turned ? height : width, turned ? width : height);
            if (preview != null) {
                params.setPreviewSize(preview.width, preview.height);
            }
            Camera.Size picture = bestPictureSize(params.getSupportedPictureSizes());
            if (picture != null) {
                params.setPictureSize(picture.width, picture.height);
            }
            List<String> modes = params.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // JPEG quality on the 1..100 scale.
            params.setJpegQuality(90);
            camera.setParameters(params);
        } catch (Exception ex) {
            // A parameter failure is only logged. The preview still starts below with whatever
            // settings the camera already had.
            ex.printStackTrace();
        }
        try {
            camera.startPreview();
            // The preview is running again, so a new shot is allowed.
            taking = false;
        } catch (Exception ex) {
            if (listener != null) {
                listener.onCameraOpenFailed();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface is gone but the camera stays open in CameraManager.
        stopPreview();
    }

    public void stopPreview() {
        Camera camera = CameraManager.getInstance().getCamera();
        if (camera != null) {
            try {
                camera.cancelAutoFocus();
                camera.stopPreview();
            } catch (Exception ex) {
            }
        }
        focusing = false;
    }

    /**
     * Focuses at the middle of the view.
     */
    public void setCameraFocus() {
        // Integer halves of an odd size are avoided by dividing as floats. For example, a width of
        // 1081 gives 540.5.
        focusAt(getWidth() / 2f, getHeight() / 2f);
    }

    public void setFlash(boolean on) {
        Camera camera = CameraManager.getInstance().getCamera();
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            List<String> modes = params.getSupportedFlashModes();
            // Torch keeps the light on continuously. When a mode is not in the supported list, or
            // the list is null (no flash), nothing is changed.
            String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            if (modes != null && modes.contains(mode)) {
                params.setFlashMode(mode);
                camera.setParameters(params);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void takePicture() {
        Camera camera = CameraManager.getInstance().getCamera();
        // A second call while a shot is pending is ignored.
        if (camera == null || taking) {
            return;
        }
        taking = true;
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    try {
                        // The picture is frozen on screen. taking stays true, so taps and shots
                        // are ignored until surfaceChanged restarts the preview.
                        cam.stopPreview();
                    } catch (Exception ex) {
                    }
                    if (listener != null) {
                        listener.onCameraStopped(data);
                    }
                }
            });
        } catch (Exception ex) {
            taking = false;
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Focusing happens only on finger lift. Returning true for every event claims the gesture,
        // so the UP event is delivered here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            focusAt(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Cleared first so the next tap can start another focus.
        focusing = false;
        if (focusView != null) {
            focusView.setFocusResult(success);
        }
        if (listener != null) {
            listener.onAutoFocus(success);
        }
    }

    private void focusAt(float x, float y) {
        Camera camera = CameraManager.getInstance().getCamera();
        if (camera == null || focusing || taking) {
            return;
        }
        if (focusView != null) {
            focusView.setLocation(x, y);
        }
        try {
            Camera.Parameters params = camera.getParameters();
            // Devices without focus-area support still run autofocus below, just without an area.
            if (params.getMaxNumFocusAreas() > 0 && getWidth() > 0 && getHeight() > 0) {
                // Focus areas use -1000..1000 on both axes of the sensor picture, which is the
                // view turned back by the display orientation.
                int vx = (int) (x / getWidth() * 2000 - 1000);
                int vy = (int) (y / getHeight() * 2000 - 1000);
                // Example: a tap at the middle of the right edge gives vx=1000 and vy=0. With
                // degrees 90 this becomes cx=0 and cy=-1000 on the sensor.
                int cx = vx, cy = vy;
                if (degrees == 90) {
                    cx = vy;
                    cy = -vx;
                } else if (degrees == 180) {
                    cx = -vx;
                    cy = -vy;
                } else if (degrees == 270) {
                    cx = -vy;
                    cy = vx;
                }
                // The 200-wide box is clamped to -1000..1000, so it shrinks near edges. With
                // cy=-1000 the box runs from top -1000 to bottom -900.
                Rect rect = new Rect(clamp(cx - 100), clamp(cy - 100), clamp(cx + 100), clamp(cy + 100));
                List<Camera.Area> areas = new ArrayList<>();
                // A single area with the largest weight, 1000.
                areas.add(new Camera.Area(rect, 1000));
                params.setFocusAreas(areas);
                camera.setParameters(params);
            }
            // Set before autoFocus so that taps made while waiting for onAutoFocus are ignored.
            focusing = true;
            camera.autoFocus(this);
        } catch (Exception ex) {
            // A failure is reported as an unsuccessful focus, so the listener always hears back.
            focusing = false;
            if (listener != null) {
                listener.onAutoFocus(false);
            }
        }
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }

    /**
     * Returns the back camera's mount angle minus the screen rotation. Example: a sensor at 90 in
     * portrait (rotation 0) gives 90, rotation 90 gives 0, and rotation 270 gives (90-270+360)%360
     * = 180. A non-Activity context counts as rotation 0, and no back camera counts as a sensor at
     * 90.
     */
    private int displayOrientation() {
        int rotation = Surface.ROTATION_0;
        if (getContext() instanceof Activity) {
            rotation = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation();
        }
        int screen = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                screen = 90;
                break;
            case Surface.ROTATION_180:
                screen = 180;
                break;
            case Surface.ROTATION_270:
                screen = 270;
                break;
        }
        int orientation = 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                orientation = info.orientation;
                break;
            }
        }
        // Adding 360 keeps the result non-negative before the modulo.
        return (orientation - screen + 360) % 360;
    }

    /**
     * The size whose aspect ratio is closest to the view's, the larger one on a tie.
     */
    private static Camera.Size bestPreviewSize(List<Camera.Size> sizes, int w, int h) {
        if (sizes == null || sizes.isEmpty() || w <= 0 || h <= 0) {
            return null;
        }
        double target = (double) w / h;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size s : sizes) {
            double diff = Math.abs((double) s.width / s.height - target);
            // Ratios within 0.01 count as a tie and the larger area wins. For example, at a target
            // of 1.78, both 1280x720 and 1920x1080 tie, so 1920x1080 is kept.
            if (best == null || diff < bestDiff - 0.01
                    || (Math.abs(diff - bestDiff) <= 0.01 && s.width * s.height > best.width * best.height)) {
                best = s;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * The largest size not wider than MAX_PICTURE_WIDTH, or the smallest when all are wider.
     */
    private static Camera.Size bestPictureSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null, smallest = null;
        for (Camera.Size s : sizes) {
            if (smallest == null || s.width * s.height < smallest.width * smallest.height) {
                smallest = s;
            }
            // Example: from 4160x3120, 1920x1080 and 640x480, the first is too wide and 1920x1080
            // has the larger area. When every size is wider than the limit, the smallest is
            // returned.
            if (s.width <= MAX_PICTURE_WIDTH && (best == null || s.width * s.height > best.width * best.height)) {
                best = s;
            }
        }
        return best != null ? best : smallest;
    }
}
