/*
 * Edits the QQ number bound to the account. The field is prefilled from global.User.QQ with the
 * cursor at the end. Tapping the title bar's right "保存" text validates the trimmed input and posts
 * it through RequestTask. On a positive "S" in the reply, the number is written to global.User.QQ,
 * saved with SaveAccount, and the screen closes; otherwise the server's "M" message is shown.
 */
package zennelix.app.ystudy.user.userinfo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.Regex;
import zennelix.app.util.WebClient;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONObject;

/**
 * QQ绑定
 */

public class UUQQActivity extends ActivityBase {

    private TitleView uuqq_title_view;
    private LinearLayout uuqq_layout;
    private EditText uuqq_edit;
    /**
     * Holds the value validated and sent on the last save tap; onPostExecute stores this field,
     * not anything from the response.
     */
    private String qqStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uuqq);
        Slidr.attach(this);
        init();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        uuqq_title_view.setSkin();
        setBackgroundResourse(uuqq_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        setBackgroundResourse(uuqq_edit, R.drawable.app_edit_text_bg, R.drawable.app_edit_text_bg_night);
        setColor(uuqq_edit, getResources().getColorStateList(R.color.selector_app_edit_text_color),
                getResources().getColorStateList(R.color.selector_app_edit_text_color_night));
    }

    private void init() {
        uuqq_title_view = (TitleView) findViewById(R.id.uuqq_title_view);
        uuqq_title_view.setTitleText("绑定QQ");
        uuqq_title_view.setRightText("保存");
        setSupportActionBar(uuqq_title_view);
        uuqq_title_view.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();

            }
        });

        uuqq_title_view.getRightText().setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                qqStr = uuqq_edit.getText().toString().trim();
                // Accepts 5 to 12 digits only: "12345" passes, while "1234" or "12a45" are
                // rejected before any request is made.
                if (!Regex.IsMatch(qqStr, "^\\d{5,12}$")) {
                    ShowToast("请输入有效的QQ号码");
                    return;
                }
                new RequestTask().execute(new String[]{qqStr});
            }
        });

        uuqq_layout = (LinearLayout) findViewById(R.id.uuqq_layout);
        uuqq_edit = (EditText) findViewById(R.id.uuqq_edit);
        uuqq_edit.setText(global.User.QQ);
        // Places the cursor after the prefilled number; length() is called on global.User.QQ, so
        // it must not be null.
        uuqq_edit.setSelection(global.User.QQ.length());
    }

    class RequestTask extends AsyncTask<String, android.R.integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String rv = "";
            try {
                WebClient wc = new WebClient("http://service.learnhub.example/Profile/UPQQ", "post");
                wc.SetParams.put("q", params[0]);
                Helper.RequestAuz(wc);
                rv = wc.Download2String();
            } catch (Exception e) {
                LogHelper.Debug("修改用户QQ", e, new String[]{"返回值" + rv});
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);
                Integer succ = json.getInt("S");
                String msg = json.getString("M");
                // Any S below 1, including 0 or negative values, counts as failure and shows the
                // server's message without storing anything.
                if (succ < 1) {
                    ShowToast(msg);
                } else {
                    ShowToast("QQ绑定成功");
                    global.User.QQ = qqStr;
                    global.Setting.SaveAccount();
                    finish();
                }
            } catch (Exception e) {
                ShowToast("亲亲！数据加载失败，请刷新重试");
                LogHelper.Debug("修改用户QQ", e);
            }
        }
    }
}
