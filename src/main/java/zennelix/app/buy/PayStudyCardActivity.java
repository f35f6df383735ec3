/*
 * Redeems a study card in two requests. A click on submit sends the typed number to CardInfo. A
 * reply carrying "No" passes that value to checkedPay, which calls CardPay with it. A reply
 * carrying "ID" opens PayResultActivity with the whole reply as its "order" extra and closes this
 * screen. sendPay opens one loading dialog for the whole sequence, and either callback dismisses
 * it.
 */
package zennelix.app.buy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PayStudyCardActivity extends ActivityBase {

    private LinearLayout rootLayout;
    private EditText study_card_number;
    private TextView study_card_submit;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_study_card);
        // Slidr.attach is given this activity before the views are bound.
        Slidr.attach(this);
        initView();
    }

    @Override
    protected void setSkin() {
        setBackgroundResourse(toolbar,R.drawable.shape_title_bg,R.drawable.shape_title_bg_night);
        if (AppEntity.statusNightMode) {
            toolbar.setNavigationIcon(R.drawable.title_back_night);
            toolbar.setTitleTextColor(0xff212121);
        } else {
            toolbar.setNavigationIcon(R.drawable.title_back_normal);
            toolbar.setTitleTextColor(0xffffffff);
        }
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.title_toolbar);
        // The toolbar title is cleared before it becomes the support action bar, so no activity
        // label is drawn; the navigation click just finishes the activity.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        rootLayout = (LinearLayout) findViewById(R.id.study_card_layout);
        study_card_number = (EditText) findViewById(R.id.study_card_number);
        study_card_submit = (TextView) findViewById(R.id.study_card_submit);
        study_card_submit.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Only the submit view is routed here; the raw text of the field is sent as is, so an
            // empty field is still submitted.
            switch (v.getId()) {
                case R.id.study_card_submit:
                    sendPay(study_card_number.getText().toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * First step: shows the loading dialog that stays open through checkedPay, then asks the
     * server about the card.
     */
    private void sendPay(String cardNumber) {
        Loading("", "正在激活...", true);
        // Uri.encode escapes the card number so characters such as '/' or spaces cannot change the
        // request path.
        WebClient.Get("http://api.learning.example/pay/CardInfo/" + Uri.encode(cardNumber), new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                // Each request adds its authorization through Helper.RequestAuz before
                // downloading; any download exception is printed and turned into an empty string,
                // which onFinish then treats as a silent failure.
                Helper.RequestAuz(http);
                String data = "";
                try {
                    data = http.Download2String();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onFinish(String data) {
                // An empty reply only closes the dialog; no message is shown.
                if (TextUtils.isEmpty(data)) LoadingDismiss();
                else {
                    try {
                        JSONObject obj = new JSONObject(data);
                        // "No" takes priority over "Msg": when it is present the dialog is left
                        // open and control moves to checkedPay, which dismisses it later.
                        if (obj.has("No"))
                            checkedPay(obj.optString("No"));
                        else if (obj.has("Msg")) {
                            LoadingDismiss();
                            ShowToast(obj.optString("Msg"));
                        }
                    } catch (JSONException e) {
                        LoadingDismiss();
                        ShowToast("亲亲！数据加载失败，请刷新重试");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Second step: spends the card whose "No" value was returned by sendPay.
     */
    private void checkedPay(String cardReg) {
        WebClient.Get("http://api.learning.example/pay/CardPay/" + Uri.encode(cardReg), new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                Helper.RequestAuz(http);
                String data = "";
                try {
                    data = http.Download2String();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onFinish(String data) {
                // Dismissed first so that every outcome below, including an empty reply, ends the
                // dialog opened in sendPay.
                LoadingDismiss();
                if (TextUtils.isEmpty(data)) return;
                else {
                    try {
                        JSONObject obj = new JSONObject(data);
                        if (obj.has("ID")) {
                            Bundle bundle = new Bundle();
                            // The raw reply is forwarded unchanged; PayResultActivity reads "N"
                            // and "F" from it, and finish removes this screen so back does not
                            // return to the card form.
                            bundle.putString("order", data);
                            Intent intent = new Intent(PayStudyCardActivity.this, PayResultActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        } else if (obj.has("Msg")) {
                            ShowToast(obj.optString("Msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ShowToast("亲亲！数据加载失败，请刷新重试");
                    }
                }
            }
        });
    }
}
