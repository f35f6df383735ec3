/*
 * Hosts three DiscussionFragment pages in a tabbed ViewPager: the user's own questions, their
 * answers, and the questions they follow. Subject and grade come from this fragment's arguments
 * and are passed to each page, along with a QUES_TYPE value that selects the list. The offscreen
 * limit keeps every page alive, and selecting a page whose load failed makes it load again.
 */
package zennelix.app.ystudy.discuss;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;

public class DiscussionUserFragment extends FragmentBase {
    private View view;
    private Bundle pdata;
    private String subjectEName = "all";
    private int grade = 0;
    private ArrayList<DiscussionFragment> fragmentList;
    private ViewPager mPager;
    private TabLayout tabLayout;
    /**
     * When the user switches to a page, loading is retried only if that page's isFailLoadind flag
     * is set.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            DiscussionFragment discussionFragment = fragmentList.get(position);
            if (discussionFragment.isFailLoadind) {
                discussionFragment.loadingData();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Tab titles are matched to fragmentList by index, so their order must follow the order in
     * which initViews adds the pages.
     */
    private String[] titles = new String[]{"我的提问", "我的回答", "我的关注"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_discussion_user, null);
        pdata = getArguments();
        // getArguments must return a bundle here. A missing "subject" makes getString return null,
        // which replaces the "all" default; a missing "grade" gives 0.
        subjectEName = pdata.getString("subject");
        grade = pdata.getInt("grade");
        initViews();
        return view;
    }

    private void initViews() {

        fragmentList = new ArrayList<>();

        // The first page does not set "loading", unlike the other two, which pass false.
        DiscussionFragment askDiscussionFragment = new DiscussionFragment();
        Bundle askBundle = new Bundle();
        askBundle.putString("subject", subjectEName);
        askBundle.putInt("grade", grade);
        askBundle.putBoolean("my", true);
        askBundle.putString("QUES_TYPE", "QListMy");
        askDiscussionFragment.setArguments(askBundle);
        fragmentList.add(askDiscussionFragment);

        DiscussionFragment replyDiscussionFragment = new DiscussionFragment();
        Bundle replyBundle = new Bundle();
        replyBundle.putString("subject", subjectEName);
        replyBundle.putInt("grade", grade);
        replyBundle.putBoolean("my", true);
        replyBundle.putBoolean("loading", false);
        replyBundle.putString("QUES_TYPE", "QListMyReply");
        replyDiscussionFragment.setArguments(replyBundle);
        fragmentList.add(replyDiscussionFragment);

        DiscussionFragment myDiscussionFragment = new DiscussionFragment();
        Bundle myBundle = new Bundle();
        myBundle.putString("subject", subjectEName);
        myBundle.putInt("grade", grade);
        myBundle.putBoolean("my", true);
        myBundle.putBoolean("loading", false);
        myBundle.putString("QUES_TYPE", "QListEyeon");
        myDiscussionFragment.setArguments(myBundle);
        fragmentList.add(myDiscussionFragment);

        mPager = (ViewPager) view.findViewById(R.id.discussion_user_pager);
        // The limit equals the page count, so every page stays created while the user switches
        // tabs.
        mPager.setOffscreenPageLimit(fragmentList.size());
        mPager.setAdapter(new DiscussionPagerAdapter(getChildFragmentManager()));
        tabLayout = (TabLayout) view.findViewById(R.id.discussion_user_tabs);
        // The tabs take their labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(mPager);

        mPager.addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Returns the prebuilt fragments in list order instead of creating a new one for each
     * position.
     */
    class DiscussionPagerAdapter extends FragmentPagerAdapter {
        public DiscussionPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
