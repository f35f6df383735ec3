/*
 * Shows a photo from the "path" extra in a full-screen cropper and lets the user rotate and crop
 * it. The cropped image is either handed back to the caller or uploaded for question search. init
 * reads the launch bundle pdata, picks the mode from RETURN_RESULT and loads the bitmap sized to
 * the window; one shared click listener drives retake, rotate, crop and back. In search mode,
 * cropping starts a timer that repaints a scanning overlay while doSearch uploads the saved file.
 * Each failure path calls resetCrop to stop the timer and re-enable cropping; success renames the
 * file to the returned id and opens the search screen.
 */
package zennelix.app.ystudy.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.PhotoUtil;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.search.QuesSearchActivity;

import org.json.JSONObject;

public class PhotoCropActivity extends ActivityBase {
    /**
     * Extra key whose presence alone, checked with containsKey, switches to return-result mode;
     * its value is never read.
     */
    public static final String RETURN_RESULT = "return_result";
    /**
     * Extra key for the text shown in the sideways tips label.
     */
    public static final String TIPS = "tips";

    private TextView backButton;
    private TextView reTakeButton;
    private ImageView rotateLeftButton;
    private ImageView rotateRightButton;
    private ImageView cropButton;
    private TextView tips;
    private CropImageView cropImageView;

    /**
     * Starts as the source path from the bundle and is overwritten with the path of the saved crop
     * when the user confirms.
     */
    private String mPath;
    private Bitmap mBitmap;
    private Bitmap croppedImage;

