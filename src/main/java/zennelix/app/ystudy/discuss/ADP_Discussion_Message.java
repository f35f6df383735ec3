/*
 * Feeds a ListView of AskPush messages from a list that the caller owns and that is read on each
 * call. getView reuses recycled rows through a ViewHolder, then shows the sender's avatar, name,
 * date, content and unread count. One fixed sender ID gets a bundled picture and no avatar click.
 * Row clicks, row long presses and avatar clicks all go to the IActionListener given to the
 * constructor, with 1, 2 and 3 as the third argument.
 */
package zennelix.app.ystudy.discuss;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.entity.AskPush;
import zennelix.app.image.cache.ImageLoader;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.DateHelper;
import zennelix.app.widget.CircleImageView;
import zennelix.app.ystudy.R;

public class ADP_Discussion_Message extends BaseAdapter {
    private List<AskPush> list;
    private LayoutInflater mInflater;
    private boolean mBusy = false;
    private IActionListener<AskPush> mListener;
    private ImageLoader mImageLoader;

    /**
     * Resource ID of the theme's selectableItemBackground, resolved once here and reapplied to
     * every row in getView.
     */
    private int mBackground;
    private final TypedValue mTypedValue = new TypedValue();

    public ADP_Discussion_Message(Context context, List<AskPush> list, IActionListener<AskPush> listener) {
        this.list = list;
        this.mListener = listener;
        mInflater = LayoutInflater.from(context);
        mImageLoader = new ImageLoader(context);

        // The final true resolves references, so the value gives a drawable resource ID that
        // setBackgroundResource can use.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
    }

    public void setFlagBusy(boolean busy) {
        this.mBusy = busy;
    }

    public ImageLoader getImageLoader() {
        return this.mImageLoader;
    }

    @Override
    public int getCount() {
        // Size of the caller's list at the time of the call, so it reflects changes made to that
        // list.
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
            convertView = mInflater.inflate(R.layout.view_discussion_message_item, null);
            holder = new ViewHolder();
            holder.root = (RelativeLayout) convertView.findViewById(R.id.discussion_message_item_root);
            holder.icon = (CircleImageView) convertView.findViewById(R.id.discussion_message_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.discussion_message_iitem_name);
            holder.time = (TextView) convertView.findViewById(R.id.discussion_message_iitem_time);
            holder.content = (TextView) convertView.findViewById(R.id.discussion_message_iitem_content);
            holder.dot = (TextView) convertView.findViewById(R.id.discussion_message_iitem_dot);
            holder.line = convertView.findViewById(R.id.discussion_message_item_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Captured as final so the click listeners below can refer to this row's message.
        final AskPush askPush = list.get(position);
        String url;

        if (askPush.Sex == 0) {
            holder.icon.setCirclePaintColor(0xff70E5D2);
        } else {
            holder.icon.setCirclePaintColor(0xffFC9ABD);
        }

        // 系统消息使用默认头像
        if (askPush.SenderID.equals("88888888-8888-8888-8888-888888888888")) {
            // Clearing the avatar listener matters because a recycled row may still carry one from
            // a normal sender.
            holder.icon.setImageResource(R.drawable.user_image_zennelix);
            holder.icon.setOnClickListener(null);
        } else {
            url = "http://api.studyapp.example/Profile/Photo/" + askPush.SenderID;
            // The default picture comes first so a recycled row does not show the previous sender
            // while the new photo loads.
            holder.icon.setImageResource(R.drawable.user_image_default);
            if (!mBusy) {
                mImageLoader.DisplayImage(url, holder.icon, false);
            } else {
                mImageLoader.DisplayImage(url, holder.icon, true);
            }
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // Code 3 marks an avatar click.
                    mListener.doAction(view, askPush, 3);
                }
            });
        }
        // The message's CDate is shown through DateHelper.QQDate.
        holder.time.setText(DateHelper.QQDate(askPush.CDate));
        holder.name.setText(askPush.SenderName);
        holder.content.setText(askPush.Content);
        // A positive Count shows the badge with that number, so a Count of 5 shows "5"; zero or
        // less hides it.
        if (askPush.Count > 0) {
            holder.dot.setVisibility(View.VISIBLE);
            holder.dot.setText(askPush.Count + "");
        } else
            holder.dot.setVisibility(View.GONE);

        // The last row's divider is made invisible rather than gone, so it still takes its space
        // in the layout.
        if (position == list.size() - 1) {
            holder.line.setVisibility(View.INVISIBLE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Code 1 marks a plain tap on the row.
                mListener.doAction(view, askPush, 1);
            }
        });
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Code 2 marks a long press; returning true consumes the event so no tap follows
                // it.
                mListener.doAction(v, askPush, 2);
                return true;
            }
        });
        // Reapplied on every bind so each row, recycled or new, gets the theme's touch feedback
        // background.
        holder.root.setBackgroundResource(mBackground);
        return convertView;
    }

    class ViewHolder {
        public RelativeLayout root;
        public CircleImageView icon;
        public TextView name, time, content, dot;
        private View line;
    }
}
