/*
 * Describes one settings row and builds the fixed list the settings screen shows. getSettingBeans
 * reads the stored Habit flags and AppEntity.statusNightMode at call time, so each toggle row
 * starts in its saved state. Rows are grouped into sections by WITH_TITLE gaps, and SettingAdapter
 * draws each row according to its type.
 */
package zennelix.app.ystudy.setting;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.entity.Habit;
import zennelix.app.ystudy.login.ChangePW;

/**
 * One row of the settings list. SettingActivity opens `activity` when it is set, otherwise it acts
 * on the row by its name, so the names below must match the ones SettingActivity.click tests.
 */
public class SettingBean {

	/** a grey section gap */
	public static final int WITH_TITLE = 1;
	/** a row that opens a screen or runs an action */
	public static final int WITH_CONTENT = 2;
	/** a row with a switch showing `checked` */
	public static final int WITH_TOGGLE = 3;
	/** the cache row, showing the cache size */
	public static final int WITH_CACHE = 4;
	/** the log-out button */
	public static final int WITH_EXIT = 5;

	/**
	 * Label shown on the row and the key used when no activity is set; it is empty for section
	 * gaps.
	 */
	public String name;
	/**
	 * Read only for WITH_TOGGLE rows; every other row built here passes false.
	 */
	public boolean checked;
	/**
	 * Screen to open on tap; null means the row is handled by its name.
	 */
	public Class<?> activity;
	/**
	 * Extras for the opened screen; every row built here passes null.
	 */
	public Bundle bundle;
	public int type;

	public SettingBean(String name, boolean checked, Class<?> activity, Bundle bundle, int type) {
		this.name = name;
		this.checked = checked;
		this.activity = activity;
		this.bundle = bundle;
		this.type = type;
	}

	/**
	 * Builds a fresh list on each call, so changes a caller makes to these beans do not carry into
	 * the next call.
	 */
	public static List<SettingBean> getSettingBeans() {
		// Read for every toggle except night mode; a null Habit would throw a NullPointerException
		// at the first toggle row.
		Habit habit = AppEntity.getInstance().Habit;
		List<SettingBean> list = new ArrayList<>();
		list.add(new SettingBean("", false, null, null, WITH_TITLE));
		list.add(new SettingBean("修改密码", false, ChangePW.class, null, WITH_CONTENT));
		list.add(new SettingBean("个性皮肤", false, SkinActivity.class, null, WITH_CONTENT));
		list.add(new SettingBean("", false, null, null, WITH_TITLE));
		list.add(new SettingBean("消息推送", habit.Message, null, null, WITH_TOGGLE));
		list.add(new SettingBean("消息设置", false, null, null, WITH_CONTENT));
		list.add(new SettingBean("", false, null, null, WITH_TITLE));
		// Night mode comes from AppEntity.statusNightMode rather than from Habit.
		list.add(new SettingBean("夜间模式", AppEntity.statusNightMode, null, null, WITH_TOGGLE));
		list.add(new SettingBean("2G/3G无图模式", habit.XGNoImage, null, null, WITH_TOGGLE));
		list.add(new SettingBean("屏幕常亮", habit.KeepScreen, null, null, WITH_TOGGLE));
		list.add(new SettingBean("无痕浏览", habit.Incognito, null, null, WITH_TOGGLE));
		list.add(new SettingBean("使用系统播放器", habit.videoPlay, null, null, WITH_TOGGLE));
		list.add(new SettingBean("显示悬浮窗", habit.assistiveOpen, null, null, WITH_TOGGLE));
		list.add(new SettingBean("", false, null, null, WITH_TITLE));
		list.add(new SettingBean("清理缓存", false, null, null, WITH_CACHE));
		list.add(new SettingBean("检查更新", false, null, null, WITH_CONTENT));
		list.add(new SettingBean("星学二维码", false, ScanGetActivity.class, null, WITH_CONTENT));
		list.add(new SettingBean("关于", false, AboutActivity.class, null, WITH_CONTENT));
		list.add(new SettingBean("", false, null, null, WITH_TITLE));
		list.add(new SettingBean("退出", false, null, null, WITH_EXIT));
		return list;
	}
}
