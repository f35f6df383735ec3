/*
 * Shows the current user's push messages as a paged list read from a DAskPush store, with
 * pull-to-refresh and load-more on an XListView. Refresh resets pageIndex and load-more advances
 * it, and both then call loadingData, which fills dataResouce, the list the adapter shares by
 * reference. Row taps either open a sender's profile, reset a message's count and open its
 * question or reply screen, or ask to delete it. Deletes and clear() update the store, the list
 * and the host activity's dot badge together.
 */
package zennelix.app.ystudy.discuss;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import zennelix.app.datebase.DAskPush;
import zennelix.app.entity.AskPush;
import zennelix.app.image.cache.ImageLoader;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.StringHelper;
import zennelix.app.widget.XListView;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;

public class DiscussionMessageFragment extends FragmentBase implements
		XListView.IXListViewListener {

	private DiscussionActivity discussionActivity;
	/**
	 * Replaced on every loadingData call; the row and dialog callbacks use it, so they depend on
	 * loadingData having run once, which onCreateView ensures.
	 */
	DAskPush dAskPush;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a DiscussionActivity, or this cast throws ClassCastException.
		discussionActivity = (DiscussionActivity) activity;
	}

	View view;

	public boolean isCreate;

	Bundle pdata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.fragment_discussion_message, null);
		pdata = this.getArguments();
		// initViews must come first because loadingData uses xListView, mAdapter and dataResouce,
		// which it creates.
		initViews();
		loadingData();
		this.isCreate = true;
		return view;
	}

	/**
	 * Pages are 1-based; page 1 replaces the list and later pages append to it.
	 */
	int pageIndex = 1;
	int pageSize = 10;

	public void loadingData() {
		dAskPush = new DAskPush(global.User.UserID);
		List<AskPush> asks = dAskPush.Get(pageIndex, pageSize);
		// Both refresh and load-more indicators are stopped whichever one triggered this call.
		onLoad();
		// An empty or null page leaves the list as it was, even on page 1.
		if (asks != null && asks.size() > 0) {
			if (pageIndex == 1) {
				dataResouce.clear();
			}
			dataResouce.addAll(asks);
		}
		// Load-more stays on only while every page so far came back full: page 2 with 10+10 rows
		// gives 20 == 2*10, so it is enabled; 10+4 gives 14, so it is disabled.
		if (dataResouce.size() == (pageIndex * pageSize)) {
			xListView.setPullLoadEnable(true);
		} else {
			xListView.setPullLoadEnable(false);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void reLoadData() {
		pageIndex = 1;
		loadingData();
	}

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Rows are redrawn once scrolling stops, after the busy flag is cleared.
				mAdapter.setFlagBusy(false);
				mAdapter.notifyDataSetChanged();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				mAdapter.setFlagBusy(true);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mAdapter.setFlagBusy(true);
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	XListView xListView;
	ADP_Discussion_Message mAdapter;
	List<AskPush> dataResouce;
	LinearLayout nfroot;
	TextView nftext;

	void initViews() {
		// 未找到数据提示框
		nfroot = (LinearLayout) view.findViewById(R.id.notfound_root);
		nftext = (TextView) view.findViewById(R.id.notfound_text);
		nftext.setText("还没有消息记录哦^_^");
		xListView = (XListView) view.findViewById(R.id.message_xlistview);
		dataResouce = new ArrayList<AskPush>();
		mAdapter = new ADP_Discussion_Message(this.getActivity(), dataResouce,
				new IActionListener<AskPush>() {
					@Override
					public void doAction(View view, final AskPush model,
							Object args) {
						// An icon tap opens the sender's profile; any other view falls through to
						// the open-or-delete choice below.
						if (view.getId() == R.id.discussion_message_item_icon) {
							Bundle bundle = new Bundle();
							bundle.putString("uid", model.SenderID);
							SwitchView(DiscussionUserActivity.class, bundle);
						} else {
							// args 1 means open and any other value means delete; a null args
							// would throw on unboxing.
							if ((int) args == 1) {
								model.Count = 0;
								// The store is updated before setDotText so the badge refresh sees
								// the cleared count.
								dAskPush.ReCount(model.ID);
								discussionActivity.setDotText();
								// A missing ReplyID, or one not exactly 36 characters long, opens
								// the question by AskID; otherwise the reply screen opens with
								// fromMsg set.
								if (StringHelper.IsEmpty(model.ReplyID)
										|| model.ReplyID.length() != 36) {
									Bundle bundle = new Bundle();
									bundle.putString("ASKID", model.AskID);
									Intent intent = new Intent(getActivity(),
											DiscussionDetailsActivity.class);
									intent.putExtras(bundle);
									startActivity(intent);
								} else {
									Bundle bundle = new Bundle();
									bundle.putString("fromMsg", "1");
									bundle.putString("reply_id", model.ReplyID);
									Intent intent = new Intent(getActivity(),
											DiscussionReplyActivity.class);
									intent.putExtras(bundle);
									startActivity(intent);
								}
								mAdapter.notifyDataSetChanged();
							} else {
								delete(model);
							}
						}
					}
				});
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(getTime());
		xListView.setOnScrollListener(mScrollListener);
		xListView.setAdapter(mAdapter);
		// The not-found text shows whenever the adapter is empty.
		xListView.setEmptyView(nfroot);
	}

	/**
	 * 删除当前项
	 * 
	 * @param dataModel
	 */
	private void delete(final AskPush dataModel) {
		// Cancel only dismisses the dialog; confirm deletes the row from the store, removes it
		// from the list, then refreshes the adapter and badge.
		this.Alert("消息删除", "确认删除所选择的问题？", "取消", "确定", true, true,
				new IActionListener<Dialog>() {
					@Override
					public void doAction(View view, Dialog model, Object args) {
						model.dismiss();
					}
				}, new IActionListener<Dialog>() {
					@Override
					public void doAction(View view, Dialog model, Object args) {
						dAskPush.Delete(dataModel.ID);
						dataResouce.remove(dataModel);
						model.dismiss();
						mAdapter.notifyDataSetChanged();
						discussionActivity.setDotText();
					}
				});
	}

	/**
	 * 清空列表
	 */
	public void clear() {
		this.Alert("消息删除", "确认删除所有的消息？", "取消", "确定", true, true,
				new IActionListener<Dialog>() {
					@Override
					public void doAction(View view, Dialog model, Object args) {
						model.dismiss();
					}
				}, new IActionListener<Dialog>() {
					@Override
					public void doAction(View view, Dialog model, Object args) {
						// Only rows currently loaded into the list are deleted from the store.
						for (AskPush askpush : dataResouce) {
							dAskPush.Delete(askpush.ID);
						}
						dataResouce.clear();
						model.dismiss();
						mAdapter.notifyDataSetChanged();
						discussionActivity.setDotText();
					}
				});
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		this.loadingData();
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before loading, so loadingData fetches the next page.
		pageIndex++;
		this.loadingData();
	}

	/**
	 * 获取现在时间
	 * 
	 * @return 返回字符串格式 MM-dd HH:mm
	 */
	private String getTime() {
		// A new formatter is built on each call, giving month-day and 24-hour time for the refresh
		// label.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(getTime());
	}

	@Override
	public void onDestroy() {
		if (mAdapter != null) {
			// On destroy, the adapter's image loader cache is cleared if both exist.
			ImageLoader loader = mAdapter.getImageLoader();
			if (loader != null) {
				loader.clearCache();
			}
		}
		super.onDestroy();
	}
}
