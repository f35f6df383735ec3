/*
 * Shows search results as rows with a round logo, the class name and the school, and reports taps
 * on a row's button to the IActionListener passed in by ClassJoinActivity. Rows come from the list
 * kept by LoadMoreRecyclerViewAdapter, which the activity fills through setData and addData. When
 * that list is empty, the empty holder shows a not-found message instead.
 */
package zennelix.app.ystudy.classes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;

import zennelix.app.listener.IActionListener;
import zennelix.app.util.DeviceHelper;
import zennelix.app.widget.CircleTransformation;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerViewAdapter;

public class ClassJoinAdapter extends LoadMoreRecyclerViewAdapter<ClassJoinBean> {
    private Context context;
    private IActionListener<ClassJoinBean> iActionListener;
    private int avatarSize;

    public ClassJoinAdapter(Context context, IActionListener<ClassJoinBean> iActionListener) {
        super(0);
        this.context = context;
        this.iActionListener = iActionListener;
        // Logo edge length: 60 dp converted to pixels for this display, e.g. 180 px at density
        // 3.0, so Picasso decodes the image at the size it is shown.
        avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        return new ClassJoinViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.class_join_item_view, null));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // position indexes the base adapter's data list directly.
        final ClassJoinBean classJoinBean = (ClassJoinBean) getData().get(position);
        ClassJoinViewHolder classJoinViewHolder = (ClassJoinViewHolder) holder;
        classJoinViewHolder.join_item_name.setText(classJoinBean.Name);
        classJoinViewHolder.join_item_content.setText(classJoinBean.School);
        // The logo is resized to a square of avatarSize, center-cropped to fill it, then cut to a
        // circle; the placeholder shows while it loads.
        Picasso.with(context).load(classJoinBean.Logo).placeholder(R.drawable.img_circle_placeholder).resize(avatarSize, avatarSize).centerCrop().transform(new CircleTransformation()).into(classJoinViewHolder.join_item_icon);
        // A new listener on each bind captures this row's bean, so a recycled holder always
        // reports the item currently bound to it.
        classJoinViewHolder.join_item_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (iActionListener != null) {
                    iActionListener.doAction(v, classJoinBean, null);
                }
            }
        });
    }

    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindEmptyViewHolder(holder, position);
        EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
        emptyViewHolder.recycler_empty_item_text.setText("哎呀，你所查找的班级不存在！");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 140 dp bottom margin, converted to pixels, lifts the not-found message up from the
        // bottom of its row.
        params.bottomMargin = DeviceHelper.Dip2Px(context, 140);
        emptyViewHolder.recycler_empty_item_text.setLayoutParams(params);
    }

    /**
     * Holds the row's views, looked up once when the row is inflated, so each bind only sets their
     * contents.
     */
    class ClassJoinViewHolder extends RecyclerView.ViewHolder {
        ImageView join_item_icon;
        TextView join_item_name;
        TextView join_item_content;
        TextView join_item_btn;

        public ClassJoinViewHolder(View itemView) {
            super(itemView);
            join_item_icon = (ImageView) itemView.findViewById(R.id.join_item_icon);
            join_item_name = (TextView) itemView.findViewById(R.id.join_item_name);
            join_item_content = (TextView) itemView.findViewById(R.id.join_item_content);
            join_item_btn = (TextView) itemView.findViewById(R.id.join_item_btn);
        }
    }
}
