/*
 * Runs the practise flow end to end under Robolectric, with canned server replies for the book
 * list, one book's chapters, a two-question exam and the hand-in. The first test walks from the
 * home screen through the filter to the exam and its report. Along the way it checks the
 * parameters packed into the "ea" extra, the query sent for the exam, the page turn after an
 * answer, and the answers posted on hand-in. The second test opens the English filter directly,
 * picks a difficulty, and checks that the page and difficulty come back when the filter is opened
 * again.
 */
package zennelix.app.ystudy.exam;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.StudyScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 43: practise by chapter, point or paper, answer and hand in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class PractiseTest extends StudyScreens {
    /**
     * Book id that the book list hands out as BID; the filter must pass it on as p1 of the ea
     * extra.
     */
    static final String LEVEL = "aaaaaaaa-0000-0000-0000-000000000001";
    /**
     * The book's only chapter; it must reach the ea extra as p2 and then the exam request.
     */
    static final String CHAPTER = "cccccccc-0000-0000-0000-000000000001";
    /**
     * Answers holds the index of the right option as a string: for 2+3 the options are 4 and 5, so
     * "1" marks 5.
     */
    static final String Q1 = "{\"ID\":\"11111111-1111-1111-1111-111111111111\",\"Subject\":20,\"Cate\":1,\"Content\":\"2+3=（ ）\",\"Options\":[\"4\",\"5\"],\"Answers\":[\"1\"]}";
    /**
     * Same shape; 6 sits at index 1, so the test's answer "0" for this question is wrong on
     * purpose.
     */
    static final String Q2 = "{\"ID\":\"11111111-1111-1111-1111-111111111112\",\"Subject\":20,\"Cate\":1,\"Content\":\"2×3=（ ）\",\"Options\":[\"5\",\"6\"],\"Answers\":[\"1\"]}";
    /**
     * The GET reply carries Status 2 and the save reply swaps it for 8, so finding 8 in the
     * report's extra shows the report is fed the save reply.
     */
    static final String EXAM = "{\"ID\":\"e-1\",\"Subject\":20,\"Title\":\"第一章练习\",\"Status\":2,\"Groups\":[{\"Key\":\"一、选择题\",\"Value\":[" + Q1 + "," + Q2 + "]}]}";

    @Test
    public void chapterPractiseIsAnsweredAndHandedIn() throws Exception {
        server.answer("GET", "/v1/math/book", 200, "[{\"EID\":1,\"EName\":\"人教版\",\"Children\":[{\"GName\":\"七年级\",\"TName\":\"上册\",\"BID\":\"" + LEVEL + "\"}]}]");
        // Chapter tree of that one book: a single chapter with no sub-chapters.
        server.answer("GET", "/v1/math/book/" + LEVEL, 200, "{\"ID\":\"" + LEVEL + "\",\"Children\":[{\"ID\":\"" + CHAPTER + "\",\"Name\":\"第一章 有理数\",\"Children\":[]}]}");
        server.answer("GET", "/v1/math/exam", 200, EXAM);
        server.answer("POST", "/math/ExamNew/Save", 200, EXAM.replace("\"Status\":2", "\"Status\":8"));
        HomeActivity home = open(HomeActivity.class, new Intent().putExtra("isRunning", true));
        // Home, then 在线练习, then 初中数学; each follow opens the screen from the intent its tap
        // returned.
        ExamFilterActivity filter = follow(tap(follow(tap(home, "在线练习")), "初中数学"));
        // 七年级上册 is the grade and term names joined with nothing between them.
        assertTrue(Screen.texts(filter).containsAll(java.util.Arrays.asList("人教版", "七年级上册", "第一章 有理数")));
        tap(filter, "更多");
        filter.findViewById(R.id.ques_exam_tiji).performClick();
        // Choosing 真题集 is what must turn sc to "true" in the extra checked below.
        tapDialog(filter, "真题集");

        // tap hands back the started intent without opening it, so its extras can be read before
        // the exam screen exists.
        Intent train = tap(filter, "开始练习");
        JSONObject ea = new JSONObject(train.getStringExtra("ea"));
        assertEquals(LEVEL, ea.getString("p1"));
        assertEquals(CHAPTER, ea.getString("p2"));
        assertEquals("true", ea.getString("sc"));
        ExamTrainActivity exam = follow(train);
        // The exam is fetched with the filter's chapter as its p2 query value.
        assertEquals(CHAPTER, server.lastRequest("/v1/math/exam").query.get("p2"));
        ViewPager pages = exam.findViewById(R.id.exam_train_view_pager);
        assertTrue(html((WebView) pages.getChildAt(0)).contains("2+3="));

        // Answer 1 is right for 2+3; settling gives the pager time to turn to the second question,
        // index 1.
        exam.Choice("1");
        Screen.settle(500);
        assertEquals(1, pages.getCurrentItem());
        // Answer 0 picks 5 for 2×3, so the hand-in must carry what was chosen rather than what is
        // right.
        exam.Choice("0");
        Screen.settle(500);
        Intent report = tap(exam, "交卷");
        // The save posts the whole exam as JSON in form field d, with Answers in question order.
        JSONObject handedIn = new JSONObject(server.lastRequest("/math/ExamNew/Save").form.get("d"));
        assertEquals("[\"1\"]", handedIn.getJSONArray("Answers").getJSONObject(0).getJSONArray("UserAnswers").toString());
        assertEquals("[\"0\"]", handedIn.getJSONArray("Answers").getJSONObject(1).getJSONArray("UserAnswers").toString());
        assertStarted(ExamReportActivity.class, report);
        assertTrue(report.getStringExtra("ExamResult").contains("\"Status\":8"));
    }

    @Test
    public void twoPageSubjectsReopenOnThePointPageLastUsedWithItsDifficulty() throws Exception {
        // One knowledge point with no children, so E1 is the only point there is to send.
        server.answer("GET", "/v1/english/point", 200, "[{\"No\":\"E1\",\"Name\":\"词汇\",\"Children\":[]}]");
        ExamFilterActivity filter = open(ExamFilterActivity.class, new Intent().putExtra("subject", "english"));
        tap(filter, "更多");
        filter.findViewById(R.id.ques_exam_difficult).performClick();
        // 难题 must be sent as dg 3.
        tapDialog(filter, "难题");
        JSONObject ea = new JSONObject(tap(filter, "开始练习").getStringExtra("ea"));
        assertEquals("E1", ea.getString("p1"));
        assertEquals("3", ea.getString("dg"));

        // A fresh filter for the same subject must show page 0 and the difficulty with no new
        // pick.
        ExamFilterActivity again = open(ExamFilterActivity.class, new Intent().putExtra("subject", "english"));
        assertEquals(0, ((ViewPager) again.findViewById(R.id.exam_pager)).getCurrentItem());
        assertTrue(Screen.texts(again).contains("难题"));
    }
}
