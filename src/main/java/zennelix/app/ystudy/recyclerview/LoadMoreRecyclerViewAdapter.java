/*
 * Paging adapter that keeps its own copy of the rows and derives the visible rows from it.
 * getItemCount and getItemViewType both branch on whether data is empty: empty data gives one
 * TYPE_EMPTY row, otherwise the data rows come first, followed by one TYPE_FOOTER row while
 * footerVisiable is set. onCreateViewHolder builds the empty and footer views in code unless a
 * layout id is given. onBindViewHolder sends data and empty rows to the subclass hooks, and footer
 * rows get no binding. Every mutator ends in notifyDataSetChanged, which a LoadMoreRecyclerView's
 * observer takes as the end of a load.
 */
package zennelix.app.ystudy.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.ystudy.R;

/**
 * Adapter of a LoadMoreRecyclerView: the data rows (drawn by the subclass), then a "loading"
 * footer while more pages exist; with no data, one empty row whose text the subclass may change.
 */
public abstract class LoadMoreRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Package-visible so LoadMoreRecyclerView can tell data rows from the rest when drawing
     * dividers.
     */
    static final int TYPE_DATA = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_EMPTY = 2;

    private final List<T> data = new ArrayList<T>();
    /**
     * Counts only while data is non-empty; with empty data getItemCount ignores it.
     */
    private boolean footerVisiable = false;
    private final int emptyLayoutId;

    public LoadMoreRecyclerViewAdapter() {
        // A layout id of 0 selects the empty row built in code.
        this(0);
    }

    /** emptyLayoutId: a layout for the empty row holding a TextView recycler_empty_item_text; 0 for the plain one. */
    public LoadMoreRecyclerViewAdapter(int emptyLayoutId) {
        this.emptyLayoutId = emptyLayoutId;
    }

    public abstract RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent);

    public abstract void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position);

    /** Sets the empty row's default text; a subclass calls this first, then changes the text. */
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((EmptyViewHolder) holder).recycler_empty_item_text.setText("暂无数据");
    }

    /** The live list of data rows: removing from it and then notifying removes the row. */
    public List<T> getData() {
        return data;
    }

    public void setData(List<T> list) {
        // Clearing first means a null list leaves no rows and the empty row shows; addAll copies
        // the elements, so later changes to the caller's list do not reach the adapter.
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        if (list == null || list.isEmpty()) {
            // Still notifies for a null or empty page, so a waiting LoadMoreRecyclerView clears
            // its loading flag and can ask again.
            notifyDataSetChanged();
            return;
        }
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void setFooterVisiable(boolean visiable) {
        // Notifies only on a real change, so setting the same value neither redraws nor clears a
        // LoadMoreRecyclerView's loading flag.
        if (footerVisiable != visiable) {
            footerVisiable = visiable;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (data.isEmpty()) {
            // Example: no data gives 1, the empty row, even with the footer on; 10 items with the
            // footer on give 11.
            return 1;
        }
        return data.size() + (footerVisiable ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (data.isEmpty()) {
            return TYPE_EMPTY;
        }
        // With 10 items, positions 0 to 9 are TYPE_DATA and 10 is TYPE_FOOTER.
        return position < data.size() ? TYPE_DATA : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_DATA) {
            // The subclass builds data holders; any type other than data or empty falls through to
            // the footer below.
            return onCreateDataViewHolder(parent);
        }
        if (viewType == TYPE_EMPTY) {
            View view;
            if (emptyLayoutId != 0) {
                // An inflated layout needs a TextView with id recycler_empty_item_text, otherwise
                // the holder's field is null and the default onBindEmptyViewHolder throws.
                view = LayoutInflater.from(parent.getContext()).inflate(emptyLayoutId, parent, false);
            } else {
                LinearLayout layout = new LinearLayout(parent.getContext());
                layout.setGravity(Gravity.CENTER);
                layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView text = new TextView(parent.getContext());
                // This id lets EmptyViewHolder find the text the same way it would in an inflated
                // layout.
                text.setId(R.id.recycler_empty_item_text);
                text.setTextSize(15);
                text.setTextColor(0xFF999999);
                text.setGravity(Gravity.CENTER);
                layout.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view = layout;
            }
            // the empty row fills the list's height
            if (parent.getHeight() > 0) {
                // Before the list is measured its height is 0, so the row keeps its natural
                // height.
                view.setMinimumHeight(parent.getHeight());
            }
            return new EmptyViewHolder(view);
        }
        LinearLayout footer = new LinearLayout(parent.getContext());
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 12 dp to pixels for the screen density, e.g. 36 px at density 3.0; half of it
        // separates the spinner from the text.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
        footer.setPadding(0, pad, 0, pad);
        ProgressBar progress = new ProgressBar(parent.getContext(), null, android.R.attr.progressBarStyleSmall);
        footer.addView(progress);
        TextView text = new TextView(parent.getContext());
        text.setText("正在加载...");
        text.setTextColor(0xFF999999);
        text.setTextSize(14);
        text.setPadding(pad / 2, 0, 0, 0);
        footer.addView(text);
        return new FooterViewHolder(footer);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the position so that binding matches the holder
        // created; footer positions are not bound.
        switch (getItemViewType(position)) {
            case TYPE_DATA:
                onBindDataViewHolder(holder, position);
                break;
            case TYPE_EMPTY:
                onBindEmptyViewHolder(holder, position);
                break;
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public TextView recycler_empty_item_text;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            // Looks the text up once, when the holder is created, so that binding does not search
            // the view tree again.
            recycler_empty_item_text = (TextView) itemView.findViewById(R.id.recycler_empty_item_text);
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
