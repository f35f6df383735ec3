/*
 * Binds a list of Chemistry entities to the cells of an AdapterView, one cell per entry, reusing
 * inflated cells through a ViewHolder kept in each view's tag. For each entry getView picks one of
 * three forms: a blank placeholder, a cell with no number or English name that cannot be clicked,
 * or a full clickable cell. It also sets the cell background from the entity. Clicks on full cells
 * go through one shared listener, which reads the Chemistry back from the root view's tag and
 * passes it to the IActionListener given at construction.
 */
package zennelix.tools.chemistry;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.entity.Chemistry;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.R;

public class ADP_Chemistry extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so the caller must call notifyDataSetChanged after changing
     * the list.
     */
    private List<Chemistry> dataResouse;
    private Context context;
    private IActionListener<Chemistry> callback;

    public ADP_Chemistry(Context context, List<Chemistry> data, IActionListener<Chemistry> callback) {
        this.dataResouse = data;
        this.context = context;
        this.callback = callback;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dataResouse.size();
    }

    @Override
    public Object getItem(int position) {
        return dataResouse.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and child lookups happen only for a new cell; a recycled cell brings its
        // holder back through getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_chemistry, null);
            holder.root = convertView.findViewById(R.id.chemistry_root);
            holder.top = convertView.findViewById(R.id.chemistry_top);
            holder.numble = (TextView) convertView.findViewById(R.id.chemistry_numble);
            holder.cname = (TextView) convertView.findViewById(R.id.chemistry_cname);
            holder.symbol = (TextView) convertView.findViewById(R.id.chemistry_symbol);
            holder.ename = (TextView) convertView.findViewById(R.id.chemistry_ename);
            holder.atomic = (TextView) convertView.findViewById(R.id.chemistry_atomic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Chemistry item = dataResouse.get(position);
        // An entry with an empty CName still takes up its slot, because INVISIBLE keeps layout
        // space where GONE would not. Its click listener is cleared because a recycled cell may
        // still carry one from an earlier bind.
        if (StringHelper.IsEmpty(item.CName)) {
            holder.root.setVisibility(View.INVISIBLE);
            holder.root.setOnClickListener(null);
        } else {
            holder.root.setVisibility(View.VISIBLE);
            // Rank 119 and 120 hide the number and English name and cannot be clicked. Because
            // cells are recycled, every branch must set back any visibility another branch
            // changes, which is why the else branch sets both views to VISIBLE again.
            if (item.Rank == 119 || item.Rank == 120) {
                holder.numble.setVisibility(View.GONE);
                holder.ename.setVisibility(View.INVISIBLE);
                holder.symbol.setText(item.Symbol);
                holder.cname.setText(item.CName);
                holder.atomic.setText(item.AtomaticWeight);
                holder.root.setOnClickListener(null);
            } else {
                holder.numble.setVisibility(View.VISIBLE);
                holder.ename.setVisibility(View.VISIBLE);
                holder.numble.setText("" + item.Rank);
                holder.cname.setText(item.CName);
                holder.symbol.setText(item.Symbol);
                holder.ename.setText(item.EName);
                // Position 0 shows a fixed weight string instead of item.AtomaticWeight.
                if (position == 0) {
                    holder.atomic.setText("1.00794");
                } else {
                    holder.atomic.setText(item.AtomaticWeight);
                }
                // The item stored in the tag is what the shared listener hands to the callback.
                holder.root.setTag(item);
                holder.root.setOnClickListener(onClickListener);
            }
        }
        // A backGround of 0 means no color is set; white is applied so that a recycled cell does
        // not keep the previous entry's color.
        if (item.backGround != 0) {
            convertView.setBackgroundColor(item.backGround);
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

    /**
     * A single listener instance serves every cell; it tells cells apart only by the tag on the
     * clicked view, and a null callback turns clicks into no-ops.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (callback != null) {
                callback.doAction(v, (Chemistry) v.getTag(), null);
            }
        }
    };

    /**
     * Caches the child views of one inflated cell so that binding never repeats the findViewById
     * calls.
     */
    class ViewHolder {
        LinearLayout root;
        LinearLayout top;
        TextView numble;
        TextView cname;
        TextView symbol;
        TextView ename;
        TextView atomic;
    }
}
