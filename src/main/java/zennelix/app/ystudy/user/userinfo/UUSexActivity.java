/*
 * Lets the user pick a sex and save it to the account. The boolean bg holds the choice, with true
 * meaning 女 and false meaning 男; it starts from global.User.Sex and each tap on an option updates
 * it. The save button sends bg through RequestTask. On a positive "S" reply, bg is copied into
 * global.User.Sex, saved with SaveAccount, and the screen closes. setSkin switches backgrounds and
 * text colours between the day and night resources for every styled view.
 */
package zennelix.app.ystudy.user.userinfo;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONObject;

public class UUSexActivity extends ActivityBase {

    private TitleView usex_title_view;
    private LinearLayout usex_layout;

    private LinearLayout usex_boy;
    private LinearLayout usex_girl;

    private TextView boy;
    private TextView girl;

    private TextView up;
    private TextView middle;
    private TextView dwon;

    private RelativeLayout boy_layout;
    private RelativeLayout girl_layout;

    private ImageView boy_img;
    private ImageView girl_img;
    private Button save;

    /**
     * true selects 女 and false selects 男; init, the click listener and doInBackground all share
     * this mapping.
     */
    private boolean bg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uusex);
        Slidr.attach(this);
        init();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        usex_title_view.setSkin();
        setBackgroundResourse(usex_layout, R.drawable.app_default_bg_gray1, R.drawable.app_default_bg_night);
        setBackgroundResourse(boy_layout, R.drawable.app_default_bg, R.drawable.selector_pay_textview_bg_night);
        setBackgroundResourse(girl_layout, R.drawable.app_default_bg, R.drawable.selector_pay_textview_bg_night);

        setBackgroundResourse(up, R.drawable.app_line_bg, R.drawable.app_default_bg_night);
        setBackgroundResourse(dwon, R.drawable.app_line_bg, R.drawable.app_default_bg_night);
        setBackgroundResourse(middle, R.drawable.app_line_bg, R.drawable.app_default_bg_night);

        setBackgroundResourse(save, R.drawable.app_bnt_radius_bg, R.drawable.selector_payment_bnt_bg_night);
        setColor(save, getResources().getColorStateList(R.color.selector_index_btn_text_color),
                getResources().getColorStateList(R.color.selector_index_btn_text_color_night));
        setColor(boy, getResources().getColorStateList(R.color.co333),
                getResources().getColorStateList(R.color.app_night_text_color));
        setColor(girl, getResources().getColorStateList(R.color.co333),
                getResources().getColorStateList(R.color.app_night_text_color));

    }

    private void init() {
        usex_title_view = (TitleView) findViewById(R.id.usex_title_view);
        save = (Button) findViewById(R.id.btn_save_sex);
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Passes the current choice; onPostExecute reads bg again, so the value stored
                // locally is whatever bg holds when the reply arrives.
                new RequestTask().execute(new Boolean[]{bg});
            }
        });
        usex_title_view.setTitleText("性别鉴定");
        setSupportActionBar(usex_title_view);
        usex_title_view.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        usex_layout = (LinearLayout) findViewById(R.id.usex_layout);
        usex_boy = (LinearLayout) findViewById(R.id.usex_boy);
        usex_girl = (LinearLayout) findViewById(R.id.usex_girl);
        boy_img = (ImageView) findViewById(R.id.sex_boy_img);
        girl_img = (ImageView) findViewById(R.id.sex_girl_img);
        boy_layout = (RelativeLayout) findViewById(R.id.sex_boy_relativelayout);
        girl_layout = (RelativeLayout) findViewById(R.id.sex_girl_relativelayout);
        up = (TextView) findViewById(R.id.sex_up_line);
        dwon = (TextView) findViewById(R.id.sex_down_line);
        middle = (TextView) findViewById(R.id.sex_middle_line);

        boy = (TextView) findViewById(R.id.sex_boy);
        girl = (TextView) findViewById(R.id.sex_girl);
        // The initial state marks the current sex in both indicators, the tinted row background
        // and the check image, while the other option keeps its layout defaults.
        bg = global.User.Sex;
        if (bg) {
            // Uses the same highlight colour as the click listener, so the initial and tapped
            // states look alike.
            usex_girl.setBackgroundColor(0xFFFFB0A2);
            girl_img.setVisibility(View.VISIBLE);
        } else {
            usex_boy.setBackgroundColor(0xFFFFB0A2);
            boy_img.setVisibility(View.VISIBLE);
        }
        // All four tappable areas share one listener that dispatches by view id.
        usex_boy.setOnClickListener(onClickListener);
        usex_girl.setOnClickListener(onClickListener);
        boy_layout.setOnClickListener(onClickListener);
        girl_layout.setOnClickListener(onClickListener);
    }

    /**
     * The usex_boy and usex_girl cases move only the highlight background, and the relative-layout
     * cases move only the check image. Every case sets bg, so the last tap decides what is sent on
     * save.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.usex_boy:
                    bg = false;
                    usex_boy.setBackgroundColor(0xFFFFB0A2);
                    // Transparent clears the other row's highlight, so only one row stays tinted.
                    usex_girl.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case R.id.usex_girl:
                    bg = true;
                    usex_girl.setBackgroundColor(0xFFFFB0A2);
                    usex_boy.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case R.id.sex_boy_relativelayout:
                    bg = false;
                    boy_img.setVisibility(View.VISIBLE);
                    girl_img.setVisibility(View.GONE);
                    break;
                case R.id.sex_girl_relativelayout:
                    bg = true;
                    boy_img.setVisibility(View.GONE);
                    girl_img.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Posts the chosen sex off the main thread; params[0] is the bg value taken at the moment save
     * was tapped.
     */
    class RequestTask extends AsyncTask<Boolean, android.R.integer, String> {
        @Override
        protected String doInBackground(Boolean... params) {
            String rv = "";
            try {
                WebClient wc = new WebClient("http://service.learnhub.example/Profile/UPSex", "post");
                // Sends the boolean as the character 女 for true and 男 for false.
                wc.SetParams.put("s", params[0] ? "女" : "男");
                Helper.RequestAuz(wc);
                rv = wc.Download2String();
            } catch (Exception e) {
                // Errors are logged and rv stays empty, which makes the JSON parse in
                // onPostExecute throw into the generic error toast.
                LogHelper.Debug("修改用户性别", e, new String[]{"返回值" + rv});
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);
                Integer succ = json.getInt("S");
                String msg = json.getString("M");
                // An S below 1 is a failure: the server's "M" text is shown and neither
                // global.User.Sex nor the saved account changes.
                if (succ < 1) {
                    ShowToast(msg);
                } else {
                    ShowToast("性别鉴定成功");
                    // The in-memory account is updated first so that SaveAccount persists the new
                    // value before the screen closes.
                    global.User.Sex = bg;
                    global.Setting.SaveAccount();
                    finish();
                }
            } catch (Exception e) {
                ShowToast("亲亲！数据加载失败，请刷新重试");
                LogHelper.Debug("修改用户性别", e);
            }
        }
    }
}
