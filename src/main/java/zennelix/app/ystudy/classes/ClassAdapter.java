/*
 * Feeds a RecyclerView with two lists in one scrolling column: pending join requests first, then a
 * 20dp grey spacer row when there is at least one request, then the user's classes. getItemCount
 * and getItemViewType work out that layout from the two list sizes, and onCreateViewHolder builds
 * the matching holder. onBindViewHolder maps the adapter position back to an index in the right
 * list. Every click on a row goes to the single IActionListener with the tapped view and its bean,
 * so the listener tells actions apart by the view. Avatars are loaded with Picasso, scaled to a
 * 60dp square and cut into a circle.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;

import java.util.List;

import zennelix.app.listener.IActionListener;
import zennelix.app.util.DeviceHelper;
import zennelix.app.widget.CircleTransformation;
import zennelix.app.ystudy.R;

public class ClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; they only
     * need to be distinct from each other.
     */
    private static final int JOIN_WAITING = 1;
    private static final int MY_CLASS = 2;
    private static final int EMPTY = 3;

    private Context context;
    /**
     * Both lists are the caller's own objects, not copies, so every size and position computed
     * here follows their current contents.
     */
    private List<ClassBean> classBeans;
    private List<ClassWaitingBean> classWaitingBeans;
    private IActionListener<Object> iActionListener;
    private TypedValue typedValue;
    /**
     * Resource id of the theme's selectableItemBackground, resolved once in the constructor and
     * applied to each class row in onBindViewHolder.
     */
    private int mBackground;
    /**
     * 60dp converted to pixels for the current display, e.g. 120px at density 2.0; used as the
     * Picasso target size for both kinds of avatar.
     */
    private int avatarSize;

    public ClassAdapter(Context context, List<ClassBean> classBeans, List<ClassWaitingBean> classWaitingBeans, IActionListener<Object> iActionListener) {
        this.context = context;
        this.classBeans = classBeans;
        this.classWaitingBeans = classWaitingBeans;
        this.iActionListener = iActionListener;
        typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        mBackground = typedValue.resourceId;
        avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type outside the three codes, but getItemViewType never produces
        // another value.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case JOIN_WAITING:
                // Inflating against the parent keeps the root layout params from the XML.
                viewHolder = new WaitingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.class_waiting_item_view, parent, false));
                break;
            case MY_CLASS:
                // Inflated without a parent, so the root gets no layout params from the XML;
                // onBindViewHolder sets match-parent width and wrap-content height on it.
                viewHolder = new ClassViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.class_item_view, null));
                break;
            // The spacer carries no data and needs no bind work; its height is 20dp converted to
            // pixels by DeviceHelper.
            case EMPTY:
                View emptyView = new View(context);
                emptyView.setBackgroundColor(0xFFF3F3F3);
                emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceHelper.Dip2Px(context, 20)));
                viewHolder = new EmptyViewHolder(emptyView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, which follows from the view type chosen for this position.
        if (holder instanceof WaitingViewHolder) {
            WaitingViewHolder waitingViewHolder = (WaitingViewHolder) holder;
            // Waiting rows occupy positions 0 to size-1, so the position is already the index into
            // classWaitingBeans.
            final ClassWaitingBean classWaitingBean = classWaitingBeans.get(position);
            waitingViewHolder.class_waiting_item_context.setText(classWaitingBean.Msg);
            // The name text holds the applicant's name, a line break, then a sentence naming the
            // class applied for.
            waitingViewHolder.class_waiting_item_name.setText(classWaitingBean.UName + "\n申请加入" + classWaitingBean.CName + "班级");
            waitingViewHolder.class_waiting_item_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Agree and ignore both send the same bean and a null third argument; only the
                    // view v differs, so the listener must check which button was tapped.
                    iActionListener.doAction(v, classWaitingBean, null);
                }
            });
            waitingViewHolder.class_waiting_item_ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    iActionListener.doAction(v, classWaitingBean, null);
                }
            });

            // The avatar URL is built from the applicant's UID; the placeholder shows until the
            // image arrives, and the resize comes before centerCrop and the circle transform.
            Picasso.with(context)
                    .load("http://api.school.example/Profile/Photo/" + classWaitingBean.UID)
                    .placeholder(R.drawable.img_circle_placeholder)
                    .resize(avatarSize, avatarSize)
                    .centerCrop()
                    .transform(new CircleTransformation())
                    .into(waitingViewHolder.class_waiting_item_icon);

        } else if (holder instanceof EmptyViewHolder) {

        } else {
            ClassViewHolder viewHolder = (ClassViewHolder) holder;
            // Class rows start after the waiting rows and the spacer, so the offset is size+1 when
            // there are requests and 0 otherwise. With 2 requests and 3 classes, positions 3, 4
            // and 5 map to class indices 0, 1 and 2; with no requests the position equals the
            // index.
            final ClassBean classBean = classBeans.get(position - (classWaitingBeans.size() > 0 ? classWaitingBeans.size() + 1 : 0));
            // Set again on each bind, so a recycled holder always carries the touch background.
            viewHolder.class_item_layout.setBackgroundResource(mBackground);
            viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder.class_item_context.setText(classBean.Name);
            viewHolder.class_item_no.setText("班级号：" + classBean.No);

            // Taps on the row and on its icon both report the same class bean; the listener can
            // tell them apart only by the view.
            viewHolder.class_item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    iActionListener.doAction(v, classBean, null);
                }
            });
            viewHolder.class_item_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    iActionListener.doAction(v, classBean, null);
                }
            });

            // Logo is used as the full image URL, as delivered in the class JSON.
            Picasso.with(context)
                    .load(classBean.Logo)
                    .placeholder(R.drawable.img_circle_placeholder)
                    .resize(avatarSize, avatarSize)
                    .centerCrop()
                    .transform(new CircleTransformation())
                    .into(viewHolder.class_item_icon);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = MY_CLASS;
        // Positions below the waiting count are requests. The position equal to that count is the
        // spacer only when there is at least one request, because with an empty list position 0
        // must be a class. Example: 2 requests give types 1, 1, 3, then 2 for every later
        // position.
        if (position < classWaitingBeans.size()) {
            type = JOIN_WAITING;
        } else if (classWaitingBeans.size() > 0 && position == classWaitingBeans.size()) {
            type = EMPTY;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // One row per request, plus one spacer row when requests exist, plus one row per class.
        // With 2 requests and 3 classes this is 3 + 3 = 6; with no requests it is just the class
        // count.
        return (classWaitingBeans.size() > 0 ? classWaitingBeans.size() + 1 : 0) + classBeans.size();
    }

    /**
     * Caches the child views of one request row, looked up once when the holder is created so
     * binding does no view search.
     */
    public class WaitingViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout class_waiting_item_layout;
        ImageView class_waiting_item_icon;
        TextView class_waiting_item_context;
        TextView class_waiting_item_name;
        TextView class_waiting_item_time;
        TextView class_waiting_item_agree;
        TextView class_waiting_item_ignore;

        public WaitingViewHolder(View itemView) {
            super(itemView);
            class_waiting_item_layout = (RelativeLayout) itemView.findViewById(R.id.class_waiting_item_layout);
            class_waiting_item_icon = (ImageView) itemView.findViewById(R.id.class_waiting_item_icon);
            class_waiting_item_context = (TextView) itemView.findViewById(R.id.class_waiting_item_context);
            class_waiting_item_name = (TextView) itemView.findViewById(R.id.class_waiting_item_name);
            class_waiting_item_time = (TextView) itemView.findViewById(R.id.class_waiting_item_time);
            class_waiting_item_agree = (TextView) itemView.findViewById(R.id.class_waiting_item_agree);
            class_waiting_item_ignore = (TextView) itemView.findViewById(R.id.class_waiting_item_ignore);
        }
    }

    /**
     * Caches the child views of one class row in the same way.
     */
    public class ClassViewHolder extends RecyclerView.ViewHolder {
        LinearLayout class_item_layout;
        ImageView class_item_icon;
        TextView class_item_context;
        TextView class_item_dot;
        TextView class_item_no;

        public ClassViewHolder(View itemView) {
            super(itemView);
            class_item_layout = (LinearLayout) itemView.findViewById(R.id.class_item_layout);
            class_item_icon = (ImageView) itemView.findViewById(R.id.class_item_icon);
            class_item_context = (TextView) itemView.findViewById(R.id.class_item_context);
            class_item_dot = (TextView) itemView.findViewById(R.id.class_item_dot);
            class_item_no = (TextView) itemView.findViewById(R.id.class_item_no);
        }
    }

    /**
     * Wraps the spacer view, which onBindViewHolder leaves untouched.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        View view;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            view = itemView;
        }
    }
}
