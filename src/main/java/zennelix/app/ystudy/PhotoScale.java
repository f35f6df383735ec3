/*
 * Shows one image full screen so it can be scaled, rotated and shared, and in avatar-edit mode
 * lets the user crop it and upload the crop as the new profile photo. onCreate picks the image
 * source from intent extras in a fixed priority order and keeps the decoded image in the bitmap
 * field, which the rotate and share buttons read and replace. The OK button crops on the UI
 * thread, a worker thread hands the crop to mHandler, and saveAndUpload then encodes it, calls
 * Helper.ChangePhoto and starts RequestTask. RequestTask uploads the user's photo file, shows a
 * toast for the reply and closes the activity.
 */
package zennelix.app.ystudy;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.image.CaptureView;
import zennelix.app.image.ScaleView;
import zennelix.app.image.cache.ImageLoader;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.BitmapHelper;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.PhotoUtil;
import zennelix.app.util.Regex;
import zennelix.app.util.WebClient;

public class PhotoScale extends ActivityBase {
    public static final String PHOTO_URL = "photo_url";
    private ImageLoader mImageLoader;
    private ScaleView imageView;
    private CaptureView captureView;
    private TextView photoBack, photoRotateLeft, photoRotateRight, photoOk, photoShare;
    private LinearLayout photoButtons;
    private RelativeLayout photoLoading;
    private String src;
    private String info;
    private String path;
    private int resId;
    private String url;
    private Bitmap bitmap;
    private byte[] picByte;
    /**
     * Set from the "photomodify" extra; when true, the crop box and OK button are shown, and each
     * rotation recomputes the crop box and minimum scale.
     */
    private boolean photomodify = false; // 修改头像

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // The bitmap stays null while a remote image is loading or after decoding fails, so
            // only the back button responds; every other action needs its dimensions.
            if (bitmap == null) {
                if (v.getId() == R.id.tv_photo_back) {
                    finish();
                }
                return;
            }
            // Width and height are taken before rotating. createBitmap with the matrix returns a
            // new bitmap with the sides swapped, so 800x600 becomes 600x800, and it replaces the
            // field so the next rotation or share starts from it.
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            Matrix matrix = new Matrix();
            switch (v.getId()) {
                case R.id.tv_photo_back:
                    finish();
                    break;
                case R.id.tv_photo_rotate_left:
                    matrix.postRotate(-90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                    imageView.setImageBitmap(bitmap);
                    // In avatar mode the crop box has to follow the rotated image's new on-screen
                    // bounds.
                    if (photomodify) {
                        setImageMinScale(true);
                    }
                    break;
                case R.id.tv_photo_rotate_right:
                    matrix.postRotate(90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                    imageView.setImageBitmap(bitmap);
                    if (photomodify) {
                        setImageMinScale(true);
                    }
                    break;
                case R.id.tv_photo_share:
                    // Always writes to the same "share" file under the cache directory at quality
                    // 100, so each share overwrites the last one before the path goes to
                    // DeviceHelper.SharePhoto.
                    String fp = AppEntity.getInstance().Setting.SP_Cache + File.separator
                            + "share";
                    BitmapHelper.Save(fp, bitmap, 100);
                    DeviceHelper.SharePhoto(PhotoScale.this, fp, PhotoScale.this);
                    break;
                case R.id.tv_photo_ok:
                    // The crop runs here on the UI thread because it reads the view's drawing
                    // cache. The background runnable only posts the result, so the saving itself
                    // runs later in mHandler.
                    if (!LinkOffline()) {
                        final Bitmap croppedImage = cropImage();
                        Runnable r = new Runnable() {
                            public void run() {
                                Message msg = Message.obtain(mHandler);
                                msg.obj = croppedImage;
                                msg.sendToTarget();
                            }
                        };

                        // The dialog stays up until CropJob has run the runnable, and the user
                        // cannot dismiss it.
                        startBackgroundJob("截图", "正在保存", r, mHandler);
                    }
                    break;
            }
        }
    };

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper.
     * handleMessage therefore runs saveAndUpload on the UI thread, with the cropped bitmap in
     * msg.obj.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            saveAndUpload((Bitmap) msg.obj);
        }
    };

    @SuppressLint("InlinedApi")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above the status bar is made transparent and the layout extends under it.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.common_photo_crop);
        Slidr.attach(this);
        imageView = (ScaleView) findViewById(R.id.photo_crop);
        photoBack = (TextView) findViewById(R.id.tv_photo_back);
        photoRotateLeft = (TextView) findViewById(R.id.tv_photo_rotate_left);
        photoRotateRight = (TextView) findViewById(R.id.tv_photo_rotate_right);
        photoButtons = (LinearLayout) findViewById(R.id.ll_photo_buttons);
        photoLoading = (RelativeLayout) findViewById(R.id.rl_photo_loading);
        captureView = (CaptureView) findViewById(R.id.photo_capture);
        photoOk = (TextView) findViewById(R.id.tv_photo_ok);
        photoShare = (TextView) findViewById(R.id.tv_photo_share);
        // Gives the ScaleView's attacher references to the crop box and to this activity.
        imageView.mAttacher.captureView = captureView;
        imageView.mAttacher.photoScale = this;

        photoBack.setOnClickListener(onClickListener);
        photoRotateLeft.setOnClickListener(onClickListener);
        photoRotateRight.setOnClickListener(onClickListener);
        photoOk.setOnClickListener(onClickListener);
        photoShare.setOnClickListener(onClickListener);

        // The sources are tried in this order: avatar backup file, then src (only together with
        // info), then path, then resId, then url. The first one present wins.
        src = this.getIntent().getStringExtra("src");
        info = this.getIntent().getStringExtra("info");
        path = this.getIntent().getStringExtra("path");
        resId = this.getIntent().getIntExtra("resId", 0);
        url = getIntent().getStringExtra(PHOTO_URL);
        photomodify = this.getIntent().getBooleanExtra("photomodify", false);
        if (photomodify) {
            photoOk.setVisibility(View.VISIBLE);
            imageView.mAttacher.photomodify = true;
            // In avatar mode the image is the current user's backup photo file, decoded by
            // PhotoUtil.createBitmap with the window width and height.
            File photoPath = Helper.UserPhotoBakFile(global.User.UserID);
            if (!photoPath.exists() || !photoPath.isFile()) {
                finish();
            }
            bitmap = PhotoUtil.createBitmap(photoPath.getAbsolutePath(), windowW, windowH);
            imageView.setImageBitmap(bitmap);
            setImageMinScale(true);
        } else if (src != null && info != null) {
            // The crop box is hidden in every view-only mode.
            captureView.setVisibility(View.GONE);
            String fp = Regex.Replace(src, "", "^file://");
            bitmap = BitmapFactory.decodeFile(fp);
            if (bitmap == null) {
                finish();
            } else {
                imageView.setImageBitmap(bitmap);
            }
        } else if (path != null) {
            captureView.setVisibility(View.GONE);
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                finish();
            } else {
                imageView.setImageBitmap(bitmap);
            }
        } else if (resId != 0) {
            captureView.setVisibility(View.GONE);
            bitmap = BitmapFactory.decodeResource(getResources(), resId);
            if (bitmap == null) {
                finish();
            } else {
                imageView.setImageBitmap(bitmap);
            }
        } else if (!TextUtils.isEmpty(url)) {
            captureView.setVisibility(View.GONE);
            // The loader exists only in URL mode, which is why onDestroy checks it before clearing
            // its cache.
            mImageLoader = new ImageLoader(this);
            photoLoading.setVisibility(View.VISIBLE);
            mImageLoader.DisplayImage(url, imageView, new ImageLoader.ImageLoaderInterface() {
                @Override
                public void imageLoaderFinish(ImageView imageView, Bitmap bitmap) {
                    photoLoading.setVisibility(View.GONE);
                    if (bitmap == null) {
                        finish();
                    } else {
                        // The field is assigned only when loading succeeds, so the rotate and
                        // share buttons stay inactive until then.
                        PhotoScale.this.bitmap = bitmap;
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }, false);
        }
    }

    @Override
    public void onDestroy() {
        if (mImageLoader != null) {
            mImageLoader.clearCache();
        }
        super.onDestroy();
    }

    /**
     * 设置最小缩放大小
     * 
     * @param isSetMinScale
     *            是否强制改变切图区大小
     */
    public void setImageMinScale(final boolean isSetMinScale) {
        // Posted to the view so it runs after layout, when the image matrix holds the drawable's
        // fitted scale and offset. The crop box is set to the image's on-screen rectangle: the
        // translation gives the top-left corner and drawable size times scale gives the extent.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                int dw = imageView.getDrawable().getBounds().width();
                int dh = imageView.getDrawable().getBounds().height();
                Matrix m = imageView.getImageMatrix();
                float[] values = new float[10];
                m.getValues(values);
                float sx = values[Matrix.MSCALE_X];
                float sy = values[Matrix.MSCALE_Y];
                int cw = (int) (dw * sx);
                int ch = (int) (dh * sy);
                captureView.left = (int) values[Matrix.MTRANS_X];
                captureView.top = (int) values[Matrix.MTRANS_Y];
                captureView.right = captureView.left + cw;
                captureView.bottom = captureView.top + ch;
                // The minimum scale is 100dp divided by the shorter displayed side. For example,
                // an image shown at 400x300 px on a density-2 screen gives dip2px = 200.5 and a
                // minimum scale of 200.5/300, about 0.67.
                if (isSetMinScale) {
                    if (cw > ch) {
                        imageView.mAttacher.setMinScale(dip2px(PhotoScale.this, 100) / ch);
                    } else {
                        imageView.mAttacher.setMinScale(dip2px(PhotoScale.this, 100) / cw);
                    }
                    captureView.moveBy(0, 0);
                }
            }
        });
    }

    /**
     * Copies the pixels under the crop rectangle from the ScaleView's drawing cache into a new
     * ARGB_8888 bitmap of the rectangle's size. The result is what the screen shows, at screen
     * resolution, not a region of the source bitmap. The cache is turned on only for the copy.
     */
    private Bitmap cropImage() {
        Rect captureRect = captureView.getCaptureRect();
        int width = captureRect.width();
        int height = captureRect.height();
        Bitmap croppedImage = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(croppedImage);
        Rect dstRect = new Rect(0, 0, width, height);
        imageView.setDrawingCacheEnabled(true);
        Bitmap mBitmap = imageView.getDrawingCache();
        canvas.drawBitmap(mBitmap, captureRect, dstRect, null);
        imageView.setDrawingCacheEnabled(false);
        return croppedImage;
    }

    // Runs in ui thread
    public void startBackgroundJob(String title, String message,
            Runnable job, Handler handler) {
        // Make the progress dialog uncancelable, so that we can gurantee
        // the thread will be done before the activity getting destroyed
        ProgressDialog dialog = ProgressDialog.show(this, title, message, true,
                false);
        // CropJob runs the job on a new thread and then closes the dialog.
        new Thread(new CropJob(job, dialog)).start();
    }

    @SuppressWarnings("deprecation")
    private void saveAndUpload(Bitmap bitmap) {
        // The crop is encoded as PNG before Helper.ChangePhoto receives the bytes and the user id.
        // The upload task starts only after ChangePhoto returns, and it sends the file
        // Helper.UserPhotoFile gives for that same user.
        picByte = BitmapHelper.compressImage(bitmap, Bitmap.CompressFormat.PNG, 100);
        Helper.ChangePhoto(picByte, global.User.UserID);
        new RequestTask().execute("");
    }

    private class CropJob implements Runnable {
        private final ProgressDialog mDialog;
        private final Runnable mJob;

        public CropJob(Runnable job, ProgressDialog dialog) {
            mDialog = dialog;
            mJob = job;
        }

        /**
         * The finally block closes the dialog even if the job throws. It is skipped when the
         * dialog no longer has a window.
         */
        public void run() {
            try {
                mJob.run();
            } finally {
                if (mDialog.getWindow() != null) {
                    mDialog.dismiss();
                }
            }
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static float dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds in the usual way, but the value is returned as a float without
        // truncation, so 100dp at density 3 gives 300.5.
        return dpValue * scale + 0.5f;
    }

    /**
     * Sends a multipart upload with form field "file", file name photo.png and type image/png,
     * adds authorization through Helper.RequestAuz, and returns the reply text, or an empty string
     * if an exception is thrown.
     */
    class RequestTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // 当前任务的线程
            String rvStr = "";
            try {
                WebClient wc = new WebClient(
                        "http://api.study.example/Profile/NewPhoto");
                wc.AddFile("file", Helper.UserPhotoFile(global.User.UserID),
                        "photo.png", "image/png");
                Helper.RequestAuz(wc);
                rvStr = wc.Download2String();
            } catch (Exception e) {
                LogHelper.Debug("修改用户头像", e, "返回值" + rvStr);
            }
            return rvStr;
        }

        @Override
        protected void onPostExecute(String result) {// 任务执行完后调用该方法
            if (result == null || result.length() < 1) {
                finish();
            }

            // The reply "-1" means an invalid image file, "0" a load failure and "1" success. Any
            // other text shows no toast, and the activity is closed in every case.
            if (result.equals("-1")) {
                ShowToast("请选择有效的图片文件");
            } else if (result.equals("0")) {
                ShowToast("亲亲！数据加载失败，请刷新重试");
            } else if (result.equals("1")) {
                ShowToast("哦也!头像修改成功");
            }
            finish();
        }
    }
}
