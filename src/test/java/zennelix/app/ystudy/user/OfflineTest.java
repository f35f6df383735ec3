/*
 * Keeps questions and papers from their pages, then reaches them through the personal centre's
 * bag, reads them with the network off, and removes them. The tests use helpers inherited from
 * QuesScreens for pages, taps, tabs, the network switch and the answering server. Results are
 * checked on screen and in the local stores read back through new DQues(7) and new DReport(7).
 * Order inside each test matters. Keeping must come before the bag lists anything, and the network
 * switch decides whether a read is served from the store or refreshed from the server.
 */
package zennelix.app.ystudy.user;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zennelix.app.bill.AppEntity;
import zennelix.app.datebase.DQues;
import zennelix.app.datebase.DReport;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.QuesScreens;
import zennelix.app.ystudy.QuesShow;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.reportfilter.ReportShow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 36 and 39: questions and papers kept on the device, listed in the bag and read without a network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class OfflineTest extends QuesScreens {

    @Test
    public void aKeptQuestionIsListedReadOfflineUnlockedOnlineAndDeleted() throws Exception {
        QuesShow page = question();
        // Keeping the question here is what fills the store the bag reads, so the first tab's web
        // view has the question text to show.
        tap(page, R.id.ques_show_offline);
        OfflineQuesActivity bag = follow(tap(open(PCenterActivity.class, null), "试题离线"));
        stage(bag, "初中");
        OfflineQuesFragment maths = (OfflineQuesFragment) tab(bag, R.id.ques_offline_pager, 0);
        assertTrue(html((WebView) maths.getView().findViewById(R.id.ques_offiline_webview)).contains("下列各数中，负数是"));

        // With the network off, ShowQues opens the reader on the kept copy, and its first page
        // shows the analysis the question was kept with.
        network(bag, false);
        maths.ShowQues(Q1, "math", Q1 + ",");
        OfflineQuesShowActivity read = follow(shadowOf(bag).getNextStartedActivity());
        assertTrue(html((WebView) ((ViewPager) read.findViewById(R.id.view_pager)).getChildAt(0)).contains("小于0的数是负数"));
        // Back online, the server answers with a changed analysis, and ShowVQues refreshes the
        // kept copy. After settling, DQues holds the new text, so an online read writes back to
        // the store.
        network(bag, true);
        server.answer("GET", "/v1/math/ques/" + Q1, 200, QJ.replace("小于0的数是负数", "负数都小于0"));
        read.ShowVQues();
        Screen.settle(1000);
        assertEquals("negative numbers are below 0", "负数都小于0", new DQues(7).Get(Q1).Analyse);

        // Deleting from the tab removes the whole row, so Get returns null rather than an empty
        // question.
        maths.Ques_Delete(Q1, "math");
        assertNull(new DQues(7).Get(Q1));
    }

    @Test
    public void aKeptPaperIsListedAndReadOffline() throws Exception {
        // The paper endpoint wraps the report JSON under a Report key, and the page reads it from
        // there.
        server.answer("GET", "/math/AppTag/GetReport/" + R1, 200, "{\"Report\":" + RJ + "}");
        ReportShow paper = open(ReportShow.class, new Intent().putExtra("sid", 20).putExtra("id", R1));
        tap(paper, R.id.report_show_offline);
        // Keeping a paper fetches it again with ha=true as its whole query string. The toast and
        // the kept label show the page saw the success.
        assertEquals("ha=true", server.lastRequest("/math/AppTag/GetReport/" + R1).rawQuery);
        assertEquals("试卷离线成功", toast());
        assertTrue(Screen.texts(paper).contains("已离线"));

        OfflineReportActivity bag = follow(tap(open(PCenterActivity.class, null), "试卷离线"));
        stage(bag, "初中");
        network(bag, false);
        assertTrue(Screen.click(bag.getWindow().getDecorView(), "北京市中考数学试卷"));
        // The bag opens the reader for a result, passing as lid the ID of the DReport row found by
        // R1.
        OfflineReportShowActivity read = follow(forResult(bag));
        assertEquals(new DReport(7).Get(R1).ID, read.getIntent().getIntExtra("lid", 0));
        assertTrue(html((WebView) read.findViewById(R.id.prshowWV)).contains("下列各数中，负数是"));
    }

    @Test
    public void deletingAKeptPaperTakesTheKeptMarkOffItsQuestions() throws Exception {
        // A question kept before the paper opens makes the paper page draw that question with
        // offline_on.png.
        tap(question(), R.id.ques_show_offline);
        server.answer("GET", "/math/AppTag/GetReport/" + R1, 200, "{\"Report\":" + RJ + "}");
        Intent toPaper = new Intent().putExtra("sid", 20).putExtra("id", R1);
        ReportShow paper = open(ReportShow.class, toPaper);
        assertTrue(html((WebView) paper.findViewById(R.id.report_show_webview)).contains("offline_on.png"));
        tap(paper, R.id.report_show_offline);
        assertEquals("试卷离线成功", toast());
        // A second tap on the kept paper's button undoes the keeping, and its label returns to the
        // plain offline text.
        tap(paper, R.id.report_show_offline);
        assertEquals("离线", ((TextView) paper.findViewById(R.id.report_show_offline)).getText().toString());

        // Reopening the paper shows its question with offline_off.png, so undoing the paper also
        // cleared the mark of the question kept on its own at the start.
        ReportShow again = open(ReportShow.class, toPaper);
        assertTrue("the paper still marks its question kept", html((WebView) again.findViewById(R.id.report_show_webview)).contains("offline_off.png"));
    }
}
