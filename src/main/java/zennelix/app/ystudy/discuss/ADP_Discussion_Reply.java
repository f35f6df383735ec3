/*
 * Backs a discussion thread list with three kinds of rows in one sequence: position 0 is the
 * question (aqAsk), position 1 is the answer (aqReplay) when one was given, and every later
 * position maps into the reply list. Each row inflates one layout that holds both a right-side
 * "self" bubble and a left-side "other" bubble, and getView shows only the one matching whether
 * the signed-in user wrote that row. Row text is built as HTML with a coloured 问/答 prefix, then
 * parsed with NetworkImageGetter and MyTagHandler. Avatars go through the shared ImageLoader,
 * whose mode follows the busy flag, and avatar clicks pass the author's user number to the
 * listener.
 */
package zennelix.app.ystudy.discuss;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.entity.AQAsk;
import zennelix.app.entity.AQReplay;
import zennelix.app.entity.AQReplayDetail;
import zennelix.app.image.cache.ImageLoader;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.PhotoUtil;
import zennelix.app.util.StringHelper;
import zennelix.app.widget.CircleImageView;
import zennelix.app.ystudy.R;

public class ADP_Discussion_Reply extends BaseAdapter {

    private Context context;
    /**
     * The constructor swaps this default for the caller's list reference, so changes the caller
     * makes to that list show up here.
     */
    private List<AQReplayDetail> list = new ArrayList<AQReplayDetail>();

    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private IActionListener<AQReplayDetail> mListener;
    private AQAsk aqAsk;
    private int userSex;
    private AQReplay aqReplay;
    /**
     * Number of header rows in front of the reply list (1 or 2), used as the offset from adapter
     * position to list index.
     */
    private int num;
    /**
     * Read only by loadImage, which passes true to DisplayImage while it is set.
     */
    private boolean mBusy = false;
    /**
     * True when the signed-in user asked the question or wrote at least one reply; getView uses it
     * only to decide whether to set bubble padding.
     */
    private boolean self = false;

    public ADP_Discussion_Reply(Context context, List<AQReplayDetail> data, AQAsk aqAsk,
                                AQReplay aqReplay, IActionListener<AQReplayDetail> mListener) {
        this.list = data;
        this.mListener = mListener;
        this.context = context;
        this.aqAsk = aqAsk;
        this.aqReplay = aqReplay;
        mInflater = LayoutInflater.from(context);
        mImageLoader = new ImageLoader(context);
        // Example: with an answer, num is 2, so position 2 is list index 0; without one, num is 1
        // and position 1 is list index 0.
        if (aqReplay != null) {
            num = 2;
        } else {
            num = 1;
        }

        // 设置是否是评论人
        if (AppEntity.getInstance().User.UserID != aqAsk.UNo) {
            for (AQReplayDetail replayDetail : data) {
                if (AppEntity.getInstance().User.UserID == replayDetail.UserNo) {
                    self = true;
                }
            }
        } else {
            self = true;
        }

    }

