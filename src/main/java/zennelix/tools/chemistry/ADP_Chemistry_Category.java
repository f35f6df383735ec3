/*
 * Shows a list of category labels, each in one TextView whose background color is chosen by exact
 * string match against a fixed set of labels. Each label is stored in its view's tag. A shared
 * click listener reads it back and passes it to the IActionListener, and nothing happens if the
 * callback is null.
 */
package zennelix.tools.chemistry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.R;

public class ADP_Chemistry_Category extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Held by reference; entries must not be null, because getView calls equals on each one.
     */
    private List<String> list;
    private Context context;
    private IActionListener<String> callback;

    public ADP_Chemistry_Category(Context context, List<String> list, IActionListener<String> callback) {
        this.list = list;
        this.context = context;
        this.callback = callback;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; otherwise the holder stored
        // in the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_chemistry_category, null);
            holder.group = (TextView) convertView.findViewById(R.id.chemistry_category_group);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The label text is always set, but the color changes only when the string equals one of
        // the listed labels exactly. A string that matches none leaves whatever background the
        // recycled TextView last had.
        String s = list.get(position);
        holder.group.setText(s);
        if (s.equals("非金属")) {
            holder.group.setBackgroundColor(0xFF00F035);
        } else if (s.equals("碱金属")) {
            holder.group.setBackgroundColor(0xFFFE7F19);
        } else if (s.equals("稀有气体")) {
            holder.group.setBackgroundColor(0xFF68A8FC);
        } else if (s.equals("碱土金属")) {
            holder.group.setBackgroundColor(0xFFFEFF3A);
        } else if (s.equals("过渡元素")) {
            holder.group.setBackgroundColor(0xFFFFB3B4);
        } else if (s.equals("类金属")) {
            holder.group.setBackgroundColor(0xFF54D872);
        } else if (s.equals("卤素")) {
            holder.group.setBackgroundColor(0xFF07DEBC);
        } else if (s.equals("镧系元素")) {
            holder.group.setBackgroundColor(0xFFDDA9CB);
        } else if (s.equals("锕系元素")) {
            holder.group.setBackgroundColor(0xFFDDA9A1);
        } else if (s.equals("待确认化学特性")) {
            holder.group.setBackgroundColor(0xFF999999);
        } else if (s.equals("主族金属")) {
            holder.group.setBackgroundColor(0xFF99BBAB);
        }
        // The string is tagged on the TextView itself, not on the row, so only taps on the label
        // reach clickListener.
        holder.group.setTag(s);
        holder.group.setOnClickListener(clickListener);
        return convertView;
    }

    /**
     * Shared by all rows; the tag on the clicked view says which category was chosen.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (callback != null) {
                callback.doAction(v, (String) v.getTag(), null);
            }
        }
    };

    /**
     * Holds the single label view of a row.
     */
    class ViewHolder {
        TextView group;
    }
}
