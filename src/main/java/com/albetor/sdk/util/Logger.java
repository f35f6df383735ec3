package com.albetor.sdk.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public final class Logger {
    private static final String BASE = "Albetor";

    private Logger() {
    }

    public static String tag(String name) {
        return TextUtils.isEmpty(name) ? BASE : BASE + "." + name;
    }

    private static String format(String format, Object[] args) {
        return args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }
}
