/*
 * EditText set up identically by every constructor: long-press is turned off, so no text selection
 * or paste menu appears, and the cursor is forced visible; taps still move the cursor because
 * normal touch handling is left in place.
 */
package zennelix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The calculator's expression field: filled by the calculator keys only, with a visible cursor
 * that the user places by tapping.
 */
public class ExpressEditText extends EditText {

    public ExpressEditText(Context context) {
        super(context);
        init();
    }

    public ExpressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpressEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // no paste menu: only the calculator keys put text in
        setLongClickable(false);
        setCursorVisible(true);
    }
}
