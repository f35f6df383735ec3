/*
 * Draws three translucent rings spreading from the centre behind this layout's children while
 * setShowAnim(true) is in effect. A repeating ValueAnimator moves progress from 0 to 1 every 1800
 * ms and invalidates on each frame. dispatchDraw paints the rings before the children, so they sit
 * underneath. The animator field doubles as the on flag, since rings are drawn only while it is
 * non-null, and detaching from the window turns it off.
 */
package zennelix.app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * Layout that draws rings spreading out from its centre behind its children while the
 * animation is on (the voice search button while listening).
 */
public class RippleBackground extends RelativeLayout {
    private static final int RIPPLE_COUNT = 3;
    private static final int DURATION = 1800;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;
    private float minRadius;

    public RippleBackground(Context context) {
        super(context);
        init();
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF2CB5E8);
        minRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
    }

    public void setShowAnim(boolean show) {
        if (show) {
            // A second show call while running keeps the current cycle instead of restarting it.
            if (animator != null && animator.isRunning()) {
                return;
            }
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(DURATION);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            // Redraws once more so the rings disappear now that animator is null.
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animator != null) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // Rings never grow past the smaller half-side unless that is below minRadius. With a
            // 200 by 100 px view and minRadius 64 px, maxRadius is max(64, 50) = 64, so the rings
            // keep a fixed size and only fade.
            float maxRadius = Math.max(minRadius, Math.min(getWidth(), getHeight()) / 2f);
            for (int i = 0; i < RIPPLE_COUNT; i++) {
                // each ring is a third of a cycle behind the one before it
                float f = (progress + (float) i / RIPPLE_COUNT) % 1f;
                paint.setAlpha((int) (90 * (1f - f)));
                canvas.drawCircle(cx, cy, minRadius + (maxRadius - minRadius) * f, paint);
            }
        }
        // Children are drawn after the rings, so they stay on top.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endlessly repeating animator so it does not keep running for a detached view.
        setShowAnim(false);
        super.onDetachedFromWindow();
    }
}
