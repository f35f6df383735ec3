/*
 * Loads the class's homework page by page from the service. pageIndex is the page requested and,
 * after a reply, the page the server reports returning; pageCount comes from the reply.
 * Pull-to-refresh goes back to page 1 and load-more steps forward while pages remain, both through
 * loadData. Its onStart builds and runs the request, and the returned string goes to onFinish.
 * Page 1 replaces the adapter data, and later pages are appended.
 */
package zennelix.app.ystudy.classes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All homework of one class in one subject, 10 per page (extras "subject" EName and "ClassId").
 * A row opens ClassHomeworkInfoActivity with who did it.
 */
public class ClassHomeworkActivity extends ActivityBase {

    private TitleView class_homework_title_view;
    private SwipeRefreshLayout class_homework_swipe_layout;
    private LoadMoreRecyclerView class_homework_recycler_view;
    private ClassHomeworkAdapter classHomeworkAdapter;
    /**
     * Pages start at 1. pageCount stays 0 until the first reply, so load-more asks for nothing
     * before then.
     */
    private int pageIndex = 1;
    private int pageCount;
    private String classId, subjectEname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_homework);
        Slidr.attach(this);
        subjectEname = pdata.getString("subject");
        classId = pdata.getString("ClassId");
        initView();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        class_homework_title_view.setSkin();
    }

    private void initView() {
        Subject subject = SubjectBase.GetSubject(subjectEname);
        class_homework_title_view = (TitleView) findViewById(R.id.class_homework_title_view);
        // An unknown EName gives null, which yields the generic title.
        class_homework_title_view.setTitleText(subject == null ? "班级作业" : subject.CName + "班级作业");
        setSupportActionBar(class_homework_title_view);
        class_homework_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });

        class_homework_swipe_layout = (SwipeRefreshLayout) findViewById(R.id.class_homework_swipe_layout);
        class_homework_swipe_layout.setColorSchemeColors(0x994CAF50, 0xBB4CAF50, 0xDD4CAF50, 0xFF4CAF50);
        class_homework_swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to page 1 so that onFinish replaces the list instead of appending.
                pageIndex = 1;
                loadData();
            }
        });

        class_homework_recycler_view = (LoadMoreRecyclerView) findViewById(R.id.class_homework_recycler_view);
        class_homework_recycler_view.setHasFixedSize(true);
        class_homework_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        class_homework_recycler_view.setDivider(1);
        classHomeworkAdapter = new ClassHomeworkAdapter(this, new IActionListener<ClassHomeworkBean>() {
            @Override
            public void doAction(View view, ClassHomeworkBean model, Object args) {
                // The info screen gets the homework id and title plus the subject, which its own
                // requests need.
                Bundle bundle = new Bundle();
                bundle.putString("homeworkId", model.ID);
                bundle.putString("title", model.Title);
                bundle.putString("subject", subjectEname);
                startActivity(new Intent(ClassHomeworkActivity.this, ClassHomeworkInfoActivity.class).putExtras(bundle));
            }
        });
        class_homework_recycler_view.setAdapter(classHomeworkAdapter);
        class_homework_recycler_view.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                // Example: at page 2 of 3, page 3 is loaded. At page 3 of 3, nothing happens.
                if (pageIndex < pageCount) {
                    pageIndex++;
                    loadData();
                }
            }
        });
        // The spinner is shown for the first load; onFinish always clears it.
        class_homework_swipe_layout.setRefreshing(true);
        loadData();
    }

    private void loadData() {
        WebClient.Get("https://api.study.example/" + subjectEname + "/Homework/ClassList", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                // Any failure leaves an empty string. new JSONObject("") throws, which sends
                // onFinish to its failure branch.
                String str = "";
                try {
                    Helper.RequestAuz(http);
                    // cid is the class, pi the page number and ps the page size of 10.
                    http.SetParams.put("cid", classId);
                    http.SetParams.put("pi", pageIndex);
                    http.SetParams.put("ps", 10);
                    str = http.Download2String();
                } catch (Exception e) {
                }
                return str;
            }

            @Override
            public void onFinish(String value) {
                class_homework_swipe_layout.setRefreshing(false);
                try {
                    // A page: {Tc, Pc, Pi, Ps, List[ClassHomeworkBean]}.
                    JSONObject jsonObject = new JSONObject(value);
                    // A missing Pc gives 0, which stops load-more. A missing Pi counts as page 1,
                    // so the reply replaces the list.
                    pageCount = jsonObject.optInt("Pc");
                    pageIndex = jsonObject.optInt("Pi", 1);
                    List<ClassHomeworkBean> dataResource = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.optJSONArray("List");
                    // A missing List is treated as an empty page.
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        dataResource.add(ClassHomeworkBean.CreateFromJson(jsonArray.optJSONObject(i)));
                    }
                    // The footer stays visible only while more pages remain.
                    classHomeworkAdapter.setFooterVisiable(pageIndex < pageCount);
                    if (pageIndex <= 1) {
                        classHomeworkAdapter.setData(dataResource);
                        class_homework_recycler_view.reset();
                    } else {
                        classHomeworkAdapter.addData(dataResource);
                    }
                } catch (JSONException e) {
                    // A failed first page empties the list. A failed later page steps pageIndex
                    // back, so the next load-more asks for that page again; for example, a failed
                    // page 3 leaves pageIndex at 2.
                    if (pageIndex <= 1) {
                        classHomeworkAdapter.setData(null);
                    } else {
                        pageIndex--;
                        class_homework_recycler_view.reset();
                    }
                }
            }
        });
    }
}
