/*
 * Checks how Rong messages turn into stored rows and notifications. Messages arrive either through
 * the in-app client once HomeActivity has started, or as a push broadcast. The content is JSON
 * whose Cmd picks the kind. Homework notifications open the homework screen for the SUB subject,
 * while Feedback replies are saved to the feedback table and open the feedback screen. Each
 * notification opens the splash activity with its target in the proxy extra. @Before signs in user
 * 7 and puts home on top of the task; the second test empties the task list again.
 */
package zennelix.app.rongyun;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import io.rong.push.notification.PushMessageReceiver;
import zennelix.app.bill.AppEntity;
import zennelix.app.datebase.DAdviceBack;
import zennelix.app.datebase.DHomeWork;
import zennelix.app.start.ServerTest;
import zennelix.app.ystudy.AdviceBackActivity;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.Welcome;
import zennelix.app.ystudy.classes.HomeWorkActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 70: Rong messages, in the app once home has started, and as push notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class RongMessageTest extends ServerTest {

    /**
     * Runs before each test, so both start signed in with home on top.
     */
    @Before
    public void signedInAtHome() {
        signIn("");
        homeOnTop();
    }

    @Test
    public void aHomeworkMessageIsNotifiedOnceToOpenTheHomeworkAndAPushedReplyToFeedbackIsKept() {
        // The in-app path applies once home has started, so home is set up before receive is
        // called.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Message homework = new Message(new TextMessage("作业",
                "{\"Cmd\":\"Homework\",\"Title\":\"新作业\",\"Content\":\"数学作业已发布\",\"_Id\":\"m1\",\"SUB\":\"math\"}"));
        assertTrue(RongIMClient.getInstance().receive(homework, 0));
        // The same message, with the same _Id m1, is received twice; receive returns true both
        // times, yet only one notification must appear.
        assertTrue(RongIMClient.getInstance().receive(homework, 0));
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("数学作业已发布", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(Welcome.class.getName(), tap.getComponent().getClassName());
        assertEquals(HomeWorkActivity.class.getName(), tap.getStringExtra("proxy"));
        // The subject comes from the message's SUB field.
        assertEquals("math", tap.getStringExtra("subject"));

        // The push path uses a broadcast with the same JSON shape, here a Feedback reply with its
        // own _Id.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED)
                .putExtra(PushMessageReceiver.EXTRA_PUSH_CONTENT, "{\"Cmd\":\"Feedback\",\"Title\":\"反馈回复\",\"Content\":\"问题已修复\",\"_Id\":\"m2\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // Gathering the proxies into a set checks that the two notifications open two different
        // screens, whatever their order.
        Set<String> opens = new HashSet<String>();
        for (Notification n : notifications()) {
            opens.add(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("proxy"));
        }
        assertEquals(new HashSet<String>(Arrays.asList(HomeWorkActivity.class.getName(), AdviceBackActivity.class.getName())), opens);
        // The pushed reply's content is stored in user 7's feedback table.
        assertEquals("问题已修复", new DAdviceBack(7).Get().get(0).Content);
        // The count is 2 after the same homework message arrived twice, while only one
        // notification was shown.
        assertEquals(2, new DHomeWork(7).Unread());
    }

    @Test
    public void aMessageAndAPushArrivingWhileTheAppHasNoTaskAreStillNotified() {
        // the app has no task: undo homeOnTop(), back to Robolectric's empty running-task list
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        // Home still starts, so only the empty task list differs from the first test.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(RongIMClient.getInstance().receive(new Message(new TextMessage("反馈",
                "{\"Cmd\":\"Feedback\",\"Title\":\"反馈回复\",\"Content\":\"问题已修复\",\"_Id\":\"m1\"}")), 0));
        // The roles are swapped from the first test: the client message is feedback and the push
        // is homework.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED)
                .putExtra(PushMessageReceiver.EXTRA_PUSH_CONTENT, "{\"Cmd\":\"Homework\",\"Title\":\"新作业\",\"Content\":\"数学作业已发布\",\"_Id\":\"m2\",\"SUB\":\"math\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        Set<String> opens = new HashSet<String>();
        for (Notification n : notifications()) {
            opens.add(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("proxy"));
        }
        assertEquals(new HashSet<String>(Arrays.asList(AdviceBackActivity.class.getName(), HomeWorkActivity.class.getName())), opens);
    }

    /**
     * All notifications the application has posted so far, as Robolectric's notification-manager
     * shadow records them.
     */
    private static List<Notification> notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }
}
