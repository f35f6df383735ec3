/*
 * Starts a payment for the purchase id passed as the buy_id extra and polls the server until it
 * reports a result. onCreate runs doPayAlipay in the background; it posts the id and receives a
 * 36-character transaction UUID followed by HTML form markup. The form is wrapped in a page that
 * submits it at once inside the WebView. startTimer then runs checkPay on a Timer, which opens
 * PayResultActivity on success, stops on a server message, or gives up after enough runs. onPause
 * stops polling, onRestart resumes it, and leaving always asks for confirmation.
 */
package zennelix.app.buy;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.ystudy.ActWebViewBase;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class PayAlipayActivity extends ActWebViewBase
{
    @Override
    public void onBackPressed()
    {
        // Leaving before payment completes always needs confirmation: the first listener finishes
        // the activity and the second only closes the dialog.
        Alert("提示", "尚未完成付款，您确定要离开", "确定", "取消", true, true, new IActionListener<Dialog>()
        {
            @Override
            public void doAction(View v, Dialog doc, Object param)
            {
                PayAlipayActivity.this.finish();
            }
        }, new IActionListener<Dialog>()
        {
            @Override
            public void doAction(View v, Dialog doc, Object param)
            {
                doc.dismiss();
            }
        });
    }

    // {0} is replaced by the server's form markup. The script submits document.forms[0], so the
    // payment form must be the first form in that markup.
    private String html = "<!DOCTYPE html><html lang=\"zh-cn\"><head><meta charset=\"utf-8\" />" +
            "<title></title></head><body>{0}<script type=\"text/javascript\">document.forms[0].submit();</script></body></html>";
    private WebView payAlipayWebview;
    private String buyId;
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        @Instrumented
        public void onClick(View v)
        {
            VdsAgent.onClick(this, v);
            switch (v.getId())
            {
                // The title's left button goes through onBackPressed, so it shows the same
                // confirmation as the back key.
                case R.id.titleL:
                    PayAlipayActivity.this.onBackPressed();
                    break;
                case R.id.titleR:
                    SwitchView(HomeActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_alipay);
        initView();

        // Assumes the launching Intent carries extras with buy_id, which becomes the st request
        // field below.
        buyId = getIntent().getExtras().getString("buy_id");

        // The loading dialog stays up until onPostExecute dismisses it.
        Loading("", "请稍候", true);
        doPayAlipay payAlipay = new doPayAlipay();
        payAlipay.execute();
    }

    private void initView()
    {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_pay_alipay_title);
        findTitleView(this, ll, false);
        titleMiddle.setText("充值中心");
        titleRight.setText("首页");

        titleLeft.setOnClickListener(onClickListener);
        titleRight.setOnClickListener(onClickListener);

        payAlipayWebview = (WebView) findViewById(R.id.pay_alipay_webview);
        // 0 is a fully transparent colour, so the layout background shows through while the page
        // loads.
        payAlipayWebview.setBackgroundColor(0);// 设置背景色
        WebSettings webSettings = payAlipayWebview.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        // JavaScript has to be on for the auto-submit script in html. Saved passwords, saved form
        // data and the cache are turned off for these pages.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        payAlipayWebview.setWebViewClient(new MyWebViewClient());// 设置Web视图
    }

    @com.maa.android.agent.instrumentation.Instrumented
    class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loads every requested URL into this same view through WebviewInstrumentation and
            // returns true, so the payment pages' redirects stay in this WebView.
            WebviewInstrumentation.loadUrl(view, url);
            return true;
        }
    }

    @com.maa.android.agent.instrumentation.Instrumented
    class doPayAlipay extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            String rv = "";
            try
            {
                WebClient wc = new WebClient("http://api.studyhub.example/pay/AlipayWap", "post");
                wc.SetParams.put("pf", 2);
                wc.SetParams.put("st", buyId);
                Helper.RequestAuz(wc);
                // On any exception rv stays empty. onPostExecute then takes its failure path,
                // because substring(0, 36) throws on a short string.
                rv = wc.Download2String();
            }
            catch (Exception ex)
            {
                LogHelper.Debug("手机支付宝异常", ex);
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result)
        {
            LoadingDismiss();
            // When LinkOffline() is true the activity just closes without touching the response.
            if (LinkOffline())
            {
                finish();
            }
            else
            {
                try
                {
                    // The response is split at character 36: a 36-character UUID string followed
                    // by form markup gives tId from the first part and the form from the rest. A
                    // shorter response or a malformed UUID throws and ends in the catch below.
                    String tid = result.substring(0, 36);//前面的36位是tid
                    tId = UUID.fromString(tid);
                    String form = result.substring(36);
                    form = html.replace("{0}", form);
                    WebviewInstrumentation.loadDataWithBaseURL(payAlipayWebview, null, form, "text/html", "utf-8", null);
                    // Polling starts only after the form is shown, because checkPay needs tId.
                    startTimer();
                }
                catch (Exception ex)
                {
                    ShowToast("亲亲！数据加载失败，请刷新重试");
                    LogHelper.Debug("手机支付宝异常", ex, "请求返回内容=" + result);
                    finish();
                }
            }
        }// end of onPostExecute(String result)
    }// end of doPayAlipay extends AsyncTask<String, Integer, String>

    // Timer callbacks run on a background thread, and this handler carries the toast and finish()
    // to the thread the handler belongs to.
    static Handler handler = new Handler();
    private UUID tId;
    private Timer timer;
    // Counts every timer run toward the timeout. startTimer does not reset it, so runs made before
    // a pause still count.
    private int runCount;

    private void startTimer()
    {
        // A cancelled Timer cannot schedule again, so cancelTimer drops it and a new one is
        // created here.
        if (timer == null)
        {
            timer = new Timer();
        }
        // The first check comes after 20000 ms, then one every 2500 ms.
        timer.schedule(new MyTimerTask(), 20000, 2500);
    }

    private void cancelTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    private void checkPay()
    {
        // The transaction id from the first response selects which payment is queried.
        WebClient.Post("http://api.studyhub.example/pay/get/" + tId.toString(), new WebClientAction<String>()
        {
            @Override
            public String onStart(WebClient http)
            {
                Helper.RequestAuz(http);
                String rv = "";
                try
                {
                    rv = http.Download2String();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return rv;
            }

            @Override
            public void onFinish(String value)
            {
                // An empty or failed response leaves the timer running, so the next tick simply
                // asks again.
                if (TextUtils.isEmpty(value))
                {
                    return;
                }
                try
                {
                    JSONObject json = new JSONObject(value);
                    // ID is added so PayResultActivity receives the transaction id inside the
                    // order JSON.
                    json.put("ID", tId.toString());
                    int succ = json.getInt("S");
                    String msg = json.getString("Msg");
                    // An S of 2 sends the order JSON to PayResultActivity and closes this screen.
                    // Any other S with a non-empty Msg shows that message and stops polling;
                    // without a message, polling continues.
                    if (succ == 2)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("order", json.toString());
                        SwitchView(PayResultActivity.class, bundle);
                        finish();
                    }
                    else if (!TextUtils.isEmpty(msg))
                    {
                        ShowToast(msg);
                        cancelTimer();
                    }
                }
                catch (JSONException e)
                {
                }// end of try catch
            }// end of onFinish(String result)
        });// end of WebClient.Post("", new WebClientAction<String>()
    }// end of checkPay()

    class MyTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            // With a 20 s delay and a 2.5 s period, uninterrupted polling reaches run 501 at about
            // 20 + 500 × 2.5 = 1270 s, roughly 21 minutes, and then gives up.
            if (++runCount > 500)
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        ShowLongToast("连接超时，请稍后再试");
                        finish();
                    }
                });
            }
            else
            {
                checkPay();
            }
        }
    }// end of class MyTimerTask

    @Override
    protected void onPause()
    {
        // Stops polling while the screen is not in the foreground.
        cancelTimer();
        super.onPause();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Runs when the activity returns from being stopped. The new timer waits the full 20 s
        // before its first check.
        startTimer();
    }
}
