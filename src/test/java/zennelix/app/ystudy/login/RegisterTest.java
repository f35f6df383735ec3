/*
 * Walks registration: the register screen posts the account in encrypted form, the role and grade
 * screen posts those choices and saves the account, and an invite code sends the user through
 * phone binding before home. register scripts the replies and fills the form for both success
 * tests, returning the role and grade screen it opens. The last test checks the local refusals.
 */
package zennelix.app.ystudy.login;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import zennelix.app.bill.AppEntity;
import zennelix.app.datebase.DAccount;
import zennelix.app.entity.Account;
import zennelix.app.start.Screen;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.WelcomeChoose;
import zennelix.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: register, choose role and grade, and bind the phone when an invite code asks for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class RegisterTest extends AccountScreens {

    private Register1 register(Register register, String inviteCode) {
        // The reply holds a token, the new user numbered 2001 and a cookie whose value has %2F, so
        // its encoding can be checked on the later UPTogether request.
        server.answer("POST", "/Profile/Register", 200,
                "{\"S\":1,\"Msg\":\"tok2\",\"U\":{\"ID\":\"g2\",\"No\":2001,\"Email\":\"" + PHONE + "\"}}")
                .cookie("sid=a%2Fb; Path=/");
        server.answer("POST", "/Profile/UPTogether", 200, "{\"S\":1,\"Msg\":\"\"}");
        type(register, R.id.register_account, PHONE);
        type(register, R.id.register_password, "abc123");
        type(register, R.id.register_invitecode, inviteCode);
        return open(Register1.class, tap(register, R.id.register_linear));
    }

    @Test
    public void aPhoneAndPasswordRegisterAndTheRoleAndGradeStepLeadsHome() throws Exception {
        Register1 roleGrade = register(open(Register.class, tap(open(WelcomeChoose.class, null), R.id.register_submitlinear)), "");
        // Form field d is an encrypted JSON object; decrypting it gives back the typed phone as
        // Email and the password.
        JSONObject sent = new JSONObject(StringHelper.SEncryptionDC(server.lastRequest("/Profile/Register").form.get("d")));
        assertEquals(PHONE, sent.getString("Email"));
        assertEquals("abc123", sent.getString("Password"));

        roleGrade.findViewById(R.id.register1_role_teacher).performClick();
        roleGrade.findViewById(R.id.register1_grade8).performClick();
        assertStarted(HomeActivity.class, tap(roleGrade, R.id.register_sure));
        StubServer.Request together = server.lastRequest("/Profile/UPTogether");
        // The teacher role goes out as t of 1 and grade 8 as g of 8; the saved account's Type also
        // becomes 1.
        assertEquals("1", together.form.get("t"));
        assertEquals("8", together.form.get("g"));
        assertEquals("Token tok2", together.header("Authorization"));
        assertEquals("sid=a%2Fb;", together.header("Cookie"));
        Account saved = new DAccount().Get(2001);
        assertEquals(1, saved.Type);
        assertEquals("abc123", StringHelper.SEncryptionDC(saved.Password));
        // Choosing grade 8 also leaves a need list of exactly [2] in the app's Habit.
        assertEquals(Collections.singletonList(2), AppEntity.getInstance().Habit.PJHCNeeds);
    }

    @Test
    public void anInviteCodeLeadsToBindingThePhoneWithASixDigitCode() throws Exception {
        server.answer("POST", "/SMS/UVerifyPhone_StepA", 200, "{\"S\":1,\"Msg\":\"\"}");
        server.answer("POST", "/SMS/UVerifyPhone_StepB", 200, "{\"S\":1,\"Msg\":\"" + PHONE + "\"}");
        // The code YF01 makes confirming the role and grade open BindPhoneActivity instead of
        // home.
        Register1 roleGrade = register(open(Register.class, null), "YF01");
        roleGrade.findViewById(R.id.register1_role_student).performClick();
        roleGrade.findViewById(R.id.register1_grade1).performClick();
        BindPhoneActivity bind = open(BindPhoneActivity.class, tap(roleGrade, R.id.register_sure));
        // Opening the bind screen sends StepA for the registered phone without any tap, so the
        // test waits before reading it.
        Screen.settle(500);
        assertEquals(PHONE, server.lastRequest("/SMS/UVerifyPhone_StepA").form.get("m"));

        type(bind, R.id.uuphone_phoneE, "12345");
        // Five digits is refused locally with the length toast, and no screen starts.
        assertNull(tap(bind, R.id.register_submitlinear));
        assertEquals("验证码的长度不正确", toast());
        type(bind, R.id.uuphone_phoneE, "123456");
        Intent done = tap(bind, R.id.register_submitlinear);
        assertEquals("123456", server.lastRequest("/SMS/UVerifyPhone_StepB").form.get("s"));
        // By the time the success screen has started, StepB's reply has written the phone into
        // account 2001.
        assertEquals(PHONE, new DAccount().Get(2001).Phone);
        BindPhoneSuccActivity succ = open(BindPhoneSuccActivity.class, done);
        assertTrue(Screen.texts(succ).contains(PHONE + "已验证"));
        // The success screen moves on to home by itself once this wait has passed, with no tap.
        Screen.settle(1100);
        assertStarted(HomeActivity.class, shadowOf(succ).getNextStartedActivity());
    }

    @Test
    public void aMalformedPhoneOrAShortPasswordIsRefusedBeforeAnythingIsSent() {
        Register register = open(Register.class, null);
        // Eleven digits starting with 2 fail the phone check.
        type(register, R.id.register_account, "23800138000");
        type(register, R.id.register_password, "abc123");
        assertNull(tap(register, R.id.register_linear));
        assertEquals("请输入11位有效的手机号码", toast());
        type(register, R.id.register_account, PHONE);
        // Six characters, within 6 to 16, but the space still fails the password rule.
        type(register, R.id.register_password, "ab c12");
        assertNull(tap(register, R.id.register_linear));
        assertEquals("密码必须是6-16位字符", toast());
        assertNull(server.lastRequest("/Profile/Register"));
    }
}
