/*
 * Chooses the cache folder once, in the constructor: the Ask path from the app settings when set,
 * else an "Ask" folder inside the context's cache folder. Each file is the folder plus the CRC32
 * of its URL, so the same URL always maps to the same file.
 */
package zennelix.app.image.cache;

import android.content.Context;

import java.io.File;

import zennelix.app.bill.AppEntity;
import zennelix.app.util.StringHelper;

/**
 * The image cache of the discussion screens: files named by the CRC32 of their URL, in the
 * app's Ask cache folder (or the context's cache folder before the settings exist).
 */
public class FileCache extends AbstractFileCache {
    private final String cacheDir;

    public FileCache(Context context) {
        AppEntity app = AppEntity.getInstance();
        // Each link of the chain may be missing, and an empty path also falls back.
        if (app != null && app.Setting != null && app.Setting.SP_Cache_Ask != null && app.Setting.SP_Cache_Ask.length() > 0) {
            cacheDir = app.Setting.SP_Cache_Ask;
        } else {
            cacheDir = new File(context.getCacheDir(), "Ask").getAbsolutePath();
        }
    }

    @Override
    public String getSavePath(String url) {
        // The name has no extension; the bitmap decoder reads the file's contents, not its name.
        return cacheDir + File.separator + StringHelper.CRC32(url);
    }

    @Override
    public String getCacheDir() {
        return cacheDir;
    }
}
