/*
 * Covers the profile reached from the home menu's header: field editors, photo upload, phone
 * binding and the school choice. profile() answers the info request and opens the screen. Each
 * test then taps rows by their label, lets the editor post to its /Profile, /SMS or /Parts
 * endpoint, and checks three things: the form the server received, the text back on the profile,
 * and the DAccount row for user 7. Editors run as separate activities, so back(profile) must drive
 * the profile through its restart path before its texts are read again.
 */
package zennelix.app.ystudy.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.datebase.DAccount;
import zennelix.app.entity.Account;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.PhotoScale;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.user.userinfo.ProfileActivity;
import zennelix.app.ystudy.user.userinfo.RegionActivity;
import zennelix.app.ystudy.user.userinfo.UUPhoneCodeActivity;
import zennelix.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8-10: the profile from the left menu's header, its editors, the phone and the school. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class, qualifiers = "w360dp-h1000dp")
public class ProfileTest extends UserScreens {
    /**
     * Shared success reply. The refusal test shows that an S of 0 makes the editor toast M and
     * keep the old value.
     */
    private static final String OK = "{\"S\":1,\"M\":\"ok\"}";

    /**
     * The info answer must be registered before the header tap because the profile requests it
     * while opening. It sets the starting name and grade that later assertions compare against.
     */
    private ProfileActivity profile() throws Exception {
        server.answer("POST", "/Profile/Info", 200, "{\"No\":7,\"Email\":\"student@example.com\",\"Name\":\"小明\",\"GradeID\":8}");
        return open(tap(home(), R.id.home_left_head));
    }

    @Test
    public void eachEditorSendsItsValueAndTheProfileShowsWhatWasSaved() throws Exception {
        // All five save endpoints answer up front, so the editors can be driven one after another
        // without setup in between.
        for (String path : new String[]{"UPName", "UPSex", "UPGrade", "UPQQ", "UPSignature"})
            server.answer("POST", "/Profile/" + path, 200, OK);
        ProfileActivity profile = profile();
        Activity editor = open(tap(profile, "昵称"));
        type(editor, R.id.uname_edit, "大明");
        tap(editor, R.id.btn_save_name);
        editor = open(tap(profile, "性别"));
        tap(editor, R.id.usex_girl);
        tap(editor, R.id.btn_save_sex);
        editor = open(tap(profile, "年级"));
        tap(editor, "高二");
        tap(editor, R.id.btn_save_grade);
        editor = open(tap(profile, "QQ"));
        type(editor, R.id.uuqq_edit, "123456");
        // The QQ and signature editors are saved by tapping the button that shows 保存 rather than
        // by an id.
        tap(editor, "保存");
        editor = open(tap(profile, "个性签名"));
        type(editor, R.id.signature_edit, "好好学习");
        tap(editor, "保存");
        // Only the last editor is checked for closing. The profile is then returned to once, after
        // all five saves.
        assertTrue(editor.isFinishing());
        back(profile);

        // The sex editor sends the chosen text itself as s, while picking 高二 sends the number 11
        // as g. The account keeps that same 11.
        assertEquals("女", server.lastRequest("/Profile/UPSex").form.get("s"));
        assertEquals("11", server.lastRequest("/Profile/UPGrade").form.get("g"));
        assertTrue(Screen.texts(profile).containsAll(java.util.Arrays.asList("大明", "女", "高二", "123456", "好好学习")));
        // Every filled row drops its points offer, so with no phone bound exactly one 送5优点
        // remains.
        assertEquals("only the empty phone row offers its points", 1, Screen.texts(profile).stream().filter("送5优点"::equals).count());
        Account saved = new DAccount().Get(7);
        assertEquals("大明", saved.NickName);
        assertEquals(11, saved.Grade);
        assertEquals("123456", saved.QQ);
        assertEquals("[3]", AppEntity.getInstance().Habit.PJHCNeeds.toString());
    }

    @Test
    public void aBlankNameIsRefusedAndARefusalShowsTheServersWord() throws Exception {
        Activity editor = open(tap(profile(), "昵称"));
        // A name of only spaces is refused before any request: a toast appears and no UPName
        // request is recorded.
        type(editor, R.id.uname_edit, "  ");
        tap(editor, R.id.btn_save_name);
        assertEquals("您的昵称太抽象了...", toast());
        assertNull(server.lastRequest("/Profile/UPName"));
        // A refusal with S 0 shows its M text as the toast and leaves the in-memory user's
        // nickname at the name from the info reply.
        server.answer("POST", "/Profile/UPName", 200, "{\"S\":0,\"M\":\"昵称含有敏感词\"}");
        type(editor, R.id.uname_edit, "大明");
        tap(editor, R.id.btn_save_name);
        assertEquals("昵称含有敏感词", toast());
        assertEquals("小明", AppEntity.getInstance().User.NickName);
    }

    @Test
    public void aPhotoFromTheAlbumIsCroppedAndUploaded() throws Exception {
        server.answer("POST", "/Profile/NewPhoto", 200, "1");
        ProfileActivity profile = profile();
        tap(profile, "头像");
        // Item 1 of the photo dialog is the album choice, which starts an ACTION_GET_CONTENT pick
        // for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A real 300 by 200 PNG is written to the cache, so the crop step gets a file it can
        // decode. Handing it back as the pick result makes the profile start PhotoScale.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertStarted(PhotoScale.class, crop);

        PhotoScale scale = open(crop);
        // Confirming the crop uploads a file part as long as the file Helper.UserPhotoFile(7)
        // names. The request carries the header built from the sign-in token tok1.
        tap(scale, R.id.tv_photo_ok);
        assertEquals("哦也!头像修改成功", toast());
        StubServer.Request upload = server.lastRequest("/Profile/NewPhoto");
        assertEquals("Token tok1", upload.header("Authorization"));
        assertEquals(Helper.UserPhotoFile(7).length(), upload.files.get("file").bytes.length);
    }

