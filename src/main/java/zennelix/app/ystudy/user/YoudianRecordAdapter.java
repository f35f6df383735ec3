/*
 * Turns a list of YoudianRecordBean into rows showing the date, the signed change, the reason and
 * the resulting points. The list passed in is kept by reference, so its owner appends to it and
 * calls notifyDataSetChanged to refresh. Rows are recycled through a ViewHolder stored in each
 * view's tag. Text colours are reapplied on every bind, so a skin change shows on the next
 * refresh.
 */
package zennelix.app.ystudy.user;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import zennelix.app.listener.IActionListener;
import zennelix.app.util.DateHelper;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class YoudianRecordAdapter extends BaseAdapter {

    private List<YoudianRecordBean> mAppList;
    private LayoutInflater mInflater;
    private IActionListener<YoudianRecordBean> mListener;
    private Activity mActivity;

    private final TypedValue mTypedValue = new TypedValue();
    private int mBackground;

    public YoudianRecordAdapter(Activity activity, List<YoudianRecordBean> apps, IActionListener<YoudianRecordBean> listener) {
        mAppList = apps;
        mListener = listener;

        mActivity = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The theme's selectableItemBackground is resolved once here, and its resource id is
        // reused for every row.
        activity.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
    }

    @Override
    public int getCount() {
        return mAppList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available to reuse. The new holder caches the four
        // TextViews so that later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adp_youdian_change, null);


            holder.date = (TextView) convertView.findViewById(R.id.adp_youdianchange_date);
            holder.title = (TextView) convertView.findViewById(R.id.adp_youdianchange_title);
            holder.content = (TextView) convertView.findViewById(R.id.adp_youdianchange_content);
            holder.points = (TextView) convertView.findViewById(R.id.youdian_point);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置夜间模式
        ActivityBase.setColor(holder.title, mActivity.getResources().getColorStateList(R.color.app_black_text_color), mActivity.getResources().getColorStateList(R.color.app_night_text_color));
        ActivityBase.setColor(holder.content, mActivity.getResources().getColorStateList(R.color.app_black_text_color), mActivity.getResources().getColorStateList(R.color.app_night_text_color));
        // The background is set on every bind, whether the row is new or recycled.
        convertView.setBackgroundResource(mBackground);

        YoudianRecordBean model = mAppList.get(position);

        holder.date.setText(DateHelper.HumaneDate(model.Date));
        holder.title.setText(ShowYoudian(model));
        holder.content.setText(model.Reason);

        // APoints adds Change to CPoints, e.g. Points 10 and Change -3 show 7.
        holder.points.setText("优点：" + model.APoints());

        return convertView;
    }

    /**
     * Builds the signed change text: -5 gives " - 5", 3 gives " + 3", and zero shows as " + 0".
     */
    String ShowYoudian(YoudianRecordBean ydc) {
        String rv = "";
        rv += ydc.Change < 0 ? " - " : " + ";
        rv += Math.abs(ydc.Change);

        return rv;
    }

    class ViewHolder {
        TextView date;
        TextView title;
        TextView content;
        TextView points;
    }

}
