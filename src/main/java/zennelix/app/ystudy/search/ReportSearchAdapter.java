/*
 * Binds Report search results into the load-more list. Each title has its <del> markers recoloured
 * for day or night mode, is split into title text and a year label, and is rendered as HTML.
 * Clicks go to the listener supplied by the activity, and the empty view shows a fixed no-results
 * message.
 */
package zennelix.app.ystudy.search;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Calendar;
import java.util.regex.Matcher;

import zennelix.app.bill.AppEntity;
import zennelix.app.entity.Report;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.Regex;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerViewAdapter;

/**
 * 试卷列表Adapter
 */
public class ReportSearchAdapter extends LoadMoreRecyclerViewAdapter<Report> {
    private IActionListener<Report> mListener;
    private int mBackground;
    private final TypedValue mTypedValue = new TypedValue();
    private Context context;

    public ReportSearchAdapter(Activity activity, IActionListener<Report> listener) {
        mListener = listener;
        context = activity;
        // The theme's selectableItemBackground is resolved once, and every row reuses it as its
        // press-feedback background.
        activity.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // The row is inflated without a parent, so the holder sets its own layout params.
        return new ReportSearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adp_report_search, null));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Report report = getData().get(position);
        holder.itemView.setBackgroundResource(mBackground);
        ReportSearchViewHolder reportViewHolder = (ReportSearchViewHolder) holder;
        ActivityBase.setColor(reportViewHolder.title, context.getResources().getColorStateList(R.color.app_black_text_color), context.getResources().getColorStateList(R.color.app_night_text_color));
        String str = report.Title;
        if (AppEntity.statusNightMode)
            str = str.replaceAll("<del>", "<font color='#314B64'>").replaceAll("</del>", "</font>");
        else
            str = str.replaceAll("<del>", "<font color='#ffa200'>").replaceAll("</del>", "</font>");
        String[] sa = GetLeftTitle(str);
        reportViewHolder.title.setText(Html.fromHtml(sa[0]));
        reportViewHolder.year.setText(sa[1]);
        reportViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The clicked Report is passed with false as args.
                mListener.doAction(v, report, false);
            }
        });
    }

    /**
     * Returns {title without year, year label}. It finds the first run of digits and hyphens
     * followed by an optional 学 and then 年. For example, "2019-2020学年期末试卷" gives "期末试卷" and
     * "2019-2020学年". With no match the title is kept whole and the label defaults to the previous
     * calendar year plus 年. replace removes every occurrence of the matched text.
     */
    String[] GetLeftTitle(String title) {
        String[] rv = new String[]{title, (Calendar.getInstance().get(Calendar.YEAR) - 1) + "年"};
        Matcher match = Regex.Match(title, "[\\d\\-]+学?年");
        if (match.find()) {
            rv[1] = title.substring(match.start(), match.end());
            rv[0] = title.replace(rv[1], "");
        }
        return rv;
    }

    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindEmptyViewHolder(holder, position);
        EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
        emptyViewHolder.recycler_empty_item_text.setText("呜呜~菁菁没有搜到结果~");
    }

    class ReportSearchViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView year;

        public ReportSearchViewHolder(View view) {
            super(view);
            // The row fills the list's width and wraps its height, since it was inflated without a
            // parent.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            title = (TextView) view.findViewById(R.id.adp_report_search_title);
            year = (TextView) view.findViewById(R.id.adp_report_search_year);
        }
    }
}