    /**
     * Only images requested by later getView calls see the new value; loads already started are
     * left alone.
     */
    public void setFlagBusy(boolean busy) {
        this.mBusy = busy;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    @Override
    public int getCount() {
        // Example: 3 replies plus an answer gives 3 + 2 = 5 rows.
        return list.size() + num;
    }

    @Override
    public Object getItem(int position) {
        // Mirrors the branch order in getView; with num 2, position 4 returns list.get(2).
        if (position == 0) {
            return aqAsk;
        } else if (position == 1 && aqReplay != null) {
            return aqReplay;
        }
        return list.get(position - num);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.view_discussion_reply_item, null);
            holder = new ViewHolder();
            holder.otherRoot = (LinearLayout) convertView.findViewById(R.id.reply_other_root);
            holder.otherContent = (TextView) convertView.findViewById(R.id.reply_other_content);
            holder.otherIcon = (CircleImageView) convertView.findViewById(R.id.reply_other_icon);

            holder.selfRoot = (LinearLayout) convertView.findViewById(R.id.reply_self_root);
            holder.selfContent = (TextView) convertView.findViewById(R.id.reply_self_content);
            holder.selfImg = (ImageView) convertView.findViewById(R.id.reply_self_image);
            holder.selfIcon = (CircleImageView) convertView.findViewById(R.id.reply_self_icon);
            holder.selfImageIcon = (CircleImageView) convertView.findViewById(R.id.reply_self_image_icon);


            holder.self_img = (RelativeLayout) convertView.findViewById(R.id.reply_self_img);
            holder.self_cont = (RelativeLayout) convertView.findViewById(R.id.reply_self_cont);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // When self is true nothing is set here, so both bubbles keep the padding from the layout
        // or from the recycled view.
        if (!self) {
            holder.otherRoot.setPadding(DeviceHelper.Dip2Px(context, 5),
                    DeviceHelper.Dip2Px(context, 5), DeviceHelper.Dip2Px(context, 30),
                    DeviceHelper.Dip2Px(context, 5));

            holder.selfRoot.setPadding(DeviceHelper.Dip2Px(context, 30),
                    DeviceHelper.Dip2Px(context, 5), DeviceHelper.Dip2Px(context, 5),
                    DeviceHelper.Dip2Px(context, 5));
        }

        // Auto-linking is off so that only spans produced by the HTML parse below are linked, and
        // LinkMovementMethod makes those spans clickable.
        holder.otherContent.setAutoLinkMask(0);
        holder.otherContent.setMovementMethod(LinkMovementMethod.getInstance());
        holder.otherContent.setClickable(true);
        holder.selfContent.setAutoLinkMask(0);
        holder.selfContent.setMovementMethod(LinkMovementMethod.getInstance());
        holder.selfContent.setClickable(true);

        int UserNo = 0;
        String url = "";
        String Replay = "";
        String imagePath = "";
        if (position == 0) {
            UserNo = aqAsk.UNo;
            url = "http://api.discuss-app.example/Profile/Photo/" + aqAsk.UNo;
            // The line break after the prefix puts a body that starts with an image on its own
            // line.
            if (aqAsk.Body.startsWith("<img"))
                Replay = "<font color='#4BBFFB'>问：</font><br/>" + aqAsk.Body;
            else
                Replay = "<font color='#4BBFFB'>问：</font>" + aqAsk.Body;
            userSex = aqAsk.uSex;
        } else if (position == 1 && aqReplay != null) {
            UserNo = aqReplay.UserNo;
            url = "http://api.discuss-app.example/Profile/Photo/" + aqReplay.UserNo;
            if (aqReplay.Replay.startsWith("<img"))
                Replay = "<font color='#FFB033'>答：</font><br/>" + aqReplay.Replay;
            else
                Replay = "<font color='#FFB033'>答：</font>" + aqReplay.Replay;
            userSex = aqReplay.uSex;
        } else {
            // Only list rows choose the label by author (问 when the replier is the asker) and only
            // they carry a local imagePath.
            AQReplayDetail replayDetail = list.get(position - num);
            UserNo = replayDetail.UserNo;
            url = "http://api.discuss-app.example/Profile/Photo/" + replayDetail.UserNo;
            if (replayDetail.UserNo.equals(aqAsk.UNo)) {
                if (replayDetail.Body.startsWith("<img"))
                    Replay = "<font color='#4BBFFB'>问：</font><br/>" + replayDetail.Body;
                else
                    Replay = "<font color='#4BBFFB'>问：</font>" + replayDetail.Body;
            } else {
                if (replayDetail.Body.startsWith("<img"))
                    Replay = "<font color='#FFB033'>答：</font><br/>" + replayDetail.Body;
                else
                    Replay = "<font color='#FFB033'>答：</font>" + replayDetail.Body;
            }
            imagePath = replayDetail.imagePath;
            userSex = replayDetail.uSex;
        }

        // A sex value of 0 gives one ring colour and any other value gives the second colour, on
        // all three avatar views so a recycled row never keeps the old colour.
        if (userSex == 0) {
            holder.otherIcon.setCirclePaintColor(0xFF70E5D2);
            holder.selfIcon.setCirclePaintColor(0xFF70E5D2);
            holder.selfImageIcon.setCirclePaintColor(0xFF70E5D2);
        } else {
            holder.otherIcon.setCirclePaintColor(0xFFFC9ABD);
            holder.selfIcon.setCirclePaintColor(0xFFFC9ABD);
            holder.selfImageIcon.setCirclePaintColor(0xFFFC9ABD);
        }


        // The row's author decides the side: the signed-in user's rows use the self bubble, all
        // others the other bubble.
        if (AppEntity.getInstance().User.UserID == UserNo) {
            holder.otherRoot.setVisibility(View.GONE);
            holder.selfRoot.setVisibility(View.VISIBLE);
            // A text ending in the closing font tag, for example the prefix alone when the body is
            // empty, hides the text bubble entirely.
            if (!Replay.endsWith("</font>")) {
                holder.self_cont.setVisibility(View.VISIBLE);
                loadImage(holder.selfIcon, url, R.drawable.helprentou);
                // On the user's own side the 问/答 prefix is removed, and anchors are renamed to an
                // hfz tag so Html.fromHtml hands them to MyTagHandler instead of building its own
                // link spans.
                Spanned sp = Html.fromHtml(Replay.replace("<font color='#4BBFFB'>问：</font>", "")
                                .replace("<font color='#FFB033'>答：</font>", "")
                                .replace("<a", "<hfz").replace("</a>", "</hfz>"),
                        new NetworkImageGetter(holder.otherContent, context, mImageLoader),
                        new MyTagHandler(context));
                holder.selfContent.setText(sp);
            } else {
                holder.self_cont.setVisibility(View.GONE);
            }
            if (!StringHelper.IsEmpty(imagePath)) {
                holder.self_img.setVisibility(View.VISIBLE);
                // The local picture is decoded to 200 by 200 each time the row is bound, with no
                // caching in this adapter.
                Bitmap bitmap = PhotoUtil.createBitmap(imagePath, 200, 200);
                holder.selfImg.setImageBitmap(bitmap);
                loadImage(holder.selfImageIcon, url, R.drawable.helprentou);
            } else {
                holder.self_img.setVisibility(View.GONE);
            }

        } else {
            holder.selfRoot.setVisibility(View.GONE);
            // Rows by other users never show imagePath; only the text bubble and its avatar are
            // filled.
            if (!Replay.endsWith("</font>")) {
                holder.otherRoot.setVisibility(View.VISIBLE);
                loadImage(holder.otherIcon, url, R.drawable.helprentou);
                Spanned sp = Html.fromHtml(Replay.replace("<a", "<hfz").replace("</a>", "</hfz>"),
                        new NetworkImageGetter(holder.otherContent, context, mImageLoader),
                        new MyTagHandler(context));
                holder.otherContent.setText(sp);
            } else {
                holder.otherRoot.setVisibility(View.GONE);
            }
        }

        // Each avatar carries the author's number as a string; clickListener hands this tag to the
        // listener as its payload.
        holder.selfIcon.setTag(UserNo + "");
        holder.selfImageIcon.setTag(UserNo + "");
        holder.otherIcon.setTag(UserNo + "");
        holder.selfIcon.setOnClickListener(clickListener);
        holder.selfImageIcon.setOnClickListener(clickListener);
        holder.otherIcon.setOnClickListener(clickListener);

        return convertView;
    }

    /**
     * One listener shared by all rows; mListener must be non-null, and doAction gets the clicked
     * view and its user-number tag.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            mListener.doAction(v, null, v.getTag());
        }
    };

    /**
     * The placeholder is set first so a recycled view does not keep the previous row's avatar
     * while the new one loads.
     */
    public void loadImage(ImageView iv, String url, int resId) {
        iv.setImageResource(resId);

        if (!mBusy) {
            mImageLoader.DisplayImage(url, iv, false);
        } else {
            mImageLoader.DisplayImage(url, iv, true);
        }
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    class ViewHolder {
        public LinearLayout otherRoot;
        public LinearLayout selfRoot;
        public TextView otherContent;
        public TextView selfContent;
        public ImageView selfImg;
        public CircleImageView otherIcon;
        public CircleImageView selfIcon;
        public CircleImageView selfImageIcon;
        public RelativeLayout self_img;
        public RelativeLayout self_cont;

    }
}
