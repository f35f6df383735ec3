/*
 * Shows one feedback thread to the admin and lets them post a reply. onCreate reads the feedback
 * id from pdata, and findViews then starts a GET RequestTask whose result goes through
 * parseResult, which fills the header and inflates one row per entry. The submit button starts a
 * POST RequestTask that carries the id and the typed text. A response whose S equals 1 sets result
 * code 101 and closes the screen. Loading is called before each request and LoadingDismiss when
 * the task returns.
 */
package zennelix.app.admin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends ActivityBase {

    /**
     * Extra key for the feedback id; FeedbackFragment puts the id under the same literal
     * "FEEDBACK_ID".
     */
    public static final String ID = "FEEDBACK_ID";
    private String id;
    /**
     * Entries parsed from the M array, in response order; index 0 supplies the name, time and
     * device info shown in the header.
     */
    private ArrayList<FeedbackBean> dataResouce;
    private TextView mFeedbackName;
    private TextView mFeedbackTime;
    private TextView mFeedbackDeviceInfo;
    private EditText mFeedbackEdit;
    private Button mFeedbackSubmit;
    private LinearLayout moreContent;
    private LinearLayout feedback_layouts;
    private LayoutInflater layoutInflater;
    private HashMap<String, String> hashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // The id must be set before findViews runs, because the first request URL is built from
        // it.
        id = pdata.getString(ID);
        hashMap = new HashMap<>();
        layoutInflater = LayoutInflater.from(this);
        findViews();
    }

    private void findViews() {
        findTitleView(this, (LinearLayout) findViewById(R.id.feedback_title), true);
        titleMiddle.setText("用户反馈");
        titleLeft.setOnClickListener(clickListener);
        feedback_layouts = (LinearLayout) findViewById(R.id.feedback_layouts);
        mFeedbackName = (TextView) findViewById(R.id.feedback_name);
        mFeedbackTime = (TextView) findViewById(R.id.feedback_time);
        mFeedbackDeviceInfo = (TextView) findViewById(R.id.feedback_device_info);
        moreContent = (LinearLayout) findViewById(R.id.feedback_more_content);
        mFeedbackEdit = (EditText) findViewById(R.id.feedback_edit);
        mFeedbackSubmit = (Button) findViewById(R.id.feedback_submit);
        mFeedbackSubmit.setOnClickListener(clickListener);
        dataResouce = new ArrayList<>();
        Loading("", "正在加载...", true);
        // Type 1 makes RequestTask do a GET and send the body through parseResult in
        // onPostExecute.
        new RequestTask(1).execute(new String[]{"https://api.zennelix.com//Admin/BugInfo/" + id});
    }

    /**
     * A missing M array makes the loop throw on a null array, and an empty one makes get(0) throw;
     * onPostExecute catches either and shows the load-failure toast.
     */
    private void parseResult(String result) throws JSONException {
        JSONArray jsonArray = new JSONObject(result).optJSONArray("M");
        for (int i = 0; i < jsonArray.length(); i++) {
            dataResouce.add(FeedbackBean.CreateFromJson(jsonArray.optJSONObject(i)));
        }
        mFeedbackName.setText(dataResouce.get(0).U);
        mFeedbackTime.setText(dataResouce.get(0).D);
        // Rows are added from the last entry down to index 0, so the first entry ends up at the
        // bottom of moreContent.
        for (int i = dataResouce.size() - 1; i >= 0; i--) {
            View view = layoutInflater.inflate(R.layout.view_feedback_item, null);
            TextView content_ask = (TextView) view.findViewById(R.id.feedback_content_ask);
            TextView content_reply = (TextView) view.findViewById(R.id.feedback_content_reply);
            // Each C must contain "<br />": the text before it is the question, and for entry 0
            // the rest, starting 6 characters later (the tag's length), is rendered as HTML device
            // info. For "Q<br />X" that gives "Q" and "X". Without the tag indexOf returns -1 and
            // substring throws.
            String string = dataResouce.get(i).C;
            content_ask.setText(string.substring(0, string.indexOf("<br />")));
            // Entry 0 gets no reply line; every later entry shows its R text after the reply
            // prefix.
            if (i == 0) {
                mFeedbackDeviceInfo.setText(Html.fromHtml(string.substring(string.indexOf("<br />") + 6)));
                content_reply.setVisibility(View.GONE);
            } else {
                content_reply.setText("回复：" + dataResouce.get(i).R);
            }
            moreContent.addView(view);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.titleL:
                    FeedbackActivity.this.finish();
                    break;
                case R.id.feedback_submit:
                    // Blank input only shows a toast, and no request is sent.
                    if (StringHelper.IsEmpty(FeedbackActivity.this.mFeedbackEdit.getText().toString()))
                        FeedbackActivity.this.ShowToast("请输入回复内容！");
                    else {
                        Loading("", "正在提交...", true);
                        // Type 2 posts the reply; doInBackground reads the edit text again when it
                        // runs.
                        new RequestTask(2).execute(new String[]{"https://api.zennelix.com//Admin/BugEnd"});
                    }
                    break;
            }
        }
    };

    class RequestTask extends AsyncTask<String, Integer, String> {

        /**
         * 1 selects the GET of the thread and 2 the POST of a reply; any other value leaves wc
         * null, the next call throws, and the result is an empty string.
         */
        int type;

        RequestTask(int type) {
            this.type = type;
        }

        @Override
        protected String doInBackground(String... params) {
            String rv;
            String url = params[0];
            WebClient wc = null;
            try {
                if (type == 1) {
                    wc = new WebClient(url, "get");
                } else if (type == 2) {
                    wc = new WebClient(url, "post");
                    wc.SetParams.put("id", id);
                    wc.SetParams.put("rc", FeedbackActivity.this.mFeedbackEdit.getText().toString());
                    wc.SetParams.put("p", "0");
                }
                // Helper.RequestAuz is applied to the client before the download for both request
                // types.
                Helper.RequestAuz(wc);
                rv = wc.Download2String();
            } catch (Exception e) {
                // Any failure yields an empty string, which then makes the JSON parsing in
                // onPostExecute throw.
                rv = "";
                LogHelper.Debug("用户反馈", e, "调用地址=" + url);
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before parsing, so it also closes when parsing fails.
            LoadingDismiss();
            try {
                if (type == 1) {
                    FeedbackActivity.this.feedback_layouts.setVisibility(View.VISIBLE);
                    FeedbackActivity.this.parseResult(result);
                } else if (type == 2) {
                    // Only S equal to 1 counts as success; 101 is the result code FeedbackFragment
                    // checks before removing the opened row.
                    if (new JSONObject(result).optInt("S") == 1) {
                        ShowToast("回复成功！");
                        FeedbackActivity.this.setResult(101);
                        FeedbackActivity.this.finish();
                    } else
                        ShowToast("回复失败！");
                }
            } catch (Exception e) {
                // This load-failure message is also shown for a failed submit, since parse errors
                // from both types end up here.
                FeedbackActivity.this.ShowToast("获取用户反馈失败，请刷新重试");
                LogHelper.Debug("获取用户反馈", e);
            }
        }
    }
}
