/*
 * Shows the signed-in user's favourited reports for one subject and favourites group, loading them
 * page by page from a web service and letting the user switch groups, refresh, open a report or
 * delete a favourite. Every fetch and delete goes through RequestTask, which builds its URL in
 * setParams, downloads on a background thread and hands the reply to onPostExecute on the UI
 * thread. List replies go through parseResult, which fills FavoriteReportAdapter and the title
 * count. The fields pat_select, pageIndex, pageCount, recordCount and titleName are shared by the
 * click handlers, the task and the parser. They decide which page and group the next request asks
 * for.
 */
package zennelix.app.ystudy.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nightonke.boommenu.Util;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DTraces;
import zennelix.app.entity.KeyVString;
import zennelix.app.entity.KeyValue;
import zennelix.app.entity.RQFav;
import zennelix.app.entity.Subject;
import zennelix.app.entity.Traces;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActWebViewBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreListener;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerView;
import zennelix.app.ystudy.reportfilter.ReportShow;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The spinner callbacks read the inherited titleSpinner; the drop-down ListView is driven by title
 * clicks instead.
 */
public class FavoriteReportActivity extends ActWebViewBase implements AdapterView.OnItemSelectedListener {
	private TitleView fav_report_title_view;
	private LoadMoreRecyclerView fav_report_recycler_view;
	private RelativeLayout pfavReportRoot;
	private SwipeRefreshLayout fav_report_swipe_layout;
	private FavoriteReportAdapter itemsADP;
	private ListView mListView; //收藏试卷切换选项

	private LinearLayout grade_filter_mask;
	private View maskView;

	/**
	 * Pixel offset the drop-down list starts from when it slides in, set to 60dp in findViews.
	 */
	private int height;

    /**
     * Request kinds, passed as the first string argument of RequestTask and parsed back into an
     * int there.
     */
    final int execflag_GetList = 1;
	final int execflag_DelData = 2;

