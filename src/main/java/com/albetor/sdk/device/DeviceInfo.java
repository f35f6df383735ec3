/*
 * Static helpers that read device and network state through the platform services, each catching
 * failures and falling back to null, "NONE", the bare type or an empty list rather than throwing.
 * applicationContext keeps one shared context in a static field; getNetworkType refreshes it as a
 * side effect, and classes given no context, such as PingConfig, read it back.
 */
package com.albetor.sdk.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.albetor.sdk.util.NetworkUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DeviceInfo {
    private static final String[] TYPE_NAMES = {"UNKNOWN", "WIFI", "2G", "3G", "4G"};
    /**
     * volatile so a context set on one thread is seen by other threads that read it back.
     */
    private static volatile Context appContext;

    private DeviceInfo() {
    }

    /**
     * Returns the application context of the given one and remembers it for the SDK's classes that
     * get no context; with null, returns the one remembered (null if none yet).
     */
    public static Context applicationContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            // getApplicationContext can return null for some contexts; the given one is kept
            // instead.
            appContext = app != null ? app : context;
        }
        return appContext;
    }

    public static String deviceId(Context context) {
        try {
            // A null context throws inside the try and yields null.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "NONE" without a connected network, else "WIFI", "2G", "3G", "4G" or "UNKNOWN".
     */
    public static String getNetworkType(Context context) {
        applicationContext(context);
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // The code from NetworkUtils.getNetworkType indexes TYPE_NAMES directly, so it must lie in
        // 0..4; e.g. 1 gives "WIFI" and 4 gives "4G".
        return TYPE_NAMES[NetworkUtils.getNetworkType(info)];
    }

    /**
     * The network type, followed by the operator code when on a mobile network, e.g. "4G/46001".
     */
    public static String networkInfo(Context context) {
        String type = getNetworkType(context);
        // Wi-Fi and no network carry no operator code, so only the other types ask
        // TelephonyManager; an empty operator leaves the bare type.
        if ("NONE".equals(type) || "WIFI".equals(type)) {
            return type;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getNetworkOperator();
            return TextUtils.isEmpty(operator) ? type : type + "/" + operator;
        } catch (Exception e) {
            return type;
        }
    }

    public static String resolveAddress(String host) {
        try {
            // Blocks for a DNS lookup on a name, while a literal address is returned without
            // lookup; any failure, including an unknown host, gives null.
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "name address" of every address on the interfaces that are up, loopback left out.
     */
    public static List<String> getInterfaceAddresses() {
        List<String> result = new ArrayList<String>();
        try {
            // getNetworkInterfaces can return null; Collections.list then throws and the list
            // stays as gathered so far.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    String text = address.getHostAddress();
                    // IPv6 link-local addresses carry a scope suffix, which is cut, e.g.
                    // "fe80::1%wlan0" on wlan0 gives "wlan0 fe80::1".
                    int scope = text.indexOf('%');
                    result.add(ni.getName() + " " + (scope < 0 ? text : text.substring(0, scope)));
                }
            }
        } catch (Exception e) {
            // No interface list: an empty one is returned.
        }
        return result;
    }
}
