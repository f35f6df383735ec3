package zennelix.app.ystudy.discuss;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import zennelix.app.ystudy.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 60: under an answer to my question, ask on and accept it. */
public class DiscussionReplyTest extends DiscussScreens {

    @Test
    public void theAskerAsksOnUnderAnAnswerAndAcceptsItWhichClosesTheQuestion() {
        server.answer("GET", "/QAA/QInfo", 200, info(7, 1));
        server.answer("GET", "/QAA/TList", 200, "{\"Tc\":1,\"Pc\":1,\"Pi\":1,\"Ps\":10,\"Tag\":" + reply() + ",\"List\":[{\"ID\":\"t1\",\"Body\":\"为什么？\","
                + "\"UserID\":\"g7\",\"UNo\":\"7\",\"UName\":\"王老师\",\"IP\":\"\",\"USex\":0,\"PostDate\":\"/Date(1700000000000)/\"}]}");
        server.answer("POST", "/QAA/AAdd", 200, "{\"S\":1}");
        server.answer("POST", "/QAA/QFinish", 200, "{\"S\":1}");
        DiscussionDetailsActivity details = open(DiscussionDetailsActivity.class, new Intent().putExtra("ASKID", ASK_ID));
        settle();
        tap(details, "追问");
        ShadowActivity.IntentForResult thread = shadowOf(details).getNextStartedActivityForResult();
        DiscussionReplyActivity reply = open(DiscussionReplyActivity.class, thread.intent);
        settle();
        assertEquals("rid=" + REPLY_ID + "&aid=&fm=false&pi=1&ps=10", server.lastRequest("/QAA/TList").rawQuery);
        assertShows(reply, "小刚的回答", "采纳", "三角形内角和是多少度？", "答：180度", "为什么？");

        ((EditText) reply.findViewById(R.id.discussion_reply_input)).setText("还是不懂");
        tap(reply, "发送");
        settle();
        assertEquals("{aid=" + ASK_ID + ", rid=" + REPLY_ID + ", b=还是不懂}", server.lastRequest("/QAA/AAdd").form.toString());
        assertShows(reply, "还是不懂");

        tap(reply, "采纳");
        settle();
        assertEquals("{a=" + ASK_ID + ", b=" + REPLY_ID + "}", server.lastRequest("/QAA/QFinish").form.toString());
        assertShows(reply, "已采纳");
        reply.onBackPressed();
        returnTo(details, thread, reply);
        assertNull(shown(details.getWindow().getDecorView(), "追问"));
    }
}
