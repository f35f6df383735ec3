/*
 * Collects a phone number to start a password reset and asks the server to send a verification
 * code. A text watcher controls the delete icon and enables the next area once the number is long
 * enough. A click validates the number and runs RequestTask, which posts in the background and
 * parses the reply on the UI thread. On success the number and the returned id are kept in static
 * fields, the id is also saved through DDictionary, and FindPassword opens. A second button places
 * a phone call for manual reset.
 */
package zennelix.app.ystudy.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DDictionary;
import zennelix.app.entity.Dictionary;
import zennelix.app.entity.KeyValue;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONObject;

public class EnterPhoneActivity extends ActivityBase implements View.OnClickListener {
    private LinearLayout resetpw;
    private LinearLayout nextLinear;
    private EditText phone;
    private ImageView del;
    private TitleView titleView;
    /**
     * Set on each next click and read later by ChangePwActivity as the account parameter.
     */
    public static String phoneStr;
    /**
     * Holds the Msg value the server returns on a successful send.
     */
    public static String smsID = "";
    public static Dictionary dt;
    public static DDictionary ddict = new DDictionary();
    /**
     * A final int set from a literal is a compile-time constant, which is what lets it serve as a
     * case label in RequestTask.
     */
    final int execFlag_Send = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterphone);
        findviews();
        // This runs after findviews has prefilled the field, so a stored number of full length
        // keeps the area clickable.
        if (phone.getText().toString().length() < 11) {
            nextLinear.setClickable(false);
        }
        AppEntity.getInstance().evMap.put("Type", "EnterPhoneActivity");
        MobclickAgent.onEventValue(this, "EnterPhoneActivity_page", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
    }

    private void findviews() {
        titleView = (TitleView) findViewById(R.id.enterphone_title_view);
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
        resetpw = (LinearLayout) findViewById(R.id.pcenter_manualresetpwlinear);
        resetpw.setOnClickListener(this);
        nextLinear = (LinearLayout) findViewById(R.id.login_nextlinear);
        nextLinear.setOnClickListener(this);
        del = (ImageView) findViewById(R.id.login_del1);
        del.setOnClickListener(this);
        phone = (EditText) findViewById(R.id.rpw_phone);
        phone.addTextChangedListener(watcher);
        // The listener is attached before this prefill, so the watcher runs on it and sets the
        // delete icon and next area at once.
        phone.setText(pdata.getString("phone"));

    }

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
            if (phone.getText().toString().equals("")) {
                del.setVisibility(View.GONE);
            } else {
                del.setVisibility(View.VISIBLE);
            }
            // More than 10 characters means 11 or more. For example, an 11-digit number enables
            // the area and 10 digits do not.
            if (phone.getText().toString().length() > 10) {
                nextLinear.setBackgroundResource(R.drawable.selector_login_btn_bg);
                nextLinear.setClickable(true);
            } else {
                nextLinear.setBackgroundResource(R.drawable.selector_login_btn_bg1);
                nextLinear.setClickable(false);
            }
        }
    };

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.login_nextlinear:
                phoneStr = phone.getText().toString();
                // The length gate only counts characters, so this check decides whether the
                // content is a valid number before any request is sent.
                if (StringHelper.IsPhoneNumber(phoneStr)) {
                    AppEntity.getInstance().evMap.put("Type", "EnterPhoneActivity");
                    MobclickAgent.onEventValue(this, "EnterPhoneActivity_submit", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
                    // The flag travels as a string and doInBackground parses it back, so
                    // RequestTask can tell which request to make.
                    new RequestTask().execute(Integer.toString(execFlag_Send), phoneStr);
                } else {
                    ShowToast("请输入有效的手机号");
                }
                break;
            case R.id.pcenter_manualresetpwlinear:
                AppEntity.getInstance().evMap.put("Type", "EnterPhoneActivity");
                MobclickAgent.onEventValue(this, "EnterPhoneActivity_manual", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
                // Dashes are removed before dialling so that only digits reach the call.
                DeviceHelper.SendCall(superthis, "400-555-0199".replace("-", ""));
                break;
            case R.id.login_del1:
                // Clearing the text triggers the watcher, which hides this icon and disables the
                // next area.
                phone.setText("");
                break;
        }
    }

    class RequestTask extends AsyncTask<String, android.R.integer, KeyValue<Integer, String>> {

        @Override
        protected KeyValue<Integer, String> doInBackground(String... params) {
            // The key keeps the parsed flag for onPostExecute; the value starts empty, so a failed
            // request leaves it as an empty string.
            KeyValue<Integer, String> rv = new KeyValue<Integer, String>(Integer.parseInt(params[0]), "");
            try {

                WebClient wc = null;
                // Sent as parameter p next to the number m in the same post.
                int p = 2;
                switch (rv.Key) {
                    case execFlag_Send://获取手机验证码
                        wc = new WebClient("https://api.study.example/SMS/UChangePassword_StepA", "post");
                        wc.SetParams.put("m", params[1]);
                        wc.SetParams.put("p", p);
                        Helper.RequestAuz(wc);
                        rv.Value = wc.Download2String();
                        break;
                }

            }
            catch (Exception e) {
                // The exception is logged with the current result, and the task still returns rv
                // to onPostExecute.
                LogHelper.Debug("忘记密码获取手机验证码", e, new String[]{"返回值" + rv});
            }
            return rv;
        }

        @Override
        protected void onPostExecute(KeyValue<Integer, String> result) {
            try {
                Log.e("result", result.Value);
                // An empty or malformed reply throws here and ends in the catch below, which shows
                // the generic failure toast.
                JSONObject json = new JSONObject(result.Value);
                int s = json.getInt("S");
                // Msg is read before the key is checked, so a reply without Msg fails with the
                // generic toast even when S is 1.
                String msg = json.getString("Msg");
                switch (result.Key) {

                    case execFlag_Send:
                        if (s == 1) {
                            // On success Msg carries the id, which is kept both in smsID and in
                            // the record saved below.
                            smsID = msg;
                            try {
                                // Any failure while saving or switching is swallowed, so the
                                // screen stays open with no message.
                                dt = new Dictionary();
                                dt.UserID = 0;
                                dt.StringKey = smsID;
                                ddict.Add(0, 6, dt);
                                SwitchView(FindPassword.class);
                                finish();
                            } catch (Exception e) {
                            }
                        } else {
                            // On failure, the server's Msg is shown as a long toast and the user
                            // stays on this screen.
                            ShowLongToast(msg);
                        }
                        break;
                    // Any key other than the send flag shows the same generic failure toast.
                    default:
                        ShowToast("亲亲！数据加载失败，请刷新重试");
                }
            }
            catch (Exception e) {
                ShowToast("亲亲！数据加载失败，请刷新重试");
                LogHelper.Debug("忘记密码获取手机验证码", e);

            }

        }
    }
}
