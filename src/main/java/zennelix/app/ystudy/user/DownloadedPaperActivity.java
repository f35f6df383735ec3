/*
 * Shows downloaded papers as tabs, one DownloadedOnlineFragment per subject of a chosen school
 * level, with a drop-down panel under the title for switching levels. onCreate takes the first
 * level in global.Habit.PJHCNeeds, or level 1 if that list is empty. initSubjects removes the old
 * fragments, rebuilds fragmentList and titles, then attaches a new PagerAdapter and tabs over
 * them. Tapping the title toggles the panel: opening fades in a dim mask, slides the panel down
 * and turns the arrow, and hide reverses these. Picking a level rebuilds the tabs and closes the
 * panel.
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
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

/**
 * <p>Title: DownloadedPaperActivity</p>
 * <p>Description: 下载的试卷</p>
 */
public class DownloadedPaperActivity extends ActivityBase {

    private ViewPager mPager;//页卡内容
    private ArrayList<Fragment> fragmentList;// Fragment列表
    private List<String> titles;//标题

    private TitleView titleView;
    private RelativeLayout layout;
    private LinearLayout filterLayout, grade_filter_mask;
    private TextView gaoZhong, chuZhong, xiaoXue;
    private View maskView;
    /**
     * Opening offset of the filter panel in pixels (60dp), set once in findViews.
     */
    private int height;
    private Interpolator interpolator = new LinearInterpolator();
    private TabLayout tabLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_paper);
        Slidr.attachConfig(this);

        findViews();
        // Only the first entry of PJHCNeeds is used to choose the starting level.
        if (global.Habit.PJHCNeeds.size() > 0) {
            initSubjects(global.Habit.PJHCNeeds.get(0));
        } else {
            initSubjects(1);
        }
    }

    protected void setSkin() {
        super.setSkin();
        setBackgroundResourse(layout,
                R.drawable.app_default_bg,
                R.drawable.app_default_bg_night);
    }

    private void initSubjects(int grd) {
        // Levels 1, 2 and 3 set the matching title text; any other value leaves the title as it
        // was, which is "" from findViews on first use.
        switch (grd) {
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
        List<Subject> subjectList = SubjectBase.SubjectByPJHC(grd);
        // The old fragments are removed and the removal is committed with commitNow before the
        // lists are cleared. Otherwise, the FragmentPagerAdapter would find fragments still
        // attached under the same position tags and show them instead of the new ones from
        // getItem.
        FragmentTransaction transaction
                = getSupportFragmentManager().beginTransaction();
        for (Fragment ft : fragmentList) {
            transaction.remove(ft);
        }
        transaction.commitNow();
        fragmentList.clear();
        titles.clear();
        // 添加加载的科目
        for (Subject str : subjectList) {
            Bundle pdata = new Bundle();
            // Each tab's fragment gets the subject's EName under "subject", which
            // DownloadedOnlineFragment reads in onCreateView to choose its request URL.
            pdata.putString("subject", str.EName);
            DownloadedOnlineFragment examMyFragment = new DownloadedOnlineFragment();
            examMyFragment.setArguments(pdata);
            fragmentList.add(examMyFragment);
            // The tab title is the characters at index 2 and 3 of CName, so any CName shorter than
            // four characters makes substring throw.
            titles.add(str.CName.substring(2, 4));
        }
        // Up to two pages on each side of the current tab stay created, so their fragments start
        // their network loads before they are shown.
        mPager.setOffscreenPageLimit(2);
        // A new adapter is set on every rebuild, so the pager drops its old page count and reads
        // the new fragmentList and titles.
        mPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));

        // The tab labels come from PagerAdapter.getPageTitle, that is, from titles.
        tabLayout.setupWithViewPager(mPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    /**
     * Reads the activity's fragmentList and titles directly, so those lists must be rebuilt before
     * the adapter is set on the pager.
     */
    class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            // The prebuilt instances are returned rather than new ones, so each fragment keeps the
            // subject arguments set in initSubjects.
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

    private void findViews() {
        titleView = (TitleView) findViewById(R.id.download_paper_title_view);
        titleView.setTitleText("");
        // The title view serves as the action bar; its navigation button closes the activity.
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {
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
                // The mask's visibility marks whether the panel is open; it is set VISIBLE on
                // opening and set to GONE only when the closing fade ends.
                if (grade_filter_mask.getVisibility() == View.VISIBLE) {
                    hide();
                } else {
                    grade_filter_mask.setVisibility(View.VISIBLE);
                    //背景渐显
                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(maskView, "backgroundColor", Color.parseColor("#00000000"), Color.parseColor("#66000000")).setDuration(200);
                    // ArgbEvaluator blends each colour channel separately; plain int interpolation
                    // of the packed colour values would pass through unrelated colours.
                    objectAnimator.setEvaluator(new ArgbEvaluator());
                    objectAnimator.setStartDelay(100);
                    objectAnimator.start();

                    // The panel starts one offset height (60dp) above its place and slides to 0
                    // over 200 ms.
                    ViewHelper.setTranslationY(filterLayout, -height);
                    ViewPropertyAnimator.animate(filterLayout).translationY(0)
                            .setDuration(200).setInterpolator(interpolator)
                            .start();

                    // The arrow turns 180 degrees while the panel opens and back to 0 in hide.
                    ViewPropertyAnimator.animate(titleView.getArrowView()).rotation(180)
                            .setDuration(200).setInterpolator(interpolator).start();
                }
            }
        });
        layout = (RelativeLayout) findViewById(R.id.download_paper_layout);

        fragmentList = new ArrayList<>();
        titles = new ArrayList<>();
        mPager = (ViewPager) findViewById(R.id.download_paper_pager);
        tabLayout = (TabLayout) findViewById(R.id.download_paper_tabs);

        grade_filter_mask = (LinearLayout) findViewById(R.id.exam_my_mask);
        // The mask holds the filter panel, so hiding it starts the screen with the panel closed.
        grade_filter_mask.setVisibility(View.GONE);
        //东西的过滤
        filterLayout = (LinearLayout) findViewById(R.id.grade_filter_layout);
        maskView = (View) findViewById(R.id.grade_filter_mask_view);
        gaoZhong = (TextView) findViewById(R.id.grade_filter_gz);
        chuZhong = (TextView) findViewById(R.id.grade_filter_cz);
        xiaoXue = (TextView) findViewById(R.id.grade_filter_xx);
        gaoZhong.setOnClickListener(onClickListener);
        chuZhong.setOnClickListener(onClickListener);
        xiaoXue.setOnClickListener(onClickListener);

        height = (int) Util.getInstance().dp2px(60);
        // A tap on the dimmed area outside the panel closes it.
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
        // Closing slides the panel up by its measured height, not by the 60dp offset used when
        // opening.
        ViewPropertyAnimator.animate(filterLayout).translationY(-filterLayout.getHeight())
                .setDuration(200).setInterpolator(interpolator).start();
        ViewPropertyAnimator.animate(titleView.getArrowView()).rotation(0)
                .setDuration(200).setInterpolator(interpolator).start();

        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(maskView, "backgroundColor", Color.parseColor("#66000000"), Color.parseColor("#00000000")).setDuration(200);
        objectAnimator.setEvaluator(new ArgbEvaluator());
        objectAnimator.start();
        // The mask is set to GONE only when the fade finishes, so the panel stays visible while it
        // slides away.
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

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // The three buttons map to levels 3, 2 and 1, matching the title texts in
            // initSubjects.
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
            // The panel closes after any level button, even when the level is unchanged; the tabs
            // are still rebuilt in that case.
            hide();
        }
    };
}
