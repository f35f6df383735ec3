/*
 * Records strokes from touch. current holds the stroke in progress, strokes the finished ones in
 * drawing order, and undone the undone ones with the newest last. Undo and redo move strokes
 * between the two lists, and finishing a new stroke empties undone so redo cannot replay over new
 * drawing. onDraw repaints the background, every stroke and then current, each time. The callback
 * hears when a touch starts and when a stroke has been added.
 */
package zennelix.app.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Scratch pad: finger strokes drawn with the current pen over a background colour, with undo,
 * redo and clear. Each stroke keeps the pen it was drawn with.
 */
public class PaintView extends View {
    /**
     * Finished strokes; the last one is what undo removes.
     */
    private final List<Stroke> strokes = new ArrayList<Stroke>();
    /**
     * Undone strokes; the last one is what redo restores.
     */
    private final List<Stroke> undone = new ArrayList<Stroke>();
    private final Paint penPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private Stroke current;
    /**
     * 0 is fully transparent.
     */
    private int backGroundColor = 0;
    private PaintViewCallBack callBack;
    private float lastX;
    private float lastY;

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint pen) {
            // A copy of the pen, so later pen changes do not alter strokes already drawn.
            paint = new Paint(pen);
        }
    }

    public PaintView(Context context) {
        super(context);
        init();
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        // Default pen: opaque black, 5 pixels wide.
        penPaint.setColor(0xFF000000);
        penPaint.setStrokeWidth(5);
    }

    public void setCallBack(PaintViewCallBack callBack) {
        this.callBack = callBack;
    }

    public void setPenStyle(Paint.Style style) {
        penPaint.setStyle(style);
    }

    public void setPenSize(int size) {
        penPaint.setStrokeWidth(size);
    }

    public void setPenColor(int color) {
        penPaint.setColor(color);
    }

    /** ARGB colour drawn under the strokes (its alpha lets the page show through). */
    public void setBackGroundColor(int color) {
        backGroundColor = color;
        invalidate();
    }

    public void reDraw() {
        invalidate();
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    public boolean canClear() {
        // Same test as canUndo: strokes that were only undone do not count.
        return !strokes.isEmpty();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    public void clearAll() {
        // Also empties undone, so cleared strokes cannot be redone.
        strokes.clear();
        undone.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backGroundColor);
        for (Stroke s : strokes) {
            canvas.drawPath(s.path, s.paint);
        }
        if (current != null) {
            canvas.drawPath(current.path, current.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (callBack != null) {
                    callBack.onTouchDown();
                }
                // The stroke takes a snapshot of the pen as it is at touch-down.
                current = new Stroke(penPaint);
                current.path.moveTo(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // smooth the line through the midpoints
                    current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.path.lineTo(x, y);
                    strokes.add(current);
                    // A new stroke clears redo history.
                    undone.clear();
                    current = null;
                    invalidate();
                    if (callBack != null) {
                        callBack.onHasDraw();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped without telling the callback.
                current = null;
                invalidate();
                return true;
        }
        // Other actions, such as a second finger, go to View's default handling.
        return super.onTouchEvent(event);
    }
}
