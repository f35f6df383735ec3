/*
 * Hosts the question-filter screen: a ViewPager of filter fragments, a row of circular tabs and a
 * submit button. init picks the pages from the subject passed in pdata: four language subjects get
 * only the point filter, and others get a book filter and a point filter, each given the subject
 * and a MUL value in its arguments. setPage then opens the page stored for this user and subject,
 * and the tabs follow the current page. Submit asks the fragment on screen to run its filter,
 * using the instances that the pager adapter keeps up to date.
 */
package zennelix.app.ystudy.quesfilter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONObject;

public class QuesFilterActivity extends ActivityBase implements View.OnClickListener {

    public static final String SUBJECT_EN = "subject_en";
    /**
     * Argument key for the float each fragment receives alongside the subject.
     */
    public static final String MUL = "mul";
    private TitleView titleView;
    private ArrayList<Fragment> fragmentList;
    private ViewPager pager;
    private Button submitBtn;
    private QuesBookFilterFragment bookFilterFragment;
    private QuesPointFilterFragment quesPointFilterFragment;
    private String[] titles;
    private LinearLayout question_filter_more;
    private List<TextView> tabs;
    private int[] icons;
    private int[] colors;
    private int[] alphColors;
    /**
     * Set at the end of setSkin, so the first call skins only the title and root background and
     * each later call also reskins the fragments.
     */
    private boolean attached;
    private int subjectID = 0;
    private String subjectEN = "";
    private LinearLayout questionFilterRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        Slidr.attachConfig(this);
        init();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        if (attached) {
            if (bookFilterFragment!=null) {
                bookFilterFragment.setSkin();
            }
            quesPointFilterFragment.setSkin();
        }
        titleView.setSkin();
        setBackgroundResourse(questionFilterRoot, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        attached = true;
    }

    private void init() {
        // Falls back to math when no subject was passed.
        subjectEN = pdata.getString("subject");
        if (TextUtils.isEmpty(subjectEN)) {
            subjectEN = "math";
        }
        subjectID = SubjectBase.GetSubject(subjectEN).Id;
        fragmentList = new ArrayList<>();
        // Only these four subject codes get a single point-filter page; titles, icons and both
        // colour arrays are sized to match fragmentList because the tabs index them by page
        // position.
        if ("english2".equals(subjectEN) ||
                "english".equals(subjectEN) ||
                "chinese2".equals(subjectEN) ||
                "chinese".equals(subjectEN)
                ) {
            //只有考点筛选
            quesPointFilterFragment = new QuesPointFilterFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putString(SUBJECT_EN, subjectEN);
            bundle1.putFloat(MUL, 0.0f);
            quesPointFilterFragment.setArguments(bundle1);
            fragmentList.add(quesPointFilterFragment);
            titles = new String[]{"考点筛选"};
            icons = new int[]{R.drawable.exam_point};
            colors = new int[]{0xFFFDB84B};
            alphColors = new int[]{0x88FDB84B};
        } else {
            bookFilterFragment = new QuesBookFilterFragment();
            Bundle bundle = new Bundle();
            bundle.putString(SUBJECT_EN, subjectEN);
            // MUL is 0.25 for the book page and 0.75 for the point page here, and 0.0 when the
            // point page stands alone.
            bundle.putFloat(MUL, 0.25f);
            bookFilterFragment.setArguments(bundle);
            fragmentList.add(bookFilterFragment);
            quesPointFilterFragment = new QuesPointFilterFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putString(SUBJECT_EN, subjectEN);
            bundle1.putFloat(MUL, 0.75f);
            quesPointFilterFragment.setArguments(bundle1);
            fragmentList.add(quesPointFilterFragment);
            titles = new String[]{"教材筛选", "考点筛选"};
            icons = new int[]{R.drawable.ques_filter_book, R.drawable.exam_point};
            colors = new int[]{0xFF3EABF9, 0xFFFDB84B};
            alphColors = new int[]{0x883EABF9, 0x88FDB84B};
        }
        // findViews needs fragmentList and the arrays already filled because the adapter and tabs
        // read them, and setPage must come after it because it uses pager.
        findViews();
        setPage();
    }