	private Interpolator interpolator = new LinearInterpolator();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pfavreport);
		init();
	}

	@Override
	protected void setSkin() {
		super.setSkin();
	}


	/**
	 * Must run after init has set titleName and read pdata, because the group list adapter is
	 * built from the "group" entries in pdata.
	 */
	private void findViews() {
		fav_report_title_view = (TitleView) findViewById(R.id.fav_report_title_view);
		fav_report_title_view.setTitleText("");
		setSupportActionBar(fav_report_title_view);
		fav_report_title_view.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});

		// The title toggles the group drop-down: if the mask is showing it is hidden, otherwise
		// the mask fades in and the list slides down while the arrow turns over.
		fav_report_title_view.setTitleClick(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				if (grade_filter_mask.getVisibility() == View.VISIBLE) {
					hide();
				} else {
					grade_filter_mask.setVisibility(View.VISIBLE);
					// Fades the mask from fully transparent to partly opaque black over 200 ms,
					// starting 100 ms late so the list slide begins first.
					ObjectAnimator animator = ObjectAnimator
							.ofInt(maskView, "backgroundColor",
									new int[]{Color.parseColor("#00000000"), Color.parseColor("#66000000")})
							.setDuration(200);
					animator.setEvaluator(new ArgbEvaluator());
					animator.setStartDelay(100);
					animator.start();
					// Places the list 60dp above its resting spot before animating it back to 0,
					// so it appears to drop from the title.
					ViewHelper.setTranslationY(mListView, -height);
					ViewPropertyAnimator.animate(mListView).translationY(0).setDuration(200).setInterpolator(interpolator)
							.start();
					ViewPropertyAnimator.animate(fav_report_title_view.getArrowView()).rotation(180).setDuration(200).setInterpolator(interpolator).start();
				}
			}
		});

		grade_filter_mask = (LinearLayout) findViewById(R.id.favfilter_my_mask);
		// Starts hidden; its visibility is the flag the title click checks to decide between
		// opening and closing.
		grade_filter_mask.setVisibility(View.GONE);
		maskView = findViewById(R.id.grade_filter_mask_view);

		mListView = (ListView) findViewById(R.id.favorite_filter_listview);
		mListView.setAdapter(new trunAdapter(
				this,
				pdata.getStringArrayList("group")));


		height = (int) Util.getInstance().dp2px(60);
		maskView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				hide();
			}
		});

		pfavReportRoot = (RelativeLayout) findViewById(R.id.pfav_report_root);

		fav_report_swipe_layout = (SwipeRefreshLayout) findViewById(R.id.fav_report_swipe_layout);
		fav_report_swipe_layout.setScrollbarFadingEnabled(true);
		fav_report_swipe_layout.setColorSchemeColors(0x994CAF50, 0xBB4CAF50, 0xDD4CAF50, 0xFF4CAF50);
		fav_report_swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh restarts paging, so parseResult replaces the list instead of
				// appending to it.
				pageIndex = 1;
				new RequestTask().execute("1");
			}
		});

		fav_report_recycler_view = (LoadMoreRecyclerView) findViewById(R.id.fav_report_recycler_view);
		fav_report_recycler_view.setHasFixedSize(true);
		fav_report_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        fav_report_recycler_view.setDivider(1);
        itemsADP = new FavoriteReportAdapter(this, new IActionListener<RQFav>() {
			@Override
			public void doAction(View v, RQFav data, Object tag) {
				// The adapter passes true for a long press and false for a tap, so the tag is
				// always a Boolean here.
				boolean longClick = (boolean) tag;
				if (longClick) {
					DeleteFavRP(data);
				} else {
					// Replaces the activity's pdata with a fresh bundle holding only the subject,
					// report id and favourite id for the report screen.
					pdata = new Bundle();
					pdata.putInt("sid", data.Subject);
					pdata.putString("id", data.RID);
					pdata.putString("fid", data.GID);
					SwitchView(ReportShow.class, pdata);
				}
			}
		});
		fav_report_recycler_view.setAdapter(itemsADP);
		fav_report_recycler_view.setLoadMoreListener(new LoadMoreListener() {
			@Override
			public void loadMore() {
				// Only fetches while pages remain; pageCount comes from the last list reply, so
				// nothing loads past it.
				if (pageIndex < pageCount) {
					++pageIndex;
					new RequestTask().execute("1");
				}
			}
		});
	}

	/**
	 * Slides the list up by its measured height, turns the arrow back and fades the mask out.
	 */
	private void hide() {
		ViewPropertyAnimator.animate(mListView).translationY(-mListView.getHeight()).setDuration(200).setInterpolator(interpolator).start();
		ViewPropertyAnimator.animate(fav_report_title_view.getArrowView()).rotation(0).setDuration(200).setInterpolator(interpolator).start();
		ObjectAnimator animator = ObjectAnimator
				.ofInt(maskView, "backgroundColor",
					   new int[]{Color.parseColor("#66000000"), Color.parseColor("#00000000")})
				.setDuration(200);
		animator.setEvaluator(new ArgbEvaluator());
		animator.start();
		// The mask is only set to GONE when the fade ends, so the fade stays visible; the listener
		// is attached after start but still receives the end event.
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				grade_filter_mask.setVisibility(View.GONE);
			}
		});
	}

	private void init() {
		// The "subject" array must hold at least three entries, and the first must parse as an
		// int, or Subject cannot be built.
		String[] adata = pdata.getStringArray("subject");
		pat_select = pdata.getString("select");
		pat_subject = new Subject(Integer.parseInt(adata[0]), adata[1], adata[2]);
		pat_group = new ArrayList<KeyVString<String>>();
		// The first page is requested before the views are looked up. This works because
		// onPostExecute runs later on the UI thread, after onCreate has returned and findViews has
		// set the swipe layout and adapter.
		new RequestTask().execute("1");

		titleName = pdata.getString("selectName");
		findViews();
	}

	@Override
	@Instrumented
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		VdsAgent.onItemSelected(this, arg0, arg1, arg2, arg3);
		TextView txt = (TextView) arg1;
		setColor(txt,
				 getResources().getColorStateList(R.color.selector_index_btn_text_color),
				 getResources().getColorStateList(R.color.selector_index_btn_text_color_night));
		// The spinner item's Key becomes the favourites group id used as the fid parameter of the
		// next list request.
		KeyVString<String> itemChoose = (KeyVString<String>) titleSpinner.getSelectedItem();
		pat_select = itemChoose.Key;
		pageIndex = 1;
		Loading("", "请稍候", true);
		new RequestTask().execute("1");
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * numberShow is the page size sent as ps; recordCount and pageCount are overwritten by each
	 * list reply, and recordCount is also lowered locally on delete.
	 */
	int recordCount = 0, pageCount = 0, pageIndex = 1, numberShow = 20;
	List<KeyVString<String>> pat_group; // 试卷组
	Subject pat_subject;
	String pat_select;
	private String titleName;
	int subject = -1;

	/**
	 * Lists the favourites groups from the launch bundle. Each entry is "key|name", for example
	 * "abc|Name" shows Name and selects group abc.
	 */
	class trunAdapter extends BaseAdapter{

	    private ArrayList<String> list = new ArrayList<>();
		private Activity activity = null;

		public trunAdapter(Activity activity, ArrayList<String> mlist){
			this.activity = activity;
			this.list = mlist;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    ViewHolde viewHolde = null;
			if(convertView ==null){
				viewHolde = new ViewHolde();
				convertView = LayoutInflater.from(activity).inflate(R.layout.favorite_filter_item,null);
				viewHolde.textView = (TextView) convertView.findViewById(R.id.favotrite_name);
				convertView.setTag(viewHolde);
			}else{
				viewHolde = (ViewHolde) convertView.getTag();
			}
			// Splits on a literal pipe, so each entry must contain one or gpn[1] does not exist.
			final String[] gpn = list.get(position).split("\\|");
			viewHolde.textView.setText(gpn[1]);
			viewHolde.textView.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// Picking a group resets to page 1 and stores the name for the title, which
					// parseResult shows with the count.
					pat_select = gpn[0];
					pageIndex = 1;
					Loading("", "请稍候", true);
					titleName = gpn[1];
					new RequestTask().execute("1");
					hide();
				}
			});
			return convertView;
		}

		class ViewHolde{
		    TextView textView;
		}
	}

	/**
	 * Asks for confirmation and only then sends a delete request carrying the favourite's GID.
	 */
	private void DeleteFavRP(final RQFav favrp) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setTitle("删除记录？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						// The GID lands in params[1], which setParams reads as args[1] because
						// params[0] is the request kind.
						new RequestTask().execute("2", favrp.GID);
					}
				})
				.setNegativeButton("取消", null);
		if (!(dialog instanceof AlertDialog.Builder)) {
			dialog.show();
		} else {
			VdsAgent.showAlertDialogBuilder(dialog);
		}
	}

	/**
	 * Fills in the request URL from the subject's EName plus, for a list, the group id, page index
	 * and page size, or for a delete, the favourite id.
	 */
	private void setParams(WebClient client, int flag, String... args) {
		switch (flag) {
			case execflag_GetList:
				client.UrlString =
						"https://api.example/" + pat_subject.EName + "/Favorite/GetReportList?fid=" + pat_select + "&pi=" + pageIndex
						+ "&ps=" + numberShow;
				break;
			case execflag_DelData:
				client.UrlString =
						"https://api.example/" + pat_subject.EName + "/Favorite/Delete?id=" + args[1];
				break;
			default:
				break;
		}
	}

	class RequestTask extends AsyncTask<String, android.R.integer, KeyValue<Integer, String>> {
		@Override
		protected KeyValue<Integer, String> doInBackground(String... params) {
			// The reply text stays empty if anything fails. onPostExecute then hits a JSON error:
			// a list fetch clears the adapter and a delete shows the error toast.
			KeyValue<Integer, String> rv = new KeyValue<Integer, String>(Integer.parseInt(params[0]), "");
			try {
				WebClient client = new WebClient();
				setParams(client, rv.Key, params);
				Helper.RequestAuz(client);
				// Helper.RequestAuz is applied to the client before this download.
				rv.Value = client.Download2String();
			} catch (Exception ex) {
				LogHelper.Debug("FavoriteReport", ex);
			}
			return rv;
		}

		@Override
		protected void onPostExecute(KeyValue<Integer, String> result) {
			// Both the loading dialog and the refresh spinner are cleared for every reply,
			// successful or not.
			LoadingDismiss();
			fav_report_swipe_layout.setRefreshing(false);
			switch (result.Key) {
				case execflag_GetList:
					parseResult(result.Value);
					break;
				case execflag_DelData:
					try {
						JSONObject json = new JSONObject(result.Value);
						// S equal to 1 marks success; the reply's ID is matched against each row's
						// GID to find the row to remove.
						if (json.getInt("S") == 1) {
							for (RQFav it : itemsADP.getData()) {
								if (it.GID.equals(json.getString("ID"))) {
									itemsADP.getData().remove(it);
									--recordCount;
									fav_report_title_view.setTitleText(titleName + "(" + recordCount + ")");
									// stop iterating after removal to avoid ConcurrentModificationException
									break;
								}
							}
							itemsADP.notifyDataSetChanged();
						} else {
							ShowToast(json.getString("Msg"));
						}
					} catch (Exception e) {
						ShowToast("系统异常请刷新再试");
						LogHelper.Debug("FavoriteReport", e);
					}
					break;
			}
		}
	}

	/**
	 * Expects C for the total record count, Pc for the page count and Q for the array of
	 * favourites on this page.
	 */
	private void parseResult(String data) {
		try {
			JSONObject json = new JSONObject(data);
			// Counts are stored before the items are parsed, so a bad item still leaves the new
			// totals in place.
			recordCount = json.getInt("C");
			pageCount = json.getInt("Pc");
			fav_report_title_view.setTitleText(titleName + "(" + recordCount + ")");
			List<RQFav> dataResource = new ArrayList<RQFav>();
			DTraces dtrace = new DTraces(global.User.UserID);
			JSONArray jsona = json.getJSONArray("Q");
			for (int i = 0; i < jsona.length(); i++) {
				json = jsona.getJSONObject(i);
				RQFav rf = new RQFav();
				rf.Subject = json.getInt("Subject");
				rf.Title = json.getString("Content");
				rf.RID = json.getString("RID");
				rf.GID = json.getString("ID");
				dataResource.add(rf);
				// Only 36-character GIDs are recorded locally through DTraces against the report
				// id.
				if (!StringHelper.IsEmpty(rf.GID) && rf.GID.length() == 36) {
					dtrace.UpdateSC(rf.RID, Traces.Type_Report, rf.GID);
				}
			}
			// The load-more footer shows only while another page exists, for example page 2 of 3
			// shows it and page 3 of 3 does not.
			itemsADP.setFooterVisiable(pageIndex < pageCount);
			// Page 1 replaces the data and resets the recycler view; later pages are appended.
			if (pageIndex == 1) {
				itemsADP.setData(dataResource);
				fav_report_recycler_view.reset();
			} else {
				itemsADP.addData(dataResource);
			}
		} catch (Exception e) {
			// Any parse failure, including an empty reply from a failed download, clears the list
			// whatever page was requested.
			itemsADP.setData(null);
		}
	}
}
