/*
 * Overlays rule-of-thirds guide lines and a shutter animation in which a dark veil closes in as a
 * shrinking circle and then reopens. cameraBlink records the centre and starting radius and
 * schedules blinkRunnable, which reposts itself on the main-thread Handler, recomputes the radius
 * on each step and invalidates only the area the circle covered. onDraw paints the veil and circle
 * only while blink is set.
 */
package zennelix.app.ystudy.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class CameraGrid extends View {
    private Paint mPaint;
    private Paint blinkPaint;
    private PorterDuffXfermode porterDuffXfermode;
    private boolean blink;
    private int radius = 0, circleX = 0, circleY = 0, count = 0, input = 0, previousRadius = 0;
    private Handler handler;
    private Runnable runnable;

    public CameraGrid(Context context) {
        this(context, null);
    }

    public CameraGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(120);
        mPaint.setStrokeWidth(1f);
        blinkPaint = new Paint();
        // SRC_OUT makes the circle replace the veil where they overlap instead of stacking on it.
        porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                blinkRunnable();
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        canvas.drawLine(width / 3, 0, width / 3, height, mPaint);
        canvas.drawLine(width * 2 / 3, 0, width * 2 / 3, height, mPaint);
        canvas.drawLine(0, height / 3, width, height / 3, mPaint);
        canvas.drawLine(0, height * 2 / 3, width, height * 2 / 3, mPaint);
        if (blink) {
            // Veil and circle go into an offscreen layer, so the SRC_OUT circle combines only with
            // the veil before the layer is composited over the grid lines.
            int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.MATRIX_SAVE_FLAG
                    | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            blinkPaint.reset();
            blinkPaint.setColor(0xFF010101);
            blinkPaint.setAlpha(0x80);
            canvas.drawRect(0, 0, width, height, blinkPaint);
            blinkPaint.setXfermode(porterDuffXfermode);
            canvas.drawCircle(circleX, circleY, radius, blinkPaint);
            canvas.restoreToCount(saveCount);
        }
    }

    public void blinkRunnable() {
        // Radius = input * (1 - decelerate(count / 5)), where decelerate(t) = 1 - (1 - t)^2. With
        // input 1102 it is 1102 at count 0 and 0 at count 5; past 5 the curve falls again, 0.96 at
        // count 6 giving about 44, and back to 1102 at count 10.
        radius = (int) (input - new DecelerateInterpolator().getInterpolation(count * 1.0f / 5) * input);
        // While closing, the previous larger radius bounds the dirty area and while opening the
        // current one does, so each invalidate covers both the old and the new circle.
        if (count > 5)
            invalidate(circleX - radius, circleY - radius, circleX + radius, circleY + radius);
        else
            invalidate(circleX - previousRadius, circleY - previousRadius, circleX + previousRadius,
                    circleY + previousRadius);
        count++;
        previousRadius = radius;
        // Runs for count 0 through 10, eleven steps, then clears blink; each step reposts itself
        // with no delay.
        if (count > 10) {
            handler.removeCallbacks(runnable);
            blink = false;
        } else
            handler.postDelayed(runnable, 0);
    }

    public void cameraBlink() {
        // Cancels any running animation so a new blink restarts from count 0.
        handler.removeCallbacks(runnable);
        this.blink = true;
        this.count = 0;
        this.radius = getHeight();
        this.previousRadius = radius;
        circleX = this.getWidth() / 2;
        circleY = this.getHeight() / 2;
        // input is half the view's diagonal, rounded up, so at full radius the circle covers the
        // whole view from its centre; a 1080x1920 view gives 1102. The first step runs 100 ms
        // later.
        input = (int) Math.ceil(Math.pow(getHeight() * getHeight() + getWidth() * getWidth(), 0.5) / 2);
        handler.postDelayed(runnable, 100);
    }
}
