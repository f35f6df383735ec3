/*
 * Test helpers that read and drive views without a device. settle advances the main looper while
 * real time also passes, so posts from background threads can land. texts lists what a window
 * shows, png and picture render bitmaps, and click finds a view by its text and clicks it or its
 * nearest clickable ancestor. All of them run on the calling test thread.
 */
package zennelix.app.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Reads what a screen shows: its visible texts, and a PNG of its window. */
public final class Screen {
    /**
     * Private so the class holds static helpers only.
     */
    private Screen() {
    }

    /**
     * Lets millis pass on the main looper's clock, in steps of 50 ms of real time too, so that delayed posts
     * run and background work (WebClient threads) can post its results.
     */
    public static void settle(long millis) {
        // Runs ceil(millis / 50) steps, so 400 gives 8 steps and 125 gives 3, and up to 49 ms more
        // than asked can pass; 0 skips the loop and only idles.
        for (long spent = 0; spent < millis; spent += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep gives other threads time to finish and post back before the next
                // step runs their posts.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends settling early and skips the final idle.
                return;
            }
        }
        // Runs anything posted for the current time during the last step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Texts come in depth-first view order, so callers check membership with contains rather than
     * position.
     */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getGlobalVisibleRect is false for text views clipped wholly out of the window or with no
        // size, so those are left out.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                out.add("(" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static File png(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Without a layout the decor is 0 wide, so it is measured and laid out at 720 by 1280
        // before drawing; a window that is laid out keeps its own size.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 720;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 1280;
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The file must have a parent directory, since getParentFile is null otherwise.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    /** A picture file's bytes: width x height of one colour, as a camera or a server gives it. */
    public static byte[] picture(int width, int height, int color, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 matters only for lossy formats such as JPEG.
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    /** Clicks the view that shows text, or its nearest clickable parent; false when there is none. */
    public static boolean click(View root, String text) {
        View view = withText(root, text);
        // Climbs while the view is not clickable, stopping at the root, whose parent is not a
        // View; performClick then runs on the topmost view reached.
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // False when no view shows the text, or when performClick ran no click handler.
        return view != null && view.performClick();
    }

    private static View withText(View view, String text) {
        // contentEquals needs the whole text to match exactly, and the first match in depth-first
        // order wins, hidden views included.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
