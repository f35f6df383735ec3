/*
 * Builds the home screen. The title bar's icon opens the drawer and the drawer header opens
 * ProfileActivity. home_entries is filled with section titles and tappable rows, each opening an
 * activity with an optional Bundle. Both onCreate and onNewIntent pass their extras through
 * handleExtras. onCreate also starts the once-per-run services and the update reminder when the
 * isRunning flag is absent. onResume refreshes the drawer header, wallpaper and banner; drawer
 * rows reach doAction; and a logout result from SettingActivity returns to Login.
 */
package zennelix.app.ystudy;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.Date;

import zennelix.app.assistive.AssistiveService;
import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.buy.PayChooseActivity;
import zennelix.app.entity.Subject;
import zennelix.app.listener.IActionListener;
import zennelix.app.rongyun.DemoContext;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.PhotoUtil;
import zennelix.app.util.StringHelper;
import zennelix.app.widget.SlideShowView;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.discuss.DiscussionActivity;
import zennelix.app.ystudy.login.Login;
import zennelix.app.ystudy.search.SearchActivity;
import zennelix.app.ystudy.setting.SettingActivity;
import zennelix.app.ystudy.setting.SpreadActivity;
import zennelix.app.ystudy.user.PCenterActivity;
import zennelix.app.ystudy.user.USignActivity;
import zennelix.app.ystudy.user.YSyllabusActivity;
import zennelix.app.ystudy.user.userinfo.ProfileActivity;
import zennelix.tools.CalculatorActivity;
import zennelix.tools.ChemicalEquationActivity;
import zennelix.tools.CheckWordActivity;
import zennelix.tools.ConvertActivity;
import zennelix.tools.chemistry.ChemistryActivity;

/**
 * The home screen of a signed-in user: the left menu (HomeLeftFragment) with the user's header, and
 * a body of entries for the screens that start from home. Extras it acts on: "proxy" (a screen to
 * open at once with the other extras, from a push, a link or the course-schedule shortcut),
 * "exit_app" and "night_mode" (from the floating menu), "isRunning" (from Welcome).
 */
public class HomeActivity extends ActivityBase implements IActionListener<HomeLeftBean> {
	/**
	 * Request code that onActivityResult matches to recognise SettingActivity's result.
	 */
	private static final int REQUEST_SETTING = 1;
	/** SettingActivity's result after 退出 */
	private static final int RESULT_LOGOUT = 100;

	private DrawerLayout home_drawer_layout;
	private TitleView home_title_view;
	private LinearLayout home_layout;
	private LinearLayout home_entries;
	private ImageView home_wallpaper;
	private SlideShowView home_banner;
	/**
	 * Starts at −1. A stamp is always 0 or more, so the first onResume always applies the
	 * wallpaper.
	 */
	private long wallpaperStamp = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		findViews();
		// An exit_app request stops onCreate here, so nothing else starts for an activity that is
		// leaving.
		if (handleExtras(pdata))
			return;
		// A run that did not pass through a running app: start what lives for the whole run.
		if (!pdata.getBoolean("isRunning", false)) {
			if (global.Habit.assistiveOpen)
				startService(new Intent(this, AssistiveService.class));
			// DemoContext is initialised with the application context first, then given the
			// RongIMClient instance, then its message listener is registered.
			DemoContext.getInstance().init(getApplicationContext());
			DemoContext.getInstance().setRongIMClient(RongIMClient.getInstance());
			DemoContext.getInstance().registerReceiveMessageListener();
			remindUpdate();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so the removeExtra calls in handleExtras act on the intent
		// just delivered.
		setIntent(intent);
		handleExtras(intent.getExtras());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume and reads the current account each time, so changes made on other
		// screens show on return.
		showUser();
		showWallpaper();
		// The banner runs only while the screen is in the foreground; onPause stops it.
		home_banner.startPlay();
	}

	@Override
	protected void onPause() {
		super.onPause();
		home_banner.stopPlay();
	}

