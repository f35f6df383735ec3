/*
 * Turns one Chemistry entity into a fixed list of 15 label/value rows, built in the constructor
 * and shown through a two-column row layout. The field values are read at construction, so later
 * changes to the entity's fields do not appear unless a new adapter is created. Boolean fields are
 * shown as one of two text choices. getView only copies key and value into the row, except that
 * the first row's key gets a suffix.
 */
package zennelix.tools.chemistry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.entity.Chemistry;
import zennelix.app.entity.KeyVString;
import zennelix.app.ystudy.R;

public class ADP_Chemistry_detail extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<KeyVString<String>> dataResouse;
    private Context context;

    /**
     * The chemistry argument is read only here and not kept; its string fields are stored by
     * reference, and any null field is shown as an empty value.
     */
    public ADP_Chemistry_detail(Context context, Chemistry chemistry) {
        this.dataResouse = new ArrayList<KeyVString<String>>();
        // The Rank is turned into text through string concatenation. For example, Rank 26 gives
        // the key "26", which getView displays as "26号元素".
        this.dataResouse.add(new KeyVString<String>(chemistry.Rank + "", chemistry.CName));
        this.dataResouse.add(new KeyVString<String>("元素符号", chemistry.Symbol));
        this.dataResouse.add(new KeyVString<String>("英文名称", chemistry.EName));
        this.dataResouse.add(new KeyVString<String>("原子质量", chemistry.AtomaticWeight));
        this.dataResouse.add(new KeyVString<String>("常温状态", chemistry.State));
        this.dataResouse.add(new KeyVString<String>("元素类别", chemistry.DGroup));
        this.dataResouse.add(new KeyVString<String>("原子半径", chemistry.AtomicRadius));
        this.dataResouse.add(new KeyVString<String>("熔点", chemistry.MeltingPt));
        this.dataResouse.add(new KeyVString<String>("沸点", chemistry.BoilingPt));
        this.dataResouse.add(new KeyVString<String>("物理特性", chemistry.Intro));
        // Radioaetive and DNatural are turned into text here, so the view never sees the boolean
        // values.
        this.dataResouse.add(new KeyVString<String>("放射性", chemistry.Radioaetive ? "有" : "无"));
        this.dataResouse.add(new KeyVString<String>("发现时间", chemistry.DiscoverTime));
        this.dataResouse.add(new KeyVString<String>("元素属性", chemistry.DNatural ? "自然元素" : "人造元素"));
        this.dataResouse.add(new KeyVString<String>("来源", chemistry.DSource));
        this.dataResouse.add(new KeyVString<String>("用途", chemistry.DUse));
        this.context = context;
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
        // A new row is inflated only when no recycled view is offered; its holder is then stored
        // in the tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_chemistry_detail, null);
            holder.name = (TextView) convertView.findViewById(R.id.chemistry_detail_name);
            holder.content = (TextView) convertView.findViewById(R.id.chemistry_detail_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        KeyVString<String> detail = dataResouse.get(position);
        // the first row holds the atomic number as its key
        if (position == 0) {
            holder.name.setText(detail.Key + "号元素");
        } else {
            holder.name.setText(detail.Key);
        }
        // The value goes in unchanged for every row, including the first.
        holder.content.setText(detail.Value);
        return convertView;
    }

    /**
     * Holds the name and content views of one row.
     */
    class ViewHolder {
        TextView name;
        TextView content;
    }

}
