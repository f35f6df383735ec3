/*
 * Opens the settings screen, taps its rows and checks the state each row changes. That state is
 * fields of the shared Habit and AppEntity, services started or stopped, the cache folder, the
 * screen's result code, and the update flow driven by the XML the test server answers. row()
 * clicks the row's view directly, so a dialog left open does not stop the next tap. dialog() and
 * dialogText() read only the latest dialog, so each dialog is dismissed or answered before the
 * next one is checked.
 */
package zennelix.app.ystudy.setting;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;

import zennelix.app.assistive.AssistiveService;
import zennelix.app.bill.AppEntity;
import zennelix.app.entity.Habit;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the settings screen from the left menu's 设置 row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class SettingsTest extends SettingScreens {

    @Test
    public void theTogglesActAndLogOutClosesWithResult100() throws Exception {
        // The Habit object is read after each tap, so the rows must change this same shared
        // instance.
        Habit habit = AppEntity.getInstance().Habit;
        SettingActivity settings = open(menu(home(), "设置"));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        row(settings, "消息推送");
        assertFalse(habit.Message);
        row(settings, "夜间模式");
        assertTrue(AppEntity.statusNightMode);

        // Turning the floating window on sets the flag, starts AssistiveService, checks the row's
        // toggle and shows a guide dialog. The second tap clears the flag and stops the service.
        row(settings, "显示悬浮窗");
        assertTrue(habit.assistiveOpen);
        assertEquals(AssistiveService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertTrue(switchOf(settings, "显示悬浮窗").isChecked());
        assertTrue(dialogText().contains("开启指引"));
        // Closed so that later dialog() calls no longer find this guide.
        dialog().dismiss();
        row(settings, "显示悬浮窗");
        assertFalse(habit.assistiveOpen);
        assertEquals(AssistiveService.class.getName(), app.getNextStoppedService().getComponent().getClassName());

        row(settings, "退出");
        // Logging out closes the screen with result 100 for its caller and empties the saved
        // password.
        assertEquals(100, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        assertEquals("", AppEntity.getInstance().User.Password);
    }

    @Test
    public void theCacheRowShowsTheSizeAndCleansAndTheMessageDialogKeepsOnlyConfirmedChoices() throws Exception {
        File cached = new File(AppEntity.getInstance().Setting.SP_Cache, "img/q1.png");
        cached.getParentFile().mkdirs();
        // 3000 bytes show as 2.93KB, since 3000 / 1024 = 2.9297, rounded to two places.
        Files.write(cached.toPath(), new byte[3000]);
        SettingActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        assertEquals("2.93KB", detailOf(settings, "清理缓存"));
        row(settings, "清理缓存");
        assertEquals("0KB", detailOf(settings, "清理缓存"));
        // Cleaning deletes the cached files but leaves their folders in place.
        assertFalse(cached.exists());
        assertTrue(cached.getParentFile().isDirectory());

        Habit habit = AppEntity.getInstance().Habit;
        row(settings, "消息设置");
        ((ToggleButton) dialog().findViewById(R.id.message_setting_vibration)).setChecked(false);
        Screen.click(dialog().getWindow().getDecorView(), "确定");
        assertFalse(habit.vibration);
        row(settings, "消息设置");
        ((ToggleButton) dialog().findViewById(R.id.message_setting_voice)).setChecked(false);
        // 取消 drops the voice change, so voice stays on and the dialog closes.
        Screen.click(dialog().getWindow().getDecorView(), "取消");
        assertTrue(habit.voice);
        assertNull(dialog());
    }

    @Test
    public void updateCheckSaysLatestOrDownloadsTheNewerApkAndOpensTheInstaller() throws Exception {
        // An update file at version 1 gets the latest-version toast, and version 2 below gets the
        // update dialog, so the check turns on the version element.
        server.answer("GET", "/android/update/ystudy.xml", 200, "<update><version>1</version></update>");
        SettingActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        row(settings, "检查更新");
        assertEquals("亲，你用的已经是最新版本了", toast());

        server.answer("GET", "/android/update/ystudy.xml", 200, "<update><version>2</version><vname>1.1</vname>"
                + "<des>错题本改版</des><url>http://app.studyhub.example/ystudy-1.1.apk</url><apk>ystudy-1.1.apk</apk>"
                + "<crcs>E69F01D7</crcs></update>");
        // The apk is served on the path from the url element, so the download reaches the test
        // server.
        server.answer("GET", "/ystudy-1.1.apk", 200, "APKDATA");
        row(settings, "检查更新");
        assertTrue(dialogText().contains("咦！软件更新了"));
        assertTrue(dialogText().contains("错题本改版"));
        Screen.click(dialog().getWindow().getDecorView(), "马上升级");
        assertEquals("下载转入后台进行，完毕后自动弹出更新", toast());
        // The download runs in the background after the toast; 1.5 seconds lets it finish before
        // the installer intent is read.
        Screen.settle(1500);
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer is started from the application, not from the settings screen, and its
        // data points at the saved file, which holds the served bytes.
        assertEquals("APKDATA", new String(Files.readAllBytes(new File(installer.getData().getPath()).toPath()), "UTF-8"));
    }

    private static String detailOf(SettingActivity settings, String row) {
        return ((TextView) rowView(settings, row).findViewById(R.id.setting_item_detail)).getText().toString();
    }

    private static ToggleButton switchOf(SettingActivity settings, String row) {
        return (ToggleButton) rowView(settings, row).findViewById(R.id.setting_item_toggle);
    }
}
