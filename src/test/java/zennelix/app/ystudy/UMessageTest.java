/*
 * Covers the message list opened from the left menu of the home screen: the homework badge it
 * clears, the screen each kind of message opens, and how the list behaves with an unreadable
 * answer or no network. The server answers are set up before each screen opens. The badge count is
 * put into the homework store before the home screen is created, so the menu shows it from the
 * start.
 */
package zennelix.app.ystudy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zennelix.app.bill.AppEntity;
import zennelix.app.datebase.DHomeWork;
import zennelix.app.entity.HomeWorkPush;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.classes.HomeWorkActivity;
import zennelix.app.ystudy.user.UserScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the messages from the left menu, the homework badge they clear, and where a message leads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class UMessageTest extends UserScreens {
    /**
     * The question id is written into the link inside a message's HTML content, and the test
     * expects the exact same string back as the `ques_id` extra.
     */
    private static final String QID = "11111111-2222-3333-4444-555555555555";

    /**
     * Reads the unread counter in the second row of the left menu, so the menu must already have
     * at least two laid-out children. A hidden counter gives an empty string, which means no badge
     * rather than a badge with empty text.
     */
    private static String badge(Activity home) {
        RecyclerView menu = (RecyclerView) home.findViewById(R.id.home_left_recyclerview);
        TextView unread = (TextView) menu.getChildAt(1).findViewById(R.id.home_left_item_unread);
        return unread.getVisibility() == android.view.View.VISIBLE ? unread.getText().toString() : "";
    }

    @Test
    public void readingTheMessagesClearsTheBadgeAndEachMessageOpensWhatItTellsOf() throws Exception {
        // The first message has a homework-publish action, so a tap must open the homework screen.
        // The second has an empty action and a link in its content, so a tap must follow the link.
        // Only the first page is answered (`PC` is 1).
        server.answer("GET", "/Profile/MessageList", 200, "{\"PC\":1,\"List\":["
                + "{\"Act\":\"Homework|Publish\",\"Subject\":20,\"Content\":\"王老师布置了作业\",\"UserName\":\"王老师\"},"
                + "{\"Act\":\"\",\"Content\":\"纠错被采纳 <a href='http://www.example/math/ques/detail/" + QID + "'>查看</a>\",\"UserName\":\"系统\"}]}");
        // A stored push with `Count` 2 is what the badge must show until the messages are read.
        HomeWorkPush push = new HomeWorkPush();
        push.Count = 2;
        new DHomeWork(7).Add(push);
        HomeActivity home = home();
        assertEquals("2", badge(home));

        Activity messages = open(tap(home, "我的消息"));
        // Opening the list asks for page 1 (`pi=1`).
        assertEquals("1", server.lastRequest("/Profile/MessageList").query.get("pi"));
        assertTrue(Screen.texts(messages).containsAll(java.util.Arrays.asList("王老师", "王老师布置了作业", "系统")));
        Intent homework = tap(messages, "王老师布置了作业");
        assertStarted(HomeWorkActivity.class, homework);
        assertEquals("math", homework.getStringExtra("subject"));
        // The row is found by its text with the markup removed: the text before the anchor joined
        // to the anchor's text "查看".
        Intent ques = tap(messages, "纠错被采纳 查看");
        assertStarted(QuesShow.class, ques);
        assertEquals(QID, ques.getStringExtra("ques_id"));
        assertStarted(AdviceBackActivity.class, tap(messages, "建议"));

        // Coming back to home re-reads the count, and having opened the messages leaves the badge
        // hidden, so the helper returns "".
        back(home);
        assertEquals("", badge(home));
    }

    @Test
    public void anUnreadableAnswerShowsThatThereAreNoMessages() throws Exception {
        // No message-list answer is set up here, so the screen gets nothing it can read as a list
        // and must show its empty text.
        Activity messages = open(tap(home(), "我的消息"));
        assertTrue(Screen.texts(messages).contains("暂无消息"));
    }

    @Test
    public void messagesOpenedOfflineAreFetchedByAPullOnceTheNetworkIsBack() throws Exception {
        HomeActivity home = home();
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network.getActiveNetworkInfo();
        // Clearing the active network makes the device look offline; the wifi info is kept so it
        // can be restored later.
        shadowOf(network).setActiveNetworkInfo(null);
        Activity messages = open(tap(home, "我的消息"));
        // Opened offline, the screen sends no list request at all.
        assertNull(server.lastRequest("/Profile/MessageList"));

        shadowOf(network).setActiveNetworkInfo(wifi);
        // The answer is set up only after the network is back, so any request seen later can only
        // come from the pull.
        server.answer("GET", "/Profile/MessageList", 200, "{\"PC\":1,\"List\":[{\"Act\":\"\",\"Content\":\"欢迎使用\",\"UserName\":\"系统\"}]}");
        View list = messages.findViewById(R.id.umsg_list);
        long t = SystemClock.uptimeMillis();
        // All four events share the down time `t` and drag from y=10 to y=600 over 150 ms, a
        // downward pull on the list that should start a refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));
        // Waits 800 ms so the refresh and its request can finish before the checks.
        Screen.settle(800);
        assertNotNull("the pull asked for no messages", server.lastRequest("/Profile/MessageList"));
        // The pull fetches from page 1 again.
        assertEquals("1", server.lastRequest("/Profile/MessageList").query.get("pi"));
        assertTrue(Screen.texts(messages).containsAll(java.util.Arrays.asList("系统", "欢迎使用")));
    }
}
