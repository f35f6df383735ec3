/*
 * Thin static wrappers over android.util.Log: makeTag puts every tag under one prefix, so
 * makeTag("Net") gives "Albetor.Net", and logFormat formats with Locale.US so digits read the same
 * in every device locale.
 */
package com.albetor.sdk.base;

import android.util.Log;

import java.util.Locale;

public final class Logger {
    private static final String PREFIX = "Albetor.";

    private Logger() {
    }

    public static String makeTag(String name) {
        return PREFIX + name;
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logFormat(String tag, String format, Object... args) {
        Log.d(tag, String.format(Locale.US, format, args));
    }

    public static void logError(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
