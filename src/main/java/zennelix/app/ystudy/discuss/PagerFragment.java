/*
 * Shows three DiscussionFragment lists as tabs, one per question type, for the subject and grade
 * passed in the fragment arguments. onCreateView reads those arguments, builds the three child
 * fragments with matching argument bundles and links a ViewPager to a TabLayout. A page whose
 * loading failed retries when it is selected, and reloadData passes a new grade and subject to all
 * three lists.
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

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;

public class PagerFragment extends FragmentBase {
	private int grade;
	private String subjectEName;
	private Bundle pdata;
	private View view;
	private ViewPager mPager;
	private TabLayout tabLayout;
	private DiscussionFragment discussionFragment;
	private DiscussionFragment highDiscussionFragment;
	private DiscussionFragment responderDiscussionFragment;
	/**
	 * The tab titles follow the order of fragmentList built in initViews: QListQiangDa,
	 * QListHighScore, QListWait.
	 */
	private String[] titles = new String[] { "有奖抢答", "高分悬赏", "更多问题" };
	private ArrayList<DiscussionFragment> fragmentList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_pager, null);
		// The arguments must hold "subject" and "grade"; without a bundle, the next line throws.
		pdata = getArguments();
		subjectEName = pdata.getString("subject");
		grade = pdata.getInt("grade");
		initViews();
		Map<String, String> evMap = new HashMap<String, String>();
		evMap.put("Type", "PagerFragment");
		// Reports an analytics event for this screen, with a map whose Type entry names the
		// fragment.
		MobclickAgent.onEventValue(getActivity(), "EventValue_PagerFragment", evMap, Integer.parseInt("F80B",16));
		return view;
	}

	private void initViews() {
		fragmentList = new ArrayList<DiscussionFragment>();
		responderDiscussionFragment = new DiscussionFragment();
		Bundle b1 = new Bundle();
		b1.putString("subject", subjectEName);
		b1.putInt("grade", grade);
		// Only the second and third bundles set loading to false; this first bundle leaves that
		// key out.
		b1.putString("QUES_TYPE", "QListQiangDa");
		responderDiscussionFragment.setArguments(b1);
		fragmentList.add(responderDiscussionFragment);

		highDiscussionFragment = new DiscussionFragment();
		Bundle b2 = new Bundle();
		b2.putString("subject", subjectEName);
		b2.putInt("grade", grade);
		b2.putBoolean("loading", false);
		b2.putString("QUES_TYPE", "QListHighScore");
		highDiscussionFragment.setArguments(b2);
		fragmentList.add(highDiscussionFragment);

		discussionFragment = new DiscussionFragment();
		Bundle b3 = new Bundle();
		b3.putString("subject", subjectEName);
		b3.putInt("grade", grade);
		b3.putBoolean("loading", false);
		b3.putString("QUES_TYPE", "QListWait");
		discussionFragment.setArguments(b3);
		fragmentList.add(discussionFragment);

		mPager = (ViewPager) view.findViewById(R.id.discussion_pager);
		// A limit of 2 keeps all three pages alive; instantiateItem keeps the fields below on the
		// fragments the pager really shows, which reloadData updates.
		mPager.setOffscreenPageLimit(2);
		// The child fragment manager ties the pages to this fragment's lifecycle.
		mPager.setAdapter(new DiscussionPagerAdapter(getChildFragmentManager()));
		tabLayout = (TabLayout) view.findViewById(R.id.discussion_tabs);
		tabLayout.setupWithViewPager(mPager);
		mPager.addOnPageChangeListener(onPageChangeListener);
	}

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// The position indexes fragmentList, which instantiateItem keeps matched to the
			// fragments actually on screen.
			DiscussionFragment f = fragmentList.get(position);
			if (f.isFailLoadind) {
				f.loadingData();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Needs onCreateView to have run first, because until then all three fields are null.
	 */
	public void reloadData(int grade, String subjectEName) {
		discussionFragment.reloadData(grade, subjectEName);
		highDiscussionFragment.reloadData(grade, subjectEName);
		responderDiscussionFragment.reloadData(grade, subjectEName);
	}

	class DiscussionPagerAdapter extends FragmentPagerAdapter {
		public DiscussionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a restore, the manager may return a fragment it already holds instead of the
			// one from getItem, so the list slot and the three fields take what it returned.
			DiscussionFragment f = (DiscussionFragment) super.instantiateItem(container, position);
			fragmentList.set(position, f);
			responderDiscussionFragment = fragmentList.get(0);
			highDiscussionFragment = fragmentList.get(1);
			discussionFragment = fragmentList.get(2);
			return f;
		}

		@Override
		public int getCount() {
			// Three pages, the size of fragmentList.
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
