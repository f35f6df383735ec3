package zennelix.app.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.entity.KeyVString;

/**
 * 视图工具
 */
public class ViewHelper {

    /** 用 prefix 加 items 填充下拉框并选中 selectedIndex（含 prefix 的位置） */
    public static void FillSpinner(Context context, Spinner spinner, List<String> items, int selectedIndex, String[] prefix) {
        List<String> all = new ArrayList<String>();
        if (prefix != null)
            for (String p : prefix)
                all.add(p);
        if (items != null)
            all.addAll(items);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, all);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (selectedIndex >= 0 && selectedIndex < all.size())
            spinner.setSelection(selectedIndex);
    }

    /** 以 KeyVString 为项填充下拉框（显示 Value，getSelectedItem 得到 KeyVString），按 animate 选中 selectedIndex */
    public static void FillSpinner(Context context, Spinner spinner, List<KeyVString<String>> items, int selectedIndex, boolean animate) {
        final List<KeyVString<String>> all = items == null ? new ArrayList<KeyVString<String>>() : items;
        ArrayAdapter<KeyVString<String>> adapter = new ArrayAdapter<KeyVString<String>>(context, android.R.layout.simple_spinner_item, all) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return Label(super.getView(position, convertView, parent), position);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return Label(super.getDropDownView(position, convertView, parent), position);
            }

            private View Label(View v, int position) {
                if (v instanceof TextView)
                    ((TextView) v).setText(all.get(position).Value);
                return v;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (selectedIndex >= 0 && selectedIndex < all.size())
            spinner.setSelection(selectedIndex, animate);
    }

    /** 把 view 的高度从 from 动画过渡到 to（像素） */
    public static void animateHeight(final View view, int from, int to, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp == null)
                    return;
                lp.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });
        animator.start();
    }
}
