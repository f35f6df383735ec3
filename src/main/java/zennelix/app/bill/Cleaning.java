/*
 * The constructor starts a background thread at once and returns without waiting. The thread
 * empties the temp folder completely, deletes the share copy, and then prunes photo-search files
 * older than seven days. An exception is logged and skips any steps after it.
 */
package zennelix.app.bill;

import java.io.File;

/**
 * Run on exit: removes the scratch files this session wrote. The temp images (Helper.NewCacheImageFile),
 * the shared-photo copy (PhotoScale) and photo-search pictures older than seven days (the search
 * history lists only the last six days of them). Question images, downloads and the user's own
 * files are kept; SettingActivity's 清理缓存 clears the whole cache on demand.
 */
public class Cleaning {
    /**
     * 7 days in milliseconds, 604,800,000.
     */
    private static final long KeepSearchPhoto = 7L * 24 * 60 * 60 * 1000;

    public Cleaning(AppEntity app) {
        final XSetting setting = app.Setting;
        // Without settings there are no paths to clean.
        if (setting == null)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DeleteFiles(new File(setting.SP_Cache_Temp), 0);
                    new File(setting.SP_Cache + File.separator + "share").delete();
                    // The cutoff is now minus seven days; files last modified before it are
                    // deleted.
                    DeleteFiles(new File(setting.SP_Cache_QSearch), System.currentTimeMillis() - KeepSearchPhoto);
                } catch (Exception ex) {
                    LogHelper.Debug("退出清理缓存", ex);
                }
            }
        }).start();
    }

    /**
     * Deletes the plain files under dir (recursively) last written before `before`; 0 deletes all.
     * Folders stay, because XSetting makes them once at start.
     */
    static void DeleteFiles(File dir, long before) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is missing or not a folder, so such paths are skipped.
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory())
                DeleteFiles(file, before);
            else if (before == 0 || file.lastModified() < before)
                file.delete();
        }
    }
}
