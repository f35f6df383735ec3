/*
 * Base for the tool-screen tests, built on ServerTest. Before each test it calls signIn. fromHome
 * opens the home screen, taps an entry by its text, checks which activity that started, and builds
 * that activity from the same intent. texts lays a dialog or popup out at 720 pixels wide and
 * gathers the non-empty text of its visible TextViews, depth first in child order, which the tests
 * then index into.
 */
package zennelix.tools;

import zennelix.app.start.ServerTest;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.start.Screen;
import zennelix.app.ystudy.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A signed-in user with the server stand-in up, opening the tools from the home screen. */
public abstract class ToolScreens extends ServerTest {

    @Before
    public void up() throws Exception {
        signIn("");
    }

    /** Taps the home screen's entry and gives the screen it started, once its requests are done. */
    protected static <T extends Activity> T fromHome(String entry, Class<T> screen) {
        // setup() takes the activity through create, start and resume, so the home screen's views
        // exist before the tap.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("isRunning", true)).setup().get();
        assertTrue(Screen.click(home.getWindow().getDecorView(), entry));
        // Takes the intent the tap started; the class check below fails the test if another screen
        // was opened.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Built from the started intent itself, so whatever extras home put on it reach the
        // screen.
        T opened = Robolectric.buildActivity(screen, started).setup().get();
        // The screen is handed back only after this settle, so the tests' first checks come after
        // its startup.
        Screen.settle(500);
        return opened;
    }

    /**
     * Clicks the views in the order given; an id the screen lacks gives a null view and throws.
     */
    protected static void press(Activity screen, int... ids) {
        for (int id : ids) {
            screen.findViewById(id).performClick();
        }
    }

    /** The texts of a dialog's or popup's views, laid out on a phone-sized screen. */
    protected static List<String> texts(View root) {
        // A popup or dialog view is not laid out in these tests unless this is done, and a
        // ListView adds its row views only during layout; width is exactly 720, height at most
        // 1280.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 720, root.getMeasuredHeight());
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view is dropped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so labels and typed text are collected; empty
        // texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
