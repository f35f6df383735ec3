/*
 * Opens the bag, sign-in, points and history screens from the home menu and checks each started
 * intent. For each one it checks the target class and the extras that choose a route, a filter or
 * an item. Server answers are set before the screen that requests them opens. The history test
 * fills the local DHistory store first, with times spaced so the list order is known.
 */
package zennelix.app.ystudy.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;

import zennelix.app.bill.AppEntity;
import zennelix.app.datebase.DDictionary;
import zennelix.app.datebase.DHistory;
import zennelix.app.start.Screen;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.QuesShow;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.SubjectNeeds;
import zennelix.app.ystudy.classes.ClassActivity;
import zennelix.app.ystudy.exam.ExamMyActivity;
import zennelix.app.ystudy.reportfilter.ReportShow;
import zennelix.app.ystudy.user.userinfo.UUPhoneActivity;
import zennelix.app.ystudy.video.FavoritePointActivity;
import zennelix.app.ystudy.video.VideoDownloadActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11-13 and 19: the bag from the left menu, the daily sign-in, the points record and the history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class, qualifiers = "w360dp-h1000dp")
public class BagTest extends UserScreens {

    /**
     * Every bag test enters through the home screen's 我的书包 row.
     */
    private Activity bag() throws Exception {
        return open(tap(home(), "我的书包"));
    }

    @Test
    public void everyRowOfTheBagOpensItsScreen() throws Exception {
        Activity bag = bag();
        // Each label is paired with the screen its row must start; rows that share SubjectNeeds or
        // FavoriteFilterActivity are told apart by their extras.
        Object[][] rows = {{"我的作业", SubjectNeeds.class}, {"我的班级", ClassActivity.class}, {"我的笔记", MyNoteActivity.class},
                {"我的试卷", ExamMyActivity.class}, {"我的纠错", ReviewActivity.class}, {"试题收藏", FavoriteFilterActivity.class},
                {"试卷收藏", FavoriteFilterActivity.class}, {"试题离线", OfflineQuesActivity.class}, {"试卷离线", OfflineReportActivity.class},
                {"考点离线", FavoritePointActivity.class}, {"考点视频", VideoDownloadActivity.class}, {"文档下载", SubjectNeeds.class},
                {"组卷中心", SubjectNeeds.class}, {"浏览记录", HistoryActivity.class}, {"我的优点", YoudianRecordActivity.class}};
        // SRoute values for the three SubjectNeeds rows in row order: 我的作业 10, 文档下载 4, 组卷中心 5.
        // route advances only on those rows, so reordering the rows means reordering these values.
        int[] routes = {10, 4, 5};
        int route = 0;
        for (Object[] row : rows) {
            Intent opened = tap(bag, R.id.pcenter_recycler_view, (String) row[0]);
            assertStarted((Class<?>) row[1], opened);
            if (row[1] == SubjectNeeds.class)
                assertEquals(routes[route++], opened.getIntExtra("SRoute", 0));
            if (row[1] == FavoriteFilterActivity.class)
                assertEquals(row[0].equals("试题收藏") ? 0 : 1, opened.getIntExtra("ft", -1));
        }
    }

    @Test
    public void signingInNeedsAPhoneAndThenAddsTheDaysPrize() throws Exception {
        Activity sign = open(tap(home(), "每日签到"));
        // Without a phone number, the sign-in screen asks for verification in a dialog; 验证 opens
        // the phone-binding screen, and the sign-in screen closes.
        assertStarted(UUPhoneActivity.class, tapDialog(sign, "验证"));
        assertTrue(sign.isFinishing());

        user.Phone = "13800138000";
        Date signed = new Date(); // one instant for the answer and the check, so a minute turning between them does not matter
        // The answer reports a 3-day run and a prize of 2, with the last date down to seconds; the
        // screen shows that date as month, day, hours and minutes.
        server.answer("POST", "/AppTag/UserSign", 200, "{\"Succ\":1,\"Days\":3,\"LastDate\":\""
                + StringHelper.DateToString(signed, "yyyy-MM-dd HH:mm:ss") + "\",\"Prize_Youdian\":2}");
        sign = open(tap(home(), "每日签到"));
        assertEquals("恭喜获得2个优点！", toast());
        // After the sign-in, the user's YouDian count holds the prize of 2.
        assertEquals(2, user.YouDian);
        assertTrue(Screen.texts(sign).contains("已经连续签到3天　最后签到日期：" + StringHelper.DateToString(signed, "MM-dd HH:mm")));
        // Three 已领取 labels, one for each day of the 3-day run.
        assertEquals(3, Screen.texts(sign).stream().filter("已领取"::equals).count());
        // The sign-in also leaves an entry in the local DDictionary store under 7 and 18.
        assertNotNull(new DDictionary().GetFirst(7, 18));

        // With a bound phone and today's sign-in, the earning screen marks both tasks as done.
        Activity earn = open(YoudianGetActivity.class, null);
        assertTrue(Screen.texts(earn).containsAll(Arrays.asList("已绑定", "已签到")));
    }

