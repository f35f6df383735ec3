/*
 * Lists the videos of a set of Knowledge items in a ListView, each row with a button that shows
 * whether the video is already on disk. Tapping the row, or the button while it reads "下载", hands
 * the item to the listener; the download itself is left to the listener. When the button reads
 * "删除", tapping it deletes the local file and rebinds the rows so the label flips. VideoFile
 * locates a video's file by its id.
 */
package zennelix.app.ystudy.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.entity.Knowledge;
import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.R;

public class TPointVideoAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Knowledge> dataResouse;
    private IActionListener<Knowledge> mListener;
    private Context context;

    public TPointVideoAdapter(Context context, List<Knowledge> quesList, IActionListener<Knowledge> listener) {
        dataResouse = quesList;
        mListener = listener;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);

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

        // New row views get a ViewHolder stored as their tag; recycled views reuse it, which
        // avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adp_point_video, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.point_video_name);
            holder.download = (TextView) convertView.findViewById(R.id.point_video_download);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Knowledge model = dataResouse.get(position);
        holder.name.setText(model.VideoTitle);
        // A listener is set on every bind so that it captures the item now shown by a recycled
        // view.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mListener != null) {
                    mListener.doAction(v, model, null);
                }
            }
        });

        // Local file is the one TPointVideoFragment downloads. It is checked on every bind, so the button
        // reflects the disk state.
        File video = VideoFile(model.VideoId);
        if (video.exists()) {
            holder.download.setText("删除");
            holder.download.setTextColor(0xFFFF430D);
            holder.download.setBackgroundResource(R.drawable.shape_point_video_btn_bg1);
        } else {
            holder.download.setText("下载");
            holder.download.setTextColor(0xFF02C7AF);
            holder.download.setBackgroundResource(R.drawable.shape_point_video_btn_bg);
        }
        // The video id is attached to the button so that code receiving this view can identify the
        // video.
        holder.download.setTag(model.VideoId);
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The button's current label is the state: it decides whether this tap downloads
                // or deletes, and it was set from disk state at bind time.
                String type = ((TextView) v).getText().toString();
                if (type.equals("下载")) {
                    if (mListener != null) {
                        mListener.doAction(v, model, null);
                    }
                } else if (type.equals("删除")) {
                    File video1 = VideoFile(model.VideoId);
                    if (video1.exists()) {
                        video1.delete();
                        // Rebinding runs VideoFile again, so the deleted row switches back to
                        // "下载".
                        notifyDataSetChanged();
                    }
                }
            }
        });



        return convertView;
    }

    /**
     * The downloaded file of a video: TPointVideoFragment names it subject\u3ab2title\u3ab2id.mp4.
     */
    static File VideoFile(String videoId) {
        // Returns the first listed file whose name ends with the separator, the id and ".mp4". For
        // id "42", a name ending in separator + "42.mp4" matches, while one ending in separator +
        // "142.mp4" does not.
        File[] files = new File(AppEntity.getInstance().Setting.SP_Video).listFiles();
        if (files != null)
            for (File f : files)
                if (f.getName().endsWith("\u3ab2" + videoId + ".mp4"))
                    return f;
        // When the folder cannot be listed or nothing matches, a bare id.mp4 path is returned,
        // which usually does not exist, so callers read it as not downloaded.
        return new File(AppEntity.getInstance().Setting.SP_Video + File.separator + videoId + ".mp4");
    }

    class ViewHolder {
        public TextView name, download;
    }
}
