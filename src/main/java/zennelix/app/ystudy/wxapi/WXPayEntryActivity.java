/*
 * Receives the result of a WeChat payment and confirms it with the server before showing the
 * order. onCreate builds the title bar and the API object, then passes the launching intent to
 * handleIntent, which calls back onResp. onNewIntent does the same for later intents. On success,
 * onResp calls checkPay, which reads the saved payment id, posts a query and hands the reply to
 * parseResult. Cancel and communication errors just close the screen.
 */
package zennelix.app.ystudy.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import zennelix.app.bill.Helper;
import zennelix.app.buy.PayResultActivity;
import zennelix.app.entity.SPLite;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends ActivityBase implements IWXAPIEventHandler {
    private IWXAPI api;
    private TitleView pay_result_title_view;
    private TextView pay_result_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        pay_result_title_view = (TitleView) findViewById(R.id.pay_result_title_view);
        pay_result_title_view.setTitleText("微信支付");
        setSupportActionBar(pay_result_title_view);
        pay_result_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pay_result_text = (TextView) findViewById(R.id.pay_result_text);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
        api.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent in step with the intent being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq arg0) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Codes other than cancel, communication error and success leave the screen open with no
        // message.
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            finish();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
            ShowToast("支付失败！");
            finish();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            checkPay();
        }
    }

    //检查微信支付状态
    private void checkPay() {
        Loading("", "正在查询支付结果...", false);
        SPLite spl = new SPLite(this);
        // The payment id is expected under "WXPayId" in local storage. When it is absent, the
        // empty default is appended to the query path.
        String id = spl.getString("WXPayId", "");
        WebClient.Post("https://api.app.example/pay/get/" + id,
                new WebClientAction<String>() {
                    @Override
                    public String onStart(WebClient http) {
                        Helper.RequestAuz(http);

                        // A failed download yields an empty string, which parseResult reports as
                        // missing payment information.
                        try {
                            return http.Download2String();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return "";
                    }

                    @Override
                    public void onFinish(String result) {
                        // The loading dialog is closed before parsing, so it is dismissed on every
                        // outcome, including malformed JSON caught below.
                        LoadingDismiss();

                        try {
                            parseResult(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowToast("获取支付信息失败！");
                        }
                    }
                });
    }

    //处理支付结果
    private void parseResult(String result) throws JSONException {
        if (TextUtils.isEmpty(result)) {
            ShowToast("无法获取支付信息！");
            return;
        }

        JSONObject json = new JSONObject(result);
        // optInt returns 0 when the field is missing or not numeric, so only an explicit 2 counts
        // as paid. Any other status leaves the screen open with no message.
        int S = json.optInt("S");
        if (S == 2)//支付成功
        {
            Intent intentPayResult = new Intent(this, PayResultActivity.class);
            Bundle bundle = new Bundle();
            // The whole server reply is passed on unchanged as the order data for the result
            // screen.
            bundle.putString("order", result);
            intentPayResult.putExtras(bundle);
            this.startActivity(intentPayResult);

            ShowToast("支付成功！");
            finish();
        }
    }
}
