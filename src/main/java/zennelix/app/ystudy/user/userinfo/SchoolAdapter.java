/*
 * Binds a list of Region entries to a RecyclerView that mixes letter-index header rows with
 * tappable school rows. Each entry's setion field picks the row kind: getItemViewType returns it,
 * onCreateViewHolder inflates the header layout for 1 and the school layout for anything else, and
 * onBindViewHolder checks it again to choose the holder cast. Taps on a school row go to the
 * IActionListener given by the caller. getPositionForSection lets a caller find the first row that
 * starts with a given letter.
 */
package zennelix.app.ystudy.user.userinfo;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.entity.Region;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.DeviceHelper;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class SchoolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied, so a caller that edits this list must then call a notify
     * method for the rows to refresh.
     */
    private List<Region> mAppList;
    private final TypedValue mTypedValue = new TypedValue();
    private int mBackground;
    private IActionListener<Region> mListener;
    private Activity mActivity;

    public SchoolAdapter(Activity activity, List<Region> appList, IActionListener<Region> listener) {
        this.mAppList = appList;
        this.mListener = listener;
        this.mActivity = activity;
        // Resolves the theme's selectable background once, so every bound row reuses the same
        // resource id for its pressed-state feedback.
        activity.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 1) {
            viewHolder = new SchoolIndexHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adp_uuschool_index_item, null));

        } else {
            viewHolder = new SchoolViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adp_uuschool_item, null));
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Any value other than 1 is treated as a school row by onCreateViewHolder and
        // onBindViewHolder, so only 1 marks a header.
        return mAppList.get(position).setion;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Region model = mAppList.get(position);
        if (model.setion == 1) {
            final SchoolIndexHolder schoolIndexHolder = ((SchoolIndexHolder) holder);
            schoolIndexHolder.textView.setText(model.Name);
            schoolIndexHolder.textView.setBackgroundResource(mBackground);
            ActivityBase.setBackgroundResourse(schoolIndexHolder.textView, R.drawable.tab_layout_bg_gray1,
                    R.drawable.app_default_bg_night);
        } else {
            final SchoolViewHolder schoolViewHolder = ((SchoolViewHolder) holder);
            // A new listener is set on every bind because recycled holders move between entries;
            // it captures this bind's model, so a tap reports the row now shown, with 1 as the
            // action argument.
            schoolViewHolder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    mListener.doAction(v, model, 1);
                }
            });
            schoolViewHolder.title.setText(model.Name);
            schoolViewHolder.title.setBackgroundResource(mBackground);
            ActivityBase.setColor(schoolViewHolder.title,
                    mActivity.getResources().getColorStateList(R.color.app_black_text_color),
                    mActivity.getResources().getColorStateList(R.color.app_night_text_color));
        }
    }

    /**
     * Scans rows in order and returns the index of the first whose firstLetters, upper-cased,
     * begins with the character whose code equals section, or -1 when none does. For example,
     * section 'B' (66) matches an entry with firstLetters "bj". Every row is checked, headers
     * included.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = mAppList.get(i).firstLetters;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public static class SchoolIndexHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public SchoolIndexHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.adp_uuschool_index_title);
            // Full width with wrap-content height, set in code rather than taken from the layout,
            // because the row is inflated without a parent.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
        }
    }

    public static class SchoolViewHolder extends RecyclerView.ViewHolder {

        TextView title;


        public SchoolViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.adp_uuschool_title);
            // School rows get a fixed height of 48 dp, converted to pixels for this device by
            // DeviceHelper.Dip2Px.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DeviceHelper.Dip2Px(itemView.getContext(), 48));
            title.setLayoutParams(layoutParams);
        }
    }
}
