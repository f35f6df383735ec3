/*
 * Shows the current user's search history as one list, newest first. The list mixes typed keyword
 * searches from the DSearchHistory store (Type 1) with photo files from the quick-search cache
 * folder (Type 21). init fills the list through initData before it builds the adapter, so the
 * adapter sees the filled list from its first layout. The adapter reports each tap back through
 * one IActionListener with a code from 1 to 4, and the activity edits the same dataResouse list
 * the adapter reads before notifying it. An empty list shows the NetworkFailedView with a
 * no-records message, and a photo entry can be sent again through doSearch.
 */
package zennelix.app.ystudy.search;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DSearchHistory;
import zennelix.app.entity.Dictionary;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.DateHelper;
import zennelix.app.util.Regex;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.DividerItemDecoration;
import zennelix.app.widget.NetworkFailedView;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONObject;

/**
 * 搜索历史
 */
public class SearchHistoryActivity extends ActivityBase {
    private TitleView           search_history_title_view;
    private NetworkFailedView   networkFailedView;
    private RecyclerView        recyclerView;
    private SearchHistoryAdapter adapter;

    /**
     * Shared with the adapter by reference, so every add or remove here must be followed by an
     * adapter notify call.
     */
    private List<Dictionary>    dataResouse;
    private DSearchHistory      dSearchHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_history);
        Slidr.attach(this);
        init();
    }

    private void init() {
        networkFailedView = new NetworkFailedView(this);
        networkFailedView.setText("你还没有搜索记录哦~");
        dSearchHistory = new DSearchHistory();
        search_history_title_view = (TitleView) findViewById(R.id.search_history_title_view);
        search_history_title_view.setTitleText("搜索记录");
        setSupportActionBar(search_history_title_view);
        search_history_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        // The title bar's right text acts as the delete-all button, which asks for confirmation in
        // clear().
        search_history_title_view.getRightText().setText("全删");
        search_history_title_view.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                clear();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.search_history_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        dataResouse = new ArrayList<>();
        // Filled before the adapter is built, so the first layout already has the rows and the
        // empty check below sees the real count.
        initData();

        adapter = new SearchHistoryAdapter(SearchHistoryActivity.this, windowW, windowH, dataResouse, new IActionListener<Dictionary>() {
            @Override
            public void doAction(View view, final Dictionary model, Object args) {
                // Taken before any removal, because after remove indexOf would return -1 and
                // notifyItemRemoved needs the old position.
                final int index = dataResouse.indexOf(model);
                // Codes come from the adapter: 1 is a tap on a keyword row, 2 a tap on a photo
                // row, 3 deletes a keyword row and 4 deletes a photo row.
                switch ((int) args) {
                case 1:
                    // Flag picks the screen the keyword is reopened in: 1 opens question search, 2
                    // opens report search, and any other flag does nothing.
                    if (model.Flag == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("skeyword", model.StringValue);
                        SwitchView(QuesSearchActivity.class, bundle);
                    } else if (model.Flag == 2) {
                        pdata = new Bundle();
                        pdata.putString("skeyword", model.StringValue);
                        SwitchView(ReportSearchActivity.class, pdata);
                    }
                    break;
                case 2:
                    doSearch(model);
                    break;
                case 3:
                    // The entry is deleted from the store by ID before it leaves the list, so the
                    // row does not come back on the next initData.
                    dSearchHistory.Delete(model.ID);
                    dataResouse.remove(model);
                    adapter.notifyItemRemoved(index);
                    if (dataResouse.isEmpty()) {
                        networkFailedView.show();
                    }
                    break;
                case 4:
                    // Photo rows have no store record, so deleting the cache file is the removal;
                    // if the file is already missing, the row stays in place.
                    File file = new File(model.StringValue);
                    if (file.exists()) {
                        file.delete();
                        dataResouse.remove(model);
                        adapter.notifyItemRemoved(index);
                        if (dataResouse.isEmpty()) {
                            networkFailedView.show();
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        if (dataResouse.isEmpty()) {
            networkFailedView.show();
        }
    }

    public void clear() {
        Alert("搜索记录删除", "确认删除所有的搜索记录？", "取消", "确定", true, true, new IActionListener<Dialog>() {
            @Override
            public void doAction(View view, Dialog model, Object args) {
                model.dismiss();
            }
        }, new IActionListener<Dialog>() {
            @Override
            public void doAction(View view, Dialog model, Object args) {
                // Each entry is removed by its own kind: Type 21 by deleting its cache file, Type
                // 1 by its store ID.
                for (Dictionary dictionary : dataResouse) {
                    if (dictionary.Type == 21) {
                        File file = new File(dictionary.StringValue);
                        if (file.exists()) {
                            file.delete();
                        }
                    } else if (dictionary.Type == 1) {
                        dSearchHistory.Delete(dictionary.ID);
                    }
                }
                // The list is emptied after the loop, since removing inside the for-each would
                // throw ConcurrentModificationException.
                dataResouse.clear();
                model.dismiss();
                adapter.notifyDataSetChanged();
                networkFailedView.show();
            }
        });
    }

    /**
     * Runs only when the photo file still exists; otherwise the tap does nothing.
     */
    private void doSearch(final Dictionary dictionary) {
        final File file = new File(dictionary.StringValue);
        if (file.exists()) {
            Loading("", "正在搜索...", true);
            WebClient.Post("https://api.study.example/Yocr/Start", new WebClientAction<String>() {
                @Override
                public String onStart(WebClient http) {
                    try {
                        http.SetParams.put("fn", file.getName());
                        Helper.RequestAuz(http);
                        // Any exception yields an empty string, which makes new JSONObject fail in
                        // onFinish and shows the network-error toast.
                        return http.Download2String();
                    } catch (Exception ex) {
                        LogHelper.Debug("拍照搜索", ex);
                    }
                    return "";
                }

                @Override
                public void onFinish(String data) {
                    LoadingDismiss();
                    try {
                        JSONObject json = new JSONObject(data);

                        int s = json.optInt("S", 0);
                        String skeyword = json.optString("Msg", "");
                        String uri = json.optString("P", "");
                        // An S of 1 means recognition succeeded and Msg carries the keyword. Any
                        // other value, including the default 0 when S is absent, deletes the photo
                        // and drops its row.
                        if (s == 1) {
                            pdata = new Bundle();
                            pdata.putString("ocrPic", file.getAbsolutePath());
                            pdata.putString("skeyword", skeyword);
                            SwitchView(QuesSearchActivity.class, pdata);
                        } else {
                            ShowLongToast("抱歉！图片获取失败，辛苦重拍一张吧");
                            file.delete();
                            dataResouse.remove(dictionary);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception ex) {
                        ShowLongToast("网络异常，请您稍后再试");
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the list from scratch: first the store entries for the current user, then the cache
     * photos, then it sorts everything by CDate.
     */
    private void initData() {
        dataResouse.clear();
        dataResouse.addAll(dSearchHistory.GetList(global.User.UserID));
        File dir = new File(global.Setting.SP_Cache_QSearch);
        // listFiles() is null when the cache folder does not exist yet
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    DateHelper dhelper = DateHelper.TimeSpan(new Date(), new Date(file.lastModified()));
                    // A file is kept only if its name ends in 14 digits and DateHelper reports a
                    // Day span of 6 or less. Every other file is deleted from disk, so each load
                    // also prunes the folder.
                    if (Regex.IsMatch(file.getName(), "\\d{14}$") && dhelper.Day <= 6) {
                        Dictionary dictionary = new Dictionary();
                        dictionary.StringValue = file.getAbsolutePath();
                        dictionary.Type = 21;
                        dictionary.CDate = new Date(file.lastModified());
                        dataResouse.add(dictionary);
                    } else {
                        file.delete();
                    }
                }
            }
        }
        Collections.sort(dataResouse, new SortByDate());
    }

    /**
     * Orders newest first by comparing c2 with c1: CDate values of 10:00 and 09:00 put the 10:00
     * entry at the top. Every entry needs a non-null CDate, or compare throws
     * NullPointerException.
     */
    class SortByDate implements Comparator<Dictionary> {
        @Override
        public int compare(Dictionary c1, Dictionary c2) {
            return Long.compare(c2.CDate.getTime(), c1.CDate.getTime());
        }
    }
}
