/*
 * Lists feedback entries, each row showing a FeedbackBean's U, D and T fields in three text views.
 * Rows are recycled through a ViewHolder kept in the view tag. Each bind replaces the row's click
 * listener with one that passes the view, the bean and its position to mListener.
 */
package zennelix.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.admin.FeedbackBean;
import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.R;

public class ADP_Feedback extends BaseAdapter {
    /**
     * The constructor replaces this empty list with its argument, so the adapter shows the
     * caller's list itself. Later changes to that list appear after notifyDataSetChanged.
     */
    private List<FeedbackBean> dataResource = new ArrayList<FeedbackBean>();
    private IActionListener<FeedbackBean> mListener;
    private Context context;
    private LayoutInflater mInflater;

    class ViewHolder {
        public TextView name;
        public TextView time;
        public TextView title;
    }

    /*
     * 构造方法
     */
    public ADP_Feedback(Context context, List<FeedbackBean> list,
                        IActionListener<FeedbackBean> listener) {
        dataResource = list;
        this.mListener = listener;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataResource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataResource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Because the row is inflated with a null parent, the layout_ attributes on the root
            // of adp_feedback are not applied.
            convertView = mInflater.inflate(R.layout.adp_feedback, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.feedback_name);
            holder.time = (TextView) convertView.findViewById(R.id.feedback_time);
            holder.title = (TextView) convertView.findViewById(R.id.feedback_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every text view is set on each bind because a recycled row may still show another
        // entry's text.
        final FeedbackBean feedbackBean = dataResource.get(position);
        holder.name.setText(feedbackBean.U);
        holder.time.setText(feedbackBean.D);
        holder.title.setText(feedbackBean.T);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // position is the bound adapter position, captured as final. mListener has no null
                // check, so the adapter must be given a listener.
                mListener.doAction(v, feedbackBean, position);
            }
        });
        return convertView;
    }
}
