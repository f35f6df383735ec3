/*
 * Lets the signed-in user change their nickname. The edit box starts with the nickname from the
 * shared global user. The save button checks the trimmed text and passes it to a background
 * request. A successful reply updates and saves the global account, then closes the screen. The
 * click handler keeps the accepted text in nameStr so the reply handler writes back the same value
 * that was sent.
 */
package zennelix.app.ystudy.user.userinfo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONObject;

public class UUNameActivity extends ActivityBase {

    private RelativeLayout uname_edit_layout;
    private LinearLayout uname_layout;
    private EditText uname_edit;
    private Button save;
    private TextView uname_edit_text, up_line, down_line;
    private TitleView uname_title_view;
    /**
     * Set on each save click to the trimmed input. onPostExecute copies it into the global user,
     * so it must hold the text that was sent.
     */
    private String nameStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uuname);
        Slidr.attach(this);
        init();
    }

    /**
     * Switches each view between its day and night drawable or colour pair. It uses views that
     * init assigns, so it can only run once init has filled them.
     */
    @Override
    protected void setSkin() {
        super.setSkin();
        uname_title_view.setSkin();

        setBackgroundResourse(uname_layout, R.drawable.app_default_bg_gray1, R.drawable.app_default_bg_night);
        setBackgroundResourse(uname_edit, R.drawable.selector_pay_edittext_bg, R.drawable.app_edit_text_bg_night);
        setBackgroundResourse(uname_edit_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        setBackgroundResourse(up_line, R.drawable.app_line_bg, R.drawable.app_default_bg_night);
        setBackgroundResourse(down_line, R.drawable.app_line_bg, R.drawable.app_default_bg_night);
        setBackgroundResourse(save, R.drawable.app_bnt_radius_bg, R.drawable.selector_payment_bnt_bg_night);

        setColor(save, getResources().getColorStateList(R.color.selector_index_btn_text_color),
                getResources().getColorStateList(R.color.selector_index_btn_text_color_night));
        setColor(uname_edit, getResources().getColorStateList(R.color.app_black_text_color),
                getResources().getColorStateList(R.color.app_night_text_color));
        setColor(uname_edit_text, getResources().getColorStateList(R.color.co333),
                getResources().getColorStateList(R.color.app_night_text_color));
    }

    private void init() {
        uname_title_view = (TitleView) findViewById(R.id.uname_title_view);
        save = (Button) findViewById(R.id.btn_save_name);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming happens before the length checks. For example, "  ab " becomes "ab"
                // (length 2) and is sent, a blank entry fails the first check, and 16 or more
                // characters fail the second.
                nameStr = uname_edit.getText().toString().trim();
                if (nameStr.length() < 1) {
                    ShowToast("您的昵称太抽象了...");
                } else if (nameStr.length() > 15) {
                    ShowToast("您的昵称太长了，节约是美德...");
                } else {
                    // The accepted name reaches doInBackground as params[0].
                    new RequestTask().execute(nameStr);
                }

            }
        });

        uname_title_view.setTitleText("更改昵称");
        setSupportActionBar(uname_title_view);
        uname_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        uname_layout = (LinearLayout) findViewById(R.id.uname_layout);
        uname_edit = (EditText) findViewById(R.id.uname_edit);
        uname_edit.setText(global.User.NickName);
        // Puts the cursor after the prefilled nickname so that typing adds to it rather than
        // replacing it.
        uname_edit.setSelection(uname_edit.getText().length());
        uname_edit_layout = (RelativeLayout) findViewById(R.id.uname_edit_layout);
        uname_edit_text = (TextView) findViewById(R.id.uname_edit_text);
        up_line = (TextView) findViewById(R.id.up_line);
        down_line = (TextView) findViewById(R.id.down_line);
    }

    /**
     * Posts the new nickname off the main thread and returns the raw response text, which
     * onPostExecute then reads on the main thread.
     */
    class RequestTask extends AsyncTask<String, android.R.integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Starting from an empty string means any failure returns "". The JSONObject
            // constructor rejects that, so onPostExecute falls into its catch and shows the
            // generic failure toast.
            String rv = "";
            try {
                WebClient wc = new WebClient("https://api.learning.example/Profile/UPName", "post");
                wc.SetParams.put("n", params[0]);
                Helper.RequestAuz(wc);
                rv = wc.Download2String();
            } catch (Exception e) {
                LogHelper.Debug("修改用户昵称", e, new String[]{"返回值" + rv});
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);
                // A status below 1 is a refusal, and the server's M text is shown. A missing S or
                // M key throws into the catch instead.
                Integer succ = json.getInt("S");
                String msg = json.getString("M");
                if (succ.intValue() < 1) {
                    ShowToast(msg);
                } else {
                    ShowToast("昵称修改成功");
                    // The global user is updated before SaveAccount so the saved account carries
                    // the new nickname.
                    global.User.NickName = nameStr;
                    global.Setting.SaveAccount();
                    finish();
                }
            } catch (Exception e) {
                ShowToast("亲亲！数据加载失败，请刷新重试");
                LogHelper.Debug("修改用户昵称", e);
            }
        }
    }

}
