/*
 * Shows one numbered answer-sheet cell for each Ques in a list or grid. Each cell's background and
 * text colour show the question's state: right or wrong once Tag is set, otherwise answered or
 * unanswered. Cells are recycled by keeping a ViewHolder in the view's tag. Tapping a cell passes
 * the view, the Ques and its position to the IActionListener given at construction.
 */
package zennelix.app.ystudy.exam;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.entity.Ques;
import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.R;

public class AnswerAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this initial list with the caller's list reference, so later
     * changes to that list show after the adapter is notified; a null list would fail in getCount.
     */
    private List<Ques> quesList = new ArrayList<Ques>();
    private IActionListener<Ques> answerCallback;

    public AnswerAdapter(Context context, List<Ques> quesList,
                         IActionListener<Ques> answerCallback) {
        this.quesList = quesList;
        this.answerCallback = answerCallback;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return quesList.size();
    }

    @Override
    public Object getItem(int position) {
        return quesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with a question if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_answer_item, null);
            holder = new ViewHolder();
            holder.answerText = (TextView) convertView.findViewById(R.id.btn_answer);
            convertView.setTag(holder);
        } else {
            // A recycled view still carries the holder created when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        final Ques model = quesList.get(position);
        // A non-null Tag means the question is graded and coloured by Correct(); otherwise the
        // colour depends only on whether UserAnswers is empty, so UserAnswers must be non-null
        // here.
        if (model.Tag != null) {
            if (model.Correct()) {// 回答正确
                holder.answerText.setBackgroundResource(R.drawable.btn_answer_right);
                holder.answerText.setTextColor(Color.WHITE);
            } else {
                holder.answerText.setBackgroundResource(R.drawable.btn_answer_error);
                holder.answerText.setTextColor(Color.WHITE);
            }
            // Labels are 1-based: position 0 shows "1".
            holder.answerText.setText((position + 1) + "");
        } else {
            if (!model.UserAnswers.isEmpty()) {
                holder.answerText.setBackgroundResource(R.drawable.btn_answer);
                holder.answerText.setTextColor(Color.WHITE);
            } else {
                holder.answerText.setBackgroundResource(R.drawable.btn_not_answer);
                // Unanswered cells are the only ones that do not get white text.
                holder.answerText.setTextColor(0xFF02C7AF);
            }
            holder.answerText.setText((position + 1) + "");
        }
        holder.answerText.setTag(position);
        // The listener is replaced on every bind, because a recycled view would otherwise keep a
        // listener bound to an earlier model and position.
        holder.answerText.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                answerCallback.doAction(v, model, position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView answerText;
    }

}