    @Test
    public void thePointsRecordListsEachChangeAndLeadsToTheWaysToEarn() throws Exception {
        server.answer("POST", "/Profile/UYoudian", 200, "{\"Pc\":1,\"Pi\":1,\"List\":["
                + "{\"UID\":\"6f1c2a34-1111-2222-3333-444455556666\",\"Points\":20,\"Change\":2,\"Reason\":\"每日签到\"},"
                + "{\"UID\":\"6f1c2a34-1111-2222-3333-444455556666\",\"Points\":22,\"Change\":-5,\"Reason\":\"下载试卷\"}]}");
        Activity record = open(tap(bag(), R.id.pcenter_recycler_view, "我的优点"));
        // Each row shows Points plus Change: 20 + 2 gives 优点：22 and 22 - 5 gives 优点：17, with the
        // change written as " + 2" or " - 5".
        assertTrue(Screen.texts(record).containsAll(Arrays.asList(" + 2", "每日签到", "优点：22", " - 5", "下载试卷", "优点：17")));
        // The first page is requested with pi set to 1.
        assertEquals("1", server.lastRequest("/Profile/UYoudian").form.get("pi"));

        Activity earn = open(tap(record, "优点活动"));
        // Each task button on the earning screen starts its own screen.
        assertStarted(UUPhoneActivity.class, tap(earn, "去绑定"));
        assertStarted(USignActivity.class, tap(earn, "去签到"));
    }

    @Test
    public void theHistoryReopensWhatWasViewedAndForgetsIt() throws Exception {
        DHistory history = new DHistory(7);
        String[][] rows = {{"q-1", "1", "20", "一道函数题"}, {"q-2", "1", "21", "一道力学题"}, {"r-1", "2", "30", "高考数学卷"}};
        for (int i = 0; i < rows.length; i++) {
            HistoryBean bean = new HistoryBean();
            bean.PID = rows[i][0];
            bean.Type = Integer.parseInt(rows[i][1]);
            bean.Subject = Integer.parseInt(rows[i][2]);
            bean.Title = rows[i][3];
            // Entry i is dated 3 - i minutes ago, so q-1 is the oldest and r-1 the newest.
            bean.CDate = new Date(System.currentTimeMillis() - (3 - i) * 60000L);
            history.Add(bean);
        }
        Activity screen = open(tap(bag(), R.id.pcenter_recycler_view, "浏览记录"));
        ListView list = (ListView) screen.findViewById(R.id.history_list);
        // The question tab lists the newest entry first, so q-2 comes before q-1; r-1 appears only
        // on the paper tab.
        assertEquals("一道力学题", ((HistoryBean) list.getItemAtPosition(0)).Title);
        list.performItemClick(null, 0, 0);
        Intent ques = shadowOf(screen).getNextStartedActivity();
        assertStarted(QuesShow.class, ques);
        assertEquals("q-2", ques.getStringExtra("ques_id"));
        // Subject 21 is passed on as the subject name physics.
        assertEquals("physics", ques.getStringExtra("subject_ename"));

        tap(screen, "试卷");
        list.performItemClick(null, 0, 0);
        Intent paper = shadowOf(screen).getNextStartedActivity();
        assertStarted(ReportShow.class, paper);
        // On the paper tab, a tap opens ReportShow with the entry's Subject value 30 as sid.
        assertEquals(30, paper.getIntExtra("sid", 0));

        tap(screen, "试题");
        // The long-click listener is called directly, with no view, to bring up the delete dialog
        // for row 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        tapDialog(screen, "确定");
        // One of the two questions is left.
        assertEquals(1, list.getCount());
        tap(screen, "清空");
        tapDialog(screen, "确定");
        assertTrue(Screen.texts(screen).contains("还没有浏览过试题哦~"));
        // Clearing empties the stored history too, not only the list on screen.
        assertEquals(0, history.GetList(0, 0, 1, 20).size());
    }
}
