package com.albetor.sdk.log;

import android.util.Log;

import java.util.Locale;

public final class Logger {
    private static final String PREFIX = "Albetor.";

    private Logger() {
    }

    public static String createTag(String name) {
        return PREFIX + name;
    }

    // Arguments are formatted only when given, so a bare message may hold '%'.
    private static String format(String format, Object[] args) {
        return args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }
}
