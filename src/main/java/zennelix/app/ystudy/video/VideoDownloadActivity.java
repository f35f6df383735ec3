/*
 * Lists downloaded videos per subject for one school stage, with one VideoDownloadFragment tab per
 * subject. Stage 1, 2 or 3 selects the title and the subject list; initSubjects tears down the old
 * fragments and rebuilds the pager and tabs each time the stage changes. Tapping the title toggles
 * a drop-down stage filter. Its open or closed state is the visibility of grade_filter_mask, with
 * a fading mask and sliding panel shown by open and hide. The bottom bar opens an information
 * dialog.
 */
package zennelix.app.ystudy.video;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
 * 下载视频页面
 */
public class VideoDownloadActivity extends ActivityBase {
    private TextView bottom_text;
    private RelativeLayout bottom;
    /**
     * Pixel value of 60dp, computed in findViews; it is the upward start offset from which the
     * filter panel slides down.
     */
    private int height;//下拉筛选栏高度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_download);
        findViews();
        Slidr.attachConfig(this);
        // The starting stage is the first entry of the user's PJHCNeeds when there is one,
        // otherwise 1.
        if (global.Habit.PJHCNeeds.size() > 0) {
            initSubjects(global.Habit.PJHCNeeds.get(0));
        } else {
            initSubjects(1);
        }
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        setBackgroundResourse(layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
    }

