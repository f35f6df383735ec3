/*
 * Robolectric tests for the staff screens, run against the stub server inherited from ServerTest.
 * The first test walks a whole session: looking up a user by phone, resetting the password,
 * opening a bug report from the feedback page, replying to it and handing the reply's result back
 * to the list. The second test rebuilds the activity before the feedback page is shown, to check
 * that the bug list still loads. The shown helper gathers texts from whole view trees, including
 * rows not scrolled into sight.
 */
package zennelix.app.admin;

import zennelix.app.start.ServerTest;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 71: the staff screens (nothing in the app opens them): user lookup, password reset, bug reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class AdminTest extends ServerTest {
    /**
     * One bug report, used both in the list answer and in the single-report answer. Its content
     * holds an HTML line break before the device text.
     */
    private static final String BUG = "{\"Id\":\"b1\",\"T\":\"打开就闪退\",\"U\":\"小明\",\"D\":\"2024-01-02\",\"C\":\"打开就闪退<br />Android 14\",\"R\":\"\"}";

    @Test
    public void staffFindAUserByPhoneResetItsPasswordAndAnswerABugReport() {
        server.answer("GET", "/Admin/UserData", 200, "{\"U\":{\"ID\":\"u1\",\"No\":\"1001\",\"Name\":\"小明\",\"Phone\":\"13800138000\",\"Vip\":1},"
                + "\"Pay\":[{\"Goods\":\"VIP月卡\",\"Fee\":30,\"PayType\":\"支付宝\",\"Status\":\"成功\"}],\"View\":[{\"N\":\"试题\",\"C\":5}]}");
        server.answer("GET", "/Admin/ResetPassword/u1", 200, "{\"M\":\"密码已重置\"}");
        // The bug endpoints are answered at paths that begin with a double slash, exactly as the
        // screens request them.
        server.answer("GET", "//Admin/BugList", 200, "{\"P\":1,\"M\":[" + BUG + "]}");
        server.answer("GET", "//Admin/BugInfo/b1", 200, "{\"M\":[" + BUG + "]}");
        server.answer("POST", "//Admin/BugEnd", 200, "{\"S\":1}");
        UserData admin = Robolectric.buildActivity(UserData.class).setup().get();
        ((EditText) admin.findViewById(R.id.user_data_search_text)).setText("13800138000");
        admin.findViewById(R.id.user_data_phone).performClick();
        Screen.settle(800);
        // The phone is sent in parameter a. Removing it and its & must leave only b=1, so the
        // query carries nothing else.
        assertEquals("b=1", server.lastRequest("/Admin/UserData").rawQuery.replace("a=13800138000&", ""));
        // shown reads the texts of the user detail area even where they are scrolled out of sight.
        assertTrue(shown(admin.findViewById(R.id.user_data_more)).containsAll(
                Arrays.asList("姓名：", "小明", "等级：", "VIP", "浏览记录", "试题：", "5", "充值记录", "VIP月卡", "支付宝")));
        assertTrue(Screen.click(admin.getWindow().getDecorView(), "重置密码"));
        Screen.settle(800);
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());

        ((ViewPager) admin.findViewById(R.id.userdata_pager)).setCurrentItem(1);
        Screen.settle(800);
        ListView bugs = (ListView) admin.findViewById(R.id.feedback_listView);
        assertTrue(Screen.click(bugs, "打开就闪退"));
        // The bug is opened for a result, and that intent is used to build FeedbackActivity as a
        // separate activity.
        ShadowActivity.IntentForResult opened = shadowOf(admin).getNextStartedActivityForResult();
        FeedbackActivity bug = Robolectric.buildActivity(FeedbackActivity.class, opened.intent).setup().get();
        Screen.settle(800);
        // The report's fields must all be on screen, including the content after the line break.
        assertTrue(Screen.texts(bug).containsAll(Arrays.asList("小明", "2024-01-02", "Android 14", "打开就闪退")));
        ((EditText) bug.findViewById(R.id.feedback_edit)).setText("已修复，请更新");
        bug.findViewById(R.id.feedback_submit).performClick();
        Screen.settle(800);
        assertEquals("回复成功！", ShadowToast.getTextOfLatestToast());
        // The reply is posted as a form, with the bug's id in id and the typed text in rc.
        assertEquals("b1", server.lastRequest("//Admin/BugEnd").form.get("id"));
        assertEquals("已修复，请更新", server.lastRequest("//Admin/BugEnd").form.get("rc"));

        // Handing the feedback screen's result code back to the list screen must leave no bug rows
        // in the list, not counting headers and footers.
        shadowOf(admin).receiveResult(opened.intent, shadowOf(bug).getResultCode(), null);
        assertEquals(0, bugs.getAdapter().getCount() - bugs.getHeaderViewsCount() - bugs.getFooterViewsCount());
    }

    @Test
    public void afterTheScreenIsRebuiltTheFeedbackPageStillLoadsTheBugReports() {
        server.answer("GET", "//Admin/BugList", 200, "{\"P\":1,\"M\":[" + BUG + "]}");
        ActivityController<UserData> controller = Robolectric.buildActivity(UserData.class).setup();
        // recreate() tears the activity down and builds it again before the feedback page is first
        // shown.
        UserData admin = controller.recreate().get();
        ((ViewPager) admin.findViewById(R.id.userdata_pager)).setCurrentItem(1);
        Screen.settle(800);
        // The list asks for its first page through pi=1.
        assertEquals("pi=1", server.lastRequest("//Admin/BugList").rawQuery);
        assertTrue(shown(admin.findViewById(R.id.feedback_listView)).contains("打开就闪退"));
    }

    /** The texts of a view and everything in it, scrolled into sight or not. */
    private static List<String> shown(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        // Depth-first: a view's own text comes before its children's. The loop condition stops at
        // once for views that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(shown(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
