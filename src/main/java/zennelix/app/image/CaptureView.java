/*
 * Draws and drags a square crop frame that is held inside the picture's on-screen bounds.
 * ScaleView's Attacher writes left/top/right/bottom whenever the picture moves and calls moveBy(0,
 * 0). clampFrame then sizes the frame on first use, shrinks it when the picture got smaller, and
 * pushes it back inside. onTouchEvent claims a gesture only when it starts inside the frame, so
 * other touches reach the view underneath. getCaptureRect hands the cropping code a copy.
 */
package zennelix.app.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The square crop frame laid over a ScaleView when a photo is cut to an avatar: the area outside
 * the frame is dimmed, the frame can be dragged, and it always stays inside the picture, whose
 * on-screen edges are left/top/right/bottom. Touches outside the frame go on to the picture.
 */
public class CaptureView extends View {
    // edges of the picture on screen, in this view's coordinates
    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * Stays empty until the picture bounds are known; onDraw draws nothing while it is empty.
     */
    private final Rect frame = new Rect();
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;
    private boolean dragging;

    public CaptureView(Context context) {
        this(context, null);
    }

    public CaptureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Translucent black for the dimmed area.
        maskPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFFFFF);
        // A white border 2 dp wide at any screen density.
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** The frame in this view's coordinates (clamped inside the picture first). */
    public Rect getCaptureRect() {
        clampFrame();
        // A copy, so callers cannot move the frame by editing the result.
        return new Rect(frame);
    }

    /** Moves the frame by (dx, dy), keeping it square and inside the picture. */
    public void moveBy(int dx, int dy) {
        // Offsets first and clamps after, so a drag past an edge stops the frame at that edge.
        frame.offset(dx, dy);
        clampFrame();
        invalidate();
    }

    private void clampFrame() {
        int bw = right - left;
        int bh = bottom - top;
        // Unset bounds (all zero) leave the frame untouched.
        if (bw <= 0 || bh <= 0) {
            return;
        }
        int maxSide = Math.min(bw, bh);
        int side = frame.width();
        if (side <= 0) {
            // first use: a frame of 4/5 of the picture's shorter side, centred
            side = maxSide * 4 / 5;
            int cx = (left + right) / 2;
            int cy = (top + bottom) / 2;
            // Right and bottom are left + side, not cx + side/2, so the width is exactly side when
            // it is odd: side 481 spans cx-240 to cx+241.
            frame.set(cx - side / 2, cy - side / 2, cx - side / 2 + side, cy - side / 2 + side);
        }
        // The picture shrank below the frame, e.g. after zooming out: the frame keeps its top-left
        // corner and takes the shorter side.
        if (side > maxSide) {
            side = maxSide;
            frame.right = frame.left + side;
            frame.bottom = frame.top + side;
        }
        // Since side never exceeds the picture width, a shift to the right cannot push the right
        // edge out, so at most one horizontal shift applies; the same holds vertically.
        if (frame.left < left) {
            frame.offset(left - frame.left, 0);
        }
        if (frame.right > right) {
            frame.offset(right - frame.right, 0);
        }
        if (frame.top < top) {
            frame.offset(0, top - frame.top);
        }
        if (frame.bottom > bottom) {
            frame.offset(0, bottom - frame.bottom);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a press outside the frame lets the whole gesture go to the
                // views behind.
                dragging = frame.contains((int) event.getX(), (int) event.getY());
                lastX = event.getX();
                lastY = event.getY();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveBy((int) (event.getX() - lastX), (int) (event.getY() - lastY));
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return dragging;
            // Up, cancel and any other action end the drag; the gesture counts as handled only if
            // it was a drag.
            default:
                boolean was = dragging;
                dragging = false;
                return was;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame.isEmpty()) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // Top and bottom bands are full width, and the side strips cover only the rows between
        // them, so no area is dimmed twice.
        canvas.drawRect(0, 0, w, frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, w, h, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, maskPaint);
        canvas.drawRect(frame, borderPaint);
    }
}
