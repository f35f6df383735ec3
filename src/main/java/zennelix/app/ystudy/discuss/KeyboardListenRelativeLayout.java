/*
 * Detects the soft keyboard from this layout's own height: onSizeChanged keeps in maxHeight the
 * tallest height seen since the last width change and compares the current height against it. The
 * registered listener gets KEYBOARD_STATE_SHOW or KEYBOARD_STATE_HIDE only when that result
 * differs from the last one reported, so repeated resizes in the same state stay silent.
 */
package zennelix.app.ystudy.discuss;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells when the soft keyboard shows or hides, judged from its own height
 * shrinking below the tallest height it has had (the window must resize for the keyboard).
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_INIT = -1;
    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    public interface IOnKeyboardStateChangedListener {
        void onKeyboardStateChanged(int state);
    }

    private IOnKeyboardStateChangedListener listener;
    private int maxHeight = 0;
    /**
     * Last state reported; because INIT equals neither SHOW nor HIDE, the first state worked out
     * is always passed to the listener.
     */
    private int state = KEYBOARD_STATE_INIT;

    public KeyboardListenRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width means the screen turned: the tallest height is measured afresh.
        if (w != oldw) {
            // Returns before comparing, so a width change never reports a state and the previous
            // one is kept.
            maxHeight = h;
            return;
        }
        if (h > maxHeight) {
            maxHeight = h;
        }
        // Less than a quarter of the height gone is a bar or a panel, not the keyboard.
        int newState = maxHeight - h > maxHeight / 4 ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE;
        if (newState != state) {
            state = newState;
            if (listener != null) {
                listener.onKeyboardStateChanged(state);
            }
        }
    }
}
