/*
 * Shows a fixed reference table of valences. The constructor fills the list with key/value rows:
 * each key is an element or radical name with its symbol in parentheses, and each value lists its
 * valences. Rows reuse the same two-column layout as ADP_Chemistry_detail and have no click
 * handling, so the adapter only displays data. Nothing outside the constructor changes the list.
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

import zennelix.app.entity.KeyVString;
import zennelix.app.ystudy.R;

public class ADP_Chemistry_Valence extends BaseAdapter {
    /**
     * Built once in the constructor; the order of the add calls is the display order, and getItem
     * returns the KeyVString at that position.
     */
    private List<KeyVString<String>> dataResouse;
    private Context context;
    private LayoutInflater mInflater;

    public ADP_Chemistry_Valence(Context context) {
        // 28 entries are added, so getCount always returns 28. Editing this table means adding or
        // removing lines here, and no other code needs to change.
        this.dataResouse = new ArrayList<KeyVString<String>>();
        this.dataResouse.add(new KeyVString<String>("氢(H)", "+1，-1"));
        this.dataResouse.add(new KeyVString<String>("氟(F)", " -1"));
        this.dataResouse.add(new KeyVString<String>("氧(O)", "-2 （在过氧根中为-1），+2"));
        this.dataResouse.add(new KeyVString<String>("氮(N)", "-3，+1，+2，+3，+4，+5"));
        this.dataResouse.add(new KeyVString<String>("氯(Cl)", "-1，+1，+3，+5，+7"));
        this.dataResouse.add(new KeyVString<String>("硫(S)", "-2，+2，+4，+6"));
        this.dataResouse.add(new KeyVString<String>("碳(C)", "-4，+2，+4"));
        this.dataResouse.add(new KeyVString<String>("硅(Si)", "+2，+4"));
        this.dataResouse.add(new KeyVString<String>("磷(P)", " -3，+3，+5"));
        this.dataResouse.add(new KeyVString<String>("钾(K)", "+1"));
        this.dataResouse.add(new KeyVString<String>("镁(Mg)", "+2"));
        this.dataResouse.add(new KeyVString<String>("钙(Ca)", "+2"));
        this.dataResouse.add(new KeyVString<String>("钡(Ba)", "+2"));
        this.dataResouse.add(new KeyVString<String>("锌(Zn)", "+2"));
        this.dataResouse.add(new KeyVString<String>("银(Ag)", "+1"));
        this.dataResouse.add(new KeyVString<String>("钠(Na)", "+1"));
        this.dataResouse.add(new KeyVString<String>("铜(Cu)", " +1，+2"));
        this.dataResouse.add(new KeyVString<String>("铁(Fe)", "+2，+3"));
        this.dataResouse.add(new KeyVString<String>("铝(Al)", "+3"));
        this.dataResouse.add(new KeyVString<String>("铅(Pb)", "+2，+4"));
        this.dataResouse.add(new KeyVString<String>("金(Au)", " +3，+5"));
        this.dataResouse.add(new KeyVString<String>("锰(Mn)", "+2，+4，+6，+7"));
        this.dataResouse.add(new KeyVString<String>("硫酸根(SO4)", " -2"));
        this.dataResouse.add(new KeyVString<String>("碳酸根(CO3)", " -2"));
        this.dataResouse.add(new KeyVString<String>("硝酸根(NO3)", "-1"));
        this.dataResouse.add(new KeyVString<String>("氢氧化根(OH)", "-1"));
        this.dataResouse.add(new KeyVString<String>("铵根(NH4)", "+1"));
        this.dataResouse.add(new KeyVString<String>("磷酸根(PO4)", "-3"));
        // Context is used only to obtain the LayoutInflater; no other member reads it.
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
        // A recycled row carries its holder in its tag, so the lookups run only once per inflated
        // row.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Same row layout and view ids as ADP_Chemistry_detail, so changing that layout
            // affects both adapters.
            convertView = mInflater.inflate(R.layout.view_chemistry_detail, null);
            holder.name = (TextView) convertView.findViewById(R.id.chemistry_detail_name);
            holder.content = (TextView) convertView.findViewById(R.id.chemistry_detail_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The key goes in the name column and the value in the content column, with no formatting,
        // so any spaces inside a value are displayed as written.
        KeyVString<String> detail = dataResouse.get(position);
        holder.name.setText(detail.Key);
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
