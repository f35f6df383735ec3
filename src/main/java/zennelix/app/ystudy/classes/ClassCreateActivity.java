/*
 * Screen for creating a class: the user picks a class name and a school in two child screens, then
 * the Create button in the title bar posts both to the server. The picks arrive in
 * onActivityResult and are kept in classNmae and schollId, which createClass checks before
 * sending. On success the activity finishes with RESULT_OK and puts the new class object, as JSON
 * text, under the extra key classBean, which ClassBean.CreateFromJson can read. On failure it
 * stays open and shows a toast.
 */
package zennelix.app.ystudy.classes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.bill.Helper;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.user.userinfo.SchoolActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassCreateActivity extends ActivityBase {

    private TitleView class_create_title_view;
    private TextView class_create_class_name;
    private TextView class_create_shcool_name;
    private EditText class_create_edit_text;
    private TypedValue typedValue;
    private int mBackground;
    /**
     * Both stay null until the matching child screen returns RESULT_OK; createClass refuses to
     * send while either is empty.
     */
    private String classNmae;
    private String schollId;
    private LinearLayout class_create_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_create);
        Slidr.attach(this);
        // initView runs after setContentView because it looks up views from that layout.
        initView();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        class_create_title_view.setSkin();
        setBackgroundResourse(class_create_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
    }

    private void initView() {
        typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        mBackground = typedValue.resourceId;

        class_create_layout = (LinearLayout) findViewById(R.id.class_create_layout);
        class_create_title_view = (TitleView) findViewById(R.id.class_create_title_view);
        class_create_title_view.setTitleText("班级创建");
        class_create_title_view.setRightText("创建");
        // The title view serves as the action bar: its navigation button closes the screen without
        // a result, and its right-hand text starts createClass.
        setSupportActionBar(class_create_title_view);
        class_create_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        class_create_title_view.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                createClass();
            }
        });

        class_create_class_name = (TextView) findViewById(R.id.class_create_class_name);
        class_create_shcool_name = (TextView) findViewById(R.id.class_create_shcool_name);
        class_create_edit_text = (EditText) findViewById(R.id.class_create_edit_text);

        class_create_class_name.setBackgroundResource(mBackground);
        class_create_shcool_name.setBackgroundResource(mBackground);

        class_create_class_name.setOnClickListener(onClickListener);
        class_create_shcool_name.setOnClickListener(onClickListener);
    }

    /**
     * One listener for both picker rows, dispatched by view id; request codes 100 (name) and 101
     * (school) must match those checked in onActivityResult.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            Intent it;
            switch (v.getId()) {
                case R.id.class_create_shcool_name:
                    it = new Intent(ClassCreateActivity.this, SchoolActivity.class);
                    it.putExtra("returnResult", true);
                    startActivityForResult(it, 101);
                    break;
                case R.id.class_create_class_name:
                    it = new Intent(ClassCreateActivity.this, ClassNameActivity.class);
                    startActivityForResult(it, 100);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen falls through both branches and keeps any earlier choice.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            classNmae = data.getStringExtra("classNmae");
            class_create_class_name.setText(classNmae);
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // The school name is only displayed; the id is what createClass sends.
            class_create_shcool_name.setText(data.getStringExtra("schoolNmae"));
            schollId = data.getStringExtra("schollId");
        }
    }

    private void createClass() {
        // The school is checked first, so with neither chosen only the school prompt appears.
        if (TextUtils.isEmpty(schollId)) {
            ShowToast("请选择学校!");
            return;
        }
        if (TextUtils.isEmpty(classNmae)) {
            ShowToast("请输入班级名称!");
            return;
        }
        // The loading dialog is shown before the request and closed at the start of onFinish,
        // whatever the response holds.
        Loading("", "正在创建...", true);
        WebClient.Post("https://api.school.example/WeClass/NewClass", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                String string = "";
                // Any exception while building or sending the request is swallowed and the empty
                // string is returned; onFinish then fails to parse it and shows the generic
                // failure toast.
                try {
                    http.SetParams.put("name", classNmae);
                    http.SetParams.put("sid", schollId);
                    Helper.RequestAuz(http);
                    string = http.Download2String();
                } catch (Exception e) {
                }
                return string;
            }

            @Override
            public void onFinish(String msg) {
                LoadingDismiss();
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // S equal to 1 marks success, and Msg then holds the created class object;
                    // otherwise Msg carries an error text.
                    if (jsonObject.optInt("S") == 1) {
                        Intent it = new Intent();
                        it.putExtra("classBean", jsonObject.optJSONObject("Msg").toString());
                        setResult(RESULT_OK, it);
                        finish();
                    } else {
                        // msg is reused for the server's error text; an empty one falls back to
                        // the generic failure message.
                        msg = jsonObject.optString("Msg");
                        if (StringHelper.IsEmpty(msg)) {
                            ShowToast("班级创建失败！");
                        } else {
                            ShowToast(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowToast("班级创建失败！");
                }
            }
        });
    }
}
