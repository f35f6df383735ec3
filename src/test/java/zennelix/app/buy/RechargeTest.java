/*
 * Checks the Alipay and WeChat routes from the recharge screen against the stub server and the
 * test hooks of both SDKs. Each route first creates an order on the server and hands it to the
 * SDK. Only after the SDK reports success does the app poll /pay/get with the order id and open
 * the result screen. That screen shows the service and price from the poll reply and the VIP state
 * and points from the profile reply. The @After method resets both hooks, so a paid status set in
 * one test cannot make another pass.
 */
package zennelix.app.buy;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.setting.SettingScreens;
import zennelix.app.ystudy.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: recharging by Alipay or WeChat from the left menu's 我要充值 row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class RechargeTest extends SettingScreens {
    /**
     * Profile reply shared by both tests; its Vip, DateOfVIP and Points fields are what the result
     * screen shows for the account.
     */
    static final String USER_INFO = "{\"ID\":\"g1\",\"No\":7,\"Email\":\"student@example.com\",\"Name\":\"小明\","
            + "\"Points\":160,\"Vip\":1,\"DateOfVIP\":\"2027-01-31 00:00:00\"}";

    @After
    public void unpaid() {
        PayTask.setResultStatusForTest(null);
        WXAPIFactory.setInstalledClientForTest(false, BaseResp.ErrCode.ERR_USER_CANCEL);
    }

    /** Presses a tile of the recharge screen (it chooses on touch down). */
    static void choose(PayChooseActivity screen, int tile) {
        View view = screen.findViewById(tile);
        long now = SystemClock.uptimeMillis();
        // The down event, at point (5,5) inside the tile, is the one that picks the tile; the up
        // event 50 ms later ends the gesture the down began.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void alipayLeadsToTheResultOnlyOnceTheClientHasPaid() throws Exception {
        server.answer("POST", "/pay/AlipayApp", 200, "{\"S\":1,\"Msg\":\"order-string\",\"PayID\":\"p-1\"}");
        server.answer("POST", "/pay/get/p-1", 200, "{\"S\":2,\"N\":\"VIP会员半年\",\"F\":\"100.00\"}");
        server.answer("POST", "/Profile/Info", 200, USER_INFO);
        PayChooseActivity recharge = open(menu(home(), "我要充值"));
        assertTrue(Screen.texts(recharge).contains("student@example.com"));
        // With no tile chosen, the Alipay button starts nothing and asks for a service.
        assertNull(tap(recharge, R.id.btn_by_paypal));
        assertEquals("请选择您要购买的服务！", toast());

        choose(recharge, R.id.btn_half_year);
        assertNull(tap(recharge, R.id.btn_by_paypal)); // the Alipay stand-in answers unpaid
        // The half-year tile reaches the server as st=100M.
        assertEquals("100M", server.lastRequest("/pay/AlipayApp").form.get("st"));
        // No poll was sent, because the client did not report payment.
        assertNull(server.lastRequest("/pay/get/p-1"));

        // This status is the paid answer here, so the tap goes on to poll p-1 and open the result.
        PayTask.setResultStatusForTest("9000");
        PayResultActivity result = open(tap(recharge, R.id.btn_by_paypal));
        assertEquals("支付成功！", toast());
        // The recharge screen finishes once the result screen opens.
        assertTrue(recharge.isFinishing());
        // ¥100.00 comes from F in the poll reply and 160 from Points in the profile reply.
        assertTrue(Screen.texts(result).containsAll(Arrays.asList("VIP会员半年", "¥100.00", "VIP(2027年1月31日)", "160")));
    }

    @Test
    public void weChatNeedsItsClientAndItsAnswerIsCheckedWithTheServer() throws Exception {
        server.answer("POST", "/pay/WeixinAPP", 200, "{\"S\":1,\"Msg\":{\"payid\":\"w-9\",\"appid\":\"wx1\",\"partnerid\":\"p\","
                + "\"prepayid\":\"pp\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}}");
        server.answer("POST", "/pay/get/w-9", 200, "{\"S\":2,\"N\":\"60个优点\",\"F\":\"30\"}");
        server.answer("POST", "/Profile/Info", 200, USER_INFO);
        PayChooseActivity recharge = open(menu(home(), "我要充值"));
        choose(recharge, R.id.btn_sixty_youdian);
        // With no WeChat client installed, the tap starts nothing.
        assertNull(tap(recharge, R.id.btn_by_weixin));
        assertEquals("亲，你需要先安装微信哦！", toast());

        WXAPIFactory.setInstalledClientForTest(true, BaseResp.ErrCode.ERR_COMM);
        // An installed client that answers with a common error still opens WXPayEntryActivity,
        // which toasts a failure and closes itself.
        WXPayEntryActivity failed = open(tap(recharge, R.id.btn_by_weixin));
        assertEquals("支付失败！", toast());
        assertTrue(failed.isFinishing());

        WXAPIFactory.setInstalledClientForTest(true, BaseResp.ErrCode.ERR_OK);
        WXPayEntryActivity paid = open(tap(recharge, R.id.btn_by_weixin));
        // The WeChat order carries st in the query string, unlike the Alipay order's form body;
        // the sixty-point tile is 30P.
        assertEquals("30P", server.lastRequest("/pay/WeixinAPP").query.get("st"));
        // Gives WXPayEntryActivity time to poll w-9 in the background and start the result screen.
        Screen.settle(1000);
        PayResultActivity result = open(shadowOf(paid).getNextStartedActivity());
        assertTrue(Screen.texts(result).contains("60个优点"));
        // The result's index button ends the whole flow.
        tap(result, R.id.pay_result_index);
        assertTrue(recharge.isFinishing()); // the whole payment flow closes
        assertTrue(result.isFinishing());
    }
}
