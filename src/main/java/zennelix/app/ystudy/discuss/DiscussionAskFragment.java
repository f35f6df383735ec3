/*
 * Collects a question for the discussion screen and sends it to the server: a grade and subject,
 * text, up to two photos, a reward in points and two checkbox flags. The popup windows write their
 * choices into gsp. Camera results fill cropImagePath and cropImagePath2. submit checks the form,
 * runs a pre-check POST, and only when that succeeds starts RequestTask, which uploads the
 * question and resets the form. The submiting flag spans both requests to block a second submit.
 * The fragment must be attached to a DiscussionActivity and created with an arguments bundle,
 * because onAttach casts the activity and initViews reads the arguments without a null check.
 */
package zennelix.app.ystudy.discuss;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.AQAsk;
import zennelix.app.entity.Grade;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBaseAsk;
import zennelix.app.entity.SuccMsg;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.PhotoUtil;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.YouDianPopupWindow;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.PhotoScale;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.camera.CameraActivity;
import zennelix.app.ystudy.camera.CameraManager;

import org.json.JSONObject;

public class DiscussionAskFragment extends FragmentBase {

    private RelativeLayout askGradeRoot;
    private TextView askGradeCourse;
    private TextView askCameraTitle;
    private ImageView askArrow;
    private ImageView askImage;
    private EditText askContent;
    private CheckBox myself;
    private CheckBox askFriends;
    private CheckedTextView reward;
    private View view;
    private DiscussionActivity discussionActivity;
    private AskPopupWindow askPopupWindow;

    private ImageView discussion_ask_add_image;
    private TextView discussion_ask_add_text;

