/*
 * Renders each favorite group as a list row and reports taps to the supplied listener. Each entry
 * is a String[] whose index 1 is the title and index 2 is a value shown in parentheses unless it
 * is "0". Rows are recycled through a ViewHolder stored in the view tag. Every gesture calls
 * listener.doAction with the row's array and an action code: 1 for a tap, 2 for a long press or
 * the delete icon, and 3 for the edit icon.
 */
package zennelix.app.ystudy.user;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class FavoriteGroupAdapter extends BaseAdapter {
	private List<String[]> mAppList;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private IActionListener<String[]> mListener;
	private int mBackground;
	private final TypedValue mTypedValue = new TypedValue();

	public FavoriteGroupAdapter(Activity activity, List<String[]> appList,
			IActionListener<String[]> listener) {
		super();
		mAppList = appList;
		mListener = listener;
		mActivity = activity;
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Resolves the theme's selectableItemBackground once so getView can reuse its resource id
		// on every row.
		mActivity.getTheme().resolveAttribute(
				R.attr.selectableItemBackground, mTypedValue, true);
		mBackground = mTypedValue.resourceId;
	}

	@Override
	public int getCount() {
		return mAppList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the list shifts.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views cached in the tag; a recycled row reuses the
		// cached holder and skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.favorite_group_item_view,
					null);
			holder.title = (TextView) convertView
					.findViewById(R.id.favgroup_title);
			holder.favgroup_edit = (ImageView) convertView
					.findViewById(R.id.favgroup_edit);
			holder.favgroup_delete = (ImageView) convertView
					.findViewById(R.id.favgroup_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text colour is reapplied on every bind so recycled rows follow the current day or night
		// colours.
		ActivityBase.setColor(holder.title, mActivity.getResources()
				.getColorStateList(R.color.app_black_text_color), mActivity
				.getResources().getColorStateList(R.color.app_night_text_color));
		
		convertView.setBackgroundResource(mBackground);
		final String[] model = mAppList.get(position);
		// For example {"id","Math","0"} shows "Math", while {"id","Math","3"} shows "Math（3）".
		if (model[2].equals("0")) {
			holder.title.setText(model[1]);
		} else {
			holder.title.setText(model[1] + "（" + model[2] + "）");
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				// Listeners are rebound on every bind so a recycled row reports its current array,
				// not the one it first showed.
				mListener.doAction(view, model, 1);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				mListener.doAction(view, model, 2);
				// Returning true consumes the long press, so the row's click listener does not
				// fire as well.
				return true;
			}
		});
		holder.favgroup_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				mListener.doAction(view, model, 3);
			}
		});
		holder.favgroup_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				// The delete icon sends the same code 2 as a long press, so the listener treats
				// both the same way.
				mListener.doAction(view, model, 2);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView favgroup_delete;
		TextView title;
		ImageView favgroup_edit;
	}
}
