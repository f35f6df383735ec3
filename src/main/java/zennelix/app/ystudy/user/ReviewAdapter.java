/*
 * Fills a list view with saved Review entries, each shown as a card with a relative date, a title
 * made of subject and kind, and the text content. getView reuses rows through a ViewHolder kept in
 * the row's tag and re-applies day or night styling on every bind. A tap calls the listener with
 * false and a long press calls it with true, both passing the row's Review.
 */
package zennelix.app.ystudy.user;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.DateHelper;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class ReviewAdapter extends BaseAdapter {
    private List<Review> mAppList;
    private LayoutInflater mInflater;
    private IActionListener<Review> mListener;
    private Activity mActivity;

    public ReviewAdapter(Activity activity, List<Review> apps, IActionListener<Review> listener) {
        mAppList = apps;
        mListener = listener;
        mActivity = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Ids are just positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is none to reuse; its views are looked up once and
        // kept in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adp_preview, null);
            holder.previewItem = (LinearLayout) convertView.findViewById(R.id.ll_preview_item);
            holder.root = (LinearLayout) convertView.findViewById(R.id.adp_preview_root);
            holder.date = (TextView) convertView.findViewById(R.id.adp_preview_date);
            holder.title = (TextView) convertView.findViewById(R.id.adp_preview_title);
            holder.content = (TextView) convertView.findViewById(R.id.adp_preview_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Styling is applied on every bind, not only on inflate, so a reused row follows the
        // current day or night mode.
        ActivityBase.setBackgroundResourse(holder.date, R.drawable.selector_youdian_textview_bg, R.drawable.selector_youdian_textview_bg_night);
        ActivityBase.setColor(holder.date, mActivity.getResources().getColorStateList(R.color.selector_title_text_color),
                mActivity.getResources().getColorStateList(R.color.selector_title_text_color_night));
        ActivityBase.setColor(holder.title, mActivity.getResources().getColorStateList(R.color.selector_app_text_color),
                mActivity.getResources().getColorStateList(R.color.selector_app_text_color_night));
        ActivityBase.setBackgroundResourse(holder.previewItem, R.drawable.selector_app_round_rectangle_default_bg, R.drawable.selector_app_round_rectangle_default_bg_night);
        final Review model = mAppList.get(position);
        // DateHelper.HumaneDate turns the creation date into display text.
        holder.date.setText(DateHelper.HumaneDate(model.CDate));
        holder.title.setText(GetTitle(model));
        holder.content.setText(model.Content);
        // Listeners are replaced on every bind so they capture this position's model; mListener is
        // called without a null check, so the adapter needs a non-null listener.
        holder.previewItem.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mListener.doAction(v, model, false);
            }
        });
        holder.previewItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.doAction(v, model, true);
                // Returning true consumes the long press, so no tap is delivered after it.
                return true;
            }
        });
        return convertView;
    }

    /**
     * Builds the title from the subject's CName plus a suffix chosen by Type: 1 appends 试题, 2
     * appends 试卷, and any other value leaves the bare subject name; the switch unboxes Type.
     */
    String GetTitle(Review rev) {
        String rv = SubjectBase.GetSubject(rev.Subject).CName;
        switch (rev.Type) {
            case 1:
                rv += "试题";
                break;
            case 2:
                rv += "试卷";
                break;
        }
        return rv;
    }

    class ViewHolder {
        LinearLayout previewItem;
        LinearLayout root;
        TextView date;
        TextView title;
        TextView content;
    }

}
