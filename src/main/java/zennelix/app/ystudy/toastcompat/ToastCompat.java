/*
 * Holds a toast's text and duration and shows it through a runnable that always runs on the main
 * thread. The static current is shared by every instance; it is read and written only inside that
 * runnable, so no locking is needed.
 */
package zennelix.app.ystudy.toastcompat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 可在任意线程调用的 Toast（如 JavaScript 接口线程）：在主线程显示，并取消上一条未消失的提示
 */
public class ToastCompat implements IToast {
    /**
     * Last toast shown by any instance; it is replaced on each show after the previous one is
     * cancelled.
     */
    private static Toast current;

    private final Context context;
    private final CharSequence text;
    private final int duration;

    private ToastCompat(Context context, CharSequence text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    public static IToast makeText(Context context, String text, int duration) {
        // Prefers the application context, so the static current does not keep an Activity alive;
        // it falls back to the given context if that is null.
        return new ToastCompat(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                text, duration);
    }

    @Override
    public void show() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (current != null)
                    current.cancel();
                current = Toast.makeText(context, text, duration);
                current.show();
            }
        };
        // Already on the main thread, it shows at once. Otherwise it is posted to the main looper,
        // so toasts from background threads appear in posting order.
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            new Handler(Looper.getMainLooper()).post(r);
    }
}
