/*
 * Shows one subject's locally saved reports in a paged list, numberShow (10) rows at a time, read
 * through DReport. init wires pull-to-refresh to reload page 1, and scrolling to the end to load
 * the next page. Tapping a row opens a viewer with request code 100, and a RESULT_OK coming back
 * reloads the list. A long press asks before deleting the row from the database and the adapter.
 */
package zennelix.app.ystudy.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.datebase.DReport;
import zennelix.app.entity.Report;
import zennelix.app.listener.IActionListener;
import zennelix.app.ui.adapter.ADP_ReportDownload;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreListener;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerView;
import zennelix.app.ystudy.reportfilter.ReportShow;

public class OfflineReportFragment extends FragmentBase {
    private View baseView;
    private LoadMoreRecyclerView loadMoreRecyclerView;
    private ADP_ReportDownload adapter;
    /**
     * recordCount is the subject's total row count, pageCount is the number of pages at numberShow
     * rows each, and pageIndex is the 1-based last page loaded.
     */
    private int recordCount = 0, pageCount = 0, pageIndex = 1, numberShow = 10, subject;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, and init needs baseView to be set first.
        baseView = inflater.inflate(R.layout.fragment_offlinereport, null);
        init();
        return baseView;
    }

    private void init() {
        swipeRefreshLayout = (SwipeRefreshLayout) baseView.findViewById(R.id.offline_report_swipe_layout);
        swipeRefreshLayout.setScrollbarFadingEnabled(true);
        swipeRefreshLayout.setColorSchemeColors(0x994CAF50, 0xBB4CAF50, 0xDD4CAF50, 0xFF4CAF50);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                loadingData();
            }
        });

        loadMoreRecyclerView = (LoadMoreRecyclerView) baseView.findViewById(R.id.offline_report_recycler_view);
        loadMoreRecyclerView.setHasFixedSize(true);
        loadMoreRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadMoreRecyclerView.setDivider(1);
        adapter = new ADP_ReportDownload(getActivity(), new IActionListener<Report>() {
            @Override
            public void doAction(View v, Report model, Object args) {
                // args must be a Boolean. true goes to the delete dialog; false opens the report.
                boolean lOrS = (boolean) args;
                if (lOrS) {//长
                    DeleteReport(model);
                } else {
                    pdata = new Bundle();
                    pdata.putInt("lid", model.ID);
                    pdata.putInt("sid", model.Subject.Id);
                    pdata.putString("id", model.RID.toString());

                    Intent intent;
                    // LinkOffline(false) chooses between the offline viewer and ReportShow.
                    // Request code 100 is the one onActivityResult checks.
                    if (LinkOffline(false)) {
                        intent = new Intent(getActivity(), OfflineReportShowActivity.class);
                    } else {
                        intent = new Intent(getActivity(), ReportShow.class);
                    }
                    intent.putExtras(pdata);
                    startActivityForResult(intent, 100);
                }
            }
        });
        loadMoreRecyclerView.setAdapter(adapter);
        loadMoreRecyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                // Stops once the last page is loaded; pageCount comes from the latest loadingData.
                if (pageIndex >= pageCount) {
                    return;
                }
                pageIndex++;
                loadingData();
            }
        });
        // subjectId is the key OfflineReportActivity puts in each fragment's bundle; it must be in
        // pdata when the view is built.
        subject = pdata.getInt("subjectId");
        pageIndex = 1;
        loadingData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    pageIndex = 1;
                    loadingData();
                }
            });
        }
    }

    private void loadingData() {
        swipeRefreshLayout.setRefreshing(false);
        DReport dr = new DReport(global.User.UserID);
        recordCount = dr.Count(subject);
        // With no rows the list is cleared, and pageCount keeps whatever value it had before.
        if (recordCount < 1) {
            adapter.setData(null);
        } else {
            // For example, 23 rows give ceil(2.3) = 3 pages. The footer shows while pageIndex is
            // under 3, and page 3 reads from offset 20 for up to 10 rows.
            pageCount = (int) Math.ceil((double) recordCount / numberShow);
            adapter.setFooterVisiable(pageIndex < pageCount);
            // Page 1 replaces the data and resets the load-more state; later pages append.
            if (pageIndex == 1) {
                adapter.setData(dr.GetList(subject, (pageIndex - 1) * numberShow, numberShow));
                loadMoreRecyclerView.reset();
            } else {
                adapter.addData(dr.GetList(subject, (pageIndex - 1) * numberShow, numberShow));
            }
        }
    }

    private void DeleteReport(final Report report) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("删除记录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int i) {
                        VdsAgent.onClick(this, dialog, i);
                        DReport dr = new DReport(global.User.UserID);
                        dr.Delete(report.ID);
                        // The position is taken before removal so notifyItemRemoved animates the
                        // right row. indexOf relies on equals finding this report in the adapter's
                        // list. recordCount and pageCount stay unchanged until the next load.
                        int position = adapter.getData().indexOf(report);
                        adapter.getData().remove(report);
                        adapter.notifyItemRemoved(position);
                        ShowToast("删除成功！");
                    }
                }
        ).setNegativeButton("取消", null);
        if (!(builder instanceof AlertDialog.Builder)) {
            builder.show();
        } else {
            VdsAgent.showAlertDialogBuilder(builder);
        }
    }
}
