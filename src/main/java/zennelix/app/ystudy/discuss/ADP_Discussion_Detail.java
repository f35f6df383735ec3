/*
 * Feeds a ListView showing one question and its replies from a single AQInfo, with row 0 for the
 * question and rows 1 to n for the replies. getView reuses recycled rows through a tag-held
 * ViewHolder and switches layout, padding and listeners depending on whether the row is the
 * question or a reply. Body HTML is parsed with Html.fromHtml, using an image getter backed by the
 * shared ImageLoader and a custom tag handler. Clicks on a reply row, its accept and ask buttons
 * and any avatar are sent to the IActionListener given to the constructor.
 */
package zennelix.app.ystudy.discuss;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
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

import zennelix.app.bill.AppEntity;
import zennelix.app.entity.AQAsk;
import zennelix.app.entity.AQInfo;
import zennelix.app.entity.AQReplay;
import zennelix.app.image.cache.ImageLoader;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.DateHelper;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.StringHelper;
import zennelix.app.widget.CircleImageView;
import zennelix.app.ystudy.R;

public class ADP_Discussion_Detail extends BaseAdapter {
    /**
     * Holds the question plus its replies; a null value makes the adapter report no rows.
     */
    private AQInfo aqInfo;
    private LayoutInflater mInflater;
    private boolean mBusy = false;
    private IActionListener<AQReplay> mListener;
    private Context context;
    private ImageLoader mImageLoader;

    public ADP_Discussion_Detail(Context context, AQInfo aqInfo, IActionListener<AQReplay> listener) {
        this.aqInfo = aqInfo;
        this.mListener = listener;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mImageLoader = new ImageLoader(context);
    }

    public void setFlagBusy(boolean busy) {
        this.mBusy = busy;
    }

    public ImageLoader getImageLoader() {
        return this.mImageLoader;
    }

