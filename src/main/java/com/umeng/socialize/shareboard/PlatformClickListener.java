/*
 * Handles a tap on one platform cell of a share board. It closes the board's popup, then either
 * starts sharing through ShareBoard.share or shows a short "network unavailable" toast.
 */
package com.umeng.socialize.shareboard;

import android.view.View;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.DeviceConfig;

class PlatformClickListener implements View.OnClickListener {

    final ShareBoard board;
    final SnsPlatform platform;

    PlatformClickListener(ShareBoard board, SnsPlatform plat) {
        this.board = board;
        this.platform = plat;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The popup is dismissed first, so it closes on both paths, even when the share is
        // refused.
        this.board.popup.dismiss();
        SHARE_MEDIA platName = this.platform.mPlatform;
        // SMS is exempt from the connectivity check because it is sent without a data connection.
        // Every other platform needs DeviceConfig to report a usable network.
        if (DeviceConfig.isNetworkAvailable(this.board.context) || platName == SHARE_MEDIA.SMS) {
            ShareBoard.share(this.board, this.platform, platName);
            return;
        }
        Toast toast = Toast.makeText(this.board.context, "您的网络不可用,请检查网络连接...", Toast.LENGTH_SHORT);
        if (!(toast instanceof Toast)) {
            toast.show();
        } else {
            VdsAgent.showToast(toast);
        }
    }
}
