/*
 * Base for tests that move through the study screens. Before each test it signs in and sets the
 * stage to junior school. Its helpers start a screen, tap by text or id, tap inside the top dialog
 * and return the next activity the app started, each after letting the looper run. follow turns a
 * started intent into a live activity of the class it names, so tests chain tap and follow to walk
 * from screen to screen.
 */
package zennelix.app.ystudy;

import zennelix.app.start.ServerTest;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A signed-in junior-school student, the server stand-in, and the gestures of going through the study screens. */
public abstract class StudyScreens extends ServerTest {

    @Before
    public void up() throws Exception {
        signIn("");
        AppEntity global = AppEntity.getInstance();
        // the subject lists open on junior school
        global.Habit.PJHCNeeds.clear();
        global.Habit.PJHCNeeds.add(2);
    }

    /** Starts a screen and lets its first requests finish. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume, then 800 ms of looper time
        // lets its first requests answer.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Screen.settle(800);
        return activity;
    }

    /** Opens the screen the app asked for with intent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Intent intent) throws Exception {
        // A tap that started nothing gives null, which fails here with a clear message instead of
        // a NullPointerException.
        assertNotNull("no screen was started", intent);
        // The class is loaded from the intent's component name, so the cast is unchecked; a wrong
        // target type fails where the caller assigns the result.
        return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Taps what shows text, lets requests finish and gives the screen the app started next, or null. */
    protected static Intent tap(Activity screen, String text) {
        // Screen.click returns false when no view in the window shows the text.
        if (!Screen.click(screen.getWindow().getDecorView(), text)) throw new AssertionError("nothing shows " + text);
        return started(screen);
    }

    protected static Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return started(screen);
    }

    /** Taps what shows text in the dialog on top and gives the screen the app started next, or null. */
    protected static Intent tapDialog(Activity screen, String text) {
        // A short settle lets the dialog show before its window is searched.
        Screen.settle(100);
        if (!Screen.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) throw new AssertionError("no dialog shows " + text);
        return started(screen);
    }

    protected static Intent started(Activity screen) {
        Screen.settle(800);
        // This removes the intent from the queue, so a second call gives the next started screen,
        // or null.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The page Java last put into a WebView, or null. */
    protected static String html(WebView web) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
        // Content loaded with a base URL is preferred over plain loadData when both were used.
        return page != null ? page.data : data != null ? data.data : null;
    }

    protected static String toast() {
        // The latest toast shown anywhere in the test, not only on one screen.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void assertStarted(Class<?> screen, Intent intent) {
        // A tap that started nothing fails here instead of at getComponent.
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
