/*
 * Binds online wallpaper beans to grid tiles, sizes each tile from the screen width and loads its
 * thumbnail from TUrl through an ImageLoader it owns. The owning fragment sets a busy flag while
 * the grid scrolls, and each bind passes that flag on to DisplayImage. Tapping a tile hands its
 * bean to the supplied listener.
 */
package zennelix.app.ystudy.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.image.cache.ImageLoader;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.DeviceHelper;
import zennelix.app.ystudy.R;

public class SkinOnlineAdapter extends BaseAdapter {
    private List<SkinOnlineBean> list;
    private IActionListener<SkinOnlineBean> callback;
    private Context mcontext;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    /**
     * Set by the fragment from the scroll state and read on every getView.
     */
    private boolean mBusy = false;
    private int width;
    private int height;
    private int panding;

    public SkinOnlineAdapter(Context context, int width, int height, List<SkinOnlineBean> itemlists, IActionListener<SkinOnlineBean> action) {
        super();
        list = itemlists;
        callback = action;
        mcontext = context;

        this.width = width;
        this.height = height;

        // Gap in pixels for 5 dp; four gaps surround the three tiles in a row.
        panding = DeviceHelper.Dip2Px(context, 5);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mImageLoader = new ImageLoader(context);
    }

    public void setFlagBusy(boolean busy) {
        this.mBusy = busy;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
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
        final SkinOnlineBean skinOnlineBean = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_skin, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.skin_item_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Three tiles share the width left after four gaps, and the height is that tile width
        // times 16/9, since (W/27)*16 equals (W/3)*(16/9). Example: a width of 1080 with a 15 px
        // gap leaves 1020, so imgW is 340 and imgH is round(604.44) = 604.
        int imgW = (width - (panding * 4)) / 3;
        int imgH = Math.round((width - (panding * 4)) / 27f * 16);
        holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgH));

        if (!this.mBusy) {
            mImageLoader.DisplayImage(skinOnlineBean.TUrl, holder.imageView, false);
        } else {
            mImageLoader.DisplayImage(skinOnlineBean.TUrl, holder.imageView, true);
        }

        // A new listener is set on every bind because a recycled view must point at the bean it
        // now shows, not the one it first held.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the GrowingIO agent before the callback runs.
                VdsAgent.onClick(this, v);
                if (callback != null) {
                    callback.doAction(v, skinOnlineBean, null);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
    }
}
