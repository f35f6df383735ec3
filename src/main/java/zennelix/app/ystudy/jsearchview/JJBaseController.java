/*
 * Base class for a search-icon animation. A subclass implements draw, startAnim and resetAnim and
 * reads mState and mPro to choose what to paint. It calls startSearchViewAnim to run mPro from 0
 * to 1 over DURATION. The view is held weakly, so getWidth and getHeight return 0, and animation
 * steps skip invalidation, before setSearchView is called or once the view is gone.
 */
package zennelix.app.ystudy.jsearchview;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.lang.ref.WeakReference;

/**
 * Drawing steps of an animated search icon. The view it draws on calls draw(canvas, paint) from
 * its onDraw; startSearchViewAnim() runs mPro from 0 to 1 and redraws the view on every step.
 */
public abstract class JJBaseController {
    private static final long DURATION = 800;

    /** 0 static, 1 opening, 2 closing. */
    protected int mState = 0;
    /** Progress of the running animation, 0..1; -1 before any has run. */
    protected float mPro = -1;

    /**
     * A weak reference, so the controller does not keep the view alive.
     */
    private WeakReference<View> mSearchView;
    private ValueAnimator mAnimator;

    /**
     * The view this controller draws on; its size is the size of the drawing.
     */
    public void setSearchView(View view) {
        mSearchView = new WeakReference<>(view);
    }

    public int getWidth() {
        View view = getSearchView();
        return view == null ? 0 : view.getWidth();
    }

    public int getHeight() {
        View view = getSearchView();
        return view == null ? 0 : view.getHeight();
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract void startAnim();

    public abstract void resetAnim();

    protected void startSearchViewAnim() {
        if (mAnimator != null) {
            // Cancelling the earlier run stops its updates, so only one animator writes mPro.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        // Easing in and out over 800 ms makes mPro change slowly near 0 and 1 and fastest in the
        // middle.
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPro = (float) animation.getAnimatedValue();
                View view = getSearchView();
                if (view != null) {
                    // Each step only invalidates; the frame is painted when the view next draws
                    // and calls draw.
                    view.invalidate();
                }
            }
        });
        mAnimator.start();
    }

    private View getSearchView() {
        return mSearchView == null ? null : mSearchView.get();
    }
}
