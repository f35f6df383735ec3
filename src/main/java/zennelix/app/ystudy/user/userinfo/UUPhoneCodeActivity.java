/*
 * Verifies a phone number by SMS code. The number arrives as the "phone" intent extra and is shown
 * split as 3-4-4 digits. A 60-second countdown starts at once and locks the resend button. Both
 * resend and confirm run RequestTask, whose second string parameter ("1" or "2") picks the
 * endpoint in doInBackground and the branch in onPostExecute. Step 1 posts the number and restarts
 * the countdown on success; step 2 posts the six-character code and, on success, saves the
 * returned value as the account phone and closes the screen. A text watcher shows the clear icon
 * only while the code field holds text.
 */
package zennelix.app.ystudy.user.userinfo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.KeyValue;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONObject;

public class UUPhoneCodeActivity extends ActivityBase implements View.OnClickListener {
    private LinearLayout phonecode_linear, phone_code;
    private Button sendAgain;
    /**
     * Holds the text read from the input when confirm is pressed; it is sent as step 2's
     * parameter.
     */
    private String code = "";
    /**
     * Holds the current countdown; a fresh instance replaces it after every successful resend.
     */
    private TimeCount time;
    private TextView registerphone;
    private EditText edit_code;
    private ImageView del;
    private LinearLayout sure;
    /**
     * Number from the launching intent; initView assumes it has at least 11 characters.
     */
    private String phone = "";
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonecode);
        intent = getIntent();
        phone = intent.getStringExtra("phone");
        // findViewById must run before initView, because initView writes into registerphone, which
        // is bound here.
        findViewById();
        initView();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        setBackgroundResourse(phonecode_linear, R.drawable.app_new_bg, R.drawable.app_default_bg_night);
        setBackgroundResourse(phone_code, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        setColor(edit_code, getResources().getColorStateList(R.color.app_black_text_color), getResources()
                .getColorStateList(R.color.app_night_text_color));
    }

    /**
     * Binds the views and listeners and starts the first countdown, so the resend button begins
     * locked for 60 seconds even though no request is made here.
     */
    protected void findViewById() {
        findTitleView(this, (LinearLayout) findViewById(R.id.ll_uuphone_title), true);
        titleMiddle.setText("验证手机号");
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The title's back arrow behaves like the system back key.
                onBackPressed();
            }
        });
        phonecode_linear = (LinearLayout) this.findViewById(R.id.phonecode_linear);
        phone_code = (LinearLayout) this.findViewById(R.id.phone_code);
        registerphone = (TextView) this.findViewById(R.id.register_phone);
        sendAgain = (Button) this.findViewById(R.id.register_sendcode_again);
        sendAgain.setOnClickListener(this);

        // 60000 ms in total with 1000 ms ticks gives about 60 onTick calls, each rewriting the
        // button label.
        time = new TimeCount(60000, 1000);
        // Sets the grey locked look; TimeCount.onFinish swaps back to the green active look.
        sendAgain.setBackgroundResource(R.drawable.register_vcode_bg1);
        sendAgain.setTextColor(getResources().getColor(R.color.myblack1));
        time.start();
        edit_code = (EditText) this.findViewById(R.id.fdpassword_phone);
        edit_code.addTextChangedListener(watcher);
        del = (ImageView) this.findViewById(R.id.code_del);
        del.setOnClickListener(this);
        sure = (LinearLayout) this.findViewById(R.id.fdpassword_sendA);
        sure.setOnClickListener(this);
    }

    protected void initView() {
        // Formats an 11-digit number as 3-4-4, for example 13812345678 becomes 138-1234-5678; a
        // null or shorter value makes this call throw.
        registerphone.setText(new StringBuffer().append(phone.substring(0, 3)).append("-").append(
                phone.substring(3, 7)).append("-").append(phone.substring(7, 11)));
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.register_sendcode_again:
                // The network check guards only the resend path.
                if (!this.LinkOffline()) {
                    // Key "1" selects step 1, which sends the phone number itself.
                    new RequestTask().execute(new String[]{this.phone, "1"});
                } else {
                    this.ShowToast("网络太慢。。");
                }
                break;
            case R.id.fdpassword_sendA:
                code = edit_code.getText().toString();
                // Only the length is checked here, for example "12345" is rejected locally;
                // whether six characters are the right code is decided by the server.
                if (code.length() != 6) {
                    ShowToast("请输入有效的验证码");
                } else {
                    new RequestTask().execute(new String[]{code, "2"});
                }
                break;
            case R.id.code_del:
                // Clearing the text also fires the watcher, which hides the icon as well.
                edit_code.setText("");
                del.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only afterTextChanged acts: the clear icon is visible while the field holds any text and
     * hidden when it is empty.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (UUPhoneCodeActivity.this.edit_code.getText().toString().equals("")) {
                UUPhoneCodeActivity.this.del.setVisibility(View.GONE);
            } else {
                UUPhoneCodeActivity.this.del.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Drives the resend button's locked and unlocked states: onTick keeps it unclickable and shows
     * the whole seconds left, and onFinish restores the label, colour and background and makes it
     * clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendAgain.setText("重新获取");
            sendAgain.setTextColor(getResources().getColor(R.color.mygreencolor));
            sendAgain.setBackgroundResource(R.drawable.register_vcode_bg);
            sendAgain.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendAgain.setClickable(false);
            // Integer division truncates, so 45300 ms left shows "45s".
            sendAgain.setText(millisUntilFinished / 1000 + "s");
        }
    }

    /**
     * Runs one of the two verification calls off the main thread; params[0] is the phone or the
     * code, and params[1] is the step number.
     */
    class RequestTask extends AsyncTask<String, android.R.integer, KeyValue<Integer, String>> {
        @Override
        protected KeyValue<Integer, String> doInBackground(String... params) {
            // Key carries the step so that onPostExecute can choose its branch; Value starts empty
            // and stays empty if the request fails.
            KeyValue<Integer, String> rv = new KeyValue<Integer, String>(Integer.parseInt(params[1]), "");
            try {
                WebClient wc = null;
                switch (rv.Key) {
                    case 1:
                        wc = new WebClient("http://service.learnhub.example/SMS/UVerifyPhone_StepA", "post");
                        wc.SetParams.put("m", params[0]);
                        wc.SetParams.put("p", 2);
                        break;
                    case 2:
                        wc = new WebClient("http://service.learnhub.example/SMS/UVerifyPhone_StepB", "post");
                        wc.SetParams.put("s", params[0]);
                        break;
                    // Any other step returns without a network call and leaves Value empty.
                    default:
                        return rv;
                }
                Helper.RequestAuz(wc);
                rv.Value = wc.Download2String();
            } catch (Exception e) {
                LogHelper.Debug("获取手机验证码", e, new String[]{"返回值" + rv});
            }
            return rv;
        }

        @Override
        protected void onPostExecute(KeyValue<Integer, String> result) {
            LoadingDismiss();
            try {
                // Expects an object with an integer "S" and a string "Msg"; a missing key or an
                // empty body throws and is handled by the catch below.
                JSONObject json = new JSONObject(result.Value);
                Integer s = json.getInt("S");
                String msg = json.getString("Msg");
                switch (result.Key) {
                    case 1:
                        // Step 1 counts as sent when S is 1 or when Msg is empty, so S of 0 with
                        // an empty message still restarts the countdown.
                        if (s == 1 || StringHelper.IsEmpty(msg)) {
                            ShowToast("短信验证码发送成功");
                            sendAgain.setBackgroundResource(R.drawable.register_vcode_bg1);
                            sendAgain.setTextColor(getResources().getColor(R.color.myblack1));
                            // A fresh timer locks the button again for another 60 seconds.
                            time = new TimeCount(60000, 1000);
                            time.start();
                        } else {
                            ShowToast(msg);
                        }
                        break;
                    case 2:
                        if (s == 1) {
                            // On success, the response's Msg, not the local phone field, becomes
                            // the stored phone, and SaveAccount persists it before the screen
                            // closes.
                            global.User.Phone = msg;
                            global.Setting.SaveAccount();
                            finish();
                        } else {
                            ShowToast(msg);
                        }
                        break;
                    // Reached only for a step other than 1 or 2, which no caller here passes.
                    default:
                        ShowToast("亲亲！数据加载失败，请刷新重试");
                        break;
                }
            } catch (Exception e) {
                ShowToast("亲亲！数据加载失败，请刷新重试");
                LogHelper.Debug("获取手机验证码", e);
            }
        }
    }
}