    /**
     * Values 1, 2 and 3 set the title; any other value leaves the title as it was but still asks
     * SubjectByPJHC for subjects.
     */
    private void initSubjects(int phahc) {
        switch (phahc) {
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
        List<Subject> subjects = SubjectBase.SubjectByPJHC(phahc);
        // The old fragments are removed and executePendingTransactions forces the removal to
        // finish now. Otherwise FragmentPagerAdapter would find the previous fragments by their
        // position tags and reattach them instead of calling getItem for the new subjects.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragmentList) {
            ft.remove(fragment);
        }
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
        fragmentList.clear();
        titles.clear();
        for (Subject model : subjects) {
            Bundle bundle = new Bundle();
            // Each fragment gets its subject's EName under the key "subject".
            bundle.putString("subject", model.EName);
            VideoDownloadFragment fragment = new VideoDownloadFragment();
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
            // The tab label is the two characters at indices 2 and 3 of CName; for "ABCDEF" it is
            // "CD". A CName shorter than four characters would throw
            // StringIndexOutOfBoundsException.
            titles.add(model.CName.substring(2, 4));
        }
        // Keeps two pages on each side of the current one alive, so nearby tabs are not recreated
        // on every swipe.
        mPager.setOffscreenPageLimit(2);
        // A new adapter is set each time so the pager reads the rebuilt lists from scratch.
        mPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(mPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    private TitleView titleView;
    private RelativeLayout layout;
    private ArrayList<Fragment> fragmentList;
    private List<String> titles;
    private ViewPager mPager;
    private TabLayout tabLayout;

    private void findViews() {
        bottom_text = (TextView) findViewById(R.id.fragment_video_text);
        bottom_text.setText(Html.fromHtml("文件储存在你手机卡的<font color='#ffa200'><u>StudyApp/Download</u></font>目录中"));
        bottom = (RelativeLayout) findViewById(R.id.fragment_video_botoom);
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                alert();
            }
        });
        titleView = (TitleView) findViewById(R.id.video_download_title_view);
        titleView.setTitleText("");
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                VideoDownloadActivity.this.finish();
            }
        });
        titleView.setTitleClick(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Mask visibility is the open or closed state. Opening makes the mask visible,
                // fades it from transparent to 0x66 black, about 40% opacity, after a 100 ms
                // delay, slides the panel from -height to 0 and turns the arrow 180 degrees.
                if (grade_filter_mask.getVisibility() == View.VISIBLE) {
                    hide();
                } else {
                    grade_filter_mask.setVisibility(View.VISIBLE);
                    // ArgbEvaluator is required because backgroundColor is animated as an int, and
                    // plain int interpolation of packed ARGB values would produce wrong
                    // intermediate colors.
                    ObjectAnimator animator = ObjectAnimator.ofInt(maskView, "backgroundColor", Color.parseColor("#00000000"),
                            Color.parseColor("#66000000")).setDuration(200);
                    animator.setEvaluator(new ArgbEvaluator());
                    animator.setStartDelay(100);
                    animator.start();
                    ViewHelper.setTranslationY(filterLayout, -height);//初始化时将控件设置在标题栏下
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
        // Starting GONE means the first title tap takes the opening branch.
        grade_filter_mask.setVisibility(View.GONE);
        filterLayout = (LinearLayout) findViewById(R.id.grade_filter_layout);
        maskView = findViewById(R.id.grade_filter_mask_view);

        gaoZhong = (TextView) findViewById(R.id.grade_filter_gz);
        chuZhong = (TextView) findViewById(R.id.grade_filter_cz);
        xiaoXue = (TextView) findViewById(R.id.grade_filter_xx);
        gaoZhong.setOnClickListener(onClickListener);
        chuZhong.setOnClickListener(onClickListener);
        xiaoXue.setOnClickListener(onClickListener);
        // Computed after the views exist but before the first title tap uses height.
        height = (int) Util.getInstance().dp2px(60);
        // Tapping the dimmed area outside the panel closes the filter.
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
     * Each stage button rebuilds the tabs for its stage (gz 3, cz 2, xx 1) and then closes the
     * filter. Any other id skips the rebuild but still closes the filter.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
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

    /**
     * Reads fragmentList and titles live, so both lists must stay the same length and change only
     * before a new adapter is set.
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

    private LinearLayout grade_filter_mask;

    private LinearLayout filterLayout;

    private View maskView;

    private TextView gaoZhong;

    private TextView chuZhong;

    private TextView xiaoXue;

    private Interpolator interpolator = new LinearInterpolator();

    //隐藏起dropdownlayout
    private void hide() {
        // Closing slides the panel up by its measured height rather than by the height field, then
        // resets the arrow and fades the mask back to transparent.
        ViewPropertyAnimator.animate(filterLayout).translationY(-filterLayout.getHeight()).setDuration(200).setInterpolator(interpolator).start();
        ViewPropertyAnimator.animate(titleView.getArrowView()).rotation(0).setDuration(200).setInterpolator(interpolator).start();
        ObjectAnimator animator = ObjectAnimator.ofInt(maskView, "backgroundColor", Color.parseColor("#66000000"),
                Color.parseColor("#00000000")).setDuration(200);
        animator.setEvaluator(new ArgbEvaluator());
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The mask becomes GONE only when the 200 ms fade ends, so it stays visible and
                // receives touches during the animation, and the title toggle still sees the
                // filter as open until then.
                grade_filter_mask.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A new dialog is built on every call. Its width is 88% of windowW, so a 1080-pixel window
     * gives (int)(1080 × 0.88) = 950.
     */
    private Dialog alert() {
        Dialog dialog = new Dialog(this, R.style.myDialogTheme);
        dialog.setContentView(R.layout.dialog_message_video);
        TextView tv = (TextView) dialog.findViewById(R.id.dialog_video_message);
        tv.setText(Html.fromHtml("1.一个月重复下载免费；<br/><br/>2.若下载后无法打开文档，请将文档的后<br/>缀名改为.doc；<br/><br/>3.务必使用微软办公软件Word打开文件，<br/>以免格式混乱；<br/><br/>4.其他问题请联系客服<font color='#ffa200'><u>400-000-0000</u></font>.<br/>"));
        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        attr.width = (int) (windowW * 0.88);
        dialog.getWindow().setAttributes(attr);
        VdsAgent.showDialog(dialog);
        return dialog;
    }
}
