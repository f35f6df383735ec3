/*
 * Shows the classes of the current user's school as a paged list with pull-to-refresh and
 * load-more, and lets the user ask to join one. Each start of the activity, and each pull, resets
 * to page 1 and calls SearchClass. Its reply sets the paging fields and either replaces or extends
 * the adapter's data. Scrolling to the end asks for the next page only while pageIndex is below
 * pageCount. A row's button opens classJoinDialog, which passes the typed message to joinQueue,
 * and a successful reply closes the activity with RESULT_OK.
 */
package zennelix.app.ystudy.classes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreListener;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerView;
import zennelix.app.ystudy.user.userinfo.SchoolActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassSameSchoolActivity extends ActivityBase
{
    private TitleView class_same_scholl_title_view;
    private SwipeRefreshLayout class_same_scholl_swipe_layout;
    private LoadMoreRecyclerView class_same_scholl_recycler_view;

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private ClassSameSchoolAdapter classSameSchoolAdapter;
    private TypedValue typedValue;
    private int mBackground;
    /**
     * Page currently shown, starting at 1. loadMore raises it before a request, and each
     * SearchClass reply overwrites it with the server's Pi value.
     */
    private int pageIndex = 1;
    /**
     * Number of pages the server reports as Pc. loadMore compares pageIndex against it to decide
     * whether another request is needed.
     */
    private int pageCount;
    private int totalCount;
    private int pageSize;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_same_scholl);
        Slidr.attach(this);
        initView();
    }

    private void initView()
    {
        // Resolves the theme's selectableItemBackground to a drawable resource id, which is kept
        // in mBackground for the dialog's two buttons.
        typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        mBackground = typedValue.resourceId;

        class_same_scholl_title_view = (TitleView) findViewById(R.id.class_same_scholl_title_view);
        class_same_scholl_title_view.setTitleText("同校班级");
        setSupportActionBar(class_same_scholl_title_view);
        class_same_scholl_title_view.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        class_same_scholl_swipe_layout = (SwipeRefreshLayout) findViewById(R.id.class_same_scholl_swipe_layout);
        class_same_scholl_swipe_layout.setScrollbarFadingEnabled(true);
        // Four shades of the same green with rising alpha are used by the refresh spinner.
        class_same_scholl_swipe_layout.setColorSchemeColors(0x994caf50, 0xbb4caf50, 0xdd4caf50, 0xff4caf50);
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A refresh always restarts at page 1, so the reply replaces the list instead of
                // appending to it.
                pageIndex = 1;
                SearchClass();
            }
        };
        class_same_scholl_swipe_layout.setOnRefreshListener(onRefreshListener);

        class_same_scholl_recycler_view = (LoadMoreRecyclerView) findViewById(R.id.class_same_scholl_recycler_view);
        class_same_scholl_recycler_view.setHasFixedSize(true);
        class_same_scholl_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        class_same_scholl_recycler_view.setDivider(1);
        classSameSchoolAdapter = new ClassSameSchoolAdapter(this, new IActionListener<ClassSameSchoolBean>()
        {
            @Override
            public void doAction(View view, final ClassSameSchoolBean bean, Object args)
            {
                // The join button and the empty-list text both report here, and the view id tells
                // them apart. For the empty-list text, bean is null.
                switch (view.getId()) {
                    case R.id.class_same_school_item_btn://加入弹窗
                        classJoinDialog(bean);
                        break;
                    case R.id.recycler_empty_item_text://选择学校
                        Intent intent = new Intent(ClassSameSchoolActivity.this, SchoolActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
        class_same_scholl_recycler_view.setAdapter(classSameSchoolAdapter);
        class_same_scholl_recycler_view.setLoadMoreListener(new LoadMoreListener()
        {
            @Override
            public void loadMore()
            {
                // Stops requests past the last page. For example, with pageCount 3 and pageIndex 2
                // this asks for page 3, and at pageIndex 3 nothing happens.
                if (pageIndex < pageCount) {
                    ++pageIndex;
                    SearchClass();
                }
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The spinner is turned on through post, so the call runs later from the view's message
        // queue rather than inside onStart itself.
        class_same_scholl_swipe_layout.post(new Runnable()
        {
            @Override
            public void run()
            {
                class_same_scholl_swipe_layout.setRefreshing(true);
            }
        });
        // Runs on every start, so coming back from another screen such as SchoolActivity reloads
        // page 1.
        onRefreshListener.onRefresh();
    }

    protected void classJoinDialog(final ClassSameSchoolBean model)//弹起加入班级弹出对话框
    {
        final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_class_join);

        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog is 88% of windowW wide. With windowW 1080 that gives 950.4, which the int
        // cast truncates to 950 pixels.
        lp.width = (int) (windowW * 0.88);
        dialog.getWindow().setAttributes(lp);

        final EditText class_join_edit = (EditText) dialog.findViewById(R.id.class_join_edit);
        // Prefills the message, and the next line puts the cursor after the two prefilled
        // characters so typing continues from there.
        class_join_edit.setText("我是");
        class_join_edit.setSelection(class_join_edit.getText().length());
        TextView class_join_text_left = (TextView) dialog.findViewById(R.id.class_join_text_left);
        TextView class_join_text_right = (TextView) dialog.findViewById(R.id.class_join_text_right);
        class_join_text_left.setBackgroundResource(mBackground);
        class_join_text_right.setBackgroundResource(mBackground);
        class_join_text_left.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        class_join_text_right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final String msg = class_join_edit.getText().toString();
                // The prefilled text can be erased. An empty message is refused and the dialog
                // stays open.
                if (TextUtils.isEmpty(msg)) {
                    ShowToast("请输入公告内容！");
                } else {
                    // The dialog closes before the loading indicator shows, and joinQueue's
                    // onFinish dismisses that indicator.
                    dialog.dismiss();
                    //发送申请
                    Loading("", "正在提交...", true);
                    joinQueue(model.ID, msg);
                }
            }
        });
        dialog.show();
    }

    private void joinQueue(final String classId, final String msg)
    {
        WebClient.Post("https://api.study.example/WeClass/JoinQueue", new WebClientAction<String>()
        {
            @Override
            public String onStart(WebClient http)
            {
                // An empty string is returned if building or sending the request throws. onFinish
                // then fails to parse it and shows the failure toast.
                String ret = "";
                try {
                    http.SetParams.put("cid", classId);
                    http.SetParams.put("msg", msg);
                    Helper.RequestAuz(http);
                    ret = http.Download2String();
                } catch (Exception ex) {

                }
                return ret;
            }

            @Override
            public void onFinish(String value)
            {
                LoadingDismiss();
                try {
                    JSONObject json = new JSONObject(value);
                    // S equal to 1 means the request was accepted. A missing S reads as 0 through
                    // optInt and counts as a failure.
                    int i = json.optInt("S");
                    if (i == 1) {
                        ShowToast("班级申请发送成功，等待管理员同意！");
                        // RESULT_OK tells the caller that a request was sent before this screen
                        // closes.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ShowToast("班级申请发送失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowToast("班级申请发送失败！");
                }
            }
        });
    }

    private void SearchClass()//获取班级列表
    {
        // The query uses the user's SchoolID, an empty key and a fixed page size of 10. pi is
        // taken from pageIndex at the moment of the call.
        WebClient.Get("https://api.study.example/WeClass/SearchClass?sid=" + global.User.SchoolID + "&key=&pi=" + pageIndex + "&ps=10", new WebClientAction<String>()
        {
            @Override
            public String onStart(WebClient http)
            {
                String ret = "";
                try {
                    Helper.RequestAuz(http);
                    ret = http.Download2String();
                } catch (Exception ex) {

                }
                return ret;
            }

            @Override
            public void onFinish(String value)
            {
                // The spinner stops on every reply, including one that fails to parse.
                class_same_scholl_swipe_layout.setRefreshing(false);
                try {
                    JSONObject json = new JSONObject(value);
                    totalCount = json.optInt("Tc");
                    pageCount = json.optInt("Pc");
                    // pageIndex follows the server's Pi, so the page actually returned decides
                    // below whether the data replaces or extends the list.
                    pageIndex = json.optInt("Pi");
                    pageSize = json.optInt("Ps");
                    JSONArray data = json.getJSONArray("List");
                    List<ClassSameSchoolBean> dataResource = new ArrayList<>();
                    for (int i = 0; i < data.length(); ++i)
                        dataResource.add(ClassSameSchoolBean.CreateFromJson(data.optJSONObject(i)));
                    // The footer shows while more pages remain. For example, Pi 2 of Pc 3 keeps
                    // it, and Pi 3 of 3 hides it.
                    classSameSchoolAdapter.setFooterVisiable(pageIndex < pageCount);
                    if (pageIndex == 1) {
                        classSameSchoolAdapter.setData(dataResource);
                        // Only a first-page reply also calls reset on the recycler view.
                        class_same_scholl_recycler_view.reset();
                    } else {
                        classSameSchoolAdapter.addData(dataResource);
                    }
                } catch (JSONException e) {
                    // On a parse error the list keeps its previous contents.
                    e.printStackTrace();
                }
            }
        });
    }
}
