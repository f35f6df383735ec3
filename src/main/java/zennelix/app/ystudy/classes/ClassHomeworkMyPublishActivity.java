/*
 * Shows a paged list of the homework published for one class and subject, taken from the intent
 * extras "subject" and "ClassId". onCreate reads the extras and initView wires the title bar,
 * pull-to-refresh, the list and its adapter, then asks for the first page. Refresh and load-more
 * both go through myPublished and share pageIndex and pageCount, which each reply overwrites with
 * the server's "Pi" and "Pc". The returned page number decides whether rows replace the list or
 * are appended. Tapping a row opens ClassHomeworkInfoActivity for that homework.
 */
package zennelix.app.ystudy.classes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreListener;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassHomeworkMyPublishActivity extends ActivityBase {

    private SwipeRefreshLayout class_homework_my_publish_swipe_layout;
    private LoadMoreRecyclerView class_homework_my_publish_recycler_view;
    private ClassHomeworkMyPublishAdapter classHomeworkMyPublishAdapter;
    /**
     * Starts at 1, is raised by load-more, set back to 1 by refresh and then replaced by the "Pi"
     * of every reply.
     */
    private int pageIndex = 1;
    private int pageSize;
    /**
     * Stays 0 until the first reply, so load-more asks for nothing before then because 1 < 0 is
     * false.
     */
    private int pageCount;
    private int totalCount;
    private String classId, subjectEname;
    private TypedValue typedValue; //选中背景色使用
    private int mBackground; //选中背景色使用
    private TitleView class_homework_my_publish_title_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Slidr.attach(this);
        setContentView(R.layout.activity_class_homework_my_publish);
        // Both extras must be present: subject becomes the first path segment of the request URL
        // and ClassId the cid query value.
        subjectEname = getIntent().getExtras().getString("subject");
        classId = getIntent().getExtras().getString("ClassId");
        initView();
    }

    //<editor-fold desc="初始化">
    private void initView() {
        //获取选中背景色
        typedValue = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        mBackground = typedValue.resourceId;

        //标题栏
        class_homework_my_publish_title_view = (TitleView) findViewById(R.id.class_homework_my_publish_title_view);
        class_homework_my_publish_title_view.setTitleText("我布置的作业");
        setSupportActionBar(class_homework_my_publish_title_view);
        class_homework_my_publish_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The navigation button closes this screen and returns to the previous one.
                ClassHomeworkMyPublishActivity.this.finish();
            }
        });
        //下拉刷新
        class_homework_my_publish_swipe_layout = (SwipeRefreshLayout) findViewById(R.id.class_homework_my_publish_swipe_layout);
        class_homework_my_publish_swipe_layout.setScrollbarFadingEnabled(true);
        class_homework_my_publish_swipe_layout.setColorSchemeColors(
                0x994CAF50, 0xBB4CAF50, 0xDD4CAF50, 0xFF4CAF50);
        class_homework_my_publish_swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting page 1 before the request makes the reply replace the list instead of
                // adding to it.
                pageIndex = 1;
                myPublished();
            }
        });
        //列表
        class_homework_my_publish_recycler_view = (LoadMoreRecyclerView) findViewById(R.id.class_homework_my_publish_recycler_view);
        class_homework_my_publish_recycler_view.setHasFixedSize(true);
        class_homework_my_publish_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        class_homework_my_publish_recycler_view.setDivider(1);
        // The adapter reports taps on a row here with that row's bean.
        classHomeworkMyPublishAdapter = new ClassHomeworkMyPublishAdapter(this, new IActionListener<ClassHomeworkMyPublishBean>() {
            @Override
            public void doAction(View view, ClassHomeworkMyPublishBean model, Object args) {//跳转到作业详情
                Intent intent = new Intent(ClassHomeworkMyPublishActivity.this, ClassHomeworkInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("homeworkId",model.ID);
                bundle.putString("title", model.Title);
                // The subject passed on is this screen's own extra, not a field of the tapped
                // homework.
                bundle.putString("subject",subjectEname);
                intent.putExtras(bundle);
                ClassHomeworkMyPublishActivity.this.startActivity(intent);
            }
        });
        class_homework_my_publish_recycler_view.setAdapter(classHomeworkMyPublishAdapter);
        class_homework_my_publish_recycler_view.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                // With pageCount 3, scrolling asks for pages 2 and 3, then 3 < 3 is false and no
                // further requests are made.
                if (pageIndex < pageCount) {
                    pageIndex++;
                    myPublished();
                }
            }
        });
        myPublished();
    }
    //</editor-fold>

    private void myPublished() {
        // The page size is fixed at 10, and the values are joined into the URL as they are, e.g.
        // subject "math", classId "42", page 2 gives
        // .../math/Homework/MyPublished?cid=42&pi=2&ps=10.
        WebClient.Get("https://api.study.example/" + subjectEname + "/Homework/MyPublished?cid=" + classId + "&pi=" + pageIndex + "&ps=10", new WebClientAction<String>() {

            @Override
            public String onStart(WebClient http) {
                // Any download or auth failure returns "". The JSON parse in onFinish then throws,
                // and the failure is handled there.
                String str = "";
                try {
                    // Authorization is added to the request before the download starts.
                    Helper.RequestAuz(http);
                    str=http.Download2String();
                } catch (Exception e) {
                }
                return str;
            }

            @Override
            public void onFinish(String value) {
                // The refresh spinner is stopped whether the reply parses or not.
                class_homework_my_publish_swipe_layout.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    totalCount = jsonObject.optInt("Tc");
                    pageCount = jsonObject.optInt("Pc");
                    // Paging state now follows the server; if "Pi" is missing, optInt yields 0,
                    // which is not 1 and so takes the append branch.
                    pageIndex = jsonObject.optInt("Pi");
                    pageSize = jsonObject.optInt("Ps");

                    List<ClassHomeworkMyPublishBean> dataResource = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.optJSONArray("List");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        dataResource.add(ClassHomeworkMyPublishBean.CreateFromJson(jsonArray.optJSONObject(i)));
                    }

                    // The footer stays visible only while pages remain, e.g. Pi 2 and Pc 3 shows
                    // it, Pi 3 and Pc 3 hides it.
                    classHomeworkMyPublishAdapter.setFooterVisiable(pageIndex < pageCount);
                    if (pageIndex == 1) {
                        // Page 1 replaces every row shown, and the list is reset alongside it.
                        classHomeworkMyPublishAdapter.setData(dataResource);
                        class_homework_my_publish_recycler_view.reset();
                    } else {
                        // Later pages are appended after the rows already shown.
                        classHomeworkMyPublishAdapter.addData(dataResource);
                    }
                } catch (JSONException e) {
                    // A parse failure empties the list only on page 1. On a later page the rows
                    // shown are kept and the page is asked for again on the next scroll.
                    if (pageIndex == 1) {
                        classHomeworkMyPublishAdapter.setData(null);
                    } else {
                        pageIndex--;
                        class_homework_my_publish_recycler_view.reset();
                    }
                    e.printStackTrace();
                }
            }
        });
    }
}
