/*
 * Backs a list of page numbers: each row shows one number from the supplied list as a page label,
 * and a tap on the label passes that number to the listener given at construction.
 */
package zennelix.app.ystudy.quesfilter;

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

import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class ADP_PagerFilter extends BaseAdapter {
    private List<Integer>      quesList = new ArrayList();
    private IActionListener<Integer> mListener;

    private Context            context;
    private LayoutInflater     mInflater;

    public ADP_PagerFilter(Context context, List<Integer> quesList, IActionListener<Integer> factionListener) {
        this.quesList = quesList;
        mListener = factionListener;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return quesList.size();
    }

    @Override
    public Object getItem(int position) {
        return quesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle, so the row is inflated and its
        // views are cached in a holder kept as the tag; otherwise the holder is read back from the
        // tag and no lookup is repeated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_exam, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.exam_item);
            holder.divideLine = convertView.findViewById(R.id.exam_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView.setText("第" + quesList.get(position) + "页");
        // This runs on every bind, so a recycled row picks up whichever of the two divider
        // drawables ActivityBase applies at that moment.
        ActivityBase.setBackgroundResourse(holder.divideLine, R.drawable.selector_app_dividing_line_bg,
                R.drawable.selector_app_dividing_line_bg_night);

        // The listener is replaced on each bind because it captures this position; a recycled row
        // would otherwise report the page of the row it showed before.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mListener.doAction(v, quesList.get(position), null);
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView textView;
        public View     divideLine;
    }
}
