/*
 * Shows attached pictures as square tiles in a horizontal RecyclerView, plus a trailing add tile
 * while there is room. The list is the caller's own and is read by reference, so the caller
 * changes it and then notifies. Local paths are decoded to a tile-sized bitmap during bind; http
 * paths go through the adapter's ImageLoader, which the owner clears when done.
 */
package zennelix.app.ystudy.setting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.image.cache.ImageLoader;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.PhotoUtil;
import zennelix.app.ystudy.R;

/**
 * A strip of attached pictures followed by an "add" tile while fewer than MAX_COUNT are attached.
 * The callback gets the tapped view: suggest_item_img on the add tile (take a picture, bean null),
 * suggest_item_del on a picture (remove that bean).
 */
public class SuggestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Caps the number of attached pictures before the add tile disappears, and also sets how many
	 * tiles fit across the width.
	 */
	public static final int MAX_COUNT = 4;
	private List<SuggestBean> list;
	private IActionListener<SuggestBean> callback;
	private ImageLoader mImageLoader;
	/**
	 * Side length of every square tile, in pixels.
	 */
	private int size;

	public SuggestAdapter(List<SuggestBean> list, Context context, IActionListener<SuggestBean> callback, int width, int height) {
		this.list = list;
		this.callback = callback;
		mImageLoader = new ImageLoader(context);
		// four square tiles across the screen
		size = (width - DeviceHelper.Dip2Px(context, 50)) / MAX_COUNT;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	@Override
	public int getItemCount() {
		// With 2 pictures there are 3 items, the last being the add tile; with 4 there are just 4.
		// A caller that adds more than MAX_COUNT gets all of them shown with no add tile.
		return list.size() < MAX_COUNT ? list.size() + 1 : list.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggest_item_view, null);
		// RecyclerView.LayoutParams are set here because the view was inflated without a parent;
		// every tile gets the same square size.
		view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
		return new SuggestViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		final SuggestViewHolder holder = (SuggestViewHolder) viewHolder;
		// Positions past the list are the add tile; getItemCount adds at most one, so there is at
		// most one such position.
		if (position >= list.size()) {
			holder.img.setImageResource(R.drawable.discussion_camera);
			holder.del.setVisibility(View.GONE);
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					if (callback != null)
						callback.doAction(v, null, null);
				}
			});
			return;
		}
		final SuggestBean bean = list.get(position);
		// Clears the add-tile click and the previous image, so a reused holder neither starts the
		// camera nor shows an old picture while the new one loads.
		holder.img.setOnClickListener(null);
		holder.img.setImageBitmap(null);
		if (!TextUtils.isEmpty(bean.path)) {
			if (bean.path.startsWith("http"))
				mImageLoader.DisplayImage(bean.path, holder.img, false);
			else
				holder.img.setImageBitmap(PhotoUtil.createBitmap(bean.path, size, size));
		}
		// Shown again because an add-tile binding of this holder may have hidden it.
		holder.del.setVisibility(View.VISIBLE);
		holder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (callback != null)
					callback.doAction(v, bean, null);
			}
		});
	}

	class SuggestViewHolder extends RecyclerView.ViewHolder {
		ImageView img;
		ImageView del;

		SuggestViewHolder(View view) {
			super(view);
			img = (ImageView) view.findViewById(R.id.suggest_item_img);
			del = (ImageView) view.findViewById(R.id.suggest_item_del);
		}
	}
}
