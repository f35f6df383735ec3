/*
 * Asks for a class name and hands it back to the calling screen as an activity result. The save
 * text in the title bar checks the field and, if it has text, finishes with RESULT_OK and the name
 * under the 'classNmae' extra; the back arrow finishes without setting a result. On start the
 * field takes focus and the soft keyboard is toggled.
 */
package zennelix.app.ystudy.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.slidr.Slidr;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

/**
 * 班级名称输入界面
 */
public class ClassNameActivity extends ActivityBase {
    private EditText class_name_edit;
    private TitleView class_name_title_view;
    private LinearLayout class_name_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_name);
        Slidr.attach(this);
        initViews();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        setBackgroundResourse(class_name_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        setBackgroundResourse(class_name_edit, R.drawable.app_edit_text_bg, R.drawable.app_edit_text_bg_night);
    }

    private void initViews() {
        class_name_layout = (LinearLayout) findViewById(R.id.class_name_layout);

        class_name_title_view = (TitleView) findViewById(R.id.class_name_title_view);
        class_name_title_view.setTitleText("班级名称");
        class_name_title_view.setRightText("保存");
        setSupportActionBar(class_name_title_view);
        class_name_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ClassNameActivity.this.finish();
            }
        });

        class_name_title_view.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Only an empty field is refused; text made only of spaces passes and is returned.
                if (TextUtils.isEmpty(class_name_edit.getText().toString())) {
                    VdsAgent.showToast(Toast.makeText(ClassNameActivity.this, "请输入班级名称", Toast.LENGTH_SHORT));
                } else {
                    Intent intent = new Intent();
                    // Callers must read the result under this exact key spelling.
                    intent.putExtra("classNmae", class_name_edit.getText().toString());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        // The field is made focusable and focused here so the keyboard toggle below has a target.
        class_name_edit = (EditText) findViewById(R.id.class_name_edit);
        class_name_edit.setFocusable(true);
        class_name_edit.setFocusableInTouchMode(true);
        class_name_edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, showing it implicitly when hidden; nothing
        // happens when the input method manager reports it is not active.
        if (imm.isActive())
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
