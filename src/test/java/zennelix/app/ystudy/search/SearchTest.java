/*
 * Checks search from home: a spoken or typed keyword is cleaned and sent as q for questions, the
 * results can be refiltered by subject and type through a popup, and the same keyword finds papers
 * that open ReportShow. speak scripts the SpeechRecognizer result before pressing the talk button,
 * so the text or error is ready when listening starts. The second test checks a recognizer error
 * and an empty keyword.
 */
package zennelix.app.ystudy.search;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.StudyScreens;
import zennelix.app.ystudy.reportfilter.ReportShow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 41: search by keyword or voice, for questions and for papers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class SearchTest extends StudyScreens {

    /** Holds the talk button down and lets go, as a person speaking does. */
    private static void speak(SearchActivity search, String heard) {
        // The result is fed before the press that starts listening; null feeds an error instead of
        // text.
        if (heard == null) SpeechRecognizer.feedError(20006, "");
        else SpeechRecognizer.feedText(heard);
        View talk = search.findViewById(R.id.search_ripple_background);
        long t = SystemClock.uptimeMillis();
        // Both events hit point 5,5 inside the button; the up event is timed 100 ms after the
        // down.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Screen.settle(100);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 5, 0));
        Screen.settle(100);
    }

    @Test
    public void spokenKeywordFindsQuestionsFilteredByTypeAndPapersThatOpen() throws Exception {
        server.answer("GET", "/v1/math/ques", 200, "{\"Count\":1,\"PageIndex\":1,\"TotalPage\":1,\"Data\":[{\"ID\":\"11111111-1111-1111-1111-111111111111\","
                + "\"Subject\":20,\"Cate\":1,\"Content\":\"x²-1=0的根是\",\"Options\":[\"1\",\"±1\"],\"Answers\":[\"1\"]}]}");
        server.answer("GET", "/v1/math/report", 200, "{\"Count\":2,\"PageIndex\":1,\"TotalPage\":1,\"EXData\":{\"DSubject\":20,\"Subject\":[{\"Key\":20,\"Value\":\"初中数学\"}]},"
                + "\"Data\":[{\"Subject\":20,\"ID\":\"22222222-2222-2222-2222-222222222222\",\"Title\":\"2016年期末数学卷\"},"
                + "{\"Subject\":20,\"ID\":\"22222222-2222-2222-2222-222222222223\",\"Title\":\"2016年期中数学卷\"}]}");
        HomeActivity home = open(HomeActivity.class, new Intent().putExtra("isRunning", true));
        SearchActivity search = follow(tap(home, "搜索"));

        speak(search, "一元二次方程，的根");
        // The recognised text loses its comma in the keyword box, and the request carries that
        // cleaned keyword.
        assertEquals("一元二次方程的根", ((EditText) search.findViewById(R.id.search_kwInput)).getText().toString());

        QuesSearchActivity ques = follow(tap(search, "搜题"));
        assertEquals("一元二次方程的根", server.lastRequest("/v1/math/ques").query.get("q"));
        assertTrue(Screen.texts(ques).contains("获得约1条结果"));
        assertTrue(html((WebView) ques.findViewById(R.id.qsearchWV)).contains("x²-1=0的根是"));

        tap(ques, "筛选");
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screen.click(filter, "初中物理");
        Screen.click(filter, "选择题");
        Screen.click(filter, "确定");
        // Confirming the popup sends a new question request with s physics and t 1, while the path
        // still says math.
        Screen.settle(800);
        assertEquals("physics", server.lastRequest("/v1/math/ques").query.get("s"));
        assertEquals("1", server.lastRequest("/v1/math/ques").query.get("t"));

        // Back on the search screen itself, the same keyword is searched for papers.
        ReportSearchActivity papers = follow(tap(search, "搜卷"));
        // Titles are shown without their 2016年 part.
        assertTrue(Screen.texts(papers).containsAll(Arrays.asList("期末数学卷", "期中数学卷")));
        Intent paper = tap(papers, "期末数学卷");
        assertStarted(ReportShow.class, paper);
        assertEquals("22222222-2222-2222-2222-222222222222", paper.getStringExtra("id"));
    }

    @Test
    public void speechWithoutMicrophoneOrNoKeywordSearchesNothing() {
        SearchActivity search = open(SearchActivity.class, new Intent());
        speak(search, null);
        // A recognizer error gives both a toast and a message on the screen.
        assertEquals("读题失败，请打开麦克风权限哦!", toast());
        assertTrue(Screen.texts(search).contains("抱歉！识别失败，请再试一次吧"));

        // The box is still empty after the failed speech, so a question search starts nothing.
        assertNull(tap(search, "搜题"));
        assertEquals("请输入有效的查询内容。", toast());
    }
}
