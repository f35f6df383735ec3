/*
 * Binds Exam records to rows of a load-more list: each row shows the title, the start time with
 * the question count, the correct count once the exam is complete, and either a score or an
 * unfinished label. Clicks and long clicks both go to the supplied IActionListener; a long click
 * passes the score view instead of the row, which lets the listener tell the two apart by view id.
 */
package zennelix.app.ystudy.exam;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zennelix.app.entity.Exam;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerViewAdapter;

public class ExamMyAdapter extends LoadMoreRecyclerViewAdapter<Exam> {
    private IActionListener<Exam> mListener;
    private Context context;

    private final TypedValue mTypedValue = new TypedValue();
    private int mBackground;

    public ExamMyAdapter(Context context, IActionListener<Exam> iActionListener) {
        mListener = iActionListener;
        this.context = context;
        // The theme's selectableItemBackground is resolved once here and its resource id reused as
        // every row's background for touch feedback.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        return new MyExamViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_myexam, null));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Exam exam = getData().get(position);
        final MyExamViewHolder myExamViewHolder = (MyExamViewHolder) holder;

        int qcount = 0, correct = 0;
        // The entry under key 1 holds the question count at [0] and the correct count at [1];
        // without it both stay 0.
        if (exam.MC.containsKey(1)) {
            qcount = exam.MC.get(1)[0];
            correct = exam.MC.get(1)[1];
        }
        String des = StringHelper.DateToString(exam.Begin, "yyyy-M-d HH:mm") + "，共" + qcount + "题";
        if (exam.Complete()) {
            des += "，答对" + correct + "题";
        }
        myExamViewHolder.textName.setText(exam.Title);
        myExamViewHolder.textDate.setText(des);

        // Percentage truncated to an int, e.g. 7 of 10 correct gives 70; with no questions 0f/0 is
        // NaN and the int cast yields 0.
        int sore = (int) ((float) correct / qcount * 100);

        // Status 2 rows show the grey unfinished label instead of a score.
        if (exam.Status == 2) {
            myExamViewHolder.textScore.setText("未完成");
            myExamViewHolder.textScore.setTextColor(0xFF999999);
        } else {
            myExamViewHolder.textScore.setText(sore + "分");
            myExamViewHolder.textScore.setTextColor(0xFF02C7AF);
        }
        myExamViewHolder.itemView.setBackgroundResource(mBackground);
        myExamViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.doAction(v, exam, position);
            }
        });
        myExamViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Passing textScore rather than the row is how the fragment recognises a long
                // click and offers deletion.
                mListener.doAction(myExamViewHolder.textScore, exam, position);
                return true;
            }
        });
    }

    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindEmptyViewHolder(holder, position);
        EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
        emptyViewHolder.recycler_empty_item_text.setText("呜呜~菁菁没有找到结果~");
    }

    class MyExamViewHolder extends RecyclerView.ViewHolder {

        public TextView textName;
        public TextView textDate;
        public TextView textScore;

        public MyExamViewHolder(View view) {
            super(view);
            textName = (TextView) view.findViewById(R.id.myexam_name);
            textDate = (TextView) view.findViewById(R.id.myexam_date);
            textScore = (TextView) view.findViewById(R.id.myexam_score);
            // Inflating with a null parent drops the XML root's layout params, so full width is
            // set here explicitly.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
    }
}
