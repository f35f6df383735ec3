/*
 * Feeds a load-more RecyclerView with Report items and splits each report title into a main title
 * and a year label through GetLeftTitle. The constructor resolves the theme's
 * selectableItemBackground once. Every bind applies it to the item, restyles the title color and
 * the divider for day and night, and sets click and long-click listeners on the root LinearLayout.
 * A tap calls the listener with the report and false, a long press calls it with true, and when
 * there are no reports the empty holder shows a fixed message.
 */
package zennelix.app.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Calendar;
import java.util.regex.Matcher;

import zennelix.app.entity.Report;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.Regex;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerViewAdapter;

public class ADP_ReportDownload extends LoadMoreRecyclerViewAdapter<Report> {
    private IActionListener<Report> mListener;
    private Activity mActivity;
    private final TypedValue mTypedValue = new TypedValue();
    private int mBackground;

    public ADP_ReportDownload(Activity mActivity, IActionListener<Report> listener) {
        mListener = listener;
        this.mActivity = mActivity;
        mActivity.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // Because the item is inflated against the parent, layout_ attributes on the root of
        // offline_report_item_view are applied.
        return new OfflineReportViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_report_item_view, parent, false));

    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Report report = getData().get(position);
        OfflineReportViewHolder offlineReportViewHolder = (OfflineReportViewHolder) holder;
        // All styling is redone on each bind because a holder may last have shown another report.
        offlineReportViewHolder.itemView.setBackgroundResource(mBackground);
        ActivityBase.setColor(offlineReportViewHolder.title,
                mActivity.getResources().getColorStateList(R.color.app_black_text_color),
                mActivity.getResources().getColorStateList(R.color.app_night_text_color));
        ActivityBase.setBackgroundResourse(offlineReportViewHolder.divideLine, R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);
        final String[] tinfo = GetLeftTitle(report.Title);
        offlineReportViewHolder.title.setText(tinfo[0]);
        offlineReportViewHolder.tleft.setText(tinfo[1]);

        offlineReportViewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // mListener is not null-checked, so the adapter must be built with a listener.
                mListener.doAction(v, report, false);
            }
        });
        offlineReportViewHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.doAction(v, report, true);
                return true;
            }
        });

    }

    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindEmptyViewHolder(holder, position);
        EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
        emptyViewHolder.recycler_empty_item_text.setText("亲，该科目下没有离线试卷~");
    }

    /**
     * Splits a title into {remaining title, year label}. Without a match the title stays whole and
     * the label falls back to the previous calendar year followed by 年.
     */
    String[] GetLeftTitle(String title) {
        // The subtraction runs before the concatenation, so the label is the year minus 1, not the
        // year followed by "-1".
        String[] rv = {title, Calendar.getInstance().get(Calendar.YEAR) - 1 + "年",};
        // Matches a run of digits or hyphens followed by 年 or 学年; e.g. "AB12年C" gives the label
        // "12年" and the title "ABC".
        Matcher match = Regex.Match(title, "[\\d\\-]+学?年");
        if (match.find()) {
            rv[1] = title.substring(match.start(), match.end());
            // replace removes every occurrence of the matched text, not only the one found by
            // find.
            rv[0] = title.replace(rv[1], "");
        }
        return rv;
    }

    /**
     * root receives both click listeners, tleft shows the year label and title shows the rest of
     * the title.
     */
    class OfflineReportViewHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        View divideLine;
        TextView title;
        TextView tleft;

        public OfflineReportViewHolder(View view) {
            super(view);
            // 初始化View
            this.root = (LinearLayout) view.findViewById(R.id.rsi_root);
            this.tleft = (TextView) view.findViewById(R.id.rsi_left_attr);
            this.title = (TextView) view.findViewById(R.id.rsi_title);
            this.divideLine = view.findViewById(R.id.view_report_scan_divide_line);
        }
    }
}
