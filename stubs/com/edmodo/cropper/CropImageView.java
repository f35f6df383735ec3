// Stand-in for com.edmodo.cropper.CropImageView. The served cropper 1.0.1 lacks two members the photo search calls,
// setImageBitmap(Bitmap, int degrees) and getCropOverlayView() with a scan effect; this view adds them and keeps
// the served crop window (cropwindow.CropOverlayView, Edge, ImageViewUtil) for the cropping itself.
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.edmodo.cropper.cropwindow.CropOverlayView;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.edmodo.cropper.util.ImageViewUtil;

/**
 * Cropper's own view also offers setImageBitmap(Bitmap), setImageResource, setGuidelines,
 * setFixedAspectRatio and setAspectRatio, which this class does not have.
 */
public class CropImageView extends FrameLayout {
    private final ImageView mImageView;
    private final ScanOverlayView mCropOverlayView;
    private Bitmap mBitmap;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        // Only FrameLayout sees attrs here, while cropper's view reads its own attributes from
        // them, such as guidelines, fixAspectRatio, aspectRatioX, aspectRatioY and imageResource.
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCropOverlayView = new ScanOverlayView(context);
        addView(mCropOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The crop window sizes itself from the bitmap's place when its own size changes, so that place comes first.
        if (changed) {
            mCropOverlayView.setBitmapRect(mBitmap != null ? ImageViewUtil.getBitmapRectCenterInside(mBitmap, this)
                    : new Rect(0, 0, right - left, bottom - top));
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /** Shows the bitmap turned clockwise by degrees, with a fresh crop window over it. */
    public void setImageBitmap(Bitmap bitmap, int degrees) {
        mBitmap = bitmap;
        rotateImage(degrees);
    }

    public void rotateImage(int degrees) {
        if (mBitmap == null) {
            return;
        }
        if (degrees % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        }
        mImageView.setImageBitmap(mBitmap);
        if (getWidth() > 0) {
            mCropOverlayView.setBitmapRect(ImageViewUtil.getBitmapRectCenterInside(mBitmap, this));
            mCropOverlayView.resetCropOverlayView();
        }
    }

    /** The part of the bitmap under the crop window. */
    public Bitmap getCroppedImage() {
        Rect shown = ImageViewUtil.getBitmapRectCenterInside(mBitmap, this);
        float scale = mBitmap.getWidth() / (float) shown.width();
        int x = clamp((Edge.LEFT.getCoordinate() - shown.left) * scale, mBitmap.getWidth() - 1);
        int y = clamp((Edge.TOP.getCoordinate() - shown.top) * scale, mBitmap.getHeight() - 1);
        int w = Math.max(1, Math.min(Math.round(Edge.getWidth() * scale), mBitmap.getWidth() - x));
        int h = Math.max(1, Math.min(Math.round(Edge.getHeight() * scale), mBitmap.getHeight() - y));
        return Bitmap.createBitmap(mBitmap, x, y, w, h);
    }

    private static int clamp(float v, int max) {
        return Math.max(0, Math.min(Math.round(v), max));
    }

    public ScanOverlayView getCropOverlayView() {
        return mCropOverlayView;
    }

    /** The served crop window, with a line sweeping down inside it while the scan is shown. */
    public static class ScanOverlayView extends CropOverlayView {
        private static final long SWEEP_MS = 1500;
        private final Paint scanPaint = new Paint();
        private boolean showScan;

        public ScanOverlayView(Context context) {
            super(context);
            scanPaint.setColor(0xFF02C7AF);
            scanPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        }

        public void setShowScan(boolean show) {
            showScan = show;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (showScan) {
                float part = (System.currentTimeMillis() % SWEEP_MS) / (float) SWEEP_MS;
                float y = Edge.TOP.getCoordinate() + part * Edge.getHeight();
                canvas.drawLine(Edge.LEFT.getCoordinate(), y, Edge.RIGHT.getCoordinate(), y, scanPaint);
            }
        }
    }
}
