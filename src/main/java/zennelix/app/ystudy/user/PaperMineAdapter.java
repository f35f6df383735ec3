/*
 * Turns the user's PaperBean list into rows for the load-more recycler view. Each row shows the
 * title, the creation time with the question count, and the points. A tap opens PaperShow for that
 * paper. A long press hands the paper and its position to the listener supplied by the activity,
 * which handles deletion. The empty placeholder row gets its own message.
 */
package zennelix.app.ystudy.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.listener.IActionListener;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.PaperShow;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerViewAdapter;

public class PaperMineAdapter extends LoadMoreRecyclerViewAdapter<PaperBean> {

    private Context context;
    /**
     * Receives long presses, with the row position passed in args.
     */
    private IActionListener<PaperBean> iActionListener;

    public PaperMineAdapter(Context context, IActionListener<PaperBean> iActionListener) {
        this.context = context;
        this.iActionListener = iActionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        return new PaperMineViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adp_paper_mine, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PaperBean model = getData().get(position);
        PaperMineViewHolder paperMineViewHolder = (PaperMineViewHolder) holder;

        // Set on every bind so that a day/night switch followed by notifyDataSetChanged restyles
        // the rows already shown.
        ActivityBase.setBackgroundResourse(paperMineViewHolder.point,
                R.drawable.shape_discussion_item_youdian_bg, R.drawable.shape_discussion_item_youdian_bg_night);

        paperMineViewHolder.title.setText(model.Title);
        // Shows the creation time as "yyyy-MM-dd HH:mm", followed by MData printed as-is as the
        // question count.
        paperMineViewHolder.date.setText(StringHelper.DateToString(model.Date, "yyyy-MM-dd HH:mm") + "，共" + model.MData + "题");
        paperMineViewHolder.point.setText(model.Point + "优点");

        paperMineViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                Bundle edata = new Bundle();
                edata.putString("pid", model.ID);
                // PaperShow receives the paper ID as "pid" and the subject's EName as "subject".
                edata.putString("subject", model.Subject.EName);
                context.startActivity(new Intent(context, PaperShow.class).putExtras(edata));
            }
        });

        paperMineViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // position is the one from bind time. Returning true consumes the long press, so
                // the tap listener does not also fire.
                iActionListener.doAction(v, model, position);
                return true;
            }
        });
    }

    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindEmptyViewHolder(holder, position);
        EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
        // Replaces the placeholder text after the base class has bound the holder.
        emptyViewHolder.recycler_empty_item_text.setText("该科目下还没有组卷，请挑题后进行组卷~");
    }

    class PaperMineViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;
        TextView point;

        public PaperMineViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.paper_mime_title);
            date = (TextView) itemView.findViewById(R.id.paper_mime_date);
            point = (TextView) itemView.findViewById(R.id.paper_mime_point);
        }
    }

}
