/*
 * Fills a list of assistive-menu rows, one per MenuBean, each showing the bean's icon and name.
 * getView reuses a recycled row through the Hooker stored in its tag and reapplies the row
 * background. It then binds the item at that position and installs a click listener that hands the
 * view and that bean to the IActionListener, with a null extra argument.
 */
package zennelix.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.entity.MenuBean;
import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class ADP_Assistive_Menu extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<MenuBean> list;
    private IActionListener<MenuBean> listener;

    /**
     * Holds the icon and text views found in a freshly inflated row so recycled rows skip
     * findViewById; it is kept as the row's tag.
     */
    class Hooker {
        public ImageView menuIcon;
        public TextView menuText;
    }

    /*
     * 构造方法
     */
    public ADP_Assistive_Menu(Context context, List<MenuBean> list,
                              IActionListener<MenuBean> listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView, which index the list directly,
        // are not reached for it.
        return list != null ? list.size() : 0;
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
        Hooker holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.menu_item, null);
            holder = new Hooker();
            holder.menuIcon = (ImageView) convertView
                    .findViewById(R.id.menu_item_image);
            holder.menuText = (TextView) convertView
                    .findViewById(R.id.menu_item_text);
            convertView.setTag(holder);
        } else {
            holder = (Hooker) convertView.getTag();
        }
        // Runs on every bind, recycled rows included, and passes the same selector for both
        // drawable arguments.
        ActivityBase.setBackgroundResourse(convertView,
                R.drawable.selector_assistive_menu_item,
                R.drawable.selector_assistive_menu_item);
        final MenuBean menuBean = list.get(position);
        holder.menuIcon.setImageResource(menuBean.itemIcon);
        holder.menuText.setText(menuBean.itemName);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The listener may be null, and taps then do nothing.
                if (listener != null) {
                    listener.doAction(v, menuBean, null);
                }
            }
        });
        return convertView;
    }
}
