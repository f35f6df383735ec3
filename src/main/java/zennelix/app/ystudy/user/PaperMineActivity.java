/*
 * Lists the current user's saved papers for one subject, page by page, and lets the user delete
 * one. init resolves the subject from the launch extras, wires the title bar, pull-to-refresh and
 * the load-more list, then requests page 1. bindData replaces the list for page 1 and appends
 * later pages, and every response overwrites pageIndex and pageCount, which decide whether more
 * pages are fetched. A long press on a row opens a confirmation dialog whose positive button calls
 * delete.
 */
package zennelix.app.ystudy.user;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActWebViewBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.quesfilter.QuesFilterActivity;
import zennelix.app.ystudy.recyclerview.LoadMoreListener;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

public class PaperMineActivity extends ActWebViewBase {

    private RelativeLayout pager_mine_layout;
    private TitleView titleView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreRecyclerView loadMoreRecyclerView;

    private Subject subject;
    private PaperMineAdapter adpPaperMine;
    /**
     * Current and total page numbers as last reported by the server in "Pi" and "Pc". loadMore
     * compares them.
     */
    private int pageIndex;
    private int pageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_mine);
        Slidr.attach(this);
        init();
    }

    /**
     * Reapplies day/night resources. Redrawing the adapter lets existing rows pick up the point
     * background, which is chosen in onBindDataViewHolder.
     */
    @Override
    protected void setSkin() {
        super.setSkin();
        titleView.setSkin();
        setBackgroundResourse(pager_mine_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        if (adpPaperMine != null) adpPaperMine.notifyDataSetChanged();
    }

    private void init() {
        // The request path needs the subject, so without one the screen closes, and the early
        // return skips the rest of the setup.
        subject = SubjectBase.GetSubject(pdata.getString("subject"));
        if (subject == null) {
            finish();
            return;
        }
        pager_mine_layout = (RelativeLayout) findViewById(R.id.pager_mine_layout);
        titleView = (TitleView) findViewById(R.id.pager_mine_title_view);
        titleView.setTitleText("我的组卷");
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        this.titleSpinner = titleView.getTitleSpinner();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.paper_mine_swipe_layout);
        swipeRefreshLayout.setScrollbarFadingEnabled(true);
        swipeRefreshLayout.setColorSchemeColors(0x994CAF50, 0xBB4CAF50, 0xDD4CAF50, 0xFF4CAF50);
        // A pull always reloads from page 1, which replaces the data instead of appending to it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                bindData(1);
            }
        });

        loadMoreRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.paper_mine_recycler_view);
        loadMoreRecyclerView.setHasFixedSize(true);
        loadMoreRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadMoreRecyclerView.setDivider(1);

        adpPaperMine = new PaperMineAdapter(this, new IActionListener<PaperBean>() {
            @Override
            public void doAction(View view, final PaperBean paperBean, Object args) {
                // The adapter passes the row position as args, and this cast depends on that.
                final int position = (int) args;
                Alert("删除组卷", "确定删除该组卷？", "取消", "确定", true, false, new IActionListener<Dialog>() {
                    @Override
                    public void doAction(View view, Dialog model, Object args) {
                        model.dismiss();
                    }
                }, new IActionListener<Dialog>() {
                    @Override
                    public void doAction(View view, Dialog model, Object args) {
                        model.dismiss();
                        delete(paperBean, position);
                    }
                });
            }
        });
        loadMoreRecyclerView.setAdapter(adpPaperMine);
        // Asks for the next page only while the server reports more. pageIndex is advanced here
        // and then overwritten again by the response.
        loadMoreRecyclerView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                if (pageIndex < pageCount) {
                    pageIndex += 1;
                    bindData(pageIndex);
                }
            }
        });
        bindData(1);
    }

    /**
     * pi is the 1-based page number, and each request asks for 10 papers.
     */
    private void bindData(final int pi) {
        WebClient.Get("http://api.study-service.example/" + subject.EName + "/PaperMaker/List", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                try {
                    Helper.RequestAuz(http);
                    http.SetParams.put("pi", pi);
                    http.SetParams.put("ps", 10);
                    // Returns "" on any failure, which makes the JSON parse in onFinish throw and
                    // show the failure toast.
                    return http.Download2String();
                } catch (Exception e) {
                    LogHelper.Debug("获取组卷列表", e, true);
                    return "";
                }
            }

            @Override
            public void onFinish(String value) {
                // The refresh spinner is stopped first so it never keeps running after a failed
                // response.
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject json = new JSONObject(value);
                    pageCount = json.optInt("Pc", 0);
                    pageIndex = json.optInt("Pi", 1);
                    // The footer stays visible only while more pages remain: Pi 2 with Pc 3 shows
                    // it, Pi 3 with Pc 3 hides it.
                    adpPaperMine.setFooterVisiable(pageIndex < pageCount);
                    // Page 1 replaces the list and resets the recycler view's load-more state. Any
                    // other page is appended.
                    if (pageIndex == 1) {
                        adpPaperMine.setData(PaperBean.CreateFromJsonList(json.getJSONArray("List")));
                        loadMoreRecyclerView.reset();
                    } else {
                        adpPaperMine.addData(PaperBean.CreateFromJsonList(json.getJSONArray("List")));
                    }
                } catch (Exception e) {
                    adpPaperMine.setData(null);
                    ShowToast("亲亲！数据加载失败，请刷新重试");
                } finally {
                    // Runs after both the success and the failure path, so an empty list shows the
                    // empty view, whose button opens question filtering for this subject.
                    if (adpPaperMine.getData().size() < 1) {
                        showEmpty("该科目下还没有组卷，请挑题后进行组卷", "去挑题", new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View view) {
                                VdsAgent.onClick(this, view);
                                Bundle bundle = new Bundle();
                                bundle.putString("subject", subject.EName);
                                SwitchView(QuesFilterActivity.class, bundle);
                            }
                        });
                    } else {
                        hideEmpty();
                    }
                }
            }
        });
    }

    /**
     * position is the one captured when the row was bound. The row is removed from the adapter
     * only when the server answers with "S" equal to 1.
     */
    private void delete(final PaperBean model, final int position) {
        Loading("", "请稍后...", true);
        WebClient.Post("http://api.study-service.example/" + subject.EName + "/PaperMaker/Delete/" + model.ID, new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                try {
                    Helper.RequestAuz(http);
                    return http.Download2String();
                } catch (Exception e) {
                    // An empty reply fails the JSON parse below, which is ignored, so the loading
                    // dialog closes with no toast.
                    return "";
                }
            }

            @Override
            public void onFinish(String s) {
                // Dismissed before parsing so the loading dialog closes whatever the reply is.
                LoadingDismiss();
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.optInt("S") == 1) {
                        adpPaperMine.getData().remove(model);
                        adpPaperMine.notifyItemRemoved(position);
                        ShowToast("删除成功！");
                    } else {
                        ShowToast("删除失败，再试一次呗");
                    }
                } catch (JSONException ignored) {
                }
            }
        });
    }

}
