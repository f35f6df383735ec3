/*
 * Sets up the join-class screen: a title bar whose back arrow closes it, a search box hinted for
 * class number, phone or email, a same-school row and a list. All wiring happens in initView,
 * which onCreate calls right after setContentView so that findViewById finds the views. Tapping
 * the same-school row opens ClassSameSchoolActivity through a listener that branches on view id.
 */
package zennelix.app.ystudy.classes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.widget.DividerItemDecoration;
import zennelix.app.widget.SearchView;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

/**
 * 邀请加入班级
 *
 * @ClassName: ClassInviteActivity
 */
public class ClassInviteActivity extends ActivityBase {

    /**
     * 主标题
     */
    private TitleView class_invite_title_view;
    /**
     * 搜索框
     */
    private SearchView class_invite_search_View;
    /**
     * 同校学生查找
     */
    private RelativeLayout class_invite_school_layout;
    /**
     * 列表
     */
    private RecyclerView class_invite_recycler_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_invite);
        initView();
    }

    /**
     * 初始化UI
     */
    private void initView() {

        class_invite_title_view = (TitleView) findViewById(R.id.class_invite_title_view);
        class_invite_title_view.setTitleText("加入班级");
        // Becomes the support action bar before its navigation listener is attached.
        setSupportActionBar(class_invite_title_view);
        // 按钮监听
        class_invite_title_view.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                // VdsAgent gets the click first; the screen then finishes without returning a
                // result.
                VdsAgent.onClick(this, v);
                ClassInviteActivity.this.finish();
            }
        });

        class_invite_search_View = (SearchView) findViewById(R.id.class_invite_search_View);
        class_invite_search_View.setHint("请输入班级号/手机号/邮箱");
        class_invite_search_View.setImageViewOnclickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
            }
        });

        class_invite_school_layout = (RelativeLayout) findViewById(R.id.class_invite_school_layout);
        // Shares onClickListener, which dispatches on view id.
        class_invite_school_layout.setOnClickListener(onClickListener);

        class_invite_recycler_view = (RecyclerView) findViewById(R.id.class_invite_recycler_view);
        // Fixed size tells the RecyclerView that item changes never resize it, so updates can skip
        // a full relayout.
        class_invite_recycler_view.setHasFixedSize(true);

        // LinearLayoutManager with the default orientation gives a vertical list.
        class_invite_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        class_invite_recycler_view.addItemDecoration(new DividerItemDecoration(this, 1));
    }

    /**
     * Ids other than the school row fall to default and are ignored.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            Intent intent = null;
            switch (v.getId()) {
                case R.id.class_invite_school_layout:
                    intent = new Intent(ClassInviteActivity.this, ClassSameSchoolActivity.class);
                    // Started with startActivity rather than for a result, so nothing comes back
                    // to this screen.
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

}
