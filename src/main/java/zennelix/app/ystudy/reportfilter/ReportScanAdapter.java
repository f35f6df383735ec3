/*
 * Binds Report rows into the load-more recycler list. Each title is split into a main title and a
 * school-year label, and row clicks are forwarded to the listener the activity supplies. Row data
 * comes from the base adapter's getData. This class provides the row holder, the theme's
 * selectable background and the empty-state text.
 */
package zennelix.app.ystudy.reportfilter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.regex.Matcher;

import zennelix.app.entity.Report;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.Regex;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerViewAdapter;

public class ReportScanAdapter extends LoadMoreRecyclerViewAdapter<Report> {
    private final TypedValue mTypedValue = new TypedValue();
    private int mBackground;

    private IActionListener<Report> mListener;
    private Context context;

    public ReportScanAdapter(Context context, IActionListener<Report> listener) {
        this.context = context;
        mListener = listener;
        // Resolves selectableItemBackground once; the resulting resource id is reused as every
        // row's background.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // Inflated without a parent, so the holder sets its own MATCH_PARENT by WRAP_CONTENT
        // layout params.
        return new ReportViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.report_scan_item, null));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Report report = getData().get(position);
        holder.itemView.setBackgroundResource(mBackground);
        final ReportViewHolder reportViewHolder = (ReportViewHolder) holder;
        // The text colour is picked from the day and night colour lists at bind time, so a rebind
        // after a skin change updates it.
        ActivityBase.setColor(reportViewHolder.title, context.getResources().getColorStateList(R.color.app_black_text_color),
                context.getResources().getColorStateList(R.color.app_night_text_color));
        String[] sa = GetLeftTitle(report.Title);
        reportViewHolder.title.setText(sa[0]);
        reportViewHolder.tleft.setText(sa[1]);
        reportViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bound Report with false as the tag.
                mListener.doAction(v, report, false);
            }
        });
    }

    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindEmptyViewHolder(holder, position);
        EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
        emptyViewHolder.recycler_empty_item_text.setText("呜呜~菁菁没有找到结果~");
    }

    /** Splits the school year out of the title; falls back to last year when none is found. */
    String[] GetLeftTitle(String title) {
        // Defaults to the whole title plus the previous calendar year; a current year of N gives
        // the label N-1 followed by 年.
        String[] rv = { title, Calendar.getInstance().get(Calendar.YEAR) - 1 + "年" };
        // Matches digits or hyphens followed by an optional 学 and then 年. For example,
        // "2019-2020学年期末卷" gives the label "2019-2020学年" and the title "期末卷".
        Matcher match = Regex.Match(title, "[\\d\\-]+学?年");
        if (match.find()) {
            rv[1] = title.substring(match.start(), match.end());
            // replace removes every occurrence of the matched text, not only the first.
            rv[0] = title.replace(rv[1], "");
        }
        return rv;
    }

    class ReportViewHolder extends RecyclerView.ViewHolder {
        TextView tleft;
        TextView title;

        public ReportViewHolder(View view) {
            super(view);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            tleft = (TextView) view.findViewById(R.id.rsi_left_attr);
            title = (TextView) view.findViewById(R.id.rsi_title);
        }
    }
}
