/*
 * Shows a fixed screen from activity_scan_get_app with a title bar whose back arrow finishes the
 * activity. The layout supplies all the content; this class only sets the title, wires back
 * navigation, attaches Slidr and applies day or night styling in setSkin.
 */
package zennelix.app.ystudy.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.slidr.Slidr;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class ScanGetActivity extends ActivityBase {
    private TitleView    scan_title_view;
    private LinearLayout scan_get_layout;
    private TextView     scan_get_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_get_app);
        Slidr.attach(this);
        initView();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        // Relies on the fields from initView to switch the page background and text colour between
        // day and night resources.
        scan_title_view.setSkin();
        this.setBackgroundResourse(scan_get_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        this.setColor(scan_get_text, getResources().getColorStateList(R.color.app_black_text_color),
                getResources().getColorStateList(R.color.app_night_text_color));
    }

    private void initView() {
        scan_title_view = (TitleView) findViewById(R.id.scan_title_view);
        scan_title_view.setTitleText("星学二维码");
        setSupportActionBar(scan_title_view);
        scan_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        // These two views are looked up only so setSkin can restyle them; the code sets no content
        // on them.
        scan_get_layout = (LinearLayout) findViewById(R.id.scan_get_layout);
        scan_get_text = (TextView) findViewById(R.id.scan_get_text);
    }
}
