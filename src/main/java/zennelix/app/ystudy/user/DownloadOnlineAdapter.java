/*
 * Binds a list of DownloadBean rows to list items. Each row shows a title and an info line built
 * from the type label, the formatted date and the points. getView reuses inflated rows through
 * ViewHolder and rebuilds the text for that position's bean. It also installs a click listener
 * that resolves the bean's subject and starts DownloadConfirm with the id, the subject EName and
 * the type. The list is kept by reference, so whoever changes it must call notifyDataSetChanged
 * afterwards.
 */
package zennelix.app.ystudy.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.DownloadConfirm;
import zennelix.app.ystudy.R;

/**
 * Rows of the user's download record. A tap opens DownloadConfirm for the same resource, where a
 * repeat download within a month is free.
 */
public class DownloadOnlineAdapter extends BaseAdapter {
    private final Context context;
    private final List<DownloadBean> list;
    /**
     * Resource id of the theme's selectableItemBackground, resolved once in the constructor so
     * every row uses the same pressed-state drawable.
     */
    private final int background;

    public DownloadOnlineAdapter(Context context, List<DownloadBean> list) {
        this.context = context;
        this.list = list;
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        background = typedValue.resourceId;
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
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout root's own layout params are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_download_online, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.download_online_title);
            holder.info = (TextView) convertView.findViewById(R.id.download_online_info);
            // Storing the holder as the tag lets a recycled convertView skip findViewById on later
            // binds.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DownloadBean bean = list.get(position);
        holder.title.setText(bean.Title);
        StringBuilder info = new StringBuilder(TypeName(bean.Type));
        if (bean.CDate != null) {
            info.append("　").append(StringHelper.DateToString(bean.CDate, "yyyy-MM-dd HH:mm"));
        }
        // Zero or negative points are left out of the line.
        if (bean.Points > 0) {
            info.append("　").append(bean.Points).append("优点");
        }
        holder.info.setText(info.toString());
        ActivityBase.setColor(holder.title, context.getResources().getColorStateList(R.color.app_black_text_color),
                context.getResources().getColorStateList(R.color.app_night_text_color));
        convertView.setBackgroundResource(background);
        // A new listener replaces the old one on a recycled row, so each tap captures the bean
        // bound at this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Subject subject = SubjectBase.GetSubject(bean.Subject);
                // An unknown subject id makes the tap do nothing, because the extras need the
                // subject's EName.
                if (subject == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("id", bean.ID);
                bundle.putString("s", subject.EName);
                bundle.putInt("t", bean.Type);
                context.startActivity(new Intent(context, DownloadConfirm.class).putExtras(bundle));
            }
        });
        return convertView;
    }

    /**
     * Maps the numeric type to its label; 4 and any value not listed fall through to 文档.
     */
    static String TypeName(int type) {
        switch (type) {
            case 1:
                return "试题";
            case 2:
                return "试卷";
            case 3:
                return "组卷";
            case 5:
                return "练习";
            default:
                return "文档";
        }
    }

    static class ViewHolder {
        TextView title, info;
    }
}
