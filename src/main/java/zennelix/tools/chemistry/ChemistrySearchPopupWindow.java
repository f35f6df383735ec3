/*
 * Popup that lists a given set of elements sorted by Rank. When searchable is true it adds a text
 * field that jumps to one element by number or name. Both the list adapter and the search button
 * report the chosen element to the caller's listener and then close the popup, and the Menu key
 * closes it while it is showing.
 */
package zennelix.tools.chemistry;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zennelix.app.entity.Chemistry;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.R;

public class ChemistrySearchPopupWindow extends PopupWindow {
    private View view;
    private LinearLayout searchRoot;
    private EditText searchText;
    private TextView searchOk;
    private List<Chemistry> dataResouse;
    private IActionListener<Chemistry> listener;

    public ChemistrySearchPopupWindow(Context context, boolean searchable,
                                      List<Chemistry> cumADP_s,
                                      IActionListener<Chemistry> l) {
        super(context);
        listener = l;
        // Keeps the caller's list rather than a copy, and the sort below reorders it in place.
        dataResouse = cumADP_s;
        Collections.sort(dataResouse, new Comparator<Chemistry>() {

            @Override
            public int compare(Chemistry lhs, Chemistry rhs) {
                // Boxing Rank lets Integer.compareTo order ascending: Ranks 8, 1, 6 come out as 1,
                // 6, 8.
                return Integer.valueOf(lhs.Rank).compareTo(rhs.Rank);
            }
        });
        view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_chemistry_search, null);
        searchRoot = (LinearLayout) view
                .findViewById(R.id.chemistry_search_layout);
        // With searchable false, searchText and searchOk are never assigned and the row takes no
        // space, so only the list can be used.
        if (!searchable) {
            // to hidden
            searchRoot.setVisibility(View.GONE);
        } else {
            searchText = (EditText) view
                    .findViewById(R.id.chemistry_search_text);
            searchOk = (TextView) view.findViewById(R.id.chemistry_search_ok);
            searchOk.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // A non-empty word is compared, ignoring case, with each Rank as text and with
                    // each CName; "6" matches the element whose Rank is 6. The first match in
                    // sorted order is reported, and the popup closes even when nothing matched; an
                    // empty word leaves it open.
                    String word = searchText.getText().toString();
                    if (!StringHelper.IsEmpty(word)) {
                        for (Chemistry cum : dataResouse) {
                            if (word.equalsIgnoreCase("" + cum.Rank)
                                    || word.equalsIgnoreCase(cum.CName)) {
                                listener.doAction(v, cum, null);
                                break;
                            }
                        }
                        dismiss();
                    }
                }
            });
        }
        ListView listView = (ListView) view
                .findViewById(R.id.chemistry_search_listview);
        // Passes null instead of the adapter's arg, then closes the popup.
        listView.setAdapter(new ADP_Chemistry_Search(context, dataResouse, new IActionListener<Chemistry>() {
            @Override
            public void doAction(View view, Chemistry model, Object arg) {
                listener.doAction(view, model, null);
                dismiss();
            }
        }));
        // Focusable in touch mode so the root gets key events; Menu is consumed only while the
        // popup is showing.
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
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
    }
}
