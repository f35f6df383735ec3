/*
 * Shows a full-screen overlay window with a grid of six shortcuts, each of which starts an
 * activity and then closes the menu. show attaches the inflated layout to the WindowManager once
 * and plays a grow animation around the given pivot. hide plays the matching shrink around the
 * same pivot and, when it ends, removes the window and calls listener with all-null arguments. A
 * release on the root more than 500 ms after attaching, or the back or menu key on the grid, also
 * calls hide, while destroy removes the window at once with no animation and no callback.
 */
package zennelix.app.assistive;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;

import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.entity.KeyValue;
import zennelix.app.entity.MenuBean;
import zennelix.app.listener.IActionListener;
import zennelix.app.ui.adapter.ADP_Assistive_Menu;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.search.SearchActivity;
import zennelix.app.ystudy.user.HistoryActivity;
import zennelix.tools.CalculatorActivity;

/**
 * 悬浮按钮事件菜单
 */
class AssistiveMenuView {

    private Context mContext;
    private GridView menuGrid;
    private ADP_Assistive_Menu menuAdapter;
    private List<MenuBean> menuBeans;
    /**
     * Pivot fractions from the last show call, reused by hide so the menu shrinks back toward the
     * point it grew from; with RELATIVE_TO_SELF, 0.5 means the grid's centre.
     */
    private float pivotXValue, pivotYValue;
    /**
     * Set when the layout is attached and cleared as soon as hide starts, so the key and touch
     * handlers cannot start a second hide while the shrink runs.
     */
    private boolean isShow;
    private View mLayout;
    private WindowManager mWindowManager;
    /**
     * Told that the menu has closed: it is called with null sender, model and argument once the
     * shrink animation has removed the window.
     */
    private IActionListener<String> listener;