    @Test
    public void aPhoneIsBoundWithTheTextedCodeThenUnbound() throws Exception {
        server.answer("POST", "/SMS/UVerifyPhone_StepA", 200, "{\"S\":1,\"Msg\":\"\"}");
        server.answer("POST", "/SMS/UVerifyPhone_StepB", 200, "{\"S\":1,\"Msg\":\"13800138000\"}");
        server.answer("GET", "/Profile/UnbindMobile", 200, "{\"S\":1,\"Msg\":\"\"}");
        Activity phone = open(tap(profile(), "手机号"));
        // Ten digits are refused on the device: no screen starts and a toast asks for a valid
        // number. Eleven digits pass, and step A posts the number as m.
        type(phone, R.id.uuphone_phoneE, "1380013800");
        assertNull(tap(phone, R.id.uuphone_sendA));
        assertEquals("请输入有效的手机号", toast());
        type(phone, R.id.uuphone_phoneE, "13800138000");
        Intent code = tap(phone, R.id.uuphone_sendA);
        assertStarted(UUPhoneCodeActivity.class, code);
        assertEquals("13800138000", server.lastRequest("/SMS/UVerifyPhone_StepA").form.get("m"));

        Activity codeScreen = open(code);
        // The code screen posts the code as s in step B. The number returned in Msg is what lands
        // in the account's Phone.
        type(codeScreen, R.id.fdpassword_phone, "123456");
        tap(codeScreen, R.id.fdpassword_sendA);
        assertTrue(codeScreen.isFinishing());
        assertEquals("123456", server.lastRequest("/SMS/UVerifyPhone_StepB").form.get("s"));
        assertEquals("13800138000", new DAccount().Get(7).Phone);
        back(phone);
        assertTrue(Screen.texts(phone).contains("13800138000"));

        // Unbinding waits for the dialog's confirmation, uses GET, and leaves Phone as an empty
        // string, not null.
        tap(phone, R.id.bindphone_unbind);
        tapDialog(phone, "确定");
        assertEquals("解绑成功", toast());
        assertEquals("", new DAccount().Get(7).Phone);
    }

    @Test
    public void withoutALocationTheRegionIsPickedThenTheChosenSchoolIsSaved() throws Exception {
        server.answer("POST", "/Parts/SchoolC", 200, "[{\"ID\":\"s1\",\"Type\":4,\"Name\":\"北京四中\"},"
                + "{\"ID\":\"s2\",\"Type\":2,\"Name\":\"八一学校\"},{\"ID\":\"s3\",\"Type\":6,\"Name\":\"人大附中\"}]");
        server.answer("POST", "/Profile/UPSchool", 200, "{\"S\":1}");
        // With a null location the school screen cannot place the user and starts RegionActivity
        // for a result instead.
        AMapLocationClient.feedLocation(null);
        ProfileActivity profile = profile();
        Activity school = open(tap(profile, "就读学校"));
        ShadowActivity.IntentForResult pick = shadowOf(school).getNextStartedActivityForResult();
        assertStarted(RegionActivity.class, pick.intent);
        Activity region = open(pick.intent);
        // Province, city and district are tapped in turn inside the region list.
        for (String place : new String[]{"北京市", "北京", "海淀区"})
            tap(region, R.id.region_recycler_view, place);
        // Robolectric does not pass results between activities by itself, so the region's result
        // code and intent are handed to the school screen directly. The school list request then
        // carries the chosen region as r.
        shadowOf(school).receiveResult(pick.intent, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        Screen.settle(800);
        assertEquals("1100008", server.lastRequest("/Parts/SchoolC").form.get("r"));
        assertTrue(Screen.texts(school).containsAll(java.util.Arrays.asList("八一学校", "人大附中")));

        // Tapping a school posts its ID, s3, as a and stores its name on the account.
        tap(school, "人大附中");
        assertEquals("s3", server.lastRequest("/Profile/UPSchool").form.get("a"));
        assertEquals("人大附中", new DAccount().Get(7).SchoolName);
        back(profile);
        assertTrue(Screen.texts(profile).contains("人大附中"));
    }

    @Test
    public void aLocatedDistrictListsItsSchoolsAtOnce() throws Exception {
        server.answer("POST", "/Parts/SchoolC", 200, "[{\"ID\":\"s9\",\"Type\":4,\"Name\":\"八十中学\"}]");
        // A fed location skips the region picker: no activity starts, and the school request's
        // region comes straight from the location. feedLocation is static, so the finally block
        // clears it for the tests that follow.
        AMapLocationClient.feedLocation(new AMapLocation("北京市", "北京市", "朝阳区", "110105"));
        try {
            Activity school = open(tap(profile(), "就读学校"));
            Screen.settle(800);
            assertNull(shadowOf(school).getNextStartedActivity());
            assertEquals("1100005", server.lastRequest("/Parts/SchoolC").form.get("r"));
            assertTrue(Screen.texts(school).contains("北京市　朝阳区"));
        } finally {
            AMapLocationClient.feedLocation(null);
        }
    }
}
