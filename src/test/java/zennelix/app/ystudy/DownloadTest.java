/*
 * Tests the document download flow: QuesShow's more menu starts DownloadConfirm for a result,
 * which reads /Download/Info and shows the title, the points needed (NP) and the points left (MP).
 * With enough points the confirm button fetches /Download/File into the app's download folder and
 * marks the question's trace; with too few it leads to PayChooseActivity.
 */
package zennelix.app.ystudy;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import zennelix.app.bill.AppEntity;
import zennelix.app.buy.PayChooseActivity;
import zennelix.app.datebase.DTraces;
import zennelix.app.entity.Traces;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.user.DownloadedActivity;
import zennelix.app.ystudy.user.DownloadedPaperActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 40: a question downloaded as a document, and the download records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class DownloadTest extends QuesScreens {
    /**
     * NP 2 and MP 10 give the needed and remaining texts checked in the first test; the second
     * lowers MP to 1, below NP.
     */
    static final String INFO = "{\"S\":1,\"HD\":0,\"Title\":\"负数练习\",\"NP\":2,\"MP\":10,\"DC\":0,\"MC\":0,\"DCM\":5,\"MCM\":50}";

    @Test
    public void aQuestionIsSavedAsADocumentAndShowsInMyDownloads() throws Exception {
        server.answer("GET", "/Download/Info", 200, INFO);
        // The saved file takes its name, fushu.doc, from the Content-Disposition header.
        server.answer("GET", "/Download/File", 200, "DOC").header("Content-Type", "application/msword")
                .header("Content-Disposition", "attachment; filename=\"fushu.doc\"");
        QuesShow page = question();
        tap(page, R.id.ques_show_more);
        assertTrue(Screen.click(page.getWindow().getDecorView(), "下载"));
        DownloadConfirm confirm = follow(forResult(page));
        // rawQuery is compared whole, so the order of id, s, t and m matters too.
        assertEquals("id=" + Q1 + "&s=math&t=1&m=1", server.lastRequest("/Download/Info").rawQuery);
        assertTrue(Screen.texts(confirm).containsAll(Arrays.asList("负数练习", "下载所需优点：2", "您剩余的优点：10")));
        tap(confirm, R.id.dconfirm_submit);
        Screen.settle(500);
        File saved = new File(AppEntity.getInstance().Setting.SP_Download, "fushu.doc");
        assertArrayEquals("DOC".getBytes(), Files.readAllBytes(saved.toPath()));
        // After the download the question's trace in DTraces(7) has TDownload set to "1".
        assertEquals("1", new DTraces(7).Get(Q1, Traces.Type_Ques).TDownload);

        server.answer("GET", "/math/Download/List", 200, "{\"Pc\":1,\"Pi\":1,\"List\":[{\"ID\":\"d1\",\"Title\":\"负数练习\",\"CDate\":\"2020-01-02 10:00:00\",\"Type\":1}]}");
        DownloadedActivity mine = follow(tap(confirm, "我的下载"));
        assertTrue(Screen.texts(mine).containsAll(Arrays.asList("初中数学下载", "负数练习")));
        // The list asks for t=0, page 1, 20 per page.
        assertEquals("t=0&pi=1&ps=20", server.lastRequest("/math/Download/List").rawQuery);
        Activity all = follow(tap(mine, "全部科目"));
        assertEquals(DownloadedPaperActivity.class, all.getClass());
    }

    @Test
    public void tooFewPointsLeadToTheRecharge() throws Exception {
        // MP 1 against NP 2 turns the button into a recharge button, and tapping it starts
        // PayChooseActivity instead of downloading.
        server.answer("GET", "/Download/Info", 200, INFO.replace("\"MP\":10", "\"MP\":1"));
        DownloadConfirm confirm = open(DownloadConfirm.class, new Intent().putExtra("id", Q1).putExtra("s", "math").putExtra("t", 1));
        assertTrue(Screen.texts(confirm).contains("立即充值"));
        assertStarted(PayChooseActivity.class, tap(confirm, R.id.dconfirm_submit));
    }
}
