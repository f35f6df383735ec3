/*
 * Covers the search history rows and search by a photo of a question. Both photo paths send an
 * image to the OCR start request and use the recognised text as the search keyword. One path
 * re-sends a photo already kept in the photo cache from the history row. The other picks a picture
 * from the gallery, crops it and uploads the result. The uploaded image is then kept in the cache
 * under the name the server returns, which is how it appears in the history later.
 */
package zennelix.app.ystudy.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import zennelix.app.bill.AppEntity;
import zennelix.app.datebase.DSearchHistory;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.StudyScreens;
import zennelix.app.ystudy.search.QuesSearchActivity;
import zennelix.app.ystudy.search.SearchActivity;
import zennelix.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 42: the search history and search by a photo of the question. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class PhotoSearchTest extends StudyScreens {

    /**
     * Writes a 400×300 JPEG of one solid colour at quality 90, so the screens under test get a
     * real, decodable image file.
     */
    private static void picture(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void historyRowsAndACroppedPhotoSearchForQuestions() throws Exception {
        // The question search answers with an empty page, so the search screens opened later find
        // nothing. The OCR answer returns the recognised text in `Msg` and the name to keep the
        // photo under in `P`.
        server.answer("GET", "/v1/math/ques", 200, "{\"Count\":0,\"PageIndex\":1,\"TotalPage\":0,\"Data\":[]}");
        server.answer("POST", "/Yocr/Start", 200, "{\"S\":1,\"Msg\":\"勾股定理\",\"P\":\"20161201123045\"}");
        new DSearchHistory().Add(7, "函数", 1);
        // A photo file is placed in the photo cache directory so the history lists a photo row
        // beside the typed one.
        File photos = new File(AppEntity.getInstance().Setting.SP_Cache_QSearch);
        photos.mkdirs();
        picture(new File(photos, "20161130101010"));
        SearchActivity search = open(SearchActivity.class, new Intent());

        Activity history = follow(tap(search, "历史"));
        // A typed history row opens the question search with its own text as the keyword.
        Intent typed = tap(history, "函数");
        assertStarted(QuesSearchActivity.class, typed);
        assertEquals("函数", typed.getStringExtra("skeyword"));
        // Tapping the photo row sends that cached file to OCR, with its file name in the `fn` form
        // field. The text the server recognises becomes the keyword.
        Intent photo = tap(history, R.id.search_history_image_layout);
        assertEquals("20161130101010", server.lastRequest("/Yocr/Start").form.get("fn"));
        assertEquals("勾股定理", photo.getStringExtra("skeyword"));

        QuesSearchActivity found = follow(photo);
        CameraActivity camera = follow(tap(found, "拍照搜题"));
        tap(camera, R.id.camera_gallery);
        // The gallery button starts a picker for a result; the test answers it with the URI of a
        // freshly written picture.
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        File picked = File.createTempFile("picked", ".jpg");
        picture(picked);
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        PhotoCropActivity crop = follow(started(camera));
        // The camera screen closes once the crop screen has started.
        assertTrue(camera.isFinishing());

        // Confirming the crop uploads the cropped image as the multipart part `file`.
        Intent result = tap(crop, R.id.photo_crop_ok);
        StubServer.UploadedFile upload = server.lastRequest("/Yocr/Start").files.get("file");
        assertEquals("image/jpeg", upload.contentType);
        assertStarted(QuesSearchActivity.class, result);
        assertEquals("勾股定理", result.getStringExtra("skeyword"));
        // the upload is kept under the server's name, which the history lists
        File kept = new File(result.getStringExtra("ocrPic"));
        assertEquals(new File(photos, "20161201123045"), kept);
        // The kept file has the same byte length as the upload, so what is kept is the image that
        // was sent.
        assertEquals(upload.bytes.length, kept.length());
    }

    @Test
    public void aCameraThatCannotOpenLeadsToTheAppSettings() {
        CameraActivity camera = open(CameraActivity.class, new Intent());
        // The failure callback is called directly, because no camera opens in the test
        // environment.
        camera.onCameraOpenFailed();
        Activity failed = open(CameraOpenFailedActivity.class, tapDialog(camera, "去设置"));
        assertTrue(camera.isFinishing());
        assertTrue(Screen.texts(failed).contains("无法拍照"));
        // The settings button of the failure screen opens the system's app-details settings.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                tap(failed, R.id.camera_open_failed_setting).getAction());
    }
}
