/*
 * Draws a white circle that grows from a given point until it covers the view, then fills the
 * whole view. startFromLocation sets the filling state and runs an ObjectAnimator that drives
 * currentRadius through setCurrentRadius, and each step redraws. The animator's end sets the
 * finished state, after which onDraw paints a full rectangle. Each change of state is reported
 * once to the listener.
 */
package zennelix.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * Background that grows as a filled circle from a point until it covers the view, then fills it.
 * States: 0 not started, 1 growing, 2 finished.
 */
public class RevealBackgroundView extends View {
    private static final int STATE_NOT_STARTED = 0;
    private static final int STATE_FILL_STARTED = 1;
    private static final int STATE_FINISHED = 2;
    private static final int FILL_TIME = 400;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_NOT_STARTED;
    private int currentRadius;
    private int startLocationX;
    private int startLocationY;
    private OnStateChangeListener onStateChangeListener;

    public interface OnStateChangeListener {
        void onStateChange(int state);
    }

    public RevealBackgroundView(Context context) {
        this(context, null);
    }

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /** Starts the reveal from location {x, y} (in this view's coordinates). */
    public void startFromLocation(int[] tapLocationOnScreen) {
        // The listener hears state 1 before the start point is even stored, and before any circle
        // is drawn.
        changeState(STATE_FILL_STARTED);
        startLocationX = tapLocationOnScreen[0];
        startLocationY = tapLocationOnScreen[1];
        // the farthest corner decides the radius that covers the view
        int dx = Math.max(startLocationX, getWidth() - startLocationX);
        int dy = Math.max(startLocationY, getHeight() - startLocationY);
        int end = (int) Math.ceil(Math.hypot(dx, dy));
        // ObjectAnimator sets the "currentRadius" property through setCurrentRadius by reflection,
        // so that setter must stay public under that name.
        ObjectAnimator revealAnimator = ObjectAnimator.ofInt(this, "currentRadius", 0, end).setDuration(FILL_TIME);
        revealAnimator.setInterpolator(new AccelerateInterpolator());
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeState(STATE_FINISHED);
            }
        });
        revealAnimator.start();
    }

    public void setToFinishedFrame() {
        // Jumps to the filled state without animating; changeState does not redraw, so invalidate
        // is called here.
        changeState(STATE_FINISHED);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In state 0 nothing is drawn, so the view stays transparent.
        if (state == STATE_FINISHED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        } else if (state == STATE_FILL_STARTED) {
            canvas.drawCircle(startLocationX, startLocationY, currentRadius, fillPaint);
        }
    }

    private void changeState(int state) {
        // A repeated state is not reported, so calling setToFinishedFrame after the animation has
        // ended notifies nobody.
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChange(state);
        }
    }

    /** Animated by the reveal ObjectAnimator. */
    public void setCurrentRadius(int radius) {
        this.currentRadius = radius;
        invalidate();
    }
}
