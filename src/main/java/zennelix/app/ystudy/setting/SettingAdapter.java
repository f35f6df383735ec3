/*
 * Binds SettingBean rows into one shared row layout and picks the visible widgets by the bean's
 * type. Taps go to an IActionListener. The constructor resolves the theme's selectable background
 * and a 48dp row height once. onBindViewHolder hides every optional widget before showing the one
 * the type needs, because holders are reused across types. setCacheSize keeps the text in a field
 * that is read at bind time, so it works whether it is called before or after the rows first
 * appear.
 */
package zennelix.app.ystudy.setting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.R;

/**
 * Rows of the settings list, drawn by SettingBean.type. A tap on any row but a section gap hands the
 * bean to the callback; the switch only shows `checked` and takes no touch of its own.
 */
public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<SettingBean> list;
	private IActionListener<SettingBean> callback;
	/**
	 * Resource id of the theme's selectableItemBackground, the touch feedback drawable given to
	 * every row except section gaps.
	 */
	private int mBackground;
	/**
	 * Pixel height of 48dp, e.g. 144 at a density of 3.0. Section gaps use a quarter of it, 36 in
	 * that case.
	 */
	private int height;
	private String cacheSize = "";

	public SettingAdapter(Context context, List<SettingBean> list, IActionListener<SettingBean> callback) {
		this.list = list;
		this.callback = callback;
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
		mBackground = typedValue.resourceId;
		height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
	}

	/**
	 * Shows the size on the cache row.
	 */
	public void setCacheSize(String size) {
		// Null becomes an empty string, so the cache row shows blank text instead of null.
		cacheSize = size == null ? "" : size;
		// Scans every row because the cache row's position is not stored; each WITH_CACHE match is
		// redrawn through notifyItemChanged, which rebinds it with the new cacheSize.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).type == SettingBean.WITH_CACHE)
				notifyItemChanged(i);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated without a parent, so the layout's own root params are dropped; onBindViewHolder
		// sets RecyclerView.LayoutParams on every row to make up for that.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item_view, null);
		return new SettingViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		final SettingBean bean = list.get(position);
		SettingViewHolder holder = (SettingViewHolder) viewHolder;
		// Night mode is read from AppEntity on every bind, so a mode change appears only once the
		// rows are rebound.
		boolean night = AppEntity.statusNightMode;
		holder.name.setText(bean.name);
		holder.name.setTextColor(night ? 0xFFB0B3B8 : 0xFF333333);
		holder.name.setGravity(Gravity.CENTER_VERTICAL);
		// Every optional widget is hidden first, so a holder last bound as a toggle or cache row
		// does not keep its switch or size text.
		holder.detail.setVisibility(View.GONE);
		holder.toggle.setVisibility(View.GONE);
		holder.arrow.setVisibility(View.GONE);
		if (bean.type == SettingBean.WITH_TITLE) {
			// A gap is a quarter-height, listener-free, non-clickable strip, and it returns before
			// the click listener below is set.
			holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 4));
			holder.itemView.setBackgroundColor(night ? 0xFF17181A : 0xFFF3F3F3);
			holder.itemView.setOnClickListener(null);
			holder.itemView.setClickable(false);
			return;
		}
		// Full rows restore the height and ripple that a previous gap binding may have replaced on
		// this reused holder.
		holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		holder.itemView.setBackgroundResource(mBackground);
		switch (bean.type) {
			case SettingBean.WITH_TOGGLE:
				holder.toggle.setVisibility(View.VISIBLE);
				holder.toggle.setChecked(bean.checked);
				break;
			case SettingBean.WITH_CACHE:
				holder.detail.setVisibility(View.VISIBLE);
				holder.detail.setText(cacheSize);
				break;
			case SettingBean.WITH_EXIT:
				holder.name.setGravity(Gravity.CENTER);
				holder.name.setTextColor(0xFFE84E40);
				break;
			// WITH_CONTENT rows, and any type not listed, show the arrow.
			default:
				holder.arrow.setVisibility(View.VISIBLE);
				break;
		}
		// A new listener on each bind replaces the old one, so a reused holder always reports the
		// bean bound at that moment.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (callback != null)
					callback.doAction(v, bean, null);
			}
		});
	}

	@Override
	public int getItemViewType(int position) {
		// Uses the bean's type as the view type, so RecyclerView keeps a separate holder pool per
		// type even though every type inflates the same layout.
		return list.get(position).type;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	class SettingViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		TextView detail;
		ToggleButton toggle;
		ImageView arrow;

		SettingViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.setting_item_name);
			detail = (TextView) view.findViewById(R.id.setting_item_detail);
			toggle = (ToggleButton) view.findViewById(R.id.setting_item_toggle);
			arrow = (ImageView) view.findViewById(R.id.setting_item_arrow);
		}
	}
}
