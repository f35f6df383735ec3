/*
 * Base for the setting tests: it signs in before each test and offers helpers that act like a
 * person. Each tap clicks a real view, waits on Screen.settle and returns the next intent the
 * screen started, which open() turns into a live activity. Calls chain as open(row(settings,
 * name)) because getNextStartedActivity removes the intent it returns, so each started screen can
 * be taken only once. Toasts, dialogs and their texts are read back through Robolectric's shadows.
 */
package zennelix.app.ystudy.setting;

import zennelix.app.start.ServerTest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import zennelix.app.start.Screen;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A signed-in user, the server stand-in and the gestures of a person on the settings, buying and feedback screens. */
public abstract class SettingScreens extends ServerTest {
    /**
     * Kept after home() so a test can pause and resume the same home screen, as the wallpaper test
     * does to make it reload.
     */
    protected ActivityController<HomeActivity> homeController;

    @Before
    public void up() throws Exception {
        // Runs before each test; the token appears as "Token tok1" in the Authorization header of
        // requests.
        signIn("tok1");
    }

    /** The home screen, as Welcome opens it for a signed-in user. */
    protected HomeActivity home() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("isRunning", true);
        // setup() takes the activity through create, start, resume and visible, so the screen is
        // drawn before the test taps it.
        homeController = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        return homeController.get();
    }

    /** Taps a row of the home screen's left menu and gives the screen it started. */
    protected static Intent menu(HomeActivity home, String row) {
        Screen.click(home.getWindow().getDecorView(), row);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens the screen an intent names (an intent the app started). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent started) throws Exception {
        // The class is looked up by the intent's component name, so the intent must name an
        // explicit class; an implicit intent has no component and fails here.
        Class<T> screen = (Class<T>) Class.forName(started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        // Half a second lets work the screen starts on opening, such as requests, finish before
        // the caller checks it.
        Screen.settle(500);
        return activity;
    }

    /** The view of a row of the settings list, scrolled into sight. */
    protected static View rowView(SettingActivity settings, String name) {
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.setting_recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A RecyclerView binds only rows near the visible area, so each position is scrolled
            // to and laid out before its holder is asked for; holders still unbound come back null
            // and are skipped.
            list.scrollToPosition(i);
            Screen.settle(0);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView label = holder == null ? null : (TextView) holder.itemView.findViewById(R.id.setting_item_name);
            // contentEquals compares against the label's CharSequence, so styled text still
            // matches the plain name.
            if (label != null && name.contentEquals(label.getText())) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no settings row " + name);
    }

    /** Taps a row of the settings list and gives the screen it started, or null. */
    protected static Intent row(SettingActivity settings, String name) {
        rowView(settings, name).performClick();
        Screen.settle(1000);
        return shadowOf(settings).getNextStartedActivity();
    }

    /** Taps a view, lets its requests finish and gives the screen it started, or null. */
    protected static Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Screen.settle(1000);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Taps the view showing a text, lets its requests finish and gives the screen it started, or null. */
    protected static Intent tap(Activity screen, String text) {
        // Screen.click returns false when no view shows the text, and that becomes a failed test
        // here rather than a null intent later.
        if (!Screen.click(screen.getWindow().getDecorView(), text)) {
            throw new AssertionError("nothing shows " + text);
        }
        Screen.settle(1000);
        return shadowOf(screen).getNextStartedActivity();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog on top, or null when none shows. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog stays recorded after it is dismissed, so isShowing tells a closed
        // dialog from an open one.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Every text the dialog on top shows, one after another. */
    protected static String dialogText() {
        StringBuilder out = new StringBuilder();
        // Fails with a NullPointerException when no dialog is showing, since dialog() then returns
        // null.
        collect(dialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Walks the view tree depth first and appends each TextView's text followed by a bar, so texts
     * from separate views stay apart in the joined string.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** A small one-coloured JPEG, as a camera or a wallpaper server gives. */
    protected static byte[] jpeg(int color) {
        // 90 by 160 pixels, a 9:16 portrait shape.
        return Screen.picture(90, 160, color, Bitmap.CompressFormat.JPEG);
    }
}
