/*
 * Draws HomeWorkBean rows, each with a title, a valid date range and a status badge. A row click
 * goes to the listener, with the row position as the argument. The adapter holds the list by
 * reference, so the owning activity changes it in place and calls notifyDataSetChanged to redraw.
 */
package zennelix.app.ystudy.classes;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import zennelix.app.listener.IActionListener;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

/**
 * 我的作业
 */
public class HomeworkAdapter extends BaseAdapter {
	/**
	 * The theme's selectableItemBackground resource, resolved once in the constructor and set on
	 * every row for pressed feedback.
	 */
	private int mBackground;	
	private List<HomeWorkBean> list;
	private IActionListener<HomeWorkBean> mListener;	
	private Context context;
	private LayoutInflater mInflater;

	public HomeworkAdapter(Context context, List<HomeWorkBean> quesList, IActionListener<HomeWorkBean> listener) {
		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
		mBackground = outValue.resourceId;
		
		this.list = quesList;
		this.mListener = listener;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift whenever rows are added or removed.
		return position;
	}

	/**
	 * Kept in the row's tag, so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		public TextView textName;
		public TextView textDate;
		public TextView textState;
		public View dividerLine;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.homework_item_view, null);
			holder = new ViewHolder();
			holder.textName = (TextView) convertView.findViewById(R.id.myexam_name);
			holder.textDate = (TextView) convertView.findViewById(R.id.myexam_date);	
			holder.textState = (TextView) convertView.findViewById(R.id.myexam_state);
			holder.dividerLine = (View) convertView.findViewById(R.id.myexam_line);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final HomeWorkBean homeWork = list.get(position);
		holder.textName.setText(homeWork.Title);
		// Shows the valid range HBDate—HEDate, each written as year, month and day.
		holder.textDate.setText(StringHelper.DateToString(homeWork.HBDate, "yyyy年MM月dd日") + "—"
				+ StringHelper.DateToString(homeWork.HEDate, "yyyy年MM月dd日"));
		// Status 1 shows completed and 2 shows pending. Any other value, including 0 from a
		// missing key, shows timed out.
		if (homeWork.Status == 1 ) {
			holder.textState.setText("已完成");
			holder.textState.setBackgroundResource(R.drawable.selector_homework_textview_bg);
		} else if (homeWork.Status == 2) {
			holder.textState.setText("待完成");
			holder.textState.setBackgroundResource(R.drawable.selector_homework_textview_in_bg);
		} else {
			holder.textState.setText("超时");
			holder.textState.setBackgroundResource(R.drawable.selector_homework_textview_out_bg);
		}
		
		// 换肤
		ActivityBase.setColor(holder.textName, context.getResources().getColorStateList(R.color.app_black_text_color), context
				.getResources().getColorStateList(R.color.app_night_text_color));
		
		// Text color and divider are set on every bind, so a recycled row is styled the same way
		// as a new one.
		ActivityBase.setBackgroundResourse(holder.dividerLine, R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);
		
		// 设置点击效果
		convertView.setBackgroundResource(mBackground);

		// A new listener is set on every bind, so a recycled row reports its current item. The
		// activity casts the position argument back to Integer.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.doAction(v, homeWork, position);
			}
		});
		return convertView;
	}
}
