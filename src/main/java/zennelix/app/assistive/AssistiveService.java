/*
 * Shows a draggable circular overlay button and opens AssistiveMenuView from it. onCreate builds
 * the button, 48dp across, and adds it to the window manager at the right edge, half-way down. The
 * touch listener and showMenu both read and write the same `params`: a drag moves the window, and
 * releasing it snaps the button to the nearer side. A tap hides the button and opens the menu, and
 * the menu's callback shows the button again. The screen size is read once in onCreate and bounds
 * every later drag, and onDestroy removes both the menu and the button.
 */
package zennelix.app.assistive;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import zennelix.app.bill.LogHelper;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.DeviceHelper;

/**
 * The floating button kept on screen while Habit.assistiveOpen is set (started by the settings
 * switch, stopped by it and by ExitApp). The button can be dragged and rests against the nearer side;
 * a tap hides it and opens AssistiveMenuView from where it stands, and it comes back when the menu
 * closes.
 */
public class AssistiveService extends Service {
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private ImageView button;
    private AssistiveMenuView menuView;
    /**
     * size is the button's side in pixels, screenW and screenH are the display size taken in
     * onCreate, and touchSlop is how far a finger must move before a touch counts as a drag.
     */
    private int size, screenW, screenH, touchSlop;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so returning null refuses any bind.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
        size = DeviceHelper.Dip2Px(this, 48);
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0x99333333);
        circle.setStroke(DeviceHelper.Dip2Px(this, 3), 0xCCFFFFFF);
        button = new ImageView(this);
        button.setBackground(circle);
        button.setContentDescription("悬浮菜单");
        button.setOnTouchListener(touchListener);

        // TYPE_APPLICATION_OVERLAY is required from Android O on, and older versions fall back to
        // TYPE_PHONE; FLAG_NOT_FOCUSABLE leaves key input with whatever window is beneath.
        params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // With LEFT|TOP gravity, params.x and params.y are absolute offsets from the top-left
        // corner, which clamp, the edge snap and showMenu's fractions all assume.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // Places the button flush with the right edge: with screenW 1080 and size 144, x is 936.
        params.x = screenW - size;
        params.y = screenH / 2;
        try {
            windowManager.addView(button, params);
        } catch (Exception ex) {
            // No overlay permission: SettingActivity's guidance dialog tells the user how to grant it.
            LogHelper.Debug("悬浮窗开启失败", ex);
            // A null button marks that no overlay was attached, which onDestroy checks before
            // removing it.
            button = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and re-adds the button.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (menuView != null)
            menuView.destroy();
        // The getParent check skips removeView for a view that was never attached.
        if (button != null && button.getParent() != null)
            windowManager.removeView(button);
        button = null;
        super.onDestroy();
    }

    private void showMenu() {
        if (menuView == null) {
            menuView = new AssistiveMenuView(this, new IActionListener<String>() {
                @Override
                public void doAction(View view, String model, Object args) {
                    // the menu has left the screen
                    if (button != null)
                        button.setVisibility(View.VISIBLE);
                }
            });
        }
        // Touches come only from the button, so button is non-null here; it stays hidden until the
        // menu's callback shows it.
        button.setVisibility(View.GONE);
        // the menu grows out of the button's centre, as a fraction of the screen
        menuView.show((params.x + size / 2f) / screenW, (params.y + size / 2f) / screenH);
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Per-gesture state: the raw finger position and the window position captured at
        // ACTION_DOWN.
        private float downX, downY;
        private int startX, startY;
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                    // Once the slop is passed, moved stays true, so the button keeps following
                    // even if the finger comes back near its start. Positions are computed from
                    // the down point each time rather than added step by step, so rounding does
                    // not build up.
                    if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                        moved = true;
                        // clamp keeps the whole button on screen, holding x within 0 to screenW -
                        // size.
                        params.x = clamp(startX + (int) dx, screenW - size);
                        params.y = clamp(startY + (int) dy, screenH - size);
                        windowManager.updateViewLayout(button, params);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (moved) {
                        // Only x snaps; y stays where it was dropped. Example: with size 144 on a
                        // 1080-wide screen, x 300 gives a centre of 372, which is below 540, so x
                        // becomes 0; x 500 gives a centre of 572, so x becomes 936.
                        params.x = params.x + size / 2 < screenW / 2 ? 0 : screenW - size;
                        windowManager.updateViewLayout(button, params);
                    } else {
                        // A touch that never passed the slop counts as a tap.
                        showMenu();
                    }
                    break;
            }
            // Returning true for ACTION_DOWN is what makes the view receive the MOVE and UP events
            // of the same gesture.
            return true;
        }
    };

    private static int clamp(int value, int max) {
        // Example: clamp(-20, 936) is 0, and clamp(1000, 936) is 936.
        return Math.max(0, Math.min(value, max));
    }
}
