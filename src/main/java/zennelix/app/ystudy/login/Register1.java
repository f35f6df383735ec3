/*
 * Collects the new user's role and grade and submits both to the server. Two radio groups update
 * shared fields (userType, grade and the checked ids) as the user picks. The confirm button stays
 * disabled until both groups have a selection; its click then starts RequestTask with userType and
 * grade. When the server accepts, the result handler stores the user type, saves the account, and
 * goes to HomeActivity or BindPhoneActivity depending on whether AppEntity's yFcode is empty. The
 * back key is consumed, so the user stays on this step until it is completed.
 */
package zennelix.app.ystudy.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.SubjectBase;
import zennelix.app.util.WebClient;
import zennelix.app.widget.MyRadioGroup;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;

import org.json.JSONObject;

/**
 * 注册1
 *
 */
public class Register1 extends ActivityBase {

    private TextView submit_tv;
    /**
     * Holds the view id of the currently highlighted role button; the -1 value also serves as the
     * "nothing chosen yet" test that keeps the confirm button disabled.
     */
    private int roleCheckedId = -1;// 角色单选组所选中的radiobutton,没有选中初始值为-1
    private int gradeCheckedId = -1;// 年级单选组所选中的radiobutton,没有选中初始值为-1

    private String role;// 选择的角色
    private RadioGroup roleGroup;// 角色单选组
    private MyRadioGroup gradeGroup;// 年级单选组
    private RadioButton clickedButton;// 当前点击按钮
    private RadioButton previousButton;// 之前点击按钮
    private LinearLayout sure;// 确定按钮
    /**
     * Grade id taken from SubjectBase.GetGrade for the chosen grade button's text; it is sent as
     * the "g" parameter and also used to pick the PJHC entry after success.
     */
    private int grade;
    private TitleView titleView;
    private Intent intent;
    /**
     * Stays 0 until a role button with one of the three known labels is picked.
     */
    private int userType;// 用户类型：1老师，2学生，3其他

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);
        findviews();
        // Must run after findviews: setOnClickListener makes the view clickable, so disabling it
        // here keeps confirm inert until both groups have a selection.
        sure.setClickable(false);
        AppEntity.getInstance().evMap.put("Type", "Register1");
        // Records a page-view event; every analytics call in this class first sets the shared
        // evMap "Type" entry to this screen's name and passes the same hex-parsed value.
        MobclickAgent.onEventValue(Register1.this, "register1_page", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
    }

    private void findviews() {
        titleView = (TitleView) findViewById(R.id.register1_title_view);
        titleView.setTitleText("身份和年级");
        setSupportActionBar(titleView);
        titleView.setNavigationIcon(null);
        sure = (LinearLayout) findViewById(R.id.register_sure);
        submit_tv = (TextView) findViewById(R.id.login_submit);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                AppEntity.getInstance().evMap.put("Type", "Register1");
                MobclickAgent.onEventValue(Register1.this, "register1_submit", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));

                // Busy label while the request runs; onPostExecute restores it when the reply
                // arrives.
                submit_tv.setText("确  定...");
                if (LinkOffline())
                    ShowToast("网络太慢。。。");
                else {
                    AppEntity.getInstance().evMap.put("Type", "Register1");
                    // The event name embeds the grade id, so each grade is logged as its own
                    // event, e.g. grade 7 gives "register1_grade7".
                    MobclickAgent.onEventValue(Register1.this, "register1_grade" + grade, AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));

                    // Both values are passed as strings; RequestTask reads them by position,
                    // userType first and then grade.
                    new RequestTask().execute(userType + "", grade + "");
                }
            }
        });

        // 角色单选组的监听事件
        roleGroup = (RadioGroup) findViewById(R.id.register_role_radiogroup);
        roleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                // 根据ID获取RadioButton的实例
                clickedButton = (RadioButton) findViewById(checkedId);
                // The role is decided by the button's visible text, so the labels checked below
                // must match the layout strings exactly; any other label leaves userType
                // unchanged.
                role = clickedButton.getText().toString();
                //友盟分析

                if (role.equals("学生")) {
                    AppEntity.getInstance().evMap.put("Type", "Register1");
                    MobclickAgent.onEventValue(Register1.this, "register1_student", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));

                    userType = 2;
                } else if (role.equals("老师")) {
                    AppEntity.getInstance().evMap.put("Type", "Register1");
                    MobclickAgent.onEventValue(Register1.this, "register1_teacher", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));

                    userType = 1;
                } else if (role.equals("其他")) {
                    AppEntity.getInstance().evMap.put("Type", "Register1");
                    MobclickAgent.onEventValue(Register1.this, "register1_jiazhang", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));

                    userType = 3;
                }
                //首次选中时设置为白色
                if (roleCheckedId == -1) {
                    roleCheckedId = checkedId;
                    clickedButton.setTextColor(getResources().getColor(R.color.white));
                }
                // Resets the previously highlighted button to black before the new one is
                // whitened; if the same id comes back, the white call wins because it runs last.
                previousButton = (RadioButton) findViewById(roleCheckedId);
                previousButton.setTextColor(getResources().getColor(R.color.myblack));
                clickedButton.setTextColor(getResources().getColor(R.color.white));
                roleCheckedId = checkedId;

                // Enables confirm once both groups have a selection; nothing in this class
                // disables it again afterwards.
                if (roleCheckedId != -1 && gradeCheckedId != -1) {
                    sure.setBackgroundResource(R.drawable.selector_login_btn_bg);
                    sure.setClickable(true);
                }
            }
        });

        // 年级单选组的点击事件
        gradeGroup = (MyRadioGroup) findViewById(R.id.register_grade_radiogroup);
        gradeGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                // 根据ID获取RadioButton的实例
                clickedButton = (RadioButton) findViewById(checkedId);
                // GetGrade maps the button label to a grade object, and only its Id is kept for
                // the request.
                grade = SubjectBase.GetGrade(clickedButton.getText().toString()).Id;// 年级标识
                //首次选中时设置为白色
                if (gradeCheckedId == -1) {
                    gradeCheckedId = checkedId;
                    clickedButton.setTextColor(getResources().getColor(R.color.white));
                }
                previousButton = (RadioButton) findViewById(gradeCheckedId);
                previousButton.setTextColor(getResources().getColor(R.color.myblack));
                clickedButton.setTextColor(getResources().getColor(R.color.white));
                gradeCheckedId = checkedId;
                if (roleCheckedId != -1 && gradeCheckedId != -1) {
                    sure.setBackgroundResource(R.drawable.selector_login_btn_bg);
                    sure.setClickable(true);
                }

            }

        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A prompt asking for role and grade is built and shown for every key press, before the
        // key code is checked.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提示").setMessage("请选择身份和年级。").setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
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
        // Consuming the back key keeps the user on this step; other keys fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the profile update off the main thread and handles the JSON reply on the main thread.
     */
    class RequestTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Starts empty, so a failed request returns an empty string, which the JSON parser in
            // onPostExecute rejects and reports as a load failure.
            String rv = "";
            try {
                WebClient wc = new WebClient("http://api.study.example/Profile/UPTogether", "post");
                wc.SetParams.put("t", params[0]);
                wc.SetParams.put("g", params[1]);
                // Helper.RequestAuz is applied before the download, so the request carries
                // whatever it adds to wc.
                Helper.RequestAuz(wc);
                rv = wc.Download2String();
            } catch (Exception e) {
                LogHelper.Debug("修改用户信息", e, "返回值" + rv);
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            submit_tv.setText("确  定");
            try {
                JSONObject json = new JSONObject(result);
                // S equal to 1 marks success; any other value shows the server's Msg text.
                if (json.getInt("S") == 1) {
                    AppEntity.getInstance().User.Type = userType;
                    // The account is saved after the new type is set, so the stored copy includes
                    // it.
                    global.Setting.SaveAccount();
                    // An empty yFcode sends the user home; a non-empty one sends them to phone
                    // binding instead.
                    if (AppEntity.getInstance().yFcode.equals("")) {
                        SwitchView(HomeActivity.class);
                        // When PJHCByGrade gives a positive value for the grade, PJHCNeeds is
                        // cleared so it holds only that value before the habit is saved; zero or a
                        // negative value leaves the list untouched.
                        int pjh = SubjectBase.PJHCByGrade(grade);
                        if (pjh > 0) {
                            global.Habit.PJHCNeeds.clear();
                            global.Habit.PJHCNeeds.add(pjh);

                            global.Setting.SaveHabit();
                        }
                        finish();
                    } else {
                        SwitchView(BindPhoneActivity.class);
                        finish();
                    }
                } else {
                    ShowToast(json.getString("Msg"));
                }
            } catch (Exception e) {
                // Reached for unparsable replies, such as the empty string from a failed request,
                // and for missing keys.
                ShowToast("亲亲！数据加载失败，请刷新重试");
                LogHelper.Debug("修改用户QQ", e);
            }
        }
    }
}
