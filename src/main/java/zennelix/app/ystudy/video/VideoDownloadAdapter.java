/*
 * Backs the list of downloaded video files. Each row shows a title taken from the file name, the
 * modification date and size, and a thumbnail. getView reuses rows through ViewHolder and reports
 * three gestures to one IActionListener: tap, long press and delete. The third argument tells them
 * apart: false for a tap, true for a long press and null for delete.
 */
package zennelix.app.ystudy.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.Date;
import java.util.List;

import zennelix.app.listener.IActionListener;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.R;

/**
 * 下载视频列表
 */
public class VideoDownloadAdapter extends BaseAdapter {
    /**
     * The caller's list is kept as given, so changes to it appear after notifyDataSetChanged.
     */
    private List<File> mAppList;
    private LayoutInflater mInflater;
    private Context mContext;
    private IActionListener<File> mListener;

    public VideoDownloadAdapter(Context c, List<File> apps, IActionListener<File> mListener) {
        mAppList = apps;
        this.mListener = mListener;
        mContext = c;
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // in its tag is reused.
        if (convertview == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.adp_video_download, null);
            holder.root = (RelativeLayout) view.findViewById(R.id.video_download_root);
            holder.size = (TextView) view.findViewById(R.id.video_download_size);
            holder.name = (TextView) view.findViewById(R.id.video_download_name);
            holder.delete = (ImageView) view.findViewById(R.id.video_download_delete);
            holder.video_download_image = (ImageView) view.findViewById(R.id.video_download_image);
            view.setTag(holder);
        } else {
            view = convertview;
            holder = (ViewHolder) view.getTag();
        }
        final File file = mAppList.get(position);
        // File names are split on the same separator TPointVideoFragment writes, so index 1 is the
        // video title. A name without the separator shows an empty title.
        String[] nan = file.getName().split("\u3ab2");
        if (nan.length > 1) {
            holder.name.setText(nan[1]);
        } else {
            holder.name.setText("");
        }
        // Size in megabytes is rounded to two decimals: bytes / 1024 / 1024 × 100, rounded, then /
        // 100. For 1,572,864 bytes that gives 1.5, shown as "1.5M".
        holder.size.setText(StringHelper.DateToString(new Date(file.lastModified()), "yyyy年MM月dd") + "　大小：" + ((Math.round((file.length() * 1f) / 1024f / 1024f * 100f)) / 100f) + "M");
        // Listeners are set again on every bind so that a recycled row reports its current file,
        // not the one it showed before.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mListener != null) {
                    mListener.doAction(v, file, false);
                }
            }
        });
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.doAction(v, file, true);
                }
                // Returning true consumes the long press, so the tap listener does not also run
                // when the finger lifts.
                return true;
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mListener != null) {
                    // The null third argument marks this as a delete request, distinct from false
                    // for a tap and true for a long press.
                    mListener.doAction(v, file, null);
                }
            }
        });
        // The thumbnail is loaded from the file's absolute path into this row's image view on
        // every bind.
        VideoThumbnailLoader.getInstance().DisplayThumbnailImage(file.getAbsolutePath(), holder.video_download_image);
        return view;
    }

    static class ViewHolder {
        TextView name;
        TextView size;
        public RelativeLayout root;
        public ImageView delete;
        public ImageView video_download_image;
    }
}
