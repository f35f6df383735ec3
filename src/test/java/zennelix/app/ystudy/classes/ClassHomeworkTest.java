/*
 * Covers a class's homework. A made paper is published to the class, or to classes switched on
 * from a paper that has none, and the homework info shows which members did it. Every route from
 * the class detail screen first goes through the subject choice, and choosing the primary-school
 * maths subject makes all later requests use the math3 path. The info screen is reached both from
 * my published homework and from the class homework list, and the same check covers both.
 */
package zennelix.app.ystudy.classes;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.util.List;

import zennelix.app.widget.ShSwitchView;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.SubjectNeeds;
import zennelix.app.ystudy.exam.ExamReportActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 56: publish a made paper as a class's homework and see who did it. */
public class ClassHomeworkTest extends ClassScreens {

    /**
     * The single homework shown by both the published list and the class list: 30 members, of whom
     * 12 are done.
     */
    private static final String PUBLISHED = page("{\"ID\":\"h1\",\"Title\":\"分数练习\",\"BDate\":\"2024-03-01 00:00:00.000\","
            + "\"EDate\":\"2024-03-04 00:00:00.000\",\"NumUser\":30,\"NumDone\":12}");

    /**
     * The homework info lists two members: one with an exam id and a score, and one with an empty
     * `EXID` and a `Score` of -1. Only the first one's exam can be looked up. The detail screen is
     * opened for class c1, the class id that the publish request must carry.
     */
    private ClassDetailActivity detail() {
        server.answer("GET", "/math3/Homework/Info/h1", 200, "{\"ID\":\"h1\",\"UList\":[{\"ID\":\"u1\",\"No\":\"11\",\"Name\":\"小红\",\"EXID\":\"e1\","
                + "\"Score\":90,\"EDate\":\"2024-03-02 10:00:00.000\"},{\"ID\":\"u2\",\"No\":\"12\",\"Name\":\"小刚\",\"EXID\":\"\",\"Score\":-1}]}");
        server.answer("GET", "/math3/Homework/LookUp/e1", 200, "{\"ID\":\"e1\",\"Title\":\"分数练习\",\"Status\":8}");
        return open(ClassDetailActivity.class, new Intent().putExtra("ClassId", "c1").putExtra("className", "三年二班").putExtra("classNo", 1001));
    }

    /** The detail row asks for a subject first, then opens the screen of its route. */
    private static <T extends android.app.Activity> T route(ClassDetailActivity detail, String row, Class<T> screen) {
        tap(detail, row);
        SubjectNeeds subjects = next(detail, SubjectNeeds.class);
        // After this pick, every request in the tests uses the math3 path prefix.
        tap(subjects, "小学数学");
        return next(subjects, screen);
    }

