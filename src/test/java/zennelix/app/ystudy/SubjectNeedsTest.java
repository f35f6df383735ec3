/*
 * Drives the subject-choice screen from the home screen and then from the bag's paper centre,
 * checking where each chosen subject leads. It also checks that the school level picked on the
 * first visit is kept in the app-wide `AppEntity` habits and shown again on the second visit. Both
 * routes read that one stored choice, so the home route must run first within the same test.
 */
package zennelix.app.ystudy;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.quesfilter.QuesFilterActivity;
import zennelix.app.ystudy.user.PaperMineActivity;
import zennelix.app.ystudy.user.UserScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 16: the subject choice a route goes through, from home and from the bag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class, qualifiers = "w360dp-h1000dp")
public class SubjectNeedsTest extends UserScreens {

    @Test
    public void theChosenLevelIsKeptAndTheSubjectGoesOnToItsRoute() throws Exception {
        HomeActivity home = home();
        Activity subjects = open(tap(home, "试题查询"));
        tap(subjects, "小学");
        tap(subjects, R.id.grade_filter_gz);
        assertTrue(Screen.texts(subjects).contains("高中物理"));
        // Tapping the primary level and then the senior-high filter leaves a single entry in the
        // stored needs list, so a later level pick replaces the earlier one rather than adding to
        // it.
        assertEquals("[3]", AppEntity.getInstance().Habit.PJHCNeeds.toString());
        Intent filter = tap(subjects, R.id.subject_need_recyclerview, "高中数学");
        assertStarted(QuesFilterActivity.class, filter);
        // The extra carries the subject's route key rather than its shown name, and the bag route
        // below must hand on the same key.
        assertEquals("math2", filter.getStringExtra("subject"));

        Activity bag = open(tap(home, "我的书包"));
        Activity papers = open(tap(bag, R.id.pcenter_recycler_view, "组卷中心"));
        assertTrue("the level chosen before is shown again", Screen.texts(papers).contains("高中"));
        assertStarted(PaperEdit.class, tap(papers, "试题篮"));
        Intent mine = tap(papers, "我的试卷");
        assertStarted(PaperMineActivity.class, mine);
        assertEquals("math2", mine.getStringExtra("subject"));
    }
}
