/*
 * Fragment form of the same paged record list. onCreateView inflates the layout, and init sets up
 * the list, the adapter and scroll paging, but no request is made until loadData is called. Each
 * RequestTask posts the current page number and page size, and onPostExecute merges the reply on
 * the UI thread. On a failed reply, pageIndex is restored from loadedIndex, the last page that
 * parsed. setSkin only rebinds the rows.
 */
package zennelix.app.ystudy.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.util.WebClient;
import zennelix.app.widget.JListView;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoudianRecordFragment extends FragmentBase {
    private JListView listView;
    private YoudianRecordAdapter adapter;
    private List<YoudianRecordBean> dataResuose;

    private int pageCount = 0;
    private int pageIndex = 1;
    /**
     * Page number from the last reply that parsed. On failure onPostExecute resets pageIndex to
     * it. For example, if page 2 loaded and the request for page 3 fails, pageIndex goes back to 2
     * and the next bottom scroll asks for 3 again.
     */
    private int loadedIndex = 1;
    private int numberShow = 10;
    /**
     * Guards scroll-triggered requests so only one runs at a time.
     */
    private boolean loadFinish = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_uyoudian_record, null);

        init();

        return baseView;
    }


    private void init() {
        listView = (JListView) baseView.findViewById(R.id.uyoudian_list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // Needs a finished previous request, a known page count and pages still
                        // left. Otherwise the footer is hidden, e.g. with Pc 2 and pageIndex 2.
                        if (loadFinish && pageCount > 0 && pageIndex < pageCount) {
                            pageIndex = pageIndex + 1;
                            loadFinish = false;
                            new YoudianRecordFragment.RequestTask().execute("");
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

        dataResuose = new ArrayList<>();
        adapter = new YoudianRecordAdapter(getActivity(), dataResuose, null);
        listView.setAdapter(adapter);
    }

    /**
     * Must be called after onCreateView, since the task writes into the list and adapter that init
     * creates.
     */
    public void loadData() {
        Loading("", "请稍候", true);
        new YoudianRecordFragment.RequestTask().execute("");
    }

    public void setSkin() {
        // Rebinding reruns getView, which reapplies the day or night text colours to each row.
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows are appended to the list the adapter holds. If CreateListFromJson throws, none of that
     * page is added. The not-found message is shown only when no rows exist at all.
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

    class RequestTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // An empty result after a failed download makes the JSONObject constructor throw,
            // which sends the reply to the failure branch.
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
            LoadingDismiss();

            try {
                JSONObject json = new JSONObject(result);
                // optInt returns 0 when "Pc" is absent, which blocks further page requests.
                pageCount = json.optInt("Pc");
                if (pageCount > 1)
                    listView.setFooterVisible(View.VISIBLE);
                pageIndex = json.optInt("Pi");
                load(json.getJSONArray("List"));
                // Recorded after load, which catches its own errors, so this advances whenever the
                // reply contained a "List" array.
                loadedIndex = pageIndex;
            } catch (Exception e) {
                pageIndex = loadedIndex;
                ShowToast("记录获取失败，请稍后再试");
                LogHelper.Debug("获取用户优点记录", e);
            }

            // Cleared on both branches so the next bottom scroll can retry.
            loadFinish = true;
        }

    }
}
