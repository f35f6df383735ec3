/*
 * Lists browse history rows from DHistory in one ListView under two tabs and pages through them by
 * scrolling. Several fields are shared across the methods: htype, pageIndex and hasMore, plus the
 * items list that the adapter reads. load(true) restarts from page 1; onResume, a tab change, a
 * delete and a clear all call it. load(false) appends the next page when scrolling stops on the
 * last row. A tap opens ReportShow or QuesShow. Deleting one row and clearing all rows each go
 * through a confirmation dialog before DHistory is changed.
 */
package zennelix.app.ystudy.user;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.datebase.DHistory;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.DateHelper;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.QuesShow;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.reportfilter.ReportShow;

/**
 * The local browse history (DHistory): a tab for viewed questions (Type 1) and one for viewed
 * papers (Type 2), newest first, 20 rows per page. A row reopens the question or paper, a long
 * press deletes it, and the title's right text clears the whole history.
 */
public class HistoryActivity extends ActivityBase {

    /**
     * Rows per DHistory page; a page shorter than this is taken as the end of the history.
     */
    private static final int PAGE_SIZE = 20;

    private TitleView titleView;
    private LinearLayout rootView;
    private TabLayout tabLayout;
    private ListView listView;
    private HistoryAdapter adapter;
    private final List<HistoryBean> items = new ArrayList<>();
    private DHistory dHistory;
    /**
     * 1 for questions and 2 for papers, set from the tab position plus one.
     */
    private int htype = 1;
    /**
     * 1-based page number passed to DHistory.GetList; it goes up by one for each appended page.
     */
    private int pageIndex = 1;
    /**
     * Set false when the last page read came back short, which stops the scroll listener from
     * asking for more.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Slidr.attach(this);
        // The store is built from the signed-in user's id, so global.User must be set before this
        // screen opens.
        dHistory = new DHistory(global.User.UserID);
        // findViews creates the adapter here, before onResume's load calls notifyDataSetChanged on
        // it.
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A question or paper viewed meanwhile adds a row, so the list is rebuilt on every return.
        load(true);
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        titleView.setSkin();
        setBackgroundResourse(rootView, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        // Rebinding re-applies the day or night text colour to the visible rows.
        adapter.notifyDataSetChanged();
    }

    private void findViews() {
        rootView = (LinearLayout) findViewById(R.id.history_root);
        titleView = (TitleView) findViewById(R.id.history_title_view);
        titleView.setTitleText("浏览记录");
        titleView.setRightText("清空");
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        titleView.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                clearAll();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.history_tabs);
        tabLayout.addTab(tabLayout.newTab().setText("试题"));
        tabLayout.addTab(tabLayout.newTab().setText("试卷"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 gives htype 1 and tab 1 gives htype 2; switching tabs reloads from page 1
                // and drops the rows of the other type.
                htype = tab.getPosition() + 1;
                load(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        listView = (ListView) findViewById(R.id.history_list);
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes items directly, which holds only while the list has no
                // header views.
                open(items.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                delete(items.get(position));
                // Returning true consumes the long press so that no click follows it.
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // More is read only when scrolling comes to rest with the last row visible; with
                // 20 rows loaded, that means last visible position 19 equals getCount() - 1.
                if (scrollState == SCROLL_STATE_IDLE && hasMore
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // The page number is raised before the read; after a full first page, resting
                    // on row 19 reads page 2.
                    pageIndex++;
                    load(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Reads one page of the current type; reset starts again from page 1.
     */
    private void load(boolean reset) {
        if (reset) {
            pageIndex = 1;
            items.clear();
        }
        List<HistoryBean> page = dHistory.GetList(0, htype, pageIndex, PAGE_SIZE);
        // A full page only suggests there is more; with exactly 40 rows stored, page 3 comes back
        // empty, hasMore turns false and nothing is added.
        hasMore = page.size() == PAGE_SIZE;
        items.addAll(page);
        adapter.notifyDataSetChanged();
        // Checked against the whole accumulated list, so the empty message appears only when this
        // type has no rows at all.
        if (items.isEmpty()) {
            ShowNotFound(listView, htype == 1 ? "还没有浏览过试题哦~" : "还没有浏览过试卷哦~");
        } else {
            HiddenNotFound(listView);
        }
    }

    /**
     * Papers open ReportShow with the PID and the numeric subject id even when the subject is
     * unknown; questions need a known subject for its EName, and otherwise the tap does nothing.
     */
    private void open(HistoryBean bean) {
        Subject subject = SubjectBase.GetSubject(bean.Subject);
        Bundle bundle = new Bundle();
        if (bean.Type == 2) {
            bundle.putString("id", bean.PID);
            bundle.putInt("sid", bean.Subject);
            SwitchView(ReportShow.class, bundle);
        } else if (subject != null) {
            bundle.putString("ques_id", bean.PID);
            bundle.putString("subject_ename", subject.EName);
            SwitchView(QuesShow.class, bundle);
        }
    }

    private void delete(final HistoryBean bean) {
        // The first action only closes the dialog; the second closes it, removes this row by its
        // ID and reloads from page 1, which also resets the paging.
        Alert("删除记录", "确定删除这条浏览记录？", "取消", "确定", true, false, new IActionListener<Dialog>() {
            @Override
            public void doAction(View view, Dialog model, Object args) {
                model.dismiss();
            }
        }, new IActionListener<Dialog>() {
            @Override
            public void doAction(View view, Dialog model, Object args) {
                model.dismiss();
                dHistory.Delete(bean.ID);
                load(true);
            }
        });
    }

    private void clearAll() {
        // After confirmation, the no-argument Delete runs and the current tab reloads; an empty
        // result then shows the not-found message.
        Alert("清空记录", "确定清空全部浏览记录？", "取消", "确定", true, false, new IActionListener<Dialog>() {
            @Override
            public void doAction(View view, Dialog model, Object args) {
                model.dismiss();
            }
        }, new IActionListener<Dialog>() {
            @Override
            public void doAction(View view, Dialog model, Object args) {
                model.dismiss();
                dHistory.Delete();
                load(true);
            }
        });
    }

    class HistoryAdapter extends BaseAdapter {
        /**
         * Theme's selectableItemBackground resource, resolved once through the activity's theme.
         */
        private final int background;

        HistoryAdapter() {
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
            background = typedValue.resourceId;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // No holder is kept, so the two TextViews are looked up on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(HistoryActivity.this).inflate(R.layout.adp_history, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.history_item_title);
            TextView info = (TextView) convertView.findViewById(R.id.history_item_info);
            HistoryBean bean = items.get(position);
            Subject subject = SubjectBase.GetSubject(bean.Subject);
            title.setText(bean.Title);
            // An unknown subject and a null date give an empty line; otherwise the line is CName,
            // an ideographic space, then DateHelper's humane form of CDate.
            info.setText((subject == null ? "" : subject.CName + "　")
                    + (bean.CDate == null ? "" : DateHelper.HumaneDate(bean.CDate)));
            setColor(title, getResources().getColorStateList(R.color.app_black_text_color),
                    getResources().getColorStateList(R.color.app_night_text_color));
            convertView.setBackgroundResource(background);
            return convertView;
        }
    }
}
