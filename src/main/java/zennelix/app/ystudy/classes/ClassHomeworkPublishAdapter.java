/*
 * Shows a list of papers, each with its title, its date formatted as year-month-day hour:minute,
 * and a publish control. It builds on a load-more list adapter, which supplies the data list and
 * both the data and empty row types. Tapping a row's publish control hands that row's paper to the
 * listener given to the constructor. When the list has no data, the empty row shows a fixed prompt
 * instead.
 */
package zennelix.app.ystudy.classes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.listener.IActionListener;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerViewAdapter;
import zennelix.app.ystudy.user.PaperBean;

public class ClassHomeworkPublishAdapter extends LoadMoreRecyclerViewAdapter<PaperBean> {
    /**
     * Receives publish taps and may be null; in that case a tap is only recorded by the click
     * instrumentation and does nothing else.
     */
    private IActionListener<PaperBean> iActionListener;
    private Context context;

    public ClassHomeworkPublishAdapter(Context context, IActionListener<PaperBean> iActionListener) {
        this.context = context;
        this.iActionListener = iActionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        return new ClassHomeworkPublishViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.class_homework_publish_item_view, null));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The paper is final so that the click listener below captures this row's item. Each
        // rebind installs a fresh listener, so a recycled holder never publishes a stale paper.
        final PaperBean paperBean = getData().get(position);
        ClassHomeworkPublishViewHolder classHomeworkPublishViewHolder = (ClassHomeworkPublishViewHolder) holder;
        classHomeworkPublishViewHolder.class_homework_publish_item_title.setText(paperBean.Title);
        classHomeworkPublishViewHolder.class_homework_publish_item_time.setText(StringHelper.DateToString(paperBean.Date, "yyyy-MM-dd HH:mm"));
        classHomeworkPublishViewHolder.class_homework_publish_item_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (iActionListener != null) {
                    // The third argument is always null here; the listener gets only the tapped
                    // view and the paper.
                    iActionListener.doAction(v, paperBean, null);
                }
            }
        });
    }

    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindEmptyViewHolder(holder, position);
        // The base class binds the empty row first, and this cast relies on it having created an
        // EmptyViewHolder for this position.
        EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
        emptyViewHolder.recycler_empty_item_text.setText("请先组卷后再来布置作业哦~");
    }

    class ClassHomeworkPublishViewHolder extends RecyclerView.ViewHolder {
        TextView class_homework_publish_item_title;
        TextView class_homework_publish_item_time;
        TextView class_homework_publish_item_publish;

        public ClassHomeworkPublishViewHolder(View itemView) {
            super(itemView);
            class_homework_publish_item_title = itemView.findViewById(R.id.class_homework_publish_item_title);
            class_homework_publish_item_time = itemView.findViewById(R.id.class_homework_publish_item_time);
            class_homework_publish_item_publish = itemView.findViewById(R.id.class_homework_publish_item_publish);
        }

    }
}
