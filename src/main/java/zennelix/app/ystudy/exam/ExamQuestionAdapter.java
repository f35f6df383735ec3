/*
 * Shows a list of key/value options as text rows and marks one preselected row with a check
 * drawable. getView recycles rows through a ViewHolder stored as the view tag, and every bind
 * reports clicks to the supplied listener with the row's item and index. The highlighted index is
 * fixed at construction, so changing the marked row takes a new adapter.
 */
package zennelix.app.ystudy.exam;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.entity.KeyValue;
import zennelix.app.listener.IActionListener;

public class ExamQuestionAdapter extends BaseAdapter {

    private Context context;
    /**
     * Index of the row that gets the selection drawable; a value outside the list range marks no
     * row.
     */
    private int pos;
    class ViewHolder {

        public TextView textView;
    }
    private LayoutInflater mInflater;
    private List<KeyValue<String, String>> dataResource;

    public ExamQuestionAdapter(Context context, int _pos, List<KeyValue<String, String>> data, IActionListener<KeyValue<String, String>> _listener) {
        this.dataResource = data;
        this.mListener = _listener;
        this.context = context;
        this.pos = _pos;
        mInflater = LayoutInflater.from(context);
        // This works here even though mTypedValue is declared lower down, because field
        // initializers run before the constructor body; the theme's selectable background resource
        // id is resolved once and shared by all rows.
        context.getTheme().resolveAttribute(zennelix.app.ystudy.R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
    }
    private int mBackground;
    private final TypedValue mTypedValue = new TypedValue();
    private IActionListener<KeyValue<String, String>> mListener;

    @Override
    public int getCount() {
        return this.dataResource.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dataResource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only freshly inflated rows create a holder and set the background; recycled rows reuse
        // both through the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(zennelix.app.ystudy.R.layout.view_exam_question, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(zennelix.app.ystudy.R.id.exam_item);
            holder.textView.setBackgroundResource(mBackground);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final KeyValue<String, String> keyValue = this.dataResource.get(position);
        holder.textView.setText(keyValue.toString());
        // The drawable goes in the right compound slot only when this row is the preselected one;
        // it must be cleared with 0 otherwise, or a recycled row would keep another row's mark.
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, pos == position ? zennelix.app.ystudy.R.drawable.uuidentity_select : 0, 0);
        // A new listener is set on each bind so that a recycled view reports the item and position
        // it now shows, not the ones from its first use.
        holder.textView.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mListener.doAction(v, keyValue, position);
            }
        });
        return convertView;
    }
}
