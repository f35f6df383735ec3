/*
 * Checks both ways the question filter can narrow questions, each with a difficulty: by a textbook
 * chapter, sent as tp 1, and by a knowledge point, sent as tp 2. Both tests also check that the
 * picks and the chosen tab come back when the filter is opened again. Canned replies stand in for
 * the server: the book list, a book's chapter tree, the point tree and a result page with one
 * question. The last request to /v1/math/ques is read back to check its query. The third test
 * drives the book picker on its own and checks the BID and name it hands back as its result.
 */
package zennelix.app.ystudy.quesfilter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.QuesScreens;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.SubjectNeeds;
import zennelix.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 29 and 30: questions chosen by textbook chapter or by knowledge point, and the choice kept for next time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class QuesFilterTest extends QuesScreens {
    /**
     * Book id the book list hands out as BID; it must come back as p1 in chapter mode and as the
     * picker's BID result.
     */
    static final String LEVEL = "11111111-2222-3333-4444-555555555555";

    /**
     * tab gives the fragment shown on the given page of the filter's pager, and the view is looked
     * up inside it; page 0 holds the chapter fields and page 1 the point fields.
     */
    static View field(QuesFilterActivity filter, int page, int id) {
        return tab(filter, R.id.question_filter_viewpage, page).getView().findViewById(id);
    }

    @Test
    public void aChapterFromTheHomeScreenListsItsQuestionsAndIsOfferedAgain() throws Exception {
        // One edition with one grade and term, so the filter can pick its book without any choice
        // from the test.
        server.answer("GET", "/v1/math/book", 200, "[{\"EID\":1,\"EName\":\"人教版\",\"Children\":[{\"GID\":7,\"GName\":\"七年级\",\"TID\":1,\"TName\":\"上册\",\"PID\":0,\"BID\":\"" + LEVEL + "\"}]}]");
        // Two chapter levels, c1 holding c11, so the test can check which level is sent.
        server.answer("GET", "/v1/math/book/" + LEVEL, 200, "{\"ID\":\"" + LEVEL + "\",\"Children\":[{\"ID\":\"c1\",\"Name\":\"第一章 有理数\","
                + "\"Children\":[{\"ID\":\"c11\",\"Name\":\"1.1 正数和负数\",\"Children\":[]}]}]}");
        // A single page holding one question, enough for the list screen to render something
        // checkable.
        server.answer("GET", "/v1/math/ques", 200, "{\"Count\":1,\"TotalPage\":1,\"Data\":[" + QJ + "]}");
        // Reaches the subject screen from home through 试题查询, as a user would.
        SubjectNeeds needs = follow(tap(open(HomeActivity.class, new Intent().putExtra("isRunning", true)), "试题查询"));
        // The junior grade filter has to be chosen before 初中数学 can be tapped.
        tap(needs, R.id.grade_filter_cz);
        QuesFilterActivity filter = follow(tap(needs, "初中数学"));
        assertTrue(Screen.texts(filter).containsAll(Arrays.asList("人教版", "七年级上册", "第一章 有理数")));
        pick(field(filter, 0, R.id.ques_exam_chapter2), "1.1 正数和负数");
        // 中档题 must be sent as dg 2.
        pick(field(filter, 0, R.id.ques_exam_difficult), "中档题");

        QuesScanActivity list = follow(tap(filter, R.id.question_filter_btn));
        StubServer.Request sent = server.lastRequest("/v1/math/ques");
        // Chapter mode sends tp 1, the book as p1 and only the deepest chosen chapter, c11 rather
        // than c1, as p2.
        assertEquals(Arrays.asList("1", LEVEL, "c11", "2"),
                Arrays.asList(sent.query.get("tp"), sent.query.get("p1"), sent.query.get("p2"), sent.query.get("dg")));
        // The list page must render the returned question's text.
        assertTrue(html(list.findViewById(R.id.ques_scan_webview)).contains("下列各数中，负数是"));

        // A fresh filter for math must show the chapter and difficulty last used.
        List<String> again = Screen.texts(open(QuesFilterActivity.class, new Intent().putExtra("subject", "math")));
        assertTrue(again.containsAll(Arrays.asList("1.1 正数和负数", "中档题")));
        // Both openings ran, yet only one book list request may reach the server, so the second
        // opening must use the stored list.
        long bookRequests = server.requests().stream().filter(r -> r.path.equals("/v1/math/book")).count();
        assertEquals("the book list is kept on the device", 1, bookRequests);
    }

    @Test
    public void aKnowledgePointSendsOnlyItsDeepestLevelAndItsPageAndDifficultyAreOfferedAgain() throws Exception {
        // Three point levels, p1 holding p11 holding p111, so the test can check that only the
        // last is sent.
        server.answer("GET", "/v1/math/point", 200, "[{\"No\":\"p1\",\"Name\":\"数与式\",\"Children\":[{\"No\":\"p11\",\"Name\":\"有理数\","
                + "\"Children\":[{\"No\":\"p111\",\"Name\":\"负数\",\"Children\":[]}]}]}]");
        server.answer("GET", "/v1/math/ques", 200, "{\"Count\":1,\"TotalPage\":1,\"Data\":[" + QJ + "]}");
        QuesFilterActivity filter = open(QuesFilterActivity.class, new Intent().putExtra("subject", "math"));
        // Switches to the point tab by its label before picking from page 1.
        Screen.click(filter.getWindow().getDecorView(), "考点筛选");
        pick(field(filter, 1, R.id.ques_exam_point2), "有理数");
        pick(field(filter, 1, R.id.ques_exam_point3), "负数");
        // 难题 must be sent as dg 3.
        pick(field(filter, 1, R.id.ques_exam_difficult), "难题");

        follow(tap(filter, R.id.question_filter_btn));
        StubServer.Request sent = server.lastRequest("/v1/math/ques");
        // Point mode sends tp 2, empty p1 and p2 and only the deepest point, p111, as p3.
        assertEquals(Arrays.asList("2", "", "", "p111", "3"), Arrays.asList(sent.query.get("tp"),
                sent.query.get("p1"), sent.query.get("p2"), sent.query.get("p3"), sent.query.get("dg")));

        QuesFilterActivity again = open(QuesFilterActivity.class, new Intent().putExtra("subject", "math"));
        // The filter must reopen on the point tab, index 1, because it was used last.
        assertEquals(1, ((ViewPager) again.findViewById(R.id.question_filter_viewpage)).getCurrentItem());
        List<String> kept = Screen.texts(again);
        // The collected texts are the failure message, so a miss shows what was shown instead.
        assertTrue(kept.toString(), kept.containsAll(Arrays.asList("有理数", "负数", "难题")));
    }

    @Test
    public void theCheckedBookIsHandedBackWhenThePickerIsDone() throws Exception {
        // Same one-book list as the chapter test, so the picker has exactly one grade row to
        // check.
        server.answer("GET", "/v1/math/book", 200, "[{\"EID\":1,\"EName\":\"人教版\",\"Children\":[{\"GID\":7,\"GName\":\"七年级\",\"TID\":1,\"TName\":\"上册\",\"PID\":0,\"BID\":\"" + LEVEL + "\"}]}]");
        BookChooseActivity books = open(BookChooseActivity.class, new Intent().putExtra("subject", "math"));
        // Tapping the edition shows its grade rows.
        tap(books, "人教版");
        RecyclerView rows = (RecyclerView) books.findViewById(R.id.book_choose_recycler_view);
        // The grade row is taken from position 1 and its label checked first, so a change in row
        // order fails here rather than at the result.
        View row = rows.getChildAt(1);
        assertEquals("七年级上册", ((TextView) row.findViewById(R.id.book_choose_text)).getText().toString());
        row.findViewById(R.id.book_choose_item_checked).performClick();
        tap(books, "完成");

        // Done must close the picker and return RESULT_OK with the book id and the joined grade
        // and term name.
        assertTrue(books.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(books).getResultCode());
        assertEquals(LEVEL, shadowOf(books).getResultIntent().getStringExtra("BID"));
        assertEquals("七年级上册", shadowOf(books).getResultIntent().getStringExtra("PName"));
    }
}
