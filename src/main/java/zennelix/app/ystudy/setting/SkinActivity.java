/*
 * Hosts the wallpaper picker: a title bar with back navigation over a ViewPager of two fragment
 * tabs. SkinPagerAdapter serves the fragments by index and takes each tab title from the titles
 * array at the same index. setSkin reapplies day or night backgrounds to the title bar, the root
 * layout and the tab strip. close() is the exit used once a wallpaper has been applied.
 */
package zennelix.app.ystudy.setting;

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

import zennelix.app.slidr.Slidr;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

/**
 * Wallpaper choice: the local wallpapers and the online ones in two tabs. Either tab copies the chosen
 * picture to SP_Skin_Wallpaper/index_bg.jpg, which the home screen shows, and then calls close().
 */
public class SkinActivity extends ActivityBase {
	/**
	 * Indexed in step with fragments: getCount comes from fragments, but getPageTitle reads
	 * titles, so both arrays must keep the same length.
	 */
	private final String[] titles = {"本地壁纸", "在线壁纸"};
	/**
	 * Both fragments are created with the activity. FragmentPagerAdapter calls getItem only when
	 * its FragmentManager holds no fragment for that position, so after a restore it reuses the
	 * restored instances instead of these.
	 */
	private final Fragment[] fragments = {new SkinLocalFragment(), new SkinOnlineFragment()};
	private TitleView skin_title_view;
	private LinearLayout skin_layout;
	private TabLayout skin_tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin);
		Slidr.attach(this);
		initView();
	}

	private void initView() {
		skin_layout = (LinearLayout) findViewById(R.id.skin_layout);
		skin_title_view = (TitleView) findViewById(R.id.skin_title_view);
		skin_title_view.setTitleText("个性皮肤");
		setSupportActionBar(skin_title_view);
		skin_title_view.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
		ViewPager skin_viewpager = (ViewPager) findViewById(R.id.skin_viewpager);
		skin_viewpager.setAdapter(new SkinPagerAdapter(getSupportFragmentManager()));
		skin_tabs = (TabLayout) findViewById(R.id.skin_tabs);
		// setupWithViewPager builds one tab per page and labels it through getPageTitle.
		skin_tabs.setupWithViewPager(skin_viewpager);
	}

	@Override
	protected void setSkin() {
		super.setSkin();
		skin_title_view.setSkin();
		// Each setBackgroundResourse call passes a day drawable and a night drawable for the same
		// view.
		setBackgroundResourse(skin_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
		setBackgroundResourse(skin_tabs, R.drawable.tab_layout_bg, R.drawable.tab_layout_bg_night);
	}

	/**
	 * The wallpaper has been applied: leave with RESULT_OK so the caller redraws its background.
	 */
	public void close() {
		// The toast comes first, then the result is set before finish() so the caller receives
		// RESULT_OK.
		ShowToast("壁纸设置成功");
		setResult(RESULT_OK);
		finish();
	}

	class SkinPagerAdapter extends FragmentPagerAdapter {
		SkinPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
