/*
 * Shows a chapter tree from a ChapterBean as a flat RecyclerView list, where expanding a row
 * splices its visible descendants into the list right after it and collapsing removes them again.
 * The list starts with a grey header row followed by the root chapters. The expand and checked
 * flags live on the shared ChapterChildren nodes, so the tree and the flat list read the same
 * state. Ticking a row clears the rest of the tree and applies the same tick to its whole subtree,
 * and getSelectChapter reports the last node ticked by a click. dosearch swaps the list for a flat
 * set of matching level-2 nodes with the key highlighted.
 */
package zennelix.app.ystudy.quesfilter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.R;

public class BookFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tree whose root list drives searches and check resets; the rows in dataResource are these
     * same node objects.
     */
    private ChapterBean chapterBean;
    /**
     * Rows currently shown, in display order; it holds references to tree nodes, so toggling a
     * flag on a row changes the tree too.
     */
    private List<ChapterBean.ChapterChildren> dataResource;
    /**
     * Node whose checkbox was last ticked by a click; set to null when the clicked node is
     * unticked.
     */
    private ChapterBean.ChapterChildren selectChapter;
    private IActionListener iActionListener;
    /**
     * Sixteen dp converted to pixels, used as the indent step per tree level and as the right
     * inset.
     */
    private int padding;

    public void setOnScrollToListener(OnScrollToListener onScrollToListener) {
        this.onScrollToListener = onScrollToListener;
    }

    private OnScrollToListener onScrollToListener;

    /**
     * 搜索
     */
    private String searchKey;

    /**
     * The header row uses type -4, which binding treats as a plain label without icon or checkbox
     * that shows its value text instead of Name.
     */
    public BookFilterAdapter(Context context, ChapterBean binfovo, IActionListener iActionListener) {
        this.chapterBean = binfovo;
        this.iActionListener = iActionListener;
        dataResource = new ArrayList<>();
        dataResource.add(new ChapterBean.ChapterChildren(-4, 0, "0", "选择知识点", true));
        dataResource.addAll(binfovo.Childrens);
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout's root params, which is why ViewHolder
        // sets a match_parent width itself.
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.book_filter_item_view, null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final ChapterBean.ChapterChildren chapterChildren = dataResource.get(position);
        if (!TextUtils.isEmpty(searchKey)) {
            // String.replace wraps every literal occurrence of the key in a red font tag that
            // Html.fromHtml renders; search results get a flat indent because they come from mixed
            // depths.
            viewHolder.book_filter_item_name.setText(Html.fromHtml(chapterChildren.Name.replace(searchKey, "<font color='#ff0000'>" + searchKey + "</font>")));
            viewHolder.itemView.setPadding(padding, 0, padding, 0);
        } else {
            // Real nodes (type above -1) show Name, the header shows value; a node with children
            // gets a grey suffix marking that it covers all of them.
            viewHolder.book_filter_item_name.setText(Html.fromHtml(chapterChildren.type > -1 ? (chapterChildren.Childrens.size() > 0 ? (chapterChildren.Name + "<font color='#8e8e8e'>(全部)</font>") : chapterChildren.Name) : (chapterChildren.Childrens.size() > 0 ? (chapterChildren.value + "<font color='#8e8e8e'>(全部)</font>") : chapterChildren.value)));
            // The indent grows with depth: a level-2 node gets 2 * 16 + 16 = 48 dp on the left.
            viewHolder.itemView.setPadding((chapterChildren.level * padding) + padding, 0, padding, 0);
        }
        if (chapterChildren.type == -4) {
            viewHolder.book_filter_item_name.setTextColor(0xFF8E8E8E);
            viewHolder.itemView.setBackgroundColor(0xFFEBEBEB);
            viewHolder.book_filter_item_img.setVisibility(View.GONE);
            viewHolder.book_filter_item_checked.setVisibility(View.GONE);
        } else {
            viewHolder.book_filter_item_name.setTextColor(0xFF333333);
            viewHolder.itemView.setBackgroundColor(chapterChildren.level == 0 ? 0xFFFFFFFF : 0xFFEBEBEB);
            viewHolder.book_filter_item_img.setVisibility(View.VISIBLE);
            viewHolder.book_filter_item_checked.setVisibility(View.VISIBLE);
        }
        viewHolder.book_filter_item_checked.setChecked(chapterChildren.checked);
        viewHolder.book_filter_item_checked.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The handler captures the node rather than the position, so it still acts on the
                // right node after rows are inserted or removed.
                chapterChildren.checked = !chapterChildren.checked;
                if (chapterChildren.checked) {
                    selectChapter = chapterChildren;
                } else {
                    selectChapter = null;
                }
                // resetChecked clears checked everywhere outside the clicked node's subtree,
                // leaving a single ticked branch; it stops at the clicked node, whose subtree is
                // handled next. The header row skips this step.
                if (chapterChildren.type > -1) {
                    for (ChapterBean.ChapterChildren ci : chapterBean.Childrens) {
                        resetChecked(ci, chapterChildren);
                    }
                }
                // With all set to true, getChildrenList collects every descendant whatever its
                // expand flag, so rows that are collapsed and not on screen get the same state.
                if (chapterChildren.Childrens.size() > 0) {
                    List<ChapterBean.ChapterChildren> vt = getChildrenList(chapterChildren, false, true);
                    for (ChapterBean.ChapterChildren ci : vt) {
                        ci.checked = chapterChildren.checked;
                    }
                }
                // A full refresh is needed because a tick can change rows anywhere in the list.
                notifyDataSetChanged();
            }
        });
        if (chapterChildren.Childrens.size() > 0) {
            if (chapterChildren.expand) {
                viewHolder.book_filter_item_img.setImageResource(R.drawable.tree_expend);
            } else {
                viewHolder.book_filter_item_img.setImageResource(R.drawable.tree_close);
            }
        } else {
            viewHolder.book_filter_item_img.setImageResource(R.drawable.tree_node);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ImageView image = v.findViewById(R.id.book_filter_item_img);

                if (chapterChildren.Childrens.size() > 0) {
                    // Children go directly after the parent row.
                    int index = dataResource.indexOf(chapterChildren) + 1;
                    if (!chapterChildren.expand) {
                        image.setImageResource(R.drawable.tree_expend);
                        chapterChildren.expand = true;
                        int tempcount = dataResource.size();
                        // With expand true and all false, the list holds each child plus,
                        // recursively, the children of any child still marked expanded, so a
                        // branch opened earlier reappears open. Example: three children, one of
                        // them expanded with two children, inserts five rows at index.
                        dataResource.addAll(index, getChildrenList(chapterChildren, true, false));
                        notifyItemRangeInserted(index, dataResource.size() - tempcount);
                    } else {
                        image.setImageResource(R.drawable.tree_close);
                        chapterChildren.expand = false;
                        int tempcount = dataResource.size();
                        // Collapsing removes the same visible-descendant set that expanding
                        // inserted. removeAll compares with equals, which ChapterChildren inherits
                        // from Object, so only these exact nodes go, and they sit contiguously
                        // after the parent, which is what lets a single range notification cover
                        // them.
                        if (dataResource.removeAll(getChildrenList(chapterChildren, true, false))) {
                            notifyItemRangeRemoved(index, tempcount - dataResource.size());
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the rows from scratch. A non-empty key yields only the matches; an empty or null
     * key restores just the root chapters, each listed on its own whatever its expand flag says.
     */
    public void dosearch(String key) {
        this.searchKey = key;
        dataResource.clear();
        if (!TextUtils.isEmpty(key)) {
            List<ChapterBean.ChapterChildren> vt = new ArrayList<>();
            for (ChapterBean.ChapterChildren ci : this.chapterBean.Childrens) {
                searchAll(vt, ci, key);
            }
            dataResource.addAll(vt);
        } else {
            dataResource.addAll(this.chapterBean.Childrens);
        }
        notifyDataSetChanged();
    }

    /**
     * Depth-first walk: only level-2 nodes whose Name contains key (case-sensitive) are collected,
     * but recursion visits every level, so results come out in tree order.
     */
    private void searchAll(List<ChapterBean.ChapterChildren> vt, ChapterBean.ChapterChildren chapterChildren, String key) {
        if (chapterChildren.Name.contains(key) && chapterChildren.level == 2) {
            vt.add(chapterChildren);
        }
        for (ChapterBean.ChapterChildren ci : chapterChildren.Childrens) {
            searchAll(vt, ci, key);
        }
    }

    public ChapterBean.ChapterChildren getSelectChapter() {
        return selectChapter;
    }

    /**
     * Clears checked on a node and all its descendants, skipping the target node and its entire
     * subtree.
     */
    private void resetChecked(ChapterBean.ChapterChildren chapterChildren, ChapterBean.ChapterChildren childrens) {
        if (chapterChildren != childrens) {
            chapterChildren.checked = false;
            for (ChapterBean.ChapterChildren ci : chapterChildren.Childrens) {
                resetChecked(ci, childrens);
            }
        }
    }

    private List<ChapterBean.ChapterChildren> getChildrenList(ChapterBean.ChapterChildren chapterChildren, boolean expand, boolean all) {
        List<ChapterBean.ChapterChildren> vt = new ArrayList<>();
        printChild(chapterChildren, vt, expand, all);
        return vt;
    }

    /**
     * Appends each child, then descends into it when all is true or its expand flag equals expand;
     * nodes without children are never descended.
     */
    private void printChild(ChapterBean.ChapterChildren chapterChildren, List<ChapterBean.ChapterChildren> vt, boolean expand, boolean all) {
        for (ChapterBean.ChapterChildren ci : chapterChildren.Childrens) {
            vt.add(ci);
            if (all || ci.expand == expand) {
                if (ci.Childrens.size() > 0) {
                    printChild(ci, vt, expand, all);
                }
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView book_filter_item_name;
        public ImageView book_filter_item_img;
        public CheckedTextView book_filter_item_checked;

        public ViewHolder(View v) {
            super(v);
            book_filter_item_name = v.findViewById(R.id.book_filter_item_name);
            book_filter_item_img = v.findViewById(R.id.book_filter_item_img);
            book_filter_item_checked = v.findViewById(R.id.book_filter_item_checked);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Depth serves as the view type, which gives each level its own recycle pool;
        // onCreateViewHolder ignores it and builds the same layout for every level.
        return dataResource.get(position).level;
    }

    @Override
    public int getItemCount() {
        return dataResource.size();
    }

    interface OnScrollToListener {
        void scrollTo(int index);
    }
}
