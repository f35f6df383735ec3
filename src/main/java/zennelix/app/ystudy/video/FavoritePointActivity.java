/*
 * Shows the user's saved knowledge points as one swipeable tab per subject for a chosen school
 * level (1, 2 or 3, titled primary, junior and senior). onCreate finds the views, then loads the
 * level from the first entry of global.Habit.PJHCNeeds, or level 1 when that list is empty.
 * Tapping the title toggles an animated drop-down of three level buttons over a dimming mask.
 * Picking a level rebuilds the pages through initSubjects and closes the drop-down. PagerAdapter
 * reads fragmentList and titles directly, so initSubjects must refill both together.
 */
package zennelix.app.ystudy.video;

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
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class FavoritePointActivity extends ActivityBase {

    private TitleView titleView;
    private RelativeLayout favoritePointRoot;
    private ArrayList<Fragment> fragmentList;
    private List<String> titles;
    private ViewPager mPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_point);
        Slidr.attachConfig(this);
        findViews();
        if (global.Habit.PJHCNeeds.size() > 0)
            initSubjects(global.Habit.PJHCNeeds.get(0));
        else
            initSubjects(1);
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        setBackgroundResourse(favoritePointRoot, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
    }

    /**
     * Rebuilds the tabs for one level. A level outside 1 to 3 keeps the current title but still
     * loads whatever SubjectByPJHC returns for it.
     */
    private void initSubjects(int grade) {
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
        List<Subject> subjects = SubjectBase.SubjectByPJHC(grade);
        // Old subject fragments are removed before the list is refilled, so the FragmentManager
        // does not keep pages from the previous grade. The removal is executed at once, before
        // the new adapter is set.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        for (Fragment f : fragmentList) {
            transaction.remove(f);
        }
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
        // Both lists are cleared together and refilled in the same order, so page i's fragment and
        // title stay paired.
        fragmentList.clear();
        titles.clear();
        for (Subject subject : subjects) {
            Bundle bundle = new Bundle();
            bundle.clear();
            // Each page receives only the subject's English name; FavoritePointFragment resolves
            // the subject from it.
            bundle.putString("subject", subject.EName);
            FavoritePointFragment favFilterFragment = new FavoritePointFragment();
            favFilterFragment.setArguments(bundle);
            fragmentList.add(favFilterFragment);
            // The tab label is the two characters at indices 2 and 3 of the name, so every CName
            // must be at least four characters long or substring throws.
            titles.add(subject.CName.substring(2, 4));
        }
        // Keeps up to two pages on each side of the current one alive, so nearby subject lists are
        // not recreated on every swipe.
        mPager.setOffscreenPageLimit(2);
        // A fresh adapter is set on each rebuild, and setupWithViewPager then recreates the tabs
        // from its page titles.
        mPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(mPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    private void findViews() {
        titleView = (TitleView) findViewById(R.id.favorite_point_title_view);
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
                // The mask's visibility holds the drop-down's open or closed state: VISIBLE means
                // open.
                if (grade_filter_mask.getVisibility() == View.VISIBLE) {
                    hide();
                } else {
                    grade_filter_mask.setVisibility(View.VISIBLE);
                    // The mask fades from transparent to a translucent black over 200 ms, starting
                    // 100 ms late, while the panel slides in.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(maskView, "backgroundColor", new int[]{Color.parseColor("#00000000"), Color.parseColor("#66000000")}).setDuration(200);
                    objectAnimator.setEvaluator(new ArgbEvaluator());
                    objectAnimator.setStartDelay(100);
                    objectAnimator.start();
                    // The panel starts one fixed height (60 dp, from height) above its place and
                    // slides down to 0; hide instead uses the panel's measured height.
                    ViewHelper.setTranslationY(filterLayout, -height);
                    ViewPropertyAnimator.animate(filterLayout).translationY(0).setDuration(200).setInterpolator(interpolator).start();
                    // The arrow turns 180 degrees to mark the drop-down as open; hide turns it
                    // back to 0.
                    ViewPropertyAnimator.animate(titleView.getArrowView()).rotation(180).setDuration(200).setInterpolator(interpolator).start();
                }
            }
        });
        favoritePointRoot = (RelativeLayout) findViewById(R.id.favorite_point_root);
        fragmentList = new ArrayList<>();
        titles = new ArrayList<>();
        mPager = (ViewPager) findViewById(R.id.favorite_point_pager);
        tabLayout = (TabLayout) findViewById(R.id.favorite_point_tabs);

        grade_filter_mask = (LinearLayout) findViewById(R.id.grade_filter_mask);
        // The drop-down starts closed, which the visibility test in the title click depends on.
        grade_filter_mask.setVisibility(View.GONE);
        filterLayout = (LinearLayout) findViewById(R.id.grade_filter_layout);
        maskView = findViewById(R.id.grade_filter_mask_view);
        gaoZhong = (TextView) findViewById(R.id.grade_filter_gz);
        chuZhong = (TextView) findViewById(R.id.grade_filter_cz);
        xiaoXue = (TextView) findViewById(R.id.grade_filter_xx);
        gaoZhong.setOnClickListener(onClickListener);
        chuZhong.setOnClickListener(onClickListener);
        xiaoXue.setOnClickListener(onClickListener);
        // 60 dp converted to pixels: the offset the panel slides in from.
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

    /**
     * Closes the drop-down: the panel slides up by its current height, the arrow turns back and
     * the mask fades out, each over 200 ms.
     */
    private void hide() {
        ViewPropertyAnimator.animate(filterLayout).translationY(-filterLayout.getHeight()).setDuration(200).setInterpolator(interpolator).start();
        ViewPropertyAnimator.animate(titleView.getArrowView()).rotation(0).setDuration(200).setInterpolator(interpolator).start();
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(maskView, "backgroundColor", new int[]{Color.parseColor("#66000000"), Color.parseColor("#00000000")}).setDuration(200);
        objectAnimator.setEvaluator(new ArgbEvaluator());
        objectAnimator.start();
        objectAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The mask is set GONE only after the fade ends, so the fade stays visible; after
                // that the title click reads the drop-down as closed.
                grade_filter_mask.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The three level buttons, which onClickListener maps to levels 3, 2 and 1.
     */
    private TextView gaoZhong, chuZhong, xiaoXue;
    private LinearLayout grade_filter_mask;
    private LinearLayout filterLayout;
    private View maskView;
    private int height;

    /**
     * Reads the activity's lists on every call, so it reflects the most recent initSubjects
     * refill.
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

    private Interpolator interpolator = new LinearInterpolator();

    /**
     * Switches the level through initSubjects and then closes the drop-down, even when the view id
     * matches no case.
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
                default:
                    break;
            }
            hide();
        }
    };
}
