/*
 * Image view that shows its picture through baseMatrix (fit and centre) followed by suppMatrix
 * (the user's zoom and pan). Attacher owns both matrices. Gestures change suppMatrix, and apply()
 * joins the two, snaps the picture back against the view's edges, sets the image matrix and, while
 * photomodify is on, pushes the picture's bounds into captureView. A new drawable or a change of
 * size calls reset, which recomputes the fit and drops the zoom.
 */
package zennelix.app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import zennelix.app.ystudy.PhotoScale;

/**
 * Picture viewer: the picture is fitted to the view, can be zoomed with two fingers or a double
 * tap and moved with one. When cutting an avatar (mAttacher.photomodify) the crop frame of
 * mAttacher.captureView is kept inside the picture as it moves.
 */
public class ScaleView extends ImageView {
    public final Attacher mAttacher;

    public ScaleView(Context context) {
        this(context, null);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        mAttacher = new Attacher(this);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // ImageView's own constructor can call setImageDrawable before mAttacher is assigned,
        // hence the null check.
        if (mAttacher != null) {
            mAttacher.reset();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mAttacher != null) {
            mAttacher.reset();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a real size change resets, and the reset also drops the user's zoom.
        if (changed) {
            mAttacher.reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the attacher; it returns false while there is no picture.
        return mAttacher.onTouch(event);
    }

    /** Holds the zoom state of a ScaleView and turns touches into it. */
    public static class Attacher {
        /**
         * Relative to the fitted size: 4 means four times the fitted picture.
         */
        private static final float MAX_SCALE = 4f;

        /**
         * Set by the owning screen: it receives the picture's bounds while photomodify is on.
         */
        public CaptureView captureView;
        /**
         * Told after each finger-up while photomodify is on.
         */
        public PhotoScale photoScale;
        public boolean photomodify = false;

        private final ScaleView view;
        /**
         * Fit of the drawable into the view; changed only by reset.
         */
        private final Matrix baseMatrix = new Matrix();
        /**
         * User zoom and pan applied after the fit; its X scale is the current zoom.
         */
        private final Matrix suppMatrix = new Matrix();
        /**
         * base then supp, rebuilt by apply and read by displayRect.
         */
        private final Matrix drawMatrix = new Matrix();
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        private float minScale = 1f;
        private float lastX;
        private float lastY;

        Attacher(ScaleView view) {
            this.view = view;
            Context context = view.getContext();
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    float scale = getScale();
                    // Below 2x it goes to 2x, otherwise back to max(1, minScale): at 1x the factor
                    // is 2, and at 3x with minScale 1 it is 1/3.
                    float target = scale < 2f ? 2f : Math.max(1f, minScale);
                    zoomBy(target / scale, e.getX(), e.getY());
                    return true;
                }
            });
        }

        /** The smallest zoom, as a multiple of the fitted size; the picture grows to it at once. */
        public void setMinScale(float minScale) {
            // The zoom centres on the view's middle; a raised minimum above the current scale
            // takes effect at once.
            this.minScale = minScale;
            float scale = getScale();
            if (scale < minScale) {
                zoomBy(minScale / scale, view.getWidth() / 2f, view.getHeight() / 2f);
            }
        }

        // fits the picture into the view, centred, with no zoom
        void reset() {
            Drawable d = view.getDrawable();
            // Padding is left out of the area the picture is fitted into.
            int vw = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            int vh = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
            suppMatrix.reset();
            baseMatrix.reset();
            // With no drawable or an unmeasured view both matrices stay identity, and apply still
            // sets the image matrix.
            if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
                apply();
                return;
            }
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, vw, vh);
            // CENTER keeps the aspect ratio: a 2000x1000 picture in a 1000x1000 area is scaled by
            // 0.5 and moved 250 down.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            apply();
        }

        private float getScale() {
            float[] v = new float[9];
            suppMatrix.getValues(v);
            // Only the X scale is read; all postScale calls use equal X and Y factors and
            // translations do not change it, so it is the zoom factor.
            return v[Matrix.MSCALE_X];
        }

        private void zoomBy(float factor, float fx, float fy) {
            float scale = getScale();
            // Clamped to [minScale, max(MAX_SCALE, minScale)], so a minScale above 4 lifts the
            // ceiling too. E.g. scale 3 and factor 2 give 6, cut to 4, so postScale uses 4/3.
            float target = Math.max(Math.min(scale * factor, Math.max(MAX_SCALE, minScale)), minScale);
            suppMatrix.postScale(target / scale, target / scale, fx, fy);
            apply();
        }

        private RectF displayRect() {
            Drawable d = view.getDrawable();
            if (d == null) {
                return null;
            }
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // Maps the drawable's bounds into view coordinates, so it reflects the last drawMatrix
            // that apply built.
            drawMatrix.mapRect(r);
            return r;
        }

        // keeps the picture centred when smaller than the view and its edges on the view's
        // edges when larger, then shows it
        private void apply() {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            RectF r = displayRect();
            if (r != null) {
                int vw = view.getWidth();
                int vh = view.getHeight();
                float dx = 0;
                float dy = 0;
                if (r.width() <= vw) {
                    dx = (vw - r.width()) / 2 - r.left;
                } else if (r.left > 0) {
                    dx = -r.left;
                } else if (r.right < vw) {
                    dx = vw - r.right;
                }
                if (r.height() <= vh) {
                    dy = (vh - r.height()) / 2 - r.top;
                } else if (r.top > 0) {
                    dy = -r.top;
                } else if (r.bottom < vh) {
                    dy = vh - r.bottom;
                }
                // The correction is folded into suppMatrix so the next gesture starts from the
                // corrected place, and then drawMatrix is rebuilt from it.
                suppMatrix.postTranslate(dx, dy);
                drawMatrix.set(baseMatrix);
                drawMatrix.postConcat(suppMatrix);
            }
            view.setImageMatrix(drawMatrix);
            // r is recomputed after the correction; moveBy(0, 0) re-clamps and redraws the frame
            // against the new bounds.
            if (photomodify && captureView != null && (r = displayRect()) != null) {
                captureView.left = (int) r.left;
                captureView.top = (int) r.top;
                captureView.right = (int) r.right;
                captureView.bottom = (int) r.bottom;
                captureView.moveBy(0, 0);
            }
        }

        boolean onTouch(MotionEvent event) {
            // Without a picture the touch is not consumed.
            if (view.getDrawable() == null) {
                return false;
            }
            // Both detectors see every event before the pan handling below.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Pans only with one finger and no pinch in progress, so a pinch does not also
                    // move the picture.
                    if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        suppMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        apply();
                    }
                    // The last point is updated even when no pan happened, so a pan that follows a
                    // pinch does not jump.
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // the finger left down goes on moving the picture from where it is
                    int up = event.getActionIndex();
                    // getActionIndex is the lifting finger's index; the other of the first two is
                    // kept, e.g. finger 0 lifts so finger 1 is used.
                    int keep = up == 0 ? 1 : 0;
                    lastX = event.getX(keep);
                    lastY = event.getY(keep);
                    break;
                case MotionEvent.ACTION_UP:
                    if (photomodify && photoScale != null) {
                        // let the screen re-read the picture's edges after the gesture
                        photoScale.setImageMinScale(false);
                    }
                    break;
            }
            // Every event is consumed so the rest of the gesture keeps arriving.
            return true;
        }
    }
}
