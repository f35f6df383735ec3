/*
 * Adapts a list of SkinLocalBean to a grid and reuses cells by storing the ImageView in the view's
 * tag. Cell size is worked out in every getView from the width passed to the constructor and a 5dp
 * padding, so the caller must pass the grid's full pixel width. Listeners are reset on each bind,
 * so a reused cell never keeps the add-tile or wallpaper behaviour of its previous position.
 */
package zennelix.app.ystudy.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.listener.IActionListener;
import zennelix.app.util.DeviceHelper;
import zennelix.app.ystudy.R;

/**
 * Grid adapter for the local wallpapers, in the same 9:16 cells as SkinOnlineAdapter. The callback's
 * last argument says what was done: "3" the add tile was tapped, "2" a wallpaper was long-pressed
 * (delete), "1" a wallpaper was tapped (apply).
 */
public class SkinLocalAdapter extends BaseAdapter {
	private List<SkinLocalBean> list;
	private IActionListener<SkinLocalBean> callback;
	private LayoutInflater mInflater;
	/**
	 * Total pixel width the three columns and their padding must share.
	 */
	private int width;
	/**
	 * 5dp in pixels. It is counted four times across the row: two outer edges and two gaps between
	 * the three columns.
	 */
	private int panding;

	public SkinLocalAdapter(Context context, int width, int height, List<SkinLocalBean> itemlists, IActionListener<SkinLocalBean> action) {
		super();
		list = itemlists;
		callback = action;
		this.width = width;
		panding = DeviceHelper.Dip2Px(context, 5);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SkinLocalBean skinLocal = list.get(position);
		ImageView imageView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_skin, null);
			imageView = (ImageView) convertView.findViewById(R.id.skin_item_img);
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		// three columns, each 9:16
		int imgW = (width - (panding * 4)) / 3;
		int imgH = Math.round((width - (panding * 4)) / 27f * 16);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgH));
		imageView.setImageBitmap(skinLocal.bitmap);

		// A null or empty path marks the add tile, which reports "3" on tap and takes no long
		// press.
		final boolean addTile = TextUtils.isEmpty(skinLocal.path);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (callback != null)
					callback.doAction(v, skinLocal, addTile ? "3" : "1");
			}
		});
		if (addTile) {
			// The long-click listener is cleared so a cell reused from a wallpaper cannot report a
			// delete for the add tile.
			convertView.setOnLongClickListener(null);
		} else {
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (callback != null)
						callback.doAction(v, skinLocal, "2");
					// Returning true consumes the long press, so the tap listener does not also
					// fire and apply the wallpaper.
					return true;
				}
			});
		}
		return convertView;
	}
}
