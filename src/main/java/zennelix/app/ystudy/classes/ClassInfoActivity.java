/*
 * Shows one class's details, fetched from the server by the ClassId extra, and lets the user
 * rename the class, change its school or, if they created it, dismiss it. onCreate reads the id
 * before initView, because initView ends by calling getClassInfo, which builds its URL from that
 * id; parseResult then fills the views. Tapping the name or school row opens an editor for a
 * result. onActivityResult matches request codes 100 and 101, updates the view and posts the
 * change through setName or setSchool. Every request shares the id field and treats an empty or
 * non-JSON reply as a failure.
 */
package zennelix.app.ystudy.classes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.CircleTransformation;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.user.userinfo.SchoolActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级信息
 *
 * @ClassName: ClassInfoActivity
 */
public class ClassInfoActivity extends ActivityBase {

    /**
     * 标题
     */
    private TitleView class_info_title_view;
    /**
     * 主界面布局
     */
    private RelativeLayout class_info_layout;
    /**
     * 班级头像
     */
    private ImageView class_info_icon;
    /**
     * 班级名称
     */
    private TextView class_info_class_name;
    /**
     * 班级id
     */
    private TextView class_info_class_id;
    /**
     * 学校名称
     */
    private TextView class_info_shcool_name;
    /**
     * 班级简介
     */
    private TextView class_info_content;
    /**
     * 班级人数、创建时间及管理员
     */
    private TextView class_info_text;
    /**
     * 解散班级按钮
     */
    private TextView class_info_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_info);
        Slidr.attach(this);
        // Requires the launching intent to carry extras with a ClassId string, since getExtras()
        // returns null when there are none. This must run before initView, whose last step starts
        // the fetch using id.
        id = this.getIntent().getExtras().getString("ClassId");
        initView();
    }

    /**
     * 设置换肤
     */
    @Override
    protected void setSkin() {
        super.setSkin();
        // Adds the main layout's day or night background on top of whatever the base class's
        // setSkin applies.
        setBackgroundResourse(class_info_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
    }

    private TypedValue typedValue;
    /**
     * Resource id of the theme's selectableItemBackground, given to the name and school rows so
     * they show the standard touch feedback for clickable items.
     */
    private int mBackground;
    /**
     * Avatar edge in pixels, converted from 60dp; at a density of 2.0 this is 120, so Picasso
     * decodes and crops the logo to 120x120 before making it circular.
     */
    private int avatarSize; // pixel
    /**
     * Class id from the ClassId extra; every request uses it, and dismissClass hands it back to
     * the caller.
     */
    private String id;

    /**
     * 初始化UI
     */
    private void initView() {
        typedValue = new TypedValue();
        // Passing true resolves references, so resourceId holds the final drawable id rather than
        // an attribute reference.
        getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        mBackground = typedValue.resourceId;

        avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f,
                getResources().getDisplayMetrics());

        class_info_title_view = (TitleView) findViewById(R.id.class_info_title_view);
        // Left blank until parseResult puts the class name here, so no title shows while loading.
        class_info_title_view.setTitleText("");
        setSupportActionBar(class_info_title_view);
        class_info_title_view.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                // Hands the click to VdsAgent, then closes the screen without setting a result.
                VdsAgent.onClick(this, v);
                ClassInfoActivity.this.finish();
            }
        });

        class_info_layout = (RelativeLayout) findViewById(R.id.class_info_layout);
        class_info_icon = (ImageView) findViewById(R.id.class_info_icon);
        class_info_class_name = (TextView) findViewById(R.id.class_info_class_name);
        class_info_class_id = (TextView) findViewById(R.id.class_info_class_id);
        class_info_shcool_name = (TextView) findViewById(R.id.class_info_shcool_name);
        class_info_content = (TextView) findViewById(R.id.class_info_content);
        class_info_text = (TextView) findViewById(R.id.class_info_text);
        class_info_btn = (TextView) findViewById(R.id.class_info_btn);
        // One listener serves the button and both rows and branches on view id.
        class_info_btn.setOnClickListener(onClickListener);

        class_info_class_name.setBackgroundResource(mBackground);
        class_info_shcool_name.setBackgroundResource(mBackground);

        class_info_class_name.setOnClickListener(onClickListener);
        class_info_shcool_name.setOnClickListener(onClickListener);

        // The loading state ends in getClassInfo's onFinish through showNormal, whether or not
        // parsing then succeeds.
        showLoading();
        getClassInfo();
    }

    /**
     * The request codes 100 and 101 used here must match the ones checked in onActivityResult.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            Intent intent = null;
            switch (v.getId()) {
                case R.id.class_info_class_name: // 班级名称
                    intent = new Intent(ClassInfoActivity.this, ClassNameActivity.class);
                    startActivityForResult(intent, 100);
                    break;
                case R.id.class_info_shcool_name: // 学校
                    intent = new Intent(ClassInfoActivity.this, SchoolActivity.class);
                    intent.putExtra("returnResult", true);
                    startActivityForResult(intent, 101);
                    break;
                case R.id.class_info_btn: // 解散班级
                    // Only asks for confirmation; the server call happens in dismissClass after
                    // the user confirms.
                    dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches require RESULT_OK, so a cancelled editor, where data may be null, changes
        // nothing.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String classNmae = data.getStringExtra("classNmae");
            // The label is set before the server answers, so it keeps the new name even if setName
            // then reports a failure.
            class_info_class_name.setText(classNmae);
            setName(classNmae);
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // The view shows the returned school name, but the server receives the schollId extra,
            // so setSchool posts that value as its parameter.
            class_info_shcool_name.setText(data.getStringExtra("schoolNmae"));
            String schollId = data.getStringExtra("schollId");
            setSchool(schollId);
        }
    }

    /**
     * 解散班级
     */
    private void dismiss() {
        // The first listener only closes the dialog; the second closes it and then calls
        // dismissClass to remove the class on the server.
        Alert("解散班级",
                "　　1、解散班级是一个不可逆操作，将解除班级成员关系，同时删除班级空间的所有资料！\n　　2、请提前通知班级成员备份好班级空间资料！", "取消", "确定",
                true, false, new IActionListener<Dialog>() {

                    @Override
                    public void doAction(View v, Dialog model, Object args) {
                        model.dismiss();
                    }
                }, new IActionListener<Dialog>() {

                    @Override
                    public void doAction(View v, Dialog model, Object args) {
                        model.dismiss();
                        dismissClass();// 解散班级
                    }
                });
    }

    /**
     * 解散班级
     */
    private void dismissClass() {
        // Progress dialog; LoadingDismiss in onFinish closes it on every reply, including
        // failures.
        Loading("", "请稍后...", true);
        WebClient.Post("http://api.classroom.example/WeClass/DismissClass/" + id, new WebClientAction<String>() {

            @Override
            public String onStart(WebClient http) {
                // Any exception while authorising or downloading leaves result empty. new
                // JSONObject rejects that in onFinish, so network errors end in the failure toast.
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
                LoadingDismiss();
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    // optInt gives 0 when S is missing or not numeric, so only an explicit 1
                    // counts as success.
                    int s = jsonObject.optInt("S");
                    if (s == 1) {
                        Toast toast = Toast.makeText(ClassInfoActivity.this, "解散班级成功！", Toast.LENGTH_SHORT);
                        if (!(toast instanceof Toast)) {
                            toast.show();
                        } else {
                            VdsAgent.showToast(toast);
                        }
                        // Returns the dismissed ClassId with RESULT_OK so the calling screen can
                        // drop that class, then closes this one.
                        Intent intent = new Intent();
                        intent.putExtra("ClassId", id);
                        ClassInfoActivity.this.setResult(RESULT_OK, intent);
                        ClassInfoActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowToast("解散班级失败！");
                }
            }
        });
    }

    /**
     * 修改班级名称
     *
     * @param classNmae
     */
    private void setName(final String classNmae) {
        WebClient.Post("http://api.classroom.example/WeClass/SetName", new WebClientAction<String>() {

            @Override
            public String onStart(WebClient http) {
                String result = "";
                try {
                    // Sent as form fields id and n; errors are handled the same way as in
                    // dismissClass, but both outcomes are reported here.
                    http.SetParams.put("id", id);
                    http.SetParams.put("n", classNmae);
                    Helper.RequestAuz(http);
                    result = http.Download2String();
                } catch (Exception e) {
                }
                return result;
            }

            @Override
            public void onFinish(String value) {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    int s = jsonObject.optInt("S");
                    if (s == 1) {
                        ShowToast("班级名称修改成功！");
                    } else {
                        ShowToast("班级名称修改失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowToast("班级名称修改失败！");
                }
            }
        });
    }

    /**
     * 修改学校
     *
     * @param schoolName
     */
    private void setSchool(final String schoolName) {
        WebClient.Post("http://api.classroom.example/WeClass/SetSchool", new WebClientAction<String>() {

            @Override
            public String onStart(WebClient http) {
                String result = "";
                try {
                    http.SetParams.put("id", id);
                    // Form field s carries the value passed in, which onActivityResult takes from
                    // the schollId extra.
                    http.SetParams.put("s", schoolName);
                    Helper.RequestAuz(http);
                    result = http.Download2String();
                } catch (Exception e) {
                }
                return result;
            }

            @Override
            public void onFinish(String value) {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    int s = jsonObject.optInt("S");
                    if (s == 1) {
                        ShowToast("修改学校成功！");
                    } else {
                        ShowToast("修改学校失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowToast("修改学校失败！");
                }
            }
        });
    }

    /**
     * 获取班级信息
     */
    private void getClassInfo() {
        WebClient.Get("http://api.classroom.example/WeClass/ClassInfo/" + id, new WebClientAction<String>() {

            @Override
            public String onStart(WebClient http) {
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
                // showNormal runs before parsing so the loading state ends even for an empty or
                // malformed reply; a JSONException then shows the failure toast.
                showNormal();
                try {
                    parseResult(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowToast("获取班级信息失败！");
                }
            }
        });
    }

    /**
     * 解析班级信息数据
     *
     * @param result
     * @throws JSONException
     */
    private void parseResult(String result) throws JSONException {
        // Throws JSONException for a reply that is not JSON, which getClassInfo catches.
        ClassInfoBean classInfoBean = ClassInfoBean.CreateFromJson(result);
        class_info_class_name.setText(classInfoBean.classBean.Name);
        class_info_title_view.setTitleText(classInfoBean.classBean.Name);
        class_info_class_id.setText("班级ID:" + classInfoBean.classBean.No);
        class_info_shcool_name.setText(classInfoBean.school.Name);
        class_info_content.setText(Html.fromHtml("班级简介：<br/><font color='#8e8e8e'>" + classInfoBean.classBean.Brief + "</font>"));
        // BDate is parsed with the pattern yyyy-MM-dd HH:mm:ss.SSS and shown again to the minute,
        // dropping seconds and milliseconds.
        class_info_text.setText("老师：" + classInfoBean.classBean.TeacherNum + "人" + "\n" + "学生："
                + classInfoBean.classBean.PeopleNum + "人" + "\n" + "创建时间："
                + StringHelper.DateToString(StringHelper.StringToDate(classInfoBean.classBean.BDate, "yyyy-MM-dd HH:mm:ss.SSS"), "yyyy-MM-dd HH:mm")
                + "\n" + "管理员：" + classInfoBean.creator.Name);
        // 判断是否是管理员
        if (classInfoBean.creator.ID.equals(AppEntity.getInstance().User.UserGID)) {
            // The dismiss button appears only when the creator's ID equals the logged-in user's
            // UserGID; String.equals is case-sensitive.
            class_info_btn.setVisibility(View.VISIBLE);
        } else {
            class_info_btn.setVisibility(View.GONE);
        }

        // The placeholder shows until the logo loads. resize to avatarSize plus centerCrop fills
        // the square by cropping, and CircleTransformation then makes it round.
        Picasso.with(this).load(classInfoBean.classBean.Logo).placeholder(R.drawable.img_circle_placeholder)
                .resize(avatarSize, avatarSize).centerCrop().transform(new CircleTransformation()).into(class_info_icon);
    }

}
