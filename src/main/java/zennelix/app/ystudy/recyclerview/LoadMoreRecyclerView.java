/*
 * Paging RecyclerView. A scroll listener calls checkLoadMore on each downward scroll; when the
 * last adapter position is visible, it sets loading and calls the listener. An observer registered
 * on the adapter clears loading on a full change or an insert. LoadMoreRecyclerViewAdapter's
 * setData, addData and setFooterVisiable all raise such a change through notifyDataSetChanged.
 * setDivider adds a decoration that reserves space for, and paints, a line only under rows of the
 * adapter's data type.
 */
package zennelix.app.ystudy.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that asks its LoadMoreListener for the next page when the user scrolls down to
 * the last row. One request is asked at a time: the next may be asked once the adapter's data
 * has changed or reset() has been called.
 */
public class LoadMoreRecyclerView extends RecyclerView {
    private LoadMoreListener loadMoreListener;
    /**
     * True from the loadMore call until the adapter signals onChanged or onItemRangeInserted, or
     * reset() runs; while it is true, scrolling asks for nothing.
     */
    private boolean loading = false;
    private RecyclerView.ItemDecoration divider;

    /**
     * Only a full change or an insert clears loading; removals, moves and range updates leave it
     * set.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            loading = false;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            loading = false;
        }
    };

    public LoadMoreRecyclerView(Context context) {
        super(context);
        init();
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only positive dy checks, so a list whose rows all fit without scrolling never
                // asks for more.
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    private void checkLoadMore() {
        if (loading || loadMoreListener == null || getAdapter() == null) {
            return;
        }
        LayoutManager lm = getLayoutManager();
        // Only LinearLayoutManager and its subclasses, such as GridLayoutManager, can trigger
        // loading.
        if (!(lm instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        int count = getAdapter().getItemCount();
        // Example: 20 rows with the last visible at 19 gives 19 >= 19, so it loads; with the
        // adapter's footer shown the count is 21, so the footer at 20 must be visible.
        if (count > 0 && last >= count - 1) {
            // The flag is set before the call, so a listener that fills the adapter at once clears
            // it again through the observer.
            loading = true;
            loadMoreListener.loadMore();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // Unregistering keeps the old adapter's later changes from clearing this list's
            // loading flag.
            old.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /** A first page has been shown anew: the next scroll to the end asks for more again. */
    public void reset() {
        loading = false;
    }

    /** Draws a line of the given height (px) below each data row. */
    public void setDivider(final int height) {
        // Calling again replaces the earlier divider rather than adding a second one.
        if (divider != null) {
            removeItemDecoration(divider);
        }
        final Paint paint = new Paint();
        paint.setColor(0xFFE5E5E5);
        divider = new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                // Reserves height px under each data row; footer and empty rows get no space.
                outRect.set(0, 0, 0, isDataRow(parent, view) ? height : 0);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, State state) {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (!isDataRow(parent, child)) {
                        continue;
                    }
                    // The line starts below the child's bottom margin, inside the space that
                    // getItemOffsets reserved.
                    int top = child.getBottom() + ((LayoutParams) child.getLayoutParams()).bottomMargin;
                    c.drawRect(left, top, right, top + height, paint);
                }
            }
        };
        addItemDecoration(divider);
    }

    private static boolean isDataRow(RecyclerView parent, View view) {
        ViewHolder holder = parent.getChildViewHolder(view);
        // Relies on the adapter's TYPE_DATA value; with another adapter, rows whose view type is 0
        // get the divider.
        return holder != null && holder.getItemViewType() == LoadMoreRecyclerViewAdapter.TYPE_DATA;
    }
}
