/*
 * Binds published-homework beans into rows of a load-more list. Each row shows the title, the
 * start and end day and how many students finished it. A tap on a row passes that row's bean to
 * the listener supplied by the activity. The row-data list and the empty-state holder come from
 * the base adapter. This class adds the row layout, the binding and the text shown when the list
 * is empty.
 */
package zennelix.app.ystudy.classes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Date;

import zennelix.app.listener.IActionListener;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerViewAdapter;

/**
 * 班级作业页面--我布置的作业
 */
public class ClassHomeworkMyPublishAdapter extends LoadMoreRecyclerViewAdapter<ClassHomeworkMyPublishBean> {

    private Context context;
    private IActionListener<ClassHomeworkMyPublishBean> iActionListener;

    private TypedValue typedValue; //选中背景色使用
    private int mBackground; //选中背景色使用
    private int avatarSize; //头像的pxsize


    public ClassHomeworkMyPublishAdapter(Context context, IActionListener<ClassHomeworkMyPublishBean> iActionListener) {
        this.context = context;
        this.iActionListener = iActionListener;

        typedValue = new TypedValue();
        // The theme's selectableItemBackground is resolved once here, and its resource id is
        // applied as the background of every bound row.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        mBackground = typedValue.resourceId;

        avatarSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
    }

    /**
     * Holds the three text views of a row, found once when the row is created, so binding does not
     * search the layout again.
     */
    public class ClassHomeworkViewHolder extends RecyclerView.ViewHolder {
        //作业名称
        TextView class_homework_item_name;
        //作业时间
        TextView class_homework_item_time;
        //状态
        TextView class_homework_item_status;
        public ClassHomeworkViewHolder(View view) {
            super(view);
            class_homework_item_name = (TextView)view.findViewById(R.id.class_homework_item_name);
            class_homework_item_time = (TextView)view.findViewById(R.id.class_homework_item_time);
            class_homework_item_status = (TextView)view.findViewById(R.id.class_homework_item_status);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // Inflating against the parent turns the item root's XML layout_width and layout_height
        // into RecyclerView LayoutParams.
        return new ClassHomeworkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.class_homework_item_view, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is used directly as an index into the base adapter's data list.
        final ClassHomeworkMyPublishBean classHomeworkMyPublishBean = getData().get(position);
        //设置作业名称
        ClassHomeworkViewHolder classHomeworkViewHolder = (ClassHomeworkViewHolder) holder;
        holder.itemView.setBackgroundResource(mBackground);
        classHomeworkViewHolder.class_homework_item_name.setText(classHomeworkMyPublishBean.Title);

        //设置时间
        Date date_start = StringHelper.StringToDate(classHomeworkMyPublishBean.BDate,"yyyy-MM-dd HH:mm:ss.SSS");
        // A date stored as yyyy-MM-dd HH:mm:ss.SSS is cut down to its yyyy-MM-dd part for display;
        // EDate below gets the same treatment.
        String str_start = StringHelper.DateToString(date_start, "yyyy-MM-dd");
        Date date_end = StringHelper.StringToDate(classHomeworkMyPublishBean.EDate,"yyyy-MM-dd HH:mm:ss.SSS");
        String str_end = StringHelper.DateToString(date_end,"yyyy-MM-dd");
        // The start and end days are joined with a spaced em dash.
        String time = str_start + " — " + str_end;
        classHomeworkViewHolder.class_homework_item_time.setText(time);
        //设置完成人数状态
        classHomeworkViewHolder.class_homework_item_status.setText(classHomeworkMyPublishBean.NumDone + "人完成");

        // A new listener is set on every bind and captures the final bean, so a recycled row
        // always reports the bean it was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                iActionListener.doAction(v, classHomeworkMyPublishBean, null);
            }
        });
    }

    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class binds its empty row first; only its text is then replaced with this
        // screen's message.
        super.onBindEmptyViewHolder(holder, position);
        EmptyViewHolder viewHolder = (EmptyViewHolder) holder;
        viewHolder.recycler_empty_item_text.setText("该学科下还没有发布作业哦~");
    }
}
