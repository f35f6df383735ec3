/*
 * Tests the question page reached from a link, and its scratch pad. The link goes to WebProxy,
 * which starts an intent whose "proxy" extra names QuesShow. The test then does by hand what
 * HomeActivity does with such an intent: it drops the proxy extra and opens the screen with the
 * remaining extras. The page's JavaScript-facing methods are called directly, because no script
 * runs. The pad test draws one stroke with synthetic touch events and checks the undo and redo
 * states.
 */
package zennelix.app.ystudy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zennelix.app.bill.AppEntity;
import zennelix.app.datebase.DHistory;
import zennelix.app.paint.PaintView;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.reportfilter.ReportShow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 32: one question, from a link, with its discussion, related papers, history and the scratch pad. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class QuesShowTest extends QuesScreens {

    @Test
    public void aLinkOpensTheQuestionWithItsDiscussionAndPapersAndItIsKeptInTheHistory() throws Exception {
        // The link's query gives the screen type, the question id and the subject.
        WebProxy proxy = open(WebProxy.class, new Intent(Intent.ACTION_VIEW, Uri.parse("zennelix://open?type=QuesShow&id=" + Q1 + "&subject=math")));
        Intent welcome = shadowOf(proxy).getNextStartedActivity();
        assertEquals(QuesShow.class.getName(), welcome.getStringExtra("proxy"));
        // The answer is registered only now, just before the page that fetches it is opened.
        serveQuestion();
        Bundle extras = welcome.getExtras();
        extras.remove("proxy");  // HomeActivity passes the rest on
        QuesShow page = open(QuesShow.class, new Intent().putExtras(extras));
        String html = html(questionWeb(page));
        assertTrue(html.contains("下列各数中，负数是") && html.contains("小于0的数是负数") && html.contains("ShowKnowledge('p111','math',1)"));
        // DCount gives the CCount of the question answer as a string.
        assertEquals("2", page.DCount());
        assertTrue(page.RecommendReport().contains("ShowRReport(20,'" + R1 + "')"));
        // Opening the page adds one row to the history table.
        assertEquals(1, new DHistory(7).Count());

        server.answer("GET", "/v1/math/review/" + Q1, 200, "[{\"Photo\":\"http://img.example/u.png\",\"Name\":\"小红\",\"Date\":\"2020-01-02 10:00:00\",\"Content\":\"答案应为B\",\"TypeFile\":\"\"}]");
        // The first Discuss call gives a fixed value at once and starts the fetch; after settling,
        // a second call returns the fetched discussion.
        assertEquals("\u3a6d", page.Discuss());
        Screen.settle(1000);
        // The discussion request carries t=3 as its whole query.
        assertEquals("t=3", server.lastRequest("/v1/math/review/" + Q1).rawQuery);
        assertTrue(page.Discuss().contains("答案应为B"));

        page.ShowRReport(20, R1);
        Intent paper = shadowOf(page).getNextStartedActivity();
        assertStarted(ReportShow.class, paper);
        assertEquals(R1, paper.getStringExtra("id"));
    }

    @Test
    public void theScratchPadFromTheToolsTakesAStrokeThatCanBeUndoneAndRedone() {
        QuesShow page = question();
        // The more button opens the tool panel that question() had built by giving the window
        // focus.
        page.findViewById(R.id.ques_show_more).performClick();
        assertTrue(Screen.click(page.getWindow().getDecorView(), "草稿本"));
        PaintView pad = find((ViewGroup) page.getWindow().getDecorView());
        long t = SystemClock.uptimeMillis();
        // Down, move and up events at rising times and positions make one stroke on the pad.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 90, 80, 0));
        View undo = page.findViewById(R.id.text_undo);
        assertTrue(pad.canUndo() && undo.isEnabled());
        undo.performClick();
        // With its only stroke undone the pad has nothing left to undo, and redo becomes enabled.
        assertFalse(pad.canUndo());
        assertTrue(page.findViewById(R.id.text_redo).isEnabled());
    }

    /**
     * Depth-first search in child order that returns the first PaintView found, or null when the
     * tree holds none.
     */
    static PaintView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof PaintView) return (PaintView) child;
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) return find((ViewGroup) child);
        }
        return null;
    }
}
