/*
 * Bundles the per-run state of one diagnosis, built only through create, with static equality and
 * boxing helpers that touch none of that state. create ties a run to the remembered application
 * context, a fresh random id and a log file named after that id under the cache directory, so each
 * run gets its own log file.
 */
package com.albetor.sdk.diagnosis;

import android.content.Context;

import com.albetor.sdk.device.DeviceInfo;
import com.albetor.sdk.proxy.ProxyHub;

import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.UUID;

/**
 * Options of one network diagnosis (the report it fills, its access-log file, the proxy it goes
 * through and the id its access log is registered under), with the array helpers the SDK shares.
 */
public final class ArrayUtils {
    public final JSONObject result = new JSONObject();
    public final File logFile;
    public final String proxy;
    public final String id;

    private ArrayUtils(File logFile, String proxy, String id) {
        this.logFile = logFile;
        this.proxy = proxy;
        this.id = id;
    }

    /**
     * @param direct true to diagnose without the proxy; false to go through the proxy address
     *               set on ProxyHub's service, if any
     */
    public static ArrayUtils create(Context context, boolean direct) {
        // With a null context the remembered one is used; if none was ever remembered, app is null
        // and getCacheDir throws.
        Context app = DeviceInfo.applicationContext(context);
        String id = UUID.randomUUID().toString();
        File dir = new File(app.getCacheDir(), "albetor");
        dir.mkdirs();
        // proxy stays null when direct is true or the service gives no address.
        String proxy = direct ? null : ProxyHub.getService().getProxyAddress();
        return new ArrayUtils(new File(dir, "diagnosis_" + id + ".log"), proxy, id);
    }

    public static boolean objectsEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Like objectsEqual, but arrays are compared by content.
     */
    public static boolean isEqual(Object a, Object b) {
        if (a instanceof Object[] && b instanceof Object[]) {
            return Arrays.deepEquals((Object[]) a, (Object[]) b);
        }
        // Primitive arrays of one class are wrapped so deepEquals compares their contents:
        // int[]{1,2} equals int[]{1,2}, but int[] against long[] falls through to equals and is
        // false.
        if (a != null && b != null && a.getClass().isArray() && a.getClass() == b.getClass()) {
            return Arrays.deepEquals(new Object[]{a}, new Object[]{b});
        }
        return objectsEqual(a, b);
    }

    /**
     * A null source throws NullPointerException; an empty one gives an empty array.
     */
    public static Integer[] box(int[] source) {
        Integer[] result = new Integer[source.length];
        for (int i = 0; i < source.length; i++) {
            result[i] = source[i];
        }
        return result;
    }

    public static Long[] box(long[] source) {
        Long[] result = new Long[source.length];
        for (int i = 0; i < source.length; i++) {
            result[i] = source[i];
        }
        return result;
    }
}
