/*
 * Shows a user's favorites as one swipeable page per subject, with the pages for a single grade
 * shown at a time. Tapping the title toggles a drop-down grade panel. Picking a grade calls
 * initSubjects, which throws away the current FavoriteFragment pages and builds new ones from
 * SubjectBase for that grade. onCreate must call findViews before initSubjects, because findViews
 * creates the lists and views that initSubjects fills. Whether the panel is open is held only in
 * the visibility of grade_filter_mask. hide() sets it back to GONE once its fade-out ends.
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
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class FavoriteFilterActivity extends ActivityBase {
    private List<String> titles;
    private ArrayList<Fragment> fragmentList;
    private ViewPager mPager;
    private TabLayout tabLayout;
    private Interpolator interpolator = new LinearInterpolator();
    private TitleView titleView;
    private View maskView;
    private TextView gaoZhong, chuZhong, xiaoXue;
    private LinearLayout grade_filter_mask;
    private LinearLayout filterLayout;
    /**
     * Pixel value of 60dp, set in findViews; the panel starts this far above its resting place
     * when it slides open.
     */
    private int height;
    /**
     * Read from the "ft" extra in onCreate and passed unchanged to every fragment as "ftype".
     */
    private int favType = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_filter);
        Slidr.attachConfig(this);
        // Bundle.getInt gives 0 when "ft" is absent, which matches the field's default.
        favType=pdata.getInt("ft");
        findViews();
        // The first PJHCNeeds entry picks the starting grade; an empty list falls back to grade 1,
        // titled 小学.
        if (global.Habit.PJHCNeeds.size() > 0) {
            initSubjects(global.Habit.PJHCNeeds.get(0));
        } else {
            initSubjects(1);
        }
        init();

    }

    private void init() {

    }

    private void initSubjects(final int grade) {
        // Only grades 1 to 3 change the title; any other value leaves the empty title set in
        // findViews.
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
        }
        List<Subject> subjects = SubjectBase.SubjectByPJHC(grade);
        // Old fragments are removed first because FragmentPagerAdapter finds existing fragments by
        // position. Without this, page 0 of the new grade would show the old grade's fragment.
        // commitNow removes them at once, before the new adapter is attached.
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        for (Fragment fragment:fragmentList) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.commitNow();
        fragmentList.clear();
        titles.clear();
        for (Subject subject :
                subjects) {
            Bundle bundle = new Bundle();
            bundle.putString("subjectEN", subject.EName);
            bundle.putInt("subjectId", subject.Id);
            bundle.putString("subjectCN", subject.CName);
            bundle.putInt("ftype",favType);
            FavoriteFragment examMyFragment = new FavoriteFragment();
            examMyFragment.setArguments(bundle);
            fragmentList.add(examMyFragment);
            // The tab label is characters 2 and 3 of CName, so each CName must be at least four
            // characters long or substring throws.
            titles.add(subject.CName.substring(2, 4));
        }
        // Keeps two pages on each side of the current one alive while swiping.
        mPager.setOffscreenPageLimit(2);
        // A new adapter is attached on every call so that the pager and the tabs pick up the
        // rebuilt lists.
        mPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(mPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    private void findViews() {
        titleView = (TitleView) findViewById(R.id.favfilter_my_title_view);
        titleView.setTitleText("");
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteFilterActivity.this.finish();
            }
        });
        titleView.setTitleClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible mask means the panel is open. While hide's fade is still running the
                // mask is still VISIBLE, so a tap then calls hide again.
                if (grade_filter_mask.getVisibility() == View.VISIBLE) {
                    hide();
                } else {
                    grade_filter_mask.setVisibility(View.VISIBLE);
                    // Fades the mask from transparent to translucent black after a 100ms delay.
                    // ArgbEvaluator blends each colour channel on its own instead of treating the
                    // colour as one integer.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(maskView, "backgroundColor", Color.parseColor("#00000000"), Color.parseColor("#66000000")).setDuration(200);
                    objectAnimator.setEvaluator(new ArgbEvaluator());
                    objectAnimator.setStartDelay(100);
                    objectAnimator.start();
                    // The panel is moved up by height (60dp) and slides down to 0 while the title
                    // arrow turns 180 degrees; hide() reverses both.
                    ViewHelper.setTranslationY(filterLayout, -height);
                    ViewPropertyAnimator.animate(filterLayout).translationY(0).setDuration(200).setInterpolator(interpolator).start();
                    ViewPropertyAnimator.animate(titleView.getArrowView()).rotation(180).setDuration(200).setInterpolator(interpolator).start();

                }
            }
        });

        fragmentList = new ArrayList<Fragment>();
        titles = new ArrayList<String>();
        mPager = (ViewPager) findViewById(R.id.favfilter_my_pager);
        tabLayout = (TabLayout) findViewById(R.id.favfilter_my_tabs);
        grade_filter_mask = (LinearLayout) findViewById(R.id.favfilter_my_mask);
        // The panel starts closed.
        grade_filter_mask.setVisibility(View.GONE);
        filterLayout = (LinearLayout) findViewById(R.id.grade_filter_layout);
        maskView = (View) findViewById(R.id.grade_filter_mask_view);
        gaoZhong = (TextView) findViewById(R.id.grade_filter_gz);
        chuZhong = (TextView) findViewById(R.id.grade_filter_cz);
        xiaoXue = (TextView) findViewById(R.id.grade_filter_xx);
        gaoZhong.setOnClickListener(onClickListener);
        chuZhong.setOnClickListener(onClickListener);
        xiaoXue.setOnClickListener(onClickListener);
        height = (int) Util.getInstance().dp2px(60);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
    }

    /**
     * The three grade labels map to grades 3, 2 and 1; any click rebuilds the pages for that grade
     * and then closes the panel.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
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

    private void hide() {
        // Slides up by the panel's measured height, not by the 60dp used when opening.
        ViewPropertyAnimator.animate(filterLayout).translationY(-filterLayout.getHeight()).setDuration(200).setInterpolator(interpolator).start();
        ViewPropertyAnimator.animate(titleView.getArrowView()).rotation(0).setDuration(200).setInterpolator(interpolator).start();
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(maskView, "backgroundColor", Color.parseColor("#66000000"), Color.parseColor("#00000000")).setDuration(200);
        objectAnimator.setEvaluator(new ArgbEvaluator());
        objectAnimator.start();
        // The mask goes GONE only when the fade ends, so the fade stays visible; that change is
        // what marks the panel as closed.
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
     * Reads fragmentList and titles live, so those lists must only change as in initSubjects,
     * where a new adapter is attached afterwards.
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
