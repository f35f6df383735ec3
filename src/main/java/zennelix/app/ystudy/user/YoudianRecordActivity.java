/*
 * Shows the user's record of point changes as a paged list that grows as the user scrolls.
 * onCreate builds the title bar and the list. loadData then shows a wait dialog and starts a
 * RequestTask, which posts the page number and page size to the server. onPostExecute parses the
 * reply on the UI thread, updates pageCount and pageIndex, and appends rows through load. The
 * scroll listener and the task share pageIndex, pageCount and loadFinish, and loadFinish keeps
 * scroll-triggered requests from overlapping.
 */
package zennelix.app.ystudy.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.util.WebClient;
import zennelix.app.widget.JListView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.setting.SpreadActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoudianRecordActivity extends ActivityBase {
    private JListView listView;
    private TextView youdianrecord_img;
    private YoudianRecordAdapter adapter;
    private List<YoudianRecordBean> dataResuose;

    /**
     * Total pages reported by the server. It stays 0 until the first reply, which keeps the scroll
     * listener from asking for more pages before then.
     */
    private int pageCount = 0;
    /**
     * 1-based page number sent as "pi". It is replaced by the reply's "Pi" after each reply that
     * parses.
     */
    private int pageIndex = 1;
    /**
     * Page size sent as "ps".
     */
    private int numberShow = 10;
    /**
     * False while a scroll-triggered request is running. onPostExecute sets it back whether or not
     * the reply parsed.
     */
    private boolean loadFinish = true;

    private LinearLayout youdian_record_linear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_uyoudian_record);

        // init must run before loadData, because the reply is written into the adapter and list
        // view that init creates.
        init();
        loadData();
    }


    private void init() {
        findTitleView(this, (LinearLayout) findViewById(R.id.ll_uuphone_title), true);

        titleMiddle.setText("优点记录");

        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleRight.setVisibility(View.VISIBLE);
        titleRight.setText("优点活动");
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchView(YoudianGetActivity.class);
            }
        });

        youdianrecord_img = (TextView) findViewById(R.id.youdianrecord_img);
        youdianrecord_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchView(SpreadActivity.class);
            }
        });


        youdian_record_linear = (LinearLayout) findViewById(R.id.youdian_record_linear);

        listView = (JListView) findViewById(R.id.uyoudian_list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling stops with the last row visible, so a page is fetched
                // once per reach of the bottom rather than on every scroll event.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // Example: after a reply with Pc 3 and Pi 1, reaching the bottom raises
                        // pageIndex to 2 and starts a task. Once pageIndex is 3, the test 3 < 3
                        // fails and the footer is hidden instead.
                        if (loadFinish && pageCount > 0 && pageIndex < pageCount) {
                            pageIndex = pageIndex + 1;
                            loadFinish = false;
                            new RequestTask().execute("");
                        } else {
                            listView.setFooterVisible(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The adapter holds this same list, so load appends to it and then only needs
        // notifyDataSetChanged.
        dataResuose = new ArrayList<>();
        adapter = new YoudianRecordAdapter(this, dataResuose, null);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        // Swaps the background between the day and night drawables when the skin changes.
        setBackgroundResourse(youdian_record_linear, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
    }

    public void loadData() {
        Loading("", "请稍候", true);
        new RequestTask().execute("");
    }

    /**
     * Appends the parsed rows to the shared list. CreateListFromJson builds the whole list before
     * anything is added, so one bad row drops the entire page. The not-found view appears only
     * when no rows at all have been loaded, so an empty later page leaves the earlier rows in
     * place.
     */
    public void load(JSONArray json) {
        try {
            for (YoudianRecordBean ydc : YoudianRecordBean.CreateListFromJson(json)) {
                dataResuose.add(ydc);
            }
        } catch (Exception e) {
            ShowToast("记录获取失败，请稍后再试");
            LogHelper.Debug("获取用户优点记录", e);
        }
        if (dataResuose.isEmpty())
            ShowNotFound(listView, "不食人间烟火的您，优点无迹可寻。");
        else
            adapter.notifyDataSetChanged();
    }

    /**
     * Fetches one page off the UI thread and merges it on the UI thread. Example: when the task
     * for page 3 fails, pageIndex becomes 2, and the next bottom scroll raises it to 3 again. For
     * page 1, Math.max keeps it at 1.
     */
    class RequestTask extends AsyncTask<String, Integer, String> {
        // The page this task asks for, captured on the UI thread when the task is created.
        private final int requestIndex = pageIndex;

        @Override
        protected String doInBackground(String... params) {
            // If the download throws, an empty string is returned and the JSONObject constructor
            // in onPostExecute fails. Network errors therefore take the same path as bad replies.
            String rv = "";
            try {
                WebClient wc = new WebClient("https://api.study.example/Profile/UYoudian", "post");
                wc.SetParams.put("pi", pageIndex);
                wc.SetParams.put("ps", numberShow);
                Helper.RequestAuz(wc);
                rv = wc.Download2String();
            } catch (Exception e) {
                LogHelper.Debug("获取用户优点记录", e, new String[]{"返回值" + rv});
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            // The wait dialog is dismissed first so it closes on both success and failure.
            LoadingDismiss();

            try {
                JSONObject json = new JSONObject(result);
                // optInt gives 0 when "Pc" is missing, which stops further page requests. The
                // footer is shown only when more than one page exists.
                pageCount = json.optInt("Pc");
                if (pageCount > 1)
                    listView.setFooterVisible(View.VISIBLE);
                // The server's page number replaces the local one, so the next scroll counts on
                // from the page that was actually returned.
                pageIndex = json.optInt("Pi");
                load(json.getJSONArray("List"));
            } catch (Exception e) {
                // Go back to the page before the failed one so the next scroll asks for it again.
                pageIndex = Math.max(1, requestIndex - 1);
                ShowToast("记录获取失败，请稍后再试");
                LogHelper.Debug("获取用户优点记录", e);
            }

            // Set even after a failure so that scrolling can retry.
            loadFinish = true;
        }

    }
}
