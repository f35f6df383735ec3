/*
 * Entry guide screen made of three swipeable pages: two full-image GuideFragment pages followed by
 * WelcomeChooseFragment. A FragmentPagerAdapter serves the pages from fragmentList by index. Back
 * from any page exits the app instead of returning to an earlier screen.
 */
package zennelix.app.ystudy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 引导页
 */
public class GuideActivity extends ActivityBase {

    private ViewPager guide_viewpager;
    private ArrayList<Fragment> fragmentList;
    private WelcomeChooseFragment welcomeChooseFragment;
    private LinearLayout guide_layouts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        this.initView();
    }

    private void initView() {
        // The list order fixes the page order, and the adapter reads this list directly, so it
        // must be filled before setAdapter.
        fragmentList = new ArrayList<Fragment>();
        GuideFragment guideFragmeng1 = GuideFragment.newInstance(R.drawable.guide1);
        fragmentList.add(guideFragmeng1);
        GuideFragment guideFragmeng2 = GuideFragment.newInstance(R.drawable.guide2);
        fragmentList.add(guideFragmeng2);
        welcomeChooseFragment = new WelcomeChooseFragment();
        fragmentList.add(welcomeChooseFragment);
        guide_viewpager = (ViewPager) GuideActivity.this.findViewById(R.id.guide_viewpager);
        guide_viewpager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
        guide_viewpager.addOnPageChangeListener(new PageChange());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press exits; repeats from a held key fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            ExitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Page count and the fragment at each position come straight from fragmentList.
     */
    class GuidePagerAdapter extends FragmentPagerAdapter {

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int arg0) {
            return (Fragment) fragmentList.get(arg0);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

    }

    class PageChange implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