    private LinearLayout discussion_ask_layout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so the fragment can read userId, userName and titleItem, and call goSelf, on the
        // host activity.
        discussionActivity = (DiscussionActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_discussion_ask, null);
        // initViews reads this bundle at once, so it must be assigned before that call.
        pdata = getArguments();
        initViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applied on every resume. The box is checked only the first time a given userId is
        // seen, so the user's later choice is kept.
        if (StringHelper.IsEmpty(discussionActivity.userId)) {
            // When no userId is set, the help-a-friend option is hidden. RequestTask then sends
            // whatever userId the activity holds only if the box is still checked.
            askFriends.setVisibility(View.GONE);
        } else {
            askFriends.setVisibility(View.VISIBLE);
            if (!TextUtils.equals(checkedUserId, discussionActivity.userId)) {
                checkedUserId = discussionActivity.userId;
                askFriends.setChecked(true);
            }
            askFriends.setText("求助TA：" + discussionActivity.userName);
        }
    }

    void initViews() {
        askGradeCourse = (TextView) view.findViewById(R.id.ask_tv_grade_course);
        askCameraTitle = (TextView) view.findViewById(R.id.ask_tv_camera);
        askArrow = (ImageView) view.findViewById(R.id.ask_iv_grade_course);
        askImage = (ImageView) view.findViewById(R.id.ask_ib_camera);

        discussion_ask_layout = (LinearLayout) view.findViewById(R.id.discussion_ask_layout);

        askGradeRoot = (RelativeLayout) view.findViewById(R.id.ask_ll_grade_select);
        askContent = (EditText) view.findViewById(R.id.ask_et_content);

        discussion_ask_add_image = (ImageView) view.findViewById(R.id.discussion_ask_add_image);
        discussion_ask_add_text = (TextView) view.findViewById(R.id.discussion_ask_add_text);

        // 删除按钮
        discussion_delete = (TextView) view.findViewById(R.id.discussion_delete);
        discussion_delete1 = (TextView) view.findViewById(R.id.discussion_delete1);

        // A "keyword" argument pre-fills the question text and puts the cursor after it.
        if (pdata.containsKey("keyword")) {
            askContent.setText(pdata.getString("keyword"));
            askContent.setSelection(pdata.getString("keyword").length());
        }
        // A "path" argument pre-loads the first photo, scaled to the window size. That makes the
        // camera button open the photo viewer instead of the camera.
        if (pdata.containsKey("path")) {
            // 取图片
            cropImagePath = pdata.getString("path");
            Bitmap bitmap = PhotoUtil.createBitmap(cropImagePath, windowW, windowH);
            askImage.setImageBitmap(bitmap);
            askCameraTitle.setVisibility(View.GONE);
        }

        resizeLayout = (KeyboardListenRelativeLayout) view.findViewById(R.id.ask_resizelayout);
        resizeLayout
                .setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
                    @Override
                    public void onKeyboardStateChanged(int state) {
                        // State -3 slides the form up by 100dp and state -2 slides it back to 0.
                        // Any other state leaves the form where it is.
                        switch (state) {
                        case -3:
                            ViewPropertyAnimator.animate(discussion_ask_layout)
                                    .translationY(-DeviceHelper.Dip2Px(getActivity(), 100))
                                    .setDuration(300).setInterpolator(INTERPOLATOR);
                            break;
                        case -2:
                            ViewPropertyAnimator.animate(discussion_ask_layout)
                                    .translationY(0).setDuration(300).setInterpolator(INTERPOLATOR);
                            break;
                        }
                    }
                });

        myself = (CheckBox) view.findViewById(R.id.ask_myself);
        askFriends = (CheckBox) view.findViewById(R.id.ask_friends);
        reward = (CheckedTextView) view.findViewById(R.id.ask_reward);
        myself.setText(StringHelper
                .SuperSpanString("<font color='#ff3ab2ff'>仅限本人结贴</font><font color='#868686'>(勾选后48小时内星辰官方教师将不参与作答和协助结贴，请慎选！处女座可以无视-_-)</font>"));
        askGradeCourse.setText(getSubjectName());
        askGradeRoot.setOnClickListener(clickListener);
        askImage.setOnClickListener(clickListener);
        reward.setOnClickListener(clickListener);
        discussion_ask_add_text.setOnClickListener(clickListener);
        discussion_ask_add_image.setOnClickListener(clickListener);
        discussion_delete.setOnClickListener(clickListener);
        discussion_delete1.setOnClickListener(clickListener);
    }

    /**
     * Holds the current grade, subject and reward choice. It is read by getSubjectName, submit and
     * RequestTask.
     */
    private GSP gsp = new GSP();

    /**
     * Returns the prompt "请选择年级学科" unless both grade and subject are set. A subject containing
     * "其它" shows as "其它 ". Otherwise the label is grade followed by subject, e.g. "初二" + "数学"
     * gives "初二数学".
     */
    String getSubjectName() {
        return !StringHelper.IsEmpty(gsp.Grade) && !StringHelper.IsEmpty(gsp.Subject) ? gsp.Subject
                .indexOf("其它") < 0 ? gsp.Grade + gsp.Subject : "其它 " : "请选择年级学科";
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            // Reports the click to the GrowingIO agent before the view id is dispatched.
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
            case R.id.ask_ll_grade_select:// 选择年级学科
                showAskGradeCoursePopwindow();
                break;
            case R.id.ask_ib_camera:
                // Request code 100 ties the camera result to the first photo slot in
                // onActivityResult.
                cameraClick(100, cropImagePath);
                break;
            case R.id.discussion_delete: // 删除图片
                // An empty path makes the next tap open the camera again and leaves this photo out
                // of the upload.
                cropImagePath = "";
                askImage.setImageResource(R.drawable.discussion_camera);
                askCameraTitle.setVisibility(View.VISIBLE);
                break;
            case R.id.discussion_ask_add_text:
                // Both the add-text and add-image views use request code 101, so either one fills
                // the second photo slot.
                cameraClick(101, cropImagePath2);
                break;
            case R.id.discussion_ask_add_image:
                cameraClick(101, cropImagePath2);
                break;
            case R.id.discussion_delete1: // 删除图片
                cropImagePath2 = "";
                discussion_ask_add_image.setImageBitmap(null);
                discussion_ask_add_text.setVisibility(View.VISIBLE);
                break;
            case R.id.ask_reward:// 悬赏优点
                showAskYouDianDialog();
                break;
            }
        }
    };

    /**
     * With no photo yet, this opens the camera for a result under requestCode, asking it to return
     * the image path. setNeedToRelease(false) keeps the camera manager from releasing on its own.
     * When a photo exists, it opens it full size in PhotoScale instead.
     */
    private void cameraClick(int requestCode, String path) {
        if (TextUtils.isEmpty(path)) {
            Intent intent = new Intent(getActivity(), CameraActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("return_result", true);
            bundle.putString("tips", "一次只能问一道题，请调整好范围");
            bundle.putString("camera_tips", "请横屏拍摄清晰图片");
            intent.putExtras(bundle);
            startActivityForResult(intent, requestCode);
            getActivity().overridePendingTransition(0, 0);
            CameraManager.getInstance().setNeedToRelease(false);
        } else {
            // 显示图片放大的视图
            Intent intent = new Intent(getActivity(), PhotoScale.class);
            intent.putExtra("path", path);
            startActivity(intent);
        }
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with setNeedToRelease(false) in cameraClick: the camera is released here whenever
        // the fragment pauses.
        CameraManager.getInstance().release();
    }

    /**
     * Set just before the pre-check request. It is cleared on every failure path of the pre-check
     * and in RequestTask.onPostExecute, so only one submission is in flight.
     */
    boolean submiting = false;

    public void submit() {
        if (submiting) {
            ShowToast("亲亲！信息还没有送达哦");
            return;
        }

        final String askBody = askContent.getText().toString().trim();

        // A missing grade or subject reopens the selector instead of sending.
        if (StringHelper.IsEmpty(gsp.Grade) || StringHelper.IsEmpty(gsp.Subject)) {
            ShowLongToast("亲亲！年级和学科必选哦");
            showAskGradeCoursePopwindow();
            return;
        } else if (StringHelper.IsEmpty(cropImagePath)) {
            if (askBody.length() < 1) {
                ShowLongToast("亲亲！好歹写点啥吧");
                return;
            } else if (Regex.Replace(askBody, "", "\\W").length() < 5) {
                ShowLongToast("亲亲！问题怎么滴也得5个字噜");
                return;
            }
        }

        // Grade is looked up by its name. The subject is keyed by the grade's Name joined to the
        // subject name.
        final Grade grade = SubjectBaseAsk.GetGrade(gsp.Grade);
        final Subject subject = AQAsk.getSubject(grade.Name + gsp.Subject);

        submiting = true;
        // The loading dialog stays up through both requests. It is dismissed on a failed pre-check
        // or in onPostExecute.
        Loading("", "正在提交...", true);

        // Copied into final locals so the anonymous callback and RequestTask see the values as
        // they were at submit time.
        final int gid = grade.Id;
        final int sid = subject.Id;
        final String yd = gsp.YPoint;
        final String abody = askBody;

        WebClient.Post("http://api.sample.example/QAA/QAddTry", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                // Pre-check with the same grade, subject, reward and encoded body as the real
                // request, but without flags or files. Any exception yields "", which SuccMsg then
                // turns into the default failure message.
                try {
                    http.SetParams.put("g", gid);
                    http.SetParams.put("s", sid);
                    http.SetParams.put("d", yd);
                    http.SetParams.put("b", StringHelper.XSSEncoder(abody));
                    Helper.RequestAuz(http);
                    String rv = http.Download2String();
                    return rv;
                } catch (Exception e) {
                    LogHelper.Debug("新增提问预验证异常", e);
                }
                return "";
            }

            @Override
            public void onFinish(String value) {
                SuccMsg rv = SuccMsg.CreateFromJson(value, "数据提交失败，请重新提交！");
                // Succ 1 starts the real upload. Succ -1 shows a dialog whose second button sends
                // the user to their own page through goSelf. Any other value only shows the
                // server's message.
                if (rv.Succ == 1) {
                    // 提交
                    new RequestTask().execute(new String[] { gid + "", sid + "", yd, abody });
                } else {
                    submiting = false;
                    LoadingDismiss();
                    if (rv.Succ == -1) {
                        Alert("温馨提示", rv.Msg, "稍后再说", "速去结贴", true, true,
                                new IActionListener<Dialog>() {
                                    @Override
                                    public void doAction(View v, Dialog t, Object args) {
                                        t.dismiss();
                                    }

                                }, new IActionListener<Dialog>() {
                                    @Override
                                    public void doAction(View v, Dialog t, Object args) {
                                        discussionActivity.goSelf();
                                        t.dismiss();
                                    }
                                });

                    } else {
                        ShowLongToast(rv.Msg);
                    }
                }
            }
        });
    }

    /**
     * Runs the actual upload after a successful pre-check. The params are gid, sid, reward and raw
     * body, in that order.
     */
    class RequestTask extends AsyncTask<String, android.R.integer, String> {
        /**
         * Both checkbox states are read when the task is constructed on the UI thread, so
         * doInBackground does not touch the views.
         */
        boolean myselfChecked = myself.isChecked();
        boolean friendsChecked = askFriends.isChecked();

        @Override
        protected String doInBackground(String... params) {
            String rv = "";
            try {
                WebClient wc = new WebClient("http://api.sample.example/QAA/QAdd", "post");
                wc.SetParams.put("g", params[0]);
                wc.SetParams.put("s", params[1]);
                wc.SetParams.put("d", params[2]);
                wc.SetParams.put("b", StringHelper.XSSEncoder(params[3]));
                // "y" carries the only-myself flag. "h" carries the activity's userId when the
                // help-a-friend box is checked, and is empty otherwise.
                wc.SetParams.put("y", myselfChecked);
                wc.SetParams.put("h",  friendsChecked ? discussionActivity.userId : "");

                String filePath = "";
                // With both photos present, they are merged into one image file. With just one,
                // that file is sent as is. With none, no file part is added.
                if (!TextUtils.isEmpty(cropImagePath) && !TextUtils.isEmpty(cropImagePath2)) {
                    filePath = bitmapMerge(cropImagePath, cropImagePath2);
                } else if (!TextUtils.isEmpty(cropImagePath)) {
                    filePath = cropImagePath;
                } else if (!TextUtils.isEmpty(cropImagePath2)) {
                    filePath = cropImagePath2;
                }

                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    wc.AddFile("file", file, file.getName(), "image/png");
                }
                zennelix.app.bill.Helper.RequestAuz(wc);
                // On any exception rv stays "". onPostExecute then fails to parse it and shows the
                // default message.
                rv = wc.Download2String();
            } catch (Exception e) {
                LogHelper.Debug("新增提问异常", e);
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            submiting = false;
            String dmsg = "数据提交失败，请重新提交！";
            LoadingDismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing "S" counts as -1. Case 0 falls through to default on purpose, so a
                // server "Msg" replaces the default text. Every other code shows the default.
                switch (jsonObject.optInt("S", -1)) {
                case 1:// 成功
                    Intent intent = new Intent(superThis, DiscussionDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    // On success the server's Msg holds the new question id, which the details
                    // screen receives as ASKID.
                    bundle.putString("ASKID", jsonObject.optString("Msg"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Deducts the offered reward locally, using the value still in gsp before it
                    // is reset to "0" on the next line.
                    global.User.YouDian = global.User.YouDian - Integer.parseInt(gsp.YPoint);
                    gsp.YPoint = "0";
                    // Clears both photo paths, the text, the reward label and both previews, so
                    // the next question starts empty. The grade and subject selection is kept.
                    cropImagePath = "";
                    cropImagePath2 = "";
                    askContent.setText("");
                    reward.setText("悬赏\n(" + gsp.YPoint + "优点)");
                    askImage.setImageResource(R.drawable.discussion_camera);
                    askCameraTitle.setVisibility(View.VISIBLE);
                    discussion_ask_add_image.setImageBitmap(null);
                    discussion_ask_add_text.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    dmsg = jsonObject.optString("Msg", dmsg);
                default:
                    ShowToast(dmsg);
                    break;
                }
            } catch (Exception e) {
                ShowToast(dmsg);
                LogHelper.Debug("新增提问异常", e, new String[] { result });
            }

        }
    }

    /**
     * 显示课程选择PopupWindow
     */
    void showAskGradeCoursePopwindow() {
        // The arrow turns to 180 while the popup is open and back to 0 in the dismiss listener.
        ViewPropertyAnimator.animate(askArrow).rotation(180).setDuration(300)
                .setInterpolator(INTERPOLATOR);

        // The popup opens with the current selection. Its callback copies the popup's Grade and
        // Subject into gsp and refreshes the label.
        askPopupWindow = new AskPopupWindow(superThis, gsp.Grade, gsp.Subject,
                new IActionListener<String>() {
                    @Override
                    public void doAction(View v, String t, Object args) {
                        gsp.Grade = askPopupWindow.Grade;
                        gsp.Subject = askPopupWindow.Subject;
                        askGradeCourse.setText(getSubjectName());
                    }
                });
        int offsetY = DeviceHelper.Dip2Px(getActivity(), 54);
        // Shows the popup 54dp below the activity's title item, through VdsAgent when it is a
        // PopupWindow.
        if (!(askPopupWindow instanceof PopupWindow)) {
            askPopupWindow.showAsDropDown(discussionActivity.titleItem, 0, offsetY);
        } else {
            VdsAgent.showAsDropDown(askPopupWindow, discussionActivity.titleItem, 0, offsetY);
        }
        askPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewPropertyAnimator.animate(askArrow).rotation(0).setDuration(300)
                        .setInterpolator(INTERPOLATOR);
                // Restores full window opacity. It undoes the 0.5 dimming applied at the end of
                // this method.
                WindowManager.LayoutParams lp = superThis.getWindow().getAttributes();
                lp.alpha = 1f;
                superThis.getWindow().setAttributes(lp);
            }
        });
        WindowManager.LayoutParams lp = superThis.getWindow().getAttributes();
        lp.alpha = 0.5f;
        superThis.getWindow().setAttributes(lp);
    }

    YouDianPopupWindow youDianPopupWindow;

    /**
     * 显示悬赏优点Dialog
     */
    protected void showAskYouDianDialog() {
        // The reward popup starts from the current point value. Choosing a value stores it in
        // gsp.YPoint as a string and updates the reward label.
        youDianPopupWindow = new YouDianPopupWindow(superThis, gsp.YPoint,
                new IActionListener<String>() {
                    @Override
                    public void doAction(View v, String t, Object args) {
                        gsp.YPoint = youDianPopupWindow.YPoint;
                        reward.setText("悬赏\n(" + gsp.YPoint + "优点)");
                    }
                });
        View decorView = getActivity().getWindow().getDecorView();
        if (!(youDianPopupWindow instanceof PopupWindow)) {
            youDianPopupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
        } else {
            VdsAgent.showAtLocation(youDianPopupWindow, decorView, Gravity.CENTER, 0, 0);
        }

        youDianPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                WindowManager.LayoutParams lp = superThis.getWindow().getAttributes();
                lp.alpha = 1f;
                superThis.getWindow().setAttributes(lp);

                // The reward view is checked only while its popup is showing.
                reward.setChecked(false);
            }
        });
        WindowManager.LayoutParams lp = superThis.getWindow().getAttributes();
        lp.alpha = 0.5f;
        superThis.getWindow().setAttributes(lp);

        reward.setChecked(true);
    }

    /**
     * Grade and Subject start empty, which submit treats as not chosen. YPoint starts at "0" and
     * is parsed as an int after a successful upload, so it must stay numeric.
     */
    class GSP {
        // 年级学科优点
        public String Grade = "";
        public String Subject = "";
        public String YPoint = "0";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 fills the first photo slot and 101 the second, each only on RESULT_OK. The
        // preview is scaled to the window width less 34dp by 166dp. windowW comes from the base
        // class.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            cropImagePath = data.getStringExtra("path");

            Bitmap bitmap = PhotoUtil.createBitmap(cropImagePath, windowW
                    - DeviceHelper.Dip2Px(getActivity(), 34), DeviceHelper.Dip2Px(getActivity(), 166));
            askImage.setImageBitmap(bitmap);
            askCameraTitle.setVisibility(View.GONE);
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            cropImagePath2 = data.getStringExtra("path");
            Bitmap bitmap = PhotoUtil.createBitmap(cropImagePath2, windowW
                    - DeviceHelper.Dip2Px(getActivity(), 34), DeviceHelper.Dip2Px(getActivity(), 166));
            discussion_ask_add_image.setImageBitmap(bitmap);
            discussion_ask_add_text.setVisibility(View.GONE);
        }
    }

    /**
     * The arguments bundle captured in onCreateView and read only by initViews.
     */
    private Bundle pdata;

    /**
     * Remembers the userId for which the help-a-friend box was last auto-checked, so onResume
     * checks it only once per user.
     */
    private String checkedUserId;

    /**
     * The two photo paths. Null or empty means no photo; both cases are tested with
     * TextUtils.isEmpty.
     */
    private String cropImagePath, cropImagePath2;

    private KeyboardListenRelativeLayout resizeLayout;
    private Interpolator INTERPOLATOR = new DecelerateInterpolator();

    // 删除按钮
    private TextView discussion_delete;
    private TextView discussion_delete1;

    /**
     * 合并图片
     */
    private String bitmapMerge(String path1, String path2) {
        // Both files are first read for dimensions only, to size the output before any pixels are
        // decoded.
        BitmapFactory.Options bitmapOptions1 = getBitmapOptions(path1);
        BitmapFactory.Options bitmapOptions2 = getBitmapOptions(path2);

        // Stacks the photos vertically. The width is the larger of the two and the height is their
        // sum. For 800x600 and 600x400 the result is 800x1000, and the second image fills a
        // 600-wide box from y=600 to 1000. Images are left aligned.
        Bitmap result = Bitmap
                .createBitmap(
                        bitmapOptions1.outWidth > bitmapOptions2.outWidth ? bitmapOptions1.outWidth
                                : bitmapOptions2.outWidth, bitmapOptions1.outHeight
                                + bitmapOptions2.outHeight, Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);

        Rect dstRect1 = new Rect(0, 0, bitmapOptions1.outWidth, bitmapOptions1.outHeight);
        Rect dstRect2 = new Rect(0, bitmapOptions1.outHeight, bitmapOptions2.outWidth,
                bitmapOptions1.outHeight + bitmapOptions2.outHeight);

        Bitmap bitmap1 = BitmapFactory.decodeFile(path1);
        Bitmap bitmap2 = BitmapFactory.decodeFile(path2);

        // A null source rect draws each whole bitmap into its destination box at its original
        // size.
        resultCanvas.drawBitmap(bitmap1, null, dstRect1, paint);
        resultCanvas.drawBitmap(bitmap2, null, dstRect2, paint);

        // The source bitmaps are recycled once drawn to free their memory. The merged bitmap is
        // kept for saving.
        bitmap1.recycle();
        bitmap2.recycle();

        // Named by the current time in milliseconds inside the cache folder, and saved at quality
        // 60. The returned path is what RequestTask uploads.
        String resultPath = global.Setting.SP_Cache_QSearch + File.separator + System.currentTimeMillis();

        PhotoUtil.compressAndSaveBitmap(resultPath, result, 60);

        return resultPath;
    }

    /**
     * With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates no
     * pixels. On an exception or out-of-memory error, null is returned.
     */
    private BitmapFactory.Options getBitmapOptions(String bitmapPath) {
        BitmapFactory.Options options = null;
        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(bitmapPath, options);
        } catch (Exception | OutOfMemoryError e) {
            options = null;
        }

        return options;
    }

}
