package zennelix.app.ystudy.discuss;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import zennelix.app.ystudy.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 61: a user's page, asking that user for help, and my own questions. */
public class DiscussionUserTest extends DiscussScreens {

    @Test
    public void anAnswerersPageShowsTheirRecordAndHelpAsksThemTheNextQuestion() {
        server.answer("GET", "/QAA/QInfo", 200, info(9, 0));
        server.answer("GET", "/QAA/User/8", 200, "{\"UserID\":\"g8\",\"Name\":\"小刚\",\"Points\":120,\"Vip\":1,\"Ask\":4,\"Finish\":3,"
                + "\"Replay\":10,\"Accept\":5,\"replyList\":[[20,6,1]],\"askList\":[[22,2,2]]}");
        server.answer("POST", "/QAA/QAddTry", 200, "{\"S\":1}");
        server.answer("POST", "/QAA/QAdd", 200, "{\"S\":1,\"Msg\":\"" + ASK_ID + "\"}");
        DiscussionDetailsActivity details = open(DiscussionDetailsActivity.class, new Intent().putExtra("ASKID", ASK_ID));
        settle();
        details.getWindow().getDecorView().findViewWithTag("8").performClick();
        DiscussionUserActivity user = next(details, DiscussionUserActivity.class);
        settle();
        assertShows(user, "小刚", "等级：VIP", "优点：120", "4\n提问", "75%\n结帖率", "10\n回答", "50%\n采纳率", "Ta的回答：", "7");

        user.findViewById(R.id.discussion_user_help).performClick();
        DiscussionActivity discussion = next(user, DiscussionActivity.class);
        assertEquals(discussion.findViewById(R.id.ask_friends), shown(discussion.getWindow().getDecorView(), "求助TA：小刚"));
        discussion.findViewById(R.id.ask_ll_grade_select).performClick();
        tap(popup().getContentView(), "八年级");
        tap(popup().getContentView(), "数学");
        tap(popup().getContentView(), "确定");
        ((EditText) discussion.findViewById(R.id.ask_et_content)).setText("一元二次方程怎么解？");
        tap(discussion, "提交");
        settle();
        assertEquals("g8", server.lastRequest("/QAA/QAdd").form.get("h"));
    }

    @Test
    public void myQuestionsAndFollowsListAndUnfollowingInTheDetailsDropsTheRow() {
        server.answer("GET", "/QAA/QListMy", 200, page(ask(7, "王老师")));
        server.answer("GET", "/QAA/QListEyeon", 200, page(ask(9, "小红")));
        server.answer("GET", "/QAA/QInfo", 200, info(9, 1));
        server.answer("POST", "/QAA/EyeonAD", 200, "{\"S\":1,\"Msg\":\"del\"}");
        DiscussionActivity discussion = open(DiscussionActivity.class, new Intent());
        tap(discussion, "我的");
        settle();
        assertEquals("sj=&g=0&pi=1&ps=10", server.lastRequest("/QAA/QListMy").rawQuery);
        assertShows(discussion, "王老师", "我的提问", "三角形内角和是多少度？", "待解决");

        tap(discussion, "我的关注");
        settle();
        tap(discussion, "小红");
        ShadowActivity.IntentForResult opened = shadowOf(discussion).getNextStartedActivityForResult();
        DiscussionDetailsActivity details = open(DiscussionDetailsActivity.class, opened.intent);
        settle();
        tap(details, "取消关注");
        settle();
        assertEquals("{id=" + ASK_ID + "}", server.lastRequest("/QAA/EyeonAD").form.toString());
        assertShows(details, "关注");
        details.onBackPressed();
        returnTo(discussion, opened, details);
        assertNull(shown(discussion.getWindow().getDecorView(), "小红"));
    }
}
