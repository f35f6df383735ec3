/*
 * Draws a focus indicator as four rounded corner brackets around a point, animates it shrinking
 * onto that point and tints it by the focus outcome. setLocation moves the centre, resets the
 * state to FOCUS and starts a Scroller that runs from 40 dp down to 0 over 500 ms. getRectF adds
 * the scroller's current value to the 40 dp half-size, and computeScroll keeps invalidating while
 * the scroller runs so each onDraw sees the next step. setFocusResult then switches the colour to
 * translucent green or red.
 */
package zennelix.app.ystudy.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public class CameraFocusView extends View {

    public enum State {
        FOCUS, SUCESS, FAILED
    }

    /**
     * Picks the stroke colour in onDraw: white while focusing, green on success, red on failure.
     */
    private State state = State.FOCUS;
    /**
     * rectF is scratch space for each corner arc; drawRect is the box reused by getRectF.
     */
    private RectF rectF = new RectF();
    private RectF drawRect = new RectF();

    /**
     * degree becomes the corner arc radius (8 dp) and size the length of each bracket arm (35 dp),
     * both in pixels.
     */
    private int degree = 0;
    private int size = 0;
    private float PaintWidth = 0; // 画笔
    private float xPosition; // x坐标
    private float yPosition; // y坐标
    private float mViewSize;
    private Paint mPaint;
    private int scrollSize;
    private Scroller scroller;

    public CameraFocusView(Context context) {
        super(context);
        init(context);
    }

    public CameraFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        PaintWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, context
                .getResources().getDisplayMetrics());
        mViewSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context
                .getResources().getDisplayMetrics());
        degree = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context
                .getResources().getDisplayMetrics());
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, context
                .getResources().getDisplayMetrics());

        scroller = new Scroller(getContext(),
                new DecelerateInterpolator(2));
        scrollSize = (int) mViewSize;
        // The centre starts at -40 dp on both axes, so the 80 dp box ends at the view's top-left
        // corner until setLocation is called.
        xPosition = -mViewSize;
        yPosition = -mViewSize;
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE); // 画笔做画的动作是画线
        mPaint.setStrokeWidth(PaintWidth); // 设置线条宽度
        mPaint.setAntiAlias(true);
    }

    public void setPaintColor(int color) {
        mPaint.setColor(color);
    }

    public void setLocation(float x, float y) {
        this.xPosition = x;
        this.yPosition = y;
        // Example: at density 2 the scroller starts at 80 px and moves to 0, so the half-size
        // shrinks from 160 px to 80 px over 500 ms.
        scroller.startScroll(scrollSize, 0, -scrollSize, 0, 500);
        state = State.FOCUS;
        invalidate();
    }

    /**
     * Half-size is 40 dp plus the current scroller offset while animating; the shared drawRect is
     * returned, so its values change on the next call.
     */
    public RectF getRectF() {
        float viewSize = mViewSize;
        if (scroller.computeScrollOffset())
            viewSize += scroller.getCurrX();
        drawRect.set(xPosition - viewSize, yPosition - viewSize, xPosition
                + viewSize, yPosition + viewSize);
        return drawRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        RectF drawRectF = getRectF();

        if (drawRectF != null) {

            if (state == State.FOCUS)
                mPaint.setColor(Color.WHITE);
            else if (state == State.SUCESS)
                mPaint.setColor(0xa800f100);
            else if (state == State.FAILED)
                mPaint.setColor(0xa8f10000);

            float left = drawRectF.left;
            float top = drawRectF.top;
            float right = drawRectF.right;
            float bottom = drawRectF.bottom;
            // 左上角
            rectF.set(left, top, left + degree * 2, top + degree * 2);
            canvas.drawArc(rectF, 180, 90, false, mPaint); // 绘制圆弧
            canvas.drawLine(left, top + degree, left, top + size, mPaint); // 绘制直线
            canvas.drawLine(left + degree, top, left + size, top, mPaint);

            // 左下角
            rectF.set(left, bottom - degree * 2, left + degree * 2, bottom);
            canvas.drawArc(rectF, 90, 90, false, mPaint); // 绘制圆弧
            canvas.drawLine(left, bottom - size, left, bottom - degree, mPaint); // 绘制直线
            canvas.drawLine(left + size, bottom, left + degree, bottom, mPaint);

            rectF.set(right - degree * 2, top, right, top + degree * 2);
            canvas.drawArc(rectF, 270, 90, false, mPaint); // 绘制圆弧 右上角
            canvas.drawLine(right - size, top, right - degree, top, mPaint); // 绘制直线
            canvas.drawLine(right, top + size, right, top + degree, mPaint);

            rectF.set(right - degree * 2, bottom - degree * 2, right, bottom);
            canvas.drawArc(rectF, 0, 90, false, mPaint); // 绘制圆弧 右下角

            canvas.drawLine(right - size, bottom, right - degree, bottom, mPaint); // 绘制直线
            canvas.drawLine(right, bottom - size, right, bottom - degree, mPaint);

            super.onDraw(canvas);
        }
    }

    @Override
    public void computeScroll() {

        // Keeps redrawing while the scroller runs; onDraw's call to getRectF then reads the new
        // offset.
        if (scroller.computeScrollOffset())
            invalidate();
    }

    public void setFocusResult(boolean focusResult) {
        state = focusResult ? State.SUCESS : State.FAILED;
        invalidate();
    }

}
