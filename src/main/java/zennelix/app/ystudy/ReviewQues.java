/*
 * Lets the user send a comment or correction on one quiz question, optionally with photos. init
 * reads the question id, subject and JSON body from pdata and renders the parsed question in a web
 * view. A horizontal list holds photo paths, filled by CameraActivity results and trimmed by
 * delete taps. On submit the text goes to rbody and, when online, RequestData posts it with the
 * photos off the UI thread. commentSucc then checks the reply, stores a local Review and closes
 * the screen.
 */
package zennelix.app.ystudy;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.HtmlBuilder;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DReview;
import zennelix.app.entity.Ques;
import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.WebClient;
import zennelix.app.ystudy.camera.CameraActivity;
import zennelix.app.ystudy.camera.CameraManager;
import zennelix.app.ystudy.setting.SuggestAdapter;
import zennelix.app.ystudy.setting.SuggestBean;
import zennelix.app.ystudy.user.Review;

import org.json.JSONException;
import org.json.JSONObject;

/** 试题反馈 */
public class ReviewQues extends ActWebViewBase implements View.OnClickListener {
    /**
     * Question id, subject name and raw question JSON, all filled from pdata in init; subject also
     * becomes a path segment of the submit URL.
     */
    private String qid        = "";
    private String   subject  = "";
    private String   qbody    = "";
    /**
     * Trimmed text captured on each submit tap, read later by both the background request and
     * commentSucc.
     */
    private String   rbody    = "";
    private Ques     quiz     = null;

