/*
 * Builds the RecyclerView rows for a list of questions, filling each row from one AQAsk in the
 * data list held by LoadMoreRecyclerViewAdapter. When a row is bound, the poster's avatar and the
 * first attached picture go to the shared ImageLoader, the body text is cleaned by a chain of
 * regex substitutions, and the status and accept labels are picked from fromUser and classType.
 * Every clickable part of a row is tagged with its AQAsk and shares one click listener, which
 * hands the clicked view and that item to the IActionListener given to the constructor. The caller
 * toggles setFlagBusy, and the flag is read each time a row is bound.
 */
package zennelix.app.ystudy.discuss;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.entity.AQAsk;
import zennelix.app.image.cache.ImageLoader;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.DateHelper;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;
import zennelix.app.widget.CircleImageView;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerViewAdapter;

public class ADP_Discussion extends LoadMoreRecyclerViewAdapter<AQAsk> {
    /**
     * Only changes the last argument passed to ImageLoader.DisplayImage for the avatar and the
     * attached picture; it is read at bind time, so a change affects only rows bound afterwards.
     */
    private boolean mBusy = false;
    private IActionListener<AQAsk> mListener;
    private ImageLoader mImageLoader;
    /**
     * Screen height in pixels, read once in the constructor; each view holder caps the attached
     * picture at a third of it.
     */
    private int wHeight = 0;
    private int wWidth = 0;
    /**
     * fromUser picks between the status-and-accept layout and the plain reply prompt, and
     * classType is compared against fixed strings only when fromUser is true.
     */
    private boolean fromUser;
    private String classType;

    /**
     * The screen size must be read here, before any holder exists, because the inner view holder
     * reads wHeight when it is constructed.
     */
    public ADP_Discussion(Context context, boolean fromUser, String classType, IActionListener<AQAsk> listener) {
        this.mListener = listener;
        this.fromUser = fromUser;
        this.classType = classType;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wWidth = wm.getDefaultDisplay().getWidth();
        wHeight = wm.getDefaultDisplay().getHeight();
        mImageLoader = new ImageLoader(context);
    }

    public void setFlagBusy(boolean busy) {
        this.mBusy = busy;
    }

