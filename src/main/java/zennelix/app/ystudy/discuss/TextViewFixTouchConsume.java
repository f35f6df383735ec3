/*
 * Lets a TextView's links take touches while every other touch is reported as unused. The view's
 * onTouchEvent clears linkHit, lets the TextView run its movement method, and returns linkHit.
 * Only LocalLinkMovementMethod sets that flag, and only for touches on a ClickableSpan, so a view
 * using any other movement method returns false for every touch.
 */
package zennelix.app.ystudy.discuss;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose links (ClickableSpan) react to touch while every other touch goes on to the
 * parent, so a list row stays clickable around the links.
 */
public class TextViewFixTouchConsume extends TextView {

    private boolean linkHit;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared before each event so that a link hit on an earlier event does not mark this one
        // as used.
        linkHit = false;
        // The TextView's own result is dropped; returning false for a non-link touch leaves the
        // event to the parent.
        super.onTouchEvent(event);
        return linkHit;
    }

    /**
     * Opens the link under the finger on release and marks the touch as used only then.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        /**
         * One shared instance, created on the first getInstance call and reused by every view.
         */
        private static LocalLinkMovementMethod instance;

        public static LocalLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new LocalLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Moves and cancels skip the link lookup and go straight to plain Touch handling.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return Touch.onTouchEvent(widget, buffer, event);
            }
            Layout layout = widget.getLayout();
            ClickableSpan[] links = new ClickableSpan[0];
            if (layout != null) {
                // Puts the touch into layout coordinates by removing padding and adding scroll,
                // e.g. x 100 with 16 px left padding and no scroll gives 84.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // A touch past the end of the line is not on the last character's link.
                if (x <= layout.getLineRight(line)) {
                    links = buffer.getSpans(off, off, ClickableSpan.class);
                }
            }
            // No link here: a selection left by an earlier DOWN on a link is cleared, and false
            // leaves linkHit unset.
            if (links.length == 0) {
                Selection.removeSelection(buffer);
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }
            // Only the first span at the offset is used when spans overlap; UP clicks it, DOWN
            // selects its text so the link shows highlighted while pressed.
            if (action == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
            }
            // Both DOWN and UP on a link mark the touch as used, so the parent does not also take
            // the gesture that ends in the click.
            if (widget instanceof TextViewFixTouchConsume) {
                ((TextViewFixTouchConsume) widget).linkHit = true;
            }
            return true;
        }
    }
}
