/*
 * Singleton whose DisplayThumbnailImage tags the ImageView with the path. A cached bitmap is shown
 * at once. Otherwise the view is cleared and a two-thread pool builds a MINI_KIND thumbnail,
 * caches it and posts it back to the main thread. The tag comparison on delivery keeps a recycled
 * view from showing an older path's frame. The method touches the view, so it is called on the
 * main thread.
 */
package zennelix.app.ystudy.video;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a frame of a local video file in an ImageView. Frames are made off the main thread and
 * kept in a small memory cache; a recycled ImageView only gets the frame of the path it was last
 * asked to show.
 */
public class VideoThumbnailLoader {
    private static VideoThumbnailLoader instance;

    private final LruCache<String, Bitmap> cache;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    private VideoThumbnailLoader() {
        // The budget is a sixteenth of the heap limit in kilobytes; a 256 MB limit gives 16384 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are sized in KB to match the unit of the budget.
                return value.getByteCount() / 1024;
            }
        };
    }

    public static synchronized VideoThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new VideoThumbnailLoader();
        }
        return instance;
    }

    public void DisplayThumbnailImage(final String path, final ImageView imageView) {
        imageView.setTag(path);
        Bitmap cached = cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Cleared so a recycled view does not keep the previous frame while the new one loads.
        imageView.setImageDrawable(null);
        // Two requests for the same uncached path made before the first finishes both build the
        // thumbnail.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                // A null result is not cached, so a later call for the same path tries again.
                if (bitmap == null) {
                    return;
                }
                cache.put(path, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tag holds the last path asked for this view; an older request that
                        // finishes later is dropped here, though its bitmap stays in the cache.
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
