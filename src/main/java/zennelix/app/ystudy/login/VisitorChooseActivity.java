/*
 * Shows a screen where a visitor picks a role and a grade from two radio groups, and records
 * MobclickAgent analytics events as they choose. onCreate inflates the layout, findviews wires the
 * title bar, the confirm button and both group listeners, and then the confirm button is made
 * unclickable. Each group listener paints the newly checked button white and the previously
 * checked one black, and keeps the checked id in its own field. Once both groups have a stored id,
 * the confirm button gets its active background and becomes clickable. Pressing it only logs a
 * submit event and a per-grade event.
 */
package zennelix.app.ystudy.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import zennelix.app.bill.AppEntity;
import zennelix.app.entity.SubjectBase;
import zennelix.app.widget.MyRadioGroup;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class VisitorChooseActivity extends ActivityBase {

    private TextView goindex, gologin;
    private RadioButton radioButton;
    private RadioButton radioButton1;
    private RadioGroup radioGroup1;
    private MyRadioGroup radioGroup2;
    private LinearLayout sure;
    private Intent intent;
    /**
     * Text of the checked role button, compared against the three role labels in the role
     * listener.
     */
    private String role;
    /**
     * -1 means no role button has been checked yet, and the listener treats the next change as the
     * first selection.
     */
    private int checkedRadioButtonId = -1;
    /**
     * Same sentinel as checkedRadioButtonId, but for the grade group.
     */
    private int checkedRadioButtonId1 = -1;
    /**
     * Set to 1, 2 or 3 when the role text matches one of the three labels, and left unchanged for
     * any other text.
     */
    private int t;
    /**
     * Grade Id looked up from the checked grade button's text; it is appended to the per-grade
     * event name, so Id 7 gives "VisitorChooseActivity_grade7".
     */
    private int grade;


    /*****************************************************************************
     *     基类方法                                                               *
     *****************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);
        findviews();
        // Must come after findviews, because setOnClickListener there makes the view clickable
        // again and would undo an earlier disable.
        sure.setClickable(false);

        // evMap lives on a shared singleton, so Type is written again before every event to make
        // sure it names this screen.
        AppEntity.getInstance().evMap.put("Type", "VisitorChooseActivity");
        MobclickAgent.onEventValue(VisitorChooseActivity.this, "VisitorChooseActivity_page", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
    }

    /*****************************************************************************
     *     Control事件                                                           *
     *****************************************************************************/
    private void findviews() {


        goindex = (TextView) findViewById(R.id.titleL);
        gologin = (TextView) findViewById(R.id.titleR);

        gologin.setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.titleM);
        title.setText("身份和年级");

        goindex.setVisibility(View.GONE);

        sure = (LinearLayout) findViewById(R.id.register_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                AppEntity.getInstance().evMap.put("Type", "VisitorChooseActivity");
                MobclickAgent.onEventValue(VisitorChooseActivity.this, "VisitorChooseActivity_submit", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));

                AppEntity.getInstance().evMap.put("Type", "VisitorChooseActivity");
                MobclickAgent.onEventValue(VisitorChooseActivity.this, "VisitorChooseActivity_grade" + grade, AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
            }

        });


        radioGroup1 = (RadioGroup) findViewById(R.id.register_role_radiogroup);
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {

                // arg1 is the newly checked id, and the button is fetched so its label text can be
                // read.
                radioButton = (RadioButton) findViewById(arg1);
                role = radioButton.getText().toString();

                // Roles are matched on the visible label text, so changing those strings in the
                // layout changes which branch runs.
                if (role.equals("学生")) {
                    AppEntity.getInstance().evMap.put("Type", "VisitorChooseActivity");
                    MobclickAgent.onEventValue(VisitorChooseActivity.this, "VisitorChooseActivity_student", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));

                    t = 1;
                } else if (role.equals("老师")) {
                    AppEntity.getInstance().evMap.put("Type", "VisitorChooseActivity");
                    MobclickAgent.onEventValue(VisitorChooseActivity.this, "VisitorChooseActivity_teacher", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));

                    t = 2;
                } else if (role.equals("家长")) {
                    AppEntity.getInstance().evMap.put("Type", "VisitorChooseActivity");
                    MobclickAgent.onEventValue(VisitorChooseActivity.this, "VisitorChooseActivity_jiazhang", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));

                    t = 3;
                }

                // On the first selection the new id is also stored as the previous id, so the
                // lookup below finds the same button.
                if (checkedRadioButtonId == -1) {
                    checkedRadioButtonId = arg1;
                    radioButton.setTextColor(getResources().getColor(R.color.white));
                }
                // The previous button is painted black before the new one is painted white, so on
                // a first selection (both are the same button) it ends up white.
                radioButton1 = (RadioButton) findViewById(checkedRadioButtonId);
                radioButton1.setTextColor(getResources().getColor(R.color.myblack));
                radioButton.setTextColor(getResources().getColor(R.color.white));
                checkedRadioButtonId = arg1;

                // Enabling is one-way: nothing in this class makes the button unclickable again
                // after both groups have a selection.
                if (checkedRadioButtonId != -1 && checkedRadioButtonId1 != -1) {
                    sure.setBackgroundResource(R.drawable.selector_login_btn_bg);
                    sure.setClickable(true);
                }
            }

        });

        radioGroup2 = (MyRadioGroup) findViewById(R.id.register_grade_radiogroup);

        radioGroup2.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup radioGroup2, int i) {
                radioButton = (RadioButton) findViewById(i);
                // The grade Id comes from SubjectBase.GetGrade matching the button's label text.
                grade = SubjectBase.GetGrade(radioButton.getText().toString()).Id;

                if (checkedRadioButtonId1 == -1) {
                    checkedRadioButtonId1 = i;
                    radioButton.setTextColor(getResources().getColor(R.color.white));
                }
                // Same repaint order as the role group: the old button goes black first, then the
                // new one goes white.
                radioButton1 = (RadioButton) findViewById(checkedRadioButtonId1);
                radioButton1.setTextColor(getResources().getColor(R.color.myblack));
                radioButton.setTextColor(getResources().getColor(R.color.white));
                checkedRadioButtonId1 = i;

                if (checkedRadioButtonId != -1 && checkedRadioButtonId1 != -1) {
                    sure.setBackgroundResource(R.drawable.selector_login_btn_bg);
                    sure.setClickable(true);
                }
            }
        });


    }
}
