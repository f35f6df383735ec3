/*
 * A mutable data holder for one task row, plus a factory that builds the fixed five-row list in
 * display order. Each row has an icon, name, button label, reward text, initial expand flag (false
 * for all five), target activity and explanation. YoudianGetAdapter keys its behaviour on the
 * label: "去绑定" and "去签到" get a done state, "去回答" opens the discussion screen, and "" hides the
 * buttons.
 */
package zennelix.app.ystudy.user;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.ystudy.R;
import zennelix.app.ystudy.setting.SpreadActivity;
import zennelix.app.ystudy.user.userinfo.UUPhoneActivity;

public class YoudianGetBean {
	public int icon;
	public String name;
	public String btn;
	public String reward;
	/**
	 * Changed in place by the adapter when rows are tapped.
	 */
	public boolean isExpand;
	public String explain;
    /**
     * The activity class the row's buttons start.
     */
    public Class<?> activity;
	
	/**
	 * Takes the activity before the explanation, an order unlike the field declarations; callers
	 * must pass arguments in this order.
	 */
	public YoudianGetBean(int icon,String name,String btn,String reward,boolean isExpand, Class<?> _activity,
			String explain) {
		this.icon = icon;
		this.name = name;
		this.btn = btn;
		this.reward = reward;
		this.isExpand = isExpand;
		this.explain = explain;
        this.activity=_activity;
	}
	
	
	/**
	 * Builds a new list on each call, so callers never share expansion state.
	 */
	public static List<YoudianGetBean> getYouDianBeans(){
		List<YoudianGetBean> list = new ArrayList<YoudianGetBean>();
		list.add(new YoudianGetBean(R.drawable.uyou_dian_phone,"绑定手机","去绑定","5个优点",false,UUPhoneActivity.class,"1、成功绑定手机号，即可获赠优点；\n"
				+"2、解绑后重新绑定帐户，不再获赠优点。"));
		list.add(new YoudianGetBean(R.drawable.uyou_dian_sign,"每日签到","去签到","1-3个优点",false,USignActivity.class,"1、成功绑定手机号，即可连续签到；\n"
				+"2、连续签到中断后，奖励将从第一天开始。"));
		list.add(new YoudianGetBean(R.drawable.uyou_dian_friends,"邀请好友","去邀请","20个优点",false,SpreadActivity.class,"1、点击“马上邀请”，通过短信、QQ、微信等方式将自己的邀请码和APP的下载链接分享给小伙伴；\n"
				+"2、小伙伴下载安装APP并在注册时填写邀请码(YF码)，完成注册；\n"
				+"3、引导小伙伴绑定手机号，成功后你和小伙伴均获赠优点；\n"
				+"4、如果注册时忘记填写邀请码(YF码)，则无法获赠优点。\n"
				+"5、若参与作弊刷点，一经查实，我们有权对作弊双方帐户实施优点清零操作。"));
		// SpreadActivity is given here, but the adapter sends the "去回答" label to
		// DiscussionActivity, so this class is not opened from this row.
		list.add(new YoudianGetBean(R.drawable.uyou_dian_accept,"问答采纳","去回答","3-7个优点",false,SpreadActivity.class,"1、回答任意提问，并获得提问者的采纳，即可获得该提问悬赏的优点；\n"
				+"2、若发现作弊行为，我们有权取消采纳并扣除优点。"));
		// The empty label makes the adapter hide both buttons, so this row's activity is never
		// started.
		list.add(new YoudianGetBean(R.drawable.uyou_dian_error,"试题纠错","","1-3个优点",false,SpreadActivity.class,"查看试题若发现任何错误，可在试题解析页面下方的评论中纠错，待老师确认纠错后，将给予优点奖励。"));

		return list;
	}
}
