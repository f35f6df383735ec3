/*
 * Shows a paged, pull-to-refresh list of reports downloaded as JSON, filtered by values read from
 * the activity's pdata bundle. init builds the views and one ScanWhere query object. Every fetch
 * changes that shared object's pageIndex and then runs a DoScan task with it: the first load, a
 * refresh, load-more, or a page picked in the dialog. DoScan downloads off the main thread, then
 * in onPostExecute copies PageIndex, Count and TotalPage from the response and either replaces or
 * appends the adapter's rows. The title bar's right text shows the current page and opens a page
 * picker sized by pageCount.
 */
package zennelix.app.ystudy.reportfilter;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.ExamArgs;
import zennelix.app.entity.Report;
import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.exam.ExamTrainActivity;
import zennelix.app.ystudy.quesfilter.ADP_PagerFilter;
import zennelix.app.ystudy.recyclerview.LoadMoreListener;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportScanActivity extends ActivityBase {
    private LoadMoreRecyclerView report_scan_recycler_view;
    private SwipeRefreshLayout report_scan_swipe_layout;
    private TitleView report_scan_title_view;
    private LinearLayout reportScanRoot;

    private ReportScanAdapter listAdpter;
    /**
     * The single query object reused by every DoScan task. Callers set pageIndex before a fetch,
     * and onPostExecute overwrites it with the server's PageIndex afterwards.
     */
    private ScanWhere where;

    /**
     * Totals from the last response. pageCount bounds load-more and sizes the page picker, and
     * both values are capped once the server reports more than 30 pages.
     */
    private int recordCount = 0;
    private int pageCount = 0;
    /**
     * Set when a page is picked from the dialog, so the next result replaces the list instead of
     * being appended. onPostExecute clears it once that result is applied.
     */
    private boolean filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_scan);
        Slidr.attach(this);
        init();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        setBackgroundResourse(reportScanRoot, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        // Rebinding every row makes the adapter reapply its day/night text colours for the current
        // skin.
        listAdpter.notifyDataSetChanged();
    }

    private void init() {
        report_scan_title_view = (TitleView) findViewById(R.id.report_scan_title_view);
        report_scan_title_view.setTitleText("试卷列表");
        setSupportActionBar(report_scan_title_view);
        report_scan_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        report_scan_title_view.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers page numbers 1 to pageCount. Before any response has arrived pageCount is
                // 0, so the picker opens empty.
                List<Integer> autoData = new ArrayList<Integer>();
                for (int index = 1; index <= pageCount; index++) {
                    autoData.add(index);
                }
                showAddDialog(autoData);
            }
        });

        reportScanRoot = (LinearLayout) findViewById(R.id.ll_report_scan_root_view);
        report_scan_swipe_layout = (SwipeRefreshLayout) findViewById(R.id.report_scan_swipe_layout);
        report_scan_swipe_layout.setScrollbarFadingEnabled(true);
        report_scan_swipe_layout.setColorSchemeColors(0x994CAF50, 0xBB4CAF50, 0xDD4CAF50, 0xFF4CAF50);
        report_scan_swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                where.pageIndex = 1;
                // pageIndex was reset to 1 just above, so onPostExecute takes its replace branch
                // and the list starts over.
                new DoScan().execute(where);
            }
        });
        report_scan_recycler_view = (LoadMoreRecyclerView) findViewById(R.id.report_scan_recycler_view);
        report_scan_recycler_view.setHasFixedSize(true);
        report_scan_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        report_scan_recycler_view.setDivider(1);
        listAdpter = new ReportScanAdapter(this, new IActionListener<Report>() {
            @Override
            public void doAction(View v, Report m, Object tag) {
                // The presence of the isExam key decides whether a tapped report opens as an exam
                // session or in the read-only ReportShow view.
                if (pdata.containsKey("isExam")) {
                    Bundle nv = new Bundle();
                    ExamArgs ep = new ExamArgs(m.Subject.EName);
                    ep.tp += "4";
                    // The report's RID travels in p1 inside the ExamArgs JSON stored under "ea".
                    ep.p1 = m.RID.toString();
                    nv.putString("ea", ep.toJson().toString());
                    nv.putBoolean("exam_report", true);
                    SwitchView(ExamTrainActivity.class, nv);
                } else {
                    Bundle nv = new Bundle();
                    nv.putInt("sid", m.Subject.Id);
                    nv.putString("id", m.RID.toString());
                    SwitchView(ReportShow.class, nv);
                }
            }
        });
        report_scan_recycler_view.setAdapter(listAdpter);
        report_scan_recycler_view.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                // Requests the next page only while the last known total is not reached. For
                // example, with pageCount 5 and pageIndex 5 nothing is fetched.
                if (where.pageIndex < pageCount) {
                    where.pageIndex++;
                    new DoScan().execute(where);
                }
            }
        });
        where = new ScanWhere();
        where.pageIndex = 1;
        where.pageSize = 10;
        where.stage = pdata.getInt("s");
        where.book = pdata.getInt("b");
        where.grade = pdata.getInt("g");
        where.type = pdata.getInt("t");
        where.edition = pdata.getInt("e");
        where.range = pdata.getString("r");
        where.year = pdata.getInt("y");
        where.keyword = pdata.getString("x");
        where.sub = pdata.getString("sub");
        // If the subject resolves to an Id below 1, no initial fetch runs and a toast asks for a
        // subject. A pull-to-refresh can still start a fetch.
        if (SubjectBase.GetSubject(where.sub).Id < 1) {
            ShowToast("请选择学科");
        } else {
            new DoScan().execute(where);
        }
    }

    /**
     * Picking page m jumps straight to it. Setting filter makes the result replace the list, and
     * the Loading indicator shown here is dismissed in onPostExecute.
     */
    private void showAddDialog(List<Integer> autoData) {
        final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_exam, null);

        ListView listView = (ListView) layout.findViewById(R.id.exam_list);
        ADP_PagerFilter twoAdapter = new ADP_PagerFilter(this, autoData, new IActionListener<Integer>() {
            @Override
            public void doAction(View v, Integer m, Object tag) {
                dialog.dismiss();
                where.pageIndex = m;
                filter = true;
                Loading("", "正在加载...", true);
                new DoScan().execute(where);
            }
        });
        listView.setAdapter(twoAdapter);
        setBackgroundResourse(layout, R.drawable.selector_index_bg, R.drawable.selector_index_bg_night);
        dialog.setContentView(layout);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * init overwrites every filter and paging field from pdata, so among these defaults only
     * pageOrder (2) reaches the request unchanged.
     */
    class ScanWhere {
        Integer book = 0;
        Integer stage = 0;
        Integer grade = 0;
        Integer type = 0;
        Integer edition = 1;
        String range = "";
        Integer year = 0;
        String keyword = "";
        String sub = "";
        Integer pageIndex = 1;
        Integer pageSize = 10;
        Integer pageOrder = 2;
    }

    class DoScan extends AsyncTask<ScanWhere, Integer, String> {

        @Override
        protected String doInBackground(ScanWhere... params) {
            // If the request throws, the error is logged and rv stays empty. Unless the offline or
            // view-limit checks finish the activity first, parsing that empty result in
            // onPostExecute throws JSONException and shows the failure toast.
            String rv = "", url = "";
            ScanWhere sc = params[0];
            try {
                // Range and keyword are URL-encoded before being appended, so empty range or keyword
                // values produce empty parameters.
                url = "http://api.reports.example/v1/" + where.sub + "/report?b=" + sc.book + "&s=" + sc.stage + "&g=" + sc.grade + "&t=" + sc.type
                        + "&e=" + sc.edition + "&r=" + URLEncoder.encode(String.valueOf(sc.range), "UTF-8") + "&y=" + sc.year
                        + "&x=" + URLEncoder.encode(String.valueOf(sc.keyword), "UTF-8") + "&pi=" + sc.pageIndex + "&ps="
                        + sc.pageSize + "&po=" + sc.pageOrder;
                WebClient wc = new WebClient(url);
                // Connect and read timeouts are both 10000 ms.
                wc.CTimeOut = 10000;
                wc.RTimeOut = 10000;
                Helper.RequestAuz(wc);
                rv = wc.Download2String();
                // Runs after the download so its outcome can later be read through ViewLimitRemove
                // in onPostExecute.
                ViewLimitCheck(wc);
            } catch (Exception ex) {
                LogHelper.Debug("试卷列表", ex, "请求地址=" + url);
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDismiss();
            // Stops the refresh spinner whether or not data arrived.
            report_scan_swipe_layout.setRefreshing(false);
            // If either check returns true, the activity finishes without touching the list.
            if (!LinkOffline() && !ViewLimitRemove()) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    where.pageIndex = jsonObject.getInt("PageIndex");
                    recordCount = jsonObject.getInt("Count");
                    pageCount = jsonObject.getInt("TotalPage");
                    JSONArray data = jsonObject.getJSONArray("Data");
                    List<Report> dataResource = new ArrayList<Report>();
                    for (int i = 0; i < data.length(); i++) {
                        Report report = new Report();
                        JSONObject json = data.getJSONObject(i);
                        report.Subject = SubjectBase.GetSubject(json.getInt("Subject"));
                        report.RID = UUID.fromString(json.getString("ID"));
                        report.Title = json.getString("Title");
                        dataResource.add(report);
                    }
                    // The load-more footer is shown only when more pages remain. For example, page
                    // 3 of 5 shows it and page 5 of 5 hides it.
                    listAdpter.setFooterVisiable(where.pageIndex < pageCount);
                    // Page 1 (first load or refresh) and picker jumps replace the rows; any other
                    // page comes from load-more and is appended.
                    if (where.pageIndex == 1 || filter) {
                        filter = false;
                        listAdpter.setData(dataResource);
                        report_scan_recycler_view.reset();
                    } else {
                        listAdpter.addData(dataResource);
                    }

                    // At most 30 pages are offered for selection
                    if (pageCount > 30) {
                        // 300 equals 30 pages of the default pageSize of 10. For example, a
                        // TotalPage of 45 becomes 30 pages and the title reads about 300. The cap
                        // is applied after the footer decision, so it limits the later load-more
                        // checks and the picker.
                        pageCount = 30;
                        recordCount = 300;
                    }
                    // The label shows the current page in a highlighted font followed by the
                    // possibly capped total.
                    report_scan_title_view.getRightText().setText(
                            Html.fromHtml("第<font color=\"#FFCF3A\">" + where.pageIndex + "</font>页/" + pageCount + "页"));
                    report_scan_title_view.setTitleText("搜索结果(约" + recordCount + "份)");
                } catch (JSONException e) {
                    // A malformed response clears the list rather than keeping stale rows.
                    listAdpter.setData(null);
                    ShowToast("获取试卷列表失败，请稍后再试");
                    LogHelper.Debug("试卷列表", e, "请求返回内容=" + result);
                }
            } else {
                finish();
            }
        }
    }
}
