/*
 * Drives the app's XG push receiver with pass-through broadcasts and checks what follows. That
 * covers the row stored in the local ask-push table, the unread count, and a notification whose
 * tap intent opens the splash activity with a proxy extra naming the real target screen. The first
 * test has the home screen on top of the task; the second leaves the running-task list empty and
 * still expects a notification. Broadcasts are handled on the main looper, so it is idled before
 * anything is read back.
 */
package zennelix.app.bill;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import zennelix.app.datebase.DAskPush;
import zennelix.app.entity.AskPush;
import zennelix.app.start.ServerTest;
import zennelix.app.ystudy.UMessage;
import zennelix.app.ystudy.Welcome;
import zennelix.app.ystudy.discuss.DiscussionActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 69: an XG pass-through message, as the push stand-in broadcasts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class XgMessageTest extends ServerTest {
    /**
     * Sent as the AID of the custom content and expected back unchanged as the ASKID extra of the
     * tap intent.
     */
    private static final String ASK = "0123456789abcdef0123456789abcdef0123";

    @Test
    public void anAnswerToMyQuestionIsStoredAndNotifiedToOpenTheDiscussionMessages() {
        // The token may be empty here; what matters is user id 7, which DAskPush(7) reads from
        // below.
        signIn("");
        homeOnTop();

        // The custom content's Activity field picks the kind of message; AQAsk is an answer, whose
        // AID reappears as ASKID on the tap intent.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "新回答")
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "小红回答了你的问题")
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT,
                        "{\"Activity\":\"AQAsk\",\"SID\":\"9\",\"AID\":\"" + ASK + "\",\"RID\":\"\",\"SN\":\"小红\",\"Sex\":1}"));
        // The broadcast is only queued until the main looper idles, so nothing has been stored or
        // shown before this.
        shadowOf(Looper.getMainLooper()).idle();

        // Reads page 1, up to 10 rows, of user 7's stored pushes; exactly one row shows the
        // message was saved once.
        List<AskPush> stored = new DAskPush(7).Get(1, 10);
        assertEquals(1, stored.size());
        assertEquals("小红", stored.get(0).SenderName);
        assertEquals("小红回答了你的问题", stored.get(0).Content);
        assertEquals(1, new DAskPush(7).Unread());
        List<Notification> shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("新回答", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification opens the splash activity, which carries the real target in proxy
        // together with the question id and a go_message marker.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(Welcome.class.getName(), tap.getComponent().getClassName());
        assertEquals(DiscussionActivity.class.getName(), tap.getStringExtra("proxy"));
        assertEquals(ASK, tap.getStringExtra("ASKID"));
        assertEquals("go_message", tap.getStringExtra("go_message"));
    }

    @Test
    public void anAnnouncementArrivingWhileTheAppHasNoTaskIsNotifiedToOpenTheMessages() {
        signIn("");  // no homeOnTop(): the running-task list is empty

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "公告")
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "周末停课")
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"Activity\":\"Broadcast\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("周末停课", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Announcements use the same splash-and-proxy route, with the messages screen as the
        // target.
        assertEquals(UMessage.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("proxy"));
    }
}
