/*
 * Draws a pill-shaped on/off switch in onDraw from one value, fraction, that runs from 0 to 1. The
 * view is made clickable and listens to its own clicks. Each click flips isOn, animates fraction
 * toward the new end over 200 ms, and calls the listener at once. onDraw uses fraction to blend
 * the track colour and to slide the knob, so each animation frame only has to invalidate. The
 * state starts off, and a tap is the only way to change it.
 */
package zennelix.app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A round on/off switch drawn in code; a tap toggles it (animated) and tells the listener.
 */
public class ShSwitchView extends View {
    private static final int ON_COLOR = 0xFF4CD864;
    private static final int OFF_COLOR = 0xFFE3E3E3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * The logical state changes the moment the view is tapped; fraction trails it while the
     * animation runs.
     */
    private boolean isOn = false;
    // 0 = off, 1 = on; the knob and the track colour follow it
    private float fraction = 0f;
    /**
     * Null until set; toggle checks it, so a switch with no listener still toggles.
     */
    private OnSwitchStateChangeListener onSwitchStateChangeListener;

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(View view, boolean isOn);
    }

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.onSwitchStateChangeListener = listener;
    }

    private void toggle() {
        isOn = !isOn;
        // The animation starts from the current fraction rather than from 0 or 1. A tap during a
        // running animation therefore reverses from where the knob is: at fraction 0.6, switching
        // off animates 0.6 to 0.
        ValueAnimator animator = ValueAnimator.ofFloat(fraction, isOn ? 1f : 0f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        // The listener runs at once with the new state, before the knob has reached its end.
        if (onSwitchStateChangeListener != null) {
            onSwitchStateChangeListener.onSwitchStateChange(this, isOn);
        }
    }

    /**
     * Converts dp to pixels with the screen density and truncates; at density 3, dp(50) is 150.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 50×30 dp plus padding; resolveSize caps this under AT_MOST and replaces it
        // under EXACTLY.
        int w = resolveSize(dp(50) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(dp(30) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // When padding leaves no room, nothing is drawn.
        if (width <= 0 || height <= 0) {
            return;
        }
        // A corner radius of half the inner height turns both ends of the track into semicircles.
        float radius = height / 2f;

        // track: blend from the off colour to the on colour
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blend(OFF_COLOR, ON_COLOR, fraction));
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // knob
        float inset = dp(2);
        // The knob is 2 dp smaller than the track's half-height, so a rim of track colour shows
        // around it.
        float knobRadius = radius - inset;
        // The knob centre travels from left+radius at fraction 0 to left+width-radius at fraction
        // 1. With width 150 and height 90, radius is 45 and the centre moves from left+45 to
        // left+105.
        float cx = left + radius + (width - 2 * radius) * fraction;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
    }

    /**
     * Interpolates each 8-bit channel linearly and truncates. For example, a channel going from
     * 200 to 100 at f 0.25 gives 200 + (−100 × 0.25) = 175. With f between 0 and 1, each result
     * stays in 0–255, so the shifts back into place do not spill into the next channel.
     */
    private static int blend(int from, int to, float f) {
        int a = (int) (((from >>> 24) & 0xFF) + ((((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * f));
        int r = (int) (((from >> 16) & 0xFF) + ((((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * f));
        int g = (int) (((from >> 8) & 0xFF) + ((((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * f));
        int b = (int) ((from & 0xFF) + (((to & 0xFF) - (from & 0xFF)) * f));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
