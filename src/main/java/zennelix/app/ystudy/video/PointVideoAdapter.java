/*
 * Shows a tree of points as a flat RecyclerView list, where tapping a node with children inserts
 * or removes its descendants in place and tapping a leaf reports it to an IActionListener. The
 * constructor copies the root nodes into dataResource, the list that is actually displayed, and
 * keeps originalResource as the roots for restoring after a search. dosearch replaces the visible
 * list with matching level-2 nodes, or with the roots again when the key is empty. Each node's
 * expand flag lives on the PointBean itself, so expand state survives rebinding and searches.
 */
package zennelix.app.ystudy.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.quesfilter.PointBean;

public class PointVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The rows currently shown, in display order; every position passed to onBindViewHolder
     * indexes this list.
     */
    private List<PointBean> dataResource;
    /**
     * The root nodes as passed in, kept as the source for searches and for restoring the list when
     * the search key is cleared.
     */
    private List<PointBean> originalResource;

    private IActionListener<PointBean> iActionListener;
    private String searchKey;//搜索时的关键字
    /**
     * Converted to pixels in the constructor, so it scales with screen density.
     */
    private int padding;//16dp
    private OnScrollToListener onScrollToListener;

    public void setOnScrollToListener(OnScrollToListener onScrollToListener) {
        this.onScrollToListener = onScrollToListener;
    }

    public PointVideoAdapter(Context context,List<PointBean> dataResource, IActionListener<PointBean> iActionListener) {

        this.iActionListener = iActionListener;
        this.originalResource = dataResource;
        // A separate copy is taken so that inserting and removing rows never alters the caller's
        // root list.
        this.dataResource=new ArrayList<>();
        this.dataResource.addAll(dataResource);
        padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent drops the root's layout_ attributes, so the ViewHolder sets
        // MATCH_PARENT/WRAP_CONTENT itself.
        ViewHolder vh = new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.point_video_item_view, null));

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {

            final PointBean pointBean = dataResource.get(position);
            final ViewHolder vh = (ViewHolder) holder;
            // While searching, matches are shown flat with no indentation, and each occurrence of
            // the key in the name is wrapped in a red font tag through Html.fromHtml.
            if(!TextUtils.isEmpty(searchKey)){
                vh.point_video_text.setText(Html.fromHtml(pointBean.Name.replace(searchKey,"<font color='#ff0000'>"+searchKey+"</font>")));
                vh.itemView.setPadding(padding,0,padding,0);
            }
            else{
                vh.point_video_text.setText(pointBean.Name);
                // Indentation grows by one padding per level: at density 2 (padding 32 px), a
                // level-2 node gets 32 + 2 * 32 = 96 px on the left.
                vh.itemView.setPadding(padding + pointBean.level * padding, 0, padding, 0);
            }
            vh.itemView.setBackgroundColor(pointBean.level == 0 ? 0xffffffff : 0xfff9f9f9);//根据level设置item背景色
            if (pointBean.Childrens != null && pointBean.Childrens.size() > 0) {//除最后一级,都设置展开关闭图标
                if (pointBean.expand) {
                    vh.point_video_image.setImageResource(R.drawable.tree_expend);
                } else {
                    vh.point_video_image.setImageResource(R.drawable.tree_close);
                }
            } else {
                vh.point_video_image.setImageResource(R.drawable.tree_node);//最后一级,设置小圆点图标
            }
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    ImageView image = (ImageView) v.findViewById(R.id.point_video_image);
                    if (pointBean.Childrens != null && pointBean.Childrens.size() > 0) {//除最后一级
                        // The position is looked up at click time rather than taken from the bind
                        // position, because earlier expands or collapses may have shifted this
                        // row.
                        int index = dataResource.indexOf(pointBean) + 1;
                        if (!pointBean.expand) {
                            image.setImageResource(R.drawable.tree_expend);
                            pointBean.expand = true;
                            int tempcount=dataResource.size();
                            // Inserts every child, plus the descendants of children that are
                            // themselves expanded. For example, three children where one is
                            // expanded with two children of its own adds five rows directly after
                            // this node.
                            if(dataResource.addAll(index,getChildrenList(pointBean,true))){
                                notifyItemRangeInserted(index,dataResource.size()-tempcount);
                            }
                        } else {
                            image.setImageResource(R.drawable.tree_close);
                            pointBean.expand = false;
                            int tempcount=dataResource.size();
                            // Removes the same set that expanding would insert. The collapse
                            // notice assumes that these rows sit contiguously right after this
                            // node.
                            if(dataResource.removeAll(getChildrenList(pointBean,true))){
                                notifyItemRangeRemoved(index,tempcount-dataResource.size());
                            }
                        }
                    } else {
                        iActionListener.doAction(v, pointBean,null);
                    }
                }
            });

            // The arrow marks level-2 rows, the level whose taps open a point page in the
            // fragment.
            vh.point_video_arrow.setVisibility(pointBean.level == 2 ? View.VISIBLE : View.GONE);

        }

    }


    /**
     * Search looks only under the roots, depth first, so matches appear in tree order. Every
     * search ends with a full notifyDataSetChanged.
     */
    public void dosearch(String key) {
        searchKey=key;
        dataResource.clear();
        if(!TextUtils.isEmpty(key)){
            List<PointBean> t1=new ArrayList<>();
            for (PointBean b:originalResource) {
                searchAll(t1,b,key);
            }
            dataResource.addAll(t1);
        }
        else
            dataResource.addAll(originalResource);
        notifyDataSetChanged();
    }

    private void searchAll(List<PointBean>l,PointBean b,String key){
        // Only level-2 nodes can match, but the recursion still descends into every node's
        // children so deeper levels are visited.
        if(b.Name.contains(key)&&b.level==2)
            l.add(b);
        for (PointBean bb:b.Childrens) {
             searchAll(l,bb,key);
        }
    }

    private List<PointBean> getChildrenList(PointBean b,boolean isExpand){
        List<PointBean> t1=new ArrayList<>();
        printChild(b,t1,isExpand);
        return t1;
    }
    /**
     * Appends b's children in pre-order and only recurses into a child whose expand flag equals
     * isExpand and that has children; with isExpand true this yields exactly the rows visible
     * beneath b.
     */
    private void printChild(PointBean b, List<PointBean> list,boolean isExpand) {

        for (PointBean bb : b.Childrens) {
            list.add(bb);
            if (bb.expand == isExpand&&bb.Childrens!=null&&bb.Childrens.size()>0) {
                printChild(bb, list,isExpand);
            }
        }
    }


    @Override
    public int getItemCount() {
        return dataResource.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView point_video_text;
        public ImageView point_video_image;
        public ImageView point_video_arrow;

        public ViewHolder(View view) {
            super(view);
            point_video_text = (TextView) view.findViewById(R.id.point_video_text);
            point_video_image = (ImageView) view.findViewById(R.id.point_video_image);
            point_video_arrow = (ImageView) view.findViewById(R.id.point_video_arrow);

            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    interface OnScrollToListener{
        void scrollTo(int position);
    }

}
