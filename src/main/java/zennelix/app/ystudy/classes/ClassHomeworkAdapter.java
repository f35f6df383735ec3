/*
 * Shows a class's homework assignments as a list, one row per ClassHomeworkBean, on top of
 * LoadMoreRecyclerViewAdapter. That base adapter holds the data, which this class reads through
 * getData(). It asks this class for data rows through onCreateDataViewHolder and
 * onBindDataViewHolder. Each row shows the title, the assignment date and how many students
 * finished. Tapping a row hands its bean to the IActionListener supplied by the owner, which
 * decides what happens next.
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

import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerViewAdapter;

public class ClassHomeworkAdapter extends LoadMoreRecyclerViewAdapter<ClassHomeworkBean> {
    private TypedValue typedValue;
    private int mBackground;
    private Context context;
    private int avatarSize;
    /**
     * Receives every row tap with the tapped view, that row's bean and a null state, so it must
     * not be null.
     */
    private IActionListener<ClassHomeworkBean> iActionListener;

    public ClassHomeworkAdapter(Context context, IActionListener<ClassHomeworkBean> iActionListener) {
        this.context = context;
        this.iActionListener = iActionListener;
        typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        mBackground = typedValue.resourceId;
        avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // The row is inflated with attachToRoot false because RecyclerView adds it to the parent
        // itself.
        return new ClassHomeworkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.class_homework_item_view, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position indexes the base adapter's data list, so that list must hold the bound row at
        // this index.
        final ClassHomeworkBean classHomeworkBean = getData().get(position);
        ClassHomeworkViewHolder classHomeworkViewHolder = (ClassHomeworkViewHolder) holder;
        classHomeworkViewHolder.class_homework_item_name.setText(classHomeworkBean.Title);
        // The label reads "Assigned time:" followed by BDate as the server sent it; a missing
        // BDate parsed as "", so only the label shows.
        classHomeworkViewHolder.class_homework_item_time.setText("布置时间：" + classHomeworkBean.BDate);
        classHomeworkViewHolder.class_homework_item_status.setText(classHomeworkBean.NumDone + "人完成");
        // The listener is set again on every bind so a recycled row always reports the bean it
        // currently shows, which is why the bean is captured as final.
        classHomeworkViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                iActionListener.doAction(v, classHomeworkBean, null);
            }
        });
    }

    public class ClassHomeworkViewHolder extends RecyclerView.ViewHolder {
        TextView class_homework_item_name;
        TextView class_homework_item_time;
        TextView class_homework_item_status;

        public ClassHomeworkViewHolder(View itemView) {
            super(itemView);
            class_homework_item_name = (TextView) itemView.findViewById(R.id.class_homework_item_name);
            class_homework_item_time = (TextView) itemView.findViewById(R.id.class_homework_item_time);
            class_homework_item_status = (TextView) itemView.findViewById(R.id.class_homework_item_status);
        }
    }

}
