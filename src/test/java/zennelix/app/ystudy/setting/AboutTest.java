/*
 * Drives the About branch of settings through the real screens. Each step taps a labelled view,
 * opens the intent that tap started, and checks the texts, toasts, WebView address and the
 * requests the test `server` recorded. The suggestion test runs the whole round trip: a camera
 * result adds a photo tile, and submitting sends a form whose fields and file are read back from
 * the server.
 */
package zennelix.app.ystudy.setting;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.camera.CameraActivity;
import zennelix.stub.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22 and 25: the About screen with its agreement, help and suggestions, and the app's QR code, from settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class AboutTest extends SettingScreens {

    @Test
    public void aboutShowsTheVersionAgreementHelpAndSendsASuggestionWithAPhoto() throws Exception {
        SettingActivity settings = open(menu(home(), "设置"));
        AboutActivity about = open(row(settings, "关于"));
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.about_versionname)).getText().toString());
        tap(about, "检查更新");
        // No update file is answered here, yet the About screen's check still ends in this toast.
        assertEquals("当前已经是最新版本", toast());

        AgreementActivity agreement = open(tap(about, "用户协议"));
        assertTrue(((TextView) agreement.findViewById(R.id.agreement_textview)).getText().toString().startsWith("用户服务协议"));
        UseHelpActivity help = open(tap(about, "使用帮助"));
        assertTrue(Screen.texts(help).contains("使用帮助"));
        assertEquals(Helper.WapDomain + "Help", shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());

        SuggestActivity suggest = open(tap(about, "意见建议"));
        RecyclerView pictures = (RecyclerView) suggest.findViewById(R.id.suggest_recycler_view);
        // While no photo has been picked, child 0 is the add tile, and tapping it starts the
        // camera screen.
        pictures.getChildAt(0).findViewById(R.id.suggest_item_img).performClick();
        Intent camera = shadowOf(suggest).getNextStartedActivity();
        assertStarted(CameraActivity.class, camera);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        // The camera's result is faked: a JPEG is written to the cache folder, and its path is
        // returned in the "path" extra, which the screen reads to add a tile.
        Files.write(photo.toPath(), jpeg(0xFF808080));
        shadowOf(suggest).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", photo.getAbsolutePath()));
        assertEquals(2, pictures.getAdapter().getItemCount()); // the photo and the add tile

        // A body of "1" with status 200 is the answer the screen treats as success.
        server.answer("POST", "/AppTag/Suggest", 200, "1");
        type(suggest, R.id.suggest_content, "希望错题本可以按知识点分类");
        tap(suggest, "提交");
        assertEquals("数据提交成功，感谢您对我们工作的支持", toast());
        assertTrue(suggest.isFinishing());
        StubServer.Request sent = server.lastRequest("/AppTag/Suggest");
        // Field a is the prefix 安卓手机： plus only the first 10 of the 13 typed characters, while b
        // carries the full text; c is pinned at "28".
        assertEquals("安卓手机：希望错题本可以按知识", sent.form.get("a"));
        assertEquals("希望错题本可以按知识点分类", sent.form.get("b"));
        assertEquals("28", sent.form.get("c"));
        // The upload's part named file must hold exactly the bytes of the picked photo.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), sent.files.get("file").bytes);
    }

    @Test
    public void aShortSuggestionIsRefusedAndAFailedSendKeepsTheScreen() throws Exception {
        SuggestActivity suggest = open(new Intent(RuntimeEnvironment.getApplication(), SuggestActivity.class));
        // One character padded with spaces is refused before any request is made, as the null last
        // request below shows.
        type(suggest, R.id.suggest_content, "  好  ");
        tap(suggest, "提交");
        assertEquals("亲!请认真填写您的建议", toast());
        assertNull(server.lastRequest("/AppTag/Suggest"));

        // A 500 reply gives the failure toast and leaves the screen open, so the text can be sent
        // again.
        server.answer("POST", "/AppTag/Suggest", 500, "error");
        type(suggest, R.id.suggest_content, "题目解析太简单了");
        tap(suggest, "提交");
        assertEquals("噗，提交失败啦！稍后尝试下呗", toast());
        assertFalse(suggest.isFinishing());
    }

    @Test
    public void theQrRowShowsTheAppsCode() throws Exception {
        SettingActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        ScanGetActivity qr = open(row(settings, "星学二维码"));
        assertTrue(Screen.texts(qr).contains("扫描上方二维码，下载安装本应用"));
    }
}
