/*
 * Displays the service agreement, read from the Agreement.txt asset, in a scrolling text view
 * below a title bar whose back arrow finishes the activity. onCreate inflates the layout, attaches
 * Slidr and calls initView, which looks up the views and loads the text. setSkin then swaps
 * backgrounds and text colour between day and night resources, using the fields that initView
 * fills.
 */
package zennelix.app.ystudy.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.InputStream;

import zennelix.app.bill.LogHelper;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.FileHelper;
import zennelix.app.util.StringHelper;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class AgreementActivity extends ActivityBase {
    private TitleView    agreement_title_view;
    private LinearLayout agreement_layout;
    private ScrollView   agreement_scrollView;
    private TextView     agreement_textview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        Slidr.attach(this);
        initView();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        agreement_title_view.setSkin();
        this.setBackgroundResourse(agreement_layout, R.drawable.app_default_bg,
                R.drawable.app_default_bg_night);
        // The scroll view gets the edit-text background, so the agreement sits on its own panel
        // against the page background.
        this.setBackgroundResourse(agreement_scrollView, R.drawable.app_edit_text_bg,
                R.drawable.app_edit_text_bg_night);
        this.setColor(agreement_textview, getResources().getColorStateList(R.color.app_black_text_color),
                getResources().getColorStateList(R.color.app_night_text_color));
    }

    private void initView() {
        agreement_title_view = (TitleView) findViewById(R.id.agreement_title_view);
        agreement_title_view.setTitleText("服务协议");
        setSupportActionBar(agreement_title_view);
        agreement_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        agreement_layout = (LinearLayout) findViewById(R.id.agreement_layout);
        agreement_scrollView = (ScrollView) findViewById(R.id.agreement_scrollView);
        agreement_textview = (TextView) findViewById(R.id.agreement_textview);
        // The asset stream is turned into a string by FileHelper, then converted by
        // StringHelper.SuperSpanString into styled text for the view.
        try {
            InputStream open = superthis.getAssets().open("Agreement.txt");
            String agrStr = FileHelper.Stream2String(open);
            agreement_textview.setText(StringHelper.SuperSpanString(agrStr));
            open.close();
        } catch (Exception e) {
            // If opening or reading the asset fails, the exception is only logged and the text
            // view stays empty.
            LogHelper.Debug("读取服务协议异常", e);
        }
    }
}
