/*
 * Shows a paged, pull-to-refresh list of questions, which it loads from a remote API and renders
 * through ADP_Discussion. The query comes from the fragment arguments: the list type under
 * QUES_TYPE, plus grade and subject unless "my" is present. Each RequestTask fetches one page, and
 * parseResult replaces the list on page 1 or appends to it on later pages. The shared loadFinish
 * flag keeps refresh, load-more, reload and follow toggles from overlapping. Item clicks are
 * remapped by ownership, reply count and list type, then open details, an image, a user, a reply
 * screen, or toggle a follow.
 */
package zennelix.app.ystudy.discuss;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.AQAsk;
import zennelix.app.image.cache.FileCache;
import zennelix.app.image.cache.ImageLoader;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.PhotoScale;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreListener;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionFragment extends FragmentBase {
	/**
	 * Argument key for the list type. Its value becomes part of the request path and is compared
	 * with "QListMyReply" and "QListEyeon".
	 */
	public final static String quesType = "QUES_TYPE";
	private LoadMoreRecyclerView loadMoreRecyclerView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ADP_Discussion mAdapter;
	private Bundle pdata;
	private View view;
	/**
	 * count, pageCount and pageSize are filled from the Tc, Pc and Ps fields of each successful
	 * response.
	 */
	private int count;
	private int pageCount;
	/**
	 * The 1-based page being shown. parseResult overwrites it with the server's Pi, so it follows
	 * the server's page number after each success.
	 */
	private int pageIndex = 1;
	private int pageSize;
	private int grade;
	private String classType = "";
	private String subjectEName = "";
	/**
	 * Is false while a list or follow request is in flight. onRefresh, loadMore, reloadData and
	 * follow clicks return early until it is true again.
	 */
	private boolean loadFinish = true;
	/**
	 * Stays true only when the arguments contain "my". Such lists keep the empty subject and zero
	 * grade, and the adapter is told fromUser.
	 */
	private boolean fromUser = true;
	public boolean isFailLoadind=true;
	/**
	 * Marks the adapter busy while the list is touched or flung, and clears the flag and redraws
	 * all items once scrolling goes idle.
	 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				mAdapter.setFlagBusy(false);
				mAdapter.notifyDataSetChanged();
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				mAdapter.setFlagBusy(true);
				break;
			case SCROLL_STATE_FLING:
				mAdapter.setFlagBusy(true);
				break;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_discussion, null);
		pdata = getArguments();
		classType = pdata.getString(quesType);
		// Without "my", the subject and grade come from the arguments, e.g. the values
		// DiscussionActivity puts in pdata.
		if (!pdata.containsKey("my")) {
			subjectEName = pdata.getString("subject");
			grade = pdata.getInt("grade");
			fromUser = false;
		}

		initViews();
		// A "loading" key defers the first fetch until a caller invokes loadingData.
		if(!pdata.containsKey("loading"))
			loadingData();
		return view;
	}
	/**
	 * Starts a fetch of the current pageIndex without checking or setting loadFinish.
	 */
	public void loadingData(){
		new RequestTask().execute("");
	}
	private void initViews() {
		//下拉刷新
		swipeRefreshLayout = (SwipeRefreshLayout) this.view.findViewById(R.id.discussion_swipe_layout);
		swipeRefreshLayout.setScrollbarFadingEnabled(true);
		swipeRefreshLayout.setColorSchemeColors(0x994CAF50, 0xBB4CAF50, 0xDD4CAF50, 0xFF4CAF50);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				if (!loadFinish)
					return;
				// A refresh always restarts at page 1, so parseResult replaces the list instead of
				// appending.
				pageIndex = 1;
				loadFinish = false;
				new RequestTask().execute("");
			}
		});
		//列表
		this.loadMoreRecyclerView = (LoadMoreRecyclerView) this.view.findViewById(R.id.discussion_recycler_view);
		this.loadMoreRecyclerView.setHasFixedSize(true);
		RecyclerView.LayoutManager viewLayoutManager = new LinearLayoutManager(getActivity());
		this.loadMoreRecyclerView.setLayoutManager(viewLayoutManager);
		this.loadMoreRecyclerView.setDivider(1);
		mAdapter = new ADP_Discussion(getActivity(), fromUser, classType, new IActionListener<AQAsk>() {
			Intent intent;
			@Override
			public void doAction(View view, AQAsk model, Object args) {
				// The four remaps below run in order, so a later one can undo an earlier one. For
				// example, a root tap on someone else's unanswered question becomes a direct
				// reply, but when fromUser is true the last rule turns it back into a root tap.
				int vid = view.getId();
				if (vid == R.id.discussion_item_root && model.RCount == 0 && model.UNo != global.User.UserID)
					vid = R.id.discussion_item_reply_layout;
				if (vid == R.id.discussion_item_reply_layout && model.UNo == global.User.UserID)
					vid = R.id.discussion_item_root;
				// In the "QListMyReply" list the accept view opens the details instead of toggling
				// a follow.
				if (vid == R.id.discussion_item_accept && classType.equals("QListMyReply"))
					vid = R.id.discussion_item_root;
				if (vid == R.id.discussion_item_reply_layout && fromUser)
					vid = R.id.discussion_item_root;
				switch (vid) {
				case R.id.discussion_item_root:
				case R.id.discussion_item_answer://打开问题详细
					intent = new Intent(getActivity(), DiscussionDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ASKID", model.ID);
					intent.putExtras(bundle);
					// Request code 100 matches the check in onActivityResult, which removes the
					// item when the details screen returns result 100.
					startActivityForResult(intent, 100);
					break;
				case R.id.discussion_item_img://打开图片原图
					intent = new Intent(getActivity(), PhotoScale.class);
					// The image shown full size is the cached file for the second element of the
					// first Images entry.
					intent.putExtra("path", new FileCache(getActivity()).getSavePath(model.Images.get(0)[1]));
					startActivity(intent);
					break;
				case R.id.discussion_item_icon://打开用户
					Bundle bundle2 = new Bundle();
					bundle2.putString("uid", model.UNo + "");
					SwitchView(DiscussionUserActivity.class, bundle2);
					break;
				case R.id.discussion_item_reply_layout://直接回答
					pdata = new Bundle();
					pdata.putString("reply_id", "");
					pdata.putString("ask_id", model.ID);
					pdata.putString("ask", model.Json.toString());

					intent = new Intent(getActivity(), DiscussionReplyActivity.class);
					intent.putExtras(pdata);
					startActivity(intent);
					break;
				case R.id.discussion_item_accept://关注
					// Follow toggles are honoured only in the "QListEyeon" list and only while no
					// other request is running.
					if (loadFinish && classType.equals("QListEyeon"))
						attention(model.ID, model);
					break;
				}
			}
		});
		this.loadMoreRecyclerView.setAdapter(mAdapter);

		this.loadMoreRecyclerView.setLoadMoreListener(new LoadMoreListener() {
			@Override
			public void loadMore() {
				// Stops when a request is running, when no page count is known yet (0 before the
				// first success), or when the last page is loaded. For example, pageIndex 2 with
				// pageCount 5 fetches page 3.
				if (!loadFinish || pageCount <= 0 || pageIndex >= pageCount)
					return;
				pageIndex++;
				loadFinish = false;
				new RequestTask().execute("");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 100) {
			String askId = data.getStringExtra("askId");
			for (int i = 0; i < this.mAdapter.getData().size(); i++) {
				AQAsk aqAsk = (AQAsk) this.mAdapter.getData().get(i);
				// Removes only the first item whose ID matches, then stops.
				if (aqAsk.ID.equals(askId)) {
					mAdapter.getData().remove(aqAsk);
					mAdapter.notifyItemRemoved(i);
					return;
				}
			}
		}
	}

	private void attention(final String askId, final AQAsk model) {
		// Returns at once when LinkOffline reports no connection, so loadFinish is left unchanged.
		if (LinkOffline(false))
			return;
		WebClient.Post("", new WebClientAction<String>() {
			public String onStart(WebClient http) {
				loadFinish = false;
				// The ask id is posted as "id". Any error is logged and leaves an empty response,
				// which fails to parse in onFinish.
				http.UrlString = "http://api.qa-service.example/QAA/EyeonAD";
				http.SetParams.put("id", askId);
				String temp = "";
				try {
					Helper.RequestAuz(http);
					temp = http.Download2String();
				} catch (Exception ex) {
					LogHelper.Debug("关注", ex);
				}
				return temp;
			}

			public void onFinish(String str) {
				loadFinish = true;
				try {
					JSONObject js = new JSONObject(str);
					// S of 1 with Msg "add" means the question is now followed. Any other Msg
					// counts as an unfollow, and the item is removed from this followed list. S of
					// 0 shows the server's message.
					if (js.optInt("S") == 1) {
						if (js.optString("Msg").equals("add")) {
							ShowToast("关注成功");
						} else {
							ShowToast("取消关注成功");
							int i = mAdapter.getData().indexOf(model);
							if (i != -1) {
								mAdapter.getData().remove(model);
								mAdapter.notifyItemRemoved(i);
							}
						}
					} else if (js.optInt("S") == 0) {
						ShowToast(js.optString("Msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void reloadData(int grade,String subjectEName) {
		// A reload requested during a running request is dropped, including its new grade and
		// subject.
		if (!loadFinish) {
			return;
		}
		pageIndex = 1;
		loadFinish = false;
		this.grade=grade;
		this.subjectEName=subjectEName;
		new RequestTask().execute("");
	}

	class RequestTask extends AsyncTask<String, Integer, String> {
		/**
		 * Captures the page this task was created for, so a failure can roll back a load-more
		 * increment. For example, a failed fetch of page 3 sets pageIndex back to 2 and resets the
		 * load-more state.
		 */
		private final int requestPage = pageIndex;

		@Override
		protected String doInBackground(String... params) {
			String rv = "";
			// The URL uses pageIndex as it stands when the task runs, and always asks for 10 items
			// per page.
			String url = "http://api.qa-service.example/QAA/" + classType + "?sj=" + subjectEName + "&g=" + grade + "&pi=" + pageIndex + "&ps=10";
			try {
				WebClient wc = new WebClient(url, "get");
				Helper.RequestAuz(wc);
				rv = wc.Download2String();
			} catch (Exception e) {
				LogHelper.Debug("新增提问异常", e, new String[]{"调用地址=" + url});
			}

			return rv;
		}

		@Override
		protected void onPostExecute(String result) {
			// loadFinish is set back to true and the spinner is stopped before parsing, so a
			// failure still unblocks later loads.
			loadFinish = true;
			swipeRefreshLayout.setRefreshing(false);
			try {
				parseResult(result);
				isFailLoadind=false;
			} catch (Exception e) {
				// An empty response, bad JSON or a missing "List" lands here. A failed first page
				// clears the adapter, while a failed later page keeps the rows already shown.
				if (requestPage > 1) {
					pageIndex = requestPage - 1;
					loadMoreRecyclerView.reset();
				} else
					mAdapter.setData(null);
				isFailLoadind=true;
				ShowToast("获取问答记录失败，请刷新重试");
				LogHelper.Debug("获取问答记录", e);
			}
		}
	}

	private void parseResult(String result) throws JSONException {
		JSONObject js = new JSONObject(result);
		count = js.optInt("Tc");
		pageCount = js.optInt("Pc");
		pageIndex = js.optInt("Pi");
		pageSize = js.optInt("Ps");

		JSONArray jarr = js.getJSONArray("List");
		// The load-more footer is shown only while more pages remain, i.e. Pi < Pc.
		mAdapter.setFooterVisiable(pageIndex < pageCount);
		// Page 1 replaces the adapter data and resets the load-more state, while later pages are
		// appended. "QListMyReply" rows use the builder that includes the user's own reply.
		if (pageIndex == 1) {
			if (classType.equals("QListMyReply"))
				mAdapter.setData(AQAsk.CreateListFromJsonWithMyReply(jarr));
			else
				mAdapter.setData(AQAsk.CreateListFromJson(jarr));
			loadMoreRecyclerView.reset();
		} else {
			if (classType.equals("QListMyReply"))
				mAdapter.addData(AQAsk.CreateListFromJsonWithMyReply(jarr));
			else
				mAdapter.addData(AQAsk.CreateListFromJson(jarr));
		}
	}

	@Override
	public void onDestroy() {
		// Clears the adapter's image loader cache when the fragment is destroyed.
		if (mAdapter != null) {
			ImageLoader imageLoader = mAdapter.getImageLoader();
			if (imageLoader != null) {
				imageLoader.clearCache();
			}
		}
		super.onDestroy();
	}
}
