/*
 * Binds a list of QuesFavBean folders to RecyclerView rows that show the folder name, an optional
 * count and two icons. Taps on the row, the delete icon and the edit icon are forwarded to the
 * IActionListener given at construction, with action codes 1, 2 and 3 and the row's bean. The
 * adapter keeps the caller's list by reference, so the caller changes that list and then notifies
 * the adapter.
 */
package zennelix.app.ystudy.ques;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class QuesFavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final TypedValue mTypedValue = new TypedValue();
    private IActionListener<QuesFavBean> mListener;
    private List<QuesFavBean> mAppList;
    private int mBackground;
    private Context mActivity;

    public QuesFavAdapter(Context activity, List<QuesFavBean> appList, IActionListener<QuesFavBean> listener) {
        mAppList = appList;
        mListener = listener;
        mActivity = activity;
        // The theme attribute is resolved once, with references followed, so resourceId can be
        // reused as the background for every row.
        mActivity.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent, the root's layout_ attributes in the item XML are applied.
        return new QuesFavViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ques_fav_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuesFavViewHolder waitingViewHolder = (QuesFavViewHolder) holder;
        // Passes both the day and the night text color lists, so the title follows the app's
        // current color mode.
        ActivityBase.setColor(waitingViewHolder.title, mActivity.getResources().getColorStateList(R.color.app_black_text_color), mActivity.getResources().getColorStateList(R.color.app_night_text_color));
        waitingViewHolder.itemView.setBackgroundResource(mBackground);

        // model is final so the click listeners capture it; when a holder is recycled, binding
        // replaces all three listeners with ones for the new item.
        final QuesFavBean model = mAppList.get(position);
        // A zero count shows the bare name, while Name "Math" with Count 3 shows "Math（3）" with
        // full-width brackets.
        if (model.Count == 0)
            waitingViewHolder.title.setText(model.Name);
        else
            waitingViewHolder.title.setText(model.Name + "（" + model.Count + "）");

        waitingViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 is a tap on the row itself, 2 is the delete icon and 3 is the edit icon.
                mListener.doAction(v, model, 1);
            }
        });
        waitingViewHolder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.doAction(v, model, 2);
            }
        });
        waitingViewHolder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.doAction(v, model, 3);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the size reflects any change the caller has made to
        // it.
        return mAppList.size();
    }

    class QuesFavViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView del, edit;

        public QuesFavViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.ques_fav_title);
            del = (ImageView) view.findViewById(R.id.ques_fav_del);
            edit = (ImageView) view.findViewById(R.id.ques_fav_edit);
        }
    }
}
