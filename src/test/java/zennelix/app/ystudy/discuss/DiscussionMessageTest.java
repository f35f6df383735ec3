package zennelix.app.ystudy.discuss;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import zennelix.app.datebase.DAskPush;
import zennelix.app.entity.AskPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 62: the discussion messages the pushes stored, with their unread badge. */
public class DiscussionMessageTest extends DiscussScreens {

    private static void push(String sender, String replyId, String content) {
        AskPush push = new AskPush();
        push.AskID = ASK_ID;
        push.ReplyID = replyId;
        push.SenderID = sender;
        push.SenderName = sender.equals("9") ? "小红" : "小刚";
        push.Content = content;
        new DAskPush(7).Add(push);
    }

    @Test
    public void messagesOpenTheirQuestionOrAnswerThreadAndClearingEmptiesThem() {
        push("9", "", "小红关注了你的问题");
        push("8", REPLY_ID, "小刚回答了你的问题");
        push("8", REPLY_ID, "小刚追加了回答");
        DiscussionActivity discussion = open(DiscussionActivity.class, new Intent());
        assertShows(discussion, "3");

        tap(discussion, "消息");
        assertShows(discussion, "清空", "小红", "小红关注了你的问题", "小刚", "小刚追加了回答", "2");
        tap(discussion, "小红关注了你的问题");
        Intent details = shadowOf(discussion).getNextStartedActivity();
        assertEquals(DiscussionDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(ASK_ID, details.getStringExtra("ASKID"));
        assertShows(discussion, "2");

        tap(discussion, "小刚追加了回答");
        Intent thread = shadowOf(discussion).getNextStartedActivity();
        assertEquals(DiscussionReplyActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(REPLY_ID, thread.getStringExtra("reply_id"));
        assertTrue(thread.hasExtra("fromMsg"));
        assertEquals(0, new DAskPush(7).Unread());

        tap(discussion, "清空");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertNull(shown(discussion.getWindow().getDecorView(), "小红"));
        assertTrue(new DAskPush(7).Get(1, 10).isEmpty());
    }
}
