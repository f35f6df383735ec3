/*
 * Lets the user pick a school grade from a grid of CheckedTextView buttons and saves it to the
 * server. initView reads the current grade, shows its name as the title, and walks the button
 * layout to check the matching button and attach the shared click listener. Clicks keep a single
 * button checked and update gradeId from the button text. The save button sends gradeId through
 * RequestTask; on success, its onPostExecute stores the grade locally, resets the habit list for
 * that grade and closes the page.
 */
package zennelix.app.ystudy.user.userinfo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.Grade;
import zennelix.app.entity.SubjectBase;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONObject;

/**
 * 年级选择页面
 */
public class UUGradeActivity extends ActivityBase {

    private TitleView ugrade_title_view;
    private CheckedTextView checkedTextView;
    private Button save;
    private LinearLayout hight_layout,middle_layout,primary_layout,primary_layout1,ugrade_layout,uugrade_buttons;

    /**
     * The grade chosen on this page, starting from the user's stored grade. It is what the save
     * button sends and what onPostExecute writes back.
     */
    private Integer gradeId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uugrade);
        Slidr.attach(this);
        initView();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        ugrade_title_view.setSkin();
        setBackgroundResourse(ugrade_layout,R.drawable.app_default_bg_gray1,R.drawable.app_default_bg_night);
        setBackgroundResourse(hight_layout,R.drawable.app_default_bg_gray1,R.drawable.app_default_bg_night);
        setBackgroundResourse(middle_layout,R.drawable.app_default_bg_gray1,R.drawable.app_default_bg_night);
        setBackgroundResourse(primary_layout,R.drawable.app_default_bg_gray1,R.drawable.app_default_bg_night);
        setBackgroundResourse(primary_layout1,R.drawable.app_default_bg_gray1,R.drawable.app_default_bg_night);
    }

    private void initView() {
        ugrade_title_view = (TitleView) findViewById(R.id.ugrade_title_view);
        save = (Button) findViewById(R.id.btn_save_grade);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Sends the current gradeId even if no button was clicked, so saving without a
                // change re-sends the stored grade.
                new RequestTask().execute( gradeId );
            }
        });
        ugrade_title_view.setTitleText("");
        setSupportActionBar(ugrade_title_view);
        ugrade_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                UUGradeActivity.this.finish();
            }
        });
        hight_layout=(LinearLayout)findViewById(R.id.hight_layout);
        middle_layout=(LinearLayout)findViewById(R.id.middle_layout);
        primary_layout=(LinearLayout)findViewById(R.id.primary_layout);
        primary_layout1=(LinearLayout)findViewById(R.id.primary_layout1);
        ugrade_layout=(LinearLayout)findViewById(R.id.ugrade_layout);
        uugrade_buttons=(LinearLayout)findViewById(R.id.uugrade_buttons);

        gradeId = global.User.Grade;
        ugrade_title_view.setTitleText(gradeName(gradeId));
        // Matching is by display text. With a grade outside 1 to 12 the title becomes the
        // placeholder 年级, and no button starts checked unless one carries that text.
        setSelectorBottonBackGround(uugrade_buttons,gradeName(gradeId));
    }

    /**
     * Recurses into nested LinearLayouts so buttons in any row are found. Every CheckedTextView
     * gets the shared listener, and the matched one is remembered so the listener can uncheck it
     * later.
     */
    private void setSelectorBottonBackGround(LinearLayout ll,String selectorGrade){
        for (int i=0;i<ll.getChildCount();i++){
            View view=ll.getChildAt(i);
            if(view instanceof CheckedTextView){
                CheckedTextView ctv=(CheckedTextView) view;
                if(selectorGrade.equals(ctv.getText())){
                    ctv.setChecked(true);
                    checkedTextView=ctv;
                }
                ctv.setOnClickListener(onClickListener);
            }else if(view instanceof LinearLayout){
                setSelectorBottonBackGround((LinearLayout) view,selectorGrade);
            }
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if(v instanceof CheckedTextView){
                CheckedTextView ctv=(CheckedTextView)v;
                // Null when no button started checked, which is why the previous button is
                // unchecked only when present.
                if (checkedTextView!=null){
                    checkedTextView.setChecked(false);
                }
                checkedTextView=ctv;
                checkedTextView.setChecked(true);
                String title=ctv.getText().toString();
                ugrade_title_view.setTitleText(title);
                // Derived from the button's text, so each label must equal a grade Name from
                // SubjectBase.Grade(); an unmatched label yields 1.
                gradeId = gradeId(title);
            }
        }
    };

    private String gradeName(int id) {
        // Only 1 through 12 are looked up. Zero, the initial value, and anything else fall back to
        // the generic label 年级.
        return id > 0 && id < 13 ? SubjectBase.GetGrade(id).Name : "年级";
    }

    private int gradeId(String title) {
        for (Grade item: SubjectBase.Grade()) {
            if(title.equals(item.Name)){
                return item.Id;
            }
        }
        return 1;
    }

    class RequestTask extends AsyncTask<Integer, android.R.integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            // Stays empty when the request throws, and onPostExecute then fails to parse it.
            String rv = "";
            try {
                //创建提交对象，指定请求路径，请求方式
                WebClient wc = new WebClient("http://api.study-app.example/Profile/UPGrade", "post");
                //提交的参数
                wc.SetParams.put("g", params[0]);
                Helper.RequestAuz(wc);
                //返回的数据
                rv = wc.Download2String();
            } catch (Exception ex) {
                LogHelper.Debug("修改年级", ex, "返回值" + rv);
            }

            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty or non-JSON body, or a missing S or M key, throws here. The catch block
                // then shows the failure toast and keeps the page open.
                JSONObject json = new JSONObject(result);
                Integer succ = json.getInt("S");
                String msg = json.getString("M");
                //保存数据
                if (succ < 1) {
                    ShowToast(msg);
                } else {
                    ShowToast("年级修改成功");
                    global.User.Grade = gradeId;
                    global.Setting.SaveAccount();
                    // A positive value replaces the whole PJHCNeeds list with that single entry;
                    // zero or less leaves the habit settings untouched.
                    int pjh = SubjectBase.PJHCByGrade(gradeId);
                    if (pjh > 0) {
                        global.Habit.PJHCNeeds.clear();
                        global.Habit.PJHCNeeds.add(pjh);
                        global.Setting.SaveHabit();
                    }
                    // Closes the page only on success. On a failure reply, the message from M is
                    // shown and the user can try again.
                    finish();
                }
            } catch (Exception ex) {
                ShowToast("亲亲！数据加载失败，请刷新重试");
                LogHelper.Debug("修改年级",ex);
            }
        }
    }

}
