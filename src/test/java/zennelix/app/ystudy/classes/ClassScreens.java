package zennelix.app.ystudy.classes;

import zennelix.app.start.ServerTest;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.entity.Account;
import zennelix.app.start.Screen;
import zennelix.app.util.StringHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A signed-in teacher with a bound phone, the server stand-in, and the gestures used on the class screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public abstract class ClassScreens extends ServerTest {
    /** A class logo: the lists hand it to Picasso, which refuses an empty path. */
    protected static final String LOGO = "http://127.0.0.1:1/logo.png";

    @Before
    public void up() throws Exception {
        Account teacher = new Account("teacher@example.com");
        teacher.UserID = 7;
        teacher.UserGID = "u-7";
        teacher.NickName = "王老师";
        teacher.Phone = "13800138000";
        teacher.Token = "token";
        teacher.Password = StringHelper.SEncryptionEC("secret1");
        AppEntity.getInstance().User = teacher;
        AppEntity.getInstance().Setting.SaveAccount();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that from started last, set up after checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** Hands child's result back to from, as the system does when child finishes. */
    protected static void returnTo(Activity from, ShadowActivity.IntentForResult request, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Screen.settle(100);
    }

    /** Taps the shown view with this text, or its nearest clickable parent. */
    protected static void tap(View root, String text) {
        View view = shown(root, text);
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertTrue("no tappable \"" + text + "\"", view != null && view.isClickable());
        view.performClick();
        Screen.settle(100);
    }

    protected static void tap(Activity screen, String text) {
        tap(screen.getWindow().getDecorView(), text);
    }

    protected static View shown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the requests a gesture sent come back and be shown. */
    protected static void settle() {
        Screen.settle(1000);
    }

    protected static List<String> texts(Activity screen) {
        return new ArrayList<String>(Screen.texts(screen));
    }

    protected static void assertShows(Activity screen, String... texts) {
        List<String> shown = texts(screen);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A page as the list requests answer it. */
    protected static String page(String... rows) {
        return "{\"Tc\":" + rows.length + ",\"Pc\":1,\"Pi\":1,\"Ps\":10,\"List\":[" + String.join(",", rows) + "]}";
    }
}
