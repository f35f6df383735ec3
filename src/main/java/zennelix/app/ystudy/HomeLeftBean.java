package zennelix.app.ystudy;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.datebase.DHomeWork;

public class HomeLeftBean {

	public int icon;
	public String name;
	public String details;

	public HomeLeftBean(int icon, String name, String details) {
		this.icon = icon;
		this.name = name;
		this.details = details;
	}

	public static List<HomeLeftBean> getHomeLeftBeans() {
		List<HomeLeftBean> list = new ArrayList<>();
		list.add(new HomeLeftBean(R.drawable.home_left_bag, "我的书包", "收藏、离线、下载..."));
		try {
			DHomeWork dhw = new DHomeWork(AppEntity.getInstance().User.UserID);
			if (dhw.Unread() > 0)
				list.add(new HomeLeftBean(R.drawable.home_left_message, "我的消息", dhw.Unread() + ""));
			else
				list.add(new HomeLeftBean(R.drawable.home_left_message, "我的消息", ""));
		} catch (Exception ex) {
		}
		list.add(new HomeLeftBean(R.drawable.home_left_friends, "邀请好友", "+20优点每人"));
		list.add(new HomeLeftBean(R.drawable.home_left_money, "我要充值", ""));
		list.add(new HomeLeftBean(R.drawable.home_left_h5, "实用小技巧", ""));
		list.add(new HomeLeftBean(R.drawable.home_left_setting, "设置", ""));
		return list;
	}
}
