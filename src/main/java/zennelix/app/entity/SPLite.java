/*
 * Wraps one private SharedPreferences file with typed getters and setters, plus two named
 * settings: the exit flag and the web font size. Every setter writes synchronously with commit and
 * returns whether the write succeeded.
 */
package zennelix.app.entity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key/value settings kept in the app's SharedPreferences file "SPLite".
 */
public class SPLite {
    static final String FILE = "SPLite";
    static final String KEY_EXIT = "Exit";
    static final String KEY_WEB_FONT_SIZE = "WebFontSize";
    /** CSS font size put into the HLayout pages at #字体大小 until the page sets another. */
    static final String DEFAULT_WEB_FONT_SIZE = "16px";

    private final SharedPreferences sp;

    public SPLite(Context context) {
        // The application context keeps this object from holding on to the caller's Activity.
        sp = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public boolean setBoolean(String key, boolean value) {
        // commit writes synchronously and reports success, unlike apply, which returns nothing.
        return sp.edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean setString(String key, String value) {
        return sp.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public boolean setInt(String key, int value) {
        return sp.edit().putInt(key, value).commit();
    }

    /**
     * Set by ExitApp; every ActivityBase that sees it finishes.
     */
    public boolean getExit() {
        return sp.getBoolean(KEY_EXIT, false);
    }

    public boolean setExit(boolean exit) {
        return sp.edit().putBoolean(KEY_EXIT, exit).commit();
    }

    public String getWebFontSize() {
        return sp.getString(KEY_WEB_FONT_SIZE, DEFAULT_WEB_FONT_SIZE);
    }

    /**
     * Stores the size the page chose; true only when it changed (the templates then need a
     * reload).
     */
    public boolean setWebFontSize(String fontSize) {
        String size = fontSize == null ? "" : fontSize.trim();
        // e.g. " 18px " is stored as "18px" and returns true; the current size or blank text
        // writes nothing and returns false.
        if (size.length() < 1 || size.equals(getWebFontSize()))
            return false;
        return sp.edit().putString(KEY_WEB_FONT_SIZE, size).commit();
    }
}
