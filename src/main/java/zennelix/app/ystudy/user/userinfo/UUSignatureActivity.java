/*
 * Lets the user edit a personal signature, showing how many of 30 characters remain, and save it
 * to the server. init wires up the title bar, the counter and the text box, then fills the box
 * from global.User.Signature. Tapping the right title text stores the trimmed text in signStr and
 * starts RequestTask, which posts it in the background. onPostExecute copies signStr into
 * global.User only when the server reports success, then saves the account and closes the screen.
 */
package zennelix.app.ystudy.user.userinfo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class UUSignatureActivity extends ActivityBase {

    private TitleView signature_title_view;
    private LinearLayout signature_layout;
    private LinearLayout signature_edit_layout;
    private TextView signature_count;
    private EditText signature_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uusignature);
        Slidr.attach(this);
        init();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        signature_title_view.setSkin();
        setBackgroundResourse(signature_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        setBackgroundResourse(signature_edit_layout, R.drawable.app_edit_text_bg, R.drawable.app_edit_text_bg_night);
        setColor(signature_edit, getResources().getColorStateList(R.color.app_black_text_color),
                getResources().getColorStateList(R.color.app_night_text_color));
    }

    private void init() {
        signature_title_view = (TitleView) findViewById(R.id.signature_title_view);
        signature_title_view.setTitleText("个性签名");
        signature_title_view.setRightText("保存");
        setSupportActionBar(signature_title_view);
        signature_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        signature_title_view.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // signStr is captured at tap time and read again in onPostExecute, so the value
                // stored locally is the one that was sent, even if the box is edited while the
                // request runs.
                signStr = signature_edit.getText().toString().trim();
                new RequestTask().execute(signStr);
            }
        });

        signature_layout = (LinearLayout) findViewById(R.id.signature_layout);
        signature_edit_layout = (LinearLayout) findViewById(R.id.signature_edit_layout);
        signature_edit = (EditText) findViewById(R.id.signature_edit);
        signature_count = (TextView) findViewById(R.id.signature_count);
        signature_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining count out of 30, e.g. 12 characters typed gives 18; this code does not
                // clamp it, so 33 characters would show -3.
                int cont = (30 - signature_edit.getText().toString().length());
                signature_count.setText(cont + "");
            }
        });
        // Setting the text fires afterTextChanged, so the counter is already correct when the
        // screen opens; the selection then puts the cursor after the last character.
        signature_edit.setText(global.User.Signature);
        signature_edit.setSelection(global.User.Signature.length());
    }

    class RequestTask extends AsyncTask<String, android.R.integer, String> {

        /**
         * Sends the signature as parameter s on a request authorized by Helper.RequestAuz and
         * returns the raw response body.
         */
        @Override
        protected String doInBackground(String... params) {
            // rv stays empty when the download throws; that empty string then fails JSON parsing
            // in onPostExecute and ends in its error toast.
            String rv = "";
            try {
                WebClient wc = new WebClient("http://api.studyapp.example/Profile/UPSignature", "post");
                wc.SetParams.put("s", params[0]);
                Helper.RequestAuz(wc);
                rv = wc.Download2String();
            } catch (Exception ex) {
                LogHelper.Debug("修改个性签名", ex, "返回值" + rv);
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);
                Integer succ = json.getInt("S");
                String msg = json.getString("M");
                // S below 1 means failure: the server's M text is shown and the stored signature
                // stays unchanged.
                if (succ < 1) {
                    ShowToast(msg);
                } else {
                    ShowToast("签名保存成功");
                    // The local signature changes only on this path, and SaveAccount persists it
                    // before finish closes the screen.
                    global.User.Signature = signStr;
                    global.Setting.SaveAccount();
                    finish();
                }
            } catch (Exception e) {
                // Any parse error, including the empty reply from a failed download, shows a
                // generic load-failure toast and leaves the screen open for another try.
                ShowToast("亲亲！数据加载失败，请刷新重试");
                LogHelper.Debug("修改个性签名", e);
            }
        }
    }

    /**
     * Shared between the save click, which sets it, and RequestTask.onPostExecute, which stores
     * it.
     */
    private String signStr = "";

}
