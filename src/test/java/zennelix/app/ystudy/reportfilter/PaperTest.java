/*
 * Checks the paper flows: the filter's type list loads from the common endpoint, its choices
 * become the report query and are kept for the next filter, and a failed type load still lets a
 * search run over every type. The last test opens one paper and drives its answer toggle, history
 * entry, note round trip through NotesReport and download menu.
 */
package zennelix.app.ystudy.reportfilter;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import zennelix.app.bill.AppEntity;
import zennelix.app.datebase.DHistory;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.DownloadConfirm;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.NotesReport;
import zennelix.app.ystudy.QuesScreens;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.SubjectNeeds;
import zennelix.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 37 and 38: papers found by region, year and type, and one paper with its answers, notes and tools. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class PaperTest extends QuesScreens {

    @Test
    public void aTypeOfPaperFromTheHomeScreenIsListedAndOpens() throws Exception {
        // Types arrive as Key and Value pairs; the chosen Value's Key is what the report query
        // sends as s.
        server.answer("GET", "/v1/math/common", 200, "[{\"Key\":6,\"Value\":\"中考真题\"},{\"Key\":12,\"Value\":\"期中\"}]");
        server.answer("GET", "/v1/math/report", 200, "{\"PageIndex\":1,\"Count\":1,\"TotalPage\":1,\"Data\":[{\"Subject\":20,\"ID\":\""
                + R1 + "\",\"Title\":\"2020年北京市中考数学试卷\"}]}");
        SubjectNeeds needs = follow(tap(open(HomeActivity.class, new Intent().putExtra("isRunning", true)), "试卷查询"));
        tap(needs, R.id.grade_filter_cz);
        ReportFilterActivity filter = follow(tap(needs, "初中数学"));
        pick(filter.findViewById(R.id.report_filter_type), "中考真题");
        pick(filter.findViewById(R.id.report_filter_term), "下学期");

        ReportScanActivity list = follow(tap(filter, R.id.report_filter_btn));
        StubServer.Request sent = server.lastRequest("/v1/math/report");
        // s is the chosen type's key and t 2 the chosen second term; g and pi are not picked in
        // this test.
        assertEquals(Arrays.asList("6", "7", "2", "1"),
                Arrays.asList(sent.query.get("s"), sent.query.get("g"), sent.query.get("t"), sent.query.get("pi")));
        // The row is found by the title without its leading 2020年 part.
        assertTrue(Screen.texts(list).containsAll(Arrays.asList("搜索结果(约1份)", "北京市中考数学试卷")));
        Intent paper = tap(list, "北京市中考数学试卷");
        assertStarted(ReportShow.class, paper);
        // The paper screen gets the entry's Subject and ID as sid and id.
        assertEquals(20, paper.getIntExtra("sid", 0));
        assertEquals(R1, paper.getStringExtra("id"));
        assertTrue(Screen.texts(open(ReportFilterActivity.class, new Intent().putExtra("subject", "math").putExtra("subjectID", 20)))
                .containsAll(Arrays.asList("中考真题", "下学期")));
    }

    @Test
    public void whenThePaperTypesFailToLoadTheFilterStillListsPapersOfEveryType() throws Exception {
        // No types reply is scripted, so opening the filter ends in the load-failure toast.
        ReportFilterActivity filter = open(ReportFilterActivity.class, new Intent().putExtra("subject", "math").putExtra("subjectID", 20));
        assertEquals("tp=2&pd=&g=", server.lastRequest("/v1/math/common").rawQuery);
        assertEquals("亲亲！数据加载失败，请刷新重试", toast());
        Intent list = tap(filter, R.id.report_filter_btn);
        assertStarted(ReportScanActivity.class, list);
        // With no type chosen the list is started with s 0.
        assertEquals(0, list.getIntExtra("s", -1));
    }

    @Test
    public void aPaperShowsItsQuestionsTogglesItsAnswersTakesANoteAndOffersItsDownload() throws Exception {
        server.answer("GET", "/math/AppTag/GetReport/" + R1, 200, "{\"Report\":" + RJ + ",\"FID\":\"\",\"NID\":\"\",\"Notes\":\"\",\"CCount\":0}");
        ReportShow paper = open(ReportShow.class, new Intent().putExtra("sid", 20).putExtra("id", R1));
        paper.onWindowFocusChanged(true);
        WebView web = paper.findViewById(R.id.report_show_webview);
        String html = html(web);
        assertTrue(html.contains("一、选择题") && html.contains("ShowQues('" + Q1 + "','math', true)"));
        assertTrue(Screen.texts(paper).contains("2020年北京市中考数学试卷"));
        // Opening the paper adds one row to the history DHistory(7) reads.
        assertEquals(1, new DHistory(7).Count());
        tap(paper, R.id.report_show_answer);
        // Showing answers calls ShowAnswerA(1) in the page and relabels the button for hiding
        // them.
        assertEquals("javascript:ShowAnswerA(1)", shadowOf(web).getLastLoadedUrl());
        assertTrue(Screen.texts(paper).contains("隐藏答案"));

        // ENotes starts NotesReport for a result; the note replies are scripted after it but
        // before follow opens the note screen.
        paper.ENotes();
        server.answer("GET", "/AppTag/NotesGet", 200, "{\"ID\":\"\",\"Body\":\"\"}");
        server.answer("POST", "/AppTag/NotesAdd", 200, "{\"Succ\":1,\"NID\":\"n2\"}");
        NotesReport note = follow(forResult(paper));
        ((android.widget.EditText) note.findViewById(R.id.notesreport_content)).setText("第3题很难，考前要再复习");
        tap(note, "提交");
        assertEquals("2", server.lastRequest("/AppTag/NotesAdd").form.get("rq"));
        // Returning the note's result makes the paper keep its text and call GetNotes in the page.
        returnTo(paper, note);
        assertEquals("第3题很难，考前要再复习", paper.Notes());
        assertEquals("javascript:GetNotes()", shadowOf(web).getLastLoadedUrl());

        tap(paper, R.id.report_show_more);
        // The More control opens a menu, and clicking its download item must find that item.
        assertTrue(Screen.click(paper.getWindow().getDecorView(), "下载"));
        Intent download = forResult(paper);
        assertStarted(DownloadConfirm.class, download);
        assertEquals(2, download.getIntExtra("t", 0));
    }
}
