/*
 * Lists the plain files in the download folder named by global.Setting.SP_Download, sorted with
 * SortFileByDate, and lets each row delete its file. onCreateView runs findViews, BindData and
 * setSkin in that order. findViews builds adpLocal over the shared itemsLocal list, and BindData
 * then fills that same list in place and refreshes the adapter. An empty folder or a read failure
 * shows a not-found message over the list instead of rows.
 */
package zennelix.app.ystudy.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zennelix.app.bill.LogHelper;
import zennelix.app.entity.SortFileByDate;
import zennelix.app.listener.IActionListener;
import zennelix.app.widget.JListView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;

/**
 * 试题试卷下载本地
 */
public class DownloadedLocalFragment extends FragmentBase {

    public DownloadedLocalFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_pdownload_online, null);
        findViews();
        BindData();
        // setSkin calls adpLocal.notifyDataSetChanged, so it has to run after findViews has
        // created the adapter.
        setSkin();
        return baseView;
    }

    public void setSkin() {
        ActivityBase.setBackgroundResourse(baseView,
                R.drawable.app_default_bg_gray1,
                R.drawable.selector_app_default_bg_night);
        this.adpLocal.notifyDataSetChanged();
    }


    /// <summary>线上版ListView</summary>
    JListView jListView;

    /// <summary>本地Adapter</summary>
    DownloadLocalAdapter adpLocal;

    /// <summary>本地数据</summary>
    List<File> itemsLocal;


    void findViews() {
        jListView = (JListView) baseView.findViewById(R.id.online_list);

        itemsLocal = new ArrayList<File>();
        // The adapter is built over the same itemsLocal instance that BindData fills, so changing
        // that list and notifying the adapter is how the rows change.
        adpLocal = new DownloadLocalAdapter(getActivity(), itemsLocal, new IActionListener<File>() {
            public void doAction(View view, File model, Object args) {
                // The row is dropped from the list before the file is deleted from storage, and
                // the adapter is then told to redraw.
                itemsLocal.remove(model);
                model.delete();
                adpLocal.notifyDataSetChanged();
            }
        });
        jListView.setAdapter(adpLocal);

        jListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部 并且又从第二屏返回第一屏的时刻
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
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

    private void BindData() {
        try {
            // 本地文件
            File sdpath = new File(global.Setting.SP_Download);
            if (null != sdpath) {
                // File.listFiles returns null when the path is missing or not a readable
                // directory; the loop then throws, and the catch below shows the read-failure
                // message.
                for (File file : sdpath.listFiles()) {
                    // Subfolders are skipped, so only plain files appear as rows.
                    if (!file.isDirectory()) {
                        this.itemsLocal.add(file);
                    }
                }
            }
            // Sorting happens before the adapter is notified, so the first drawing already uses
            // the sorted order.
            Collections.sort(this.itemsLocal, new SortFileByDate());
            this.adpLocal.notifyDataSetChanged();

            // An empty folder gives a size of 0 and shows the "no local files" text; otherwise any
            // earlier not-found message is hidden.
            if (this.itemsLocal.size() == 0) {
                ShowNotFound(jListView, "亲亲！您本地没有文件哦");
            } else {
                HiddenNotFound(jListView);
            }
        } catch (Exception ex) {
            // Any exception here, including the null listFiles case, is logged and reported to the
            // user as a permission problem.
            LogHelper.Debug("PDownloadedLocal", ex);
            ShowNotFound(jListView, "抱歉！因系统安全设置无法读取文件信息");
        }

    }

}
