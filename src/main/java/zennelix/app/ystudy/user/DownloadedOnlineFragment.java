/*
 * Pages one subject's download history from a web endpoint into a list, and fetches the next page
 * when scrolling stops on the last row. onCreateView reads the "subject" argument, builds the list
 * in findViews and requests page 1. Both the scroll listener and ChangeSubject go through
 * BindData. pageIndex, pageCount and canLoad are shared between the scroll listener and the
 * request callbacks. canLoad is false while a request is running, and both page numbers are taken
 * from the server reply. A reply for page 1 replaces the rows, while other pages are appended.
 */
package zennelix.app.ystudy.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.JListView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;

import org.json.JSONObject;

/**
 * <p>Description: 在线下载文件</p>
 */
public class DownloadedOnlineFragment extends FragmentBase {
    public DownloadedOnlineFragment() {
    }

    /// <summary>生成页码</summary>
    int pageCount = 0;
    /// <summary>当前第几页</summary>
    int pageIndex = 0;

    /// <summary>能否加载数据</summary>
    boolean canLoad = true;

    /// <summary>科目</summary>
    Subject subject;
    /// <summary>传入参数</summary>
    Bundle pdata;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        pdata = getArguments();
        // The fragment needs arguments holding a "subject" key; with no arguments Bundle,
        // getArguments returns null and this line throws.
        subject = SubjectBase.GetSubject(pdata.getString("subject"));

        baseView = inflater.inflate(R.layout.fragment_pdownload_online, null);

        findViews();
        // The loading dialog opened here is dismissed in BindData's onFinish, whether the request
        // succeeds or fails.
        Loading("", "请稍候", true);
        BindData(1);
        setSkin();

        return baseView;
    }


    public void setSkin() {
        ActivityBase.setBackgroundResourse(baseView,
                R.drawable.app_default_bg_gray1,
                R.drawable.selector_app_default_bg_night);
        this.adpOnline.notifyDataSetChanged();
    }


    /// <summary>在线ListView</summary>
    JListView jListView;

    /// <summary>在线版Adapter</summary>
    DownloadOnlineAdapter adpOnline;

    /// <summary>数据</summary>
    List<DownloadBean> itemsOnline;

    void findViews() {
        jListView = (JListView) baseView.findViewById(R.id.online_list);
        itemsOnline = new ArrayList<DownloadBean>();
        adpOnline = new DownloadOnlineAdapter(getActivity(), itemsOnline);
        jListView.setAdapter(adpOnline);
        // The footer stays hidden until a next-page request starts, and onFinish hides it again.
        jListView.setFooterVisible(View.GONE);
        jListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部 并且又从第二屏返回第一屏的时刻
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        // With Pc=3 in the last reply and Pi=1, scrolling to the bottom loads page
                        // 2. Once Pi reaches 3, 3 < 3 is false and no further request is made.
                        // canLoad blocks a second request while one is running.
                        if (canLoad && pageIndex < pageCount) {
                            jListView.setFooterVisible(View.VISIBLE);
                            BindData(pageIndex + 1);
                        }
                    } else {
                        // 判断滚动到顶部
                        if (view.getFirstVisiblePosition() == 0) {
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        }); //滑动SCROLL.

    }

    /// <summary>换科目</summary>
    public void ChangeSubject(Subject ns) {
        // A null subject, or one with the same Id as the current subject, is ignored, so
        // reselecting the current subject does not reload the list.
        if (ns != null && ns.Id != subject.Id) {
            subject = ns;
            Loading("", "请稍候", true);
            pageIndex = 1;
            // Requesting page 1 makes onFinish clear the previous subject's rows before the new
            // ones are added.
            BindData(1);
        }
    }

    private void BindData(final int pi) {
        // The URL path uses the subject held at the moment of the call, so after ChangeSubject the
        // new EName is requested.
        WebClient.Get("http://api.edu.example/" + subject.EName + "/Download/List", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                // onStart adds authorization through Helper.RequestAuz and the query values t=0,
                // page pi and page size 20, then reads the whole reply as a string. A failed
                // download returns "".
                canLoad = false;
                Helper.RequestAuz(http);
                http.SetParams.put("t", 0);
                http.SetParams.put("pi", pi);
                http.SetParams.put("ps", 20);

                String result = "";
                try {
                    result = http.Download2String();
                } catch (Exception ex) {
                    LogHelper.Debug("获取下载记录", ex);
                }
                return result;
            }

            @Override
            public void onFinish(String value) {
                // canLoad is reset before parsing, so a failed or malformed reply still allows the
                // next scroll to retry.
                canLoad = true;
                LoadingDismiss();
                jListView.setFooterVisible(View.GONE);
                try {
                    // An empty or non-JSON reply throws here and is reported through the toast
                    // below, leaving the rows unchanged.
                    JSONObject jobj = new JSONObject(value);
                    pageCount = jobj.optInt("Pc", 0);
                    // If the reply has no Pi, pageIndex falls back to 1, and the next check treats
                    // the reply as a first page that replaces the rows.
                    pageIndex = jobj.optInt("Pi", 1);

                    if (pageIndex == 1) {
                        itemsOnline.clear();
                        adpOnline.notifyDataSetChanged();
                    }

                    // A reply without a "List" array throws here after any page-1 clear has
                    // already happened, so the list can end up empty.
                    itemsOnline.addAll(DownloadBean.CreateFromJsonList(jobj.getJSONArray("List")));

                    // The size is checked after appending, so the "no records" text appears only
                    // when nothing has been loaded at all.
                    if (itemsOnline.size() == 0) {
                        ShowNotFound(jListView, "亲亲！您没有下载记录哦");
                    } else {
                        HiddenNotFound(jListView);
                        adpOnline.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    ShowToast("亲亲！数据加载失败，请刷新重试");
                }
            }
        });
    }
}
