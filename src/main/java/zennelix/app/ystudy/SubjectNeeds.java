/*
 * Shows a list of subjects for one school stage and sends a tapped subject to a screen chosen by
 * the "SRoute" integer it was opened with. onCreate reads the route, builds the views in
 * findViews, then fills the list through initList with the first saved stage, or stage 1 if none
 * is saved. Tapping the title drops a stage filter down over a dimming mask. Picking a stage
 * reloads the list, stores the choice in global.Habit.PJHCNeeds and saves it, and hide slides the
 * filter back up.
 */
package zennelix.app.ystudy;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nightonke.boommenu.Util;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.ui.adapter.ADP_Subject;
import zennelix.app.widget.DividerItemDecoration;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.classes.ClassHomeworkActivity;
import zennelix.app.ystudy.classes.ClassHomeworkMyPublishActivity;
import zennelix.app.ystudy.classes.ClassHomeworkPublishActivity;
import zennelix.app.ystudy.classes.HomeWorkActivity;
import zennelix.app.ystudy.exam.ExamFilterActivity;
import zennelix.app.ystudy.quesfilter.QuesFilterActivity;
import zennelix.app.ystudy.reportfilter.ReportFilterActivity;
import zennelix.app.ystudy.user.DownloadedActivity;
import zennelix.app.ystudy.user.PaperMineActivity;
import zennelix.app.ystudy.video.PointVideoActivity;

public class SubjectNeeds extends ActivityBase {
    private TitleView subject_need_title_view;
    private RecyclerView recyclerview;
    private ADP_Subject recyclerAdapter;
    private List<Subject> dataResouce;
    /**
     * Read once in onCreate. It picks the destination in the item click switch and, when 5, is
     * also passed to the adapter as a flag. A value outside 1 to 10 makes a tap do nothing.
     */
    private int route;
    private RelativeLayout subjectNeedRoot;
    private LinearLayout grade_filter_mask;
    private View maskView;
    private LinearLayout filterLayout;
    private TextView gaoZhong;
    private TextView chuZhong;
    private TextView xiaoXue;

