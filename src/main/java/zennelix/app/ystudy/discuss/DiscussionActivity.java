/*
 * Hosts the discussion screen as four bottom tabs (reply list, ask, self, messages), each a
 * fragment created once in onCreate and swapped in the discussion_content container by
 * fragmentClick. onCreate reads the grade and subject filter preferences, stores the grade id and
 * subject EName in pdata, and hands that one Bundle to every fragment as its arguments. findViews
 * then wires the title bar and tabs, and picks the starting tab. Each go* method sets up the title
 * bar for its tab before switching fragments. The title's middle and right buttons then act on
 * whichever tab is current.
 */
package zennelix.app.ystudy.discuss;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

import zennelix.app.datebase.DAskPush;
import zennelix.app.entity.AQAsk;
import zennelix.app.entity.Grade;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBaseAsk;
import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class DiscussionActivity extends ActivityBase {

	/**
	 * Only the presence of GO_MESSAGE or GO_REPLY in pdata is checked, in findViews, to choose the
	 * first tab; their values are never read.
	 */
	public final static String GO_MESSAGE = "go_message";
	public final static String GO_REPLY = "go_reply";
	public final static String USER_ID = "user_id";
	public final static String USER_NAME = "user_name";

	private SharedPreferences preferences;
	private CheckedTextView discussion_reply;
	private CheckedTextView discussion_ask;
	private CheckedTextView discussion_self;
	private CheckedTextView discussion_message;
	private TextView discussion_message_dot;
	private CheckedTextView currentCheckedTextView;
	private Fragment currentFragment;
	private ArrayList<Fragment> fragmentList;
	private PagerFragment pagerFragment;
	private DiscussionAskFragment discussionAskFragment;
	private DiscussionUserFragment discussionMineFragment;
	private DiscussionMessageFragment discussionMessageFragment;
	private DAskPush dAskPush;
	/**
	 * Defaults to empty strings. onCreate overwrites these from pdata, and onNewIntent overwrites
	 * them when a new intent carries USER_ID.
	 */
	public String userId = "";
	public String userName = "";
	private Grade grade;
	private Subject subject;
	private FilterPopupWindow filterPopupWindow;
	/**
	 * One decelerating interpolator is shared by the arrow's open and close rotations in
	 * showFilterPopwindow.
	 */
	private Interpolator INTERPOLATOR = new DecelerateInterpolator();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_discussion);
		preferences=PreferenceManager.getDefaultSharedPreferences(this);
		// Both preferences fall back to "全部" when unset, so the lookups below still get a key on
		// first launch.
		grade=SubjectBaseAsk.GetGrade(preferences.getString("gradeName_filter", "全部"));
		// The subject lookup key is the grade name followed directly by the subject filter name,
		// so the grade must be resolved first.
		subject=AQAsk.getSubject(grade.Name+preferences.getString("subjectName_filter", "全部"));
		
		// The same pdata Bundle is then passed to all four fragments, so they all start with this
		// grade id and subject EName.
		pdata.putString("subject",subject.EName);
		pdata.putInt("grade",grade.Id);
		
		//创建fragment
		fragmentList=new ArrayList<Fragment>();

		pagerFragment = new PagerFragment();
		pagerFragment.setArguments(pdata);
		fragmentList.add(pagerFragment);

		discussionAskFragment = new DiscussionAskFragment();
		discussionAskFragment.setArguments(pdata);
		fragmentList.add(discussionAskFragment);

		discussionMineFragment = new DiscussionUserFragment();
		discussionMineFragment.setArguments(pdata);
		fragmentList.add(discussionMineFragment);

		discussionMessageFragment = new DiscussionMessageFragment();
		discussionMessageFragment.setArguments(pdata);
		fragmentList.add(discussionMessageFragment);

		// dAskPush must exist before findViews, because findViews calls setDotText, which reads
		// the unread count from it.
		dAskPush =new DAskPush(global.User.UserID);
		// DiscussionUserActivity's "help" starts this screen afresh with the user to ask
		userId = pdata.getString(USER_ID, "");
		userName = pdata.getString(USER_NAME, "");

		// Runs last because it calls a go* method, which needs the fragments, and goAsk relies on
		// userId and userName already being read.
		findViews();
	}

	@Override
	@Instrumented
	protected void onNewIntent(Intent intent) {
		VdsAgent.onNewIntent(this, intent);
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		// An intent with USER_ID opens the ask tab for that user. Any other intent, including one
		// with no extras, goes to the message tab.
		if (bundle != null && bundle.containsKey(DiscussionActivity.USER_ID)) {
			userId = bundle.getString(DiscussionActivity.USER_ID);
			userName = bundle.getString(DiscussionActivity.USER_NAME);
			goAsk();
		} else {
			goMessage();
			// Messages and the badge are refreshed only when the message fragment reports
			// isCreate. Otherwise goMessage alone shows it.
			if (discussionMessageFragment.isCreate) {
				discussionMessageFragment.reLoadData();
				setDotText();
			}
		}
	}

	private void findViews() {
		//初始化头
		findTitleView(this,(LinearLayout) this.findViewById(R.id.discussion_title),true);
		// The title views are used only after findTitleView, which is called with this activity
		// and the discussion_title layout.
		titleMiddle.setText(getSubjectName());
		titleLeft.setOnClickListener(onClickListener);
		titleRight.setOnClickListener(onClickListener);
		titleMiddle.setOnClickListener(onClickListener);
		titleImg.setVisibility(View.VISIBLE);
		//初始化底部
		discussion_reply = (CheckedTextView) this.findViewById(R.id.discussion_reply);
		discussion_ask = (CheckedTextView) this.findViewById(R.id.discussion_ask);
		discussion_self = (CheckedTextView) this.findViewById(R.id.discussion_self);
		discussion_message = (CheckedTextView) this.findViewById(R.id.discussion_message);

		discussion_message_dot = (TextView) this.findViewById(R.id.discussion_message_dot);
		setDotText();

		discussion_reply.setOnClickListener(onClickListener);
		discussion_ask.setOnClickListener(onClickListener);
		discussion_self.setOnClickListener(onClickListener);
		discussion_message.setOnClickListener(onClickListener);

		
		// GO_MESSAGE wins over GO_REPLY when both are present, and the ask tab is the default.
		if (pdata.containsKey(GO_MESSAGE))
			goMessage();
		else if (pdata.containsKey(GO_REPLY))
			goReply();
		else
			goAsk();
	}

	public void setDotText() {
		// The badge shows the raw unread count, e.g. 3 displays "3". A count of zero or less hides
		// the dot with GONE so it takes no space.
		int count = dAskPush.Unread();
		if (count > 0) {
			this.discussion_message_dot.setVisibility(View.VISIBLE);
			this.discussion_message_dot.setText(count + "");
		} else
			this.discussion_message_dot.setVisibility(View.GONE);
	}

	/**
	 * Switches tabs by hiding the previous fragment and showing the new one, so every fragment
	 * stays alive and keeps its state after its first display.
	 */
	private void fragmentClick(Fragment displyFragment, Fragment hideFragment, CheckedTextView checkedTextView) {
		// Choosing the tab that is already current does nothing: no transaction, no check change,
		// no lifecycle calls.
		if (displyFragment != hideFragment) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			if (hideFragment != null) {
				hideFragment.onPause();
				fragmentTransaction.hide(hideFragment);
			}
			// A fragment is added to discussion_content on its first display only. Later displays
			// just show it again and call its onResume directly.
			if (displyFragment.isAdded()) {
				displyFragment.onResume();
			} else {
				fragmentTransaction.add(R.id.discussion_content, displyFragment);
			}
			fragmentTransaction.show(displyFragment);
			// commitAllowingStateLoss lets the switch go through even when it happens after the
			// activity state was saved, such as a switch triggered from onNewIntent.
			fragmentTransaction.commitAllowingStateLoss();

			if(currentCheckedTextView!=null) currentCheckedTextView.setChecked(false);
			checkedTextView.setChecked(true);
			currentFragment = displyFragment;
			currentCheckedTextView=checkedTextView;
			if(checkedTextView==discussion_ask){
			}else{
			}
		}
	}
	void goAsk() {
		titleItem.setVisibility(View.VISIBLE);
		titleMiddle.setText("爱提问");
		titleImg.clearAnimation();
		titleImg.setVisibility(View.GONE);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText("提交");
		fragmentClick(discussionAskFragment, currentFragment, discussion_ask);
	}
	void goMessage() {
		titleItem.setVisibility(View.VISIBLE);
		titleMiddle.setText("消息");
		titleImg.clearAnimation();
		titleImg.setVisibility(View.GONE);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText("清空");
		fragmentClick(discussionMessageFragment, currentFragment, discussion_message);
	}
	public void goSelf() {
		titleItem.setVisibility(View.VISIBLE);
		titleMiddle.setText(global.User.NickName);
		titleImg.clearAnimation();
		titleImg.setVisibility(View.GONE);
		titleRight.setVisibility(View.INVISIBLE);
		fragmentClick(discussionMineFragment, currentFragment, discussion_self);
	}
	void goReply() {
		titleItem.setVisibility(View.VISIBLE);
		titleMiddle.setText(getSubjectName());
		titleImg.clearAnimation();
		titleImg.setVisibility(View.VISIBLE);
		titleRight.setVisibility(View.GONE);
		fragmentClick(pagerFragment, currentFragment, discussion_reply);
	}
	private String getSubjectName(){
		// Joins the grade and subject filter names. When both are unset, "全部全部" becomes "全部问题".
		return (preferences.getString("gradeName_filter", "全部")+preferences.getString("subjectName_filter", "全部")).replace("全部全部", "全部问题");
	}
	//点击事件
	View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
			case R.id.discussion_reply:
				goReply();
				break;
			case R.id.discussion_ask:
				goAsk();
				break;
			case R.id.discussion_message:
				goMessage();
				break;
			case R.id.discussion_self:
				goSelf();
				break;
			case R.id.titleL:
				finish();
				break;
			case R.id.titleM:
				// The title acts as the filter button only while the reply tab (pagerFragment) is
				// current.
				if(currentFragment==pagerFragment)
					showFilterPopwindow();
				break;
			case R.id.titleR:
				// The right button's action is chosen by its text: goMessage sets "清空", which
				// clears messages, and goAsk sets "提交", which submits. Other tabs hide this
				// button.
				if ("清空".equals(titleRight.getText().toString())) {
					discussionMessageFragment.clear();
				} else {
					discussionAskFragment.submit();
				}
				break;
			default:
				break;
			}
		}
	};
	private void showFilterPopwindow() {
		// Rotates the title arrow to 180 degrees over 300 ms while the popup is open. onDismiss
		// rotates it back to 0.
		ViewPropertyAnimator.animate(titleImg).rotation(180).setDuration(300).setInterpolator(INTERPOLATOR);
		// A new popup is built on each open. Its callback re-reads both filter preferences and
		// repeats the onCreate lookup, then reloads pagerFragment with the new grade id and
		// subject EName.
		filterPopupWindow=new FilterPopupWindow(this, new IActionListener<String>(){
			@Override
			public void doAction(View view, String model, Object args) {
				titleMiddle.setText(getSubjectName());
				grade=SubjectBaseAsk.GetGrade(preferences.getString("gradeName_filter", "全部"));
				subject=AQAsk.getSubject(grade.Name+preferences.getString("subjectName_filter", "全部"));
				pagerFragment.reloadData(grade.Id, subject.EName);
			}
		});
		VdsAgent.showAsDropDown(filterPopupWindow, titleItem);
		filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				// Undoes both open-time effects: the arrow rotates back, and the window alpha
				// returns to fully opaque.
				ViewPropertyAnimator.animate(titleImg).rotation(0).setDuration(300).setInterpolator(INTERPOLATOR);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}});
		// Dims the whole activity window to half alpha while the popup is showing.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
	}
}
