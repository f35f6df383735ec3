/*
 * Drives the login screen against scripted server replies: a refused and then an accepted sign-in,
 * a cookie carried onto the next request, input refused before sending, and a connection failure.
 * The success path checks three places at once: the fields of the request, the account row
 * DAccount keeps under the server's user number, and the history popup that a fresh Login fills
 * from that row.
 */
package zennelix.app.ystudy.login;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.datebase.DAccount;
import zennelix.app.entity.Account;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.WelcomeChoose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: log in from the choice screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class LoginTest extends AccountScreens {

    @Test
    public void aWrongPasswordShowsTheServersMessageAndTheRightOneLandsHomeSavedAndInTheHistory() throws Exception {
        // The reply is HTTP 200 with S of 0, so the failure is carried in the body and its Msg is
        // what the dialog must show.
        server.answer("POST", "/Profile/Login", 200, "{\"S\":0,\"Msg\":\"密码错误，请重新输入\"}");
        // Reaching Login through the choice screen's skip control checks that control's wiring as
        // well as Login itself.
        Login login = open(Login.class, tap(open(WelcomeChoose.class, null), R.id.register_skiplinear));
        type(login, R.id.login_account, PHONE);
        type(login, R.id.login_password, "wrong1");
        assertNull(tap(login, R.id.login_submitlinear));
        assertEquals("密码错误，请重新输入", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // An accepted reply carries the token as Msg plus a cookie; the checks below follow the
        // token into the Info request and the cookie into the saved account.
        server.answer("POST", "/Profile/Login", 200, "{\"S\":1,\"Msg\":\"tok1\"}").cookie("auth=c1; Path=/");
        server.answer("POST", "/Profile/Info", 200, "{\"ID\":\"g1\",\"No\":1234,\"Email\":\"" + PHONE + "\",\"Name\":\"小明\",\"GradeID\":8}");
        type(login, R.id.login_password, "secret1");
        assertStarted(HomeActivity.class, tap(login, R.id.login_submitlinear));
        // The id query field is encrypted; decoding it must give partner, password, device id and
        // account joined by #@@# in that order.
        String id = StringHelper.SEncryptionDC(server.lastRequest("/Profile/Login").query.get("id"));
        assertEquals(Helper.Partner + "#@@#secret1#@@#" + AppEntity.getInstance().User.DeviceID + "#@@#" + PHONE, id);
        assertEquals("Token tok1", server.lastRequest("/Profile/Info").header("Authorization"));
        Account saved = new DAccount().Get(1234);
        assertEquals("小明", saved.NickName);
        assertEquals("secret1", StringHelper.SEncryptionDC(saved.Password));
        // Only the name=value part of the Set-Cookie header is kept, ending in a semicolon; the
        // Path attribute is dropped.
        assertEquals("auth=c1;", saved.Cookie);

        Login again = open(Login.class, null);
        again.findViewById(R.id.login_chooseemail).performClick();
        ListView history = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.login_listview);
        // Exactly one entry: the account saved by the accepted login.
        assertEquals(1, history.getCount());
        assertEquals(PHONE, ((Account) history.getItemAtPosition(0)).Email);
    }

    @Test
    public void aSessionCookieWhoseValueHoldsAPercentSignIsSentOnAfterLogIn() {
        // The %2F must still be encoded in the Cookie header of the Info request, so the value is
        // never URL-decoded between the login reply and that request.
        server.answer("POST", "/Profile/Login", 200, "{\"S\":1,\"Msg\":\"tok1\"}").cookie("sid=a%2Fb; Path=/");
        server.answer("POST", "/Profile/Info", 200, "{\"ID\":\"g1\",\"No\":1234,\"Email\":\"" + PHONE + "\",\"Name\":\"小明\",\"GradeID\":8}");
        Login login = open(Login.class, null);
        type(login, R.id.login_account, PHONE);
        type(login, R.id.login_password, "secret1");
        assertStarted(HomeActivity.class, tap(login, R.id.login_submitlinear));
        assertEquals("sid=a%2Fb;", server.lastRequest("/Profile/Info").header("Cookie"));
    }

    @Test
    public void anEmptyOrMalformedAccountIsRefusedBeforeAnythingIsSent() {
        Login login = open(Login.class, null);
        // Empty, one digit short of the eleven in PHONE, and an address the screen rejects; each
        // must give the same toast and start nothing.
        for (String account : new String[]{"", "1380013800", "name@mail"}) {
            type(login, R.id.login_account, account);
            type(login, R.id.login_password, "secret1");
            assertNull(tap(login, R.id.login_submitlinear));
            assertEquals("请输入有效的手机号或邮箱", toast());
        }
        assertNull(server.lastRequest("/Profile/Login"));
    }

    @Test
    public void anUnreachableServerGivesTheErrorToastNotACrash() {
        // Points the app's host at a port the test treats as unreachable; the connection error
        // must become a toast.
        System.setProperty("zennelix.host", "127.0.0.1:1");
        Login login = open(Login.class, null);
        type(login, R.id.login_account, PHONE);
        type(login, R.id.login_password, "secret1");
        assertNull(tap(login, R.id.login_submitlinear));
        assertEquals("登陆发生异常请稍后再试", toast());
    }
}
