/*
 * Draws a white circle with a line running out of it, rotated 45 degrees, on a solid green
 * background, and animates it using the state and progress it inherits. State 0 draws the still
 * icon, state 1 plays the forward animation and state 2 plays the reverse. Radius and centre are
 * set only in the state 0 drawing, which also sets up the paint, so one still frame must be drawn
 * before either animation or their geometry stays at zero.
 */
package zennelix.app.ystudy.jsearchview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class JJCircleToSimpleLineController extends JJBaseController {

    private String mColor = "#4CAF50";
    private int radius;
    private int inset = 5;
    private int centerX, centerY;
    private float sign = (float) Math.sin(45.0);
    private RectF mRectF = new RectF();

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawColor(Color.parseColor(mColor));
        // Any state other than 0, 1 or 2 paints only the background.
        switch (mState) {
            case 0:
                drawNormalView(paint, canvas);
                break;
            case 1:
                drawStartAnimView(paint, canvas);
                break;
            case 2:
                drawStopAnimView(paint, canvas);
                break;
        }
    }

    /**
     * Mirrors the start animation with progress running the other way, so the circle slides back
     * from the right by (1 - mPro) * 240.
     */
    private void drawStopAnimView(Paint paint, Canvas canvas) {
        //横线和原动画相反，其他都一样
        canvas.drawLine((mRectF.right + radius - inset) * (mPro >= 0.2f ? mPro : 0.2f), mRectF.bottom + radius - inset, mRectF.right + radius - inset, mRectF.bottom + radius - inset, paint);
        // Past halfway the circle is redrawn. At mPro 0.75 the sweep is -(0.25) * 720 = -180
        // degrees, and it reaches a full -360 at 1.
        if (mPro > 0.5f) {
            //画弧
            canvas.drawArc(mRectF, 45, -(mPro - 0.5f) * 360 * 2, false, paint);
            //画线
            canvas.drawLine(mRectF.right - inset, mRectF.bottom - inset, mRectF.right + radius - inset, mRectF.bottom + radius - inset, paint);
        } else {
            //画线
            canvas.drawLine(mRectF.right - inset + radius * (1 - mPro), mRectF.bottom - inset + radius * (1 - mPro), mRectF.right + radius - inset, mRectF.bottom + radius - inset, paint);
        }
        // The rectangle is updated after drawing, so each frame uses the offset worked out on the
        // frame before.
        mRectF.left = centerX - radius + (1 - mPro) * 240;
        mRectF.right = centerX + radius + (1 - mPro) * 240;
        mRectF.top = centerY - radius;
        mRectF.bottom = centerY + radius;

    }

    private void drawStartAnimView(Paint paint, Canvas canvas) {
        canvas.save(); // for rotate操作进行图层隔离
        canvas.rotate(45, centerX, centerY);
        //画圆弧， 从360到0画圆的弧 ，这里mPro 0-0.5, 画圆的弧到360
        if (mPro <= 0.5f) {
            // The arc shrinks as progress rises: at mPro 0.25 the sweep is -(360 - 180) = -180. A
            // progress of -1 is treated as 1, which gives +360.
            canvas.drawArc(mRectF, 45, -(360 - (mPro == -1 ? 1 : mPro) * 720), false, paint);
            //画线, 这里从右往左是因为旋转了45度，其实就是画线
            canvas.drawLine(mRectF.right + radius, centerY, mRectF.right + radius * 2, centerY, paint);
        } else {
            //画线，这里从左射向右 ，这里mPro 从0.5 - 1f, 变为 ， 这个值相当于 此线radius的位置 0 - radius
            canvas.drawLine(mRectF.right + radius, centerY, mRectF.right + radius * 2 - radius * mPro, centerY, paint);
        }

        canvas.restore();  //取消图层隔离和旋转
        //最开始竖着的线，因为是动画，画个位移
        canvas.drawLine((1 - mPro * 0.8f) * (mRectF.right + radius - inset), mRectF.bottom + radius - inset, mRectF.right + radius - inset, mRectF.bottom + radius - inset, paint);
        // This shifts the circle right by up to 240 px. At mPro 0.5 it has moved 120 px.
        mRectF.left = centerX - radius + mPro * 240;
        mRectF.right = centerX + radius + mPro * 240;
        mRectF.top = centerY - radius;
        mRectF.bottom = centerY + radius;
    }

    private void drawNormalView(Paint paint, Canvas canvas) {
        // For example, with a height of 200 and a width of 400 the radius is 50, the centre is
        // (200,100) and the rectangle spans 150..250 by 50..150.
        radius = getHeight() / 4;
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        mRectF.left = centerX - radius;
        mRectF.right = centerX + radius;
        mRectF.top = centerY - radius;
        mRectF.bottom = centerY + radius;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        canvas.save(); // for rotate操作进行图层隔离
        canvas.rotate(45, centerX, centerY);//顺时针旋转45度
        //从圆的右侧向外画线
        canvas.drawLine(centerX + radius, centerY, centerX + radius * 2, centerY, paint);
        canvas.drawArc(mRectF, 0, 360, false, paint);
        canvas.restore();  //取消图层隔离和旋转
    }

    @Override
    public void startAnim() {
        //判断是否处于动画过程中，这里1和2其实代表了两个状态
        if (mState != 1) {
            mState = 1;
            startSearchViewAnim();
        }
    }

    @Override
    public void resetAnim() {
        //判断是否处于动画过程中，这里1和2其实代表了两个状态
        if (mState != 2) {
            mState = 2;
            startSearchViewAnim();
        }
    }
}
