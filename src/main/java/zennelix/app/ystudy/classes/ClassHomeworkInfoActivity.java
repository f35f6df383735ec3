/*
 * Shows the per-student results of one homework. onCreate reads homeworkId, title and the subject
 * name from the intent extras, then initView wires the toolbar and the list and starts the info
 * request. The activity and the adapter share the dataResouce list: the request appends the parsed
 * students to it and then notifies the adapter. Row taps come back through the listener. They
 * either open a finished student's exam report via lookUp or open that student's discussion page.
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
import zennelix.app.entity.Exam;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.DividerItemDecoration;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.discuss.DiscussionUserActivity;
import zennelix.app.ystudy.exam.ExamReportActivity;

import org.json.JSONException;

public class ClassHomeworkInfoActivity extends ActivityBase {
    private TitleView class_homework_info_title_view;
    private RecyclerView class_homework_info_recycler_view;
    private List<ClassHomeworkInfoBean.UListBean> dataResouce;
    private ClassHomeworkInfoAdapter classHomeworkInfoAdapter;
    private String homeworkId;
    private String title;
    private String subjectEname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_homework_info);
        Slidr.attach(this);
        // getExtras() must be non-null and carry these keys; subject is inserted as a path segment
        // in both request URLs below.
        homeworkId = getIntent().getExtras().getString("homeworkId");
        title = getIntent().getExtras().getString("title");
        subjectEname = getIntent().getExtras().getString("subject");
        initView();

    }

    private void initView() {
        class_homework_info_title_view = (TitleView) findViewById(R.id.class_homework_info_title_view);
        class_homework_info_title_view.setTitleText(title);
        setSupportActionBar(class_homework_info_title_view);
        // The toolbar's navigation icon simply closes this screen.
        class_homework_info_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        class_homework_info_recycler_view = (RecyclerView) findViewById(R.id.class_homework_info_recycler_view);
        class_homework_info_recycler_view.setHasFixedSize(true);
        class_homework_info_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        class_homework_info_recycler_view.addItemDecoration(new DividerItemDecoration(this, 1));
        // This same list instance is handed to the adapter and filled later in homework();
        // assigning a new list instead of adding to it would leave the adapter reading the old
        // one.
        dataResouce = new ArrayList<>();
        classHomeworkInfoAdapter = new ClassHomeworkInfoAdapter(this, dataResouce, new IActionListener<ClassHomeworkInfoBean.UListBean>() {
            @Override
            public void doAction(View view, ClassHomeworkInfoBean.UListBean listBean, Object state) {
                // Clicks are told apart by the id of the view the adapter passed. The row layout
                // starts the exam lookup for the student's EXID. The avatar image opens
                // DiscussionUserActivity with the student's ID as "uid".
                switch (view.getId()) {
                    case R.id.class_homework_info_item_layout:
                        lookUp(listBean.EXID);
                        break;
                    case R.id.class_homework_info_item_img:
                        Bundle bundle=new Bundle();
                        bundle.putString("uid",""+listBean.ID);
                        SwitchView(DiscussionUserActivity.class,bundle);
                        break;
                }
            }
        });
        class_homework_info_recycler_view.setAdapter(classHomeworkInfoAdapter);
        // The loading state is shown before the request and switched back to normal in onFinish,
        // whatever the response.
        showLoading();
        homework();
    }

    private void homework() {
        WebClient.Get("http://api.zennelix.com/" + subjectEname + "/Homework/Info/" + homeworkId, new WebClientAction<String>() {
            @Override
            public String onStart(WebClient instance) {
                // If authorising or downloading throws, the empty string is returned;
                // CreateFromJson turns that into null, so no rows are added.
                String data = "";
                try {
                    Helper.RequestAuz(instance);
                    data = instance.Download2String();
                } catch (Exception e) {
                }
                return data;
            }

            @Override
            public void onFinish(String value) {
                showNormal();
                try {
                    ClassHomeworkInfoBean classHomeworkInfoBean = ClassHomeworkInfoBean.CreateFromJson(value);
                    if (classHomeworkInfoBean != null) {
                        // A parsed bean always has a non-null uListBeans, so addAll gets an empty
                        // list when the response has no UList.
                        dataResouce.addAll(classHomeworkInfoBean.uListBeans);
                        classHomeworkInfoAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void lookUp(String exId) {
        // Shows a loader reading "Loading..." that onFinish dismisses.
        Loading("", "正在加载...", true);
        WebClient.Get("http://api.zennelix.com/" + subjectEname + "/Homework/LookUp/" + exId, new WebClientAction<String>() {
            @Override
            public String onStart(WebClient instance) {
                String data = "";
                try {
                    Helper.RequestAuz(instance);
                    data = instance.Download2String();
                } catch (Exception e) {
                }
                return data;
            }

            @Override
            public void onFinish(String value) {
                LoadingDismiss();
                try {
                    Exam exam=Exam.CreateFromJson(value);
                    // Only an exam whose Status is 8 opens ExamReportActivity, passing the raw
                    // JSON as "ExamResult" with FL set to true. For any other status the loader
                    // closes and nothing else happens.
                    if(exam.Status==8){
                        Bundle bundle=new Bundle();
                        bundle.putBoolean("FL",true);
                        bundle.putString("ExamResult",value);
                        SwitchView(ExamReportActivity.class,bundle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
