/*
 * Drives the app from its launcher activity under Robolectric three times, against a StubServer
 * whose port is published as the zennelix.host system property, and records every screen it
 * reaches. start() registers the server's answers, follow() builds each activity from an intent
 * and then takes the next intent from the queue that the application's shadow fills as activities
 * start others, and show() writes a numbered PNG and prints the screen's texts. The shot counter
 * lives for the whole test, so the file names keep one running order across all three launches.
 */
package zennelix.app.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import zennelix.app.bill.AppEntity;
import zennelix.app.entity.Account;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.Welcome;
import zennelix.stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the app from its launcher activity under Robolectric, with the server stand-in
 * up, follows the activities the app itself starts, and for each screen prints the activity and the texts
 * it shows and writes a PNG of it under target/screens/. Run: mvn -B test -Dtest=StartApp
 * -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = AppEntity.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Pre-incremented in show(), so the first file is 01 and numbering carries on across the three
     * launches instead of restarting.
     */
    private int shot = 0;

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port; getPort() then gives the one chosen, and only
        // that value ties the app's requests to this server.
        StubServer server = new StubServer(0);
        System.setProperty("zennelix.host", "127.0.0.1:" + server.getPort());
        try {
            // Registered before any launch, so a request for the update file in any of the three
            // runs gets this body rather than the 404 an unknown path gives.
            server.answer("GET", "/android/update/ystudy.xml", 200,
                    "<update><version>1</version><mversion>1</mversion><vname>1.0</vname><des>first release</des></update>");
            System.out.println("== first start (first run after install)");
            follow(launcher());
            System.out.println("== second start (a later run)");
            follow(launcher());
            System.out.println("== third start (signed in: the account is in the Setting table)");
            // Signing in between the second and third launch makes only the third run see a stored
            // account.
            signIn();
            String pictures = "http://127.0.0.1:" + server.getPort() + "/ad/";
            // The picture URLs point back at this same server, so the banner images load from the
            // /ad/1.png and /ad/2.png answers registered next.
            server.answer("POST", "/ad/GetByPosition", 200, "[{\"ID\":\"a1\",\"Title\":\"暑期课程\",\"Picture\":\"" + pictures + "1.png\","
                    + "\"Action\":\"zennelix.app.ystudy.HtmlShow?url=http://www.studyapp.example/summer\"},"
                    + "{\"ID\":\"a2\",\"Title\":\"新版上线\",\"Picture\":\"" + pictures + "2.png\",\"Action\":\"http://www.studyapp.example/new\"}]");
            // Screen.picture encodes a single-colour 720 by 300 bitmap as PNG, served with an
            // image/png content type.
            server.answer("GET", "/ad/1.png", 200, Screen.picture(720, 300, 0xFFE65100, Bitmap.CompressFormat.PNG)).header("Content-Type", "image/png");
            server.answer("GET", "/ad/2.png", 200, Screen.picture(720, 300, 0xFF283593, Bitmap.CompressFormat.PNG)).header("Content-Type", "image/png");
            follow(launcher());
            // The server lives through all three launches, so this count covers every request made
            // by them.
            System.out.println("== requests the server stand-in received: " + server.requests().size());
        } finally {
            // Done in finally so a failed run still frees the port and removes the host property,
            // which would otherwise stay set for later tests in the same JVM.
            server.stop();
            System.clearProperty("zennelix.host");
        }
    }

    /** Leaves in the Setting table what a log-in leaves there. */
    private static void signIn() {
        // The account goes through the app's own Setting.SaveAccount, with the password in the
        // form StringHelper.SEncryptionEC gives, so the Setting table ends up holding what a real
        // log-in writes.
        AppEntity global = AppEntity.getInstance();
        Account account = new Account("student@example.com");
        account.UserID = 1001;
        account.NickName = "小明";
        account.Password = StringHelper.SEncryptionEC("secret1");
        global.User = account;
        global.Setting.SaveAccount();
        global.IsRunning = false;
    }

    /**
     * A MAIN/LAUNCHER intent aimed at Welcome, the same shape a home screen sends.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Welcome.class);
    }

    /** Shows the activity of intent, then each activity it (or the one after it) starts, up to ten. */
    private void follow(Intent intent) throws Exception {
        // Ends when no activity started another (getNextStartedActivity gives null) or after ten
        // screens, which stops a pair of activities that keep starting each other from looping
        // forever.
        for (int i = 0; intent != null && i < 10; i++) {
            // The intent only names its component, so the class is loaded by name; asSubclass
            // throws at once if that class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            Activity activity = controller.get();
            // As on a device, an activity that finishes in onCreate is never started or resumed.
            if (!activity.isFinishing()) {
                // visible() attaches the window so the views are laid out and can be drawn into
                // the PNG.
                controller.start().postCreate(null).resume().visible();
            }
            // This first shot shows the screen as first drawn; the settle after it lets background
            // work and posted callbacks run before the pager and drawer are looked for.
            show(activity, "");
            Screen.settle(2500);
            // Only the first ViewPager found is paged through; page 0 was just shot, so the loop
            // starts at 1, and an adapter of 3 pages adds the shots "page 2" and "page 3".
            ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
            if (pager != null && pager.getAdapter() != null) {
                for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                    // false switches pages without scrolling, so the short settle is enough before
                    // the shot.
                    pager.setCurrentItem(page, false);
                    Screen.settle(300);
                    show(activity, " page " + (page + 1));
                }
            }
            DrawerLayout drawer = find(activity.getWindow().getDecorView(), DrawerLayout.class);
            if (drawer != null) {
                // Opened without animation so the drawer is fully out when shot.
                drawer.openDrawer(GravityCompat.START, false);
                Screen.settle(300);
                show(activity, " menu");
            }
            // Takes the oldest intent started anywhere in the app since the last call; if a screen
            // started two, only the first is followed here and the other waits in the queue for
            // the next step.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    private void show(Activity activity, String part) throws Exception {
        String name = activity.getClass().getSimpleName() + part;
        // Two-digit counter, then the name with spaces turned into dashes: shot 3 of Welcome with
        // " page 2" becomes 03-Welcome-page-2.png.
        File png = Screen.png(activity, new File("target/screens", String.format("%02d-%s.png", ++shot, name.replace(' ', '-'))));
        // The finishing mark flags screens that closed themselves, which were still shot once.
        System.out.println("-- " + name + (activity.isFinishing() ? " (finishing)" : "") + "  [" + png + "]");
        for (String text : Screen.texts(activity)) {
            System.out.println("   " + text);
        }
    }

    /**
     * Depth-first, pre-order search from view, the view itself included; returns the first match
     * or null when none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
