package zennelix.app.ystudy.discuss;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import org.junit.Test;

import zennelix.app.start.Screen;
import zennelix.app.ystudy.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 58: browse asked questions from home, filter them by grade and subject, and open one; job 74: an answer's picture comes through NetworkImageGetter. */
public class DiscussionBrowseTest extends DiscussScreens {

    @Test
    public void homeOpensTheQuestionsWhichFilterByGradeAndSubjectAndARowShowsTheQuestionWithItsAnswers() {
        server.answer("GET", "/QAA/QList*", 200, page(ask(9, "小红")));
        String picture = "http://127.0.0.1:" + server.getPort() + "/wenda/p1.png";
        server.answer("GET", "/QAA/QInfo", 200, info(9, 0).replace("180度", "180度<img src='" + picture + "'>"));
        server.answer("GET", "/wenda/p1.png", 200, Screen.picture(60, 40, 0xFF336699, Bitmap.CompressFormat.PNG));
        HomeActivity home = open(HomeActivity.class, new Intent().putExtra("isRunning", true));
        tap(home, "问答讨论");
        DiscussionActivity discussion = next(home, DiscussionActivity.class);
        assertShows(discussion, "爱提问", "请选择年级学科");

        tap(discussion, "回答");
        settle();
        assertEquals("sj=all&g=0&pi=1&ps=10", server.lastRequest("/QAA/QListQiangDa").rawQuery);
        assertShows(discussion, "全部问题", "有奖抢答", "高分悬赏", "更多问题", "小红", "三角形内角和是多少度？", "初中数学", "5优点");

        tap(discussion, "全部问题");
        tap(popup().getContentView(), "八年级");
        tap(popup().getContentView(), "物理");
        tap(popup().getContentView(), "确定");
        settle();
        assertEquals("sj=physics&g=8&pi=1&ps=10", server.lastRequest("/QAA/QListQiangDa").rawQuery);
        assertShows(discussion, "八年级物理");

        tap(discussion, "三角形内角和是多少度？");
        DiscussionDetailsActivity details = next(discussion, DiscussionDetailsActivity.class);
        settle();
        assertEquals("id=" + ASK_ID + "&pi=1&ps=10", server.lastRequest("/QAA/QInfo").rawQuery);
        assertShows(details, "小红的提问", "关注", "三角形内角和是多少度？", "小刚", "180度\uFFFC", "我来回答");
        TextView answer = (TextView) shown(details.getWindow().getDecorView(), "180度\uFFFC");
        ImageSpan image = ((Spanned) answer.getText()).getSpans(0, answer.length(), ImageSpan.class)[0];
        assertTrue(image.getDrawable().getCurrent() instanceof BitmapDrawable);
        assertEquals(60, image.getDrawable().getBounds().width());
    }
}
