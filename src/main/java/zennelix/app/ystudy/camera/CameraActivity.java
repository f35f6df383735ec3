/*
 * Runs a full-screen camera screen: it wires the capture controls, watches the accelerometer both
 * to track device tilt and to request a focus once the phone settles after moving, and hands each
 * image on to PhotoCropActivity. A captured frame arrives through onCameraStopped and is written
 * to a cache file on a worker thread, while a gallery pick arrives through onActivityResult and is
 * first copied into the cache. Both paths meet in swicthToActivity, which either finishes this
 * screen or waits for the crop result under request 200 and passes it back to its own caller. The
 * camera is released in onPause, and sensor listening and the focus trigger are re-armed in
 * onResume.
 */
package zennelix.app.ystudy.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import zennelix.app.bill.Helper;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.DeviceHelper;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class CameraActivity extends ActivityBase
        implements SensorEventListener,
                   CameraPreview.OnCameraStatusListener {

    private CameraPreview mCameraPreview;
    private ImageView mFlash, mBack, mTakePhoto;
    private TextView mGallery, mTips;

    /**
     * Arms the motion-triggered focus: cleared when a focus is requested and set again in
     * onAutoFocus and onResume, so only one sensor-driven focus is outstanding at a time.
     */
    private boolean mAutoFocus = true;
    private boolean mFlashBoolean = false;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private boolean mInitialized = false;
    /**
     * mPreviewsTime is when the last accelerometer sample was processed, used for the 70 ms
     * throttle; mLastTime is when fast motion was last seen.
     */
    private long mPreviewsTime, mLastTime;
    private float mLastX = 0, mLastY = 0, mLastZ = 0;
    /**
     * Extras of the launching intent, replaced by an empty bundle when absent so later containsKey
     * lookups never see null.
     */
    private Bundle pdata;
    private CameraFocusView cameraFocusBox;
    private CameraGrid cameraGrid;
    public final static String TIPS = "camera_tips";

    private final static Interpolator INTERPOLATOR = new AnticipateOvershootInterpolator(4.f);
    public static final int ORIENTATION_UNKNOWN = 1;
    /**
     * Starts at ORIENTATION_UNKNOWN (1); getOrination only ever sets 0 or 1, and the shutter works
     * only while it equals 1.
     */
    private int cameraRotation = ORIENTATION_UNKNOWN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);

        pdata = getIntent().getExtras();
        if (pdata == null) {
            pdata = new Bundle();
        }
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        mFlash = (ImageView) findViewById(R.id.camera_flash);
        mBack = (ImageView) findViewById(R.id.camera_back);
        mTakePhoto = (ImageView) findViewById(R.id.camera_take);
        mGallery = (TextView) findViewById(R.id.camera_gallery);
        mTips = (TextView) findViewById(R.id.camera_tips);
        // A hint passed under the TIPS key replaces the layout's text.
        if (pdata.containsKey(TIPS)) {
            mTips.setText(pdata.getString(TIPS));
        }
        mFlash.setOnClickListener(onClickListener);
        mBack.setOnClickListener(onClickListener);
        mTakePhoto.setOnClickListener(onClickListener);
        mGallery.setOnClickListener(onClickListener);

        cameraFocusBox = (CameraFocusView) findViewById(R.id.camera_focus_view);
        mCameraPreview = (CameraPreview) findViewById(R.id.camera_preview);
        cameraGrid = (CameraGrid) findViewById(R.id.camera_grid);

        mCameraPreview.setOnCameraStatusListener(this);
        mCameraPreview.setCameraFocusView(cameraFocusBox);

        // Each control turns a quarter turn after a 400 ms delay over 500 ms; the
        // anticipate-overshoot interpolator with tension 4 pulls back first, swings past 90
        // degrees and then settles.
        ViewPropertyAnimator.animate(mTakePhoto).rotation(90).setDuration(500).setStartDelay(400)
                .setInterpolator(INTERPOLATOR);
        ViewPropertyAnimator.animate(mBack).rotation(90).setDuration(500).setStartDelay(400)
                .setInterpolator(INTERPOLATOR);
        ViewPropertyAnimator.animate(mGallery).rotation(90).setDuration(500).setStartDelay(400)
                .setInterpolator(INTERPOLATOR);
        ViewPropertyAnimator.animate(mFlash).rotation(90).setDuration(500).setStartDelay(400)
                .setInterpolator(INTERPOLATOR);
        // The tips text is shifted right by half the window width less 30 dp and turned 90 degrees
        // to match the rotated controls.
        ViewHelper.setTranslationX(mTips, windowW / 2 - DeviceHelper.Dip2Px(this, 30));
        ViewHelper.setRotation(mTips, 90);

        statistics("CameraActivity");
    }

    private void statistics(String value) {
        Map<String, String> evMap = new HashMap<String, String>();
        evMap.put("Type", "CameraActivity");
        // Reports an analytics event named by value, with a fixed Type attribute and a numeric
        // value parsed from hexadecimal text.
        MobclickAgent.onEventValue(this, value, evMap, (Integer.parseInt("F80B", 16)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sensor callbacks and the preview are stopped before the shared CameraManager instance
        // releases the camera.
        mSensorManager.unregisterListener(this);
        mCameraPreview.stopPreview();
        CameraManager.getInstance().release();
    }

    @Override
    public void onResume() {
        super.onResume();
        mAutoFocus = true;
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CameraManager.getInstance().setNeedToRelease(false);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long temp;
        temp = currentTime - mPreviewsTime;
        // Samples closer than 70 ms to the last processed one are dropped, which also keeps temp,
        // the divisor below, at 70 or more.
        if (temp >= 70) {
            mPreviewsTime = currentTime;
            float x = event.values[SensorManager.DATA_X];
            float y = event.values[SensorManager.DATA_Y];
            float z = event.values[SensorManager.DATA_Z];
            // On the first processed sample the previous reading is set to the current one, so all
            // three deltas come out zero.
            if (!mInitialized) {
                mLastX = x;
                mLastY = y;
                mLastZ = z;
                mInitialized = true;
            }
            float deltaX = Math.abs(mLastX - x);
            float deltaY = Math.abs(mLastY - y);
            float deltaZ = Math.abs(mLastZ - z);
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            getOrination(-x, -y, -z);
            // 拍摄追焦逻辑
            double speed = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
            speed = Math.sqrt(speed);
            double den = speed / temp;
            double ds = 10000 * den;
            // Fast motion only records its time; focusing waits until the phone is still.
            if (ds >= 100) {
                mLastTime = System.currentTimeMillis();
            } else {
                long nextTime = System.currentTimeMillis();
                // Focus is requested once when the phone turns still within 300 ms of the last
                // fast motion and no sensor-driven focus is pending; staying still longer does not
                // trigger it again until new motion is seen.
                if (mAutoFocus && nextTime - mLastTime <= 300) {
                    mAutoFocus = false;
                    // 拍摄追焦
                    mCameraPreview.setCameraFocus();
                }
            }
        }
    }

    private void getOrination(float X, float Y, float Z) {
        int orientation = ORIENTATION_UNKNOWN;
        float OneEightyOverPi = 57.29577957855f;
        // gravity is the squared in-plane component; it must be at least a quarter of Z squared,
        // so while the phone lies nearly flat orientation stays ORIENTATION_UNKNOWN.
        float gravity = X * X + Y * Y;
        if (gravity * 4 >= Z * Z) {
            // Angle in degrees from atan2, then orientation = 90 - angle wrapped into 0..359.
            // Example: X = 9.8, Y = 0 gives angle 0 and orientation 90, so cameraRotation becomes
            // 0; X = -9.8, Y = 0 gives angle 180 and orientation -90, wrapped to 270, so
            // cameraRotation becomes 1.
            float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
            orientation = 90 - (int) Math.round(angle);
            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        }
        // All ranges are open, so the exact values 45, 135, 225 and 315, the values 0 and 1, and
        // the flat case all fall through to the final else and set 1.
        if (orientation > 45 && orientation < 135) {
            this.cameraRotation = 0;
        } else if (orientation > 135 && orientation < 225) {
            this.cameraRotation = 0;
        } else if (orientation > 225 && orientation < 315) {
            this.cameraRotation = 1;
        } else if (orientation > 315 && orientation < 360 || orientation > ORIENTATION_UNKNOWN
                && orientation < 45) {
            this.cameraRotation = 0;
        } else {
            this.cameraRotation = 1;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.camera_take:
                    // Capture is refused with a toast asking for a landscape shot unless the tilt
                    // logic left cameraRotation at 1; otherwise the grid plays its shutter
                    // animation and the preview is asked to take the picture.
                    if (cameraRotation != ORIENTATION_UNKNOWN) {
                        Toast.makeText(CameraActivity.this,
                                "为保证识别，请横屏拍照！", Toast.LENGTH_SHORT).show();
                    } else {
                        cameraGrid.cameraBlink();
                        mCameraPreview.takePicture();
                        statistics("CameraActivity_take");
                    }
                    break;
                case R.id.camera_back:
                    // Goes through onBackPressed so the CameraManager flag is set exactly as on a
                    // hardware back press.
                    onBackPressed();
                    statistics("CameraActivity_back");
                    break;
                case R.id.camera_flash:
                    // Toggles the flash state, swaps the icon to match and hands the new state to
                    // the preview.
                    mFlashBoolean = !mFlashBoolean;
                    // 设置闪光灯模式
                    if (mFlashBoolean)
                        mFlash.setImageResource(R.drawable.cam_icon_light_open);
                    else
                        mFlash.setImageResource(R.drawable.cam_icon_light_defult);
                    mCameraPreview.setFlash(mFlashBoolean);
                    statistics("CameraActivity_flash");
                    break;
                case R.id.camera_gallery:
                    try {
                        // Tries the image picker first; if starting it throws, it falls back to a
                        // generic image content chooser, and if that throws too nothing opens. The
                        // event is logged in every case, and a picked image comes back in
                        // onActivityResult.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intent, REQ_PHOTO_PICTRUES);
                    } catch (Exception ex) {
                        try {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(intent, REQ_PHOTO_PICTRUES);
                        } catch (Exception e) {
                        }
                    }
                    statistics("CameraActivity_gallery");
                    break;
            }
        }
    };
    /**
     * 图片选择器请求CODE
     */
    public static final int REQ_PHOTO_PICTRUES = 2;

    @Override
    public void onCameraStopped(final byte[] data) {
        try {
            // The cache path is obtained on the calling thread; only the file write runs on the
            // new thread.
            final String path = Helper.NewCacheImageFile("jpg");
            new Thread(new Runnable() {
                FileOutputStream fos = null;

                @Override
                public void run() {
                    try {
                        fos = new FileOutputStream(path);
                        fos.write(data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            if (fos != null) {
                                fos.flush();
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs after the write attempt whether or not it succeeded, and from the
                    // worker thread.
                    swicthToActivity(path);
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery result is copied into the cache and then cropped; a result from the crop
        // screen under request 200 is passed back unchanged and this screen closes. Results other
        // than RESULT_OK are ignored.
        if (requestCode == REQ_PHOTO_PICTRUES && resultCode == RESULT_OK) {
            swicthToActivity(getPath(data));
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private String getPath(Intent data) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        // The destination file is named by the current time in milliseconds under the cache
        // directory.
        String path = global.Setting.SP_Cache_QSearch + File.separator + System.currentTimeMillis();
        try {
            Uri mImageCaptureUri = data.getData();
            inputStream = getContentResolver().openInputStream(mImageCaptureUri);
            outputStream = new FileOutputStream(path);
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The path is returned whether or not the copy succeeded; failures are only printed.
        return path;
    }

    private void swicthToActivity(String path) {
        // Passes the image path and forwards return_result and tips from the launching extras.
        Intent intent = new Intent(this, PhotoCropActivity.class);
        Bundle b = new Bundle();
        b.putString("path", path);
        if (pdata.containsKey("return_result"))
            b.putBoolean("return_result", pdata.getBoolean("return_result"));
        if (pdata.containsKey("tips"))
            b.putString("tips", pdata.getString("tips"));
        intent.putExtras(b);
        // The presence of return_result, not its value, picks the mode: with it this screen waits
        // for the crop result under request 200, without it the crop screen is started and this
        // one finishes. Both suppress transition animations.
        if (pdata.containsKey("return_result")) {
            startActivityForResult(intent, 200);
            overridePendingTransition(0, 0);
        } else {
            this.startActivity(intent);
            overridePendingTransition(0, 0);
            this.finish();
        }
    }

    @Override
    public void finish() {
        // Suppresses the exit animation for every finish of this screen.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onAutoFocus(boolean success) {
        // Re-arms the motion-triggered focus whether or not the focus succeeded.
        mAutoFocus = true;
    }

    @Override
    public void onCameraOpenFailed() {
        // Shows an error dialog whose cancel button only dismisses it; the settings button opens
        // CameraOpenFailedActivity, reports RESULT_CANCELED and closes this screen.
        Alert("无法拍照,可能是：", getString(R.string.camera_custom_error_dialog),
                "取消", "去设置", true, true, new IActionListener<Dialog>() {
                    @Override
                    public void doAction(View v, Dialog d, Object args) {
                        d.dismiss();
                    }
                }, new IActionListener<Dialog>() {
                    @Override
                    public void doAction(View v, Dialog d, Object args) {
                        d.dismiss();
                        SwitchView(CameraOpenFailedActivity.class);
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
    }
}
