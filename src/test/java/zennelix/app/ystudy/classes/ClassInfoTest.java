/*
 * Covers a class's info screen and its member roles. The creator opens the info screen from the
 * class detail, renames the class and dismisses it. The result is then handed back up through the
 * detail screen to my classes, which must no longer list the class. A second test switches members
 * into edit mode, changes one member's role and checks the role string sent to the server.
 */
package zennelix.app.ystudy.classes;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import zennelix.app.ystudy.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 55: a class's info (rename, dismiss) and its members' roles. */
public class ClassInfoTest extends ClassScreens {

    @Test
    public void theCreatorRenamesAndDismissesTheClassAndItLeavesMyClasses() {
        server.answer("GET", "/WeClass/MyClassList", 200, "[{\"ID\":\"c1\",\"No\":1001,\"Name\":\"三年二班\",\"Logo\":\"" + LOGO + "\"}]");
        server.answer("GET", "/WeClass/JoinWaiting", 200, "[]");
        server.answer("GET", "/WeClass/ClassInfo/c1", 200, "{\"Class\":{\"ID\":\"c1\",\"No\":1001,\"Name\":\"三年二班\",\"Logo\":\"" + LOGO
                + "\",\"PeopleNum\":30,\"TeacherNum\":2,\"BDate\":\"2024-03-01 10:00:00.000\"},\"School\":{\"ID\":\"s9\",\"Name\":\"实验小学\"},"
                + "\"Creator\":{\"ID\":\"u-7\",\"No\":\"7\",\"Name\":\"王老师\"}}");
        server.answer("POST", "/WeClass/SetName", 200, "{\"S\":1}");
        server.answer("POST", "/WeClass/DismissClass/c1", 200, "{\"S\":1}");
        // Every answer is set up before my classes opens, since the later screens each ask for
        // their own data as they open.
        ClassActivity classes = open(ClassActivity.class, new Intent());
        settle();
        tap(classes, "三年二班");
        ClassDetailActivity detail = next(classes, ClassDetailActivity.class);
        tap(detail, "班级资料");
        ShadowActivity.IntentForResult infoRequest = shadowOf(detail).getNextStartedActivityForResult();
        ClassInfoActivity info = open(ClassInfoActivity.class, infoRequest.intent);
        settle();
        // The summary line is built from `TeacherNum`, `PeopleNum`, `BDate` cut to the minute and
        // the creator's name, joined by newlines.
        assertShows(info, "班级ID:1001", "实验小学", "老师：2人\n学生：30人\n创建时间：2024-03-01 10:00\n管理员：王老师");

        info.findViewById(R.id.class_info_class_name).performClick();
        ShadowActivity.IntentForResult nameRequest = shadowOf(info).getNextStartedActivityForResult();
        // The name screen is answered directly; a new name returned under `classNmae` makes the
        // info screen send `SetName` with the class id and the new name.
        shadowOf(info).receiveResult(nameRequest.intent, Activity.RESULT_OK, new Intent().putExtra("classNmae", "三年三班"));
        settle();
        assertEquals("{id=c1, n=三年三班}", server.lastRequest("/WeClass/SetName").form.toString());
        assertEquals("班级名称修改成功！", toast());

        tap(info, "解散班级");
        // Dismissing needs the confirm dialog's "确定".
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        settle();
        assertEquals("POST", server.lastRequest("/WeClass/DismissClass/c1").method);
        // Results pass back up the chain: info to detail, then detail to my classes.
        returnTo(detail, infoRequest, info);
        returnTo(classes, shadowOf(classes).getNextStartedActivityForResult(), detail);
        // The list answer still names class c1, so the class can only leave the list because of
        // the result handed back.
        assertFalse(texts(classes).contains("三年二班"));
    }

    @Test
    public void managingMembersSavesEachOnesRole() {
        server.answer("GET", "/WeClass/ClassMembers/c1", 200, "[{\"UID\":\"u-7\",\"UName\":\"王老师\",\"UNo\":\"7\",\"Type\":1},"
                + "{\"UID\":\"u-9\",\"UName\":\"小红\",\"UNo\":\"9\",\"Type\":2}]");
        server.answer("POST", "/WeClass/SetClassRole", 200, "{\"S\":1}");
        ClassDetailActivity detail = open(ClassDetailActivity.class, new Intent().putExtra("ClassId", "c1").putExtra("className", "三年二班"));
        tap(detail, "班级成员");
        ClassMemberActivity members = next(detail, ClassMemberActivity.class);
        settle();
        // Member `Type` 1 is shown as "老师" and 2 as "学生".
        assertShows(members, "王老师", "老师", "小红", "学生");

        tap(members, "管理");
        ViewGroup row = (ViewGroup) shown(members.getWindow().getDecorView(), "小红").getParent();
        // The role options are found inside the second member's own row, so only that member
        // changes.
        tap(row, "家长");
        tap(members, "保存");
        settle();
        // `d` lists every member as id:type joined by ";", in list order. The changed member is
        // now 3 and the unchanged one keeps 1.
        assertEquals("{cid=c1, d=u-7:1;u-9:3}", server.lastRequest("/WeClass/SetClassRole").form.toString());
        assertEquals("设置成功！", toast());
        View parentLabel = shown(row, "家长");
        // After saving, "家长" is shown in the row's role view, not only among the options.
        assertTrue(parentLabel != null && parentLabel.getId() == R.id.class_member_item_rose);
    }
}
