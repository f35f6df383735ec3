/*
 * Shows exam records for one school level as swipeable subject tabs, with a drop-down panel under
 * the title for switching level. initSubjects removes the current page fragments and builds one
 * ExamMyFragment per subject of the chosen grade, then rebinds the ViewPager and TabLayout.
 * Tapping the title slides the panel open; choosing a level, tapping the dimmed mask or tapping
 * the title again runs hide(). The activity is also each fragment's LoadInterface, so a fragment's
 * delete request shows and closes the activity's loading dialog.
 */
package zennelix.app.ystudy.exam;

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

public class ExamMyActivity extends ActivityBase implements ExamMyFragment.LoadInterface {

    private TitleView titleView;
    private RelativeLayout layout;
    private ArrayList<Fragment> fragmentList;
    private ViewPager mPager;
    private List<String> titles;
    private TabLayout tabLayout;
    private LinearLayout grade_filter_mask;
    private View maskView;
    private LinearLayout filterLayout;
    private TextView gaoZhong, chuZhong, xiaoXue;
    /**
     * Distance in pixels (60dp, set in findViews) above its resting place from which the panel
     * slides in when opened.
     */
    private int height;

    /**
     * One linear interpolator shared by the slides and rotations, so the panel and arrow move at a
     * constant rate together.
     */
    private Interpolator interpolator = new LinearInterpolator();
    /**
     * Maps each level button to its grade number (gz 3, cz 2, xx 1) and rebuilds the tabs for it;
     * any other view id only closes the panel.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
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

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_my);
        Slidr.attachConfig(this);
        findViews();
        // The first entry of global.Habit.PJHCNeeds picks the starting grade; with an empty list
        // the screen opens on grade 1.
        if (global.Habit.PJHCNeeds.size() > 0) {
            initSubjects(global.Habit.PJHCNeeds.get(0));
        } else {
            initSubjects(1);
        }
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        // Puts the root layout on the drawable matching the current day or night skin.
        setBackgroundResourse(layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
    }

    /**
     * Grades 1, 2 and 3 each set one of the three title texts; any other value leaves the title
     * unchanged but still loads SubjectBase's subjects for it.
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
        }
        List<Subject> subjects = SubjectBase.SubjectByPJHC(grade);
        // Old fragments are removed and executed at once before the new adapter is set, because
        // FragmentPagerAdapter finds a page's fragment by a tag built from the pager id and
        // position; a leftover fragment at position 0 would be reused instead of getItem's new
        // one.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragmentList) {
            transaction.remove(fragment);
        }
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
        fragmentList.clear();
        titles.clear();
        for (Subject subject : subjects) {
            Bundle bundle = new Bundle();
            // Each page learns its subject only through this argument; ExamMyFragment falls back
            // to "math" when it is empty.
            bundle.putString("subject", subject.EName);
            ExamMyFragment examMyFragment = new ExamMyFragment();
            examMyFragment.setArguments(bundle);
            fragmentList.add(examMyFragment);
            // The tab label is characters 2 and 3 of CName, so each CName needs at least four
            // characters or substring throws StringIndexOutOfBoundsException.
            titles.add(subject.CName.substring(2, 4));
        }
        mPager.setOffscreenPageLimit(2);
        // A new adapter makes the pager query fragmentList afresh; setupWithViewPager then
        // rebuilds the tabs from getPageTitle.
        mPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(mPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    private void findViews() {
        titleView = (TitleView) findViewById(R.id.exam_my_title_view);
        titleView.setTitleText("");
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setTitleClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening: the mask is made visible first, then the backdrop fades from
                // transparent to 0x66-alpha black after 100 ms while the panel slides down from
                // -height and the arrow turns 180 degrees.
                if (grade_filter_mask.getVisibility() == View.VISIBLE) {
                    hide();
                } else {
                    grade_filter_mask.setVisibility(View.VISIBLE);
                    ObjectAnimator objectAnimator =
                            ObjectAnimator.ofInt(maskView, "backgroundColor", Color.parseColor("#00000000"), Color.parseColor("#66000000"))
                                    .setDuration(200);
                    // ArgbEvaluator interpolates each colour channel separately; plain int
                    // interpolation of the packed ARGB value would pass through unrelated colours.
                    objectAnimator.setEvaluator(new ArgbEvaluator());
                    objectAnimator.setStartDelay(100);
                    objectAnimator.start();

                    ViewHelper.setTranslationY(filterLayout, -height);
                    ViewPropertyAnimator.animate(filterLayout).translationY(0).setDuration(200).setInterpolator(interpolator).start();
                    ViewPropertyAnimator.animate(titleView.getArrowView()).rotation(180).setDuration(200).setInterpolator(interpolator).start();
                }
            }
        });
        layout = (RelativeLayout) findViewById(R.id.exam_my_layout);
        fragmentList = new ArrayList<>();
        titles = new ArrayList<>();
        mPager = (ViewPager) findViewById(R.id.exam_my_pager);
        tabLayout = (TabLayout) findViewById(R.id.exam_my_tabs);
        grade_filter_mask = (LinearLayout) findViewById(R.id.exam_my_mask);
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
        // Tapping the dimmed area outside the panel closes it.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
    }

    /**
     * Reverses the opening over 200 ms: the panel slides up by its own measured height, the arrow
     * returns to 0 degrees and the backdrop fades out. The mask becomes GONE only when the fade
     * ends, so during the animation the title click still treats the panel as open.
     */
    private void hide() {
        ViewPropertyAnimator.animate(filterLayout).translationY(-filterLayout.getHeight()).setDuration(200).setInterpolator(interpolator).start();
        ViewPropertyAnimator.animate(titleView.getArrowView()).rotation(0).setDuration(200).setInterpolator(interpolator).start();
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(maskView, "backgroundColor", Color.parseColor("#66000000"), Color.parseColor("#00000000"))
                .setDuration(200);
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
                grade_filter_mask.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Pages come straight from fragmentList and titles, which initSubjects fills in matching
     * order, so index i is both a fragment and its tab label.
     */
    class PagerAdapter extends FragmentPagerAdapter {  //Fragment适配器

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragmentList.get(arg0);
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

    /**
     * LoadInterface callbacks used by ExamMyFragment.delete; showDialog hands the fragment's
     * message to Loading and dismissDialog closes it.
     */
    @Override
    public void dismissDialog() {
        LoadingDismiss();
    }

    @Override
    public void showDialog(String text) {
        Loading("", text, true);
    }
}
