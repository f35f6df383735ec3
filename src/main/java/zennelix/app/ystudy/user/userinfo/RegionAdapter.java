/*
 * Shows a list of Region entries as clickable text rows and reports each tap to the
 * IActionListener given at construction, passing the tapped Region. The adapter keeps the caller's
 * list reference, so the caller can clear and refill that list and then call notifyDataSetChanged
 * to show new contents.
 */
package zennelix.app.ystudy.user.userinfo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.entity.Region;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.DeviceHelper;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.ViewHolder> {

    private List<Region> mdataResource;
    private IActionListener<Region> iActionListener;
    private Context context;
    private int mBackground;
    private final TypedValue mTypedValue = new TypedValue();

    public RegionAdapter(List<Region> dataResource, Context context, IActionListener<Region> iActionListener) {
        this.mdataResource = dataResource;
        this.iActionListener = iActionListener;
        this.context = context;
        // Resolves the theme's selectableItemBackground once; every bound row gets this resource
        // as its background.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout parameters from the item XML, which is why
        // ViewHolder sets the width and height in code.
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.region_item_view, null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The click listener below captures this Region, and each rebind replaces the listener, so
        // a recycled row reports the region it currently shows.
        final Region region = mdataResource.get(position);
        holder.region_item_text.setText(region.Name);
        holder.region_item_text.setBackgroundResource(mBackground);
        // Passes both the black and the night text color state lists, so ActivityBase.setColor
        // receives the two colors for every bound row.
        ActivityBase.setColor(holder.region_item_text,
                context.getResources().getColorStateList(R.color.app_black_text_color),
                context.getResources().getColorStateList(R.color.app_night_text_color));
        holder.region_item_text.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                iActionListener.doAction(v, region, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mdataResource.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView region_item_text;

        public ViewHolder(View itemView) {
            super(itemView);
            region_item_text = (TextView) itemView.findViewById(R.id.region_item_text);
            // Each row fills the parent's width and is 48 dp tall, converted to pixels with
            // DeviceHelper.Dip2Px.
            region_item_text.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceHelper.Dip2Px(itemView.getContext(), 48.0F)));
        }
    }
}
