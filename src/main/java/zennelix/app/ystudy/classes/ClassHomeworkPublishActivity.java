/*
 * Lists the papers for one subject so one can be chosen and assigned as homework to a class. The
 * subject name from the extras is resolved to a Subject, whose EName builds the request URL. If it
 * does not resolve, the screen closes without building the list. Refresh and load-more share
 * pageIndex and pageCount through loadData, which asks for 10 papers per page. A reply with page
 * number 1 replaces the list; later pages are appended. Tapping a paper opens
 * ClassHomeworkReleaseActivity with its title, id and subject and this screen's class id.
 */
package zennelix.app.ystudy.classes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.KeyVString;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreListener;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerView;
import zennelix.app.ystudy.user.PaperBean;

import org.json.JSONObject;

public class ClassHomeworkPublishActivity extends ActivityBase {
	private SwipeRefreshLayout class_homework_publish_swipe_layout;
	private LoadMoreRecyclerView class_homework_publish_recycler_view;
	private ClassHomeworkPublishAdapter adapter;
	private TextView class_homework_my_publish_hink;
	private LinearLayout class_homework_publish_layout;
	private TitleView class_homework_publish_title_view;	
	/**
	 * Resolved from the "subject" extra in initView; loadData needs it to build its URL.
	 */
	private Subject subject;
	private List<KeyVString<Integer>> itemSubADP;
	private int pageIndex = 1;
	private int pageCount;
	private String subjectEname, classId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Slidr.attach(this);
		setContentView(R.layout.activity_class_homework_publish);
		subjectEname = getIntent().getExtras().getString("subject");
		classId = getIntent().getExtras().getString("ClassId");
		initView();
	}

	@Override
	protected void setSkin() {
		super.setSkin();
		class_homework_publish_title_view.setSkin();
	}

	private void initView() {
		subject = SubjectBase.GetSubject(subjectEname);
		if (subject == null) {
			// No views, listeners or requests are set up when the subject is unknown.
			finish();
		} else {
			class_homework_publish_title_view = (TitleView) findViewById(R.id.class_homework_publish_title_view);
			class_homework_publish_title_view.setTitleText("布置作业");
			setSupportActionBar(class_homework_publish_title_view);
			class_homework_publish_title_view.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View view) {
					VdsAgent.onClick(this, view);
					ClassHomeworkPublishActivity.this.finish();
				}
			});
			class_homework_publish_layout = (LinearLayout) findViewById(R.id.class_homework_publish_layout);
			class_homework_my_publish_hink = (TextView) findViewById(R.id.class_homework_my_publish_hink);
			class_homework_publish_swipe_layout = (SwipeRefreshLayout) findViewById(R.id.class_homework_publish_swipe_layout);
			class_homework_publish_swipe_layout.setScrollbarFadingEnabled(true);
			class_homework_publish_swipe_layout.setColorSchemeColors(0x994CAF50, 0xBB4CAF50, 0xDD4CAF50, 0xFF4CAF50);
			class_homework_publish_swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					pageIndex = 1;
					loadData();
				}
			});
			class_homework_publish_recycler_view = (LoadMoreRecyclerView) findViewById(R.id.class_homework_publish_recycler_view);
			class_homework_publish_recycler_view.setHasFixedSize(true);
			class_homework_publish_recycler_view.setLayoutManager(new LinearLayoutManager(this));
			class_homework_publish_recycler_view.setDivider(1);
			adapter = new ClassHomeworkPublishAdapter(this, new IActionListener<PaperBean>() {
				@Override
				public void doAction(View view, PaperBean model, Object args) {
					//点击后到布置作业页面
					Bundle edata = new Bundle();
					// The release screen gets the paper's title and id, the class id and the
					// paper's subject.
					edata.putString("homeworkName", model.Title);
					edata.putString("ClassId", classId);
					edata.putString("rid", model.ID);
					// The subject is taken from the tapped paper, not from this screen's extra.
					edata.putString("subject", model.Subject.EName);
					startActivity(new Intent(ClassHomeworkPublishActivity.this, ClassHomeworkReleaseActivity.class).putExtras(edata));

				}
			});
			class_homework_publish_recycler_view.setAdapter(adapter);
			class_homework_publish_recycler_view.setLoadMoreListener(new LoadMoreListener() {
				@Override
				public void loadMore() {
					// Before the first reply pageCount is 0, so nothing is requested; with
					// pageCount 2 only page 2 is ever added.
					if (pageIndex < pageCount) {
						pageIndex++;
						loadData();
					}
				}
			});
			loadData();
		}
	}
	
	private void loadData() {
		// The URL carries no query string; the page index and page size are placed in
		// http.SetParams.
		WebClient.Get("https://api.study.example/" + subject.EName + "/PaperMaker/List", new WebClientAction<String>() {
			@Override
			public String onStart(WebClient http) {
				String rv = "";
				try {
					Helper.RequestAuz(http);// 请求标识
					http.SetParams.put("pi", pageIndex);
					http.SetParams.put("ps", 10);
					rv = http.Download2String();
				} catch (Exception ex) {
					// A failed download is logged and leaves "", which the parse in onFinish turns
					// into the error toast.
					LogHelper.Debug("获取组卷列表", ex, true);
				}
				return rv;
			}

			@Override
			public void onFinish(String value) {
				class_homework_publish_swipe_layout.setRefreshing(false);
				try {
					JSONObject json = new JSONObject(value);
					// If paging fields are missing, Pc defaults to 0 and Pi to 1, so the reply is
					// taken as the only first page and the footer is hidden.
					pageCount = json.optInt("Pc", 0);
					pageIndex = json.optInt("Pi", 1);
					List<PaperBean> dataResource = new ArrayList<PaperBean>();
					// getJSONArray throws when "List" is missing, which sends the reply to the
					// error branch instead of showing an empty page.
					dataResource.addAll(PaperBean.CreateFromJsonList(json.getJSONArray("List")));
					adapter.setFooterVisiable(pageIndex < pageCount);
					if (pageIndex == 1) {
						// The hint is shown only when the first page has papers and is hidden when
						// it is empty.
						class_homework_my_publish_hink.setVisibility(dataResource.isEmpty() ? View.GONE : View.VISIBLE);
						adapter.setData(dataResource);
						class_homework_publish_recycler_view.reset();
					} else {
						adapter.addData(dataResource);
					}
				} catch (Exception e) {
					// Any failure, including an empty response, shows a toast and steps a load-more
					// page back so that scrolling requests it again. The current list is left as it was.
					if (pageIndex > 1) {
						pageIndex--;
						class_homework_publish_recycler_view.reset();
					}
					// The toast appears for failures on any page, the first page included.
					ShowToast("亲亲！数据加载失败，请刷新重试");
				}
			}
		});
	}
}
