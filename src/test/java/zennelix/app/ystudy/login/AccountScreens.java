/*
 * Shared helpers for the account-screen tests: open runs an activity through its full Robolectric
 * lifecycle, type and tap drive views by id, and toast and assertStarted read what a screen showed
 * or launched. Tests chain them by passing the Intent that tap returns straight into open, walking
 * from one screen to the next.
 */
package zennelix.app.ystudy.login;

import zennelix.app.start.ServerTest;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import zennelix.app.start.Screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The server stand-in and the gestures of a person going through the account screens. */
abstract class AccountScreens extends ServerTest {
    static final String PHONE = "13800138000";

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps a view, lets its requests finish and gives the screen it started, or null. */
    static Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Screen.settle(1000);
        // getNextStartedActivity also takes the intent off Robolectric's queue, so each started
        // screen is returned by one tap only.
        return shadowOf(screen).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
