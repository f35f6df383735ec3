/*
 * Shows the 书包 menu, a list of entries from PCenterBean.getPCenterBeans() drawn by PcenterAdapter.
 * A tapped entry that carries an activity class starts that activity, with its bundle if it has
 * one. Other entries go to a screen chosen by the clicked view's id. setSkin reapplies the day or
 * night background and redraws the rows.
 */
package zennelix.app.ystudy.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.widget.DividerItemDecoration;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.SubjectNeeds;
import zennelix.app.ystudy.classes.ClassActivity;
import zennelix.app.ystudy.exam.ExamMyActivity;

public class PCenterActivity extends ActivityBase {
    private TitleView titleView;
    private RecyclerView recyclerView;
    private PcenterAdapter adapter;
    private LinearLayout pCenterLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pcenter);
        Slidr.attach(this);
        init();
    }

    @Override
    public void setSkin() {
        super.setSkin();
        // Uses pCenterLayout and adapter, which are only assigned in init, so this only works
        // after onCreate has run init.
        ActivityBase.setBackgroundResourse(pCenterLayout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        adapter.notifyDataSetChanged();
    }

    private void init() {
        pCenterLayout = (LinearLayout) findViewById(R.id.pcenter_layout);
        titleView = (TitleView) findViewById(R.id.pcenter_title_view);
        titleView.setTitleText("书包");
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.pcenter_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        adapter = new PcenterAdapter(this, PCenterBean.getPCenterBeans(), new IActionListener<PCenterBean>() {
            @Override
            public void doAction(View v, PCenterBean model, Object args) {
                // An entry's own activity class takes precedence; the return skips the id switch
                // below.
                if (model.activity != null) {
                    Intent intent = new Intent(PCenterActivity.this, model.activity);
                    if (model.bundle != null) {
                        intent.putExtras(model.bundle);
                    }
                    startActivity(intent);
                    return;
                }
                switch (v.getId()) {
                    case R.id.pcenter_item1_homework:
                        pdata = new Bundle();
                        // SRoute 10 is the value passed to SubjectNeeds for the homework entry.
                        pdata.putInt("SRoute", 10);
                        SwitchView(SubjectNeeds.class, pdata);
                        break;
                    case R.id.pcenter_item1_class:
                        SwitchView(ClassActivity.class);
                        break;
                    case R.id.pcenter_item1_note:
                        SwitchView(MyNoteActivity.class);
                        break;
                    case R.id.pcenter_item1_exam://试卷
                        SwitchView(ExamMyActivity.class);
                        break;
                    case R.id.pcenter_item1_error:
                        SwitchView(ReviewActivity.class);
                        break;
                    // Ids not listed here do nothing.
                    default:
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
