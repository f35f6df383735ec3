/*
 * Covers recovering a forgotten password from Login, through phone entry, an SMS code and a new
 * password, and changing it from the second row of the settings list. Each screen is opened from
 * the intent the previous tap started, and the requests are read back to show which earlier reply
 * fed which later field. The last test runs every local refusal and checks that none of them sent
 * anything.
 */
package zennelix.app.ystudy.login;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.datebase.DAccount;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.setting.SettingActivity;
import zennelix.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 7: recover the password from Login, change it from the settings row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class PasswordTest extends AccountScreens {
    /**
     * The id the first SMS step returns; the code step must send it back unchanged as its id
     * field.
     */
    private static final String SMS_ID = "0f8fad5b-d9cb-469f-a165-70867728950e";

    /**
     * Both flows end signed in, so each test scripts a login and profile reply with its own token
     * to trace which token authorizes the final request.
     */
    private void signInAnswers(String token) {
        server.answer("POST", "/Profile/Login", 200, "{\"S\":1,\"Msg\":\"" + token + "\"}");
        server.answer("POST", "/Profile/Info", 200, "{\"ID\":\"g1\",\"No\":1234,\"Email\":\"" + PHONE + "\"}");
    }

    @Test
    public void recoveringFromLoginEndsWithTheNewPasswordSent() {
        server.answer("POST", "/SMS/UChangePassword_StepA", 200, "{\"S\":1,\"Msg\":\"" + SMS_ID + "\"}");
        server.answer("POST", "/SMS/UChangePassword_StepB", 200, "{\"S\":1,\"Msg\":\"" + PHONE + "\",\"SN\":\"sn-777\"}");
        server.answer("POST", "/Profile/UPassword2", 200, "{\"S\":1,\"M\":\"\"}");
        signInAnswers("tok3");
        EnterPhoneActivity enter = open(EnterPhoneActivity.class, tap(open(Login.class, null), R.id.login_fpw));
        type(enter, R.id.rpw_phone, PHONE);
        FindPassword find = open(FindPassword.class, tap(enter, R.id.login_nextlinear));
        // By the time FindPassword is open, the StepA request has sent the typed phone as m.
        assertEquals(PHONE, server.lastRequest("/SMS/UChangePassword_StepA").form.get("m"));
        type(find, R.id.fdpassword_phone, "654321");
        ChangePwActivity change = open(ChangePwActivity.class, tap(find, R.id.fdpassword_sendA));
        assertEquals(SMS_ID, server.lastRequest("/SMS/UChangePassword_StepB").form.get("id"));

        type(change, R.id.rpw_phone, "newpass1");
        // The final request carries StepB's Msg and SN as a and b, the typed password as c, and
        // tok3 from the scripted login as its token.
        assertStarted(HomeActivity.class, tap(change, R.id.login_nextlinear));
        StubServer.Request sent = server.lastRequest("/Profile/UPassword2");
        assertEquals(PHONE, sent.form.get("a"));
        assertEquals("sn-777", sent.form.get("b"));
        assertEquals("newpass1", sent.form.get("c"));
        assertEquals("Token tok3", sent.header("Authorization"));
    }

    @Test
    public void theSettingsRowOpensChangePasswordWhichSendsAndKeepsTheNewPassword() throws Exception {
        signInAnswers("tok1");
        // Signs in directly against the scripted replies, so the settings screen has an account
        // and the change request gets tok1.
        Helper.Login(PHONE, "secret1");
        SettingActivity settings = open(SettingActivity.class, null);
        ((RecyclerView) settings.findViewById(R.id.setting_recycler_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        ChangePW change = open(ChangePW.class, shadowOf(settings).getNextStartedActivity());
        // Scripted only now; this path is lower case, unlike the other profile paths.
        server.answer("POST", "/profile/upassword", 200, "{\"S\":1,\"M\":\"\"}");
        type(change, R.id.change_pw_old_password, "secret1");
        type(change, R.id.change_pw_new_password, "newpass2");
        tap(change, R.id.change_pw_submit);
        assertEquals("密码修改成功", toast());
        StubServer.Request sent = server.lastRequest("/profile/upassword");
        assertEquals("secret1", sent.form.get("a"));
        assertEquals("newpass2", sent.form.get("b"));
        assertEquals("Token tok1", sent.header("Authorization"));
        // After success the saved account holds the new password, encrypted like the others.
        assertEquals("newpass2", StringHelper.SEncryptionDC(new DAccount().Get(1234).Password));
        assertTrue(change.isFinishing());
    }

    @Test
    public void aBadPhoneAWrongCodeLengthOrAShortOrUnchangedPasswordIsRefused() {
        EnterPhoneActivity enter = open(EnterPhoneActivity.class, null);
        // Eleven digits but starting with 2, which the phone check refuses.
        type(enter, R.id.rpw_phone, "23800138000");
        assertNull(tap(enter, R.id.login_nextlinear));
        assertEquals("请输入有效的手机号", toast());

        // FindPassword reads the phone from this static field, which EnterPhoneActivity sets in
        // the normal flow, so it is set by hand when the screen is opened directly.
        EnterPhoneActivity.phoneStr = PHONE;
        FindPassword find = open(FindPassword.class, null);
        type(find, R.id.fdpassword_phone, "12345");
        tap(find, R.id.fdpassword_sendA);
        assertEquals("请输入有效的验证码", toast());

        ChangePW change = open(ChangePW.class, null);
        type(change, R.id.change_pw_old_password, "secret1");
        // Five characters is below the six the message asks for; the next submit reuses the old
        // password to reach the unchanged-password check.
        type(change, R.id.change_pw_new_password, "abc12");
        tap(change, R.id.change_pw_submit);
        assertEquals("请输入6~16个区分大小写的密码", toast());
        type(change, R.id.change_pw_new_password, "secret1");
        tap(change, R.id.change_pw_submit);
        assertEquals("新密码必须和当前密码不同", toast());
        assertTrue(server.requests().isEmpty());
    }
}
