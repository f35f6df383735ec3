/*
 * Shows the follow-up thread under one answer to a question and lets the user post follow-ups,
 * attach a photo or accept the answer. onCreate reads the ask and reply passed in and starts
 * RequestTask, which loads pages of follow-ups into dataResouce through parseResult. parseResult
 * also replaces aqAsk and aqReplay with the server's copies, and those decide which controls are
 * shown. XListView pull callbacks reload or extend the list; loadFinish keeps only one request
 * running. submit and aqAccept post through WebClient and update the list or title in place.
 */
package zennelix.app.ystudy.discuss;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.AQAsk;
import zennelix.app.entity.AQReplay;
import zennelix.app.entity.AQReplayDetail;
import zennelix.app.image.cache.ImageLoader;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.XListView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.camera.CameraActivity;
import zennelix.app.ystudy.camera.CameraManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionReplyActivity extends ActivityBase implements
		XListView.IXListViewListener {
	private List<AQReplayDetail> dataResouce;
	private XListView xListView;
	private LinearLayout replyBottom;
	private ImageView replyCamera;
	private EditText replyInput;
	private TextView replyOk;

	private int count, pageCount, pageSize;
	public static final String ASK_ID = "ask_id";
	public static final String ASK = "ask";
	public static final String REPLY_ID = "reply_id";
	public static final String REPLY = "reply";
	/**
	 * Static id of the reply this screen is showing. It is set in onResume and after each load,
	 * and cleared in onStop, so it is only non-empty while the screen is visible.
	 */
	public static String RID;

	private AQAsk aqAsk;
	private AQReplay aqReplay;

	private boolean fromMsg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discussion_reply);
		// A parse failure here is swallowed and the fields stay null; the first RequestTask result
		// can still fill them from the response's Tag.
		try {
			if (pdata.containsKey(ASK)) {
				aqAsk = AQAsk.CreateFromJson(pdata.getString(ASK));
			}
			if (pdata.containsKey(REPLY)) {
				aqReplay = AQReplay.CreateFromJson(pdata.getString(REPLY));
			}
		} catch (Exception ex) {
		}
		fromMsg = pdata.containsKey("fromMsg");
		replyId = pdata.getString(REPLY_ID);
		askId = pdata.getString(ASK_ID);
		initView();
		// The spinner stays up until RequestTask.onPostExecute dismisses it.
		Loading("", "正在拼命加载...", true);
		new RequestTask().execute("");
	}

	private void initView() {
		findTitleView(this, (LinearLayout) findViewById(R.id.discussion_reply_title),
				true);
		this.titleMiddle.setText("");
		this.titleRight.setOnClickListener(clickListener);
		this.titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				onBackPressed();
			}
		});

		dataResouce = new ArrayList<AQReplayDetail>();
		xListView = (XListView) findViewById(R.id.discussion_reply_xListView);
		xListView.setPullRefreshEnable(true);
		// Load-more stays off until a response reports more pages than the one just loaded.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(getTime());
		xListView.setOnScrollListener(mScrollListener);

		replyBottom = (LinearLayout) findViewById(R.id.discussion_reply_bottom);
		replyCamera = (ImageView) findViewById(R.id.discussion_reply_camera);
		replyInput = (EditText) findViewById(R.id.discussion_reply_input);
		replyOk = (TextView) findViewById(R.id.discussion_reply_ok);
		replyOk.setOnClickListener(clickListener);
		replyCamera.setOnClickListener(clickListener);
		// The reply bar stays hidden until the first load decides whether this user may post.
		replyBottom.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CameraManager.getInstance().release();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (aqReplay != null)
			setRID(aqReplay.ID);
	}

	@Override
	protected void onStop() {
		setRID("");
		super.onStop();
	}

	@Override
	@Instrumented
	protected void onNewIntent(Intent intent) {
		VdsAgent.onNewIntent(this, intent);
		super.onNewIntent(intent);
		// Asks the list to refresh so the thread is reloaded for the new intent.
		xListView.autoRefresh();
	}

	public void setRID(String rid) {
		RID = rid;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
			case R.id.titleR:
				aqAccept();
				break;
			// A blank input is ignored here. A photo result calls submit directly instead, so an
			// answer may be image-only.
			case R.id.discussion_reply_ok:// 提交回答
				if (!StringHelper.IsEmpty(replyInput.getText().toString()))
					submit();
				break;
			case R.id.discussion_reply_camera:// 拍照回答
				Intent intent = new Intent(DiscussionReplyActivity.this,
						CameraActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("return_result", true);
				bundle.putString("tips", "请裁剪出答案所在区域");
				bundle.putString("camera_tips", "请横屏拍摄清晰图片");
				intent.putExtras(bundle);
				// Request code 100 is the one onActivityResult checks before reading the cropped
				// image path.
				startActivityForResult(intent, 100);
				overridePendingTransition(0, 0);
				CameraManager.getInstance().setNeedToRelease(false);
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Opened from a message: go to the question's details screen instead of returning a
		// result.
		if (fromMsg && aqAsk != null && !StringHelper.IsEmpty(aqAsk.ID)) {
			Bundle bundle = new Bundle();
			bundle.putString("ASKID", aqAsk.ID);
			SwitchView(DiscussionDetailsActivity.class, bundle);
		} else if (acceptID != null) {
			Intent i = new Intent();
			i.putExtra("accept_id", acceptID);
			setResult(101, i);
		}
		finish();
	}

	private void aqAccept() {
		if (!LinkOffline(false)) {
			WebClient.Post("", new WebClientAction<String>() {
				@Override
				public String onStart(WebClient http) {
					http.UrlString = "http://api.app.example/QAA/QFinish";
					// Needs both aqAsk and aqReplay loaded; both ids are sent.
					http.SetParams.put("a", aqAsk.ID);
					http.SetParams.put("b", aqReplay.ID);
					String rs = "";
					try {
						Helper.RequestAuz(http);
						rs = http.Download2String();
					} catch (Exception ex) {
						LogHelper.Debug("新增回答", ex);
					}
					return rs;
				}

				@Override
				public void onFinish(String value) {
					JSONObject jObject = null;
					try {
						jObject = new JSONObject(value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only status 1 counts as accepted; unparseable or other responses change
					// nothing.
					if (jObject != null && jObject.optInt("S") == 1) {
						ShowToast("采纳成功");
						titleRight.setText("已采纳");
						acceptID = aqReplay.ID;
						// Removing the listener stops a second accept request for the same reply.
						titleRight.setOnClickListener(null);
					}
				}
			});
		}
	}

	/**
	 * True from the start of a post until its response arrives; a second tap meanwhile only shows
	 * a toast.
	 */
	boolean submiting = false;

	private void submit() {
		if (!LinkOffline(true)) {
			if (submiting) {
				this.ShowToast("亲亲！信息还没有送达哦");
				return;
			}
			WebClient.Post("", new WebClientAction<String>() {
				@Override
				public String onStart(WebClient http) {
					submiting = true;
					http.UrlString = "http://api.app.example/QAA/AAdd";
					http.SetParams.put("aid", aqAsk.ID);
					http.SetParams.put("rid", replyId);
					http.SetParams.put("b", StringHelper.XSSEncoder(replyInput
							.getText().toString()));

					// 追加文件项
					if (!StringHelper.IsEmpty(cropImagePath)) {
						File file = new File(cropImagePath);
						http.AddFile("file", file, file.getName(), "image/png");
					}

					String rs = "";
					try {
						Helper.RequestAuz(http);
						// On any failure rs stays empty, which makes the JSONObject in onFinish
						// throw and show failMsg.
						rs = http.Download2String();
					} catch (Exception ex) {
						LogHelper.Debug("新增回答", ex);
					}
					return rs;
				}

				@Override
				public void onFinish(String value) {
					submiting = false;
					String failMsg = "信息发送失败";
					try {
						JSONObject jObject = new JSONObject(value);
						switch (jObject.optInt("S", -1)) {
						// default falls through to case -1, so any unknown status also shows the
						// generic failure text.
						default:
						case -1:
							ShowToast(failMsg);
							break;
						case 0:
							ShowToast(jObject.optString("Msg", failMsg));
							break;
						case 1:
							// The row is built from the input before it is cleared below;
							// reversing that order would add an empty body.
							AQReplayDetail aqRD = new AQReplayDetail(
									global.User.UserID, replyInput.getText()
											.toString());
							aqRD.UserNo = global.User.UserID;
							aqRD.Body = replyInput.getText().toString();
							if (!StringHelper.IsEmpty(cropImagePath)) {
								aqRD.imagePath = cropImagePath;
								cropImagePath = "";
							}
							dataResouce.add(aqRD);
							mAdapter.notifyDataSetChanged();
							replyInput.getText().clear();
							DeviceHelper.IMEHide(DiscussionReplyActivity.this,
									DiscussionReplyActivity.this);
							// Scrolls to the appended row, the last one in the adapter.
							xListView.setSelection(mAdapter.getCount() - 1);
							break;
						}
					} catch (JSONException e) {
						ShowToast(failMsg);
					}
				}
			});
		}
	}

	private ADP_Discussion_Reply mAdapter;
	private String cropImagePath;

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The adapter's busy flag is set while the list moves. Once scrolling stops, the flag
			// is cleared and rows are redrawn.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 滚动停止
				mAdapter.setFlagBusy(false);
				mAdapter.notifyDataSetChanged();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 滚动做出了抛的动作
				mAdapter.setFlagBusy(true);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 正在滚动
				mAdapter.setFlagBusy(true);
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * replyId and askId come from the launching extras and go into every list request.
	 */
	String replyId = "", askId = "";
	/**
	 * One-based page number, overwritten by the server's Pi after each load.
	 */
	int pageIndex = 1;
	/**
	 * False while a RequestTask is running; onRefresh and onLoadMore start no new request until it
	 * is true.
	 */
	boolean loadFinish = true;

	private String acceptID;

	/**
	 * 获取回复列表
	 */
	class RequestTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Page size is fixed at 10. fm carries fromMsg as the text true or false.
			String url = "http://api.app.example/QAA/TList" + "?rid=" + replyId + "&aid="
					+ askId + "&fm=" + fromMsg + "&pi=" + pageIndex + "&ps=10";
			WebClient wc;
			String rv = "";
			try {
				wc = new WebClient(url, "get");
				Helper.RequestAuz(wc);
				rv = wc.Download2String();
			} catch (Exception ex) {
				// Returning an empty string makes parseResult throw, which leads to the error
				// toast and finish().
				LogHelper.Debug("获取追问列表", ex, new String[] { "调用地址=" + url });
			}
			return rv;
		}

		@Override
		protected void onPostExecute(String result) {
			// These run before parsing, so the spinner and pull indicators are reset even when
			// parsing fails.
			LoadingDismiss();
			loadFinish = true;
			onLoad();
			try {

				parseResult(result);
				// The bar shows when no reply id was given. Otherwise it shows when the user is
				// the asker or the replier, and either the ask status is not 4 or this reply is
				// accepted.
				if (StringHelper.IsEmpty(replyId)
						|| ((global.User.UserID == aqAsk.UNo || global.User.UserID == aqReplay.UserNo) && (aqAsk.Status != 4 || aqReplay.Accept)))
					replyBottom.setVisibility(View.VISIBLE);
				// Only the asker sees the accept control; status 4 shows it as already accepted.
				if (global.User.UserID == aqAsk.UNo) {
					titleRight.setVisibility(View.VISIBLE);
					if (aqAsk.Status != 4)
						titleRight.setText("采纳");
					else
						titleRight.setText("已采纳");
				}
				if (!StringHelper.IsEmpty(askId)
						|| global.User.UserID == aqReplay.UserNo)
					titleMiddle.setText("我的回答");
				else
					titleMiddle.setText(aqReplay.UName + "的回答");
				// The adapter is built once, on the first page, and holds dataResouce; later pages
				// are appended to that same list, so a notify is enough.
				if (pageIndex <= 1) {
					mAdapter = new ADP_Discussion_Reply(superthis, dataResouce,
							aqAsk, aqReplay,
							new IActionListener<AQReplayDetail>() {
								@Override
								public void doAction(View view,
										AQReplayDetail model, Object args) {
									Bundle bd = new Bundle();
									// args holds the user id the adapter reports for the tapped
									// row.
									bd.putString("uid", args.toString());
									SwitchView(DiscussionUserActivity.class, bd);
								}
							});
					xListView.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
				// Example: pageCount 3 with pageIndex 2 enables load-more, while pageIndex 3
				// disables it.
				if (pageCount > 0 && pageIndex < pageCount)
					xListView.setPullLoadEnable(true);
				else {
					xListView.setPullLoadEnable(false);
				}
			} catch (Exception e) {
				ShowToast("获取问答记录失败！");
				LogHelper.Debug("获取追问列表", e);
				finish();
			}

		}
	}

	private void parseResult(String result) throws JSONException {
		JSONObject jObject = new JSONObject(result);
		count = jObject.optInt("Tc");
		pageCount = jObject.optInt("Pc");
		pageIndex = jObject.optInt("Pi");
		pageSize = jObject.optInt("Ps");

		JSONObject tag = jObject.optJSONObject("Tag");
		if (tag != null) {
			// A Tag with both A and R replaces both objects. Otherwise the Tag itself is read as
			// the reply.
			if (tag.has("A") && tag.has("R")) {
				aqAsk = AQAsk.CreateFromJson(tag.getJSONObject("A"));
				aqReplay = AQReplay.CreateFromJson(tag.getJSONObject("R"));
			} else {
				aqReplay = AQReplay.CreateFromJson(tag);
			}
		}
		if (aqReplay != null) {
			setRID(aqReplay.ID);
		}

		// getJSONArray throws when List is absent, which sends onPostExecute to its error path.
		JSONArray jArray = jObject.getJSONArray("List");
		if (jArray != null && jArray.length() >= 1) {
			// The list is cleared only when page 1 brings at least one item. An empty first page
			// leaves the old rows in place.
			if (pageIndex == 1) {
				dataResouce.clear();
			}
			dataResouce.addAll(AQReplayDetail.CreateListFromJson(jArray));
		}

	}

	@Override
	public void onRefresh() {
		if (loadFinish) {
			pageIndex = 1;
			loadFinish = false;
			new RequestTask().execute("");
		} else {
			// While a request is in flight, this only stops the pull indicator.
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		if (loadFinish && pageCount > 0 && pageIndex < pageCount) {
			// Example: pageIndex 1 with pageCount 3 moves to page 2; at the last page, load-more
			// is switched off.
			pageIndex++;
			loadFinish = false;
			new RequestTask().execute("");
		} else {
			onLoad();
			xListView.setPullLoadEnable(false);
		}
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(getTime());
	}

	private String getTime() {
		// Month-day and hour:minute, shown as the list's last refresh time.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	@Override
	public void onDestroy() {
		if (mAdapter != null) {
			// mAdapter is null if the first load never succeeded, so the cache is cleared only
			// when an adapter exists.
			ImageLoader imgLoader = mAdapter.getImageLoader();
			if (imgLoader != null)
				imgLoader.clearCache();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// The photo is sent at once with whatever text is in the input.
			cropImagePath = data.getStringExtra("path");
			submit();
		}
	}
}
