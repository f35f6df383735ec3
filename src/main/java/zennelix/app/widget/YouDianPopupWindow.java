/*
 * Shows a popup in which the user picks a YouDian reward amount from CheckedTextView options laid
 * out in two LinearLayout rows. A hint shows the user's YouDian balance minus the picked amount.
 * setListener wires each numeric option the balance can cover to the shared clickListener,
 * pre-checks the option matching the passed amount and disables the rest. clickListener keeps a
 * single selection across both rows, updates YPoint and the hint, and handles the OK and cancel
 * buttons. Callers read the chosen amount from the public YPoint field, because OK calls the
 * callback with empty arguments.
 */
package zennelix.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.bill.AppEntity;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class YouDianPopupWindow extends PopupWindow {
    private Context context;
    private View view;
    private TextView title;
    private TextView hink;
    private LinearLayout youdian1;
    private LinearLayout youdian2;
    private TextView cancel;
    private TextView ok;
    private IActionListener<String> callback;

    /**
     * The selected amount as text. It must parse as an integer wherever the hint is rebuilt.
     */
    public String YPoint = "";

    public YouDianPopupWindow(Context context, String youdian, IActionListener<String> callback) {
        super(context);

        this.context = context;
        this.callback = callback;
        this.YPoint = youdian;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.dialog_youdian, null);
        title = (TextView) view.findViewById(R.id.dialog_youdian_title);
        hink = (TextView) view.findViewById(R.id.dialog_youdian_hink);
        // youdian must be a numeric string, because Integer.parseInt throws on anything else,
        // including an empty string. Example: a balance of 30 with youdian "10" shows 20.
        hink.setText(Html.fromHtml("剩余优点：<font color='#FFAF45'>" + (AppEntity.getInstance().User.YouDian - Integer.parseInt(YPoint)) + "</font><br/>悬赏越多，围观群众也越多哦！"));

        youdian1 = (LinearLayout) view.findViewById(R.id.dialog_youdian_view1);
        youdian2 = (LinearLayout) view.findViewById(R.id.dialog_youdian_view2);

        setListener(youdian1, YPoint);
        setListener(youdian2, YPoint);

        cancel = (TextView) view.findViewById(R.id.dialog_youdian_cancel);
        ok = (TextView) view.findViewById(R.id.dialog_youdian_ok);

        cancel.setOnClickListener(clickListener);
        ok.setOnClickListener(clickListener);

        //日间/夜间样式
        ActivityBase.setBackgroundResourse(title, R.drawable.selector_dialog_update_title_bg, R.drawable.selector_dialog_update_title_bg_night);

        ActivityBase.setBackgroundResourse(view.findViewById(R.id.dialog_youdian_top_line), R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);
        ActivityBase.setBackgroundResourse(view.findViewById(R.id.dialog_youdian_middle_line), R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);
        ActivityBase.setBackgroundResourse(view.findViewById(R.id.dialog_youdian_bottom_line), R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);

        ActivityBase.setBackgroundResourse(cancel, R.drawable.selector_dialog_btn_left_bg, R.drawable.selector_dialog_btn_left_bg_night);
        ActivityBase.setBackgroundResourse(ok, R.drawable.selector_dialog_btn_right_bg, R.drawable.selector_dialog_btn_right_bg_night);

        ActivityBase.setColor(cancel, context.getResources().getColorStateList(R.color.selector_dialog_btn_text_color), context.getResources().getColorStateList(R.color.selector_dialog_btn_text_color_night));
        ActivityBase.setColor(ok, context.getResources().getColorStateList(R.color.selector_dialog_btn_text_color), context.getResources().getColorStateList(R.color.selector_dialog_btn_text_color_night));


        // Lets the content view take focus so that its key listener receives the Menu key.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Menu key dismisses, and only while the popup is showing; every other
                // key returns false and is handled normally.
                if ((keyCode == KeyEvent.KEYCODE_MENU)
                        && isShowing()) {
                    YouDianPopupWindow.this.dismiss();
                    return true;
                }
                return false;
            }
        });

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);

        // The literal is octal zero, so the background is a fully transparent colour.
        ColorDrawable dw = new ColorDrawable(0000000000);
        this.setBackgroundDrawable(dw);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            // Passes the click to the GrowingIO agent before any handling.
            VdsAgent.onClick(this, v);
            String text = "";
            if (v instanceof CheckedTextView) {
                text = ((CheckedTextView) v).getText().toString();
            }

            // Options are recognised by the id of their parent row, not their own id; OK and
            // cancel are matched by their own ids further down.
            int id = ((View) v.getParent()).getId();
            if (id == R.id.dialog_youdian_view1 || id == R.id.dialog_youdian_view2) {
                // The text is numeric here, because setListener attaches this listener only to
                // options whose text is non-empty and parsed as an integer.
                YPoint = text;
                hink.setText(Html.fromHtml("剩余优点：<font color='#FFAF45'>" + (AppEntity.getInstance().User.YouDian - Integer.parseInt(YPoint)) + "</font><br/>悬赏越多，围观群众也越多哦！"));
                // Both rows are cleared before the clicked option is checked below, so exactly one
                // option stays selected.
                setCheckState(youdian1);
                setCheckState(youdian2);
            }

            if (v instanceof CheckedTextView) {
                ((CheckedTextView) v).setChecked(true);
            }


            if (v.getId() == R.id.dialog_youdian_ok) {
                // The callback receives only empty values; the selection is held in YPoint.
                callback.doAction(null, "", "");
                YouDianPopupWindow.this.dismiss();
            }

            if (v.getId() == R.id.dialog_youdian_cancel) {
                YouDianPopupWindow.this.dismiss();
            }

        }
    };

    /**
     * Every child of the row must be a CheckedTextView, or the cast throws.
     */
    private void setCheckState(LinearLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            CheckedTextView chv = ((CheckedTextView) layout.getChildAt(i));
            if (chv.isChecked()) {
                chv.setChecked(false);
            }
        }
    }

    /**
     * Example: with a balance of 30 and options 10, 20 and 50, the first two get the listener and
     * 50 is disabled; if youdian is "20", that option starts checked. Options with empty text are
     * skipped and stay inert.
     */
    private void setListener(LinearLayout layout, String youdian) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            CheckedTextView chv = ((CheckedTextView) layout.getChildAt(i));

            if (StringHelper.IsEmpty(chv.getText().toString())) {
                continue;
            }

            int lyt = Integer.parseInt(chv.getText().toString());
            if (AppEntity.getInstance().User.YouDian >= lyt) {
                chv.setOnClickListener(clickListener);

                // Compares against the integer's plain decimal form, so a preset such as "020"
                // would not match 20.
                if (youdian.equals(lyt + "")) {
                    chv.setChecked(true);
                }
            } else {
                chv.setEnabled(false);
            }
        }
    }
}
