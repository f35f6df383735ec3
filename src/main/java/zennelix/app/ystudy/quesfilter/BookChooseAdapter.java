/*
 * Shows a flattened book tree in a RecyclerView: dataResource holds only the rows now visible, and
 * expanding a node splices its descendants in right after it. Tapping a row's check box toggles
 * that book, makes it the selection getSelectBook returns, clears every other checked flag and
 * redraws all rows. Tapping the row body expands or collapses a node with children, keeping its
 * expand flag, arrow icon and list contents in step.
 */
package zennelix.app.ystudy.quesfilter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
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

public class BookChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnScrollToListener onScrollToListener;

    public void setOnScrollToListener(OnScrollToListener onScrollToListener) {
        this.onScrollToListener = onScrollToListener;
    }

    private List<BookBean>  dataResource;
    private IActionListener iActionListener;
    /**
     * The last book checked, or null once it is unchecked; the activity builds its result from
     * this.
     */
    private BookBean selectBookBean;

    public BookChooseAdapter(List<BookBean> dataResource, IActionListener iActionListener) {
        this.iActionListener = iActionListener;
        this.dataResource = dataResource;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.book_choose_item_view, null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
            final BookBean bookBean = dataResource.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            // Level 0 rows show EName on white, level 1 rows show PName on light grey.
            viewHolder.book_choose_text.setText(bookBean.level == 0 ? bookBean.EName : bookBean.PName);
            viewHolder.itemView.setBackgroundColor(bookBean.level == 0 ? Color.WHITE : 0XffEBEBEB);
            viewHolder.book_choose_item_checked.setChecked(bookBean.checked);
            viewHolder.book_choose_item_checked.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // After the flip, every visible row other than this one is cleared, since each
                    // row in dataResource is walked along with its children; notifyDataSetChanged
                    // then redraws all rows.
                    bookBean.checked =! bookBean.checked;
                    selectBookBean = bookBean.checked ? bookBean : null;
                    for (BookBean book : dataResource) {
                        resetChecked(book, bookBean);
                    }
                    notifyDataSetChanged();
                }
            });
            // A node with children shows the expanded or closed icon by its flag; a node without
            // children shows the leaf icon.
            if (bookBean.Childrens != null && bookBean.Childrens.size() > 0) {
                if (bookBean.expand) {
                    viewHolder.book_choose_img.setImageResource(R.drawable.tree_expend);
                } else {
                    viewHolder.book_choose_img.setImageResource(R.drawable.tree_close);
                }
            } else {
                viewHolder.book_choose_img.setImageResource(R.drawable.tree_node);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    ImageView image = (ImageView) v.findViewById(R.id.book_choose_img);
                    if (bookBean.Childrens != null && bookBean.Childrens.size() > 0) {
                        // Children go directly after the parent, so the first new row sits at the
                        // parent's index plus one.
                        int index = dataResource.indexOf(bookBean) + 1;
                        if (!bookBean.expand) {
                            image.setImageResource(R.drawable.tree_expend);
                            bookBean.expand = true;
                            int tempcount = dataResource.size();
                            // getChildrenList also brings the descendants of children still marked
                            // expanded, so the count comes from the size change, e.g. three
                            // children, one of them expanded with two of its own, insert five
                            // rows.
                            if (dataResource.addAll(index, getChildrenList(bookBean, true))) {
                                notifyItemRangeInserted(index, dataResource.size() - tempcount);
                            }
                        } else {
                            image.setImageResource(R.drawable.tree_close);
                            bookBean.expand = false;
                            int tempcount = dataResource.size();
                            // removeAll matches by identity, because BookBean keeps Object
                            // equality; the reported range starts at index with the size drop as
                            // its length, matching the block inserted on expand, and children keep
                            // their own expand flags for the next expand.
                            if (dataResource.removeAll(getChildrenList(bookBean, true))) {
                                notifyItemRangeRemoved(index, tempcount - dataResource.size());
                            }
                        }
                    }
                }
            });
        }
    }

    public BookBean getSelectBook(){
        return selectBookBean;
    }

    /**
     * Clears checked on book and its whole subtree, except that the selected book is left alone
     * and its subtree is not visited.
     */
    private void resetChecked( BookBean book,BookBean selectBookBean){
        if(book!=selectBookBean){
            book.checked=false;
            if(book.Childrens!=null){
                for(BookBean child:book.Childrens){
                    resetChecked(child,selectBookBean);
                }
            }
        }
    }

    private List<BookBean> getChildrenList(BookBean bookBean, boolean expand) {
        List<BookBean> list = new ArrayList<>();
        printChild(bookBean, list, expand);
        return list;
    }

    /**
     * Depth-first in display order: each child is added, followed by its own children when its
     * expand flag equals the argument.
     */
    private void printChild(BookBean bookBean, List<BookBean> list, boolean expand) {
        for (BookBean child : bookBean.Childrens) {
            list.add(child);
            if (child.expand == expand && child.Childrens != null && child.Childrens.size() > 0) {
                printChild(child, list, expand);
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataResource.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView book_choose_text;
        public ImageView book_choose_img;
        public CheckedTextView book_choose_item_checked;

        public ViewHolder(View itemView) {
            super(itemView);
            book_choose_text = (TextView) itemView.findViewById(R.id.book_choose_text);
            book_choose_img = (ImageView) itemView.findViewById(R.id.book_choose_img);
            book_choose_item_checked=(CheckedTextView)itemView.findViewById(R.id.book_choose_item_checked);
            // Inflation used no parent, so the row is given explicit full-width, wrap-content
            // layout params.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
    interface OnScrollToListener {
        void scrollTo(int pos);
    }
}
