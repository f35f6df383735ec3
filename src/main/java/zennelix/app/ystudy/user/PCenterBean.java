/*
 * Builds the fixed, ordered menu for the personal center screen as a flat list of rows, each
 * tagged with a type that tells the consumer how to draw it. getPCenterBeans returns one header
 * row, then four section-title rows, each followed by the content rows under it. Content rows
 * carry the icon, the activity to open and an optional extras Bundle.
 */
package zennelix.app.ystudy.user;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.ystudy.R;
import zennelix.app.ystudy.SubjectNeeds;
import zennelix.app.ystudy.video.FavoritePointActivity;
import zennelix.app.ystudy.video.VideoDownloadActivity;

public class PCenterBean {

	/**
	 * Row kinds stored in type. Header and title rows are built with icon 0 and a null activity,
	 * so only WITH_CONTENT rows carry a screen to open.
	 */
	public static final int WITH_TITLE = 1;
	public static final int WITH_CONTENT = 2;
	public static final int WITH_HEAD = 3;

	public String name;
	public int icon;
	public Class<?> activity;
	public Bundle bundle;
	public int type;

	public PCenterBean(String name, int icon, Class<?> activity,
			Bundle bundle, int type) {
		this.name = name;
		this.icon = icon;
		this.activity = activity;
		this.bundle = bundle;
		this.type = type;
	}

	/**
	 * A new list is built on each call. Order matters because each title row must come before the
	 * content rows of its section.
	 */
	public static List<PCenterBean> getPCenterBeans() {
		List<PCenterBean> pCenterBeans = new ArrayList<>();
		pCenterBeans.add(new PCenterBean("", 0, null, null, PCenterBean.WITH_HEAD));
		pCenterBeans.add(new PCenterBean("收藏", 0, null, null, WITH_TITLE));
		// Both favourites rows open the same activity and differ only by the "ft" extra, 0 here
		// and 1 below.
		Bundle fbdle1 = new Bundle();
		fbdle1.putInt("ft", 0);
		pCenterBeans.add(new PCenterBean("试题收藏", R.drawable.school_bag_fav_ques, FavoriteFilterActivity.class, fbdle1, WITH_CONTENT));
		Bundle fbdle2 = new Bundle();
		fbdle2.putInt("ft", 1);
		pCenterBeans.add(new PCenterBean("试卷收藏", R.drawable.school_bag_fav_paper, FavoriteFilterActivity.class, fbdle2, WITH_CONTENT));
		pCenterBeans.add(new PCenterBean("离线", 0, null, null, WITH_TITLE));
		pCenterBeans.add(new PCenterBean("试题离线", R.drawable.school_bag_offline_ques, OfflineQuesActivity.class, null, WITH_CONTENT));
		pCenterBeans.add(new PCenterBean("试卷离线", R.drawable.school_bag_offline_paper, OfflineReportActivity.class, null, WITH_CONTENT));
		pCenterBeans.add(new PCenterBean("考点离线", R.drawable.school_bag_offline_point, FavoritePointActivity.class, null, WITH_CONTENT));
		pCenterBeans.add(new PCenterBean("下载", 0, null, null, WITH_TITLE));
		pCenterBeans.add(new PCenterBean("考点视频", R.drawable.school_bag_download_video, VideoDownloadActivity.class, null, WITH_CONTENT));
		// The two SubjectNeeds rows are told apart only by the "SRoute" extra, 4 here and 5 below.
		Bundle ubdle1 = new Bundle();
		ubdle1.putInt("SRoute",4);
		pCenterBeans.add(new PCenterBean("文档下载", R.drawable.school_bag_download_paper, SubjectNeeds.class, ubdle1, WITH_CONTENT));
		pCenterBeans.add(new PCenterBean("其它", 0, null, null, WITH_TITLE));
		Bundle ubdle = new Bundle();
		ubdle.putInt("SRoute",5);
		pCenterBeans.add(new PCenterBean("组卷中心", R.drawable.school_bag_paper, SubjectNeeds.class, ubdle, WITH_CONTENT));
		pCenterBeans.add(new PCenterBean("浏览记录", R.drawable.school_bag_history, HistoryActivity.class, null, WITH_CONTENT));
		pCenterBeans.add(new PCenterBean("我的优点", R.drawable.uyou_dian_sign, YoudianRecordActivity.class, null, WITH_CONTENT));
		return pCenterBeans;
	}

}