    private void setPage() {
        DDictionary ddic = new DDictionary();
        // Reads stored entries for this user with kind 2 and the current subject; only the first
        // one is used.
        List<Dictionary> dics = ddic.Get(global.User.UserID, 2, subjectID);
        if (dics.size() > 0) {
            try {
                JSONObject qfjson = new JSONObject(dics.get(0).StringValue);
                if (qfjson.has("FilterType")) {
                    int qf = qfjson.getInt("FilterType");
                    // FilterType 2 selects the second page; any other value, a missing key or any
                    // parse exception falls through to the first page.
                    if (qf == 2) {
                        pager.setCurrentItem(1);
                        return;
                    }
                }
            } catch (Exception ex) {

            }

        }
        pager.setCurrentItem(0);
    }

    private void findViews() {
        titleView = (TitleView) findViewById(R.id.question_filter_title_view);
        titleView.setTitleText("试题筛选");
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        questionFilterRoot = (LinearLayout) findViewById(R.id.question_filter_root);
        pager = (ViewPager) findViewById(R.id.question_filter_viewpage);
        // A limit equal to the page count keeps every fragment's view alive while swiping between
        // pages.
        pager.setOffscreenPageLimit(fragmentList.size());
        pager.setAdapter(new FilterPagerAdapter(getSupportFragmentManager()));
        question_filter_more = (LinearLayout) findViewById(R.id.question_filter_more);
        // Tabs are built after the adapter is set because addTabItems reads the page count and
        // titles from it.
        addTabItems();
        setSelectedTextColor(0);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectedTextColor(position);
            }
        });
        submitBtn = (Button) findViewById(R.id.question_filter_btn);
        submitBtn.setOnClickListener(this);
        // With one page the tab row is hidden.
        if (fragmentList.size() <= 1) {
            question_filter_more.setVisibility(View.GONE);
        }

    }

    /**
     * Resets every tab to a 56 dp circle in its translucent colour, then redraws the selected one
     * at 60 dp in its solid colour. With two pages and position 1, tab 0 gets 56 dp in 0x883EABF9
     * and tab 1 gets 60 dp in 0xFFFDB84B.
     */
    private void setSelectedTextColor(int position) {
        int index = 0;
        for (TextView v : tabs) {
            Util.getInstance().setCircleButtonStateListDrawable(v, (int) Util.getInstance().dp2px(56), alphColors[index], alphColors[index]);
            index++;
        }
        Util.getInstance().setCircleButtonStateListDrawable(tabs.get(position), (int) Util.getInstance().dp2px(60), colors[position], colors[position]);
    }

    private void addTabItems() {
        // Weight 1 splits the row evenly between tabs, and params2 gives each tab a 60 dp square
        // for its circle.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int) Util.getInstance().dp2px(60), (int) Util.getInstance().dp2px(60));
        tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            TextView textView = new TextView(this);
            if (pager.getAdapter().getPageTitle(i) != null) {
                textView.setText(pager.getAdapter().getPageTitle(i));
            }
            if (icons != null) {
                // The icon sits above the text; icons must have an entry for each page index.
                textView.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
            }
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(12);
            textView.setPadding(0, (int) Util.getInstance().dp2px(8), 0, (int) Util.getInstance().dp2px(8));
            textView.setTextColor(0xFFFFFFFF);
            final int position = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    pager.setCurrentItem(position);
                }
            });
            tabs.add(textView);
            LinearLayout linearLayout0 = new LinearLayout(this);
            linearLayout0.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout0.setGravity(Gravity.CENTER);
            linearLayout0.addView(textView, params2);
            question_filter_more.addView(linearLayout0, params);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.question_filter_btn:

                // Dispatches on the class of the current page's fragment and calls the matching
                // field, which instantiateItem keeps pointing at the same instance.
                Fragment fragment = fragmentList.get(pager.getCurrentItem());
                if (fragment instanceof QuesBookFilterFragment) {
                    bookFilterFragment.goBookFilter();
                } else if (fragment instanceof QuesPointFilterFragment) {
                    quesPointFilterFragment.goPointFilter();
                }

                break;
        }
    }

    class FilterPagerAdapter extends FragmentPagerAdapter {

        public FilterPagerAdapter(FragmentManager fm) {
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
            return titles[position];
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        /**
         * FragmentPagerAdapter reuses a fragment already held by the FragmentManager when there is
         * one, for example after the activity is recreated, so the list entry and the typed field
         * are replaced with the returned instance and submit reaches the fragment actually shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            if (fragment instanceof QuesBookFilterFragment) {
                bookFilterFragment = (QuesBookFilterFragment) fragment;
            } else if (fragment instanceof QuesPointFilterFragment) {
                quesPointFilterFragment = (QuesPointFilterFragment) fragment;
            }
            return fragment;
        }

    }
}