    /**
     * Pixel offset, 60dp converted in findViews, from which the filter panel slides down when
     * shown. hide uses the panel's measured height instead.
     */
    private int height;
    private Interpolator interpolator = new LinearInterpolator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subject_needs);
        route = pdata.getInt("SRoute");
        Slidr.attach(this);
        // Must run before initList, which writes to the title view, the list and the adapter
        // created here.
        findViews();
        // Only the first stored stage is used. Passing false avoids saving back the habit that was
        // just read.
        if (global.Habit.PJHCNeeds.size() > 0)
            initList(global.Habit.PJHCNeeds.get(0), false);
        else
            initList(1, true);
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        subject_need_title_view.setSkin();
        setBackgroundResourse(subjectNeedRoot, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
    }

    private void findViews() {
        subject_need_title_view = (TitleView) findViewById(R.id.subject_need_title_view);
        subject_need_title_view.setTitleText("");
        setSupportActionBar(subject_need_title_view);
        subject_need_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        subject_need_title_view.setTitleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mask's visibility serves as the filter's open state, so a title tap while it
                // is visible closes it.
                if (grade_filter_mask.getVisibility() == View.VISIBLE) {
                    hide();
                } else {
                    grade_filter_mask.setVisibility(View.VISIBLE);
                    // Fades the mask from fully transparent to translucent black over 200 ms,
                    // after a 100 ms delay. ArgbEvaluator blends each colour channel rather than
                    // interpolating the packed int.
                    ObjectAnimator anim = ObjectAnimator.ofInt(maskView, "backgroundColor", Color.parseColor("#00000000"), Color.parseColor("#66000000")).setDuration(200);
                    anim.setEvaluator(new ArgbEvaluator());
                    anim.setStartDelay(100);
                    anim.start();

                    // Places the panel 60dp above its resting spot before animating to 0, so it
                    // slides in from above. The arrow turns to 180 degrees to mark the open state,
                    // and hide turns it back to 0.
                    ViewHelper.setTranslationY(filterLayout, -height);
                    ViewPropertyAnimator.animate(filterLayout).translationY(0).setDuration(200).setInterpolator(interpolator).start();
                    ViewPropertyAnimator.animate(subject_need_title_view.getArrowView()).rotation(180).setDuration(200).setInterpolator(interpolator).start();
                }
            }
        });

        subjectNeedRoot = (RelativeLayout) findViewById(R.id.subject_need_root);
        recyclerview = (RecyclerView) findViewById(R.id.subject_need_recyclerview);
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, 1));
        dataResouce = new ArrayList<>();
        // In route 5 a row leads to one of two screens, and the handler tells them apart by the id
        // of the view it receives.
        recyclerAdapter = new ADP_Subject(this, route == 5, dataResouce, new IActionListener<Subject>() {
            @Override
            public void doAction(View view, Subject subjectArg, Object sateArgs) {
                // A fresh Bundle per tap. Every route passes the subject's EName under "subject";
                // route 2 adds the numeric Id, and routes 7 to 9 forward the ClassId this screen
                // was given.
                edata = new Bundle();
                edata.putString("subject", subjectArg.EName);
                switch (route) {
                    case 1://试题检询
                        SwitchView(QuesFilterActivity.class, edata);
                        break;
                    case 2://练习报告
                        edata.putInt("subjectID", subjectArg.Id);
                        SwitchView(ReportFilterActivity.class, edata);
                        break;
                    case 3://考试报告
                        SwitchView(ExamFilterActivity.class, edata);
                        break;
                    case 4:
                        SwitchView(DownloadedActivity.class, edata);
                        break;
                    case 5:
                        if (view.getId() == R.id.subject_paper_basket) {
                            SwitchView(PaperEdit.class, edata);
                        } else if (view.getId() == R.id.subject_paper) {
                            SwitchView(PaperMineActivity.class, edata);
                        }
                        break;
                    case 6:
                        SwitchView(PointVideoActivity.class, edata);
                        break;
                    case 7:
                        edata.putString("ClassId", pdata.getString("ClassId"));
                        SwitchView(ClassHomeworkActivity.class, edata);
                        break;
                    case 8:
                        edata.putString("ClassId", pdata.getString("ClassId"));
                        SwitchView(ClassHomeworkMyPublishActivity.class, edata);
                        break;
                    case 9:
                        edata.putString("ClassId", pdata.getString("ClassId"));
                        SwitchView(ClassHomeworkPublishActivity.class, edata);
                        break;
                    case 10:
                        SwitchView(HomeWorkActivity.class, edata);
                        break;
                }
            }
        });
        recyclerview.setAdapter(recyclerAdapter);

        grade_filter_mask = (LinearLayout) findViewById(R.id.grade_filter_mask);
        // The filter starts closed, matching the visibility check in the title click handler.
        grade_filter_mask.setVisibility(View.GONE);
        filterLayout = (LinearLayout) findViewById(R.id.grade_filter_layout);
        maskView = findViewById(R.id.grade_filter_mask_view);
        gaoZhong = (TextView) findViewById(R.id.grade_filter_gz);
        chuZhong = (TextView) findViewById(R.id.grade_filter_cz);
        xiaoXue = (TextView) findViewById(R.id.grade_filter_xx);
        gaoZhong.setOnClickListener(onClickListener);
        chuZhong.setOnClickListener(onClickListener);
        xiaoXue.setOnClickListener(onClickListener);
        height = (int) Util.getInstance().dp2px(60);
        // Tapping the dimmed area closes the filter without changing the stage.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * Shared by the three stage buttons: xiaoXue maps to 1, chuZhong to 2 and gaoZhong to 3. Each
     * reloads the list with saving, then closes the filter. An unrecognised id skips the reload
     * but still closes it.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.grade_filter_cz:
                    initList(2, true);
                     break;
                case R.id.grade_filter_gz:
                    initList(3, true);
                     break;
                case R.id.grade_filter_xx:
                    initList(1, true);
                    break;
            }
            hide();
        }
    };

    /**
     * Sets the title for stage codes 1 to 3 and leaves it unchanged for any other code. Replaces
     * the list contents with SubjectBase.SubjectByPJHC(pjhc). With isSave, PJHCNeeds is cut to
     * this one code and saved; for example, picking chuZhong stores 2, and the next onCreate opens
     * on stage 2.
     */
    private void initList(int pjhc, boolean isSave) {
        switch (pjhc) {
            case 1:
                subject_need_title_view.setTitleText("小学");
                break;
            case 2:
                subject_need_title_view.setTitleText("初中");
                break;
            case 3:
                subject_need_title_view.setTitleText("高中");
                break;
        }
        // Clearing and refilling keeps the same list object the adapter was built with. Assigning
        // a new list would leave the adapter showing the old rows.
        dataResouce.clear();
        dataResouce.addAll(SubjectBase.SubjectByPJHC(pjhc));
        recyclerAdapter.notifyDataSetChanged();
        if(isSave) {
            global.Habit.PJHCNeeds.clear();
            global.Habit.PJHCNeeds.add(pjhc);
            global.Setting.SaveHabit();
        }
    }

    /**
     * Reverses the show animation over the same 200 ms, moving the panel up by its current height.
     * The mask becomes GONE only when the fade ends, so it stays visible and clickable until then.
     */
    private void hide() {
        ViewPropertyAnimator.animate(filterLayout).translationY(-filterLayout.getHeight()).setDuration(200).setInterpolator(interpolator).start();
        ViewPropertyAnimator.animate(subject_need_title_view.getArrowView()).rotation(0).setDuration(200).setInterpolator(interpolator).start();
        ObjectAnimator anim = ObjectAnimator.ofInt(maskView, "backgroundColor", Color.parseColor("#66000000"), Color.parseColor("#00000000")).setDuration(200);
        anim.setEvaluator(new ArgbEvaluator());
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                grade_filter_mask.setVisibility(View.GONE);
            }
        });
    }
}
