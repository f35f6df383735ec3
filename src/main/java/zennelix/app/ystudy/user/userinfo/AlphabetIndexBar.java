/*
 * Draws the 27 labels in equal horizontal bands and maps touches to a band. onTouchEvent turns the
 * touch y into an index and stores it in choose. It notifies the listener and updates the bubble
 * only when that index changes, then redraws. onDraw reads choose to highlight the matching label.
 * Lifting or cancelling the touch clears the highlight, the tinted background and the bubble.
 */
package zennelix.app.ystudy.user.userinfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical bar of the letters A-Z and #. Touching or sliding over it reports the letter under the
 * finger and shows it in the bubble TextView given by setTextView.
 */
public class AlphabetIndexBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView bubble;
    private final Paint paint = new Paint();
    /**
     * Index of the highlighted letter, or -1 when no finger is on the bar.
     */
    private int choose = -1;

    public AlphabetIndexBar(Context context) {
        this(context, null);
    }

    public AlphabetIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphabetIndexBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // 12sp converted to pixels for the current display density.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setTextView(TextView bubble) {
        this.bubble = bubble;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Each letter gets an equal share of the height; a 540px bar gives 20px bands.
        float singleHeight = (float) height / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#02C7AF") : Color.parseColor("#666666"));
            // Centred horizontally by subtracting half the measured text width from the middle.
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // Baseline at the band centre plus a third of the text size, which roughly centres the
            // glyph; with 20px bands and 30px text, i = 1 gives 20 + 10 + 10 = 40.
            float y = singleHeight * i + singleHeight / 2f + paint.getTextSize() / 3f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch y is scaled to a band: y = 100 on a 540px bar gives (int)(5.0) = 5, which is
        // F. Truncation toward zero also turns a slightly negative y into 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                if (bubble != null) {
                    bubble.setVisibility(View.GONE);
                }
                invalidate();
                break;
            default:
                // A faint dark tint marks the bar while a finger is on it.
                setBackgroundColor(0x22000000);
                // Moves within the same band do not notify again; indexes outside 0 to 26 are
                // ignored.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (bubble != null) {
                        bubble.setText(LETTERS[index]);
                        bubble.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Always consuming the event keeps the later move and up events coming to this view.
        return true;
    }
}
