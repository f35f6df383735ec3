/*
 * Runs a paged keyword search for exam papers and shows the hits in a load-more list, with a
 * spinner in the title bar for narrowing by subject. The keyword and an optional subject id come
 * from the launch bundle. Each fetch is a DoSearch task, and its body is parsed by parseResult on
 * the UI thread. pageIndex, pageCount and subjectId are shared by the refresh and load-more
 * listeners, the request URL and the parser, and the parser overwrites the first two with the
 * server's values. Page 1 also rebuilds the subject list, and picking another subject relaunches
 * this activity with the new id.
 */
package zennelix.app.ystudy.search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.KeyVString;
import zennelix.app.entity.Report;
import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.widget.NetworkFailedView;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreListener;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerView;
import zennelix.app.ystudy.reportfilter.ReportShow;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考试试卷
 */
public class ReportSearchActivity extends ActivityBase implements AdapterView.OnItemSelectedListener {
    private TitleView titleView;
    private NetworkFailedView networkFailedView;
    private LinearLayout report_search_layout;
    private LoadMoreRecyclerView recyclerView;
    private ReportSearchAdapter listAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_search);
        Slidr.attach(this);
        // subjectId stays -1 when no "ds" key is passed, and it is sent as the s parameter of
        // every request.
        if (pdata.containsKey("ds")) {
            subjectId = pdata.getInt("ds");
        }
        // The keyword must be read before init(), because init starts the first request, which
        // URL-encodes it.
        searchText = pdata.getString("skeyword");
        init();
        statistics("ReportSearchActivity");
    }

    /**
     * Sends an analytics event named by value and always tags it with Type "ReportSearchActivity",
     * so each call site tells events apart only by the name it passes.
     */
    private void statistics(String value) {
        Map<String,String> evMap = new HashMap<String,String>();
        evMap.put("Type", "ReportSearchActivity");
        MobclickAgent.onEventValue(this, value, evMap, Integer.parseInt("F80B", 16));
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        titleView.setSkin();
        // notifyDataSetChanged rebinds every row, so the adapter reapplies title colours and
        // highlight colours for the current mode.
        setBackgroundResourse(report_search_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        listAdapter.notifyDataSetChanged();
    }

    private void init() {
        titleView = (TitleView) findViewById(R.id.report_search_title_view);
        titleView.setTitleText("");
        setSupportActionBar(titleView);
        // The title spinner drives subject filtering through onItemSelected.
        titleSpinner = titleView.getTitleSpinner();
        titleSpinner.setOnItemSelectedListener(this);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });
        report_search_layout = (LinearLayout) findViewById(R.id.report_search_layout);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.report_search_swipe_layout);
        swipeRefreshLayout.setScrollbarFadingEnabled(true);
        swipeRefreshLayout.setColorSchemeColors(
                0x994CAF50,
                0xBB4CAF50,
                0xDD4CAF50,
                0xFF4CAF50);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, so parseResult replaces the rows and
                // rebuilds the subject list.
                pageIndex = 1;
                new DoSearch().execute();
            }
        });
        recyclerView = (LoadMoreRecyclerView) findViewById(R.id.report_search_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setDivider(1);
        listAdapter = new ReportSearchAdapter(ReportSearchActivity.this, new IActionListener<Report>() {
            public void doAction(View view, Report model, Object args) {
                statistics("ReportSearchActivity_report_click");
                // A fresh bundle replaces pdata and carries only the subject id as "sid" and the
                // paper id as "id" to ReportShow.
                pdata = new Bundle();
                pdata.putInt("sid", model.Subject.Id);
                pdata.putString("id", model.RID.toString());
                SwitchView(ReportShow.class, pdata);
            }
        });
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                // The next page is requested only while pages remain: at page 2 of 3 it asks for
                // page 3, and at 3 of 3 nothing happens. pageCount starts at 0, so no load-more
                // fires before the first response has been parsed.
                if (pageIndex < pageCount) {
                    pageIndex++;
                    new DoSearch().execute();
                    statistics("ReportSearchActivity_load_more");
                }
            }
        });
        // The spinner starts with one placeholder of key -1, which onItemSelected ignores because
        // the key is negative.
        subjectList = new ArrayList<>();
        subjectList.add(new KeyVString<>(-1, "选择学科"));
        // The layouts are looked up by name, with a "_night" suffix in night mode, so the
        // spinner's styles follow the mode in force when the screen is created.
        subjectADP = new ArrayAdapter<>(this, getResources().getIdentifier("view_spinner_title_item" + (AppEntity.statusNightMode ? "_night" : ""), "layout", getPackageName()), subjectList);
        subjectADP.setDropDownViewResource(getResources().getIdentifier("view_spinner_dropdown_item" + (AppEntity.statusNightMode ? "_night" : ""), "layout", getPackageName()));
        titleSpinner.setAdapter(subjectADP);
        networkFailedView = new NetworkFailedView(this);
        new DoSearch().execute();
    }

    /**
     * Fetches one page off the UI thread and returns the raw body. Any exception leaves an empty
     * string, which then fails JSON parsing in onPostExecute and takes its error path.
     */
    class DoSearch extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String rv = "";
            String url = "";
            try {
                // The page size is fixed at 15, and pi and s take pageIndex and subjectId as they
                // stand when the task runs.
                url = "https://api.studyapp.example/v1/math/report?q=" + URLEncoder.encode(searchText, "utf-8") + "&pi=" + pageIndex + "&ps=15&s=" + subjectId;
                WebClient wc = new WebClient(url);
                wc.CTimeOut = 10000;
                wc.RTimeOut = 10000;
                Helper.RequestAuz(wc);
                rv = wc.Download2String();
                // ViewLimitCheck is given the finished client, and onPostExecute consults
                // ViewLimitRemove before it looks at the body.
                ViewLimitCheck(wc);
            } catch (Exception e) {
                LogHelper.Debug("试卷列表", e, "请求地址=" + url);
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            // The refresh indicator is stopped on every outcome, failures included.
            swipeRefreshLayout.setRefreshing(false);
            // The checks run in order: a view-limit result closes the screen, an offline link
            // shows the network-failure view, and only otherwise is the body parsed.
            if (ViewLimitRemove()) {
                finish();
            } else if (LinkOffline()) {
                networkFailedView.show();
            } else {
                try {
                    parseResult(result);
                } catch (Exception e) {
                    // A failed first page clears the list. A failed load-more page keeps the rows
                    // shown and is asked for again on the next scroll.
                    if (pageIndex == 1) {
                        listAdapter.setData(null);
                    } else {
                        pageIndex--;
                        recyclerView.reset();
                    }
                    ShowToast("获取试卷列表失败，请稍后再试");
                    LogHelper.Debug("试卷列表", e, "请求返回内容=" + result);
                }
            }
        }
    }

    private int recordCount = 0;
    private int pageCount = 0;
    private int pageIndex = 1;
    private int subjectId = -1;
    private List<KeyVString<Integer>> subjectList;
    private ArrayAdapter<KeyVString<Integer>> subjectADP;

    /**
     * Reads the paging counters, rebuilds the subject spinner on page 1, turns "Data" into Report
     * rows, and then replaces or appends them. A missing key or a malformed ID throws, and the
     * caller handles that.
     */
    private void parseResult(String result) throws Exception {
        JSONObject json = new JSONObject(result);
        recordCount = json.getInt("Count");
        // pageIndex takes the server's value, so it tracks the page that was actually returned.
        pageIndex = json.getInt("PageIndex");
        pageCount = json.getInt("TotalPage");
        if (pageIndex == 1) {
            int DSubject = json.getJSONObject("EXData").getInt("DSubject");
            JSONArray subjectArray = json.getJSONObject("EXData").getJSONArray("Subject");
            subjectList.clear();
            // When the server sends no subject list, the spinner gets only the default subject
            // DSubject, named through SubjectBase.
            if (subjectArray.length() < 1) {
                subjectList.add(new KeyVString<>(DSubject, SubjectBase.GetSubject(DSubject).CName));
            } else {
                for (int i = 0; i < subjectArray.length(); i++) {
                    JSONObject subjectObject = subjectArray.optJSONObject(i);
                    int id = subjectObject.optInt("Key");
                    String cName = subjectObject.optString("Value");
                    KeyVString<Integer> keyVString = new KeyVString<>(id, cName);
                    // Keeps subjects whose key range suits the user's grade. A grade below 7 keeps
                    // keys 10 to 39, and grade 8 drops keys 10 to 19 but keeps 20 to 39.
                    if (global.User.Grade < 7 && (id >= 10 && id < 20)) {
                        subjectList.add(keyVString);
                    } else if (global.User.Grade < 10 && (id >= 20 && id < 30)) {
                        subjectList.add(keyVString);
                    } else if (global.User.Grade < 13 && (id >= 30 && id < 40)) {
                        subjectList.add(keyVString);
                    }
                }
                // If the grade filter removed every subject, all subjects from the response are
                // listed unfiltered.
                if (subjectList.size() < 1) {
                    for (int i = 0; i < subjectArray.length(); i++) {
                        JSONObject subjectObject = subjectArray.optJSONObject(i);
                        int id = subjectObject.optInt("Key");
                        String cName = subjectObject.optString("Value");
                        KeyVString<Integer> keyVString = new KeyVString<>(id, cName);
                        subjectList.add(keyVString);
                    }
                }
                // Selects the entry that matches subjectId. The resulting onItemSelected call does
                // nothing, because that key equals subjectId.
                int i = 0;
                for (KeyVString<Integer> keyVString : subjectList) {
                    if (keyVString.Key == subjectId) {
                        titleSpinner.setSelection(i, true);
                    }
                    i++;
                }
            }
            // Keeps the spinner from ever having zero entries.
            if (subjectList.size() < 1) {
                subjectList.add(new KeyVString<>(-1, "选择学科"));
            }
            subjectADP.notifyDataSetChanged();
        }
        // Each Data item must carry Subject, an ID in UUID string form and a Title.
        List<Report> dataResource = new ArrayList<>();
        JSONArray jsonArray = json.getJSONArray("Data");
        for (int i = 0; i < jsonArray.length(); i++) {
            Report report = new Report();
            JSONObject reportJsonObject = jsonArray.optJSONObject(i);
            report.Subject = SubjectBase.GetSubject(reportJsonObject.getInt("Subject"));
            report.RID = UUID.fromString(reportJsonObject.getString("ID"));
            report.Title = reportJsonObject.getString("Title");
            dataResource.add(report);
        }
        // The footer stays visible while pages remain.
        listAdapter.setFooterVisiable(pageIndex < pageCount);
        // Page 1 replaces the rows and resets the recycler's load-more state, and later pages are
        // appended.
        if (pageIndex == 1) {
            listAdapter.setData(dataResource);
            recyclerView.reset();
        } else {
            listAdapter.addData(dataResource);
        }
        // The title shows the total record count reported by the server, not the number of rows
        // loaded.
        titleView.setTitleText("获得约" + recordCount + "条结果");
    }

    @Override
    @Instrumented
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemSelected(this, parent, view, position, id);
        KeyVString<Integer> itemSub = (KeyVString<Integer>) titleSpinner.getSelectedItem();
        // Negative keys (the placeholder) and the subject already in force are ignored. Any other
        // choice relaunches the search with the same keyword and the new subject, then closes this
        // instance.
        if (itemSub.Key >= 0 && itemSub.Key != subjectId) {
            Bundle bundle = new Bundle();
            bundle.putString("skeyword", searchText);
            bundle.putInt("ds", itemSub.Key);
            SwitchView(ReportSearchActivity.class, bundle, true);
            finish();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
