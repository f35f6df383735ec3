/*
 * Tests corrections with the QuesScreens helpers: a question page's EDiscuss starts ReviewQues for
 * a result, a paper page's EDiscuss starts ReviewReport, and both kinds end up in the list
 * ReviewActivity's first tab renders as HTML. The second test fills the DReview store directly to
 * check how a full first page lets more be appended.
 */
package zennelix.app.ystudy;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.util.Date;

import zennelix.app.bill.AppEntity;
import zennelix.app.datebase.DReview;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.reportfilter.ReportShow;
import zennelix.app.ystudy.user.PCenterActivity;
import zennelix.app.ystudy.user.Review;
import zennelix.app.ystudy.user.ReviewActivity;
import zennelix.app.ystudy.user.ReviewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 34: corrections of a question and of a paper, and the bag's list of them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class CorrectionTest extends QuesScreens {

    static void write(android.app.Activity screen, int box, String text) {
        EditText edit = screen.findViewById(box);
        shadowOf(screen).setCurrentFocus(edit);  // the box typed in has the focus
        edit.setText(text);
    }

    @Test
    public void aQuestionCorrectionIsSentKeptAndListedAndAPaperCorrectionNeedsTenCharacters() throws Exception {
        QuesShow page = question();
        page.EDiscuss();
        // follow opens the screen the page started for a result, so returnTo can later hand the
        // result back to page.
        ReviewQues review = follow(forResult(page));
        write(review, R.id.reviewques_content, "答案应为B");
        server.answer("POST", "/math/AppTag/QuesDiscussAdd", 200, "{\"Succ\":1}");
        tap(review, "提交");
        assertEquals("纠错提交成功", toast());
        // The whole form map's text is compared, so rid, content, type 3 and score 5 are fixed
        // along with the order the map lists them in.
        assertEquals("{rid=" + Q1 + ", content=答案应为B, type=3, score=5}", server.lastRequest("/math/AppTag/QuesDiscussAdd").form.toString());
        // Handing the result back makes the page read its discussion again, and Discuss() must
        // then give the expected value.
        returnTo(page, review);
        assertEquals("the discussion is read again", "\u3a6d", page.Discuss());

        server.answer("GET", "/math/AppTag/GetReport/" + R1, 200, "{\"Report\":" + RJ + "}");
        ReportShow paper = open(ReportShow.class, new Intent().putExtra("sid", 20).putExtra("id", R1));
        assertTrue(html((WebView) paper.findViewById(R.id.report_show_webview)).contains("onclick=\"EDiscuss()\""));
        paper.EDiscuss();
        ReviewReport whole = follow(shadowOf(paper).getNextStartedActivity());
        write(whole, R.id.reviewreport_content, "第3题答案有误");
        tap(whole, "提交");
        // The seven characters typed fall short, the toast asks for 3 more, which matches a
        // minimum of ten; the next text is long enough and is sent.
        assertEquals("亲!字数不够再戳几个吧，还差3个哦", toast());
        write(whole, R.id.reviewreport_content, "第3题的答案应当是B而不是C");
        server.answer("POST", "/v1/math/review", 200, "1");
        tap(whole, "提交");
        // The body is read as text, its first character dropped, the rest URL-decoded and parsed
        // as one JSON object.
        JSONObject sent = new JSONObject(URLDecoder.decode(server.lastRequest("/v1/math/review").bodyText().substring(1), "UTF-8"));
        // RID and Type are joined so one check covers both; a paper correction carries Type 4
        // where the question's form had type 3.
        assertEquals(R1 + " 4", sent.getString("RID") + " " + sent.getInt("Type"));
        assertTrue(whole.isFinishing());

        ReviewActivity list = follow(tap(open(PCenterActivity.class, null), R.id.pcenter_item1_error));
        stage(list, "初中");
        ReviewFragment maths = (ReviewFragment) tab(list, R.id.video_download_pager, 0);
        String html = html((WebView) maths.getView().findViewById(R.id.my_note_webview));
        // Both corrections, the question's and the paper's, are listed in the same first tab.
        assertTrue(html.contains("答案应为B") && html.contains("第3题的答案应当是B而不是C"));
    }

    @Test
    public void aFullPageOfCorrectionsLetsTheNextPageBeLoaded() {
        DReview store = new DReview();
        // Twelve corrections with CDate 1,000,000 ms apart, so their order by date is fixed.
        for (int i = 0; i < 12; i++) {
            Review r = new Review();
            r.Type = 1;
            r.RID = Q1;
            r.Subject = 20;
            r.UserID = 7;
            r.Content = "纠错" + i;
            r.CDate = new Date(1000000L * i);
            store.Add(r);
        }
        AppEntity.getInstance().Habit.PJHCNeeds.add(2);
        ReviewActivity list = open(ReviewActivity.class, null);
        ReviewFragment maths = (ReviewFragment) tab(list, R.id.video_download_pager, 0);
        WebView web = maths.getView().findViewById(R.id.my_note_webview);
        // ShowMore loads javascript:AppendMore() into the same WebView instead of reloading the
        // page.
        maths.ShowMore();
        Screen.settle(300);
        assertEquals("javascript:AppendMore()", shadowOf(web).getLastLoadedUrl());
        // contains("纠错1") would also match 纠错10, so the second half does the real work: the next
        // page must leave out 纠错11.
        assertTrue(maths.MoreHtml().contains("纠错1") && !maths.MoreHtml().contains("纠错11"));
    }
}
