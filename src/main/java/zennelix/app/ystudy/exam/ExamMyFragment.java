/*
 * Lists one subject's exams page by page and lets the user resume, review or delete them. The
 * subject comes from the "subject" argument; RequestTask downloads page pageIndex, ten per page,
 * and onPostExecute replaces the list for page 1 or appends later pages, taking pageIndex and
 * pageCount from the reply. Swipe to refresh restarts at page 1, and reaching the end asks for the
 * next page while one remains. Row actions arrive through the adapter's listener: the score view
 * leads to a confirmed delete, unfinished exams open training for a result, and finished ones open
 * the report.
 */
package zennelix.app.ystudy.exam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.Exam;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreListener;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamMyFragment extends FragmentBase {

    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreRecyclerView loadMoreRecyclerView;
    private ExamMyAdapter adapter;
    private int pageIndex;
    private int pageCount;
    private String subjectEN;

    /**
     * The first page is requested as soon as the view exists; the string passed to execute is
     * ignored by doInBackground.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myexam, null);
        subjectEN = getArguments().getString("subject");
        if (TextUtils.isEmpty(subjectEN)) {
            subjectEN = "math";
        }
        findViews();
        pageIndex = 1;
        Log.e("Fragment", "Fragment");
        new RequestTask().execute("");
        return view;
    }

    /**
     * Rebinds every row so visible items redraw under the current skin.
     */
    public void setSkin() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void findViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.myexam_swipe_layout);
        swipeRefreshLayout.setScrollbarFadingEnabled(true);
        swipeRefreshLayout.setColorSchemeColors(0x994CAF50, 0xBB4CAF50, 0xDD4CAF50, 0xFF4CAF50);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes onPostExecute replace the list instead of appending.
                pageIndex = 1;
                new RequestTask().execute();
            }
        });
        loadMoreRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.myexam_recycler_view);
        loadMoreRecyclerView.setHasFixedSize(true);
        loadMoreRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadMoreRecyclerView.setDivider(1);
        adapter = new ExamMyAdapter(getActivity(), new IActionListener<Exam>() {
            @Override
            public void doAction(View view, final Exam model, final Object args) {
                // In the adapter the score view only arrives from a long click, so this branch
                // asks for delete confirmation; args is the row's bound position.
                if (view.getId() == R.id.myexam_score) {
                    Alert("删除训练", "确定删除当前训练？", "取消", "确定", true, true, new IActionListener<Dialog>() {
                        @Override
                        public void doAction(View view, Dialog dialog, Object args) {
                            dialog.dismiss();
                        }
                    }, new IActionListener<Dialog>() {
                        @Override
                        public void doAction(View view, Dialog dialog, Object object) {
                            dialog.dismiss();
                            delete(subjectEN, model, (int) args);
                        }
                    });
                } else if (model.Status == 2) { //未完成跳转训练列表
                    // Remembered so onActivityResult knows which row to mark finished when the
                    // training returns result 100; taken from the data, as a row's bound position
                    // goes stale once a row above it is deleted.
                    position = adapter.getData().indexOf(model);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", model.ID);
                    bundle.putString("subjecten", model.Subject.EName);
                    Intent intent = new Intent(getActivity(), ExamTrainActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                } else if (model.Status == 8) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ExamId", model.ID);
                    bundle.putString("ExamSubjectEn", subjectEN);
                    bundle.putBoolean("FL", true);
                    Intent intent = new Intent(getActivity(), ExamReportActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        loadMoreRecyclerView.setAdapter(adapter);
        loadMoreRecyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                // pageCount is 0 until the first reply, so nothing loads before then; e.g. with
                // page 1 of 3 shown this requests page 2.
                if (pageIndex < pageCount) {
                    pageIndex++;
                    new RequestTask().execute();
                }
            }
        });
    }

    /**
     * Asks the server to delete one exam while the activity's loading dialog is up; a body of
     * exactly "1" counts as success, and a failed download becomes an empty string and so a
     * failure toast.
     */
    private void delete(String subject, final Exam exam, final int position) {
        final String url = "https://api.studyapp.example/v1/" + subject + "/exam?id=" + exam.ID + "&ig=1";
        // loadInterface is null when the host activity doesn't implement LoadInterface; the delete
        // then runs without a dialog.
        if (loadInterface != null) {
            loadInterface.showDialog("正在删除...");
        }
        WebClient.Get(url, new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                String data;
                try {
                    Helper.RequestAuz(http);
                    data = http.Download2String();
                } catch (Exception e) {
                    LogHelper.Debug("训练删除", e, "调用地址=" + url);
                    data = "";
                }
                return data;
            }

            @Override
            public void onFinish(String s) {
                // The dialog is closed whether or not the fragment is still attached; the list and
                // toasts are touched only while it is.
                if (loadInterface != null) {
                    loadInterface.dismissDialog();
                }
                if (getActivity() != null) {
                    if (!TextUtils.isEmpty(s) && s.equals("1")) {
                        // The item is removed at its current position in the data, which the
                        // removal animation also uses.
                        int index = adapter.getData().indexOf(exam);
                        if (index >= 0) {
                            adapter.getData().remove(index);
                            adapter.notifyItemRemoved(index);
                        }
                        ShowToast("删除成功！");
                    } else {
                        ShowToast("删除失败，再试一次吧");
                    }

                }
            }
        });
    }

    class RequestTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // pageIndex is read when the task runs, after the caller has set or incremented it; pi
            // is the page and ps=10 the page size.
            String url = "https://api.studyapp.example/v1/" + subjectEN + "/exam?tp=0&st=0&pi=" + pageIndex + "&ps=10&min=1&ig=1";
            String data;
            try {
                WebClient wc = new WebClient(url);
                Helper.RequestAuz(wc);
                data = wc.Download2String();
            } catch (Exception e) {
                data = "";
                LogHelper.Debug("获取训练历史", e, "调用地址=" + url);
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // Replies arriving after the fragment has left its activity are dropped.
            if (getActivity() != null) {
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject jobj = new JSONObject(result);
                    int dc = jobj.optInt("Count");
                    // The reply's PageIndex and TotalPage replace the local values, so the footer
                    // and the next load-more follow the server.
                    pageIndex = jobj.optInt("PageIndex");
                    int size = jobj.optInt("PageSize");
                    pageCount = jobj.optInt("TotalPage");
                    JSONArray jdata = jobj.getJSONArray("Data");


                    List<Exam> dataResource = new ArrayList<>();
                    for (int i = 0; i < jdata.length(); i++) {
                        dataResource.add(Exam.CreateFromJson(jdata.getJSONObject(i)));
                    }
                    // The footer is shown only while more pages remain.
                    adapter.setFooterVisiable(pageIndex < pageCount);
                    // Page 1 replaces the data and resets the load-more state; any other page is
                    // appended.
                    if (pageIndex == 1) {
                        adapter.setData(dataResource);
                        loadMoreRecyclerView.reset();
                    } else {
                        adapter.addData(dataResource);
                    }
                } catch (Exception ex) {
                    // An empty or malformed reply throws; on page 1 the list is cleared, a later
                    // page keeps what is shown, and a toast reports the failure either way.
                    if (pageIndex == 1) {
                        adapter.setData(null);
                    }
                    Toast.makeText(getActivity(), "获取训练历史记录失败！", Toast.LENGTH_LONG).show();
                    LogHelper.Debug("获取训练历史", ex);
                }
            }
        }
    }

    /**
     * Host callbacks for the delete dialog, set in onAttach.
     */
    private LoadInterface loadInterface;

    public interface LoadInterface {
        void dismissDialog();

        void showDialog(String text);
    }

    // 父Activity直接转换
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ExamMyFragment.LoadInterface) {
            loadInterface = (LoadInterface) activity;
        }
    }

    /**
     * Row index of the exam last opened for training, read back in onActivityResult.
     */
    private int position;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the training launch; result 100 marks that exam as status 8, so its row
        // then shows a score and opens the report.
        if (requestCode == 100 && resultCode == 100) {
            adapter.getData().get(position).Status = 8;
            adapter.notifyDataSetChanged();
        }
    }
}
