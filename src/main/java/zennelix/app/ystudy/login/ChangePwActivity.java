/*
 * Lets the user set a new password as the last step of the reset flow, after EnterPhoneActivity
 * and FindPassword have each stored a value in their static phoneStr fields. A text watcher on the
 * single input field enables the submit area only once enough characters are typed. A click sends
 * both stored statics plus the typed text to the server on a background call. On success the user
 * goes to HomeActivity; otherwise the server's message is shown.
 */
package zennelix.app.ystudy.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwActivity extends ActivityBase implements View.OnClickListener {
    private EditText phone;
    private TitleView titleView;
    private LinearLayout nextLinear;
    private TextView submit_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepw);
        findviews();
        // The watcher runs only when the text changes, so the submit area must start unclickable
        // here to block taps on an empty field.
        nextLinear.setClickable(false);
        AppEntity.getInstance().evMap.put("Type", "ChangePwActivity");
        // The analytics map is a shared singleton, so its Type entry is overwritten before each
        // event to tag it with this screen.
        MobclickAgent.onEventValue(this, "ChangePwActivity_page", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
    }

    private void findviews() {
        titleView = (TitleView) findViewById(R.id.changepw_title_view);
        titleView.setTitleText("重置密码");
        setSupportActionBar(titleView);
        //设置Navigation事件
        titleView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });
        nextLinear = (LinearLayout) findViewById(R.id.login_nextlinear);
        submit_tv = (TextView) findViewById(R.id.change_submit);
        nextLinear.setOnClickListener(this);
        phone = (EditText) findViewById(R.id.rpw_phone);
        phone.addTextChangedListener(watcher);

    }

    /**
     * Gates the submit area on input length: more than 5 characters enables it, so 6 characters
     * pass and 5 do not. It also swaps the background to show which state applies.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (phone.getText().toString().length() > 5) {
                nextLinear.setBackgroundResource(R.drawable.selector_login_btn_bg);
                nextLinear.setClickable(true);
            } else {
                nextLinear.setBackgroundResource(R.drawable.selector_login_btn_bg1);
                nextLinear.setClickable(false);
            }
        }
    };

    /**
     * Posts account, code and password as parameters a, b and c through WebClient. onStart runs
     * the request and returns the raw response text, which onFinish then parses.
     */
    private void submitExcVip(final String account, final String code, final String password) {
        //暂停网络操作 断网 弱网环境处理
        if (LinkOffline()) {
            ShowToast("网络太慢。。。");
        } else {
            // The label shows progress while the request runs; onFinish restores it before
            // parsing, whatever the response.
            submit_tv.setText("提  交...");
            WebClient.Post("", new WebClientAction<String>() {
                @Override
                public String onStart(WebClient http) {
                    String result_data = "";
                    http.UrlString = "https://api.study.example/Profile/UPassword2";
                    http.SetParams.put("a", account);
                    http.SetParams.put("b", code);
                    http.SetParams.put("c", password);
                    // If authorisation or the download throws, result_data stays empty and
                    // onFinish receives an empty string.
                    try {
                        Helper.RequestAuz(http);
                        result_data = http.Download2String();
                    } catch (Exception e) {

                    }
                    return result_data;
                }

                @Override
                public void onFinish(String value) {
                    submit_tv.setText("提  交");
                    Log.e("value", value);
                    try {
                        // An empty or non-JSON response throws here and is only printed, so the
                        // user stays on this screen with no message.
                        JSONObject j = new JSONObject(value);
                        int s = j.getInt("S");
                        // Only S equal to 1 counts as success; any other value shows the server
                        // text from key M.
                        if (s == 1) {
                            SwitchView(HomeActivity.class);
                            finish();
                        } else {
                            ShowToast(j.getString("M"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.login_nextlinear:
                AppEntity.getInstance().evMap.put("Type", "ChangePwActivity");
                MobclickAgent.onEventValue(this, "ChangePwActivity_submit", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
                // Although the field is named phone, its text is sent as the new password, the
                // third argument.
                String code = phone.getText().toString();
                // Both values come from statics set on earlier screens, so this only sends what
                // they stored before this activity opened.
                submitExcVip(EnterPhoneActivity.phoneStr, FindPassword.phoneStr, code);
                break;
        }
    }
}