    /**
     * True when the caller wants the cropped file back instead of a search; set once in init.
     */
    private boolean returnResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_photo_crop);

        // init relies on pdata, windowW and windowH, which come from ActivityBase, so it must run
        // after super.onCreate.
        init();
    }

    private void findViews() {
        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        reTakeButton = (TextView) findViewById(R.id.photo_crop_retake);
        rotateLeftButton = (ImageView) findViewById(R.id.photo_crop_rotate_left);
        rotateRightButton = (ImageView) findViewById(R.id.photo_crop_rotate_right);
        cropButton = (ImageView) findViewById(R.id.photo_crop_ok);
        backButton = (TextView) findViewById(R.id.photo_crop_back);
        tips = (TextView) findViewById(R.id.photo_crop_tips);

        reTakeButton.setOnClickListener(onClickListener);
        rotateLeftButton.setOnClickListener(onClickListener);
        rotateRightButton.setOnClickListener(onClickListener);
        cropButton.setOnClickListener(onClickListener);
        backButton.setOnClickListener(onClickListener);

        // Shifts the tips label by half the window width minus 30dp, then turns it sideways; e.g.
        // with windowW 1080 and 30dp converting to 90px, the shift is 540 - 90 = 450px.
        ViewHelper.setTranslationX(tips, windowW / 2 - DeviceHelper.Dip2Px(this, 30f));
        ViewHelper.setRotation(tips, 90f);

        // Every control is turned 90 degrees, like the tips label.
        ViewHelper.setRotation(rotateLeftButton, 90f);
        ViewHelper.setRotation(rotateRightButton, 90f);
        ViewHelper.setRotation(reTakeButton, 90f);
        ViewHelper.setRotation(cropButton, 90f);
        ViewHelper.setRotation(backButton, 90f);
    }

    private void init() {

        findViews();

        // Without a "path" extra mBitmap stays null and the activity finishes further down.
        if (pdata.containsKey("path")) {
            mPath = pdata.getString("path");
            mBitmap = PhotoUtil.createBitmap(mPath, windowW, windowH);
        }
        if (pdata.containsKey(RETURN_RESULT)) {
            returnResult = true;
        }
        // Return mode shows rotate-left and leaves rotate-right as the layout defines it; search
        // mode hides both rotations and offers retake instead.
        if (returnResult) {// 截图后返回结果
            rotateLeftButton.setVisibility(View.VISIBLE);
            reTakeButton.setVisibility(View.GONE);
        } else {// 截图后直接搜索
            rotateLeftButton.setVisibility(View.GONE);
            rotateRightButton.setVisibility(View.GONE);
            reTakeButton.setVisibility(View.VISIBLE);
        }

        if (pdata.containsKey(TIPS)) {
            tips.setText(pdata.getString(TIPS));
        }

        // Reached when no path was given or createBitmap returned null; the caller gets
        // RESULT_CANCELED, and the statistics call below still runs after finish().
        if (mBitmap == null) {
            Toast.makeText(this, "没有找到图片", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        } else {
            cropImageView.setImageBitmap(mBitmap, 90);
        }

        statistics("PhotoCropActivity");
    }

    /**
     * Records an analytics event named by value, with a fixed Type attribute and a fixed numeric
     * value parsed from a hex literal.
     */
    private void statistics(String value) {
        Map<String, String> evMap = new HashMap<>();
        evMap.put("Type", "PhotoCropActivity");
        MobclickAgent.onEventValue(this, value, evMap, Integer.parseInt("F80B", 16));
    }

    /**
     * One listener serves all five buttons and dispatches on the clicked view's id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.photo_crop_retake: {//重拍
                    statistics("PhotoCropActivity_retake");
                    // Retake reopens the camera without animation and closes this screen as
                    // cancelled, so the caller gets no path.
                    Intent intent = new Intent(PhotoCropActivity.this, CameraActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
                case R.id.photo_crop_rotate_right:// 向右旋转
                    // Rotate-right passes -90 and rotate-left +90, following the sign convention
                    // of rotateImage.
                    cropImageView.rotateImage(-90);
                    statistics("PhotoCropActivity_Rotate_right");
                    break;
                case R.id.photo_crop_rotate_left:// 向左旋转
                    cropImageView.rotateImage(90);
                    statistics("PhotoCropActivity_Rotate_left");
                    break;
                case R.id.photo_crop_ok: {//截图快速搜索
                    statistics("PhotoCropActivity_crop_ok");
                    croppedImage = cropImageView.getCroppedImage();
                    // Names the file by the current millisecond in the quick-search cache
                    // directory, so each crop normally gets a new file.
                    mPath = global.Setting.SP_Cache_QSearch + File.separator + System.currentTimeMillis();
                    // Compresses with quality 60 before saving; the result is not checked here,
                    // and doSearch tests only that the file exists.
                    PhotoUtil.compressAndSaveBitmap(mPath, croppedImage, 60);
                    if (returnResult) {
                        Intent intent = new Intent();
                        intent.putExtra("path", mPath);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Disabling the buttons stops a second upload while one is running;
                        // resetCrop re-enables only the crop button, so rotation stays disabled
                        // after a failed search.
                        rotateLeftButton.setEnabled(false);
                        rotateRightButton.setEnabled(false);
                        cropButton.setEnabled(false);
                        imageScanner();
                        doSearch(mPath);
                    }
                }
                break;
                case R.id.photo_crop_back: {
                    statistics("PhotoCropActivity_back");
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            }
        }
    };

    Timer timer;

    private void imageScanner() {

        // The timer thread calls postInvalidate every 100 ms, starting immediately; postInvalidate
        // is the View call allowed from a non-UI thread.
        timer = new Timer();
        cropImageView.getCropOverlayView().setShowScan(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                cropImageView.getCropOverlayView().postInvalidate();
            }
        }, 0, 100);
    }

    void doSearch(String mPath) {
        // Each early exit calls resetCrop, so the user can crop and try again.
        if (LinkOffline()) {
            resetCrop();
            ShowToast("网络掉链子了，请检查网络情况~");
        } else {
            final File file = new File(mPath);
            if (!file.exists()) {
                resetCrop();
                ShowToast("图片生成失败，重拍一张试试吧");
                return;
            }

            WebClient.Post("https://api.edu-service.example/Yocr/Start", new WebClientAction<String>() {
                @Override
                public String onStart(WebClient http) {
                    String json = "";
                    try {
                        http.AddFile("file", file, file.getName(), "image/jpeg");
                        Helper.RequestAuz(http);
                        json = http.Download2String();
                    } catch (Exception e) {
                        LogHelper.Debug("拍照搜索上传图片失败", e);
                    }
                    return json;
                }

                @Override
                public void onFinish(String json) {
                    String msg;
                    String pid;
                    try {
                        JSONObject d = new JSONObject(json);
                        // S equal to 1 means success, Msg carries the recognised text used as the
                        // search keyword, and P is the id the file is renamed to.
                        int succ = d.optInt("S", 0);
                        msg = d.optString("Msg", "");
                        pid = d.optString("P", "");

                        if (succ != 1) {
                            if (StringHelper.IsEmpty(msg)) {
                                msg = "图片上传失败，请您检查网络";
                            }
                            resetCrop();
                            ShowLongToast(msg);
                            return;
                        }
                    } catch (Exception e) {
                        resetCrop();
                        ShowLongToast("图片上传失败，请您检查网络");
                        return;
                    }
                    // Renames the upload to the id in the parent directory; if the rename fails,
                    // the original file is deleted.
                    File newFile = new File(file.getParent() + File.separator + pid);
                    if (!file.renameTo(newFile))//重命名
                        file.delete();
                    // A success with an empty Msg means no text was found, so the file is removed
                    // and the user is asked to retake.
                    if (StringHelper.IsEmpty(msg)) {
                        file.delete();
                        resetCrop();
                        ShowLongToast("图片不够清晰，重拍一张试试吧");
                        return;
                    }
                    // Replaces pdata with a fresh bundle that carries only the image path and
                    // keyword for the search screen.
                    pdata = new Bundle();
                    pdata.putString("ocrPic", newFile.getAbsolutePath());
                    pdata.putString("skeyword", msg);

                    SwitchView(QuesSearchActivity.class, pdata);
                    finish();
                }
            });
        }
    }

    /**
     * Safe to call repeatedly: nulling the field makes later calls no-ops.
     */
    void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Undoes the search-mode state after a failure: stops repainting, re-enables cropping, hides
     * the scan effect and redraws once.
     */
    void resetCrop() {
        cancelTimer();
        cropButton.setEnabled(true);
        cropImageView.getCropOverlayView().setShowScan(false);
        cropImageView.getCropOverlayView().postInvalidate();
    }

    @Override
    public void finish() {
        super.finish();
        // Placed in finish so every exit path, including the crop result and retake, closes
        // without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it no longer posts invalidations to this destroyed screen's view.
        cancelTimer();
        super.onDestroy();
    }
}
