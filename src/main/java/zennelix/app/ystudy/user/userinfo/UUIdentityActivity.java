/*
 * Lets the user switch the account identity among teacher, student and parents, and saves the
 * choice to the server. init marks the current identity with a check drawable. One shared click
 * listener either moves that mark between the three options or, for the submit button, starts
 * RequestTask with the selected view's tag. On a successful reply, the tag is parsed and stored as
 * the user's type, and the account is saved before the page closes.
 */
package zennelix.app.ystudy.user.userinfo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONObject;

/**
 * 更改身份页面
 */
public class UUIdentityActivity extends ActivityBase {

    private TitleView uuidentity_title_view;
    private TextView uuidentity_teacher, uuidentity_student, uuidentity_parents,selectText;
    private Button uuidentity_submit;
    private LinearLayout uuidentity_layout;
    /**
     * The theme's selectable background resource id, resolved once in init and given to all three
     * option rows for pressed feedback.
     */
    private int mBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uuidentity);
        Slidr.attach(this);
        init();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        uuidentity_title_view.setSkin();
        // Relies on views from init, so it must run after init.
        setBackgroundResourse(uuidentity_layout,R.drawable.app_default_bg_gray1,R.drawable.app_default_bg_night);
    }

    private void init() {
        TypedValue mTypedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;

        uuidentity_title_view = (TitleView) findViewById(R.id.uuidentity_title_view);
        uuidentity_title_view.setTitleText("更改身份");
        setSupportActionBar(uuidentity_title_view);
        uuidentity_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                UUIdentityActivity.this.finish();
            }
        });
        uuidentity_layout=(LinearLayout)findViewById(R.id.uuidentity_layout);

        uuidentity_teacher = (TextView) findViewById(R.id.uuidentity_teacher);
        uuidentity_student = (TextView) findViewById(R.id.uuidentity_student);
        uuidentity_parents = (TextView) findViewById(R.id.uuidentity_parents);

        uuidentity_teacher.setBackgroundResource(mBackground);
        uuidentity_student.setBackgroundResource(mBackground);
        uuidentity_parents.setBackgroundResource(mBackground);

        uuidentity_teacher.setOnClickListener(onClickListener);
        uuidentity_student.setOnClickListener(onClickListener);
        uuidentity_parents.setOnClickListener(onClickListener);
        uuidentity_submit = (Button) findViewById(R.id.uuidentity_submit);
        uuidentity_submit.setOnClickListener(onClickListener);


        // Type 1 selects teacher and 3 selects parents. Any other value falls back to student, so
        // selectText is never null after init.
        if(AppEntity.getInstance().User.Type==1){
            selectText = uuidentity_teacher;
        }else if(AppEntity.getInstance().User.Type==3){
            selectText = uuidentity_parents;
        }else{
            selectText = uuidentity_student;
        }
        // Only the selected option carries the right-hand drawable. The click listener keeps this
        // single-mark rule by clearing the old mark before setting the new one.
        selectText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.uuidentity_select, 0);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.uuidentity_teacher:
                case R.id.uuidentity_student:
                case R.id.uuidentity_parents:
                    // Tapping the already selected option does nothing, so its mark is neither
                    // cleared nor redrawn.
                    if (selectText != v) {
                        selectText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
                        selectText = (TextView) v;
                        selectText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.uuidentity_select, 0);
                    }
                    break;
                case R.id.uuidentity_submit:
                    // The dialog stays up until onPostExecute, which dismisses it first on every
                    // outcome.
                    Loading("", "请稍后...", true);
                    UUIdentityActivity.RequestTask requestTask = new UUIdentityActivity.RequestTask();
                    // Each option view's tag is the value sent as t and is later parsed as an int,
                    // so it must hold the numeric type code.
                    requestTask.execute(selectText.getTag().toString());
                    break;
                default:
                    break;
            }

        }
    };

    class RequestTask extends AsyncTask<String, android.R.integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Left empty when the request throws. Building a JSONObject from an empty string then
            // throws in onPostExecute, and the failure toast is shown.
            String rv = "";

            try {
                //创建提交对象，指定请求路径，请求方式
                WebClient wc = new WebClient("http://api.study-app.example/Profile/UPType", "post");
                //提交的参数
                wc.SetParams.put("t", params[0]);
                Helper.RequestAuz(wc);
                //返回的数据
                rv = wc.Download2String();
            } catch (Exception ex) {
                LogHelper.Debug("修改用户身份", ex, "返回值" + rv);
            }

            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDismiss();
            try {
                JSONObject json = new JSONObject(result);
                // optInt and optString give 0 and an empty string for missing keys, so a reply
                // without S counts as a failure and shows an empty message.
                Integer succ = json.optInt("S");
                String msg = json.optString("Msg");
                //保存数据
                if (succ < 1) {
                    ShowToast(msg);
                } else {
                    ShowToast("身份修改成功");
                    // Parsed from the selected view's tag at the moment the reply arrives, not
                    // from the value that was sent.
                    global.User.Type = Integer.parseInt(selectText.getTag().toString());
                    global.Setting.SaveAccount();
                    finish();
                }
            } catch (Exception ex) {
                ShowToast("亲亲！数据加载失败，请刷新重试");
                LogHelper.Debug("修改用户身份",ex);
            }
        }
    }
}
