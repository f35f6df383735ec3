/*
 * Hosts an admin screen with two swipeable pages, user data first and feedback second, served by
 * UserDataPagerAdapter from fragmentList. The right title button calls resetPassword on the user
 * data page. It is dimmed and unhooked while the feedback page is showing. The feedback list is
 * fetched the first time its page is selected, guarded by isLoad, rather than when the screen
 * opens.
 */
package zennelix.app.admin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class UserData extends ActivityBase {

    private ViewPager mPager;
    private UserDataFragment userDataFragment;
    private FeedbackFragment feedbackFragment;
    private ArrayList<Fragment> fragmentList;
    /**
     * Set the first time the feedback page is selected, so later visits do not reload it.
     */
    private boolean isLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userdata);
        findTitleView(this, (LinearLayout) findViewById(R.id.user_data_title), false);
        titleMiddle.setText("用户搜索");
        titleLeft.setOnClickListener(clickListener);
        titleRight.setText("重置密码");
        titleRight.setOnClickListener(clickListener);

        fragmentList = new ArrayList<>();
        userDataFragment = new UserDataFragment();
        feedbackFragment = new FeedbackFragment();
        fragmentList.add(userDataFragment);
        fragmentList.add(feedbackFragment);

        mPager = (ViewPager) findViewById(R.id.userdata_pager);
        mPager.setAdapter(new UserDataPagerAdapter(getSupportFragmentManager()));
        mPager.setOnPageChangeListener(onPageChangeListener);
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int page) {
            if (page == 1) {
                if (!isLoad) {
                    isLoad = true;
                    feedbackFragment.loadData();
                }
                // Light grey text and no listener mark the button as unavailable on the feedback
                // page; page 0 restores opaque white text and the click handler.
                titleRight.setTextColor(0xffebebeb);
                titleRight.setOnClickListener(null);
            } else {
                titleRight.setTextColor(0xffffffff);
                titleRight.setOnClickListener(clickListener);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            switch (view.getId()) {
                case R.id.titleL:
                    finish();
                    break;
                case R.id.titleR:
                    // Reaches the fragment stored by instantiateItem, which can differ from the
                    // one created in onCreate.
                    userDataFragment.resetPassword();
                    break;
            }
        }
    };

    class UserDataPagerAdapter extends FragmentPagerAdapter {

        public UserDataPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The fragment manager may return a fragment it already holds for this position, such
            // as one restored after recreation, without calling getItem. Updating the fields keeps
            // resetPassword and loadData pointed at the fragments actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                userDataFragment = (UserDataFragment) fragment;
            } else if (position == 1) {
                feedbackFragment = (FeedbackFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Two, the size of the list built in onCreate.
            return fragmentList.size();
        }
    }
}
