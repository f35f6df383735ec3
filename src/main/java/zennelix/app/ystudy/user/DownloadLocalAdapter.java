/*
 * Lists File objects in a ListView and reuses row views through a ViewHolder kept in the view's
 * tag. Each getView fills the name and a line with last-modified time and size, and applies day or
 * night text colour and the theme's selectable background. It then attaches fresh click listeners
 * bound to that row's File. Deletion is left entirely to the listener: the adapter never changes
 * its list, so the owner must remove the file and notify.
 */
package zennelix.app.ystudy.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.Date;
import java.util.List;

import zennelix.app.listener.IActionListener;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

/**
 * Rows of the documents saved in SP_Download. A tap opens the file in a Word viewer; the delete
 * icon hands the file to the listener.
 */
public class DownloadLocalAdapter extends BaseAdapter {
    /**
     * Used for inflation, colour lookup and starting the viewer activity.
     */
    private final Context context;
    private final List<File> list;
    private final IActionListener<File> listener;
    /**
     * Theme selectableItemBackground, resolved once and reapplied on every bind.
     */
    private final int background;

    public DownloadLocalAdapter(Context context, List<File> list, IActionListener<File> listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_download_local, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.download_local_name);
            holder.info = (TextView) convertView.findViewById(R.id.download_local_info);
            holder.delete = (ImageView) convertView.findViewById(R.id.download_local_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final File file = list.get(position);
        // Size is rounded to one decimal place of KB: 37376 bytes / 1024 = 36.5, times 10 = 365,
        // rounded, then divided by 10 = 36.5.
        holder.name.setText(file.getName());
        // e.g. "2020-01-05 14:30　大小：36.5K"
        holder.info.setText(StringHelper.DateToString(new Date(file.lastModified()), "yyyy-MM-dd HH:mm")
                + "　大小：" + (Math.round(file.length() / 1024f * 10f) / 10f) + "K");
        // Colour is set on every bind, because rows are reused and the day or night mode may have
        // changed since the row was last drawn.
        ActivityBase.setColor(holder.name, context.getResources().getColorStateList(R.color.app_black_text_color),
                context.getResources().getColorStateList(R.color.app_night_text_color));
        convertView.setBackgroundResource(background);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Any exception from starting the viewer, not only a missing app, ends in the same
                // toast.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Uses a file URI with the Word MIME type, so only apps registered for that
                    // type are offered.
                    intent.setDataAndType(Uri.fromFile(file), "application/msword");
                    context.startActivity(intent);
                } catch (Exception e) {
                    VdsAgent.showToast(Toast.makeText(context, "没有找到可以打开Word文档的应用", Toast.LENGTH_SHORT));
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    // Hands over the File itself with a null argument; the adapter does not delete
                    // the file itself.
                    listener.doAction(v, file, null);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView name, info;
        ImageView delete;
    }
}
