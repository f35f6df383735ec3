/*
 * Covers the invite screen, which loads its message and code from GetIFMessage and opens a share
 * panel, and also the library ShareBoard, built directly so the outcome of each pick can be
 * recorded. Platforms are picked by the labels shown in the board's popup window. A listener
 * records every result, error or cancel, so a missing entry means no share was started.
 */
package zennelix.app.ystudy.setting;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.shareboard.ShareBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: inviting friends from the left menu's 邀请好友 row, and the share board. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class SpreadTest extends SettingScreens {

    @Test
    public void theInviteScreenShowsTheCodeAndItsSharePanel() throws Exception {
        server.answer("GET", "/AppTag/GetIFMessage", 200,
                "{\"S\":1,\"Msg\":\"一起来刷题\",\"Link\":\"http://m.quizhost.example/i/7\",\"Title\":\"邀请你\",\"Logo\":\"http://m.quizhost.example/logo.png\"}");
        SpreadActivity spread = open(menu(home(), "邀请好友"));
        // The request carries the token the base class signed in with.
        assertEquals("Token tok1", server.lastRequest("/AppTag/GetIFMessage").header("Authorization"));
        // The invite code 7 is shown on the screen.
        assertTrue(Screen.texts(spread).contains("7"));

        // spread_ok opens a share panel inside the screen, with QQ, WeChat and scan-to-download
        // choices.
        tap(spread, R.id.spread_ok);
        assertTrue(Screen.texts(spread).containsAll(Arrays.asList("QQ好友", "微信好友", "扫码下载")));
        tap(spread, R.id.share_view_scan);
        assertTrue(Screen.texts(spread).contains("注册时请输入邀请码：7"));
        // onKeyDown returns true, so the back key is consumed; it closes only the open panel and
        // leaves the activity running.
        assertTrue(spread.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Screen.settle(500);
        assertFalse(Screen.texts(spread).contains("扫码下载"));
        assertFalse(spread.isFinishing());

        tap(spread, R.id.spread_ok);
        tap(spread, R.id.share_view_weixin); // the share stand-in reports it not done; the panel closes
        assertFalse(Screen.texts(spread).contains("微信好友"));
    }

    @Test
    public void theShareBoardSharesOnlineOrBySmsAndOtherwiseSaysTheNetworkIsDown() throws Exception {
        SpreadActivity spread = open(new Intent(RuntimeEnvironment.getApplication(), SpreadActivity.class));
        final List<SHARE_MEDIA> shared = new ArrayList<SHARE_MEDIA>();
        // Every callback records its platform, so the list holds each platform a share was started
        // for, whatever the outcome.
        ShareAction action = new ShareAction(spread).setCallback(new UMShareListener() {
            public void onResult(SHARE_MEDIA platform) {
                shared.add(platform);
            }

            public void onError(SHARE_MEDIA platform, Throwable t) {
                shared.add(platform);
            }

            public void onCancel(SHARE_MEDIA platform) {
                shared.add(platform);
            }
        });
        // A board with only WeChat and SMS, picked below by the labels 微信 and 短信.
        ShareBoard board = new ShareBoard(spread, Arrays.asList(platform(SHARE_MEDIA.WEIXIN), platform(SHARE_MEDIA.SMS)), action);

        // Picking a platform closes the board.
        assertFalse(pick(spread, board, "微信").isShowing());
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN), shared);

        ConnectivityManager network = (ConnectivityManager) spread.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, an online platform is refused with a toast and no share starts,
        // so the list keeps one entry.
        shadowOf(network).setActiveNetworkInfo(null);
        assertFalse(pick(spread, board, "微信").isShowing());
        assertEquals("您的网络不可用,请检查网络连接...", toast());
        assertEquals(1, shared.size());
        // SMS is still shared without a network.
        pick(spread, board, "短信");
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SMS), shared);
    }

    private static SnsPlatform platform(SHARE_MEDIA media) {
        SnsPlatform platform = new SnsPlatform();
        // Only the media is set on the platform; the board's tiles are then found by their text.
        platform.mPlatform = media;
        return platform;
    }

    /** Shows the board and taps one of its platforms; gives the board's window. */
    private static PopupWindow pick(SpreadActivity spread, ShareBoard board, String platform) {
        board.show(spread.getWindow().getDecorView());
        // The board opens as a popup window, which Robolectric records as the application's latest
        // one.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(Screen.click(window.getContentView(), platform));
        return window;
    }
}
