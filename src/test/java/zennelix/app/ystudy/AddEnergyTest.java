/*
 * Tests the view-limit flow with the UserScreens helpers: a report search whose answer carries
 * header VLT closes its results screen and starts AddEnergy with that value, which loads a captcha
 * image and posts the typed sum to ResetLimit. The ResetLimit answer is swapped mid-test so the
 * same screen first sees a refusal and then an acceptance.
 */
package zennelix.app.ystudy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

import zennelix.app.bill.AppEntity;
import zennelix.app.ystudy.search.ReportSearchActivity;
import zennelix.app.ystudy.user.UserScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: an answer over the view limit (header VLT) leads to the captcha screen, which lifts the limit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class AddEnergyTest extends UserScreens {

    /**
     * An empty 80 by 30 PNG; only that the ImageView gets a drawable from it is checked, not its
     * pixels.
     */
    private static byte[] captcha() {
        Bitmap bitmap = Bitmap.createBitmap(80, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void aSearchOverTheLimitAsksForTheSumAndOnlyARightOneLiftsIt() throws Exception {
        server.answer("GET", "/v1/math/report", 200, "{}").header("VLT", "3");
        // The key in header VLK is what ResetLimit later receives as form field k.
        server.answer("GET", "/AppTag/CaptchaLimit", 200, captcha()).header("VLK", "key1");
        server.answer("POST", "/AppTag/ResetLimit", 200, "{\"Succ\":0,\"Msg\":\"计算结果不对哦\"}");
        Activity search = open(tap(home(), "搜索"));
        type(search, R.id.search_kwInput, "函数");
        Intent searching = tap(search, R.id.search_bnt_Report);
        assertStarted(ReportSearchActivity.class, searching);
        Activity results = open(searching);
        // The results screen finishes itself on seeing VLT and starts AddEnergy through its own
        // shadow, which is why the next intent is read from shadowOf(results).
        assertTrue(results.isFinishing());
        Intent limit = shadowOf(results).getNextStartedActivity();
        assertStarted(AddEnergy.class, limit);
        assertEquals(3, limit.getIntExtra("VLT", 0));

        Activity energy = open(limit);
        // The limit value 3 is passed on as query t of the captcha request.
        assertEquals("3", server.lastRequest("/AppTag/CaptchaLimit").query.get("t"));
        assertNotNull(((ImageView) energy.findViewById(R.id.addEnergy_vcodeShow)).getDrawable());
        type(energy, R.id.addEnergy_vcodeInput, "7");
        tap(energy, R.id.addEnergy_submitS);
        assertEquals("计算结果不对哦", toast());
        // A refused sum keeps the screen open and the toast carries the server's Msg text.
        assertFalse(energy.isFinishing());
        assertEquals("key1", server.lastRequest("/AppTag/ResetLimit").form.get("k"));
        // Two captcha requests, the first load and one reload after the refusal, show that a wrong
        // sum brings a new captcha.
        assertEquals(2, server.requests().stream().filter(r -> r.path.equals("/AppTag/CaptchaLimit")).count());

        // Registering the same path again replaces the refusal, so the next submit gets Succ 1.
        server.answer("POST", "/AppTag/ResetLimit", 200, "{\"Succ\":1}");
        type(energy, R.id.addEnergy_vcodeInput, "8");
        tap(energy, R.id.addEnergy_submitS);
        assertEquals("8", server.lastRequest("/AppTag/ResetLimit").form.get("v"));
        assertTrue(energy.isFinishing());
    }

    @Test
    public void withoutALimitOrWithTheTitlesBackTheScreenCloses() throws Exception {
        // With no extras VLT reads as 0 and AddEnergy closes at once; with VLT 1 it stays open
        // until its title's back text is tapped.
        assertTrue(open(AddEnergy.class, null).isFinishing());
        Activity energy = open(AddEnergy.class, new Intent().putExtra("VLT", 1));
        tap(energy, "返回");
        assertTrue(energy.isFinishing());
    }
}
