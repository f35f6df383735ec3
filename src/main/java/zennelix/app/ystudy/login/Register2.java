/*
 * Lets a newly registered user enter an invite code or skip that step. A text watcher enables the
 * submit button only while the code is longer than four characters. Submit checks connectivity and
 * posts the code through WebClient.Post, whose onStart runs the request and whose onFinish handles
 * the JSON reply. A successful reply moves on to BindPhoneActivity. Skipping, by button or by
 * confirming the back-key prompt, goes to HomeActivity and finishes this screen.
 */
package zennelix.app.ystudy.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写邀请码
 *
 */
public class Register2 extends ActivityBase implements View.OnClickListener {

    private LinearLayout submitLinear;
    private LinearLayout skipLinear;
    /**
     * Invite code input; its length drives the submit button state through watcher.
     */
    private EditText yfc;
    private TitleView titleView;
    private TextView register_tv;
    private ImageView login_warning;
    private TextView submit_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        findviews();
        // Must run after findviews: setOnClickListener makes the view clickable, so submit is
        // disabled again here until the watcher sees a long enough code.
        submitLinear.setClickable(false);
        AppEntity.getInstance().evMap.put("Type", "Register2");
        MobclickAgent.onEventValue(Register2.this, "register2_page", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
    }

    private void findviews() {
        titleView = (TitleView) findViewById(R.id.register2_title_view);
        titleView.setTitleText("填写邀请码");
        setSupportActionBar(titleView);
        titleView.setNavigationIcon(null);
        submitLinear = (LinearLayout) findViewById(R.id.register_submitlinear);
        submitLinear.setOnClickListener(this);
        skipLinear = (LinearLayout) findViewById(R.id.register_skiplinear);
        skipLinear.setOnClickListener(this);
        yfc = (EditText) findViewById(R.id.register_invitecode);
        yfc.addTextChangedListener(watcher);
        register_tv = (TextView) findViewById(R.id.register2_tv);
        // The message embeds a font tag, so it goes through StringHelper.SuperSpanString rather
        // than being set as plain text.
        register_tv.setText(StringHelper.SuperSpanString("　　邀请码是好友向你推荐了示例学堂，并附带了他的邀请码。填写邀请码，验证手机后，双方可各获得<font u='1' color='#ffa200'>20优点</font>"));

        submit_tv = (TextView) findViewById(R.id.login_submit);
        login_warning = (ImageView) findViewById(R.id.login_warning);

    }

    /**
     * The field initialiser runs before onCreate, but it only touches yfc and submitLinear when
     * text changes, and by then findviews has assigned them.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // More than four characters enables submit, e.g. "ABCD" keeps it disabled while
            // "ABCDE" enables it; deleting back to four characters disables it again.
            if (yfc.getText().toString().length() > 4) {
                submitLinear.setBackgroundResource(R.drawable.selector_login_btn_bg);
                submitLinear.setClickable(true);
            } else {
                submitLinear.setBackgroundResource(R.drawable.selector_login_btn_bg1);
                submitLinear.setClickable(false);
            }
        }
    };

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // One listener serves both buttons and dispatches on the clicked view's id.
        switch (v.getId()) {
            case R.id.register_submitlinear:
                AppEntity.getInstance().evMap.put("Type", "Register2");
                MobclickAgent.onEventValue(Register2.this, "register2_submit", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));

                submit();
                break;
            case R.id.register_skiplinear:
                AppEntity.getInstance().evMap.put("Type", "Register2");
                MobclickAgent.onEventValue(Register2.this, "register2_skip", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));

                // Skipping goes straight home without contacting the server.
                SwitchView(HomeActivity.class);
                finish();
                break;
        }
    }

    private void submit() {//提交

        // The code is read at click time and sent as typed, with no trimming.
        final String yfCode = yfc.getText().toString();
        if (LinkOffline())
            ShowToast("网络太慢。。。");
        else
            submitExcVip(yfCode);

    }

    private void submitExcVip(final String s) {
        // Busy label while the request runs; onFinish restores it.
        submit_tv.setText("提  交...");
        WebClient.Post("", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                // The URL and the "id" parameter are set inside onStart, on the WebClient that
                // Post supplies.
                http.UrlString = "http://api.study.example/AppTag/RegInvite";
                http.SetParams.put("id", s);
                String result = "";
                try {
                    Helper.RequestAuz(http);
                    result = http.Download2String();
                } catch (Exception e) {

                }
                return result;
            }

            @Override
            public void onFinish(String value) {
                submit_tv.setText("提  交");
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(value);
                    // Succ equal to 1 moves on to phone binding; otherwise the server's Msg is
                    // shown as a long toast.
                    if (jsonObject.getInt("Succ") == 1) {
                        SwitchView(BindPhoneActivity.class);
                        finish();
                    } else {
                        ShowLongToast(jsonObject.getString("Msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks whether to skip: confirming goes home and finishes, cancelling just closes the
        // dialog, and the key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提示").setMessage("是否跳过？").setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialogInterface, int i) {
                            VdsAgent.onClick(this, dialogInterface, i);
                            SwitchView(HomeActivity.class);
                            finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialogInterface, int i) {
                    VdsAgent.onClick(this, dialogInterface, i);
                }
            });
            if (builder instanceof AlertDialog.Builder) {
                VdsAgent.showAlertDialogBuilder(builder);
            } else {
                builder.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