    AssistiveMenuView(Context context, IActionListener<String> listener) {
        this.listener = listener;
        mContext = context;
        mLayout = LayoutInflater.from(context).inflate(R.layout.view_assistive_menu, null);
        menuGrid = mLayout.findViewById(R.id.assistive_menu_gridview);
        menuBeans = new ArrayList<>();
        // Each item pairs a label with a drawable id, and that drawable id is also the key the
        // click switch dispatches on, so a new item needs a matching case there.
        List<KeyValue<String, Integer>> mItem = new ArrayList<>();
        mItem.add(new KeyValue<>("拍照搜题", R.drawable.icon40_camera));
        mItem.add(new KeyValue<>("二维码扫描", R.drawable.icon40_barcode));
        mItem.add(new KeyValue<>("计算器", R.drawable.calculator));
        mItem.add(new KeyValue<>("浏览记录", R.drawable.icon40_wclockn));
        mItem.add(new KeyValue<>("主页", R.drawable.iconw40_homen));
        mItem.add(new KeyValue<>("退出", R.drawable.iconw40_exit));

        for (KeyValue<String, Integer> kv : mItem) {
            MenuBean menuBean = new MenuBean(kv.Key, kv.Value);
            menuBeans.add(menuBean);
        }
        menuAdapter = new ADP_Assistive_Menu(
                context,
                menuBeans,
                new IActionListener<MenuBean>() {

                    @Override
                    public void doAction(View sender, MenuBean model, Object e) {
                        // Dispatch is on the item's drawable id, not on its position or label.
                        switch (model.itemIcon) {
                            case R.drawable.calculator:
                                Intent calculator = new Intent(mContext, CalculatorActivity.class);
                                // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an
                                // Activity, and Android requires that flag to start an activity
                                // from any other context.
                                calculator.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(calculator);
                                break;
                            case R.drawable.icon40_wdayn:
                            case R.drawable.iconw40_night:
                                Intent home1 = new Intent(mContext, HomeActivity.class);
                                Bundle bundle1 = new Bundle();
                                bundle1.putBoolean("night_mode", true);
                                home1.putExtras(bundle1);
                                home1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(home1);
                                break;
                            case R.drawable.iconw40_homen:
                                Intent home = new Intent(mContext, HomeActivity.class);
                                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(home);
                                break;
                            // Exit finishes nothing here; it only starts HomeActivity with the
                            // boolean extra exit_app set to true.
                            case R.drawable.iconw40_exit:
                                Intent exit = new Intent(mContext, HomeActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("exit_app", true);
                                exit.putExtras(bundle);
                                exit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(exit);
                                break;
                            case R.drawable.icon40_camera:
                                Intent searchIntent = new Intent(mContext, SearchActivity.class);
                                searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(searchIntent);
                                break;
                            case R.drawable.icon40_barcode:
                                Intent captureIntent = new Intent(mContext, CaptureActivity.class);
                                captureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(captureIntent);
                                break;
                            case R.drawable.icon40_wclockn:
                                Intent favoriteIntent = new Intent(mContext, HistoryActivity.class);
                                favoriteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(favoriteIntent);
                                break;
                        }
                        // Every item, including one with no matching case, closes the menu after
                        // its action.
                        hide();
                    }
                });
        menuGrid.setAdapter(menuAdapter);
        // The touch handler only acts when the touched view's id is assistive_menu_root.
        mLayout.setOnTouchListener(onTouchListener);
        menuGrid.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes back or menu only while the menu is showing; otherwise
                // the key passes on.
                if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) && isShow) {
                    hide();
                    return true;
                } else
                    return false;
            }
        });
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Attaches only when the layout has no parent, so calling show while the menu is open replays
     * the grow animation without adding the same view twice; lastShowTime is reset only on attach.
     */
    public void show(float pivotX, float pivotY) {
        if (mLayout != null && mLayout.getParent() == null) {
            addToWindow(mLayout);
            isShow = true;
            lastShowTime = System.currentTimeMillis();
        }
        pivotXValue = pivotX;
        pivotYValue = pivotY;
        AnimationSet animation = new AnimationSet(true);
        // Scales from nothing to full size over 300 ms; pivots are fractions of the grid's own
        // size, so (1, 0) grows it from its top-right corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        scaleAnimation.setDuration(300);
        animation.addAnimation(scaleAnimation);
        menuGrid.startAnimation(animation);
    }

    public void hide() {
        isShow = false;
        AnimationSet animation = new AnimationSet(true);
        // Mirror of the show animation, from full size down to nothing around the saved pivot.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, pivotXValue, Animation.RELATIVE_TO_SELF, pivotYValue);
        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The parent check skips removal and the callback if destroy already took the
                // window down during the animation.
                if (mLayout != null && mLayout.getParent() != null) {
                    mWindowManager.removeView(mLayout);
                    if (listener != null) {
                        listener.doAction(null, null, null);
                    }
                }
            }
        });
        animation.addAnimation(scaleAnimation);
        menuGrid.startAnimation(animation);
    }

    /**
     * Removes the window immediately, without animation and without notifying listener; it does
     * nothing when the layout is not attached.
     */
    public void destroy() {
        if (mLayout != null && mLayout.getParent() != null) {
            mWindowManager.removeView(mLayout);
        }
    }

    private void addToWindow(View view) {
        // Full-screen window of type TYPE_SYSTEM_ALERT, which Android allows only when the app
        // holds the overlay permission; FLAG_LAYOUT_IN_SCREEN lays it out over the whole screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(view, params);
    }

    /**
     * Acts only on ACTION_UP over the root and ignores releases within 500 ms of attaching, so the
     * end of the gesture that opened the menu does not close it. Example: attached at 1000, an up
     * at 1300 gives 300 and is ignored, while an up at 1600 gives 600 and hides. Returning true
     * consumes every event, so it goes no further.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                switch (v.getId()) {
                    case R.id.assistive_menu_root:
                        if (System.currentTimeMillis() - lastShowTime > 500 && isShow) {
                            hide();
                        }
                        break;
                }
            }
            return true;
        }
    };
    /**
     * Time in ms at which show last attached the layout, read by the 500 ms guard in the touch
     * handler.
     */
    private long lastShowTime;
}
