/*
 * DisplayImage checks the memory LRU on the calling thread, and otherwise submits a PhotoLoader to
 * a shared pool. The loader reads the file cache, downloads if allowed, decodes a downsampled
 * bitmap, stores it in memory and posts the result to the main thread. imageViews maps each view
 * to the URL it last asked for, and checks before the work and before delivery drop results for a
 * view rebound to another URL.
 */
package zennelix.app.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zennelix.app.util.WebClient;

/**
 * Shows pictures from URLs in ImageViews: from memory, else from the file cache, else downloaded
 * (in the background) into the file cache. A view recycled for another URL meanwhile keeps the
 * newer picture. While a list scrolls ("load only from cache") nothing is downloaded.
 */
public class ImageLoader {
    /**
     * Static, so every loader shares it and at most four fetches run at once.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);

    private final LruCache<String, Bitmap> memoryCache;
    private final AbstractFileCache fileCache;
    /**
     * Synchronized because pool threads read it while the UI thread writes it; weak keys let a
     * discarded view's entry disappear.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int maxSide;

    /** Told on the UI thread when a picture has been fetched (bitmap null when it could not be). */
    public interface ImageLoaderInterface {
        void imageLoaderFinish(ImageView imageView, Bitmap bitmap);
    }

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
        // An eighth of the maximum heap, counted in bytes through sizeOf: a 256 MB heap gives 32
        // MB.
        int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The screen's longer side, or 1024 when the metrics report zero.
        maxSide = Math.max(dm.widthPixels, dm.heightPixels) > 0 ? Math.max(dm.widthPixels, dm.heightPixels) : 1024;
    }

    public void DisplayImage(String url, ImageView imageView, boolean isLoadOnlyFromCache) {
        DisplayImage(url, imageView, null, isLoadOnlyFromCache);
    }

    /**
     * With a listener the listener gets the picture (and puts it in the view itself); without
     * one the picture is put in the view.
     */
    public void DisplayImage(String url, ImageView imageView, ImageLoaderInterface listener, boolean isLoadOnlyFromCache) {
        if (url == null || url.length() == 0) {
            // Dropping the entry makes any pending load for this view discard its result.
            imageViews.remove(imageView);
            if (listener != null) {
                listener.imageLoaderFinish(imageView, null);
            }
            return;
        }
        // Registered before the memory check so that any earlier pending load for this view is
        // superseded.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            // Delivered synchronously on the calling thread when the picture is in memory.
            if (listener != null) {
                listener.imageLoaderFinish(imageView, bitmap);
            } else {
                imageView.setImageBitmap(bitmap);
            }
            return;
        }
        // A cache-only request is still submitted, because the file cache may hold the picture.
        executor.submit(new PhotoLoader(url, imageView, listener, isLoadOnlyFromCache));
    }

    /** Drops the pictures held in memory (the files stay). */
    public void clearCache() {
        memoryCache.evictAll();
    }

    private Bitmap getBitmap(String url, boolean onlyFromCache) {
        File f = fileCache.getFile(url);
        Bitmap b = decodeFile(f);
        // A file hit, or cache-only mode, never reaches the network.
        if (b != null || onlyFromCache) {
            return b;
        }
        try {
            WebClient wc = new WebClient(url);
            byte[] data = wc.Download2Byte(8192);
            // A non-2xx status or an empty body gives null and writes nothing.
            if (wc.StatusCode < 200 || wc.StatusCode >= 300 || data == null || data.length == 0) {
                return null;
            }
            // Written to the cache file and decoded back from it, so downloaded and cached
            // pictures get the same sampling.
            FileOutputStream os = new FileOutputStream(f);
            try {
                os.write(data);
            } finally {
                os.close();
            }
            return decodeFile(f);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // decodes the file, sampled down so that its longer side is near the screen's
    private Bitmap decodeFile(File f) {
        if (f == null || !f.exists() || f.length() == 0) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), o);
        // E.g. a side of 4000 with maxSide 1920: 4000/2 = 2000 is at least 1920, so scale becomes
        // 2; 4000/4 = 1000 is not, so it stops and the decoded side is 2000. An unreadable file
        // gives a side of -1 and scale 1.
        int side = Math.max(o.outWidth, o.outHeight);
        int scale = 1;
        while (side / (scale * 2) >= maxSide) {
            scale *= 2;
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        return BitmapFactory.decodeFile(f.getAbsolutePath(), o2);
    }

    private boolean imageViewReused(String url, ImageView imageView) {
        String tag = imageViews.get(imageView);
        // No entry, as after an empty URL, counts as reused, so the result is dropped.
        return tag == null || !tag.equals(url);
    }

    private class PhotoLoader implements Runnable {
        private final String url;
        private final ImageView imageView;
        private final ImageLoaderInterface listener;
        private final boolean onlyFromCache;

        PhotoLoader(String url, ImageView imageView, ImageLoaderInterface listener, boolean onlyFromCache) {
            this.url = url;
            this.imageView = imageView;
            this.listener = listener;
            this.onlyFromCache = onlyFromCache;
        }

        @Override
        public void run() {
            // Skips the fetch if the view already wants another URL.
            if (imageViewReused(url, imageView)) {
                return;
            }
            final Bitmap bmp = getBitmap(url, onlyFromCache);
            if (bmp != null) {
                // Cached even if the view has moved on, so a later request for this URL is a
                // memory hit.
                memoryCache.put(url, bmp);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because the view may have been rebound during
                    // the download.
                    if (imageViewReused(url, imageView)) {
                        return;
                    }
                    if (listener != null) {
                        listener.imageLoaderFinish(imageView, bmp);
                    } else if (bmp != null) {
                        imageView.setImageBitmap(bmp);
                    }
                }
            });
        }
    }
}
