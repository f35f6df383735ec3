package zennelix.app.ystudy.classes;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


import zennelix.app.bill.AppEntity;
import zennelix.app.ystudy.user.PCenterActivity;
import zennelix.app.ystudy.user.userinfo.UUPhoneActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 52: my classes and the requests to join them, from the bag. */
public class ClassListTest extends ClassScreens {

    @Test
    public void bagListsRequestsAndClassesAgreeingDropsTheRequestAndARowOpensTheClass() {
        server.answer("GET", "/WeClass/MyClassList", 200, "[{\"ID\":\"c1\",\"No\":1001,\"Name\":\"三年二班\",\"Logo\":\"" + LOGO + "\"}]");
        server.answer("GET", "/WeClass/JoinWaiting", 200, "[{\"CID\":\"c1\",\"UID\":\"u9\",\"CName\":\"三年二班\",\"UName\":\"小红\",\"Msg\":\"我是小红\"}]");
        server.answer("POST", "/WeClass/joinApply", 200, "{\"S\":1}");
        PCenterActivity bag = Robolectric.buildActivity(PCenterActivity.class).setup().get();
        tap(bag, "我的班级");
        ClassActivity classes = next(bag, ClassActivity.class);
        settle();
        assertShows(classes, "小红\n申请加入三年二班班级", "我是小红", "班级号：1001");

        tap(classes, "同意");
        settle();
        assertEquals("{cid=c1, uid=u9}", server.lastRequest("/WeClass/joinApply").form.toString());
        assertEquals("小红成功加入班级！", toast());
        assertFalse(texts(classes).contains("我是小红"));

        tap(classes, "三年二班");
        ClassDetailActivity detail = next(classes, ClassDetailActivity.class);
        assertShows(detail, "三年二班", "班级号：1001", "班级作业", "布置作业", "班级成员", "班级资料");
    }

    @Test
    public void withoutABoundPhoneAddingOrCreatingAClassAsksToBindOne() {
        server.answer("GET", "/WeClass/*", 200, "[]");
        AppEntity.getInstance().User.Phone = "";
        ClassActivity classes = open(ClassActivity.class, new Intent());
        tap(classes, "创建班级");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        tap(ask.getWindow().getDecorView(), "去验证");
        assertEquals(UUPhoneActivity.class.getName(), shadowOf(classes).getNextStartedActivity().getComponent().getClassName());
    }
}
