/*
 * Shows the About screen: a title bar whose back arrow closes it, a contact block with tappable
 * web and phone links, the trimmed version name, and rows for update, help, agreement and
 * feedback. onCreate inflates the layout, attaches Slidr and runs init. init looks up the views,
 * routes the four rows to this activity's onClick and decides once whether an update is ready.
 * setSkin swaps day and night backgrounds and text colours using the fields that init fills.
 * onClick dispatches on view id to install the update, show a toast or open another setting
 * screen.
 */
package zennelix.app.ystudy.setting;

import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.bill.LogHelper;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.Regex;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class AboutActivity extends ActivityBase implements View.OnClickListener {
    private LinearLayout about_layout;
    private TitleView    about_title_view;
    private TextView     about_versionname, about_updatetv, about_info, about_helptv, about_xieyitv, about_suggest;
    /**
     * Resource id of the theme's selectableItemBackground, given to all four clickable rows so
     * each shows the theme's pressed feedback.
     */
    private int          mBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Slidr.attach(this);
        init();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        // Restyles only the title, page background and three of the rows; the other text views
        // keep their layout colours in both modes.
        about_title_view.setSkin();
        this.setBackgroundResourse(about_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        this.setColor(about_helptv, getResources().getColorStateList(R.color.app_black_text_color),
                getResources().getColorStateList(R.color.app_night_text_color));
        this.setColor(about_xieyitv, getResources().getColorStateList(R.color.app_black_text_color),
                getResources().getColorStateList(R.color.app_night_text_color));
        this.setColor(about_updatetv, getResources().getColorStateList(R.color.app_black_text_color),
                getResources().getColorStateList(R.color.app_night_text_color));
    }

    private void init() {
        TypedValue mTypedValue = new TypedValue();
        // Resolving with resolveRefs set to true makes resourceId point at the actual drawable
        // rather than at another attribute.
        getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;

        about_helptv = (TextView) findViewById(R.id.about_helptv);
        about_xieyitv = (TextView) findViewById(R.id.about_xieyitv);
        about_updatetv = (TextView) findViewById(R.id.about_updatetv);
        about_suggest = (TextView) findViewById(R.id.about_suggest);
        about_suggest.setOnClickListener(this);
        about_suggest.setBackgroundResource(mBackground);

        // Each row sends its clicks to this activity's onClick, which tells them apart by view id.
        about_xieyitv.setOnClickListener(this);
        about_xieyitv.setBackgroundResource(mBackground);

        about_helptv.setOnClickListener(this);
        about_helptv.setBackgroundResource(mBackground);

        about_versionname = (TextView) findViewById(R.id.about_versionname);
        about_updatetv.setOnClickListener(this);
        about_updatetv.setBackgroundResource(mBackground);

        about_title_view = (TitleView) findViewById(R.id.about_title_view);
        about_title_view.setTitleText("关于");
        setSupportActionBar(about_title_view);
        // The back arrow closes the screen directly instead of going through the shared onClick.
        about_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        about_layout = (LinearLayout) findViewById(R.id.about_layout);
        about_info = (TextView) findViewById(R.id.about_info);
        try {
            String des = "客服热线：400-555-0100\n客服邮箱：service@study.example\n官方网址：http://www.study.example";
            // The mask has to be set before setText, because TextView applies autolinking when the
            // text is assigned. Only web URLs and phone numbers are linked, so the email line
            // stays plain text.
            about_info.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            about_info.setLinkTextColor(getResources().getColor(R.color.ffa200));
            about_info.setText(des);
            // keep only digits and dots of the version name
            String version_info = "V" + Regex.Replace(DeviceHelper.AppVersionName(this), "", "[^\\d\\.]");
            // For a version name such as 2.3.1-beta, the pattern removes every other character and
            // gives V2.3.1.
            about_versionname.setText(version_info);
            // Computed once per screen, and true only when an APK is present and an update is
            // needed. If anything earlier in the try block throws, this line is skipped and the
            // flag keeps its default of false.
            needUpdate = global.Update.HasApk() && global.Update.NeedUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Field initializers run when the object is constructed, so both values are set before
     * onCreate calls init.
     */
    private boolean needUpdate = false;
    /**
     * Counts taps on the update row while no update is available. Because it starts at 1, the
     * first tap gets the up-to-date toast and every later tap gets the other message.
     */
    private int     checkCount = 1;

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.titleL:
                finish();
                break;
            case R.id.about_updatetv:
                // With an update ready, the tap installs it; otherwise the toast depends on how
                // many times the row was already tapped.
                if (needUpdate) {
                    try {
                        global.Update.InstallAPK();
                    } catch (Exception e) {
                        // An install failure is only logged, so the user sees no message.
                        LogHelper.Debug("软件更新安装异常", e);
                    }
                } else {
                    if (checkCount > 1) this.ShowToast("哎呀！没有就是没有嘛还戳");
                    else this.ShowToast("当前已经是最新版本");
                    checkCount++;
                }
                break;
            case R.id.about_helptv:
                // The help, agreement and feedback rows each open their screen through SwitchView
                // with the target activity class.
                SwitchView(UseHelpActivity.class);
                break;
            case R.id.about_xieyitv:
                SwitchView(AgreementActivity.class);
                break;
            case R.id.about_suggest:
                SwitchView(SuggestActivity.class);
                break;
            default:
                break;
        }
    }
}
