/*
 * Walks the paper basket from the bag's 组卷中心 to a saved, finished, shown and listed paper, with
 * every endpoint answered before the first screen opens. No JavaScript runs in the editing page,
 * so the test calls Html2Paper itself with the JSON that TPJson would hand over. Its second
 * argument chooses the action: 2 saves at once, and 3 asks first and finishes after 确定. The second
 * test gives the basket no groups and expects the empty message and a way to pick questions.
 */
package zennelix.app.ystudy;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.exam.ExamTrainActivity;
import zennelix.app.ystudy.quesfilter.QuesFilterActivity;
import zennelix.app.ystudy.user.PCenterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 46: the paper maker, from the bag's 组卷中心 to the finished paper and my papers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class, qualifiers = "w360dp-h1400dp")
public class PaperMakerTest extends StudyScreens {
    /**
     * One paper id flows through the basket fetch, the saved JSON, the Get/{id} show request and
     * the list item's pid extra.
     */
    static final String PID = "pppppppp-0000-0000-0000-000000000001";
    /**
     * Two groups with one question each: a choice question whose content later appears on the
     * shown paper, and an answer question.
     */
    static final String PAPER = "{\"ID\":\"" + PID + "\",\"Title\":\"我的试卷\",\"Subject\":20,\"CreateDate\":\"2016-12-01T10:00:00\",\"MData\":2,\"Groups\":["
            + "{\"Key\":\"一、选择题\",\"Value\":[{\"ID\":\"11111111-1111-1111-1111-111111111111\",\"Subject\":20,\"Cate\":1,\"Content\":\"2+3=（ ）\",\"Options\":[\"4\",\"5\"],\"Answers\":[\"1\"]}]},"
            + "{\"Key\":\"二、解答题\",\"Value\":[{\"ID\":\"11111111-1111-1111-1111-111111111112\",\"Subject\":20,\"Cate\":9,\"Content\":\"解方程 x+1=2\"}]}]}";
    // what the page's TPJson hands to Html2Paper after the title was edited
    static final String EDITED = "{\"Title\":\"期中复习卷\",\"Groups\":[{\"Key\":\"一、选择题\",\"Value\":[{\"ID\":\"11111111-1111-1111-1111-111111111111\"}]},"
            + "{\"Key\":\"二、解答题\",\"Value\":[{\"ID\":\"11111111-1111-1111-1111-111111111112\"}]}]}";

    @Test
    public void theBasketIsSavedFinishedShownAndListed() throws Exception {
        server.answer("GET", "/math/PaperMaker/get", 200, PAPER);
        server.answer("POST", "/math/PaperMaker/Save", 200, "{\"S\":1}");
        server.answer("POST", "/math/PaperMaker/Finish", 200, "{\"S\":1}");
        // The show and list answers carry the edited title, so the finished paper and my papers
        // both read 期中复习卷.
        server.answer("GET", "/math/PaperMaker/Get/" + PID, 200, PAPER.replace("我的试卷", "期中复习卷"));
        server.answer("GET", "/math/PaperMaker/List", 200, "{\"Pc\":1,\"Pi\":1,\"List\":[" + PAPER.replace("我的试卷", "期中复习卷") + "]}");
        Activity subjects = follow(tap(open(PCenterActivity.class, new Intent()), "组卷中心"));
        PaperEdit basket = follow(tap(subjects, R.id.subject_paper_basket));
        String page = html((WebView) basket.findViewById(R.id.pager_edit_webview));
        assertTrue(page.contains("<div id=\"ptitle\" contenteditable=\"true\">我的试卷</div>"));
        assertTrue(page.contains("一、选择题") && page.contains("解方程 x+1=2"));

        tap(basket, "保存");
        // Tapping 保存 only asks the page for its JSON through a javascript: URL; nothing is posted
        // until Html2Paper is called.
        assertEquals("javascript:TPJson(2)", shadowOf((WebView) basket.findViewById(R.id.pager_edit_webview)).getLastLoadedUrl());
        // EDITED has no ID, yet the saved pd JSON holds PID, so the id comes from the basket
        // fetched earlier and the title comes from EDITED.
        basket.Html2Paper(EDITED, 2);
        Screen.settle(800);
        JSONObject saved = new JSONObject(server.lastRequest("/math/PaperMaker/Save").form.get("pd"));
        assertEquals(PID, saved.getString("ID"));
        assertEquals("期中复习卷", saved.getString("Title"));
        assertEquals("暂存成功，请及时下载以免丢失", toast());

        // Mode 3 posts nothing by itself; the finish request and the PaperShow start wait for the
        // dialog's 确定.
        basket.Html2Paper(EDITED, 3);
        PaperShow paper = follow(tapDialog(basket, "确定"));
        assertTrue(server.lastRequest("/math/PaperMaker/Finish").form.get("pd").contains("期中复习卷"));
        assertTrue(Screen.texts(paper).contains("期中复习卷"));
        assertTrue(html((WebView) paper.findViewById(R.id.pager_show_webview)).contains("2+3="));
        // 在线练习 on the shown paper starts the exam trainer.
        assertStarted(ExamTrainActivity.class, tap(paper, "在线练习"));

        // The subjects activity built earlier is still alive, so its my-papers item can be tapped
        // after the basket flow.
        Activity mine = follow(tap(subjects, R.id.subject_paper));
        assertTrue(Screen.texts(mine).contains("2016-12-01 10:00，共2题"));
        // Tapping a listed paper passes its ID as the pid extra.
        assertEquals(PID, tap(mine, "期中复习卷").getStringExtra("pid"));
    }

    @Test
    public void anEmptyBasketSaysSoAndLeadsToPickingQuestions() throws Exception {
        // An empty Groups array is enough to make the basket refuse to build a paper.
        server.answer("GET", "/math/PaperMaker/get", 200, "{\"ID\":\"" + PID + "\",\"Title\":\"我的试卷\",\"Subject\":20,\"Groups\":[]}");
        Activity subjects = follow(tap(open(PCenterActivity.class, new Intent()), "组卷中心"));
        PaperEdit basket = follow(tap(subjects, R.id.subject_paper_basket));
        assertTrue(Screen.texts(basket).contains("当前组卷车为空，不能组卷，请挑题后进行组卷"));
        assertStarted(QuesFilterActivity.class, tap(basket, "去挑题"));
    }
}
