/*
 * Checks the home screen after sign-in. A JPEG written into the skin wallpaper folder must appear
 * in the wallpaper view, and the left menu must show the user's name and open the bag and settings
 * screens. A result code of 100 from settings must lead to Login and finish home. Each test builds
 * HomeActivity through home, so the extras alone choose the path: "proxy" forwards to another
 * screen, "exit_app" finishes and stops the floating-menu service, and a start without isRunning
 * launches that service when the habit flag is on.
 */
package zennelix.app.ystudy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import zennelix.app.assistive.AssistiveService;
import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.start.ServerTest;
import zennelix.app.ystudy.login.Login;
import zennelix.app.ystudy.reportfilter.ReportShow;
import zennelix.app.ystudy.setting.SettingActivity;
import zennelix.app.ystudy.user.PCenterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the home hub with its wallpaper, its left menu and the extras it is sent; job 3's start of the floating menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class HomeTest extends ServerTest {

    /**
     * Runs before every test, so each activity starts with an account signed in; the empty
     * argument is passed through as is.
     */
    @Before
    public void signedIn() {
        signIn("");
    }

    /**
     * Sets the component on the intent it is given and returns that same intent, so callers add
     * the extras first and address the intent last.
     */
    private static Intent home(Intent intent) {
        return intent.setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
    }

    @Test
    public void theWallpaperShowsAndTheLeftMenuShowsTheUserAndOpensItsScreensAndLogOutLeadsToLogin() throws Exception {
        // The picture is written before the activity is built, because the wallpaper assertion
        // runs straight after setup with no settle in between.
        File wallpaper = new File(AppEntity.getInstance().Setting.SP_Skin_Wallpaper, "index_bg.jpg");
        // A fresh sandbox may lack the skin folder; mkdirs' result is ignored, so a folder that
        // already exists is fine.
        wallpaper.getParentFile().mkdirs();
        Files.write(wallpaper.toPath(), Screen.picture(90, 160, 0xFF2060C0, Bitmap.CompressFormat.JPEG));
        // isRunning true marks a start from an app that is already running, unlike the bare intent
        // in the exit test, which counts as a fresh run.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, home(new Intent().putExtra("isRunning", true))).setup().get();
        assertNotNull(((ImageView) home.findViewById(R.id.home_wallpaper)).getDrawable());
        assertEquals("小明", ((TextView) home.findViewById(R.id.home_left_name)).getText().toString());
        // The shadow queues started intents in order, and each getNext call takes the oldest one,
        // so the reads below must follow the order of the clicks.
        ShadowActivity shadow = shadowOf(home);

        assertTrue(Screen.click(home.getWindow().getDecorView(), "我的书包"));
        assertEquals(PCenterActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Settings is started for a result, so it lands in the for-result queue and is read from
        // there, not with getNextStartedActivity.
        assertTrue(Screen.click(home.getWindow().getDecorView(), "设置"));
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Result code 100 from settings makes home start Login with the signed-in email as an
        // extra and finish itself; the result intent may be null.
        shadow.receiveResult(settings.intent, 100, null);
        Intent login = shadow.getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals("student@example.com", login.getStringExtra("email"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void proxyExtraOpensTheNamedScreenWithTheOtherExtras() {
        Intent intent = home(new Intent().putExtra("isRunning", true)
                .putExtra("proxy", ReportShow.class.getName()).putExtra("id", "r-1").putExtra("sid", 2));
        Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The forward happens during setup, so the intent is already queued without any click.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ReportShow.class.getName(), opened.getComponent().getClassName());
        assertEquals("r-1", opened.getStringExtra("id"));
        assertEquals(2, opened.getIntExtra("sid", 0));
        // The proxy extra is removed before forwarding, so only the target's own extras ("id" and
        // "sid") reach it.
        assertFalse(opened.hasExtra("proxy"));
    }

    @Test
    public void exitAppExtraExitsAndAFreshRunStartsTheFloatingMenuWhenItIsOn() {
        // The habit flag is set before a start that has no isRunning extra, which is the case that
        // starts AssistiveService.
        AppEntity.getInstance().Habit.assistiveOpen = true;
        Robolectric.buildActivity(HomeActivity.class, home(new Intent())).setup();
        // Services started from an activity are recorded on the application's shadow, not the
        // activity's.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AssistiveService.class.getName(), service.getComponent().getClassName());

        // exit_app finishes the new activity at once, clears the global IsRunning flag and stops
        // the same service that the fresh run started.
        Activity exiting = Robolectric.buildActivity(HomeActivity.class, home(new Intent().putExtra("exit_app", true))).setup().get();
        assertTrue(exiting.isFinishing());
        assertFalse(AppEntity.getInstance().IsRunning);
        assertEquals(AssistiveService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
