/*
 * Checks the chemical-equation screen opened from the home screen's tools. The first test answers
 * the equation list with 120 entries and expects the sync toast and the first equation on the
 * page. It then expects a text search to narrow the page to the water equation. The equation's
 * detail dialog must show its fields and send a correction to /AppTag/Suggest, and a second visit
 * must show water in the ceq div without fetching again. The second test registers no answer for
 * the list, so it expects the failure toast and a new fetch on the next visit.
 */
package zennelix.tools;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.widget.SearchView;
import zennelix.app.ystudy.R;
import zennelix.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 66: chemical equations from the home screen's tools; the first visit fetches them from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class ChemicalEquationTest extends ToolScreens {
    /**
     * The paragraph the page is expected to render for the sixth entry of equations(): SID 6,
     * 2H2+O2, joiner ═ and 2H2O, with the SID passed to ShowEQ as a quoted string.
     */
    private static final String WATER = "<p onclick=\"ShowEQ('6')\">2H2+O2═2H2O</p>";

    @Test
    public void theFirstVisitSyncsAndListsThemAndAFavouriteIsWhatTheNextVisitShows() {
        // Registered before the screen opens, so its first-visit request is answered with 120
        // equations, the sixth of them water.
        server.answer("GET", "/AppTag/ChemicalFormula", 200, equations(120));
        // Registered up front so the correction submitted from the detail dialog later in this
        // test gets a 200 reply with body 1.
        server.answer("POST", "/AppTag/Suggest", 200, "1");
        ChemicalEquationActivity first = fromHome("化学方程式", ChemicalEquationActivity.class);
        assertEquals("吼吼！化学式同步成功，请尽情享用吧", ShadowToast.getTextOfLatestToast());
        // Index 0 of equations() gives SID 1 and C0+O2═CO2, so the unfiltered list is on the page
        // right after the sync.
        assertTrue(page(first).contains("<p onclick=\"ShowEQ('1')\">C0+O2═CO2</p>"));

        SearchView search = (SearchView) first.findViewById(R.id.chemical_equation_search_view);
        search.setText("H2");
        search.performClick();
        // Only index 5 has H2 in it, since every other entry is C<i>+O2 and CO2, so the ceq div
        // must hold the water paragraph and nothing else.
        assertTrue(page(first).contains("<div id=\"ceq\">" + WATER + "</div>"));
        // Two terms split by a full-width comma; both occur in water, so the search must still
        // find only that equation.
        search.setText("H2，O2");
        search.performClick();
        // The latest toast is still the sync one unless the search raised the not-found toast, so
        // this catches a search that found nothing.
        assertNotEquals("抱歉，没有找到与您查询相关的化学式", ShadowToast.getTextOfLatestToast());
        assertTrue(page(first).contains("<div id=\"ceq\">" + WATER + "</div>"));

        // Called directly with the SID, as the page's onclick does, so the test needs no
        // JavaScript.
        first.ShowEQ("6");
        Dialog detail = ShadowDialog.getLatestDialog();
        // texts lays the dialog out and gathers its visible texts depth first, so index 0 is the
        // topmost text, the equation itself.
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertEquals("2H2+O2═2H2O", shown.get(0));
        // Every equation is built with Phe 淡蓝色火焰, which the dialog shows after the 现象： label.
        assertTrue(shown.contains("现象：淡蓝色火焰"));
        assertTrue(Screen.click(detail.getWindow().getDecorView(), "点击收藏"));
        ((EditText) detail.findViewById(R.id.chemical_show_discuss)).setText("生成物应标注状态");
        assertTrue(Screen.click(detail.getWindow().getDecorView(), "提交纠错"));
        // The submit's reply and toast are checked only after this settle.
        Screen.settle(800);
        assertEquals("数据提交成功", ShadowToast.getTextOfLatestToast());
        StubServer.Request sent = server.lastRequest("/AppTag/Suggest");
        // Field b joins a heading, the equation line and the typed comment with newlines.
        assertEquals("化学式纠错\n化学式：2H2+O2═2H2O\n评论内容：生成物应标注状态", sent.form.get("b"));
        assertEquals("28", sent.form.get("c"));

        // A fresh home screen and equation screen; the favourite marked above is what this visit
        // must show.
        ChemicalEquationActivity again = fromHome("化学方程式", ChemicalEquationActivity.class);
        assertTrue(page(again).contains("<div id=\"ceq\">" + WATER + "</div>"));
        // One request in total proves the second visit used what the first one synced.
        assertEquals(1, count("/AppTag/ChemicalFormula"));
    }

    @Test
    public void aFailedSyncAsksToCheckTheNetworkAndTriesAgainNextVisit() {
        // No answer is registered for /AppTag/ChemicalFormula in this test, so the sync must
        // report failure.
        fromHome("化学方程式", ChemicalEquationActivity.class);
        assertEquals("化学式同步失败，请检查您的网路", ShadowToast.getTextOfLatestToast());
        fromHome("化学方程式", ChemicalEquationActivity.class);
        // A failed sync is not remembered as done: each visit asks again.
        assertEquals(2, count("/AppTag/ChemicalFormula"));
    }

    /**
     * Counts the requests StubServer recorded whose path equals the given one exactly.
     */
    private int count(String path) {
        int n = 0;
        for (StubServer.Request r : server.requests()) {
            n += r.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    private static String page(ChemicalEquationActivity screen) {
        WebView web = (WebView) screen.findViewById(R.id.chemical_equation_webview);
        // Only HTML handed to loadDataWithBaseURL is seen; the page the test reads is the last
        // such call.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** n equations as the server lists them; the sixth makes water. */
    private static String equations(int n) {
        // A JSON array written by hand; a comma goes before every entry except the first.
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < n; i++) {
            // For i = 0 this gives C0+O2 and CO2; for i = 5 it gives 2H2+O2 and 2H2O, the WATER
            // entry.
            String[] eq = i == 5 ? new String[]{"2H2+O2", "2H2O"} : new String[]{"C" + i + "+O2", "CO2"};
            // SID is i + 1, so index 5 has SID 6, the value WATER and ShowEQ("6") use.
            sb.append(i > 0 ? "," : "").append("{\"SID\":").append(i + 1)
                    .append(",\"SLevel\":1,\"RType\":\"化合反应\",\"Rea\":\"").append(eq[0])
                    .append("\",\"Joi\":\"═\",\"Pro\":\"").append(eq[1])
                    .append("\",\"Cne\":\"\",\"Con\":\"点燃\",\"Phe\":\"淡蓝色火焰\",\"Trim\":\"\",\"Use\":\"\",\"Remark\":\"\"}");
        }
        return sb.append("]").toString();
    }
}
