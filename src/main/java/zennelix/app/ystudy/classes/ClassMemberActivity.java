/*
 * Shows the members of one class, lets the user switch every row into an edit mode for choosing
 * roles, and posts the chosen roles to the server. onCreate reads the class id, builds the list
 * and adapter in initView, then loads members with classMembers, which appends to the dataResource
 * list the adapter also reads. The title bar's right text is the mode flag: '管理' means view mode
 * and '保存' means edit mode. Saving encodes each member's UID and Type into one string for
 * setClassRole.
 */
package zennelix.app.ystudy.classes;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.DividerItemDecoration;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.discuss.DiscussionUserActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassMemberActivity extends ActivityBase {
    private TitleView class_member_title_view;
    private RecyclerView class_member_recycler_view;

    private String classId;
    private List<ClassMemberBean> dataResource;
    private ClassMemberAdapter classMemberAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_member);
        Slidr.attach(this);
        // The launching Intent must carry a 'ClassId' string extra; with no extras at all,
        // getExtras() returns null and this line throws.
        classId = getIntent().getExtras().getString("ClassId");

        // initView must run before classMembers, because it creates dataResource and the adapter
        // that the request's onFinish appends to and notifies.
        initView();

        showLoading();
        classMembers();
    }

    private void initView() {
        class_member_title_view = (TitleView) findViewById(R.id.class_member_title_view);
        class_member_title_view.setTitleText("班级成员");
        setSupportActionBar(class_member_title_view);

        class_member_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ClassMemberActivity.this.finish();
            }
        });

        class_member_title_view.setRightText("管理");
        class_member_title_view.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The right text is the only record of the mode, so this comparison chooses
                // between entering edit mode and saving.
                if (class_member_title_view.getRightText().getText().equals("管理")) {
                    class_member_title_view.setRightText("保存");

                    // Flipping each manager flag makes every row swap its role label for role
                    // radio buttons; beans from JSON start false, so all become true here.
                    for (ClassMemberBean classMemberBean : dataResource)
                        classMemberBean.manager = !classMemberBean.manager;

                    classMemberAdapter.notifyDataSetChanged();
                } else {
                    // Builds 'UID:Type' pairs joined by ';', using the Type each row's radio group
                    // wrote into its bean; members 5 (Type 2) and 7 (Type 3) give '5:2;7:3' once
                    // the trailing ';' is removed.
                    StringBuilder d = new StringBuilder();
                    for (ClassMemberBean classMemberBean : dataResource)
                        d.append(classMemberBean.UID + ":" + classMemberBean.Type + ";");
                    // strip the trailing separator
                    if (d.length() > 0)
                        d.deleteCharAt(d.length() - 1);

                    ClassMemberActivity.this.Loading("", "正在设置...", true);
                    setClassRole(classId, d.toString());
                }
            }
        });

        class_member_recycler_view = (RecyclerView) findViewById(R.id.class_member_recycler_view);
        class_member_recycler_view.setHasFixedSize(true);
        class_member_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        class_member_recycler_view.addItemDecoration(new DividerItemDecoration(this, 1));

        dataResource = new ArrayList<>();
        // Icon taps arrive here with args null and open the member's user page by UID; the name
        // case passes args as the 'tf' value to setClassAdmin.
        classMemberAdapter = new ClassMemberAdapter(this, dataResource, new IActionListener<ClassMemberBean>() {
            @Override
            public void doAction(View v, ClassMemberBean data, Object args) {
                switch (v.getId()) {
                    case R.id.class_member_item_icon:
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", data.UID + "");
                        SwitchView(DiscussionUserActivity.class, bundle);
                        break;

                    case R.id.class_member_item_name:
                        ClassMemberActivity.this.Loading("", "正在设置...", true);
                        setClassAdmin(classId, data.UID, args.toString());
                        break;
                }
            }
        });
        class_member_recycler_view.setAdapter(classMemberAdapter);
    }

    /**
     * : 获取班级成员
     */
    private void classMembers() {
        // onStart returns the response body; any exception leaves the empty string, which fails
        // JSON parsing in onFinish and leaves the list empty.
        WebClient.Get("http://api.studyapp.example/WeClass/ClassMembers/" + classId, new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                String result = "";
                try {
                    Helper.RequestAuz(http);
                    result = http.Download2String();
                } catch (Exception e) {
                }
                return result;
            }

            @Override
            public void onFinish(String result) {
                showNormal();
                try {
                    // Expects a JSON array of member objects; each is appended to the list, not
                    // replacing earlier entries.
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++)
                        dataResource.add(ClassMemberBean.CreateFromJson(jsonArray.optJSONObject(i)));
                    classMemberAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * : 设置班级成员角色
     */
    private void setClassRole(final String cid, final String d) {
        // Posts the class id as 'cid' and the encoded roles as 'd'; a failed request yields an
        // empty body that fails parsing and shows the failure toast.
        WebClient.Post("http://api.studyapp.example/WeClass/SetClassRole", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                String result = "";
                try {
                    http.SetParams.put("cid", cid);
                    http.SetParams.put("d", d);
                    Helper.RequestAuz(http);
                    result = http.Download2String();
                } catch (Exception e) {
                }
                return result;
            }

            @Override
            public void onFinish(String result) {
                LoadingDismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success means an 'S' field equal to 1; a missing field reads as 0 and counts
                    // as failure.
                    if (jsonObject.optInt("S") == 1) {
                        ShowToast("设置成功！");
                        // Only on success is view mode restored, flags flipping back to false; on
                        // failure the screen stays in edit mode with '保存' shown, so saving can be
                        // retried.
                        class_member_title_view.setRightText("管理");

                        for (ClassMemberBean classMemberBean : dataResource)
                            classMemberBean.manager = !classMemberBean.manager;

                        classMemberAdapter.notifyDataSetChanged();
                    } else
                        ShowToast("设置失败！");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowToast("设置失败！");
                }
            }
        });
    }

    /**
     * : 设置超级管理员
     */
    private void setClassAdmin(final String cid, final String uid, final String tf) {
        // Sends 'cid', 'uid' and 'tf'; the response is never inspected, and onFinish only closes
        // the loading dialog opened before the call.
        WebClient.Post("http://api.studyapp.example/WeClass/SetClassAdmin", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                String result = "";
                try {
                    http.SetParams.put("cid", cid);
                    http.SetParams.put("uid", uid);
                    http.SetParams.put("tf", tf);
                    Helper.RequestAuz(http);
                    result = http.Download2String();
                } catch (Exception e) {
                }
                return result;
            }

            @Override
            public void onFinish(String result) {
                LoadingDismiss();
            }
        });
    }


}
