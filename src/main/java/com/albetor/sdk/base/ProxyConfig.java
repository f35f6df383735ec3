/*
 * Gathers three identity strings once, in the constructor, and keeps them unchanged; the getters
 * only return them. A null context or a failed manifest lookup leaves package and channel as empty
 * strings rather than null.
 */
package com.albetor.sdk.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.albetor.sdk.proxy.Proxy;

/**
 * The SDK's identity in the host app: version, package and the channel the app's manifest names
 * in the meta-data "ALBETOR_CHANNEL".
 */
public final class ProxyConfig {
    private final String sdkVersion;
    private final String packageName;
    private final String channel;

    public ProxyConfig(Context context) {
        sdkVersion = Proxy.getVersion();
        packageName = context == null ? "" : context.getPackageName();
        channel = readChannel(context);
    }

    private static String readChannel(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, so it is checked
            // before the lookup.
            Object value = info.metaData == null ? null : info.metaData.get("ALBETOR_CHANNEL");
            // String.valueOf keeps non-string values usable, e.g. a numeric meta-data value 7
            // becomes "7".
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }

    public final String getSdkVersion() {
        return sdkVersion;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getChannel() {
        return channel;
    }
}
