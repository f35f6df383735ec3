/*
 * Covers the two card routes from the recharge screen. The phone-card test picks a plan and opens
 * the card form. It then walks the form's validation toasts in order and submits number, password
 * and face value, checking the form fields posted to the server before the result screen opens.
 * The study-card test looks a card number up first and shows the server's message for an unknown
 * card. For a known card it pays with the value the lookup returned, and closing the result then
 * closes the recharge screen too.
 */
package zennelix.app.buy;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.setting.SettingScreens;
import zennelix.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 27: recharging by phone card or study card from the recharge screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class CardPayTest extends SettingScreens {

    @Test
    public void aPhoneCardPaysForTheChosenServiceButNotForAYearOfVip() throws Exception {
        server.answer("POST", "/pay/PhoneCard", 200, "{\"S\":1,\"Msg\":\"\",\"N\":\"VIP会员一个月\",\"F\":\"30\"}");
        PayChooseActivity recharge = open(menu(home(), "我要充值"));
        RechargeTest.choose(recharge, R.id.btn_one_year);
        // With the one-year tile chosen, the phone-card button is disabled, so that plan cannot be
        // paid by phone card.
        assertFalse(recharge.findViewById(R.id.btn_by_phone_card).isEnabled());
        RechargeTest.choose(recharge, R.id.btn_one_month);
        // Choosing one month enables it again; open builds the screen that the tap started.
        PayPhoneCardActivity card = open(tap(recharge, R.id.btn_by_phone_card));
        assertTrue(Screen.texts(card).containsAll(Arrays.asList("30元", "VIP会员一个月")));
        assertTrue(((TextView) card.findViewById(R.id.tv_card_tips)).getText().toString().startsWith("温馨提示："));

        // With no face value picked, submit starts nothing and a toast asks for one.
        assertNull(tap(card, R.id.btn_charge_submit));
        assertEquals("请选择充值卡面值！", toast());
        tap(card, R.id.et_card_money);
        // The face value is picked from a dialog opened by tapping its field, not typed in.
        Screen.click(dialog().getWindow().getDecorView(), "50元");
        type(card, R.id.et_card_number, "12345678901234567");
        // A number alone is not enough; the password is checked next.
        assertNull(tap(card, R.id.btn_charge_submit));
        assertEquals("请输入密码！", toast());
        type(card, R.id.et_card_password, "987654321");
        PayResultActivity result = open(tap(card, R.id.btn_charge_submit));
        StubServer.Request sent = server.lastRequest("/pay/PhoneCard");
        assertEquals("12345678901234567", sent.form.get("carNumber"));
        assertEquals("987654321", sent.form.get("carPW"));
        assertEquals("50", sent.form.get("cardValue"));
        // The one-month plan reaches the server as st=30M, and pf is sent as 2.
        assertEquals("30M", sent.form.get("st"));
        assertEquals("2", sent.form.get("pf"));
        assertTrue(Screen.texts(result).contains("VIP会员一个月"));
    }

    @Test
    public void aStudyCardIsLookedUpThenPaidAndAnUnknownCardIsToldSo() throws Exception {
        server.answer("GET", "/pay/CardInfo/XK-404", 200, "{\"Msg\":\"学习卡不存在\"}");
        server.answer("GET", "/pay/CardInfo/XK-0001", 200, "{\"No\":\"n-5\"}");
        // The lookup for XK-0001 answers No n-5, and the payment request is keyed by n-5 in its
        // path, not by the card number.
        server.answer("GET", "/pay/CardPay/n-5", 200, "{\"ID\":\"o-1\",\"N\":\"VIP会员一个月\",\"F\":\"0\"}");
        PayChooseActivity recharge = open(menu(home(), "我要充值"));
        PayStudyCardActivity card = open(tap(recharge, R.id.btn_by_study_card));
        type(card, R.id.study_card_number, "XK-404");
        assertNull(tap(card, R.id.study_card_submit));
        assertEquals("学习卡不存在", toast());

        type(card, R.id.study_card_number, "XK-0001");
        PayResultActivity result = open(tap(card, R.id.study_card_submit));
        // A successful study-card payment closes the card form.
        assertTrue(card.isFinishing());
        assertTrue(Screen.texts(result).contains("VIP会员一个月"));
        tap(result, R.id.pay_result_account);
        // The result's account button also closes the recharge screen behind it.
        assertTrue(recharge.isFinishing());
    }
}
