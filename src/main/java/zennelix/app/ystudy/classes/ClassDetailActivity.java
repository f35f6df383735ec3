/*
 * Reads the class id, name and number, fills the header, and gives six rows the theme's touch
 * background and one shared listener. The listener routes by row id: homework, my publish and
 * publish go through SubjectNeeds with a route code, members and invite open directly, and info
 * opens for a result. onActivityResult passes a dismissal back to this screen's own caller.
 */
package zennelix.app.ystudy.classes;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.entity.Subject;
import zennelix.app.slidr.Slidr;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.SubjectNeeds;

/**
 * One class's hub: its homework, the homework I published, publishing, members, invite and the
 * class info. Extras: ClassId, className, classNo. Returns RESULT_OK with ClassId when the class
 * was dismissed from the info screen, so ClassActivity drops it.
 */
public class ClassDetailActivity extends ActivityBase {

    private TitleView class_detail_title_view;
    private LinearLayout class_detail_layout;
    private TextView class_detail_name, class_detail_no;
    private String classId, className;
    private int classNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_detail);
        Slidr.attach(this);

        classId = pdata.getString("ClassId");
        className = pdata.getString("className");
        classNo = pdata.getInt("classNo");
        initView();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        class_detail_title_view.setSkin();
        setBackgroundResourse(class_detail_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
    }

    private void initView() {
        class_detail_layout = (LinearLayout) findViewById(R.id.class_detail_layout);
        class_detail_title_view = (TitleView) findViewById(R.id.class_detail_title_view);
        // Falls back to a generic title when no name was passed. The name line below is simply
        // left empty in that case.
        class_detail_title_view.setTitleText(className == null ? "班级" : className);
        setSupportActionBar(class_detail_title_view);
        class_detail_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        class_detail_name = (TextView) findViewById(R.id.class_detail_name);
        class_detail_no = (TextView) findViewById(R.id.class_detail_no);
        class_detail_name.setText(className);
        class_detail_no.setText("班级号：" + classNo);

        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, resourceId holds the drawable of the theme's
        // selectableItemBackground, so every row gets the theme's press feedback.
        getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        int[] rows = {R.id.class_detail_homework, R.id.class_detail_my_publish, R.id.class_detail_publish,
                R.id.class_detail_member, R.id.class_detail_invite, R.id.class_detail_info};
        // Each id must exist in the layout, or findViewById returns null and setBackgroundResource
        // fails.
        for (int id : rows) {
            View row = findViewById(id);
            row.setBackgroundResource(typedValue.resourceId);
            row.setOnClickListener(onClickListener);
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // A fresh bundle per click always carries ClassId. The branches only add a route code.
            Bundle bundle = new Bundle();
            bundle.putString("ClassId", classId);
            switch (v.getId()) {
                case R.id.class_detail_homework:
                    // The homework screens work per subject, so SubjectNeeds asks for one first.
                    bundle.putInt(Subject.ROUTE_NAME, Subject.ROUTE_CLASS_HOMEWORK);
                    SwitchView(SubjectNeeds.class, bundle);
                    break;
                case R.id.class_detail_my_publish:
                    bundle.putInt(Subject.ROUTE_NAME, Subject.ROUTE_CLASS_MY_PUBLISH);
                    SwitchView(SubjectNeeds.class, bundle);
                    break;
                case R.id.class_detail_publish:
                    bundle.putInt(Subject.ROUTE_NAME, Subject.ROUTE_CLASS_PUBLISH);
                    SwitchView(SubjectNeeds.class, bundle);
                    break;
                case R.id.class_detail_member:
                    SwitchView(ClassMemberActivity.class, bundle);
                    break;
                case R.id.class_detail_invite:
                    SwitchView(ClassInviteActivity.class, bundle);
                    break;
                case R.id.class_detail_info:
                    // Request code 101 lets onActivityResult tell the info screen's answer apart
                    // from others.
                    startActivityForResult(new Intent(ClassDetailActivity.this, ClassInfoActivity.class).putExtras(bundle), 101);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ClassInfoActivity answers RESULT_OK with ClassId only after the class was dismissed.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // Passes the same ClassId up and closes, so the hub is not left open for a class that
            // is gone.
            setResult(RESULT_OK, new Intent().putExtra("ClassId", data.getStringExtra("ClassId")));
            finish();
        }
    }
}
