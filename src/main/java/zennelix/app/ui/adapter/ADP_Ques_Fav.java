/*
 * Feeds a load-more RecyclerView with Knowledge items, each showing a name, a delete icon and a
 * divider. Items come from the base adapter's getData, and when there are none the empty holder is
 * bound and given a fixed message. The theme's selectableItemBackground is resolved once in the
 * constructor and applied to the item root on each bind. Each bind also sets three listeners that
 * call doAction with the same Knowledge but a different third argument: the position for delete,
 * false for a tap and true for a long press.
 */
package zennelix.app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.entity.Knowledge;
import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerViewAdapter;

public class ADP_Ques_Fav extends LoadMoreRecyclerViewAdapter<Knowledge> {
    private Context context;
    private IActionListener<Knowledge> mListener;
    private final TypedValue mTypedValue = new TypedValue();
    private int mBackground;

    /**
     * No list is passed in, because the data is held by LoadMoreRecyclerViewAdapter and read back
     * through getData.
     */
    public ADP_Ques_Fav(Context context, IActionListener<Knowledge> listener) {
        this.mListener = listener;

        this.context = context;
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // Inflating against the parent keeps the layout_ attributes on the root of adp_ques_fav.
        return new PointFavViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adp_ques_fav, parent, false));

    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Knowledge popularityPoint = getData().get(position);
        PointFavViewHolder pointFavViewHolder = (PointFavViewHolder) holder;
        // Background and divider styling are set on every bind because holders are reused for
        // other items.
        pointFavViewHolder.itemView.setBackgroundResource(mBackground);
        ActivityBase.setBackgroundResourse(pointFavViewHolder.divider, R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);
        pointFavViewHolder.name.setText(popularityPoint.Name);
        pointFavViewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A null listener is allowed here and in both other handlers. Clicks are then
                // ignored, though the long press is still consumed.
                if (mListener != null) {
                    // The position is boxed to an Integer here, unlike the Boolean values passed
                    // by the tap and long-press handlers.
                    mListener.doAction(v, popularityPoint, position);
                }
            }
        });

        pointFavViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mListener != null) {
                    mListener.doAction(v, popularityPoint, false);
                }
            }
        });

        pointFavViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.doAction(v, popularityPoint, true);
                }
                // Returning true consumes the long press, so lifting the finger does not also
                // fire the tap handler with false. ADP_ReportDownload returns true as well.
                return true;
            }
        });
    }

    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class's empty binding runs first, and then the text is overwritten with this
        // adapter's message.
        super.onBindEmptyViewHolder(holder, position);
        EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
        emptyViewHolder.recycler_empty_item_text.setText("亲亲，你还没有离线的考点哦~");
    }

    /**
     * Because the class is static, holders keep no reference to the adapter, and the three views
     * are looked up once when a holder is created.
     */
    static class PointFavViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView delete;
        View divider;

        public PointFavViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.ques_fav_name);
            delete = (ImageView) view.findViewById(R.id.ques_fav_del);
            divider = view.findViewById(R.id.ques_fav_divide_line);
        }
    }
}
