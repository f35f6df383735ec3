/*
 * Binds the student list of one homework to rows that show avatar, name, finish time and score.
 * The caller owns the list and this class only reads it, so the caller must notify the adapter
 * after changing it. A negative Score marks a student who has not finished. Tapping a finished
 * student's row forwards the row to the IActionListener, while tapping an unfinished one shows a
 * toast instead. Avatar taps are always forwarded.
 */
package zennelix.app.ystudy.classes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;

import java.util.List;

import zennelix.app.listener.IActionListener;
import zennelix.app.util.StringHelper;
import zennelix.app.widget.CircleTransformation;
import zennelix.app.ystudy.R;

public class ClassHomeworkInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private TypedValue typedValue;
    /**
     * Resource id of the theme's selectableItemBackground, which the view holder sets as every
     * row's background.
     */
    private int mBackground;
    private List<ClassHomeworkInfoBean.UListBean> dataResouce;
    private Context context;
    /**
     * 60dp converted to pixels for this screen: at density 3.0 that is 180 px. The int cast drops
     * any fraction.
     */
    private int avatarSize;
    private IActionListener<ClassHomeworkInfoBean.UListBean> iActionListener;

    public ClassHomeworkInfoAdapter(Context context, List<ClassHomeworkInfoBean.UListBean> dataResouce, IActionListener<ClassHomeworkInfoBean.UListBean> iActionListener) {
        this.context = context;
        this.dataResouce = dataResouce;
        this.iActionListener = iActionListener;
        typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        mBackground = typedValue.resourceId;
        avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClassHomeworkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.class_homework_info_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClassHomeworkViewHolder classHomeworkViewHolder = (ClassHomeworkViewHolder) holder;
        final ClassHomeworkInfoBean.UListBean uListBean = dataResouce.get(position);
        // Both branches set the time visibility and the score's size, colour and text, because
        // rows are recycled and would otherwise keep the other state's style.
        if (uListBean.Score < 0) {
            classHomeworkViewHolder.class_homework_info_item_name.setText(uListBean.Name);
            classHomeworkViewHolder.class_homework_info_item_score.setTextSize(16);
            classHomeworkViewHolder.class_homework_info_item_score.setTextColor(0xff333333);
            // Shows "Not done" in dark grey at 16sp and hides the time.
            classHomeworkViewHolder.class_homework_info_item_score.setText("未完成");
            classHomeworkViewHolder.class_homework_info_item_time.setVisibility(View.GONE);
        } else {
            classHomeworkViewHolder.class_homework_info_item_name.setText(uListBean.Name);
            classHomeworkViewHolder.class_homework_info_item_time.setVisibility(View.VISIBLE);
            // EDate is parsed with millisecond precision and shown without seconds, in the form
            // yyyy-MM-dd HH:mm.
            classHomeworkViewHolder.class_homework_info_item_time.setText(StringHelper.DateToString(StringHelper.StringToDate(uListBean.EDate, "yyyy-MM-dd HH:mm:ss.SSS"), "yyyy-MM-dd HH:mm"));
            classHomeworkViewHolder.class_homework_info_item_score.setTextSize(20);
            classHomeworkViewHolder.class_homework_info_item_score.setTextColor(0xffff0000);
            // The score shows in red at 20sp followed by "points". A missing Score key parsed as
            // 0, so such a student appears finished with 0 points.
            classHomeworkViewHolder.class_homework_info_item_score.setText(uListBean.Score + "分");
        }
        classHomeworkViewHolder.class_homework_info_item_img.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Avatar taps reach the listener without any check, even for unfinished students.
                iActionListener.doAction(v, uListBean, null);
            }
        });
        classHomeworkViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Score > -1 equals Score >= 0, the finished branch above. The row also needs a
                // non-empty EXID, because the listener looks up the exam by it.
                if (!TextUtils.isEmpty(uListBean.EXID) && uListBean.Score > -1) {
                    iActionListener.doAction(v, uListBean, null);
                } else {
                    // Tells the user "Homework not finished!".
                    Toast toast = Toast.makeText(context, "作业未完成!", Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
            }
        });
        // Picasso loads the photo for the student's No and shows the circle placeholder meanwhile.
        // It crops the photo to an avatarSize square and then rounds it with CircleTransformation.
        Picasso.with(context)
                .load("http://api.zennelix.com/Profile/Photo/" + uListBean.No)
                .placeholder(R.drawable.img_circle_placeholder)
                .resize(avatarSize, avatarSize)
                .centerCrop()
                .transform(new CircleTransformation())
                .into(classHomeworkViewHolder.class_homework_info_item_img);
    }

    @Override
    public int getItemCount() {
        return dataResouce.size();
    }

    public class ClassHomeworkViewHolder extends RecyclerView.ViewHolder {
        ImageView class_homework_info_item_img;
        TextView class_homework_info_item_name;
        TextView class_homework_info_item_time;
        TextView class_homework_info_item_score;
        RelativeLayout class_homework_info_item_view;

        public ClassHomeworkViewHolder(View itemView) {
            super(itemView);
            class_homework_info_item_view = (RelativeLayout) itemView.findViewById(R.id.class_homework_info_item_view);
            class_homework_info_item_img = (ImageView) itemView.findViewById(R.id.class_homework_info_item_img);
            class_homework_info_item_name = (TextView) itemView.findViewById(R.id.class_homework_info_item_name);
            class_homework_info_item_time = (TextView) itemView.findViewById(R.id.class_homework_info_item_time);
            class_homework_info_item_score = (TextView) itemView.findViewById(R.id.class_homework_info_item_score);
            // This reads the outer adapter's mBackground, so the holder must stay an inner class
            // to reach it.
            class_homework_info_item_view.setBackgroundResource(mBackground);
        }
    }
}
