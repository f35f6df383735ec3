/*
 * Hosts a single PointVideoFragment in a pager under a title bar and a search box, passing it this
 * activity's incoming pdata as its arguments. The subject name from pdata falls back to math and
 * is resolved to subjectID. Search input is forwarded to the fragment: a submitted query goes
 * through doSearch, and edits that insert no characters reset the search with an empty query.
 * FilterPagerAdapter keeps quesPointVideoFragment pointing at the instance the pager actually
 * shows, so these forwarded calls reach the live fragment.
 */
package zennelix.app.ystudy.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

import zennelix.app.entity.SubjectBase;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.StringHelper;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class PointVideoActivity extends ActivityBase {
    private LinearLayout questionFilterRoot;
    private TitleView titleView;
    private ViewPager pager;
    private SearchEditText searchText;
    private int subjectID = 0;
    private String subjectEN = "";
    private ArrayList<Fragment> fragmentList;
    private String[] titles = {"考点筛选", "收藏的考点", "下载的视频"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ques_point_video);
        Slidr.attach(this);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        // The first call skips the fragment and only sets attached; every later call also re-skins
        // the fragment.
        if (attached)
            quesPointVideoFragment.setSkin();
        setBackgroundResourse(questionFilterRoot, R.drawable.selector_index_bg, R.drawable.selector_index_bg_night);
        attached = true;
    }

    private boolean attached;
    private PointVideoFragment quesPointVideoFragment;

    private void init() {
        fragmentList = new ArrayList<>();
        quesPointVideoFragment = new PointVideoFragment();
        // The fragment gets the same Bundle this activity received, so it sees the same subject
        // key.
        quesPointVideoFragment.setArguments(pdata);
        fragmentList.add(quesPointVideoFragment);
        subjectEN = pdata.getString("subject");
        if (StringHelper.IsEmpty(subjectEN))
            subjectEN = "math";
        // The GetSubject result is used directly, so subjectEN must name a known subject.
        subjectID = SubjectBase.GetSubject(subjectEN).Id;
        findViews();
    }

    private void findSearchView() {
        searchText = (SearchEditText) findViewById(R.id.ques_point_video_text);
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters inserted, so any deletion, not only clearing
                // the box, resets the fragment to an empty search; e.g. removing one letter from
                // "abc" gives count 0.
                if (count < 1)
                    quesPointVideoFragment.doSearch("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchText.setOnSearchClickListener(new SearchEditText.OnSearchClickListener() {
            @Override
            public void onSearchClick(View v) {
                // Only an explicit search click runs a query, with surrounding spaces trimmed.
                quesPointVideoFragment.doSearch(searchText.getText().toString().trim());
            }
        });
    }

    private void findViews() {
        titleView = (TitleView) findViewById(R.id.ques_point_video_title_view);
        titleView.setTitleText("考点筛选");
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        findSearchView();
        questionFilterRoot = (LinearLayout) findViewById(R.id.ques_point_video_root);
        pager = (ViewPager) findViewById(R.id.ques_point_video_viewpage);
        // Set only after init has filled fragmentList, because the adapter reads that list for its
        // page count.
        pager.setAdapter(new FilterPagerAdapter(getSupportFragmentManager()));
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
         * When the FragmentManager already holds a fragment for this position, as after the
         * activity is recreated, super returns that fragment instead of calling getItem. Storing
         * it back in the list and in quesPointVideoFragment makes search and skin calls reach the
         * fragment on screen, not the unattached one created in init.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            if (fragment instanceof PointVideoFragment) {
                quesPointVideoFragment = (PointVideoFragment) fragment;
            }
            return fragment;
        }
    }
}
