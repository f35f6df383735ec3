/*
 * Base class for tests that talk to the server. Before each test it starts a StubServer on a free
 * port and points the zennelix.host property at it; after each test it stops the server and clears
 * the property. signIn and homeOnTop set up the app state most subclasses need: a saved signed-in
 * account, and a running task with HomeActivity on top.
 */
package zennelix.app.start;

import android.app.ActivityManager;
import android.content.ComponentName;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import zennelix.app.bill.AppEntity;
import zennelix.app.entity.Account;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.HomeActivity;
import zennelix.stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** A test with the server stand-in up and every WebClient request pointed at it through the zennelix.host setting. */
public abstract class ServerTest {
    protected StubServer server;

    @Before
    public void serverUp() throws Exception {
        // Port 0 lets the system pick a free port, which getPort then reads back.
        server = new StubServer(0);
        // Set before any test body runs, so every request made during the test goes to this
        // server.
        System.setProperty("zennelix.host", "127.0.0.1:" + server.getPort());
    }

    @After
    public void serverDown() {
        server.stop();
        // Clearing the property keeps a later test from reaching a server that has stopped.
        System.clearProperty("zennelix.host");
    }

    /** Signs the student in (UserID 7, 小明) as a log-in leaves it: in AppEntity and in the Setting table. */
    protected static Account signIn(String token) {
        Account account = new Account("student@example.com");
        account.UserID = 7;
        account.NickName = "小明";
        // The password is kept encrypted, not as plain text, as a log-in leaves it.
        account.Password = StringHelper.SEncryptionEC("secret1");
        account.Token = token;
        AppEntity.getInstance().User = account;
        // Saving to the Setting table too lets code that reloads the account find the same user.
        AppEntity.getInstance().Setting.SaveAccount();
        return account;
    }

    /** Makes the home screen the task's top activity, as the push receivers look it up. */
    protected static void homeOnTop() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), HomeActivity.class);
        // Replaces the whole running-task list with this one task.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }
}
