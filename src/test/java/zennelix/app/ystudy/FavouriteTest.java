/*
 * Tests favourites: the star on QuesShow starts a folder chooser for a result, choosing a folder
 * posts to /math/Favorite/Add, and the returned favourite ID becomes the TFavorite of the
 * question's trace in DTraces(7). FavoriteFilterActivity lists the folders and opens a folder's
 * question or paper list, and the list's mark calls Delete with the favourite ID and clears that
 * trace again.
 */
package zennelix.app.ystudy;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zennelix.app.bill.AppEntity;
import zennelix.app.datebase.DTraces;
import zennelix.app.entity.Traces;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.reportfilter.ReportShow;
import zennelix.app.ystudy.user.FavoriteFilterActivity;
import zennelix.app.ystudy.user.FavoriteQuesActivity;
import zennelix.app.ystudy.user.FavoriteReportActivity;
import zennelix.app.ystudy.user.PCenterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 35: a question kept in a favourites folder, and the bag's folders of questions and papers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class FavouriteTest extends QuesScreens {
    /**
     * Two distinct fixed IDs so the folder ID and the favourite ID cannot be mistaken for each
     * other in the checks.
     */
    static final String FOLDER = "ffffffff-0000-0000-0000-000000000001";
    static final String FAV = "eeeeeeee-0000-0000-0000-000000000001";

    @Test
    public void aQuestionGoesIntoAFolderIsListedThereAndItsMarkTakesItOutAgain() throws Exception {
        server.answer("GET", "/math/Favorite/GetFolder", 200, "[{\"ID\":\"" + FOLDER + "\",\"Name\":\"错题\",\"Count\":1}]");
        server.answer("POST", "/math/Favorite/Add", 200, "{\"S\":1,\"ID\":\"" + FAV + "\"}");
        QuesShow page = question();
        page.findViewById(R.id.ques_show_fav).performClick();
        Activity folders = follow(forResult(page));
        // The folder row reads as Name followed by Count in full-width brackets, built from the
        // GetFolder answer.
        tap(folders, "错题（1）");
        // ft=0 marks a question favourite; the paper folders in the second test are read with
        // ft=1.
        assertEquals("{id=" + Q1 + ", c=" + FOLDER + ", ft=0}", server.lastRequest("/math/Favorite/Add").form.toString());
        returnTo(page, folders);
        assertEquals(FAV, new DTraces(7).Get(Q1, Traces.Type_Ques).TFavorite);

        // Reuses QJ with its ID swapped for the favourite ID and Q1 moved into RID, so the list
        // entry is keyed by favourite and points to the question.
        server.answer("GET", "/math/Favorite/GetQuesList", 200, "{\"C\":1,\"Pc\":1,\"Pi\":1,\"Q\":["
                + QJ.replace("\"ID\":\"" + Q1 + "\"", "\"ID\":\"" + FAV + "\",\"RID\":\"" + Q1 + "\"") + "]}");
        FavoriteFilterActivity bag = follow(tap(open(PCenterActivity.class, null), "试题收藏"));
        stage(bag, "初中");
        FavoriteQuesActivity listed = follow(tap(bag, "错题（1）"));
        // Questions of the folder are asked for 10 per page, starting at page 1.
        assertEquals("fid=" + FOLDER + "&pi=1&ps=10", server.lastRequest("/math/Favorite/GetQuesList").rawQuery);
        // The listed question's HTML shows it as a favourite.
        assertTrue(html((WebView) listed.findViewById(R.id.ques_fav_webview)).contains("fav_on.png"));

        server.answer("GET", "/math/Favorite/Delete", 200, "{\"S\":1,\"ID\":\"" + FAV + "\"}");
        // Called directly as the list page's script would; the Delete request is sent with the
        // favourite ID, not the question ID.
        listed.Ques_Favorite(Q1, "math");
        Screen.settle(1000);
        assertEquals("id=" + FAV, server.lastRequest("/math/Favorite/Delete").rawQuery);
        // After deletion the trace's TFavorite is the empty string.
        assertEquals("", new DTraces(7).Get(Q1, Traces.Type_Ques).TFavorite);
    }

    @Test
    public void aFavouritePaperOpensFromItsFolder() throws Exception {
        server.answer("GET", "/math/Favorite/GetFolder", 200, "[{\"ID\":\"" + FOLDER + "\",\"Name\":\"真题\",\"Count\":1}]");
        server.answer("GET", "/math/Favorite/GetReportList", 200, "{\"C\":1,\"Pc\":1,\"Q\":[{\"Subject\":20,\"Content\":\"2020年北京市中考数学试卷\",\"RID\":\""
                + R1 + "\",\"ID\":\"" + FAV + "\"}]}");
        AppEntity.getInstance().Habit.PJHCNeeds.add(2);
        // Opening with extra ft=1 makes the folder request ask for paper folders.
        FavoriteFilterActivity bag = open(FavoriteFilterActivity.class, new Intent().putExtra("ft", 1));
        assertEquals("ft=1", server.lastRequest("/math/Favorite/GetFolder").rawQuery);
        FavoriteReportActivity papers = follow(tap(bag, "真题（1）"));
        Intent paper = tap(papers, "北京市中考数学试卷");
        assertStarted(ReportShow.class, paper);
        assertEquals(R1, paper.getStringExtra("id"));
        // Opening the paper from its folder leaves the favourite ID in the paper's trace of type
        // Type_Report.
        assertEquals(FAV, new DTraces(7).Get(R1, Traces.Type_Report).TFavorite);
    }
}
