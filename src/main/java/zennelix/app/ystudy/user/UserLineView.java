/*
 * Draws a white, 1 dp dashed line centred in a light-blue view, running top to bottom when
 * vertical is set and left to right otherwise. The direction is fixed at construction. onMeasure
 * keeps the size the parent offers, and onDraw builds the path from the current width and height
 * each time.
 */
package zennelix.app.ystudy.user;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.TypedValue;
import android.view.View;

public class UserLineView extends View {

    private int viewHeight, viewWidth;

    private Paint borderPaint;

    private boolean vertical;

    private void init(Context context, boolean vertical) {
        // 竖线标记
        this.vertical = vertical;
        setBackgroundColor(0xFF9FD3FA);
        // 线条宽度
        float lineThicknessPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

        // 绘图参数
        borderPaint = new Paint();
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeWidth(lineThicknessPx);
        borderPaint.setStyle(Paint.Style.STROKE);
        // 虚线样式
        PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
        borderPaint.setPathEffect(effects);
    }

    public UserLineView(Context context) {
        super(context);
        init(context, false);
    }

    public UserLineView(Context context, boolean vertical) {
        super(context);
        init(context, vertical);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 分析模式和尺寸
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // 记录尺寸
        viewWidth = setViewSize(widthSpecMode, widthSpecSize, widthSpecSize);
        viewHeight = setViewSize(heightSpecMode, heightSpecSize, heightSpecSize);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Picks a size from a measure mode; for example, AT_MOST 300 with estimate 300 gives min(300,
     * 300) = 300.
     */
    private int setViewSize(int measureSpecMode, int measureSpecSize, int estimatedSize) {
        int viewSize;
        switch (measureSpecMode) {
        // 未指定？根据内容决定
        case MeasureSpec.UNSPECIFIED:
            viewSize = estimatedSize;
            break;
        // 最大值模式
        case MeasureSpec.AT_MOST:
            viewSize = Math.min(estimatedSize, measureSpecSize);
            break;
        // 其他，例如填入父视图
        case MeasureSpec.EXACTLY:
            viewSize = measureSpecSize;
            break;
        default:
            viewSize = measureSpecSize;
            break;
        }
        return viewSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 调用父视图绘制
        super.onDraw(canvas);
        // 绘制border
        Path border = new Path();
        if (vertical) {
            // The line sits at half the size by integer division; for example, width 12 gives x =
            // 6.
            border.moveTo(getWidth() / 2, 0);
            border.lineTo(getWidth() / 2, getHeight());
        } else {
            border.moveTo(0, getHeight() / 2);
            border.lineTo(getWidth(), getHeight() / 2);
        }

        canvas.drawPath(border, borderPaint);
    }

}
