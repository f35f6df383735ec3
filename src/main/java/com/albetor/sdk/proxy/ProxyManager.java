package com.albetor.sdk.proxy;

import android.content.Context;
import android.content.SharedPreferences;

import com.albetor.sdk.device.DeviceInfo;
import com.albetor.sdk.log.Logger;

/**
 * The proxy's saved settings. Errors of the proxy are why traffic bypasses it, so the last one
 * logged is kept as the setting "bypass_reason".
 */
public final class ProxyManager {
    private static final String TAG = Logger.createTag("ProxyManager");
    private static final String PREFS = "albetor_proxy";
    private static ProxyManager instance;

    private final SharedPreferences preferences;

    private ProxyManager(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ProxyManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProxyManager(DeviceInfo.applicationContext(context));
        }
        return instance;
    }

    public final String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public final void logError(String message) {
        Logger.error(TAG, "%s", message);
        preferences.edit().putString("bypass_reason", message).apply();
    }
}