    private EditText rtextbox;
    /**
     * Attached photos, one SuggestBean per image path; the adapter renders this same list, so each
     * change is followed by notifyDataSetChanged.
     */
    private List<SuggestBean>          dataResouce;
    private RecyclerView.Adapter       mAdapter;
    private RecyclerView               mRecyclerView;
    public static final int            REQ_PHOTO_PICTRUES = 0X2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_ques);
        init();
    }

    /**
     * Runs first in init, binding the title bar (left closes, right submits), the web view and the
     * photo list.
     */
    void findViews() {
        setBackgroundResourse((LinearLayout) findViewById(R.id.ll_reviewadd_root_view), R.drawable.selector_app_default_bg,
                R.drawable.selector_app_default_bg_night);
        wv = initWebView(R.id.reviewques_wv);
        findTitleView(this, (LinearLayout) findViewById(R.id.ll_reviewques_title), false);
        rtextbox = (EditText) findViewById(R.id.reviewques_content);
        titleMiddle.setText("评论/纠错");
        titleRight.setText("提交");
        titleRight.setOnClickListener(this);
        titleLeft.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.review_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        dataResouce = new ArrayList<>();
        // Taps inside list items come back here: the image tile opens the camera and the delete
        // icon drops its bean.
        mAdapter = new SuggestAdapter(dataResouce, this, new IActionListener() {
            @Override
            public void doAction(View view, Object model, Object args) {
                switch (view.getId()) {
                    case R.id.suggest_item_img:
                    {
                        Intent intent = new Intent(ReviewQues.this, CameraActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("return_result", true);
                        bundle.putString("tips", "一次只能问一道题，请调整好范围");
                        bundle.putString("camera_tips", "请横屏拍摄清晰图片");
                        intent.putExtras(bundle);
                        // Request code 100 is the only one onActivityResult acts on.
                        startActivityForResult(intent, 100);
                        overridePendingTransition(0, 0);
                        // The camera manager singleton is told not to release itself, while this
                        // screen's own onPause calls release() directly.
                        CameraManager.getInstance().setNeedToRelease(false);
                    }
                    break;
                    case R.id.suggest_item_del:
                        // Removes the tapped item's model from the shared list; deleting the
                        // second of three photos leaves two, and the adapter is refreshed to
                        // match.
                        dataResouce.remove(model);
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }, windowW, windowH);
        mRecyclerView.setAdapter(mAdapter);
            }

    @Override
    public void onPause() {
        super.onPause();
        CameraManager.getInstance().release();
    }

    void init() {
        findViews();
        qid = pdata.getString("qid");
        subject = pdata.getString("subject");
        qbody = pdata.getString("body");
        // Needs wv, which findViews bound above.
        ShowQues(qbody);
    }

    /**
     * A body that Ques cannot parse shows an error toast and leaves the screen, so quiz is only
     * used after a successful parse.
     */
    void ShowQues(String json) {
        try {
            quiz = Ques.CreateFromJson(json);
        } catch (Exception e) {
            ShowToast("试题解析错误");
            onBackPressed();
            return;
        }
        loadHtml(wv, HtmlBuilder.QuesHtml(global.Htmlayout.QuesLocal, quiz, ""), false);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or another request code leaves the list unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String imagePath = data.getStringExtra("path");
            dataResouce.add(new SuggestBean(imagePath));
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int action = v.getId();
        switch (action) {
            case R.id.titleL: {//返回
                InputMethodManager imm = (InputMethodManager) this.getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
                this.finish();
                break;
            }
            case R.id.titleR: {//提交
                // Text is captured on the UI thread so the background task reads a fixed value; an
                // empty comment is still sent.
                rbody = rtextbox.getText().toString().trim();
                if (!LinkOffline()) {
                    Loading("", "正在提交", true);
                    new RequestData().execute("");
                }
                break;
            }
        }
    }

    /**
     * Success needs a JSON object whose Succ is 1; a missing Succ reads as 0 and shows the failure
     * toast, while non-JSON text such as the empty string returned after an error throws to the
     * caller.
     */
    void commentSucc(String result) throws Exception {
        JSONObject json = new JSONObject(result);
        int succ = json.optInt("Succ");
        if (succ == 1) {
            DReview drev = new DReview();
            Review rev = new Review();
            // Type 1 marks a single-question comment in the local store, versus type 2 written by
            // ReviewReport.
            rev.Type = 1;
            rev.RID = qid;
            rev.Content = rbody;
            rev.Subject = SubjectBase.GetSubject(subject).Id;
            rev.UserID = global.User.UserID;
            rev.CDate = new Date();
            // The saved copy keeps the question text and all options appended in order with no
            // separator.
            rev.QContent = quiz.Label + quiz.Content;
            for (int i = 0; i < quiz.Options.size(); i++) {
                rev.Option += quiz.Options.get(i);
            }
            drev.Add(rev);
            rtextbox.setText("");
            ShowToast("纠错提交成功");
            InputMethodManager imm = (InputMethodManager) this.getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
            // The caller receives result code 1 with a review extra before the screen closes.
            setResult(1, new Intent().putExtra("review", "review"));
            this.finish();
        } else {
            ShowToast("数据提交失败，请稍后再试");
        }
    }

    /**
     * Uploads off the UI thread and always yields a string, empty when anything fails, which
     * onPostExecute hands straight to commentSucc.
     */
    class RequestData extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String rv = "";
            try {
                String url = "https://api.quizapp.example/" + subject + "/AppTag/QuesDiscussAdd";
                WebClient wc = new WebClient(url);
                wc.Method = "Post";
                try {
                    // Form fields are the question id, the comment text, and fixed type 3 and
                    // score 5.
                    wc.SetParams.put("rid", qid);
                    wc.SetParams.put("content", rbody);
                    wc.SetParams.put("type", 3);
                    wc.SetParams.put("score", 5);
                    // Each photo with a non-empty path is attached as a file part, all under the
                    // name file and declared as PNG.
                    for (SuggestBean suggestBean : dataResouce) {
                        if (TextUtils.isEmpty(suggestBean.path)) continue;
                        File file = new File(suggestBean.path);
                        wc.AddFile("file", file, file.getName(), "image/png");
                    }
                    Helper.RequestAuz(wc);
                    rv = wc.Download2String();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                LogHelper.Debug("试题评论纠异常", e);
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDismiss();
            try {
                commentSucc(result);
            } catch (Exception e) {
                ShowToast("亲亲！数据加载失败，请刷新重试");
                LogHelper.Debug("试题评论纠异常", e);
            }
        }
    }
}
