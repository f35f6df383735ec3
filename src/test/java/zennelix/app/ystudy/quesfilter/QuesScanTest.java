/*
 * Checks the question list opened from a JSON filter: the first page renders numbered questions,
 * ShowMore fetches and appends further pages through JavaScript until TotalPage is reached, and
 * ShowQues starts QuesShow. It also covers empty and failed replies.
 */
package zennelix.app.ystudy.quesfilter;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zennelix.app.bill.AppEntity;
import zennelix.app.entity.QuesScanWhere;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.QuesScreens;
import zennelix.app.ystudy.QuesShow;
import zennelix.app.ystudy.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 31: the question list a filter opens, page by page, and a question opened from it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class QuesScanTest extends QuesScreens {

    /**
     * Builds the intent a knowledge-point filter sends: subject math, tp 2 and only p3 set,
     * serialised by Json.
     */
    static QuesScanActivity list() {
        QuesScanWhere where = new QuesScanWhere();
        where.subject = "math";
        where.tp = "2";
        where.p3 = "p111";
        return open(QuesScanActivity.class, new Intent().putExtra("where", where.Json().toString()));
    }

    @Test
    public void morePagesAreAppendedNumberedOnUntilTheLastAndATappedQuestionOpensWithItsNeighbours() {
        // Every request gets this one-question page with Count 11 and TotalPage 2; the second
        // page's question is numbered 11 rather than restarting at 1.
        server.answer("GET", "/v1/math/ques", 200, "{\"Count\":11,\"TotalPage\":2,\"Data\":[" + QJ + "]}");
        QuesScanActivity list = list();
        WebView web = list.findViewById(R.id.ques_scan_webview);
        assertTrue(Screen.texts(list).contains("1/2"));
        assertTrue(html(web).contains("<span class='qseq'>1．</span>下列各数中，负数是"));

        list.ShowMore();
        Screen.settle(1000);
        // ShowMore asks for pi 2 and hands the new HTML to the page by calling AppendMore.
        assertEquals("2", server.lastRequest("/v1/math/ques").query.get("pi"));
        assertEquals("javascript:AppendMore()", shadowOf(web).getLastLoadedUrl());
        assertTrue(list.MoreHtml().contains("<span class='qseq'>11．</span>"));
        // With page 2 of 2 already shown, ShowMore toasts and calls NoMore.
        list.ShowMore();
        Screen.settle(300);
        assertEquals("木有下一页了！", toast());
        assertEquals("javascript:NoMore()", shadowOf(web).getLastLoadedUrl());

        list.ShowQues(Q1, "math", Q1 + ",");
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertStarted(QuesShow.class, opened);
        assertEquals(Q1, opened.getStringExtra(QuesShow.QUES_ID));
        assertEquals(Q1, opened.getStringExtra(QuesShow.QUES_LIST));
    }

    @Test
    public void anEmptyAnswerSaysSoAndAFailedOneGivesTheErrorToast() {
        server.answer("GET", "/v1/math/ques", 200, "{\"Count\":0,\"TotalPage\":0,\"Data\":[]}");
        assertTrue(Screen.texts(list()).contains("当前条件下没有试题喔，请返回重新筛选"));
        // A 500 with an empty body gives the error toast instead of the empty-list message.
        server.answer("GET", "/v1/math/ques", 500, "");
        list();
        assertEquals("获取试题列表失败，请稍后再试", toast());
    }
}
