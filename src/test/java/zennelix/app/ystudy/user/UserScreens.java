/*
 * Base for the user-screen tests. It signs in with token tok1 before each test and provides
 * gestures that open activities through Robolectric controllers, tap views by id or by visible
 * text, and read the latest toast. Every tap settles pending work before returning the intent of a
 * screen it started, so tests can chain tap and open. open() remembers each activity's controller,
 * so back() can later move that same activity through its lifecycle.
 */
package zennelix.app.ystudy.user;

import zennelix.app.start.ServerTest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import zennelix.app.entity.Account;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A signed-in user, the server stand-in and the gestures of a person going through the user's own screens. */
public abstract class UserScreens extends ServerTest {
    protected Account user;
    /**
     * Holds one controller per opened activity. back() looks screens up here, so it works only on
     * activities opened through open().
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void up() throws Exception {
        user = signIn("tok1");
    }

    @After
    public void down() {
        // Cleared after each test so that activities from one test are not held into the next.
        controllers.clear();
    }

    protected HomeActivity home() {
        return open(HomeActivity.class, new Intent().putExtra("isRunning", true));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the new activity through create, start and resume, and the settle then
        // lets its opening requests finish.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.put(controller.get(), controller);
        Screen.settle(500);
        return controller.get();
    }

    /** Opens the screen an intent the app started names. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent started) throws Exception {
        // Loads the class the started intent names and opens it with that same intent, so its
        // extras reach the new activity.
        return open((Class<T>) Class.forName(started.getComponent().getClassName()), started);
    }

    /** Comes back to a screen after the one it started has closed. */
    protected void back(Activity screen) {
        // The pause, stop, restart, start and resume sequence imitates returning from a covering
        // activity, so refresh code on restart or resume runs.
        controllers.get(screen).pause().stop().restart().start().resume();
        Screen.settle(300);
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps a view, lets its requests finish and gives the screen it started, or null. */
    protected static Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // getNextStartedActivity consumes the intent it returns, so each started screen is
        // reported once.
        return started(screen);
    }

    /** Taps the view showing text, lets its requests finish and gives the screen it started, or null. */
    protected static Intent tap(Activity screen, String text) {
        return tap(screen, screen.getWindow().getDecorView(), text);
    }

    /** Taps the view showing text inside the view of id (a list, a panel). */
    protected static Intent tap(Activity screen, int id, String text) {
        return tap(screen, screen.findViewById(id), text);
    }

    /** Taps the button showing text on the dialog shown last. */
    protected static Intent tapDialog(Activity screen, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return tap(screen, dialog.getWindow().getDecorView(), text);
    }

    private static Intent tap(Activity screen, View root, String text) {
        // When nothing matches, the failure lists every text on the screen to show what was there
        // to tap.
        if (!Screen.click(root, text))
            throw new AssertionError("nothing to tap shows " + text + " in " + Screen.texts(screen));
        return started(screen);
    }

    private static Intent started(Activity screen) {
        Screen.settle(800);
        return shadowOf(screen).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