    @Override
    public int getCount() {
        // One row per reply plus one for the question: with three replies the count is 4, and a
        // null AQInfo gives 0, so getView is never asked for a row.
        return aqInfo == null ? 0 : aqInfo.aqReplay.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Shifts the position down by one for replies, so position 2 returns aqReplay.get(1).
        return position == 0 ? aqInfo.aqAsk : aqInfo.aqReplay.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String url;
        String nbody;
        // A fresh view is inflated only when none is recycled; otherwise the holder stored in its
        // tag is reused, so every view state below must be set on both branches.
        if (convertView == null) {
            convertView = mInflater.inflate(zennelix.app.ystudy.R.layout.view_discussion_detail_item, null);
            holder = new ViewHolder();
            holder.rootview = (RelativeLayout) convertView.findViewById(R.id.discussion_detail_item_root_view);
            holder.root = (LinearLayout) convertView.findViewById(R.id.discussion_detail_item_root);
            holder.bottom = (LinearLayout) convertView.findViewById(R.id.discussion_detail_item_bottom);
            holder.askBtn = (RelativeLayout) convertView.findViewById(R.id.discussion_detail_item_btn_ask);
            holder.acceptBtn = (RelativeLayout) convertView.findViewById(R.id.discussion_detail_item_btn_accept);
            holder.icon = (CircleImageView) convertView.findViewById(zennelix.app.ystudy.R.id.discussion_detail_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.discussion_detail_item_name);
            holder.content = (TextViewFixTouchConsume) convertView.findViewById(R.id.discussion_detail_item_content);
            holder.youDian = (TextView) convertView.findViewById(R.id.discussion_detail_item_youdian);
            holder.subject = (TextView) convertView.findViewById(R.id.discussion_detail_item_subject);
            holder.time = (TextView) convertView.findViewById(R.id.discussion_detail_item_time);
            holder.accept = (ImageView) convertView.findViewById(R.id.discussion_detail_item_accept);
            holder.line = convertView.findViewById(R.id.discussion_detail_item_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AQInfo info = aqInfo;
        if (position == 0) {// 第一行，显示问题
            AQAsk aqAsk = info.aqAsk;
            nbody = aqAsk.Body;
            url = "http://api.studyapp.example/Profile/Photo/" + aqAsk.UNo;
            // The avatar's tag carries the user number as a string, and the avatar click listener
            // passes it on as the third argument.
            holder.icon.setTag("" + aqAsk.UNo);
            holder.subject.setVisibility(View.VISIBLE);
            holder.subject.setText(aqAsk.Subject.CName);
            holder.youDian.setVisibility(View.VISIBLE);
            holder.youDian.setText(aqAsk.YouDianShow() + "优点");
            // The question row shows its post date, not a modification date.
            holder.time.setText(DateHelper.HumaneDate(aqAsk.PostDate));

            holder.name.setText(aqAsk.UName);
            if (aqAsk.uSex == 0) {
                holder.icon.setCirclePaintColor(0xff70E5D2);
            } else {
                holder.icon.setCirclePaintColor(0xffFC9ABD);
            }
            // The accepted mark belongs to replies only, so it is hidden on the question row.
            holder.accept.setVisibility(View.GONE);

            // The question row gets only a 5 dp bottom padding, while reply rows get 10 dp at the
            // sides and 5 dp above and below.
            holder.rootview.setPadding(0, 0, 0, DeviceHelper.Dip2Px(context, 5));
            // The row may be a recycled reply row, so its click listener is cleared and its
            // background reset to plain white.
            holder.root.setOnClickListener(null);
            holder.root.setBackgroundColor(0xffffffff);
            holder.bottom.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
        } else {
            // The bottom action bar and its divider appear on replies only when the question's
            // status is not 4 and the signed-in user's ID equals the asker's number.
            if (info.aqAsk.Status != 4 && info.aqAsk.UNo == AppEntity.getInstance().User.UserID) {
                holder.bottom.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
                holder.root.setBackgroundResource(R.drawable.shape_discussion_item_top_bg);
            } else {
                holder.root.setBackgroundResource(R.drawable.shape_discussion_item_bg);
                holder.line.setVisibility(View.GONE);
                holder.bottom.setVisibility(View.GONE);
            }
            holder.youDian.setVisibility(View.GONE);
            holder.subject.setVisibility(View.GONE);
            holder.rootview.setPadding(DeviceHelper.Dip2Px(context, 10), DeviceHelper.Dip2Px(context, 5), DeviceHelper.Dip2Px(context, 10), DeviceHelper.Dip2Px(context, 5));
            // Replies start at position 1, so the reply index is position minus one.
            final AQReplay aqReplay = info.aqReplay.get(position - 1);
            url = "http://api.studyapp.example/Profile/Photo/" + aqReplay.UserNo;
            holder.icon.setTag("" + aqReplay.UserNo);
            if (aqReplay.Accept) {
                holder.accept.setVisibility(View.VISIBLE);
            } else
                holder.accept.setVisibility(View.GONE);
            nbody = aqReplay.Replay;
            holder.time.setText(DateHelper.HumaneDate(aqReplay.PostDate));
            holder.name.setText(aqReplay.UName);
            if (aqReplay.uSex == 0) {
                holder.icon.setCirclePaintColor(0xff70E5D2);
            } else {
                holder.icon.setCirclePaintColor(0xffFC9ABD);
            }
            // New listeners are attached on every bind; the row, accept button and ask button all
            // send the same reply, and the receiver tells them apart by the view passed in.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    mListener.doAction(view, aqReplay, null);
                }
            });
            holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    mListener.doAction(v, aqReplay, null);
                }
            });
            holder.askBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    mListener.doAction(v, aqReplay, null);
                }
            });
        }
        // 文字
        if (StringHelper.IsEmpty(nbody)) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            // Anchor tags are renamed to hfz so that Html.fromHtml treats them as unknown tags and
            // hands them to the tag handler rather than building its own link spans.
            Spanned sp = Html.fromHtml(nbody.replace("<a", "<hfz").replace("</a>", "</hfz>"),
                    new NetworkImageGetter(holder.content, context, mImageLoader), new MyTagHandler(context) {
                    });
            holder.content.setText(sp);
        }
        // Set on every row, including those whose content is hidden, so links in the parsed text
        // respond to touch.
        holder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        // The default avatar is shown first so a recycled row never shows another user's picture
        // while loading.
        holder.icon.setImageResource(R.drawable.user_image_default);
        if (!mBusy) {
            mImageLoader.DisplayImage(url, holder.icon, false);
        } else
            mImageLoader.DisplayImage(url, holder.icon, true);
        // For avatar clicks the item argument is null and the third argument is the user number
        // held in the view's tag.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                mListener.doAction(view, null, view.getTag());
            }
        });

        return convertView;
    }

    class ViewHolder {
        public RelativeLayout rootview, askBtn, acceptBtn;
        public LinearLayout root, bottom;
        public CircleImageView icon;
        public TextView name, time, youDian, subject;
        public ImageView accept;
        public TextViewFixTouchConsume content;
        public View line;
    }
}
