/*
 * Lists Chemistry entries as search-result rows in the form "Rank. CName Symbol - (DGroup)". The
 * constructor resolves the theme's selectable-item background once and applies it to every row.
 * Each bind attaches a new click listener that captures that row's entity and passes it to the
 * callback.
 */
package zennelix.tools.chemistry;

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

import zennelix.app.entity.Chemistry;
import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.R;

public class ADP_Chemistry_Search extends BaseAdapter {
    private int mBackground;
    /**
     * Reused target for resolveAttribute; only its resourceId is kept, in mBackground.
     */
    private final TypedValue mTypedValue = new TypedValue();


    private LayoutInflater mInflater;
    private List<Chemistry> list;
    private Context context;
    private IActionListener<Chemistry> callback;

    public ADP_Chemistry_Search(Context context, List<Chemistry> list, IActionListener<Chemistry> callback) {
        this.list = list;
        this.context = context;
        this.callback = callback;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true resolves attribute references down to a real resource id, so mBackground
        // can be given straight to setBackgroundResource.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_chemistry_search, null);
            holder.numble = (TextView) convertView.findViewById(R.id.chemistry_search_numble);
            holder.cname = (TextView) convertView.findViewById(R.id.chemistry_search_cname);
            holder.symbol = (TextView) convertView.findViewById(R.id.chemistry_search_symbol);
            holder.group = (TextView) convertView.findViewById(R.id.chemistry_search_group);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the anonymous listener below can capture it. Each bind replaces the
        // listener on the recycled row, so a click always delivers the entry currently shown
        // there.
        final Chemistry chemistry = list.get(position);
        // For example, Rank 8 with DGroup "X" produces the pieces "8.", the symbol followed by " -
        // ", and "(X)".
        holder.numble.setText(chemistry.Rank + ".");
        holder.cname.setText(chemistry.CName);
        holder.symbol.setText(chemistry.Symbol + " - ");
        holder.group.setText("(" + chemistry.DGroup + ")");
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (callback != null) {
                    callback.doAction(v, chemistry, null);
                }
            }
        });
        // Applied on every bind, so recycled rows always get the theme background again.
        convertView.setBackgroundResource(mBackground);
        return convertView;
    }

    /**
     * Caches the four text views of one result row.
     */
    class ViewHolder {
        TextView numble;
        TextView cname;
        TextView symbol;
        TextView group;
    }
}
