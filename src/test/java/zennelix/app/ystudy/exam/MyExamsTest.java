package zennelix.app.ystudy.exam;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.StudyScreens;
import zennelix.app.ystudy.user.PCenterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 44, the score report, and job 45, my exams in the bag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class MyExamsTest extends StudyScreens {
    static final String LIST = "{\"Count\":2,\"PageIndex\":1,\"TotalPage\":1,\"Data\":["
            + "{\"ID\":\"e-1\",\"Subject\":20,\"Title\":\"第一章练习\",\"Status\":2,\"Begin\":\"2016-12-01 10:00:00\",\"Groups\":[]},"
            + "{\"ID\":\"e-2\",\"Subject\":20,\"Title\":\"第二章练习\",\"Status\":8,\"Begin\":\"2016-12-02 10:00:00\",\"MC\":{\"1\":[4,3]},\"Groups\":[]}]}";
    static final String DONE = "{\"ID\":\"e-2\",\"Subject\":20,\"Title\":\"第二章练习\",\"Status\":8,\"Groups\":[{\"Key\":\"一、选择题\",\"Value\":["
            + "{\"ID\":\"11111111-1111-1111-1111-111111111111\",\"Subject\":20,\"Cate\":1,\"Content\":\"2+3=（ ）\",\"Options\":[\"4\",\"5\"],\"Answers\":[\"1\"],\"UserAnswers\":[\"1\"]},"
            + "{\"ID\":\"11111111-1111-1111-1111-111111111112\",\"Subject\":20,\"Cate\":1,\"Content\":\"2×3=（ ）\",\"Options\":[\"5\",\"6\"],\"Answers\":[\"1\"],\"UserAnswers\":[\"0\"]}]}]}";

    @Test
    public void anUnfinishedExamIsResumedAndThenShownDone() throws Exception {
        server.answer("GET", "/v1/math/exam", 200, LIST);
        ExamMyActivity exams = follow(tap(open(PCenterActivity.class, new Intent()), R.id.pcenter_item1_exam));
        assertTrue(Screen.texts(exams).containsAll(java.util.Arrays.asList("初中", "数学", "第一章练习", "未完成", "第二章练习", "75分")));

        Screen.click(exams.getWindow().getDecorView(), "第一章练习");
        ShadowActivity.IntentForResult resume = shadowOf(exams).getNextStartedActivityForResult();
        assertEquals("e-1", resume.intent.getStringExtra("id"));
        server.answer("GET", "/v1/math/exam", 200, DONE.replace("\"Status\":8", "\"Status\":2"));
        ExamTrainActivity train = follow(resume.intent);
        assertEquals("e-1", server.lastRequest("/v1/math/exam").query.get("id"));
        server.answer("POST", "/math/ExamNew/Save", 200, DONE);
        assertStarted(ExamReportActivity.class, tap(train, "交卷"));

        shadowOf(exams).receiveResult(resume.intent, shadowOf(train).getResultCode(), shadowOf(train).getResultIntent());
        Screen.settle(100);
        assertTrue(Screen.texts(exams).contains("0分"));
        assertTrue(!Screen.texts(exams).contains("未完成"));
    }

    @Test
    public void aDoneExamShowsItsScoreItsQuestionsAndRetriesTheWrongOnes() throws Exception {
        server.answer("GET", "/v1/math/exam", 200, LIST);
        ExamMyActivity exams = open(ExamMyActivity.class, new Intent());
        server.answer("GET", "/v1/math/exam", 200, DONE);
        server.answer("GET", "/math/AppTag/GetQues/*", 200, "{\"Ques\":null,\"FID\":\"\",\"Notes\":\"\",\"CCount\":0,\"Report\":[]}");
        ExamReportActivity report = follow(tap(exams, "第二章练习"));
        assertEquals("e-2", server.lastRequest("/v1/math/exam").query.get("id"));
        assertTrue(Screen.texts(report).containsAll(java.util.Arrays.asList("练习报告", "第二章练习", "50")));

        tap(report, "查看解析");
        ViewPager pages = report.findViewById(R.id.exam_report_view_pager);
        assertEquals(0, pages.getCurrentItem());
        assertTrue(html((WebView) pages.getChildAt(0)).contains("2+3="));
        assertEquals("1", server.lastRequest("/math/AppTag/GetQues/11111111-1111-1111-1111-111111111111").query.get("s"));

        pages.setCurrentItem(2);
        Intent retry = tap(report, "错题重练");
        JSONObject ea = new JSONObject(retry.getStringExtra("ea"));
        assertEquals("3", ea.getString("tp"));
        assertEquals("e-2", ea.getString("p1"));
        assertEquals("true", ea.getString("er"));
    }
}
