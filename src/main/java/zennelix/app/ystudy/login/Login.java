/*
 * Runs the login screen: the user enters a phone number or email and a password, picks earlier
 * accounts or mail-domain completions from a drop-down popup, and the login request runs off the
 * main thread. onCreate calls findviews, which wires the views, listeners and adapter and prefills
 * the account field. One list, accounts, backs the adapter; it is refilled from hasUsers by the
 * history button or by init when the account text ends with "@", and showPopwindow displays it.
 * submit checks the input and the network, keeps the trimmed account in uns, and starts
 * DoingLogin. Its result either opens the home screen or shows dialogs that use uns to route to
 * registration or password recovery, and each step records an analytics event tagged with "Type".
 */
package zennelix.app.ystudy.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DAccount;
import zennelix.app.entity.Account;
import zennelix.app.entity.SuccMsg;
import zennelix.app.listener.IActionListener;
import zennelix.app.ui.adapter.ADP_Login;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.StringHelper;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.Welcome;

/// <summary>
/// 登录
/// </summary>
public class Login extends ActivityBase implements View.OnClickListener {

    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    private EditText accout;//用户
    private EditText password;//密码
    private TextView forgetPassWord;//忘记密码
    private TextView register;//注册
    private LinearLayout submit;//登录
    private TextView submit_tv;//登录
    private ImageView email;//邮箱下拉按钮
    private ImageView del;//清除用户名
    private ImageView del1;//清除密码
    private ImageView loginIcon;
    private ListView listview;//下拉列表
    private ADP_Login adapter;//用户列表适配器
    private LinearLayout linkErrorLinear;//无网络错误提示
    private PopupWindow window;
    /**
     * title
     */
    private TitleView titleView;
    /**
     * Backing list of the drop-down adapter; its contents are replaced before each popup, either
     * by the stored accounts or by the generated email completions.
     */
    private ArrayList<Account> accounts;//下拉列表中的用户或邮箱
    /**
     * Accounts loaded from DAccount, used as the source for the history drop-down; deleting an
     * entry removes it here, from accounts and from storage.
     */
    private ArrayList<Account> hasUsers;//历史用户
    /**
     * Trimmed account text saved by submit, read again by the dialog handlers after the background
     * login finishes.
     */
    private String uns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findviews();
        if (LinkOffline()) {
            linkErrorLinear.setVisibility(View.VISIBLE);
        } else {
            linkErrorLinear.setVisibility(View.GONE);
        }
        // Runs after findviews, whose prefill setText may already have made submit clickable
        // through the watcher, and setOnClickListener also makes a view clickable; so the button
        // stays disabled until the next edit in either field.
        submit.setClickable(false);
        // evMap lives on the shared AppEntity instance, so "Type" is written again before every
        // event to tag it with the current screen.
        AppEntity.getInstance().evMap.put("Type", "Login");
        MobclickAgent.onEventValue(this, "Login_page", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
    }

