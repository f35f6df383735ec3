/*
 * Menu popup with seven text items that forwards a tap on any of them to the caller's listener and
 * then closes itself. The listener receives only the tapped view, with null model and arg, and
 * must tell the items apart by view id. Each item gets the theme's selectable item background, and
 * the Menu key also closes the popup while it is showing.
 */
package zennelix.tools.chemistry;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.R;

public class ChemistrySettingPopupWindow extends PopupWindow {

    private View view;
    /**
     * Resource id taken from the theme's selectableItemBackground attribute and shared by all
     * seven items.
     */
    private int mBackground;
    private final TypedValue mTypedValue = new TypedValue();
    private IActionListener<View> listener;

    @SuppressWarnings("deprecation")
    public ChemistrySettingPopupWindow(Context context, IActionListener<View> l) {
        super(context);
        listener = l;
        // Resolving with resolveRefs set to true follows attribute references down to a resource
        // id that setBackgroundResource can apply.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground,
                mTypedValue, true);
        mBackground = mTypedValue.resourceId;
        view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_chemistry_setting, null);
        TextView chemistrySearch = (TextView) view
                .findViewById(R.id.chemistry_search);
        TextView chemistryCategory = (TextView) view
                .findViewById(R.id.chemistry_category);
        TextView chemistrySolubility = (TextView) view
                .findViewById(R.id.chemistry_solubility);
        TextView chemistryHuaheJia = (TextView) view
                .findViewById(R.id.chemistry_huahejia);
        TextView chemistryKoujue = (TextView) view
                .findViewById(R.id.chemistry_koujue);
        TextView chemistryMessage = (TextView) view
                .findViewById(R.id.chemistry_message);
        TextView chemistryBack = (TextView) view
                .findViewById(R.id.chemistry_back);
        // All seven items share one listener, which reads the tapped item from the view's id.
        chemistrySearch.setOnClickListener(clickListener);
        chemistryCategory.setOnClickListener(clickListener);
        chemistrySolubility.setOnClickListener(clickListener);
        chemistryHuaheJia.setOnClickListener(clickListener);
        chemistryKoujue.setOnClickListener(clickListener);
        chemistryMessage.setOnClickListener(clickListener);
        chemistryBack.setOnClickListener(clickListener);

        // The same background resource goes on every item, so each gets the theme's touch
        // feedback.
        chemistrySearch.setBackgroundResource(mBackground);
        chemistryCategory.setBackgroundResource(mBackground);
        chemistrySolubility.setBackgroundResource(mBackground);
        chemistryHuaheJia.setBackgroundResource(mBackground);
        chemistryKoujue.setBackgroundResource(mBackground);
        chemistryMessage.setBackgroundResource(mBackground);
        chemistryBack.setBackgroundResource(mBackground);

        // Focusable in touch mode so the root view receives key events; only Menu is consumed, and
        // only while showing.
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

    /**
     * Every case makes the same call, so the switch only limits forwarding to the seven known ids;
     * any other id still reaches the dismiss below.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(final View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.chemistry_search:// search
                    listener.doAction(v, null, null);
                    break;
                case R.id.chemistry_category:
                    listener.doAction(v, null, null);
                    break;
                case R.id.chemistry_solubility:
                    listener.doAction(v, null, null);
                    break;
                case R.id.chemistry_huahejia:
                    listener.doAction(v, null, null);
                    break;
                case R.id.chemistry_koujue:
                    listener.doAction(v, null, null);
                    break;
                case R.id.chemistry_message:
                    listener.doAction(v, null, null);
                    break;
                case R.id.chemistry_back:
                    listener.doAction(v, null, null);
                    break;
            }
            // Runs after the listener, so whatever the caller shows in response opens before this
            // popup closes; it closes on every click, whichever item was tapped.
            ChemistrySettingPopupWindow.this.dismiss();
        }

    };
}
