/*
 * Binds Subject items to grid cells, each showing the subject's CName in a single TextView. Each
 * bind restyles the text view's background and text colors through ActivityBase with a day and a
 * night resource, so recycled cells always get both reapplied. A tap on the text view passes the
 * view, the Subject and false to the listener, which must be non-null.
 */
package zennelix.app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.entity.Subject;
import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class ADP_FavoriteSubject extends BaseAdapter {
    private Activity mActivity;
    private List<Subject> mAppList;
    private LayoutInflater mInflater;
    private IActionListener<Subject> mListener;

    public ADP_FavoriteSubject(Activity mActivity, List<Subject> appList,
                               IActionListener<Subject> listener) {
        this.mAppList = appList;
        this.mListener = listener;
        this.mActivity = mActivity;
        mInflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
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
        // A null convertView means a new cell: it is inflated without a parent and its ViewHolder
        // is stored as the tag. Otherwise the stored holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adp_favorite_subject, null);
            holder.letter = (TextView) convertView.findViewById(R.id.adp_fav_subject);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ActivityBase.setBackgroundResourse(holder.letter, R.drawable.selector_favorite_gridview_item_bg, R.drawable.selector_favorite_gridview_item_bg_night);
        ActivityBase.setColor(holder.letter, mActivity.getResources().getColorStateList(R.color.app_wtite_text_color), mActivity.getResources().getColorStateList(R.color.app_night_text_color));


        final Subject model = mAppList.get(position);
        holder.letter.setText(model.CName);
        // The listener is set on the text view rather than the cell root, so only taps on the text
        // view are reported. It is replaced on every bind so that it captures the current Subject.
        holder.letter.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mListener.doAction(v, model, false);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView letter;
    }
}