	private void findViews() {
		home_drawer_layout = (DrawerLayout) findViewById(R.id.home_drawer_layout);
		home_layout = (LinearLayout) findViewById(R.id.home_layout);
		home_wallpaper = (ImageView) findViewById(R.id.home_wallpaper);
		home_entries = (LinearLayout) findViewById(R.id.home_entries);
		home_banner = (SlideShowView) findViewById(R.id.home_banner);
		home_title_view = (TitleView) findViewById(R.id.home_title_view);
		home_title_view.setTitleText(getString(R.string.app_name));
		// The title view becomes the action bar before its navigation icon and click handler are
		// set.
		setSupportActionBar(home_title_view);
		home_title_view.setNavigationIcon(R.drawable.user_image_default);
		home_title_view.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				home_drawer_layout.openDrawer(GravityCompat.START);
			}
		});
		findViewById(R.id.home_left_head).setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				home_drawer_layout.closeDrawer(GravityCompat.START);
				SwitchView(ProfileActivity.class);
			}
		});

		// Rows appear in call order. Section titles are plain, non-clickable TextViews, which
		// setSkin relies on to tell them apart from entries.
		addSection("学习");
		addEntry("试题查询", SubjectNeeds.class, route(Subject.ROUTE_QUES));
		addEntry("试卷查询", SubjectNeeds.class, route(Subject.ROUTE_REPORT));
		addEntry("在线练习", SubjectNeeds.class, route(Subject.ROUTE_EXAM));
		addEntry("考点视频", SubjectNeeds.class, route(Subject.ROUTE_POINT_VIDEO));
		addEntry("搜索", SearchActivity.class, null);
		addEntry("高考真题", GaokaoZhentiActivity.class, null);
		addEntry("中考真题", ZhongkaoZhentiActivity.class, null);
		addEntry("问答讨论", DiscussionActivity.class, null);
		addSection("工具");
		addEntry("计算器", CalculatorActivity.class, null);
		addEntry("单位换算", ConvertActivity.class, null);
		addEntry("元素周期表", ChemistryActivity.class, null);
		addEntry("化学方程式", ChemicalEquationActivity.class, null);
		addEntry("单词查询", CheckWordActivity.class, null);
		addSection("我的");
		addEntry("课程表", YSyllabusActivity.class, null);
		addEntry("每日签到", USignActivity.class, null);
		addEntry("VIP兑换", ExchangeVipActivity.class, null);
	}

	/**
	 * The four SubjectNeeds entries differ only by the int stored here under Subject.ROUTE_NAME.
	 */
	private Bundle route(int route) {
		Bundle bundle = new Bundle();
		bundle.putInt(Subject.ROUTE_NAME, route);
		return bundle;
	}

	private void addSection(String name) {
		TextView title = new TextView(this);
		title.setText(name);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		title.setTextColor(0xFF999999);
		int pad = DeviceHelper.Dip2Px(this, 12);
		title.setPadding(pad, pad, pad, pad / 3);
		home_entries.addView(title);
	}

	private void addEntry(String name, final Class<?> activity, final Bundle bundle) {
		TextView entry = new TextView(this);
		entry.setText(name);
		entry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		entry.setGravity(Gravity.CENTER_VERTICAL);
		int pad = DeviceHelper.Dip2Px(this, 14);
		entry.setPadding(pad, 0, pad, 0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceHelper.Dip2Px(this, 48));
		// A 1-pixel gap, not dp, lets the layout's background show as a divider between rows.
		lp.bottomMargin = 1;
		entry.setLayoutParams(lp);
		// Setting a click listener also makes the row clickable, which setSkin checks. The bundle
		// may be null.
		entry.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				SwitchView(activity, bundle);
			}
		});
		home_entries.addView(entry);
	}

	/**
	 * @return true when the activity is leaving (exit_app)
	 */
	private boolean handleExtras(Bundle extras) {
		if (extras == null)
			return false;
		// Exit is checked first and ends the handling, so no other extra in the bundle is acted
		// on.
		if (extras.getBoolean("exit_app", false)) {
			ExitApp();
			return true;
		}
		if (extras.getBoolean("night_mode", false)) {
			// Flips the current mode rather than setting a fixed one.
			global.setNightMode(!AppEntity.statusNightMode);
			// handled once: a later rotation must not toggle it again
			getIntent().removeExtra("night_mode");
			setSkin();
		}
		String proxy = extras.getString("proxy");
		if (!StringHelper.IsEmpty(proxy)) {
			// Passes a copy of all the other extras to the target screen, without proxy.
			Bundle bundle = new Bundle(extras);
			bundle.remove("proxy");
			// handled once: a later resume or rotation must not open it again
			getIntent().removeExtra("proxy");
			// A proxy name with no matching activity only gets logged, so the home screen still
			// shows.
			try {
				SwitchView(proxy, bundle);
			} catch (ActivityNotFoundException ex) {
				LogHelper.Debug("HomeActivity proxy", ex, proxy);
			}
		}
		return false;
	}

	/**
	 * Welcome's update check leaves its answer in global.Update; it is offered once per run.
	 */
	private void remindUpdate() {
		// HasRemind is set before the dialog appears, so it is offered once per run whichever
		// button is pressed.
		if (global.Update.HasRemind || !global.Update.NeedUpdate())
			return;
		global.Update.HasRemind = true;
		Alert("咦！软件更新了", global.Update.Description, "下次再说", "马上升级", true, true, new IActionListener<Dialog>() {
			@Override
			public void doAction(View view, Dialog model, Object args) {
				model.dismiss();
			}
		}, new IActionListener<Dialog>() {
			@Override
			public void doAction(View view, Dialog model, Object args) {
				model.dismiss();
				// An APK already on hand is installed at once. Otherwise it is downloaded on a
				// background thread and the user is told by toast.
				if (global.Update.HasApk()) {
					global.Update.InstallAPK();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							global.Update.DownloadApk(true);
						}
					}).start();
					ShowToast("下载转入后台进行，完毕后自动弹出更新");
				}
			}
		});
	}

	/**
	 * Fills the left menu's header from the signed-in account.
	 */
	private void showUser() {
		TextView name = (TextView) findViewById(R.id.home_left_name);
		TextView account = (TextView) findViewById(R.id.home_left_account);
		TextView vip = (TextView) findViewById(R.id.home_left_vip);
		ImageView icon = (ImageView) findViewById(R.id.home_left_icon);
		// If the drawer header is missing from the layout, nothing is filled in.
		if (name == null)
			return;
		// Empty nickname falls back to email, and empty phone falls back to email.
		name.setText(StringHelper.IsEmpty(global.User.NickName) ? global.User.Email : global.User.NickName);
		account.setText(StringHelper.IsEmpty(global.User.Phone) ? global.User.Email : global.User.Phone);
		if (global.User.IsVIP()) {
			String vstr = "VIP";
			Date vd = global.User.VipValid;
			if (vd != null)
				vstr += "(" + StringHelper.DateToString(vd, "yyyy年M月d日") + ")";
			vip.setText(StringHelper.SuperSpanString(vstr));
		} else {
			vip.setText("普通会员");
		}
		byte[] photo = Helper.UserPhoto(this, global.User.UserID, global.User.Sex);
		if (photo != null && icon != null) {
			// Unreadable image bytes decode to null, and the current icon is then kept.
			Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
			if (bitmap != null)
				icon.setImageBitmap(bitmap);
		}
	}

	/**
	 * The wallpaper chosen in SkinActivity (SP_Skin_Wallpaper/index_bg.jpg); read again only when
	 * the file changed or went away.
	 */
	private void showWallpaper() {
		File file = new File(global.Setting.SP_Skin_Wallpaper + File.separator + "index_bg.jpg");
		// Combines the modification time and size, so a change in either normally changes the
		// stamp. 0 means no file, and the image is cleared.
		long stamp = file.exists() ? file.lastModified() + file.length() : 0;
		if (stamp == wallpaperStamp)
			return;
		wallpaperStamp = stamp;
		// The image is decoded with the window size passed to PhotoUtil.createBitmap.
		Bitmap bitmap = stamp == 0 ? null : PhotoUtil.createBitmap(file.getAbsolutePath(), windowW, windowH);
		home_wallpaper.setImageBitmap(bitmap);
	}

	@Override
	protected void setSkin() {
		super.setSkin();
		home_title_view.setSkin();
		setBackgroundResourse(home_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
		for (int i = 0; i < home_entries.getChildCount(); i++) {
			View child = home_entries.getChildAt(i);
			// Only entry rows are clickable, so section titles keep their own grey text.
			if (child.isClickable()) {
				child.setBackgroundColor(AppEntity.statusNightMode ? 0xCC222326 : 0xCCFFFFFF);
				((TextView) child).setTextColor(AppEntity.statusNightMode ? 0xFFB0B3B8 : 0xFF333333);
			}
		}
	}

	/**
	 * A row of the left menu was tapped.
	 */
	@Override
	public void doAction(View view, HomeLeftBean model, Object args) {
		home_drawer_layout.closeDrawer(GravityCompat.START);
		// Rows are matched by their display name, so a renamed row in the menu would match nothing
		// here.
		if (model.name.equals("我的书包")) {
			SwitchView(PCenterActivity.class);
		} else if (model.name.equals("我的消息")) {
			SwitchView(UMessage.class);
		} else if (model.name.equals("邀请好友")) {
			SwitchView(SpreadActivity.class);
		} else if (model.name.equals("我要充值")) {
			SwitchView(PayChooseActivity.class);
		} else if (model.name.equals("实用小技巧")) {
			Bundle bundle = new Bundle();
			bundle.putString("url", Helper.WapDomain + "Skill");
			bundle.putString("title", model.name);
			SwitchView(HtmlShow.class, bundle);
		} else if (model.name.equals("设置")) {
			// Started for a result so that a logout in SettingActivity comes back to
			// onActivityResult.
			startActivityForResult(new Intent(this, SettingActivity.class), REQUEST_SETTING);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SETTING && resultCode == RESULT_LOGOUT) {
			// logged out: back to the sign-in screen with the account filled in
			Bundle bundle = new Bundle();
			bundle.putString("email", global.User.Email);
			SwitchView(Login.class, bundle);
			// Finishing keeps Back on the sign-in screen from returning to home.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first; otherwise it exits the app rather than only this
		// screen.
		if (home_drawer_layout.isDrawerOpen(GravityCompat.START))
			home_drawer_layout.closeDrawer(GravityCompat.START);
		else
			ExitApp();
	}
}
