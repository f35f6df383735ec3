/*
 * Checks the past-paper screens reached from home. The university-entrance and
 * senior-school-entrance screens use the same endpoint, told apart by the ss query value: "h" for
 * the first and "m" for the second. region and paper build a region's JSON with its reports. A
 * cell with one report opens ReportShow with its subject and id, a cell with several asks through
 * a dialog first, and a cell with none starts nothing and leaves a dialog showing.
 */
package zennelix.app.ystudy;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zennelix.app.bill.AppEntity;
import zennelix.app.ystudy.reportfilter.ReportScanActivity;
import zennelix.app.ystudy.reportfilter.ReportShow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

/** Job 49: the past papers of the university and the senior-school entrance exams. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class, qualifiers = "w360dp-h1400dp")
public class PastPaperTest extends StudyScreens {

    /**
     * Gives {"Name":name,"Reports":[...]}; with no reports the list is empty, as for 全国卷Ⅱ, whose
     * cells then open nothing.
     */
    private static String region(String name, String... reports) {
        return "{\"Name\":\"" + name + "\",\"Reports\":[" + String.join(",", reports) + "]}";
    }

    /**
     * A null tip leaves the Tip key out. A tip such as "（B卷）" adds it, and cells holding several
     * tipped reports then offer a choice between them.
     */
    private static String paper(int type, int subject, String id, String tip) {
        return "{\"type\":" + type + ",\"SubjectId\":" + subject + ",\"reportId\":\"" + id + "\"" + (tip == null ? "" : ",\"Tip\":\"" + tip + "\"") + "}";
    }

    /**
     * The subject and id are checked as the sid and id extras that ReportShow receives.
     */
    private static void assertPaper(int subject, String id, Intent intent) {
        assertStarted(ReportShow.class, intent);
        assertEquals(subject, intent.getIntExtra("sid", 0));
        assertEquals(id, intent.getStringExtra("id"));
    }

    @Test
    public void nationalProvincialAndCityPapersOpen() throws Exception {
        // 全国卷Ⅰ holds maths (subject 30) and a science report (type 4, subject 31). Tapping its
        // lizong cell opens a dialog whose 物理 entry starts g-wl.
        server.answer("GET", "/AppTag/BiyeReportZL", 200, "[" + region("全国卷Ⅰ", paper(2, 30, "g-li", null), paper(4, 31, "g-wl", null))
                + "," + region("全国卷Ⅱ") + "," + region("全国卷Ⅲ") + "," + region("江苏卷", paper(0, 30, "g-js", null)) + "," + region("北京卷") + "]");
        HomeActivity home = open(HomeActivity.class, new Intent().putExtra("isRunning", true));
        Activity gaokao = follow(tap(home, "高考真题"));
        assertEquals("h", server.lastRequest("/AppTag/BiyeReportZL").query.get("ss"));
        assertTrue(zennelix.app.start.Screen.texts(gaokao).contains("北京卷"));
        assertPaper(30, "g-li", tap(gaokao, R.id.quanguo1_mathli));
        assertPaper(30, "g-js", tap(gaokao, R.id.gaokao_jiangsu_math));
        tap(gaokao, R.id.quanguo1_lizong);
        assertPaper(31, "g-wl", tapDialog(gaokao, "物理"));
        // 全国卷Ⅱ has no reports, so the tap starts nothing and a dialog shows instead.
        assertNull(tap(gaokao, R.id.quanguo2_mathli));
        assertTrue(getLatestDialog().isShowing());
        // The year link starts the scan screen with 2015 as the y extra.
        Intent years = tap(gaokao, "2015数学");
        assertStarted(ReportScanActivity.class, years);
        assertEquals(2015, years.getIntExtra("y", 0));

        // This answer replaces the first one. The senior-school format is an object: TK lists
        // regions directly, and UNTK lists provinces, each with its cities.
        server.answer("GET", "/AppTag/BiyeReportZL", 200, "{\"TK\":[" + region("北京", paper(0, 20, "z-bj", null), paper(0, 27, "z-bj-a", "（A卷）"), paper(0, 27, "z-bj-b", "（B卷）"))
                + "],\"UNTK\":[{\"province\":\"山东\",\"gaokaoZhentis\":[" + region("济南", paper(0, 20, "z-jn", null)) + "," + region("青岛") + "]}]}");
        Activity zhongkao = follow(tap(home, "中考真题"));
        assertEquals("m", server.lastRequest("/AppTag/BiyeReportZL").query.get("ss"));
        tap(zhongkao, "北京");
        assertPaper(20, "z-bj", tap(zhongkao, "数学"));
        tap(zhongkao, "英语");
        // 北京's English has an A and a B report, so the dialog entry B卷 picks z-bj-b.
        assertPaper(27, "z-bj-b", tapDialog(zhongkao, "B卷"));
        tap(zhongkao, "山东");
        // Picking a city in the province dialog shows its header, lists the province's other
        // cities (青岛) and binds the subject cells to that city's reports.
        tapDialog(zhongkao, "济南");
        assertTrue(zennelix.app.start.Screen.texts(zhongkao).containsAll(java.util.Arrays.asList("山东省-济南市 2016年中考试卷", "青岛")));
        assertPaper(20, "z-jn", tap(zhongkao, "数学"));
    }
}
