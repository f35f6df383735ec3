/*
 * Adapter that shows a fixed array of symbol strings as tappable buttons on the search screen.
 * getView reuses rows through a ViewHolder and applies the day or night button background and the
 * text size given to the constructor. Each tap is reported to the listener with the symbol and
 * false as the extra value.
 */
package zennelix.tools;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

/**
 * 搜索界面-常用字符
 *
 */

public class ADP_Search_Symbol extends BaseAdapter {
    private String[] mAppList;
    private LayoutInflater mInflater;
    private IActionListener<String> mListener;
    private float mtextSize;
    private Activity mActivity;

    public ADP_Search_Symbol(float textSize, Activity activity, String[] appList,
                             IActionListener<String> iActionListener) {
        mAppList = appList;
        mListener = iActionListener;
        mtextSize = textSize;
        mActivity = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The array's length is the number of buttons. Each position maps straight to one symbol
        // and also serves as the item id.
        return mAppList.length;
    }

    @Override
    public Object getItem(int position) {
        return mAppList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adp_search_symbol, null);
            holder.letter = (TextView) convertView
                    .findViewById(R.id.search_symbol);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //字母背景
        ActivityBase.setBackgroundResourse(holder.letter,
                R.drawable.selector_search_btn_bg,
                R.drawable.selector_search_btn_bg_night);

        final String model = mAppList[position];
        holder.letter.setText(model);
        holder.letter.setTextSize(mtextSize);
        // The click listener is set again on every bind, so a recycled view reports its current
        // symbol rather than the one it first showed.
        holder.letter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.doAction(v, model, false);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView letter;
    }
}