    private void whoDidIt(ClassHomeworkInfoActivity info) {
        // Waits for the info request, then checks that the member with an exam shows its end time
        // and "90分" and the other shows "未完成".
        settle();
        assertShows(info, "小红", "2024-03-02 10:00", "90分", "小刚", "未完成");
        tap(info, "小刚");
        // A member with no exam id only gives a toast; nothing is looked up for it.
        assertEquals("作业未完成!", toast());
        tap(info, "小红");
        settle();
        Intent report = shadowOf(info).getNextStartedActivity();
        assertEquals(ExamReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen gets the exam lookup answer as the raw JSON string in `ExamResult`,
        // exactly as the server sent it.
        assertEquals("{\"ID\":\"e1\",\"Title\":\"分数练习\",\"Status\":8}", report.getStringExtra("ExamResult"));
    }

    @Test
    public void aPaperIsPublishedToTheClassAndItsInfoShowsWhoDidIt() {
        server.answer("GET", "/math3/PaperMaker/List", 200, page("{\"ID\":\"p1\",\"Title\":\"分数练习\",\"Subject\":10,\"CreateDate\":\"2024-03-01T10:00:00\"}"));
        server.answer("POST", "/math3/Homework/Publish", 200, "{\"S\":1}");
        server.answer("GET", "/math3/Homework/MyPublished", 200, PUBLISHED);
        ClassDetailActivity detail = detail();
        ClassHomeworkPublishActivity papers = route(detail, "布置作业", ClassHomeworkPublishActivity.class);
        settle();
        // The paper list asks for the first page of 10 papers.
        assertEquals("pi=1&ps=10", server.lastRequest("/math3/PaperMaker/List").rawQuery);
        tap(papers, "布置");
        ClassHomeworkReleaseActivity release = next(papers, ClassHomeworkReleaseActivity.class);
        tap(release, "发布作业");
        settle();
        String form = server.lastRequest("/math3/Homework/Publish").form.toString();
        // Only the fields up to `bd` are checked: the title, `s`, the paper id as `rid` and class
        // c1 as `cid`.
        assertTrue(form, form.startsWith("{title=分数练习, s=1, rid=p1, cid=c1, bd="));

        ClassHomeworkMyPublishActivity published = next(release, ClassHomeworkMyPublishActivity.class);
        settle();
        assertEquals("cid=c1&pi=1&ps=10", server.lastRequest("/math3/Homework/MyPublished").rawQuery);
        // The begin and end dates are cut to the day and joined with a dash, and the done count
        // comes from `NumDone`.
        assertShows(published, "2024-03-01 — 2024-03-04", "12人完成");
        tap(published, "分数练习");
        whoDidIt(next(published, ClassHomeworkInfoActivity.class));
    }

    @Test
    public void theClassHomeworkListOpensWhoDidIt() {
        server.answer("GET", "/math3/Homework/ClassList", 200, PUBLISHED);
        ClassHomeworkActivity homework = route(detail(), "班级作业", ClassHomeworkActivity.class);
        settle();
        // The class homework list asks with the class id and the first page of 10.
        assertEquals("cid=c1&pi=1&ps=10", server.lastRequest("/math3/Homework/ClassList").rawQuery);
        tap(homework, "分数练习");
        whoDidIt(next(homework, ClassHomeworkInfoActivity.class));
    }

    @Test
    public void fromAPaperWithoutAClassTheSwitchedOnClassesGetIt() {
        server.answer("GET", "/WeClass/MyClassList", 200, "[{\"ID\":\"c1\",\"Name\":\"三年二班\",\"Logo\":\"" + LOGO + "\"},"
                + "{\"ID\":\"c2\",\"Name\":\"三年三班\",\"Logo\":\"" + LOGO + "\"}]");
        server.answer("POST", "/math3/Homework/Publish", 200, "{\"S\":1}");
        // Opened without a class id, the release screen lists my classes with a switch each and
        // publishes to those switched on.
        ClassHomeworkReleaseActivity release = open(ClassHomeworkReleaseActivity.class,
                new Intent().putExtra("homeworkName", "分数练习").putExtra("rid", "p1").putExtra("subject", "math3"));
        settle();
        tap(release, "发布作业");
        // Publishing with no class switched on only shows a toast.
        assertEquals("请选择班级！", toast());
        for (String name : List.of("三年二班", "三年三班")) {
            // The switch is found in the same row as the class name; each click toggles it.
            View row = (View) shown(release.getWindow().getDecorView(), name).getParent();
            ((ShSwitchView) row.findViewById(R.id.class_homework_release_switch)).performClick();
        }
        tap(release, "发布作业");
        settle();
        // Each switched-on class id is followed by ";", in the order the classes were switched on.
        assertEquals("c1;c2;", server.lastRequest("/math3/Homework/Publish").form.get("cid"));
    }

    @Test
    public void switchingOffAClassWhoseIdEndsAnotherIdLeavesTheOtherClassesWhole() {
        server.answer("GET", "/WeClass/MyClassList", 200, "[{\"ID\":\"12\",\"Name\":\"三年二班\",\"Logo\":\"" + LOGO + "\"},"
                + "{\"ID\":\"3\",\"Name\":\"三年三班\",\"Logo\":\"" + LOGO + "\"},"
                + "{\"ID\":\"2\",\"Name\":\"三年四班\",\"Logo\":\"" + LOGO + "\"}]");
        server.answer("POST", "/math3/Homework/Publish", 200, "{\"S\":1}");
        ClassHomeworkReleaseActivity release = open(ClassHomeworkReleaseActivity.class,
                new Intent().putExtra("homeworkName", "分数练习").putExtra("rid", "p1").putExtra("subject", "math3"));
        settle();
        // 三年二班 (ID 12), 三年三班 and 三年四班 (ID 2) are switched on, then 三年四班 off again
        for (String name : List.of("三年二班", "三年三班", "三年四班", "三年四班")) {
            View row = (View) shown(release.getWindow().getDecorView(), name).getParent();
            ((ShSwitchView) row.findViewById(R.id.class_homework_release_switch)).performClick();
        }
        tap(release, "发布作业");
        settle();
        // Switching ID 2 off removes only its own entry; "12;" stays whole although 12 ends in 2,
        // and ID 3 keeps its place.
        assertEquals("12;3;", server.lastRequest("/math3/Homework/Publish").form.get("cid"));
    }
}
