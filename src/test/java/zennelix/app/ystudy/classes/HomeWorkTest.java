package zennelix.app.ystudy.classes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;


import zennelix.app.ystudy.SubjectNeeds;
import zennelix.app.ystudy.exam.ExamReportActivity;
import zennelix.app.ystudy.exam.ExamTrainActivity;
import zennelix.app.ystudy.user.PCenterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 57: a student's homework, from the bag: pending work opens practice, done work its report. */
public class HomeWorkTest extends ClassScreens {

    @Test
    public void pendingHomeworkIsPractisedAndThenShownDoneWhileDoneHomeworkOpensItsReport() {
        server.answer("GET", "/math3/Homework/Mine", 200, page(
                "{\"ID\":\"h1\",\"Title\":\"分数练习\",\"Status\":2,\"HBDate\":\"2024-03-01T12:00:00\",\"HEDate\":\"2024-03-04T12:00:00\"}",
                "{\"ID\":\"h2\",\"Title\":\"小数练习\",\"Status\":1}", "{\"ID\":\"h3\",\"Title\":\"乘法练习\",\"Status\":3}"));
        server.answer("GET", "/math3/Homework/open/h1", 200, "{\"ID\":\"e1\",\"Status\":2}");
        server.answer("GET", "/math3/Homework/open/h2", 200, "{\"ID\":\"e2\",\"Status\":8}");
        PCenterActivity bag = Robolectric.buildActivity(PCenterActivity.class).setup().get();
        tap(bag, "我的作业");
        SubjectNeeds subjects = next(bag, SubjectNeeds.class);
        tap(subjects, "小学数学");
        HomeWorkActivity homework = next(subjects, HomeWorkActivity.class);
        settle();
        assertEquals("pi=1", server.lastRequest("/math3/Homework/Mine").rawQuery);
        assertShows(homework, "小学数学作业", "分数练习", "2024年03月01日—2024年03月04日", "待完成", "小数练习", "已完成", "超时");

        tap(homework, "小数练习");
        settle();
        assertEquals(ExamReportActivity.class.getName(), shadowOf(homework).getNextStartedActivity().getComponent().getClassName());

        tap(homework, "分数练习");
        settle();
        ShadowActivity.IntentForResult practice = shadowOf(homework).getNextStartedActivityForResult();
        assertEquals(ExamTrainActivity.class.getName(), practice.intent.getComponent().getClassName());
        assertEquals("{\"ID\":\"e1\",\"Status\":2}", practice.intent.getStringExtra(ExamTrainActivity.HOME_WORK));
        shadowOf(homework).receiveResult(practice.intent, 100, practice.intent);
        settle();
        assertEquals(2, texts(homework).stream().filter("已完成"::equals).count());
    }
}
