/*
 * Scrolls itself by up to the header's height before the content below takes the gesture.
 * onMeasure takes the first child's height as mMaxY and grows the layout by that much, so
 * scrolling by mMaxY hides the header and leaves the content filling the view.
 * onInterceptTouchEvent claims a vertical drag when the header can still hide (finger up), or can
 * come back while the helper reports the content at its top (finger down). onTouchEvent then
 * scrolls, and a fast release flings through mScroller, which computeScroll steps. scrollTo keeps
 * every scroll within 0 to mMaxY.
 */
package zennelix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical layout whose first child is a header that scrolls away before the page below it
 * scrolls, and comes back when the page below is at its top and the finger pulls down.
 */
public class ScrollableLayout extends LinearLayout {
    private final ScrollableHelper mHelper = new ScrollableHelper();
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    /**
     * Header height in px and the furthest this layout scrolls; it stays 0 while there is no
     * child.
     */
    private int mMaxY;
    private float mDownX;
    private float mDownY;
    private float mLastY;

    public ScrollableLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildCount() > 0 ? getChildAt(0) : null;
        if (header != null) {
            // Measured with unbounded height so the header takes its full natural height.
            measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.UNSPECIFIED, 0);
            mMaxY = header.getMeasuredHeight();
        }
        // the content gets the whole height once the header has scrolled away
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example: a 1000 px layout with a 300 px header is measured 1300 px tall, so once it has
        // scrolled 300 px the content below fills the visible 1000 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + mMaxY, MeasureSpec.EXACTLY));
        // If the header has shrunk, the scroll is pulled back into the new range.
        if (getScrollY() > mMaxY) {
            scrollTo(0, mMaxY);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                // A new touch stops a running fling, so the finger takes over.
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Only a mostly vertical move beyond the touch slop counts; smaller or sideways
                // moves stay with the children.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    boolean up = dy < 0;
                    // Example: with mMaxY 300 and scroll 120, an upward drag is taken at once,
                    // while a downward drag is taken only when the inner page cannot scroll up;
                    // otherwise the page scrolls first.
                    if ((up && getScrollY() < mMaxY) || (!up && getScrollY() > 0 && mHelper.isTop())) {
                        // Resetting mLastY here makes the first move in onTouchEvent scroll only
                        // by motion after the intercept, not by the slop already travelled.
                        mLastY = ev.getY();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive deltaY and scrolls the layout further,
                // hiding the header; scrollTo clamps the result.
                float deltaY = mLastY - ev.getY();
                mLastY = ev.getY();
                scrollBy(0, (int) deltaY);
                return true;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                // Negated because a finger moving up has negative velocity but must raise the
                // scroll; the fling is bounded to 0 to mMaxY.
                int velocityY = (int) -mVelocityTracker.getYVelocity();
                if (Math.abs(velocityY) > mMinimumVelocity) {
                    mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, mMaxY);
                    // Starts the frames that call computeScroll.
                    postInvalidate();
                }
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                return true;
        }
        // Other actions fall back to the LinearLayout handling.
        return super.onTouchEvent(ev);
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if (y > mMaxY) {
            y = mMaxY;
        }
        if (y < 0) {
            y = 0;
        }
        super.scrollTo(x, y);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Goes through the clamping scrollTo, and frames keep coming until the Scroller
            // reports it is done.
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        }
    }
}
