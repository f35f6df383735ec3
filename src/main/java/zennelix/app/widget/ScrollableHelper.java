/*
 * Holds the page now shown below a ScrollableLayout's header and answers, through isTop, whether
 * that page's scrolling view is at its top. isTop asks the container for its view on every call,
 * so it follows whichever container was set last; a null container or a null view counts as at the
 * top.
 */
package zennelix.app.widget;

import android.view.View;

/**
 * Tells a ScrollableLayout whether the list or page now shown below its header is scrolled to its top.
 */
public class ScrollableHelper {
    private ScrollableContainer mCurrentScrollableContainer;

    /** A page below the header (a fragment) hands out the view that scrolls inside it. */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        this.mCurrentScrollableContainer = scrollableContainer;
    }

    private View getScrollableView() {
        if (mCurrentScrollableContainer == null) {
            return null;
        }
        return mCurrentScrollableContainer.getScrollableView();
    }

    /** True when there is no inner view or it cannot scroll further up. */
    boolean isTop() {
        View view = getScrollableView();
        // canScrollVertically(-1) is false once no further upward scroll is possible.
        return view == null || !view.canScrollVertically(-1);
    }
}
