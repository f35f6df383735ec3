/*
 * Covers joining a class from two places: a search by class number on the join screen, and the
 * same-school list reached from a class's invite screen or from the join screen. Both send the
 * same join request with the typed message and close the screen that sent it. A third test checks
 * that an error answer to the search closes neither screen and leaves no dialog showing.
 */
package zennelix.app.ystudy.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import zennelix.app.bill.AppEntity;
import zennelix.app.widget.SearchView;
import zennelix.app.ystudy.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 54: join a class found by its number, or one of my school's. */
public class ClassJoinTest extends ClassScreens {

    /**
     * One found class, c3 with number 1003; both join routes must send this id in the join
     * request.
     */
    private static final String FOUND = page("{\"ID\":\"c3\",\"No\":\"1003\",\"Name\":\"初二一班\",\"Logo\":\"" + LOGO + "\",\"School\":\"实验中学\"}");

    /** Searches class number 1003 on the join screen and checks the search request. */
    private void searchNumber1003(ClassJoinActivity join) {
        tap(join, "搜索班级号/创建者手机号、邮箱");
        SearchView search = join.findViewById(R.id.class_join_search_searchView);
        search.setText("1003");
        // The search runs when its icon is clicked, after the number has been typed.
        search.getSearchImageView().performClick();
        settle();
        // With no school chosen, `sid` is empty; the key is the typed number, on the first page of
        // 10.
        assertEquals("sid=&key=1003&pi=1&ps=10", server.lastRequest("/WeClass/SearchClass").rawQuery);
    }

    /**
     * Needs the found class to be on screen. The join message typed in the dialog goes out as
     * `msg` with class id c3, and success shows the toast and closes the screen.
     */
    private void apply(Activity screen) {
        tap(screen, "加入");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.class_join_edit)).setText("我是小明的家长");
        tap(dialog.getWindow().getDecorView(), "申请");
        settle();
        assertEquals("{cid=c3, msg=我是小明的家长}", server.lastRequest("/WeClass/JoinQueue").form.toString());
        assertEquals("班级申请发送成功，等待管理员同意！", toast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aClassFoundByItsNumberIsAskedToJoin() {
        server.answer("GET", "/WeClass/MyClassList", 200, "[]");
        server.answer("GET", "/WeClass/JoinWaiting", 200, "[]");
        server.answer("GET", "/WeClass/SearchClass", 200, FOUND);
        server.answer("POST", "/WeClass/JoinQueue", 200, "{\"S\":1}");
        ClassActivity classes = open(ClassActivity.class, new Intent());
        tap(classes, "加入班级");
        ClassJoinActivity join = next(classes, ClassJoinActivity.class);
        searchNumber1003(join);
        assertShows(join, "初二一班");
        apply(join);
    }

    @Test
    public void theInviteScreenListsMySchoolsClassesToJoin() {
        // With a school id set, the same-school list searches with `sid=s9` and an empty key.
        AppEntity.getInstance().User.SchoolID = "s9";
        server.answer("GET", "/WeClass/SearchClass", 200, FOUND);
        server.answer("POST", "/WeClass/JoinQueue", 200, "{\"S\":1}");
        ClassDetailActivity detail = open(ClassDetailActivity.class, new Intent().putExtra("ClassId", "c1").putExtra("className", "三年二班"));
        tap(detail, "邀请加入");
        ClassInviteActivity invite = next(detail, ClassInviteActivity.class);
        tap(invite, "同校班级");
        ClassSameSchoolActivity same = next(invite, ClassSameSchoolActivity.class);
        settle();
        assertEquals("sid=s9&key=&pi=1&ps=10", server.lastRequest("/WeClass/SearchClass").rawQuery);
        assertShows(same, "初二一班");
        apply(same);
        // The same-school screen reports `RESULT_OK` to the invite screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(same).getResultCode());
    }

    @Test
    public void aSearchTheServerAnswersWithAnErrorLeavesBothJoinScreensOpen() {
        AppEntity.getInstance().User.SchoolID = "s9";
        // An answer of `{"S":0}` is an error in place of a page of classes.
        server.answer("GET", "/WeClass/SearchClass", 200, "{\"S\":0}");
        ClassJoinActivity join = open(ClassJoinActivity.class, new Intent());
        tap(join, "查看同校班级");
        ClassSameSchoolActivity same = next(join, ClassSameSchoolActivity.class);
        settle();
        assertEquals("sid=s9&key=&pi=1&ps=10", server.lastRequest("/WeClass/SearchClass").rawQuery);
        assertFalse(same.isFinishing());
        // The number search from the join screen gets the same error answer, and its request is
        // still checked.
        searchNumber1003(join);
        // No dialog may be left showing after the failed search.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(join.isFinishing());
    }
}
