/*
 * Lists offline reports in swipeable tabs, one tab per subject of the chosen school stage, and
 * lets the user switch stage from a panel that drops down under the title. onCreate builds the
 * views and then calls initSubjects for the first stage in global.Habit.PJHCNeeds. initSubjects
 * rebuilds the shared fragmentList and titles and attaches a fresh PagerAdapter that reads both
 * lists. Clicking the title opens the panel with a slide, a mask fade and an arrow turn, and
 * hide() plays them in reverse. A stage button reloads the tabs and then closes the panel.
 */
package zennelix.app.ystudy.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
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
import zennelix.app.slidr.Slidr;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActWebViewBase;
import zennelix.app.ystudy.R;

public class OfflineReportActivity extends ActWebViewBase {
    private LinearLayout filterLayout;
    private TextView gaoZhong, chuZhong, xiaoXue;
    private View maskView;
    private ViewPager mPager;
    /**
     * Pixel size of 60dp, set in findViews; the panel starts this far above its resting place each
     * time it slides open.
     */
    private int height;
    private LinearLayout grade_filter_mask;
    private TabLayout tabLayout;
    private ArrayList<Fragment> fragmentList;
    private List<String> titles;
    /**
     * One linear interpolator is shared by every slide and rotation, so all of them move at a
     * constant speed.
     */
    private Interpolator interpolator = new LinearInterpolator();
    private TitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preport_offline);
        Slidr.attachConfig(this);
        findViews();
        // An empty PJHCNeeds list falls back to stage 1, which the switch in initSubjects titles
        // as 小学.
        if (global.Habit.PJHCNeeds.size() > 0) {
            initSubjects(global.Habit.PJHCNeeds.get(0));
        } else {
            initSubjects(1);
        }
    }

    //根据学段加载科目
    private void initSubjects(int grade) {
        // Only stages 1, 2 and 3 set a title; any other value leaves the current title (empty on
        // the first load), but subjects are still loaded for it.
        switch (grade) {
            case 1:
                titleView.setTitleText("小学");
                break;
            case 2:
                titleView.setTitleText("初中");
                break;
            case 3:
                titleView.setTitleText("高中");
                break;
            default:
                break;
        }
        List<Subject> mlist = SubjectBase.SubjectByPJHC(grade);
        // FragmentPagerAdapter reuses fragments it finds already added for a position, so the old
        // stage's fragments are removed first. commitNow applies the removal at once, before the
        // new adapter is attached.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragmentList) {
            transaction.remove(fragment);
        }
        transaction.commitNow();
        fragmentList.clear();
        titles.clear();
        for (Subject model : mlist) {
            Bundle data = new Bundle();
            data.putString("subject", model.EName);
            data.putInt("subjectId", model.Id);
            OfflineReportFragment ef = new OfflineReportFragment();
            ef.setArguments(data);
            fragmentList.add(ef);
            // The tab label is the two characters at indices 2 and 3 of CName, so a CName shorter
            // than four characters throws here.
            titles.add(model.CName.substring(2, 4));
        }
        // Keeps two pages on each side of the current one alive, so nearby subject lists are not
        // rebuilt on every swipe.
        mPager.setOffscreenPageLimit(2);
        // A new adapter is set on every stage change so the pager and tabs pick up the rebuilt
        // lists.
        mPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(mPager);
        // 0 is TabLayout.MODE_SCROLLABLE, which lets many subject tabs scroll sideways instead of
        // being squeezed.
        tabLayout.setTabMode(0);
    }

    private void findViews() {
        titleView = (TitleView) findViewById(R.id.report_download_title_view);
        titleView.setTitleText("");
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        titleView.setTitleClick(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The mask's visibility is the open/closed flag. hide() sets it to GONE only after
                // its fade ends, so a click during the closing fade still counts as open and calls
                // hide() again.
                if (grade_filter_mask.getVisibility() == View.VISIBLE) {
                    hide();
                } else {
                    grade_filter_mask.setVisibility(View.VISIBLE);
                    // The mask fades from transparent to 0x66 alpha black (about 40%) over 200ms,
                    // after a 100ms delay. ArgbEvaluator is needed because ofInt alone would
                    // interpolate the packed colour as a plain number and give wrong colours in
                    // between.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(maskView, "backgroundColor",
                            new int[]{Color.parseColor("#00000000"), Color.parseColor("#66000000")}).setDuration(200);
                    objectAnimator.setEvaluator(new ArgbEvaluator());
                    objectAnimator.setStartDelay(100);
                    objectAnimator.start();
                    // The panel is moved 60dp above its place and then slides down to 0, while the
                    // title arrow turns 180 degrees to mark the open state.
                    ViewHelper.setTranslationY(filterLayout, -height);
                    ViewPropertyAnimator.animate(filterLayout).translationY(0).setDuration(200).setInterpolator(interpolator).start();
                    ViewPropertyAnimator.animate(titleView.getArrowView()).rotation(180).setDuration(200).setInterpolator(interpolator).start();
                }
            }
        });
        // The lists are created here, before initSubjects loops over fragmentList, which is why
        // onCreate calls findViews first.
        fragmentList = new ArrayList<>();
        titles = new ArrayList<>();
        mPager = (ViewPager) findViewById(R.id.report_download_pager);
        tabLayout = (TabLayout) findViewById(R.id.report_download_tabs);
        maskView = findViewById(R.id.grade_filter_mask_view);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hide();
            }
        });
        grade_filter_mask = (LinearLayout) findViewById(R.id.exam_my_mask);
        // The panel starts closed, so the first title click takes the opening branch.
        grade_filter_mask.setVisibility(View.GONE);

        height = (int) Util.getInstance().dp2px(60);
        filterLayout = (LinearLayout) findViewById(R.id.grade_filter_layout);

        gaoZhong = (TextView) findViewById(R.id.grade_filter_gz);
        chuZhong = (TextView) findViewById(R.id.grade_filter_cz);
        xiaoXue = (TextView) findViewById(R.id.grade_filter_xx);

        gaoZhong.setOnClickListener(onClickListener);
        chuZhong.setOnClickListener(onClickListener);
        xiaoXue.setOnClickListener(onClickListener);
    }

    private void hide() {

        // Closing slides the panel up by its measured height, not by the stored 60dp.
        ViewPropertyAnimator.animate(filterLayout).translationY(-filterLayout.getHeight()).setDuration(200).setInterpolator(interpolator).start();
        ViewPropertyAnimator.animate(titleView.getArrowView()).rotation(0).setDuration(200).setInterpolator(interpolator).start();

        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(maskView, "backgroundColor",
                new int[]{Color.parseColor("#66000000"), Color.parseColor("#00000000")}).setDuration(200);
        objectAnimator.setEvaluator(new ArgbEvaluator());
        objectAnimator.start();
        // The listener is added just after start(), but the end still reaches it because the fade
        // finishes on later frames. Setting GONE only at the end keeps the fade visible.
        objectAnimator.addListener(new AnimatorListenerAdapter() {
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

    /**
     * All three stage buttons share this listener: 小学, 初中 and 高中 map to stages 1, 2 and 3. An id
     * outside the switch only closes the panel.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.grade_filter_xx:
                    initSubjects(1);
                    break;

                case R.id.grade_filter_cz:
                    initSubjects(2);
                    break;

                case R.id.grade_filter_gz:
                    initSubjects(3);
                    break;
            }
            hide();
        }
    };

    /**
     * The adapter has no lists of its own; it reads the activity's fragmentList and titles
     * directly, so they must only change just before a new adapter is set, as initSubjects does.
     */
    class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);//显示第几个页面
        }

        @Override
        public int getCount() {
            return fragmentList.size();//有几个页面
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }
}
