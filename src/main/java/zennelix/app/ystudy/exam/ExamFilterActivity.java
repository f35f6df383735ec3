/*
 * Builds a pager of exam-filter pages for one subject, read from the "subject" entry of pdata and
 * defaulting to "math". Chinese and English variants get two pages (point, paper); any other
 * subject gets three (chapter, point, paper), and each page is given SUBJECT_EN and a MUL
 * fraction. findViews then builds a row of circular tab buttons that mirror the pager, keeps the
 * highlighted tab in step with the page, and restores the last-used page from a stored dictionary
 * entry. The submit button calls the filter method of whichever page is current. The pager adapter
 * writes fragments restored by the FragmentManager back into the list and fields, so every later
 * call reaches the live instance.
 */
package zennelix.app.ystudy.exam;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nightonke.boommenu.Util;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.datebase.DDictionary;
import zennelix.app.entity.Dictionary;
import zennelix.app.entity.SubjectBase;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.StringHelper;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONObject;

public class ExamFilterActivity extends ActivityBase implements android.view.View.OnClickListener {

    public static final String SUBJECT_EN = "subject_en";
    public static final String MUL = "mul";

    private TitleView titleView;
    private ViewPager mPager;

    /**
     * Page order: titles, icons, colors and alpaColors are indexed in parallel with this list, so
     * entry i of each must describe page i.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private String subjectEN = "math";

    private ExamFilterBookFragment questionFragment;
    private ExamFilterReportFragment reportFragment;
    private ExamFilterPointFragment examFilterPointFragment;
    private LinearLayout exam_more;
    private List<TextView> tabs;
    private String[] titles;
    private int[] icons, colors, alpaColors;
    private Button submitBtn;
    private LinearLayout rootView;
    /**
     * Stays false until the first setSkin call has run, so that first call reskins only the
     * activity and later calls also reskin the fragments.
     */
    private boolean attached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);
        Slidr.attachConfig(this);
        subjectEN = pdata.getString("subject");
        // A missing or empty subject falls back to "math".
        if (StringHelper.IsEmpty(subjectEN)) {
            subjectEN = "math";
        }
        // These four subjects have no chapter page, so the pager holds two pages instead of three.
        if ("chinese2".equals(subjectEN) || "english2".equals(subjectEN) || "chinese".equals(subjectEN) || "english".equals(subjectEN)) {
            examFilterPointFragment = new ExamFilterPointFragment();
            Bundle args = new Bundle();
            args.putString(SUBJECT_EN, subjectEN);
            // MUL values are the midpoints of n equal slots, (2i+1)/(2n): with two pages, i=0
            // gives 1/4 and i=1 gives 3/4.
            args.putFloat(MUL, 1 / 4f);
            examFilterPointFragment.setArguments(args);
            fragmentList.add(examFilterPointFragment);

            reportFragment = new ExamFilterReportFragment();
            args = new Bundle();
            args.putString(SUBJECT_EN, subjectEN);
            args.putFloat(MUL, 3 / 4f);
            reportFragment.setArguments(args);
            fragmentList.add(reportFragment);
            titles = new String[]{"考点练", "试卷练"};
            icons = new int[]{R.drawable.exam_point, R.drawable.exam_report};
            colors = new int[]{0xFFFDB84B, 0xFFF57A9D};
            // Same hues as colors but with 0x88 alpha, used for the unselected tabs.
            alpaColors = new int[]{0x88FDB84B, 0x88F57A9D};
        } else {
            questionFragment = new ExamFilterBookFragment();
            Bundle args = new Bundle();
            args.putString(SUBJECT_EN, subjectEN);
            // With three pages: i=0 gives 1/6, i=1 gives 3/6, i=2 gives 5/6.
            args.putFloat(MUL, 1 / 6f);
            questionFragment.setArguments(args);
            fragmentList.add(questionFragment);

            examFilterPointFragment = new ExamFilterPointFragment();
            args = new Bundle();
            args.putString(SUBJECT_EN, subjectEN);
            args.putFloat(MUL, 3 / 6f);
            examFilterPointFragment.setArguments(args);
            fragmentList.add(examFilterPointFragment);

            reportFragment = new ExamFilterReportFragment();
            args = new Bundle();
            args.putString(SUBJECT_EN, subjectEN);
            args.putFloat(MUL, 5 / 6f);
            reportFragment.setArguments(args);
            fragmentList.add(reportFragment);
            titles = new String[]{"章节练", "考点练", "试卷练"};
            icons = new int[]{R.drawable.exam_book, R.drawable.exam_point, R.drawable.exam_report};

            colors = new int[]{0xFF3EABF9, 0xFFFDB84B, 0xFFF57A9D};
            alpaColors = new int[]{0x883EABF9, 0x88FDB84B, 0x88F57A9D};
        }
        // Must run after fragmentList and the arrays are filled, because the adapter count,
        // offscreen limit and tab row are all read from them.
        findViews();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        if (attached) {
            // The chapter fragment exists only in the three-page layout; the other two are created
            // in both branches of onCreate.
            if (questionFragment != null)
                questionFragment.setSkin();
            reportFragment.setSkin();
            examFilterPointFragment.setSkin();
        }
        setBackgroundResourse(rootView, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        titleView.setSkin();
        attached = true;
    }

    /**
     * 初始化控件
     */
    private void findViews() {
        titleView = (TitleView) findViewById(R.id.exam_title_view);
        titleView.setTitleText(SubjectBase.GetSubject(subjectEN).CName);
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        rootView = (LinearLayout) findViewById(R.id.exam_root);

        mPager = (ViewPager) findViewById(R.id.exam_pager);
        // Keeping every page offscreen-alive means no fragment is destroyed while switching, so
        // the fields keep pointing at attached fragments.
        mPager.setOffscreenPageLimit(fragmentList.size());
        mPager.setAdapter(new ExamPagerAdapter(getSupportFragmentManager()));

        exam_more = (LinearLayout) findViewById(R.id.exam_more);
        addTabItems();
        // The tabs must exist before the first highlight; this sets page 0 as the default before
        // setPage may change it.
        setSelectedTextColor(0);
        // Registered before setPage so that a restored page also moves the tab highlight.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectedTextColor(position);
            }
        });

        submitBtn = (Button) findViewById(R.id.exam_btn);
        submitBtn.setOnClickListener(this);

        setPage();
    }

    /**
     * Draws every tab as a 56dp circle in its translucent colour, then redraws the selected one at
     * 60dp in full colour; i walks alpaColors in step with tabs.
     */
    private void setSelectedTextColor(int position) {
        int i = 0;
        for (TextView tb : tabs) {
            Util.getInstance().setCircleButtonStateListDrawable(
                    tb, (int) Util.getInstance().dp2px(56),
                    alpaColors[i], alpaColors[i]);
            i++;
        }
        Util.getInstance().setCircleButtonStateListDrawable(
                tabs.get(position), (int) Util.getInstance().dp2px(60),
                colors[position], colors[position]);
    }

    private void addTabItems() {
        // Each tab gets an equal-weight slot in the row, and the TextView sits centred in it at a
        // fixed 60dp square (param2).
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                (int) Util.getInstance().dp2px(60), (int) Util.getInstance()
                .dp2px(60));

        tabs = new ArrayList<TextView>();
        // One tab per adapter page, so icons must have at least as many entries as there are
        // pages.
        for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tv = new TextView(this);

            if (mPager.getAdapter().getPageTitle(i) != null) {
                tv.setText(mPager.getAdapter().getPageTitle(i));
            }
            if (icons != null) {
                tv.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
            }
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            tv.setTextSize(12);
            tv.setPadding(0, (int) Util.getInstance().dp2px(8), 0, (int) Util
                    .getInstance().dp2px(8));
            tv.setTextColor(Color.WHITE);
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Tapping a tab only moves the pager; the page-change listener then updates
                    // the highlight.
                    mPager.setCurrentItem(position);
                }
            });
            tabs.add(tv);
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER);
            ll.addView(tv, param2);
            exam_more.addView(ll, param1);
        }
    }

    /**
     * 设置提升上次的选中Tab
     */
    private void setPage() {
        int subject = SubjectBase.GetSubject(subjectEN).Id;
        DDictionary dDictionary = new DDictionary();
        // Looks up stored entries for the current user and subject id; only the first entry's
        // StringValue is read, as JSON.
        List<Dictionary> list = dDictionary.Get(global.User.UserID, 15, subject);
        int count = list.size();
        try {
            if (count > 0) {
                JSONObject qfjson = new JSONObject(list.get(0).StringValue);

                if (qfjson.has("FilterType")) {
                    // FilterType 3 selects the point page and 2 the paper page, wherever the layout
                    // puts them. Any other value, no entry, or unparsable JSON leaves the first page
                    // selected, because the exception is swallowed.
                    if (qfjson.getInt("FilterType") == 3) {
                        mPager.setCurrentItem(fragmentList.indexOf(examFilterPointFragment));
                    } else if (qfjson.getInt("FilterType") == 2) {
                        mPager.setCurrentItem(fragmentList.indexOf(reportFragment));
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Reads fragmentList and titles directly, so the page count and titles always follow those
     * fields.
     */
    class ExamPagerAdapter extends FragmentPagerAdapter {


        public ExamPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated, the superclass returns the fragment the
            // FragmentManager already holds rather than calling getItem. Writing it back here
            // stops onClick and setSkin from acting on the unattached instances built in onCreate.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            // The instanceof chain keeps the typed fields matched to the list entries, and onClick
            // relies on that.
            fragmentList.set(position, f);
            if (f instanceof ExamFilterBookFragment) {
                questionFragment = (ExamFilterBookFragment) f;
            } else if (f instanceof ExamFilterReportFragment) {
                reportFragment = (ExamFilterReportFragment) f;
            } else if (f instanceof ExamFilterPointFragment) {
                examFilterPointFragment = (ExamFilterPointFragment) f;
            }
            return f;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.exam_btn:

                // The current pager index selects the fragment; its type picks which field to
                // call, and that field is the same instance because instantiateItem keeps them
                // matched.
                Fragment fragment = fragmentList.get(mPager.getCurrentItem());
                if (fragment instanceof ExamFilterBookFragment) {
                    questionFragment.goFilter();
                } else if (fragment instanceof ExamFilterReportFragment) {
                    reportFragment.goFilter();
                } else if (fragment instanceof ExamFilterPointFragment) {
                    // The point page uses goPointFilter, while the other two pages use goFilter.
                    examFilterPointFragment.goPointFilter();
                }
                break;
        }
    }
}
