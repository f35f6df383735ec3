/*
 * Lists the user's classes and pending join requests in one RecyclerView. Two independent GET
 * requests fill dataResource and classWaitingBeans, and both lists are shared with ClassAdapter.
 * Item actions open class info or detail under request code 101, or POST an approve or deny for a
 * waiting request and drop it from the list on success. The toolbar menu joins or creates a class,
 * but only after the user has a valid phone number. onActivityResult appends a newly created class
 * (code 100) or removes a class returned from info or detail (code 101). A lazily inflated empty
 * view is shown only when both lists are empty.
 */
package zennelix.app.ystudy.classes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.DividerItemDecoration;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.user.userinfo.UUPhoneActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassActivity extends ActivityBase {

    private TitleView class_title_view;

    private RelativeLayout class_layout;
    private RecyclerView class_recycler_view;
    private ClassAdapter classAdapter;
    private List<ClassBean> dataResource;   //已加入的班级
    private List<ClassWaitingBean> classWaitingBeans;  //待处理的请求

    public View classEmptyView;    //班级列表无数据时的布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);
        Slidr.attach(this);

        initView();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        class_title_view.setSkin();
    }

    private void initView() {
        class_title_view = (TitleView) findViewById(R.id.class_title_view);
        class_title_view.setTitleText("我的班级");
        setSupportActionBar(class_title_view);
        class_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        class_title_view.setOnMenuItemClickListener(onMenuItemClick);

        class_layout = (RelativeLayout) findViewById(R.id.class_layout);

        class_recycler_view = (RecyclerView) findViewById(R.id.class_recycler_view);
        class_recycler_view.setHasFixedSize(true);
        class_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        class_recycler_view.addItemDecoration(new DividerItemDecoration(this, 1));

        dataResource = new ArrayList<>();
        classWaitingBeans = new ArrayList<>();
        // The adapter receives the same list instances, so adding or removing items here and
        // calling notifyDataSetChanged is enough to update the screen.
        classAdapter = new ClassAdapter(this, dataResource, classWaitingBeans, new IActionListener<Object>() {
            @Override
            public void doAction(View sender, Object model, Object args) {
                // Dispatches on the clicked view's id; model is a ClassBean for the icon and row,
                // and a ClassWaitingBean for the agree and ignore buttons.
                switch (sender.getId()) {
                    case R.id.class_item_icon:
                        Intent intent1 = new Intent(ClassActivity.this, ClassInfoActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("ClassId", ((ClassBean) model).ID);
                        intent1.putExtras(bundle1);
                        // Code 101 makes onActivityResult remove the class whose id comes back
                        // with RESULT_OK.
                        startActivityForResult(intent1, 101);
                        break;
                    case R.id.class_item_layout:
                        Intent intent = new Intent(ClassActivity.this, ClassDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ClassId", ((ClassBean) model).ID);
                        bundle.putString("className", ((ClassBean) model).Name);
                        bundle.putInt("classNo", ((ClassBean) model).No);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 101);
                        break;
                    case R.id.class_waiting_item_agree:
                        // The string is the endpoint name: joinApply uses it as the URL path
                        // segment and also compares it to decide whether to show the success
                        // toast.
                        joinApply("joinApply", (ClassWaitingBean) model);
                        break;
                    case R.id.class_waiting_item_ignore:
                        joinApply("JoinDeny", (ClassWaitingBean) model);
                        break;
                }
            }
        });
        class_recycler_view.setAdapter(classAdapter);

        // Both requests call showNormal when they finish, so whichever finishes first ends the
        // loading state.
        showLoading();
        //班级列表
        myClassList();
        //获取待处理的请求列表
        joinWait();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_class, menu);
        return true;
    }

    Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Both menu actions need a valid phone number; otherwise an alert offers cancel or a
            // jump to phone verification, and the click is consumed.
            if (!StringHelper.IsPhoneNumber(global.User.Phone)) {
                // The verb in the message is chosen by item id: "加入" for add, "创建" for create.
                Alert("提示", "亲亲，验证手机后才可" + (item.getItemId() == R.id.action_add ? "加入" : "创建") + "班级哦\\(^o^)/（奖励5优点）", "取消", "去验证", true, true, new IActionListener<Dialog>() {
                    @Override
                    public void doAction(View sender, Dialog ap, Object args) {
                        ap.dismiss();
                    }
                }, new IActionListener<Dialog>() {
                    @Override
                    public void doAction(View sender, Dialog ap, Object args) {
                        SwitchView(UUPhoneActivity.class);
                        ap.dismiss();
                    }
                });
                return true;
            }
            switch (item.getItemId()) {
                case R.id.action_add: {
                    // Started without a request code, so nothing from the join screen reaches
                    // onActivityResult.
                    Intent intent = new Intent(ClassActivity.this, ClassJoinActivity.class);
                    startActivity(intent);
                }
                break;
                case R.id.action_create: {
                    Intent intent = new Intent(ClassActivity.this, ClassCreateActivity.class);
                    startActivityForResult(intent, 100);
                }
                break;
            }
            return true;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 parses the "classBean" JSON string and appends it; on a parse failure the trace
        // is printed and the list is left unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) { //创建班级时的回调,更新列表
            try {
                dataResource.add(ClassBean.CreateFromJson(data.getStringExtra("classBean")));
                hideClassEmpty();
                classAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 101 && resultCode == RESULT_OK) { //移除返回的班级，更新列表
            // Code 101 removes only the first class with a matching id; if none matches, nothing
            // changes. The empty view is then shown if both lists are empty.
            String classId = data.getStringExtra("ClassId");
            for (int i = 0; i < dataResource.size(); i++) {
                if (classId.equals(dataResource.get(i).ID)) {
                    dataResource.remove(i);
                    classAdapter.notifyDataSetChanged();
                    break;
                }
            }

            if (classWaitingBeans.isEmpty() && dataResource.isEmpty())
                showClassEmpty();

            return;
        }
    }

    /**
     * 我的班级列表
     */
    private void myClassList() {
        // Errors are swallowed and "" is returned; "" fails the JSONArray parse, so the list stays
        // as it was with no message. Results are appended to dataResource without clearing it
        // first.
        WebClient.Get("http://api.edu-service.example/WeClass/MyClassList", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                String json = "";
                try {
                    Helper.RequestAuz(http);
                    json = http.Download2String();
                } catch (Exception e) {
                }
                return json;
            }

            @Override
            public void onFinish(String json) {
                showNormal();
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject d = array.optJSONObject(i);
                        dataResource.add(ClassBean.CreateFromJson(d));
                    }

                    // This only hides the empty view; showing it is left to joinWait. If joinWait
                    // finishes first with no requests and no classes yet, it shows the view, and
                    // this later response hides it once classes arrive.
                    if (!dataResource.isEmpty())
                        hideClassEmpty();
                    classAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 待处理的请求
     */
    private void joinWait() {
        WebClient.Get("http://api.edu-service.example/WeClass/JoinWaiting", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                String json = "";
                try {
                    Helper.RequestAuz(http);
                    json = http.Download2String();
                } catch (Exception e) {

                }
                return json;
            }

            @Override
            public void onFinish(String json) {
                showNormal();
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject d = array.optJSONObject(i);
                        classWaitingBeans.add(ClassWaitingBean.CreateFromJson(d));
                    }

                    // The check uses whatever dataResource holds at this moment, which may still
                    // be empty if myClassList has not finished.
                    if (classWaitingBeans.isEmpty() && dataResource.isEmpty())
                        showClassEmpty();
                    else
                        classAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 处理加入班级申请（同意或忽略）
     */
    private void joinApply(final String className, final ClassWaitingBean classWaitingBean) {
        // className is the endpoint name ("joinApply" or "JoinDeny") and is appended to the URL;
        // the request's cid and uid identify the request.
        WebClient.Post("http://api.edu-service.example/WeClass/" + className, new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                String json = "";
                try {
                    http.SetParams.put("cid", classWaitingBean.CID);
                    http.SetParams.put("uid", classWaitingBean.UID);
                    Helper.RequestAuz(http);
                    json = http.Download2String();
                } catch (Exception e) {

                }
                return json;
            }

            @Override
            public void onFinish(String json) {
                try {
                    JSONObject j = new JSONObject(json);
                    // On S equal to 1, approval shows a toast and either outcome removes the
                    // request from the pending list; otherwise nothing is shown or changed.
                    int success = j.optInt("S");
                    if (success == 1) {
                        if ("joinApply".equals(className)) {
                            ShowToast(classWaitingBean.UName + "成功加入班级！");
                        }
                        // After this removal nothing checks whether both lists are now empty, so
                        // the empty view is not shown from here.
                        int position = classWaitingBeans.indexOf(classWaitingBean);
                        classWaitingBeans.remove(position);
                        classAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 班级列表数据为空
     */
    public void showClassEmpty() {
        // The ViewStub is inflated only on the first call, and the resulting view is cached
        // because a stub can be inflated just once; later calls only make it visible.
        if (classEmptyView != null) {
            classEmptyView.setVisibility(View.VISIBLE);
        } else {
            //第一次使用
            ViewStub stub = (ViewStub) findViewById(R.id.class_empty_layout);
            classEmptyView = stub.inflate();
        }
    }

    /**
     * 班级列表有数据
     */
    public void hideClassEmpty() {
        // Before the first showClassEmpty nothing has been inflated, so this does nothing.
        if (classEmptyView != null) {
            classEmptyView.setVisibility(View.GONE);
        }
    }
}
