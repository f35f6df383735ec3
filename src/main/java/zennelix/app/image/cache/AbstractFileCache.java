/*
 * Base of a file cache. getFile joins the two abstract paths and creates the folder before handing
 * back the file.
 */
package zennelix.app.image.cache;

import java.io.File;

/**
 * A folder of downloaded files, one per URL; a subclass says where the folder is and how a URL
 * maps to a file in it.
 */
public abstract class AbstractFileCache {

    /** The cache file of url (it may not exist yet); its folder is created when missing. */
    public File getFile(String url) {
        File dir = new File(getCacheDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Only the folder is created, never the file; callers check whether it exists.
        return new File(getSavePath(url));
    }

    /** Absolute path of the cache file of url. */
    public abstract String getSavePath(String url);

    /** Absolute path of the cache folder. */
    public abstract String getCacheDir();
}
