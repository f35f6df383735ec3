/*
 * Shows favorite groups given as string arrays, one row per array, with index 1 as the label and
 * index 2 as an optional bracketed suffix. The constructor resolves the theme's
 * selectableItemBackground once into mBackground. Every getView applies that background to the row
 * root and also sets the divider background. Rows are recycled through a ViewHolder kept in the
 * view tag, and a tap on the root reports the view, the array and the value 1 to the listener.
 */
package zennelix.app.ui.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class ADP_FavoriteGroup extends BaseAdapter {
    private Activity mActivity;
    private List<String[]> mAppList;
    private LayoutInflater mInflater;
    private IActionListener<String[]> mListener;

    private final TypedValue mTypedValue = new TypedValue();
    private int mBackground;

    public ADP_FavoriteGroup(Activity mActivity, List<String[]> appList,
                             IActionListener<String[]> listener) {
        this.mAppList = appList;
        this.mListener = listener;
        this.mActivity = mActivity;
        mInflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // With resolveRefs true the attribute is followed to its final resource, so resourceId is
        // a drawable id that setBackgroundResource can use.
        mActivity.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue,
                true);
        mBackground = mTypedValue.resourceId;
    }

    public int getCount() {
        // The list must be non-null, and every array must hold at least three elements because
        // getView reads indexes 1 and 2.
        return mAppList.size();
    }

    public Object getItem(int position) {
        return mAppList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adp_favorite_group, null);
            holder.root = (LinearLayout) convertView.findViewById(R.id.favgroup_layout);
            holder.title = (TextView) convertView.findViewById(R.id.favgroup_title);
            holder.divideLine = convertView.findViewById(R.id.favorite_divide_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.root.setBackgroundResource(mBackground);
        ActivityBase.setBackgroundResourse(holder.divideLine, R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);
        final String[] model = mAppList.get(position);
        // A suffix of "0" shows the label alone, and any other value is appended in full-width
        // brackets; e.g. {"a","Math","5"} gives "Math（5）".
        if (model[2].equals("0")) {
            holder.title.setText(model[1]);
        } else {
            holder.title.setText(model[1] + "（" + model[2] + "）");
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mListener.doAction(v, model, 1);
            }
        });
        return convertView;
    }

    class ViewHolder {
        LinearLayout root;
        TextView title;
        View divideLine;
    }
}
