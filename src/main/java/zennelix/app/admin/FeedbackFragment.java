/*
 * Lists feedback entries page by page in an XListView and opens FeedbackActivity for the tapped
 * one. loadData, pull-to-refresh and load-more all start the same RequestTask, which builds its
 * request from pageIndex when it runs. parseResult then reads the page count from P and clears the
 * list only for page 1, so later pages append. The loadFinish flag keeps refresh and load-more
 * from starting a second request while one is out. When FeedbackActivity returns result code 101,
 * the row at the saved position is removed.
 */
package zennelix.app.admin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.listener.IActionListener;
import zennelix.app.ui.adapter.ADP_Feedback;
import zennelix.app.util.WebClient;
import zennelix.app.widget.XListView;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends FragmentBase implements XListView.IXListViewListener {

    private LinearLayout nfroot;
    private XListView xListView;
    private ArrayList<FeedbackBean> dataResouce;
    private ADP_Feedback adapter;
    /**
     * False while a request started by refresh or load-more is in flight; onPostExecute sets it
     * back to true whether or not parsing succeeds.
     */
    private boolean loadFinish = true;
    /**
     * pageIndex is the next page to fetch, starting at 1; pageCount is the total from the last
     * response; position is the adapter index of the entry opened last.
     */
    private int pageIndex = 1, pageCount, position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_feedback, null);
        xListView = (XListView) baseView.findViewById(R.id.feedback_listView);
        nfroot = (LinearLayout) baseView.findViewById(R.id.notfound_root);
        dataResouce = new ArrayList<>(); //数据源
        adapter = new ADP_Feedback(getActivity(), dataResouce, new IActionListener<FeedbackBean>() {
            @Override
            public void doAction(View view, FeedbackBean model, Object args) {
                // args is cast to int, so the adapter must pass the row index as an Integer or the
                // cast throws.
                position = (int) args;
                Bundle bundle = new Bundle();
                bundle.putString("FEEDBACK_ID", model.Id);
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                intent.putExtras(bundle);
                // Request code 100 is matched with result code 101 in onActivityResult.
                startActivityForResult(intent, 100);
            }
        });
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setRefreshTime(getTime());
        xListView.setAdapter(adapter);
        return baseView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == 101) {
            // Removes only the local row; nothing is reloaded from the server.
            dataResouce.remove(position);
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void loadData() {
        Loading("", "正在加载...", true);
        // The string argument is ignored; doInBackground builds the URL from pageIndex.
        new RequestTask().execute(new String[]{""});
    }

    private void parseResult(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        pageCount = jsonObject.optInt("P");
        JSONArray jsonArray = jsonObject.optJSONArray("M");
        // Page 1 replaces the list; for any other page the entries are appended after those
        // already shown.
        if (pageIndex == 1) {
            dataResouce.clear();
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            dataResouce.add(FeedbackBean.CreateFromJson(jsonArray.optJSONObject(i)));
        }
    }

    @Override
    public void onRefresh() {
        // While a request is running, pull-to-refresh only stops the spinner.
        if (loadFinish) {
            pageIndex = 1;
            loadFinish = false;
            new RequestTask().execute(new String[]{""});
        } else onLoad();
    }

    @Override
    public void onLoadMore() {
        // Example: with P = 3, load-more fetches pages 2 and then 3; at pageIndex 3 the test
        // fails, so the spinner stops and load-more is switched off.
        if (loadFinish && pageCount > 0 && pageIndex < pageCount) {
            pageIndex += 1;
            loadFinish = false;
            new RequestTask().execute(new String[]{""});
        } else {
            onLoad();
            xListView.setPullLoadEnable(false);
        }
    }

    /**
     * Stops both the refresh and the load-more indicators and stamps the current time as the last
     * refresh.
     */
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime(getTime());
    }

    private String getTime() {
        // Month-day hour:minute, formatted with the Chinese locale.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    class RequestTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String url = "https://api.zennelix.com//Admin/BugList?pi=" + pageIndex;
            String rv;
            try {
                WebClient wc = new WebClient(url, "get");
                Helper.RequestAuz(wc);
                rv = wc.Download2String();
            } catch (Exception e) {
                rv = "";
                LogHelper.Debug("用户反馈", e, "调用地址=" + url);
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared first, so the flag is reset even when parsing throws below.
            loadFinish = true;
            LoadingDismiss();
            onLoad();
            try {
                parseResult(result);
                // If the list is empty after parsing, the not-found view is shown instead of the
                // list.
                if (dataResouce.size() < 1) {
                    ShowNotFound(xListView, "萌萌哒，没有用户反馈哦^_^");
                } else {
                    nfroot.setVisibility(View.GONE);
                    xListView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
                // Load-more stays enabled only while pages remain, which matches the test in
                // onLoadMore.
                if (pageCount > 0 && pageIndex < pageCount)
                    xListView.setPullLoadEnable(true);
                else
                    xListView.setPullLoadEnable(false);
            } catch (Exception e) {
                e.printStackTrace();
                ShowToast("获取用户反馈失败，请刷新重试");
                LogHelper.Debug("获取用户反馈", e);
            }
        }
    }
}
