/*
 * An activity that shows a title bar with a back action above a list of point-earning tasks. The
 * list is a ListView backed by YoudianGetAdapter over a fresh list from
 * YoudianGetBean.getYouDianBeans(). setSkin sets the page background on youdian_get_linear, which
 * init() looks up.
 */
package zennelix.app.ystudy.user;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class YoudianGetActivity extends ActivityBase {

    private ListView listView;
    private YoudianGetAdapter adapter;
    private LinearLayout youdian_get_linear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init(), because init() looks up its views.
        setContentView(R.layout.fragment_youdian_get);

        init();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        setBackgroundResourse(youdian_get_linear, R.drawable.app_new_bg, R.drawable.app_default_bg_night);
    }

    private void init() {
        // titleMiddle and titleLeft are ActivityBase fields; the next lines use them right after
        // this call.
        findTitleView(this, (LinearLayout) findViewById(R.id.ll_uuphone_title), true);
        titleMiddle.setText("优点活动");
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                // The title's left button behaves exactly like the system back action.
                onBackPressed();
            }
        });

        listView = (ListView) findViewById(R.id.uyoudian_get_list);
        // A new list per activity instance, so the rows' expanded state is not kept once the
        // screen is left. No action listener is given.
        adapter = new YoudianGetAdapter(this, YoudianGetBean.getYouDianBeans(), null);
        listView.setAdapter(adapter);

        youdian_get_linear = (LinearLayout) findViewById(R.id.youdian_get_linear);
    }
}
