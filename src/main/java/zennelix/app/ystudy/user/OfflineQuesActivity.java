/*
 * Lists offline questions grouped by school grade, with one tab per subject in a ViewPager.
 * onCreate calls findViews before initSubjects, because initSubjects iterates the fragment and
 * title lists that findViews creates. Tapping the title toggles an animated grade filter under it.
 * Picking a grade calls initSubjects again to replace every tab and then closes the filter through
 * hide. PagerAdapter reads fragmentList and titles directly, so those two lists must stay the same
 * length and in the same order.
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

public class OfflineQuesActivity extends ActWebViewBase
{
    /**
     * One OfflineQuesFragment per subject of the current grade, at the same index as its tab title
     * in titles.
     */
    private ArrayList<Fragment> fragmentList;

    private TabLayout tabLayout;
    private ViewPager mPager;//ViewPager
    private List<String> titles;
    private TitleView titleView;
    private View maskView;
    private LinearLayout grade_filter_mask, filterLayout;
    /**
     * Shared by all slide and rotate animations so that open and close run at a constant speed.
     */
    private Interpolator interpolator = new LinearInterpolator();
    /**
     * 60dp converted to pixels, used as the start offset when the filter slides in. hide instead
     * uses the laid-out height of the filter.
     */
    private int height;
    private TextView gaoZhong;
    private TextView chuZhong;
    private TextView xiaoXue;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ques_offline);
        Slidr.attachConfig(this);
        findViews();
        // Starts on the first grade in the user's habit list, or on grade 1 when the list is
        // empty.
        if (global.Habit.PJHCNeeds.size() > 0)
            initSubjects(global.Habit.PJHCNeeds.get(0));
        else
            initSubjects(1);
    }

    private void initSubjects(int grade)
    {
        // Grades 1, 2 and 3 set the title. Any other value leaves the title unchanged but still
        // loads that grade's subjects.
        switch (grade)
        {
            case 1:
                titleView.setTitleText("小学");
                break;
            case 2:
                titleView.setTitleText("初中");
                break;
            case 3:
                titleView.setTitleText("高中");
                break;
        }
        List<Subject> subjects = SubjectBase.SubjectByPJHC(grade);

        // Old fragments are removed from the fragment manager and the removal is committed at
        // once. Only then are the lists cleared, so the new adapter does not pick up stale
        // fragments.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragmentList)
            transaction.remove(fragment);
        transaction.commitNow();
        fragmentList.clear();
        titles.clear();

        for (Subject subject : subjects)
        {
            Bundle bundle = new Bundle();
            bundle.putString("subject", subject.EName);
            bundle.putInt("subjectId", subject.Id);
            OfflineQuesFragment examMyFragment = new OfflineQuesFragment();
            examMyFragment.setArguments(bundle);
            fragmentList.add(examMyFragment);
            // Tab titles are the characters at positions 2 and 3 of the subject's Chinese name. A
            // name shorter than 4 characters throws StringIndexOutOfBoundsException.
            titles.add(subject.CName.substring(2, 4));
        }

        // Keeps up to two pages on each side of the current tab alive, so switching between nearby
        // subjects does not rebuild them.
        mPager.setOffscreenPageLimit(2);
        // A fresh adapter is set on every grade change so the pager re-reads the new lists.
        mPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(mPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    private void findViews()
    {
        titleView = (TitleView) findViewById(R.id.ques_offiline_title_view);
        titleView.setTitleText("");
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            @Instrumented
            public void onClick(View v)
            {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        titleView.setTitleClick(new View.OnClickListener()
        {
            @Override
            @Instrumented
            public void onClick(View v)
            {
                VdsAgent.onClick(this, v);
                // The same title tap opens the filter when it is hidden and closes it when it is
                // shown.
                if (grade_filter_mask.getVisibility() == View.VISIBLE)
                {
                    hide();
                }
                else
                {
                    grade_filter_mask.setVisibility(View.VISIBLE);
                    // The mask fades from fully transparent to a translucent dark color after a
                    // 100 ms delay, while the filter slides down from above and the arrow turns
                    // 180 degrees.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(maskView, "backgroundColor", Color.parseColor("#00000000"), Color.parseColor("#66000000")).setDuration(200);
                    objectAnimator.setEvaluator(new ArgbEvaluator());
                    objectAnimator.setStartDelay(100);
                    objectAnimator.start();
                    ViewHelper.setTranslationY(filterLayout, -height);
                    ViewPropertyAnimator.animate(filterLayout).translationY(0).setDuration(200).setInterpolator(interpolator).start();
                    ViewPropertyAnimator.animate(titleView.getArrowView()).rotation(180).setDuration(200).setInterpolator(interpolator).start();
                }
            }
        });

        // Created here, before onCreate calls initSubjects, which iterates and clears these lists.
        fragmentList = new ArrayList<Fragment>();
        titles = new ArrayList<String>();

        mPager = (ViewPager) findViewById(R.id.ques_offline_pager);
        tabLayout = (TabLayout) findViewById(R.id.ques_offline_tabs);

        maskView = findViewById(R.id.grade_filter_mask_view);
        // Tapping the dimmed area outside the filter closes it without changing the grade.
        maskView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @Instrumented
            public void onClick(View v)
            {
                VdsAgent.onClick(this, v);
                hide();
            }
        });
        grade_filter_mask = (LinearLayout) findViewById(R.id.exam_my_mask);
        // The filter starts hidden. Its visibility is the state the title click checks.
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


    /**
     * A field initializer, so it already exists when findViews attaches it to the three grade
     * buttons.
     */
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        @Instrumented
        public void onClick(View v)
        {
            VdsAgent.onClick(this, v);
            switch (v.getId())
            {
                case R.id.grade_filter_gz:
                    initSubjects(3);
                    break;
                case R.id.grade_filter_cz:
                    initSubjects(2);
                    break;
                case R.id.grade_filter_xx:
                    initSubjects(1);
                    break;
            }
            // Runs even for an unknown id, so any click on this listener closes the filter.
            hide();
        }
    };

    private void hide()
    {
        // The reverse of the opening animation. The filter slides up by its measured height, the
        // arrow turns back to 0 and the mask fades out.
        ViewPropertyAnimator.animate(filterLayout).translationY(-filterLayout.getHeight()).setDuration(200).setInterpolator(interpolator).start();
        ViewPropertyAnimator.animate(titleView.getArrowView()).rotation(0).setDuration(200).setInterpolator(interpolator).start();
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(maskView, "backgroundColor", Color.parseColor("#66000000"), Color.parseColor("#00000000")).setDuration(200);
        objectAnimator.setEvaluator(new ArgbEvaluator());
        objectAnimator.start();
        objectAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                // The mask is hidden only when the fade ends, so the fade stays visible and the
                // next title tap sees the filter as closed.
                grade_filter_mask.setVisibility(View.GONE);
            }
        });
    }

    // FragmentPager的适配器
    class PagerAdapter extends FragmentPagerAdapter
    {

        public PagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos)
        {
            // Served straight from fragmentList, which initSubjects rebuilds before setting a new
            // adapter.
            return fragmentList.get(pos);
        }

        @Override
        public int getCount()
        {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Reads titles, which must match fragmentList index for index.
            return titles.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            super.setPrimaryItem(container, position, object);
        }
    }
}
