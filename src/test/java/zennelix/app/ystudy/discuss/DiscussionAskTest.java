package zennelix.app.ystudy.discuss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.camera.CameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 59: ask a question with its grade, subject, reward and photo. */
public class DiscussionAskTest extends DiscussScreens {

    private DiscussionActivity fill(String question) {
        DiscussionActivity discussion = open(DiscussionActivity.class, new Intent());
        discussion.findViewById(R.id.ask_ll_grade_select).performClick();
        tap(popup().getContentView(), "八年级");
        tap(popup().getContentView(), "数学");
        tap(popup().getContentView(), "确定");
        ((EditText) discussion.findViewById(R.id.ask_et_content)).setText(question);
        return discussion;
    }

    @Test
    public void aQuestionIsCheckedThenPostedWithItsRewardAndPhotoAndOpens() throws Exception {
        server.answer("POST", "/QAA/QAddTry", 200, "{\"S\":1}");
        server.answer("POST", "/QAA/QAdd", 200, "{\"S\":1,\"Msg\":\"" + ASK_ID + "\"}");
        DiscussionActivity discussion = fill("一元二次方程怎么解？");
        assertShows(discussion, "八年级数学");
        tap(discussion, "悬赏\n(0优点)");
        tap(popup().getContentView(), "20");
        tap(popup().getContentView(), "确定");
        discussion.findViewById(R.id.ask_ib_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(discussion).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        Files.write(photo.toPath(), Screen.picture(40, 30, 0xFF336699, Bitmap.CompressFormat.PNG));
        shadowOf(discussion).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        ImageView preview = (ImageView) discussion.findViewById(R.id.ask_ib_camera);
        assertEquals(40, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        tap(discussion, "提交");
        settle();
        assertEquals("{g=8, s=20, d=20, b=一元二次方程怎么解？}", server.lastRequest("/QAA/QAddTry").form.toString());
        assertEquals("{g=8, s=20, d=20, b=一元二次方程怎么解？, y=false, h=}", server.lastRequest("/QAA/QAdd").form.toString());
        assertEquals("crop.png", server.lastRequest("/QAA/QAdd").files.get("file").fileName);
        Intent details = shadowOf(discussion).getNextStartedActivity();
        assertEquals(DiscussionDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(ASK_ID, details.getStringExtra("ASKID"));
        assertEquals(30, AppEntity.getInstance().User.YouDian);
        assertShows(discussion, "悬赏\n(0优点)");
    }

    @Test
    public void aQuestionNeedsFiveCharactersAndTooManyOpenOnesLeadToMine() {
        server.answer("POST", "/QAA/QAddTry", 200, "{\"S\":-1,\"Msg\":\"你有3个问题未结贴\"}");
        server.answer("GET", "/QAA/QListMy", 200, page());
        DiscussionActivity discussion = fill("怎么解题");
        tap(discussion, "提交");
        assertEquals("亲亲！问题怎么滴也得5个字噜", toast());

        ((EditText) discussion.findViewById(R.id.ask_et_content)).setText("怎么解这道题");
        tap(discussion, "提交");
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "速去结贴");
        assertShows(discussion, "我的提问", "我的回答", "我的关注");
    }
}
