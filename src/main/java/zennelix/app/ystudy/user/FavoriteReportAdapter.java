/*
 * Binds favourited reports to rows of a load-more list and reports row taps and long presses back
 * to the activity through one listener. Each row's title is split into main text and a year label
 * shown beside it. An empty-list row gets its own message.
 */
package zennelix.app.ystudy.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Calendar;
import java.util.regex.Matcher;

import zennelix.app.entity.RQFav;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.Regex;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerViewAdapter;

public class FavoriteReportAdapter extends LoadMoreRecyclerViewAdapter<RQFav> {
	/**
	 * The theme's selectable item background is resolved once in the constructor and applied to
	 * every bound row.
	 */
	private final TypedValue mTypedValue = new TypedValue();

	private int mBackground;
	private IActionListener<RQFav> mListener;
	private Context context;

	public FavoriteReportAdapter(Context context, IActionListener<RQFav> listener) {
		mListener = listener;
		this.context = context;
		context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
		mBackground = mTypedValue.resourceId;
	}

	@Override
	public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
		return new FavReportViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.report_scan_item, parent, false));
	}

	@Override
	public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Listeners are set again on every bind so they capture the item now at this position
		// rather than a recycled row's old item.
		final RQFav rqFav = getData().get(position);
		holder.itemView.setBackgroundResource(mBackground);
		FavReportViewHolder favReportViewHolder = (FavReportViewHolder) holder;
		ActivityBase.setColor(favReportViewHolder.title,
				context.getResources().getColorStateList(R.color.app_black_text_color),
				context.getResources().getColorStateList(R.color.app_night_text_color));
		String[] sa = GetLeftTitle(rqFav.Title);
		favReportViewHolder.title.setText(sa[0]);
		favReportViewHolder.tleft.setText(sa[1]);
		favReportViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// The third argument is the long-press flag the activity casts to boolean.
				mListener.doAction(v, rqFav, false);
			}
		});
		favReportViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mListener.doAction(v, rqFav, true);
				// Returning true consumes the long press so the tap listener does not also fire.
				return true;
			}
		});
	}

	@Override
	public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindEmptyViewHolder(holder, position);
		EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
		emptyViewHolder.recycler_empty_item_text.setText("呜呜~菁菁没有收藏的试卷~");
	}

	class FavReportViewHolder extends RecyclerView.ViewHolder {
		TextView tleft, title;

		public FavReportViewHolder(View itemView) {
			super(itemView);
			tleft = (TextView) itemView.findViewById(R.id.rsi_left_attr);
			title = (TextView) itemView.findViewById(R.id.rsi_title);
		}
	}

	/**
	 * Returns the title and a label. The label defaults to the year before the current one plus 年.
	 * If the title holds digits and hyphens followed by 年 or 学年, that text becomes the label and
	 * is removed from the title, for example "Unit 1-2学年 test" gives "Unit  test" and "1-2学年".
	 */
	String[] GetLeftTitle(String title) {
		String[] rv = new String[] {title, (Calendar.getInstance().get(Calendar.YEAR) - 1) + "年"};
		Matcher match = Regex.Match(title, "[\\d\\-]+学?年");
		if (match.find()) {
			rv[1] = title.substring(match.start(), match.end());
			// replace removes every occurrence of the matched text, not only the first one.
			rv[0] = title.replace(rv[1], "");
		}
		return rv;
	}
}
