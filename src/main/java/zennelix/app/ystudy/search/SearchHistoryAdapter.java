/*
 * Renders the search-history list and chooses a row layout from each entry's Type: 1 gives a
 * keyword row, 21 gives a photo row with a date and a thumbnail. The adapter keeps the caller's
 * list by reference and never changes it. Every tap is passed to the one IActionListener with a
 * code, 1 or 3 for keyword rows and 2 or 4 for photo rows, and the listener handles removal and
 * notifying. The selectable background is resolved once in the constructor and set on each bound
 * row.
 */
package zennelix.app.ystudy.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.entity.Dictionary;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.PhotoUtil;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context                      mContext;
    /**
     * Reused for the theme lookup; after construction, only its resourceId is kept, in
     * mBackground.
     */
    private final TypedValue             mTypedValue = new TypedValue();
    private int                          mBackground;
    /**
     * The activity's window width and height, passed to PhotoUtil.createBitmap for each thumbnail.
     */
    private int                          width;
    private int                          height;

    private List<Dictionary>             dataResouce;
    private IActionListener<Dictionary>  mListener;

    public SearchHistoryAdapter(Context context, int width, int height, List<Dictionary> data, IActionListener<Dictionary> listener) {
        mContext = context;
        this.width = width;
        this.height = height;
        dataResouce = data;
        mListener = listener;
        // Resolves the theme's selectableItemBackground to a resource id, so bound rows show touch
        // feedback.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
    }

    @Override
    public int getItemCount() {
        return dataResouce.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only view types 1 and 21 get a holder, so the list must hold no other Type.
        switch (viewType) {
        case 1:
            // Inflated with a null parent, so the row's own layout params are dropped; each holder
            // constructor sets a MATCH_PARENT width to make up for it.
            holder = new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adp_search_history, null));
            break;
        case 21:
            holder = new CameraViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adp_search_history_image, null));
            break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
        case 1:
            ((TextViewHolder) holder).bindData(dataResouce.get(position));
            break;
        case 21:
            ((CameraViewHolder) holder).bindData(dataResouce.get(position));
            break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's Type is used directly as the view type, which is why onCreateViewHolder
        // switches on 1 and 21.
        return dataResouce.get(position).Type;
    }

    class CameraViewHolder extends RecyclerView.ViewHolder {
        LinearLayout search_history_image_layout;
        TextView     time;
        ImageView    image;
        TextView     seach_history_image_delete;

        public CameraViewHolder(View view) {
            super(view);
            search_history_image_layout = (LinearLayout) view.findViewById(R.id.search_history_image_layout);
            time = (TextView) view.findViewById(R.id.seach_history_image_time);
            image = (ImageView) view.findViewById(R.id.seach_history_image_image);
            seach_history_image_delete = (TextView) view.findViewById(R.id.seach_history_image_delete);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Listeners are set on every bind because recycled holders move between entries, and each
         * listener captures the entry being bound.
         */
        public void bindData(final Dictionary dictionary) {
            itemView.setBackgroundResource(mBackground);
            try {
                // Shows month and day as two digits each, separated by a slash; a
                // NumberFormatException leaves the earlier text in place.
                time.setText(StringHelper.DateToString(dictionary.CDate, "MM/dd"));
            } catch (NumberFormatException ex) {
            }
            image.setImageBitmap(PhotoUtil.createBitmap(dictionary.StringValue, width, height));
            search_history_image_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Code 2 makes the activity send the photo again through doSearch, while code
                    // 4 from the delete text removes the photo's file.
                    mListener.doAction(v, dictionary, 2);
                }
            });
            seach_history_image_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    mListener.doAction(v, dictionary, 4);
                }
            });
        }
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView search_history_delete;

        public TextViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.adp_shistory_title);
            search_history_delete = (TextView) view.findViewById(R.id.search_history_delete);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }

        public void bindData(final Dictionary dictionary) {
            itemView.setBackgroundResource(mBackground);
            // Applies the day or night text colour list through ActivityBase.setColor on each
            // bind.
            ActivityBase.setColor(title, mContext.getResources().getColorStateList(R.color.app_black_text_color), mContext.getResources().getColorStateList(R.color.app_night_text_color));
            // Flag 2 shows the paper icon; every other flag shows the question icon, including
            // flags the activity does not open.
            if (dictionary.Flag == 2) {
                title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_history_paper, 0, 0, 0);
            } else {
                title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_history_ques, 0, 0, 0);
            }
            title.setText(dictionary.StringValue);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Code 1 reopens the keyword search, while code 3 from the delete text removes
                    // the store record.
                    mListener.doAction(v, dictionary, 1);
                }
            });
            search_history_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    mListener.doAction(v, dictionary, 3);
                }
            });
        }
    }
}
