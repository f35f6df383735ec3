/*
 * Checks the fallback to Alipay's web page when the client call does not pay. The recharge screen
 * starts PayAlipayActivity, which posts the order to the server and loads the returned form into a
 * WebView together with a script that submits it. The page asks for confirmation before leaving
 * unpaid, then polls the server until the payment is found, opens the result screen and finishes.
 * The web order reply starts with the transaction id, followed by the form HTML, and the poll and
 * the result order both use that id.
 */
package zennelix.app.buy;

import android.content.Intent;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.setting.SettingScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 28: paying on Alipay's web page when the Alipay client cannot take the order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class AlipayWebTest extends SettingScreens {
    /**
     * Placed in front of the form in the web order reply and answered again at /pay/get/ with this
     * id, so the page must take it from the start of that reply for the poll to succeed.
     */
    private static final String TID = "0f8fad5b-d9cb-469f-a165-70867728950e";

    /**
     * Clears the client result after each test so a status set here does not carry into other
     * tests.
     */
    @After
    public void unpaid() {
        PayTask.setResultStatusForTest(null);
    }

    @Test
    public void theWebPageSubmitsTheServersFormAndThePollFindsThePayment() throws Exception {
        server.answer("POST", "/pay/AlipayApp", 200, "{\"S\":1,\"Msg\":\"order-string\",\"PayID\":\"p-1\"}");
        server.answer("POST", "/pay/AlipayWap", 200, TID + "<form action=\"https://cashier.pay.example/gateway\" method=\"post\"></form>");
        server.answer("POST", "/pay/get/" + TID, 200, "{\"S\":2,\"Msg\":\"\",\"N\":\"VIP会员两个月\",\"F\":\"50\"}");
        PayChooseActivity recharge = open(menu(home(), "我要充值"));
        RechargeTest.choose(recharge, R.id.btn_two_month);
        // With this status the tap starts the web page instead of finishing through the client.
        PayTask.setResultStatusForTest("4000");
        Intent started = tap(recharge, R.id.btn_by_paypal);
        assertStarted(PayAlipayActivity.class, started);
        // startActivity does not create the activity under Robolectric, so the started intent is
        // built into one by hand.
        ActivityController<PayAlipayActivity> page = Robolectric.buildActivity(PayAlipayActivity.class, started).setup();
        PayAlipayActivity web = page.get();
        Screen.settle(500);
        // The chosen two-month tile reaches the server as st=50M.
        assertEquals("50M", server.lastRequest("/pay/AlipayWap").form.get("st"));
        String html = shadowOf((WebView) web.findViewById(R.id.pay_alipay_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<form action=\"https://cashier.pay.example/gateway\""));
        assertTrue(html.contains("document.forms[0].submit()"));

        // Backing out while unpaid shows a confirm dialog; cancelling it must leave the page open
        // and polling.
        web.onBackPressed();
        assertTrue(dialogText().contains("尚未完成付款，您确定要离开"));
        Screen.click(dialog().getWindow().getDecorView(), "取消");
        assertFalse(web.isFinishing());

        Intent result = null;
        // Waits at most 30 s in 500 ms steps and stops at the first activity start; if none comes,
        // result stays null and assertStarted fails.
        for (int waited = 0; result == null && waited < 30000; waited += 500) { // the page polls from 20 s on
            Screen.settle(500);
            result = shadowOf(web).getNextStartedActivity();
        }
        assertStarted(PayResultActivity.class, result);
        assertTrue(result.getStringExtra("order").contains(TID));
        assertTrue(web.isFinishing());
        page.pause(); // leaving the page stops its polling
    }
}
