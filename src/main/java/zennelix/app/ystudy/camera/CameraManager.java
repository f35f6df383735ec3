/*
 * Owns one Camera shared by every caller of the single instance. openCamera opens it lazily and
 * hands the same object back until release() closes it, while getCamera only peeks and never
 * opens. Every method is synchronized on that instance, so opening, skipping and releasing from
 * different callers happen one at a time.
 */
package zennelix.app.ystudy.camera;

import android.hardware.Camera;

/**
 * Keeps the one open camera. A screen that opens the camera screen calls setNeedToRelease(false)
 * so that its own onPause leaves the camera open for the next screen; that skip lasts for one
 * release() call only.
 */
public class CameraManager {
    private static CameraManager instance;
    private Camera camera;
    /**
     * Starts true. A false value makes the next release() do nothing but reset it back to true.
     */
    private boolean needToRelease = true;

    private CameraManager() {
    }

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    /**
     * Returns the camera already open, or opens the back camera. Throws RuntimeException when no
     * camera can be opened (no permission, busy, or none on the device).
     */
    public synchronized Camera openCamera() {
        if (camera == null) {
            int id = backCameraId();
            // backCameraId gives -1 when no camera faces back. The no-argument Camera.open() can
            // then return null, and the check below turns that into the exception.
            camera = id < 0 ? Camera.open() : Camera.open(id);
            if (camera == null) {
                throw new RuntimeException("no camera");
            }
        }
        return camera;
    }

    /**
     * The camera now open, or null.
     */
    public synchronized Camera getCamera() {
        return camera;
    }

    public synchronized void setNeedToRelease(boolean needToRelease) {
        this.needToRelease = needToRelease;
    }

    public synchronized void release() {
        if (!needToRelease) {
            needToRelease = true;
            return;
        }
        if (camera != null) {
            // Errors from clearing the callback or stopping the preview are swallowed, so
            // camera.release() below always runs.
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (Exception ex) {
            }
            camera.release();
            // Cleared so the next openCamera opens a fresh camera instead of returning the
            // released one.
            camera = null;
        }
    }

    private static int backCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // The first back-facing index wins. For example, with a front camera at 0 and a
                // back camera at 1, this returns 1.
                return i;
            }
        }
        return -1;
    }
}
