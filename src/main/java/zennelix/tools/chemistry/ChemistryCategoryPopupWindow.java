/*
 * Popup that lists eleven fixed element category names; tapping one passes that name to the
 * caller's listener and then closes the popup. The names are shown through ADP_Chemistry_Category,
 * and the Menu key also closes the popup while it is showing.
 */
package zennelix.tools.chemistry;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.R;

public class ChemistryCategoryPopupWindow extends PopupWindow {
    private View view;
    private List<String> dataResouse;
    private IActionListener<String> listener;

    public ChemistryCategoryPopupWindow(Context context,
                                        IActionListener<String> l) {
        super(context);
        listener = l;
        // The strings reach the caller unchanged, so each must equal an element's DGroup text
        // exactly for the activity's filter to find any elements.
        dataResouse = new ArrayList<>();
        dataResouse.add("非金属");
        dataResouse.add("碱金属");
        dataResouse.add("稀有气体");

        dataResouse.add("碱土金属");
        dataResouse.add("过渡元素");
        dataResouse.add("类金属");

        dataResouse.add("卤素");
        dataResouse.add("镧系元素");
        dataResouse.add("锕系元素");
        dataResouse.add("待确认化学特性");
        dataResouse.add("主族金属");

        view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_chemistry_category, null);
        ListView listView = (ListView) view
                .findViewById(R.id.chemistry_category_listview);
        listView.setAdapter(new ADP_Chemistry_Category(context, dataResouse, new IActionListener<String>() {
            @Override
            public void doAction(View view, String model, Object arg) {
                // The caller's listener runs before dismiss, so a popup it opens is shown while
                // this one is still up.
                listener.doAction(view, model, arg);
                dismiss();
            }
        }));
        // The root must be focusable in touch mode to receive key events; only Menu is consumed,
        // and other keys return false and pass on.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.ChemistryAnimation);
        // A fully transparent background (alpha 0), so only the inflated layout draws.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
    }
}
