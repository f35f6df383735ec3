package com.umeng.socialize.shareboard.a;

import android.view.View;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.DeviceConfig;

/**
 * Click handler for one share-board platform. The board is dismissed on every click, whether or
 * not sharing goes ahead.
 */
class b implements View.OnClickListener {

    final a b;
    final SnsPlatform a_3;

    b(a board, SnsPlatform plat) {
        this.b = board;
        this.a_3 = plat;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        this.b.c.dismiss();
        SHARE_MEDIA platName = this.a_3.mPlatform;
        // SMS skips the network check. Every other platform needs a connection, or the user only
        // gets a toast.
        if (DeviceConfig.isNetworkAvailable(this.b.b) || platName == SHARE_MEDIA.SMS) {
            a.access$5500(this.b, this.a_3, platName);
            return;
        }
        Toast toast = Toast.makeText(this.b.b, "您的网络不可用,请检查网络连接...", 0);
        if (!(toast instanceof Toast)) {
            toast.show();
        } else {
            VdsAgent.showToast(toast);
        }
    }
}
