/*
 * A focusable popup holding a white ListView of strings, fed by an AbstractSpinerAdapter subclass
 * made here. refreshData hands the list and the selected index to the adapter. Rows are drawn from
 * getItem, and the row whose position equals the adapter's mSelectItem gets a different text
 * colour. A row tap closes the popup first and then passes the position to the listener given to
 * setItemListener. Both dimensions wrap the list's content.
 */
package zennelix.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import zennelix.app.ui.adapter.AbstractSpinerAdapter;

/**
 * Drop-down list shown under a spinner-like row: a list of strings, the selected one marked;
 * a tap closes it and reports the position.
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private final Context mContext;
    private final AbstractSpinerAdapter<String> mAdapter;
    private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

    public SpinerPopWindow(Context context) {
        super(context);
        mContext = context;
        mAdapter = new AbstractSpinerAdapter<String>(context) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when it is a TextView. Every property is set again on each
                // call, so a recycled row never keeps another row's text or colour.
                TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
                int pad = dp(10);
                // The left padding is one and a half times the others: 15 dp against 10 dp.
                tv.setPadding(pad * 3 / 2, pad, pad, pad);
                tv.setTextSize(15);
                tv.setText(getItem(position));
                tv.setTextColor(position == mSelectItem ? 0xFF2CB5E8 : 0xFF333333);
                return tv;
            }
        };

        ListView listView = new ListView(context);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setBackgroundColor(0xFFFFFFFF);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, with a background drawable set, so a touch outside the
        // popup or Back dismisses it. The drawable is fully transparent, so the list's own white
        // background is what shows.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, mContext.getResources().getDisplayMetrics());
    }

    public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    public void refreshData(List<String> list, int selIndex) {
        mAdapter.refreshData(list, selIndex);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The popup is dismissed before the listener runs, so the listener is free to open
        // something else.
        dismiss();
        if (mItemSelectListener != null) {
            mItemSelectListener.onItemClick(pos);
        }
    }
}
