/*
 * Checks the launcher path: Welcome starts the next screen after a delay. It leads to the guide on
 * the first run and to the choice screen once IsRunning is cleared, and the choice screen's login
 * entry opens Login.
 */
package zennelix.app.ystudy;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.start.ServerTest;
import zennelix.app.ystudy.login.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class StartTest extends ServerTest {

    private Intent launch() {
        // Welcome is built without an intent, as the launcher would start it.
        Robolectric.buildActivity(Welcome.class).setup();
        // 2200 ms of looper time lets Welcome's delayed start fire before the queue is read.
        Screen.settle(2200);
        // Read from the application's shadow, where this start is recorded.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheGuideAndALaterRunTheChoiceScreenWhoseLoginOpensLogin() {
        Intent first = launch();
        assertEquals(GuideActivity.class.getName(), first.getComponent().getClassName());

        // Clearing the running flag makes the second launch take the later-run branch, to
        // WelcomeChoose instead of the guide.
        AppEntity.getInstance().IsRunning = false;
        Intent later = launch();
        assertEquals(WelcomeChoose.class.getName(), later.getComponent().getClassName());

        WelcomeChoose choose = Robolectric.buildActivity(WelcomeChoose.class, later).setup().get();
        // The view with this id is the one whose click starts Login.
        TextView login = (TextView) choose.findViewById(R.id.register_skiplinear);
        assertTrue(login.performClick());
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }
}