    public ImageLoader getImageLoader() {
        return this.mImageLoader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // Inflating with a null parent loses the layout's root params, so the holder constructor
        // sets width and height params on the item view itself.
        return new DiscussionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_discussion_item, null));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is an index into the data list only; empty and load-more rows go through
        // the base adapter's other bind methods.
        final AQAsk aqAsk = getData().get(position);
        final DiscussionViewHolder discussionViewHolder = (DiscussionViewHolder) holder;

        // 性别
        if (aqAsk.uSex == 0) {
            discussionViewHolder.icon.setCirclePaintColor(0xff70E5D2);
        } else {
            discussionViewHolder.icon.setCirclePaintColor(0xffFC9ABD);
        }

        // 优点和头像
        discussionViewHolder.youDian.setText(aqAsk.YouDianShow() + "优点");
        String url = "http://api.studyapp.example/Profile/Photo/" + aqAsk.UNo;
        // Resetting to the default picture first keeps a recycled holder from showing the previous
        // row's avatar while the new one loads.
        discussionViewHolder.icon.setImageResource(R.drawable.user_image_default);
        // Both branches load the same URL; the busy flag only switches the final argument.
        if (!mBusy) {
            mImageLoader.DisplayImage(url, discussionViewHolder.icon, false);
        } else
            mImageLoader.DisplayImage(url, discussionViewHolder.icon, true);
        // The picture view also gets a fixed drawable before loading, for the same recycling
        // reason as the avatar.
        discussionViewHolder.image.setImageResource(R.drawable.test);
        // 图片
        if (aqAsk.Images.size() > 0) {
            // Only the first entry of Images is shown, and element 1 of its string array is used
            // as the URL; the view is hidden when the list is empty.
            discussionViewHolder.image.setVisibility(View.VISIBLE);
            if (!mBusy) {
                mImageLoader.DisplayImage(aqAsk.Images.get(0)[1], discussionViewHolder.image, false);
            } else
                mImageLoader.DisplayImage(aqAsk.Images.get(0)[1], discussionViewHolder.image, true);
        } else
            discussionViewHolder.image.setVisibility(View.GONE);

        // 日期、名称
        discussionViewHolder.time.setText(DateHelper.HumaneDate(aqAsk.ModDate));
        discussionViewHolder.name.setText(aqAsk.UName);
        // 是否被回答
        if (fromUser) {
            // Status 4 selects the solved label, colour and icon; every other status value gets
            // the pending set.
            if (aqAsk.Status == 4) {
                discussionViewHolder.reply.setText("已解决");
                discussionViewHolder.reply.setTextColor(0xff68D99D);
                discussionViewHolder.replyDrawable.setImageResource(R.drawable.user_question_solved);
            } else {
                discussionViewHolder.reply.setText("待解决");
                discussionViewHolder.reply.setTextColor(0xffF7B869);
                discussionViewHolder.replyDrawable.setImageResource(R.drawable.user_question_unevaluated);
            }
            // With classType "QListMyReply" the accept label reflects whether the reply was
            // accepted; with "QListEyeon" it becomes an unfollow action; any other value hides the
            // label and its divider.
            if (classType.equals("QListMyReply")) {
                if (aqAsk.Accept) {
                    discussionViewHolder.accept.setText("被采纳");
                    discussionViewHolder.accept.setTextColor(0xff68D99D);
                    discussionViewHolder.accept.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_question_solved, 0, 0, 0);
                } else {
                    discussionViewHolder.accept.setText("打酱油");
                    discussionViewHolder.accept.setTextColor(0xffF7B869);
                    discussionViewHolder.accept.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_question_unevaluated, 0, 0, 0);
                }
            } else if (classType.equals("QListEyeon")) {
                discussionViewHolder.accept.setText("取消关注");
                discussionViewHolder.accept.setTextColor(0xff5EC6FC);
            } else {
                discussionViewHolder.line.setVisibility(View.GONE);
                discussionViewHolder.accept.setVisibility(View.GONE);
            }
        } else {
            // Outside the user's own lists the accept label and divider are hidden and the reply
            // area becomes a prompt to answer.
            discussionViewHolder.line.setVisibility(View.GONE);
            discussionViewHolder.accept.setVisibility(View.GONE);
            discussionViewHolder.reply.setText("立刻回答");
            discussionViewHolder.reply.setTextColor(0xff02C7AF);
            discussionViewHolder.replyDrawable.setImageResource(R.drawable.user_question_reply);
        }

        String cbody = aqAsk.Body;
        // Bodies of three characters or fewer skip every substitution below and are shown as they
        // are.
        if (!StringHelper.IsEmpty(cbody) && cbody.length() > 3) {
            // 去掉标签和公式，还原转义字符
            cbody = Regex.Replace(cbody, "\\\n", "<br[^<>]+?>");
            // This pattern matches any tag and any segment enclosed in a pair of dollar signs, so
            // markup and inline formulas are dropped from the list preview.
            cbody = Regex.Replace(cbody, "", "<[^>]*?>|\\$[^\\$]*?\\$");
            cbody = Regex.Replace(cbody, " ", "&nbsp;");
            cbody = Regex.Replace(cbody, "\"", "&quot;");
            // The amp substitution comes after the nbsp and quot ones, so those two entities are
            // handled before a bare ampersand pattern can touch them.
            cbody = Regex.Replace(cbody, "&", "&amp;");
            cbody = Regex.Replace(cbody, "＜", "&lt;");
            cbody = Regex.Replace(cbody, "＞", "&gt;");
            // The pattern anchors to a single whitespace or newline character at the very start or
            // at the very end of the text.
            cbody = Regex.Replace(cbody, "", "^(\\s|\\\n)|(\\s|\\\n)$");
        }
        // A question with no pictures and no text gets a fixed prompt, so the content view below
        // is hidden only when the post has at least one picture.
        if (aqAsk.Images.size() < 1 && StringHelper.IsEmpty(cbody))
            cbody = "小伙伴们帮帮我吧";
        // 文字
        if (StringHelper.IsEmpty(cbody)) {
            discussionViewHolder.content.setVisibility(View.GONE);
        } else {
            discussionViewHolder.content.setVisibility(View.VISIBLE);
            discussionViewHolder.content.setText(cbody);
        }
        discussionViewHolder.subject.setText(aqAsk.Subject.CName);
        discussionViewHolder.answer.setText(aqAsk.RCount + "回答");
        // Each clickable view carries its AQAsk as the tag, which lets the single shared listener
        // recover the item without knowing the position.
        discussionViewHolder.image.setTag(aqAsk);
        discussionViewHolder.image.setOnClickListener(onClickListener);
        discussionViewHolder.root.setTag(aqAsk);
        discussionViewHolder.root.setOnClickListener(onClickListener);
        discussionViewHolder.answer.setTag(aqAsk);
        discussionViewHolder.answer.setOnClickListener(onClickListener);
        discussionViewHolder.replyLayout.setTag(aqAsk);
        discussionViewHolder.replyLayout.setOnClickListener(onClickListener);
        discussionViewHolder.accept.setTag(aqAsk);
        discussionViewHolder.accept.setOnClickListener(onClickListener);
        discussionViewHolder.icon.setTag(aqAsk);
        discussionViewHolder.icon.setOnClickListener(onClickListener);
    }

    /**
     * The base class binds the empty row first, then its text is replaced with this list's own
     * empty-state message.
     */
    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindEmptyViewHolder(holder, position);
        EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
        emptyViewHolder.recycler_empty_item_text.setText("还没有内容~");
    }

    /**
     * One instance serves every row; the listener receives the clicked view, so it can tell the
     * areas apart by view, and the third argument is always null.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            mListener.doAction(view, (AQAsk) view.getTag(), null);
        }
    };

    /**
     * Declared as an inner class so that it can read the adapter's wHeight when it is constructed.
     */
    class DiscussionViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout root;
        public CircleImageView icon;
        public TextView name, time, youDian, content, subject, answer, reply, accept;
        public ImageView image, replyDrawable;
        public LinearLayout replyLayout;
        public View line;

        public DiscussionViewHolder(View view) {
            super(view);
            root = (LinearLayout) view.findViewById(R.id.discussion_item_root);
            icon = (CircleImageView) view.findViewById(R.id.discussion_item_icon);
            image = (ImageView) view.findViewById(R.id.discussion_item_img);
            name = (TextView) view.findViewById(R.id.discussion_item_name);
            subject = (TextView) view.findViewById(R.id.discussion_item_subject);
            time = (TextView) view.findViewById(R.id.discussion_item_time);
            content = (TextView) view.findViewById(R.id.discussion_item_content);
            answer = (TextView) view.findViewById(R.id.discussion_item_answer);
            reply = (TextView) view.findViewById(R.id.discussion_item_reply);
            youDian = (TextView) view.findViewById(R.id.discussion_item_youdian);
            replyLayout = (LinearLayout) view.findViewById(R.id.discussion_item_reply_layout);
            replyDrawable = (ImageView) view.findViewById(R.id.discussion_item_reply_drawable);
            accept = (TextView) view.findViewById(R.id.discussion_item_accept);
            line = view.findViewById(R.id.discussion_item_line);
            image.setAdjustViewBounds(true);
            // With setAdjustViewBounds on, a picture keeps its aspect ratio within the cap; on a
            // screen 1920 pixels tall the cap is 640.
            image.setMaxHeight(wHeight / 3);

            // Fills the list's width while the height follows the content, which replaces the
            // params lost by inflating without a parent.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
