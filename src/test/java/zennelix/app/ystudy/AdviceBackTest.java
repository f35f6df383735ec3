/*
 * Tests AdviceBackActivity, the feedback screen, reached from the messages screen or built
 * directly with Robolectric. Text feedback is posted to /AppTag/Suggest as form fields a, b and c
 * and a photo as a file part named file, and entries are kept in the DAdviceBack(7) store, which
 * the screen reads again when a new intent brings it forward.
 */
package zennelix.app.ystudy;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.datebase.DAdviceBack;
import zennelix.app.entity.AdviceBack;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.camera.CameraActivity;
import zennelix.app.ystudy.setting.SettingScreens;
import zennelix.stub.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: feedback to the team, from the messages screen and from pushes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class AdviceBackTest extends SettingScreens {

    @Test
    public void feedbackFromTheMessagesScreenIsSentShownAndAnswered() throws Exception {
        server.answer("GET", "/Profile/MessageList", 200, "{\"PC\":0,\"List\":[]}");
        server.answer("POST", "/AppTag/Suggest", 200, "1");
        UMessage messages = open(menu(home(), "我的消息"));
        AdviceBackActivity advice = open(tap(messages, "建议"));
        // Before anything is sent the list holds a single row.
        assertEquals(1, rows(advice)); // the welcome

        type(advice, R.id.suggest_edit, "第三题的答案好像不对");
        tap(advice, R.id.advice_submit);
        StubServer.Request sent = server.lastRequest("/AppTag/Suggest");
        // Field a is the text behind a fixed prefix and b the bare text, so a photo sent alone
        // later gives only the prefix in a and an empty b.
        assertEquals("安卓手机：第三题的答案好像不对", sent.form.get("a"));
        assertEquals("第三题的答案好像不对", sent.form.get("b"));
        assertEquals("28", sent.form.get("c"));
        // Checked before any settle: the feedback shows on screen as soon as it is sent, before
        // the delayed rows arrive.
        assertTrue(Screen.texts(advice).contains("第三题的答案好像不对"));
        Screen.settle(1500);
        // After settling, the list has grown from one row to three.
        assertEquals(3, rows(advice)); // the welcome, the feedback and the team's canned answer
        assertTrue(Screen.texts(advice).toString().contains("我们大概会在4小时内进行回复"));
    }

    @Test
    public void aPhotoIsSentAloneAndAPushedAnswerShowsWhenTheScreenIsReopened() throws Exception {
        server.answer("POST", "/AppTag/Suggest", 200, "1");
        // setup() runs create, start, resume and visible; the controller is kept so newIntent can
        // be sent to this same instance later.
        ActivityController<AdviceBackActivity> controller =
                Robolectric.buildActivity(AdviceBackActivity.class, new Intent(RuntimeEnvironment.getApplication(), AdviceBackActivity.class)).setup();
        AdviceBackActivity advice = controller.get();
        // The camera is only asked for; its answer is faked with receiveResult carrying the
        // photo's path as extra "path".
        Intent camera = tap(advice, R.id.discussion_reply_camera);
        assertStarted(CameraActivity.class, camera);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "answer.png");
        // The file holds whatever bytes jpeg gives; the upload is compared with them byte for
        // byte, whatever the .png name says.
        Files.write(photo.toPath(), jpeg(0xFF404040));
        shadowOf(advice).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", photo.getAbsolutePath()));
        Screen.settle(1000);
        StubServer.Request sent = server.lastRequest("/AppTag/Suggest");
        assertEquals("安卓手机：", sent.form.get("a"));
        assertEquals("", sent.form.get("b"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), sent.files.get("file").bytes);
        // The last entry in the store must point at the photo's path, so the sent photo is kept
        // locally too.
        List<AdviceBack> kept = new DAdviceBack(7).Get();
        assertEquals(photo.getAbsolutePath(), kept.get(kept.size() - 1).imagePath);

        // a push receiver stores the team's answer and brings the screen back to the top
        AdviceBack answer = new AdviceBack();
        answer.Content = "已修正，感谢反馈";
        answer.IsAsk = 1;
        new DAdviceBack(7).Add(answer);
        // newIntent reaches the instance already open; the answer written straight into the store
        // must then appear without recreating the screen.
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), AdviceBackActivity.class));
        Screen.settle(100);
        assertTrue(Screen.texts(advice).contains("已修正，感谢反馈"));
    }

    /**
     * Counts the adapter's items, not the drawn rows, so the result does not depend on the list's
     * height.
     */
    private static int rows(AdviceBackActivity advice) {
        return ((ListView) advice.findViewById(R.id.discussion_reply_xListView)).getAdapter().getCount();
    }
}