    /**
     * FindViewById
     */
    private void findviews() {
        linkErrorLinear = (LinearLayout) findViewById(R.id.linkerror);
        titleView = (TitleView) findViewById(R.id.login_title_view);
        titleView.setTitleText("登 录");
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                //点击了"返回"按钮
                Welcome.welcomeFlag = 1;
                // The toolbar back arrow and any hardware key in onKeyDown both set
                // Welcome.welcomeFlag to 1 before the default handling.
                onBackPressed();
            }
        });
        loginIcon = (ImageView) findViewById(R.id.login_icon);
        accout = (EditText) findViewById(R.id.login_account);
        password = (EditText) findViewById(R.id.login_password);
        forgetPassWord = (TextView) findViewById(R.id.login_fpw);
        register = (TextView) findViewById(R.id.login_register);
        submit = (LinearLayout) findViewById(R.id.login_submitlinear);
        forgetPassWord.setOnClickListener(this);
        register.setOnClickListener(this);
        submit.setOnClickListener(this);

        submit_tv = (TextView) findViewById(R.id.login_submit);
        email = (ImageView) findViewById(R.id.login_chooseemail);
        email.setOnClickListener(this);
        del = (ImageView) findViewById(R.id.login_del);
        del1 = (ImageView) findViewById(R.id.login_del1);
        // The watcher is attached before the prefill below, so filling the field fires it and
        // updates the clear icons.
        accout.addTextChangedListener(watcher);
        // pdata comes from the base class; when it carries an "email", that value fills the field
        // and the history fallback below is skipped.
        accout.setText(pdata.getString("email"));
        password.addTextChangedListener(watcher);
        del.setOnClickListener(this);
        del1.setOnClickListener(this);

        // The history load runs inside try, so a storage failure still leaves the form usable with
        // an empty drop-down.
        try {
            //历史用户列表
            hasUsers = new DAccount().GetAll();
            if (hasUsers == null)
                hasUsers = new ArrayList<Account>();
            // Only when no email was prefilled and at least one account is stored is the first
            // stored account shown; with an empty history the field stays blank.
            if (accout.getText().toString().equals("") && hasUsers.size() > 0)
                selectedUser(hasUsers.get(0));
        } catch (Exception e) {
        }
        accounts = new ArrayList<Account>();
        // Items in the popup report clicks here: the item's delete view removes that account, and
        // any other view selects it.
        adapter = new ADP_Login(this,
                accounts, new IActionListener<Account>() {

            @Override
            public void doAction(View v, Account model, Object ext) {
                if (v.getId() == R.id.login_item_del) {
                    //删除一个历史用户
                    accounts.remove(model);
                    // Removing from both lists keeps the next history drop-down in step, and
                    // DAccount deletes the stored record by UserID.
                    hasUsers.remove(model);
                    new DAccount().delete(model.UserID);
                    adapter.notifyDataSetChanged();
                } else {
                    AppEntity.getInstance().evMap.put("Type", "Login");
                    MobclickAgent.onEventValue(Login.this, "Login_changeuser", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
                    //选择一个历史用户
                    selectedUser(model);
                    // window is set by showPopwindow, which runs before any list item can be
                    // tapped.
                    window.dismiss();
                }
            }
        });
        // Starts with the arrow pointing down, the closed state.
        setListviewGone();
    }

    /**
     * Fills the account field with the chosen email and puts the cursor at its end; an account
     * with UserID above 1 shows its photo, decoded from the bytes Helper.UserPhoto returns, and
     * any other shows the default boy image. An exception, such as a null email, leaves the icon
     * as it was.
     */
    void selectedUser(Account aobj) {
        //选择一个历史用户
        try {
            accout.setText(aobj.Email);
            accout.setSelection(aobj.Email.length());
            if (aobj.UserID > 1) {
                byte[] photo = Helper.UserPhoto(this, aobj.UserID, aobj.Sex);
                loginIcon.setImageBitmap(BitmapFactory.decodeByteArray(
                        photo, 0, photo.length));
            } else {
                loginIcon.setImageResource(R.drawable.boy);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Welcome.welcomeFlag = 1;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Clearing the account also clears the password and hides both clear icons; the
            // setText calls fire the watcher as well.
            case R.id.login_del:
                accout.setText("");
                password.setText("");
                del.setVisibility(View.GONE);
                del1.setVisibility(View.GONE);
                break;
            case R.id.login_del1:
                password.setText("");
                del1.setVisibility(View.GONE);
                break;
            case R.id.login_fpw: {
                AppEntity.getInstance().evMap.put("Type", "Login");
                MobclickAgent.onEventValue(this, "Login_fpw", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
                SwitchView(EnterPhoneActivity.class);
                break;
            }
            case R.id.login_register: {
                AppEntity.getInstance().evMap.put("Type", "Login");
                MobclickAgent.onEventValue(this, "Login_register", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
                // Register gets pdata, and this activity finishes, unlike forgot password, which
                // leaves the login screen on the back stack.
                SwitchView(Register.class, pdata);
                finish();
                break;
            }

            case R.id.login_submitlinear: {
                AppEntity.getInstance().evMap.put("Type", "Login");
                MobclickAgent.onEventValue(this, "Login_submit", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
                submit();
                break;
            }

            // Copies the stored accounts into the adapter's list; with no stored accounts nothing
            // opens and the arrow stays down.
            case R.id.login_chooseemail:
                try {
                    accounts.clear();
                    accounts.addAll(hasUsers);
                    if (accounts.size() > 0) {
                        email.setImageResource(R.drawable.arrow_up);
                        setListviewVisiable();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Refreshes the adapter with the new list contents, opens the popup and hides the soft
     * keyboard so it does not cover the list.
     */
    private void setListviewVisiable() {
        adapter.notifyDataSetChanged();
        showPopwindow();
        DeviceHelper.IMEHide(this, this);
    }

    private void setListviewGone() {
        email.setImageResource(R.drawable.arrow_down);
    }

    /**
     * Builds a new popup on each call, sized to the full width and its content height, and
     * anchored under the account row.
     */
    private void showPopwindow() {
        // 利用layoutInflater获得View
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_popwindow, null);
        listview = (ListView) view.findViewById(R.id.login_listview);
        listview.setAdapter(adapter);

        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background set closes when the user taps outside it; -1 as a
        // color is opaque white.
        window.setFocusable(true);
        // 设置popWindow弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(-1);
        window.setBackgroundDrawable(dw);
        // 设置popWindow的显示和消失动画
        window.setAnimationStyle(R.style.mypopwindow_anim_style);

        VdsAgent.showAsDropDown(window, findViewById(R.id.login_account_root));

        // Any dismissal, by item tap or outside tap, turns the arrow back down.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                email.setImageResource(R.drawable.arrow_down);
            }
        });
    }

    /**
     * Only the account is checked, and it must look like a phone number or an email. With no
     * network only a toast is shown; otherwise the button label shows progress and DoingLogin gets
     * the account and password.
     */
    private void submit() {
        uns = accout.getText().toString().trim();
        // 验证帐号
        String pws = password.getText().toString().trim();
        if (!StringHelper.IsPhoneNumber(uns) && !StringHelper.IsValidEmail(uns)) {
            accout.requestFocus();
            ShowToast("请输入有效的手机号或邮箱");
        } else {
            if (LinkOffline()) {
                ShowToast("亲！没网络了哦...");
            } else {
                submit_tv.setText("登  录...");
                //提交
                AppEntity.getInstance().evMap.put("Type", "Login");
                MobclickAgent.onEventValue(this, "Login_submitcount", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
                new DoingLogin().execute(uns, pws);
            }
        }
    }

    /**
     * Both fields share this watcher, so its callbacks cannot tell which one changed; they read
     * password focus and both fields' text instead.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Completion runs only while the password field lacks focus and the text ends with
            // "@"; typing "ab@" fills the list with "ab@" plus each of the 22 suffixes in init and
            // opens the popup.
            if (!password.hasFocus() && String.valueOf(s).endsWith("@")) {
                init(s.toString());
                email.setImageResource(R.drawable.arrow_down);
                setListviewVisiable();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Emptying a field resets the arrow only; it does not close an open popup.
            if (s.length() == 0)
                setListviewGone();
            // The net effect is that del follows the account text and del1 follows the password
            // text; del1 is hidden here but shown again below if the password is not empty.
            if (accout.getText().toString().equals("")) {
                del1.setVisibility(View.GONE);
                del.setVisibility(View.GONE);
            } else {
                del.setVisibility(View.VISIBLE);
            }
            if (password.getText().toString().equals("")) {
                del1.setVisibility(View.GONE);
            } else {
                del1.setVisibility(View.VISIBLE);
            }
            // Any edit enables the button, whatever the content; the real checks happen in submit.
            submit.setBackgroundResource(R.drawable.selector_login_btn_bg);
            submit.setClickable(true);
        }
    };

    /**
     * Replaces the list with the given text plus each fixed domain suffix, in this order; the text
     * already ends with "@", so the suffixes carry none.
     */
    void init(String text) {
        accounts.clear();
        accounts.add(new Account(text + "qq.com"));
        accounts.add(new Account(text + "163.com"));
        accounts.add(new Account(text + "126.com"));
        accounts.add(new Account(text + "sina.com"));
        accounts.add(new Account(text + "gmail.com"));
        accounts.add(new Account(text + "sohu.com"));
        accounts.add(new Account(text + "hotmail.com"));
        accounts.add(new Account(text + "21cn.com"));
        accounts.add(new Account(text + "sogou.com"));
        accounts.add(new Account(text + "188.com"));
        accounts.add(new Account(text + "189.com"));
        accounts.add(new Account(text + "yahoo.com"));
        accounts.add(new Account(text + "yahoo.com.cn"));// 雅虎
        accounts.add(new Account(text + "vip.qq.com"));// QQVIP
        accounts.add(new Account(text + "msn.com"));
        accounts.add(new Account(text + "tom.com"));
        accounts.add(new Account(text + "outlook.com"));
        accounts.add(new Account(text + "live.com"));
        accounts.add(new Account(text + ".com"));
        accounts.add(new Account(text + ".cn"));
        accounts.add(new Account(text + ".net"));
        accounts.add(new Account(text + ".com.cn"));
    }

    /// <summary>
    /// 登录
    /// </summary>
    class DoingLogin extends AsyncTask<String, android.R.integer, SuccMsg> {
        /**
         * Calls Helper.Login off the main thread with the account as params[0] and the password as
         * params[1]. Any Succ other than 1 is logged with the account and message, and errors from
         * logging are ignored. The result goes unchanged to onPostExecute.
         */
        @Override
        protected SuccMsg doInBackground(String... params) {
            SuccMsg succMsg = Helper.Login(params[0], params[1]);
            if (succMsg.Succ != 1) {
                try {
                    LogHelper.Debug("用户登录失败", "帐号="
                                    + params[0], "状态码="
                                    + succMsg, "返回内容=" + succMsg.Msg
                    );
                } catch (Exception e) {
                }
            }
            return succMsg;
        }

        @Override
        protected void onPostExecute(SuccMsg result) {
            // Runs on the main thread; the label is restored first, so every outcome ends the
            // progress text.
            submit_tv.setText("登  录");
            // If the network dropped during the request, only an event is recorded and the result
            // is not shown.
            if (LinkOffline()) {
                AppEntity.getInstance().evMap.put("Type", "Login");
                MobclickAgent.onEventValue(Login.this, "Login_submitlinkerror", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
            } else {
                // Succ 1 opens home and closes login, 0 picks a dialog from the message text, and
                // any other code shows a generic toast and logs the message.
                switch (result.Succ) {
                    case 1: {
                        //成功
                        AppEntity.getInstance().evMap.put("Type", "Login");
                        MobclickAgent.onEventValue(Login.this, "Login_submitsucc", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
                        SwitchView(HomeActivity.class);
                        finish();
                        break;
                    }
                    case 0: {
                        //账号密码错误
                        if (result.Msg.contains("注册")) {
                            // A message containing "注册" offers registration; its break leaves the
                            // switch, so the password check below is skipped.
                            AppEntity.getInstance().evMap.put("Type", "LoginActivity");
                            MobclickAgent.onEventValue(Login.this, "login_entererror", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    Login.this).setTitle("提示").setMessage(result.Msg);

                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    AppEntity.getInstance().evMap.put("Type", "LoginActivity");
                                    MobclickAgent.onEventValue(Login.this, "login_dialogcancel1", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
                                }
                            }).setPositiveButton("去注册", new DialogInterface.OnClickListener() {

                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    AppEntity.getInstance().evMap.put("Type", "LoginActivity");
                                    MobclickAgent.onEventValue(Login.this, "login_dialogtoregister", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
                                    // 去注册
                                    if (StringHelper.IsPhoneNumber(uns)) {
                                        // Only a phone-number account is handed on, in pdata under
                                        // "phone"; an email account opens Register with no data.
                                        pdata.putString("phone", uns);
                                        SwitchView(Register.class, pdata, true);
                                    } else {
                                        SwitchView(Register.class);
                                    }
                                }
                            });
                            VdsAgent.showAlertDialogBuilder(builder);
                            break;
                        }
                        // A message containing "密码" offers retry or recovery; a 0 result whose
                        // message contains neither word shows nothing.
                        if (result.Msg.contains("密码")) {
                            AppEntity.getInstance().evMap.put("Type", "LoginActivity");
                            MobclickAgent.onEventValue(Login.this, "login_entererror", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    Login.this).setTitle("提示")
                                    .setMessage(result.Msg);

                            builder.setNegativeButton("重新输入",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        @Instrumented
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            VdsAgent.onClick(this, dialog, which);
                                            AppEntity.getInstance().evMap.put("Type", "LoginActivity");
                                            MobclickAgent.onEventValue(Login.this, "login_dialogcancel", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
                                            // Retry clears only the password, keeping the account
                                            // for the next attempt.
                                            password.setText("");
                                        }
                                    });
                            builder.setPositiveButton("忘记密码", new DialogInterface.OnClickListener() {

                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    //忘记密码
                                    AppEntity.getInstance().evMap.put("Type", "LoginActivity");
                                    MobclickAgent.onEventValue(Login.this, "login_dialogfpw", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
                                    // Same routing as registration: a phone account is passed
                                    // under "phone", an email account opens the recovery screen
                                    // without data.
                                    if (StringHelper.IsPhoneNumber(uns)) {
                                        pdata.putString("phone", uns);
                                        SwitchView(EnterPhoneActivity.class, pdata, true);
                                    } else {
                                        SwitchView(EnterPhoneActivity.class);
                                    }
                                }
                            });

                            VdsAgent.showAlertDialogBuilder(builder);
                        }
                        break;
                    }
                    default: {
                        //异常
                        AppEntity.getInstance().evMap.put("Type", "LoginActivity");
                        MobclickAgent.onEventValue(Login.this, "login_enterexception", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
                        // Covers every code other than 0 and 1, including failures returned by
                        // Helper.Login.
                        ShowToast("登陆发生异常请稍后再试");
                        LogHelper.Debug("登录发生异常", result.Msg);
                        break;
                    }
                }
            }
        }
    }
}
