/*
 * Shows two tabs in a ViewPager: DownloadedOnlineFragment, which gets the subject EName as the
 * argument "subject", and DownloadedLocalFragment. onCreate resolves the subject from pdata and
 * titles the screen with its CName. It then wires the back and 全部科目 actions, builds the fragment
 * list, attaches the pager adapter and links the tabs to it. setSkin relies on titleView and
 * layout having been assigned in onCreate.
 */
package zennelix.app.ystudy.user;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.slidr.Slidr;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

/**
 * "我的下载" for one subject (extra "subject", an EName): the download record kept by the server
 * and the documents saved on this device; "全部科目" opens the record of every subject.
 */
public class DownloadedActivity extends ActivityBase {

    private TitleView titleView;
    private LinearLayout layout;
    /**
     * Filled once in onCreate in tab order; index i pairs with titles[i], so both must keep the
     * same length and order.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final String[] titles = {"下载记录", "本地文件"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded);
        Slidr.attach(this);

        // A missing or unknown subject falls back to maths, as the other subject screens do.
        Subject subject = SubjectBase.GetSubject(pdata.getString("subject"));
        if (subject == null) {
            subject = SubjectBase.GetSubject("math");
        }

        layout = (LinearLayout) findViewById(R.id.downloaded_layout);
        titleView = (TitleView) findViewById(R.id.downloaded_title_view);
        // The title text comes from the resolved subject, so it reflects the maths fallback when
        // that was taken.
        titleView.setTitleText(subject.CName + "下载");
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        // the download record of every subject, a school stage at a time
        titleView.getRightText().setText("全部科目");
        titleView.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                SwitchView(DownloadedPaperActivity.class);
            }
        });

        // The online fragment reads its subject from these arguments, so they are set before the
        // fragment goes into the list.
        Bundle args = new Bundle();
        args.putString("subject", subject.EName);
        DownloadedOnlineFragment online = new DownloadedOnlineFragment();
        online.setArguments(args);
        fragmentList.add(online);
        // The local fragment is created without arguments.
        fragmentList.add(new DownloadedLocalFragment());

        ViewPager pager = (ViewPager) findViewById(R.id.downloaded_pager);
        // FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so getItem
        // is asked only for a page that is not already there.
        pager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.downloaded_tabs);
        // setupWithViewPager builds the tabs from the adapter's getPageTitle, so it has to come
        // after setAdapter.
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        titleView.setSkin();
        // ActivityBase picks the day or night background for the root layout.
        setBackgroundResourse(layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
    }

    /**
     * Serves the activity's fragmentList and titles by position; getCount follows fragmentList, so
     * titles must have at least as many entries.
     */
    class PagerAdapter extends FragmentPagerAdapter {
        PagerAdapter(FragmentManager fm) {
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
    }
}
