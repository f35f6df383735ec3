/*
 * Lets the user send a comment or correction on a test paper, identified by rid and subject from
 * pdata. The submit button needs at least ten characters of trimmed text. RequestData then posts
 * it as a JSON body off the UI thread, and commentSucc reads the plain reply. On success a Review
 * of type 2 is saved locally and the screen goes back; otherwise a message is shown.
 */
package zennelix.app.ystudy;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Date;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DReview;
import zennelix.app.entity.SubjectBase;
import zennelix.app.util.WebClient;
import zennelix.app.ystudy.user.Review;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewReport extends ActWebViewBase implements View.OnClickListener {
    String   rid      = "";
    String   subject  = "";
    String   rbody    = "";

    EditText rtextbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_report);
        init();
    }

    void findViews() {
        setBackgroundResourse((LinearLayout) findViewById(R.id.ll_reviewadd_root_view), R.drawable.selector_app_default_bg,
                R.drawable.selector_app_default_bg_night);

        findTitleView(this, (LinearLayout) findViewById(R.id.ll_reviewreport_title), false);
        rtextbox = (EditText) findViewById(R.id.reviewreport_content);
        // The text box gets day and night variants of its background and text colour, like the
        // root view.
        setBackgroundResourse(rtextbox, R.drawable.app_edit_text_bg,
                R.drawable.app_edit_text_bg_night);
        setColor(rtextbox, this.getResources().getColorStateList(R.color.selector_app_text_color),
                this.getResources().getColorStateList(R.color.selector_app_text_color_night));
        titleMiddle.setText("评论/纠错");
        titleRight.setText("提交");
        titleRight.setOnClickListener(this);
        titleLeft.setOnClickListener(this);
    }

    void init() {
        findViews();
        rid = pdata.getString("rid");
        subject = pdata.getString("subject");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        InputMethodManager imm = (InputMethodManager) this.getApplicationContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.titleL:
                onBackPressed();
                break;
            case R.id.titleR:
                rbody = rtextbox.getText().toString().trim();
                // Ten trimmed characters are required: with 7 the toast says 3 more are needed and
                // nothing is sent.
                if (rbody.length() < 10) {
                    ShowToast("亲!字数不够再戳几个吧，还差" + (10 - rbody.length()) + "个哦");
                    break;
                }
                    if (!LinkOffline()) {
                        Loading("", "正在提交", true);
                        new RequestData().execute("");
                    }
                break;
        }
    }

    /**
     * The reply is read as plain text with quotes stripped, so a quoted 1 counts as 1; 1 means
     * success, 0 and 2 become a generic failure message, and any other reply is shown to the user
     * as it is.
     */
    void commentSucc(String result) throws Exception {
        String rv = result.replace("\"", "");
        if (rv.equals("0") || rv.equals("2")) {
            rv = "数据提交失败，请稍后再试";
        }
        if (rv.equals("1")) {
            DReview drev = new DReview();
            Review rev = new Review();
            // Type 2 marks a paper report locally, versus type 1 for single-question comments.
            rev.Type = 2;
            rev.RID = rid;
            rev.Content = rbody;
            rev.Subject = SubjectBase.GetSubject(subject).Id;
            rev.UserID = global.User.UserID;
            rev.CDate = new Date();
            drev.Add(rev);
            rtextbox.setText("");
            ShowToast("纠错提交成功");
            // Leaves through onBackPressed so the keyboard is hidden as well.
            onBackPressed();
        } else {
            ShowToast(rv);
        }
    }

    class RequestData extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Stays empty if building the JSON or sending the request fails, and commentSucc then
            // passes it to the toast unchanged.
            String rv = "";
            try {
                String url = "https://api.quizapp.example/v1/" + subject + "/review";
                WebClient wc = new WebClient(url);
                wc.Method = "Post";
                try {
                    // Fields go in one JSON object with fixed type 4 and score 10, sent as a
                    // single parameter under an empty key.
                    JSONObject json = new JSONObject();
                    json.put("RID", rid);
                    json.put("Content", rbody);
                    json.put("Type", 4);
                    json.put("Score", 10);
                    json.put("IP", "127.0.0.1");
                    wc.SetParams.put("", json.toString());
                    // Applied after the body is set and before the request is sent.
                    Helper.RequestAuz(wc);
                    rv = wc.Download2String();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                LogHelper.Debug("试卷评论纠异常", e);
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
                LogHelper.Debug("试卷评论纠异常", e);
            }
        }
    }
}
