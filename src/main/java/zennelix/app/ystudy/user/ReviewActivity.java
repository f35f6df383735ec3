/*
 * Shows saved corrections in a tabbed pager with one tab per subject of a chosen school level,
 * plus a drop-down under the title for switching level. onCreate must call findViews before
 * initSubjects, because initSubjects rebuilds the fragments, titles and adapter in the lists that
 * findViews creates. Tapping the title toggles the drop-down. Picking a level calls initSubjects
 * and then hide, while tapping the dimmed mask only hides it. Subclasses can override NewFragment
 * to fill the same tabs with another fragment type.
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
import android.widget.RelativeLayout;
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
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;

public class ReviewActivity extends ActWebViewBase {

    private TitleView titleView;
    private RelativeLayout layout;
    private ArrayList<FragmentBase> fragmentList;
    private List<String> titles;
    private ViewPager mPager;
    private TabLayout tabLayout;
    private LinearLayout filterLayout, grade_filter_mask;
    private View maskView;
    private TextView gaoZhong, chuZhong, xiaoXue;
    private int height;
    /**
     * Shared linear timing for the slide and arrow animations, both when showing and when hiding.
     */
    private Interpolator interpolator = new LinearInterpolator();

    /**
     * Maps the three level buttons to pjhc 3, 2 and 1; hide runs after any click, even for a view
     * the switch does not list.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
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
            hide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mynote);
        findViews();

        Slidr.attachConfig(this);

        // Starts on the first level in global.Habit.PJHCNeeds when that list has entries, and
        // otherwise on level 1.
        if (global.Habit.PJHCNeeds.size() > 0)
            initSubjects(global.Habit.PJHCNeeds.get(0));
        else
            initSubjects(1);
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        // Chooses the day or night background for the root layout.
        setBackgroundResourse(layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
    }

    /**
     * The tab of one subject; MyNoteActivity shows notes instead of corrections.
     */
    protected FragmentBase NewFragment() {
        return new ReviewFragment();
    }

    private void initSubjects(int pjhc) {
        // Only pjhc 1, 2 and 3 set a title; any other value keeps the previous title but still
        // loads that level's subjects.
        switch (pjhc) {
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
        List<Subject> PJHC = SubjectBase.SubjectByPJHC(pjhc);
        // Old fragments are removed and committed with commitNow before the new adapter exists,
        // because FragmentPagerAdapter finds fragments by pager id and position, so leftovers
        // would be shown again instead of the new ones.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (FragmentBase fragment : fragmentList) {
            ft.remove(fragment);
        }
        ft.commitNow();
        fragmentList.clear();
        titles.clear();
        for (Subject entity : PJHC) {
            Bundle bundle = new Bundle();
            // Each fragment learns its subject through the "subject" argument.
            bundle.putInt("subject", entity.Id);
            FragmentBase myNoteFragment = NewFragment();
            myNoteFragment.setArguments(bundle);
            fragmentList.add(myNoteFragment);
            // The tab label is characters 2 and 3 of CName, so a name like "ABCDEF" gives "CD"; a
            // name shorter than four characters throws.
            titles.add(entity.CName.substring(2, 4));
        }
        // Keeps two pages alive on each side of the current one.
        mPager.setOffscreenPageLimit(2);
        // A fresh adapter each time makes the pager, and through setupWithViewPager the tabs,
        // rebuild from the new lists.
        mPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(mPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    private void findViews() {
        titleView = (TitleView) findViewById(R.id.video_download_title_view);

        // Left empty here; initSubjects sets the real title.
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
                // The mask's visibility is the open state: visible means the drop-down is showing,
                // so this tap closes it.
                if (grade_filter_mask.getVisibility() == View.VISIBLE) {
                    hide();
                } else {
                    grade_filter_mask.setVisibility(View.VISIBLE);
                    // The mask fades from fully transparent to black at 0x66 alpha over 200 ms,
                    // starting 100 ms after the slide begins.
                    ObjectAnimator colorAnim = ObjectAnimator.ofInt(maskView, "backgroundColor", Color.parseColor("#00000000"), Color.parseColor("#66000000"))
                            .setDuration(200);
                    colorAnim.setEvaluator(new ArgbEvaluator());
                    colorAnim.setStartDelay(100);
                    colorAnim.start();
                    // The filter starts one fixed height above its place and slides down to 0,
                    // while the title arrow turns to 180 degrees.
                    ViewHelper.setTranslationY(filterLayout, -height);
                    ViewPropertyAnimator.animate(filterLayout).translationY(0).setDuration(200).setInterpolator(interpolator).start();
                    ViewPropertyAnimator.animate(titleView.getArrowView()).rotation(180).setDuration(200).setInterpolator(interpolator).start();
                }
            }
        });
        layout = (RelativeLayout) findViewById(R.id.video_download_layout);
        fragmentList = new ArrayList<>();
        titles = new ArrayList<>();
        mPager = (ViewPager) findViewById(R.id.video_download_pager);
        tabLayout = (TabLayout) findViewById(R.id.video_download_tabs);
        grade_filter_mask = (LinearLayout) findViewById(R.id.video_download_mask);
        // Hidden at start, so the first title tap opens the drop-down.
        grade_filter_mask.setVisibility(View.GONE);
        filterLayout = (LinearLayout) findViewById(R.id.grade_filter_layout);
        maskView = findViewById(R.id.grade_filter_mask_view);
        gaoZhong = (TextView) findViewById(R.id.grade_filter_gz);
        chuZhong = (TextView) findViewById(R.id.grade_filter_cz);
        xiaoXue = (TextView) findViewById(R.id.grade_filter_xx);
        gaoZhong.setOnClickListener(onClickListener);
        chuZhong.setOnClickListener(onClickListener);
        xiaoXue.setOnClickListener(onClickListener);

        // 60dp in pixels, the offset the filter slides in from when opening.
        height = (int) Util.getInstance().dp2px(60);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hide();
            }
        });
    }

    private void hide() {
        // Closing slides the filter up by its measured height, not by the fixed 60dp used when
        // opening.
        ViewPropertyAnimator.animate(filterLayout).translationY(-filterLayout.getHeight()).setDuration(200).setInterpolator(interpolator).start();
        ViewPropertyAnimator.animate(titleView.getArrowView()).rotation(0).setDuration(200).setInterpolator(interpolator).start();
        ObjectAnimator colorAnim = ObjectAnimator.ofInt(maskView, "backgroundColor", Color.parseColor("#66000000"), Color.parseColor("#00000000")).setDuration(200);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.start();
        colorAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The mask becomes GONE only after the fade ends, so the fade-out stays visible
                // and the mask stops catching taps afterwards.
                grade_filter_mask.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads fragmentList and titles live, so both lists must keep the same length and order
     * whenever the pager asks.
     */
    class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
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
