/*
 * Manages the phone number tied to the account. onResume shows either the bound-number panel or
 * the bind form, depending on whether the global user's phone passes the phone-number check. From
 * the form, the send button checks the entered number and runs RequestTask with step code "1".
 * That reply either records a bound number, opens the code-entry screen with the number, or
 * reveals the already-bound notice. The unbind link opens a confirmation dialog whose confirm
 * button calls the unbind service and clears the stored phone on success. Every outcome that
 * changes the phone writes to global.User and then calls global.Setting.SaveAccount.
 */
package zennelix.app.ystudy.user.userinfo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.KeyValue;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;

import org.json.JSONObject;

public class UUPhoneActivity extends ActivityBase {
    private View view;
    private TextView content;
    private TextView cancel;
    private TextView sure;
    private Dialog dialog;
    private LayoutInflater inflater;
    private ImageView bindphone_del;
    /**
     * bw holds the bind form and bs the bound-number panel. onResume and a status-2 reply each
     * leave exactly one of them visible.
     */
    private LinearLayout step1, bw, bs, uphone_layout;
    private TextView phoneS;
    private Button sendA;
    private TextView unbindtv, hadbindphone;
    private RelativeLayout bind_hadphone;
    private EditText phoneE;
    /**
     * Set from the input box when a verification request is sent. The code-entry screen receives
     * this value, not whatever the box holds later.
     */
    String phoneStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);
        Slidr.attach(this);
        init();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        setBackgroundResourse(uphone_layout, R.drawable.app_new_bg, R.drawable.app_default_bg_night);
        setBackgroundResourse(bind_hadphone, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        setBackgroundResourse(step1, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        setColor(phoneS, getResources().getColorStateList(R.color.app_black_text_color),
                getResources().getColorStateList(R.color.app_night_text_color));
        setColor(phoneE, getResources().getColorStateList(R.color.app_black_text_color),
                getResources().getColorStateList(R.color.app_night_text_color));
    }

    /**
     * The other views are looked up before phoneE gets the watcher, so hadbindphone and
     * bindphone_del are already set when the watcher first fires.
     */
    private void findViews() {
        bindphone_del = (ImageView) findViewById(R.id.bindphone_del);
        bindphone_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also triggers the watcher, which hides the already-bound
                // notice as well.
                phoneE.setText("");
                bindphone_del.setVisibility(View.GONE);
            }
        });
        bind_hadphone = (RelativeLayout) findViewById(R.id.bind_hadphone);
        hadbindphone = (TextView) findViewById(R.id.hadbindphone);
        unbindtv = (TextView) findViewById(R.id.bindphone_unbind);
        uphone_layout = (LinearLayout) findViewById(R.id.uphone_layout);
        bw = (LinearLayout) findViewById(R.id.uuphone_bw);
        bs = (LinearLayout) findViewById(R.id.uuphone_bs);
        step1 = (LinearLayout) findViewById(R.id.uuphone_step1);
        sendA = (Button) findViewById(R.id.uuphone_sendA);
        phoneE = (EditText) findViewById(R.id.uuphone_phoneE);
        phoneE.addTextChangedListener(watcher);
        phoneS = (TextView) findViewById(R.id.uuphone_phoneS);
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            hadbindphone.setVisibility(View.GONE);
            if (phoneE.getText().toString().equals("")) {
                bindphone_del.setVisibility(View.GONE);
            } else {
                bindphone_del.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Both panels are hidden first so exactly one is visible after the phone check. On
        // creation this runs after init, so the bound-panel title set here replaces the one init
        // set.
        bw.setVisibility(View.GONE);
        bs.setVisibility(View.GONE);
        if (StringHelper.IsPhoneNumber(global.User.Phone)) {
            bs.setVisibility(View.VISIBLE);
            titleMiddle.setText("手机号");
            phoneS.setText(global.User.Phone);
        } else {
            bw.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // When the launch data holds the YFC key, the home screen is opened first. The screen
        // finishes in either case.
        if (pdata != null && pdata.containsKey("YFC")) {
            SwitchView(HomeActivity.class);
        }
        finish();
    }

    private void init() {
        findViews();
        LinearLayout top = (LinearLayout) findViewById(R.id.ll_uuphone_title);
        findTitleView(this, top, true);
        titleMiddle.setText("绑定手机");
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the title back button gets the same YFC handling
                // as the system back key.
                onBackPressed();
            }
        });
        unbindtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHintDialog("解绑后将无法签到领取奖励，确定要解绑该手机号码吗？");
            }
        });
        sendA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent while LinkOffline reports true. Otherwise an invalid number gets
                // a toast, and a valid one shows the loading indicator, which onPostExecute
                // dismisses.
                if (!LinkOffline()) {
                    phoneStr = phoneE.getText().toString().trim();
                    if (!StringHelper.IsPhoneNumber(phoneStr)) {
                        ShowToast("请输入有效的手机号");
                    } else {
                        Loading("", "请稍候", true);
                        // The second argument is the step code that doInBackground parses into the
                        // result key and switches on.
                        new RequestTask().execute(phoneStr, "1");
                    }
                }
            }
        });
    }

    /**
     * Builds a new view and dialog on every call and overwrites the fields. The button listeners
     * read the dialog field when clicked, so they dismiss the most recently created dialog.
     */
    protected void showHintDialog(String msg) {
        // 创建对话框对象
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.bindphone_dialog, null);
        content = (TextView) view.findViewById(R.id.login_dialog_mess);
        content.setText(msg + "");
        cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        sure = (TextView) view.findViewById(R.id.dialog_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Loading("", "解绑中...", true);
                // onStart does the authorised download and returns an empty string if it throws.
                // onFinish receives that string.
                WebClient.Get("https://api.learning.example/Profile/UnbindMobile", new WebClientAction<String>() {
                    @Override
                    public String onStart(WebClient http) {
                        String s = "";
                        try {
                            Helper.RequestAuz(http);
                            s = http.Download2String();
                        } catch (Exception e) {
                            LogHelper.Debug("解绑手机号", e);
                        }
                        return s;
                    }

                    @Override
                    public void onFinish(String value) {
                        LoadingDismiss();
                        String dmsg = "抱歉！解绑失败请稍后再试";
                        try {
                            JSONObject json = new JSONObject(value);
                            // optInt and optString fall back to 0 and an empty message. A reply
                            // without S therefore counts as failure, and an empty Msg keeps the
                            // default failure text. Text that is not valid JSON lands in the catch
                            // with the same default.
                            int succ = json.optInt("S", 0);
                            String msg = json.optString("Msg", "");
                            if (succ == 1) {
                                // The stored phone is cleared and the account saved before finish,
                                // so the unbinding is persisted.
                                global.User.Phone = "";
                                global.Setting.SaveAccount();
                                ShowToast("解绑成功");
                                finish();
                            } else {
                                dmsg = StringHelper.IsEmpty(msg) ? dmsg : msg;
                                ShowToast(dmsg);
                            }

                        } catch (Exception e) {
                            ShowToast(dmsg);
                        }
                    }
                });
                // The dialog closes right after the request starts. The loading indicator shown
                // above stays until onFinish dismisses it.
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);// 自定义布局应该在这里添加，要在dialog.show()的前面
        Window dialogWindow = dialog.getWindow();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        // 获取对话框当前的参数值
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // 设置宽度
        p.width = (int) (d.getWidth() * 0.9);
        dialogWindow.setAttributes(p);
        setBackgroundResourse(view, R.drawable.white_corners, R.drawable.white_corners_night);
        setColor(content, getResources().getColorStateList(R.color.app_black_text_color),
                getResources().getColorStateList(R.color.app_night_text_color));
        dialog.show();
    }

    /**
     * Runs the step chosen by its second parameter. Only step 1, the SMS verification request, is
     * handled. The step key travels with the raw reply so onPostExecute can branch on the same
     * step.
     */
    class RequestTask extends AsyncTask<String, android.R.integer, KeyValue<Integer, String>> {

        @Override
        protected KeyValue<Integer, String> doInBackground(String... params) {
            KeyValue<Integer, String> rv = new KeyValue<Integer, String>(Integer.parseInt(params[1]), "");
            try {
                switch (rv.Key) {
                    case 1:
                        WebClient wc = new WebClient("https://api.learning.example/SMS/UVerifyPhone_StepA", "post");
                        wc.SetParams.put("m", params[0]);
                        wc.SetParams.put("p", 2);
                        Helper.RequestAuz(wc);
                        rv.Value = wc.Download2String();
                        break;
                }
            } catch (Exception e) {
                LogHelper.Debug("获取手机验证码", e, new String[]{"返回值" + rv});
            }
            return rv;
        }

        @Override
        protected void onPostExecute(KeyValue<Integer, String> result) {
            // The loading indicator is dismissed before parsing, so it closes even when the reply
            // is empty or malformed and the catch shows the failure toast.
            LoadingDismiss();
            try {
                Log.e("value", result.Value);
                JSONObject json = new JSONObject(result.Value);
                int s = json.getInt("S");
                String msg = json.getString("Msg");
                switch (result.Key) {
                    case 1:
                        // Status 2 takes Msg as the bound number, stores and saves it, and
                        // switches to the bound panel without opening the code-entry screen.
                        if (s == 2) {
                            bw.setVisibility(View.GONE);
                            bs.setVisibility(View.VISIBLE);
                            global.User.Phone = msg;
                            global.Setting.SaveAccount();
                            phoneS.setText("已绑定" + global.User.Phone);
                        } else if (s == 1 || StringHelper.IsEmpty(msg)) { // 正常流程
                            Intent intent = new Intent(UUPhoneActivity.this,
                                    UUPhoneCodeActivity.class);
                            intent.putExtra("phone", phoneStr);
                            startActivity(intent);
                        } else {
                            hadbindphone.setVisibility(View.VISIBLE);
                        }
                        break;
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
