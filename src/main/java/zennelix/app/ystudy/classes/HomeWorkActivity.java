/*
 * Lists the signed-in user's homework for one subject and opens each item's report or practice
 * screen. RequestTask downloads one page for the current pageIndex, and parseHomeWork fills
 * dataResouse, the same list the HomeworkAdapter draws from. A row tap fetches that homework's
 * exam JSON and opens one of two activities; a practice screen that returns result code 100 marks
 * the tapped row as done. The loadFinish flag lets only one page request run at a time, and
 * pageIndex and pageCount from each response decide whether load-more is offered.
 */
package zennelix.app.ystudy.classes;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.Exam;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.TitleView;
import zennelix.app.widget.XListView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.exam.ExamReportActivity;
import zennelix.app.ystudy.exam.ExamTrainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkActivity extends ActivityBase implements XListView.IXListViewListener {

	private TitleView mytask_title_view;
	private LinearLayout rootView;
	private HomeworkAdapter listAdapter;
	private List<HomeWorkBean> dataResouse;
	private XListView xListView;

	private Subject subject;
	/**
	 * Set true by onPostExecute and false when onRefresh or onLoadMore starts a request. It starts
	 * false, so a pull before the first response only stops the widget's spinners.
	 */
	private boolean loadFinish;
	/**
	 * The page that RequestTask asks for; parseHomeWork overwrites it with the server's Pi, so
	 * load-more counts up from the page the server reports.
	 */
	private int pageIndex = 1;
	/**
	 * Total pages from the server's Pc; it stays 0 until a response arrives, which keeps load-more
	 * off.
	 */
	private int pageCount = 0;
	/**
	 * Row of the last opened practice screen, read back in onActivityResult to update that row.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework);

		Slidr.attach(this);

		// pdata must hold a subject key; findViews uses subject for the title and every request
		// URL uses it, so it is set first.
		subject = SubjectBase.GetSubject(pdata.getString("subject"));

		// 查找控件
		findViews();

		// 加载数据
		Loading("", "正在努力加载...", true);
		// Loads page 1; onPostExecute dismisses the loading dialog.
		new RequestTask().execute("");
	}

	@Override
	protected void setSkin() {
		super.setSkin();
		// 背景
		setBackgroundResourse(rootView, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
	}

	/**
	 * 查找控件
	 */
	private void findViews() {
		mytask_title_view = (TitleView) findViewById(R.id.mytask_title_view);
		mytask_title_view.setTitleText(subject.CName + "作业");
		setSupportActionBar(mytask_title_view);
		mytask_title_view.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rootView = (LinearLayout) findViewById(R.id.mytask_root);

		xListView = (XListView) findViewById(R.id.mytask_list);

		dataResouse = new ArrayList<HomeWorkBean>();

		// The adapter shares dataResouse, so changes from parseHomeWork or onActivityResult appear
		// after notifyDataSetChanged.
		listAdapter = new HomeworkAdapter(this, dataResouse, new IActionListener<HomeWorkBean>() {
			@Override
			public void doAction(View view, final HomeWorkBean model, final Object args) {
				final String url = "https://api.study.example/" + subject.EName + "/Homework/open/" + model.ID;
				// onStart returns the authorized response body, or an empty string on failure;
				// onFinish parses it, and a JSONException from Exam.CreateFromJson ends in a
				// toast.
				WebClient.Get(url, new WebClientAction<String>() {
					@Override
					public String onStart(WebClient http) {
						// 请求授权
						Helper.RequestAuz(http);
						try {
							return http.Download2String();
						} catch (Exception e) {
							LogHelper.Debug("homework", e, "调用地址=" + url);
						}
						return "";
					}

					@Override
					public void onFinish(String data) {
						try {
							Exam exam = Exam.CreateFromJson(data);
							// Status 8 opens the report with the raw JSON, status 2 opens practice
							// for a result, and any other status does nothing.
							if (exam.Status == 8) {
								// 进入作业报告
								Bundle extras = new Bundle();
								extras.putBoolean("FL", true);
								extras.putString("ExamResult", data);
								SwitchView(ExamReportActivity.class, extras);
							} else if (exam.Status == 2) {
								// 进入作业练习，记录点击的位置
								position = (Integer) args;
								Bundle extras = new Bundle();
								extras.putString("homeWork", data);
								Intent intent_homework = new Intent(HomeWorkActivity.this, ExamTrainActivity.class);
								intent_homework.putExtras(extras);
								startActivityForResult(intent_homework, 100);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ShowToast("亲亲！数据加载失败，请刷新重试");
							LogHelper.Debug("homework", e);
						}
					}
				});
			}
		});

		xListView.setPullRefreshEnable(true);
		// Stays off until a response shows that more pages remain.
		xListView.setPullLoadEnable(false);// 初始不能加载
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(getTime());
		xListView.setAdapter(listAdapter);// 设置数据和监听事件
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only result 100 for request 100 updates the row; Status 1 makes the adapter show it as
		// completed, and both dates become now.
		if (requestCode == 100 && resultCode == 100) {
			dataResouse.get(position).Status = 1;// 完成
			dataResouse.get(position).SBDate = new Date();// 开始
			dataResouse.get(position).SEDate = new Date();// 完成

			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载更多数据
	 */
	@Override
	public void onLoadMore() {
		// 如果正在执行加载，或者到最后一页，
		if (!loadFinish || pageCount <= 0 || pageIndex >= pageCount) {
			// Skipped while a request is running, before a page count is known, or on the last
			// page (pageIndex 3 of pageCount 3, for example). The spinner stops and load-more is
			// turned off.
			onLoad();
			xListView.setPullLoadEnable(false);
			return;
		}
		// Any page after 1 makes parseHomeWork append its rows.
		pageIndex++;
		loadFinish = false;
		new RequestTask().execute("");
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// 如果正在执行加载，
		if (!loadFinish) {
			onLoad();
			return;
		}
		// Page 1 makes parseHomeWork clear the list first, so a refresh replaces the content.
		pageIndex = 1;// 重新加载
		loadFinish = false;
		new RequestTask().execute("");
	}

	/**
	 * 停止加载或恢复加载
	 */
	void onLoad() {
		// Ends whichever animation is running and stamps the widget with the current time.
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(getTime());
	}

	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	// 第一次获得json解析作业基本信息ID,完成状态
	private void parseHomeWork(String jsonstr) throws JSONException {
		// Expects Pi, Pc and a List array; a missing List throws JSONException, which
		// onPostExecute catches.
		JSONObject jsonObj = new JSONObject(jsonstr);
		// 总数量 条数
		jsonObj.optInt("Tc");
		// 当前页
		pageIndex = jsonObj.optInt("Pi");
		// 每页显示几条
		jsonObj.optInt("Ps");
		// 总页数
		pageCount = jsonObj.optInt("Pc");
		// 列表
		JSONArray listArr = jsonObj.getJSONArray("List");
		// An empty array shows the empty-list message and adds no rows.
		if (listArr == null || listArr.length() < 1) {
			ShowNotFound(xListView, "没有布置的作业");
			return;
		}
		// Page 1 replaces the list; with Pi 2, for example, the rows are added after page 1's.
		if (pageIndex == 1) {
			dataResouse.clear();
		}
		for (int i = 0; i < listArr.length(); i++) {
			dataResouse.add(HomeWorkBean.CreateFromJson(listArr.getJSONObject(i)));
		}
	}

	/**
	 * Runs one page request off the UI thread; the execute argument is unused and the URL comes
	 * from the current pageIndex.
	 */
	class RequestTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... uri) {
			// 请求分页
			String url = "https://api.study.example/" + subject.EName + "/Homework/Mine?pi=" + pageIndex;
			try {
				WebClient wc = new WebClient(url);
				Helper.RequestAuz(wc);
				return wc.Download2String();
			} catch (Exception e) {
				LogHelper.Debug("homework", e, "调用地址=" + url);
			}
			// An empty body makes new JSONObject throw in parseHomeWork, so a failed download ends
			// in the catch of onPostExecute.
			return "";
		}

		// onPostExecute方法用于在执行完后台任务后更新UI,显示结果
		@Override
		protected void onPostExecute(String result) {
			LoadingDismiss();
			// Set before parsing, so a failed parse still lets the user refresh again.
			loadFinish = true;
			onLoad();
			try {
				// 解析作业基本信息ID,完成状态
				parseHomeWork(result);
				listAdapter.notifyDataSetChanged();
				// 显示加载更多
				if (pageCount > 0 && pageIndex < pageCount) {
					xListView.setPullLoadEnable(true);
				} else {
					xListView.setPullLoadEnable(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ShowNotFound(xListView, "没有布置的作业");
				Toast.makeText(HomeWorkActivity.this, "获取作业失败！", Toast.LENGTH_LONG).show();
				LogHelper.Debug("homework", e);
			}
		}
	}
}
