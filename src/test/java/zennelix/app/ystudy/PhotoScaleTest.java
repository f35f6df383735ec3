/*
 * Checks PhotoScale opened two ways. From a question page's picture link, the picture is
 * downloaded from the test server. From the profile's photo choice, a camera result is simulated
 * by writing a PNG to the EXTRA_OUTPUT file and delivering RESULT_OK. The 300×200 picture makes
 * turning visible, since after 左转 the shown width is 200. Confirming uploads the photo as
 * image/png, saves the user's photo file and closes the viewer.
 */
package zennelix.app.ystudy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.search.QuesSearchActivity;
import zennelix.app.ystudy.user.userinfo.ProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 50: the picture viewer, for a question's picture and for a new profile photo. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class PhotoScaleTest extends StudyScreens {

    /**
     * A 300×200 PNG, built anew on each call; its width and height differ so that a quarter turn
     * can be seen.
     */
    private static byte[] png() {
        return Screen.picture(300, 200, 0xFF336699, Bitmap.CompressFormat.PNG);
    }

    /**
     * Reads the bitmap shown in photo_crop; the cast expects the view to hold a BitmapDrawable.
     */
    private static Bitmap shown(Activity viewer) {
        return ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.photo_crop)).getDrawable()).getBitmap();
    }

    @Test
    public void aQuestionPictureIsFetchedAndTurned() throws Exception {
        // An empty search result lets the search page load without any questions.
        server.answer("GET", "/v1/math/ques", 200, "{\"Count\":0,\"PageIndex\":1,\"TotalPage\":0,\"Data\":[]}");
        server.answer("GET", "/pics/q1.png", 200, png());
        QuesSearchActivity page = open(QuesSearchActivity.class, new Intent().putExtra("skeyword", "函数"));
        // The URL points at the test server's own port, so the viewer's download is served by the
        // /pics/q1.png answer.
        page.ViewQuesPic("http://127.0.0.1:" + server.getPort() + "/pics/q1.png", "");
        PhotoScale viewer = follow(started(page));
        assertEquals(300, shown(viewer).getWidth());

        tap(viewer, "左转");
        // A quarter turn swaps the sides: 300 wide becomes 200 wide.
        assertEquals(200, shown(viewer).getWidth());
    }

    @Test
    public void aNewProfilePhotoIsCroppedAndUploaded() throws Exception {
        server.answer("POST", "/Profile/NewPhoto", 200, "1");
        ProfileActivity profile = open(ProfileActivity.class, new Intent());
        tap(profile, "头像");
        // Item 0 of the photo dialog is the one that starts a capture for a result with an
        // EXTRA_OUTPUT file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The bytes go to the EXTRA_OUTPUT path before the result is delivered, because that is
        // where the profile looks for the capture.
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            out.write(png());
        }
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        PhotoScale viewer = follow(started(profile));
        // The confirm button shows when the viewer is reached from the profile photo flow.
        assertTrue(viewer.findViewById(R.id.tv_photo_ok).isShown());

        tap(viewer, "确定");
        Screen.settle(800);
        assertEquals("image/png", server.lastRequest("/Profile/NewPhoto").files.get("file").contentType);
        assertEquals("哦也!头像修改成功", toast());
        // After the upload, the user's local photo file exists and is not empty.
        assertTrue(Helper.UserPhotoFile(7).length() > 0);
        assertTrue(viewer.isFinishing());
    }
}
