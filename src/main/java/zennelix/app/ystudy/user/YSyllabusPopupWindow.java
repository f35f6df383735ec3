/*
 * A full-width popup menu that inflates a layout with five action rows (share, add, clear,
 * setting, shortcut) and gives the content panel and its six divider lines a normal and a _night
 * background. A tap on any row calls the matching DoActionCallback method and then dismisses the
 * popup. A tap on the root view outside the rows dismisses it without an action, and the menu key
 * does the same while it is showing. The callback is stored when the popup is constructed. The
 * shared onClickListener field is set by its initializer, which Java runs after super() and before
 * the constructor body.
 */
package zennelix.app.ystudy.user;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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

import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class YSyllabusPopupWindow extends PopupWindow {
    /**
     * Inflated root layout: the popup's content view, the target of the key listener, and a
     * dismiss-on-tap area.
     */
    private View view;
    private LinearLayout content, share, add, clear, setting, shortcut;
    private CheckedTextView btnShare, btnAdd, btnClear, btnSetting, btnShortcut;
    private TextView textShare, textAdd, textClear, textSetting, textShortcut;
    private View divideLine1, divideLine2, divideLine3, divideLine4, divideLine5, divideLine6;
    /**
     * Reference to this instance, used by the anonymous listeners to check isShowing() and call
     * dismiss().
     */
    private YSyllabusPopupWindow popupWindow;
    /**
     * Receives the row actions. It comes from the constructor argument and is never null-checked,
     * so a null callback throws on the first row tap.
     */
    private DoActionCallback actionCallback;

    public YSyllabusPopupWindow(Context context, final DoActionCallback callback) {
        super(context);
        actionCallback = callback;
        // Assigned before any listener is attached, so no handler can see a null popupWindow.
        popupWindow = this;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the popup's own width and height (set below) size it
        // rather than any parent's layout params.
        view = inflater.inflate(R.layout.dialog_ysyllabus_more, null);

        content = (LinearLayout) view.findViewById(R.id.ysyllabus_content);
        share = (LinearLayout) view.findViewById(R.id.ysyllabus_share);
        add = (LinearLayout) view.findViewById(R.id.ysyllabus_add);
        clear = (LinearLayout) view.findViewById(R.id.ysyllabus_clear);
        setting = (LinearLayout) view.findViewById(R.id.ysyllabus_setting);
        shortcut = (LinearLayout) view.findViewById(R.id.ysyllabus_shortcut);

        btnShare = (CheckedTextView) view.findViewById(R.id.btn_share);
        btnAdd = (CheckedTextView) view.findViewById(R.id.btn_add);
        btnClear = (CheckedTextView) view.findViewById(R.id.btn_clear);
        btnSetting = (CheckedTextView) view.findViewById(R.id.btn_setting);
        btnShortcut = (CheckedTextView) view.findViewById(R.id.btn_shortcut);
        textShare = (TextView) view.findViewById(R.id.text_share);
        textAdd = (TextView) view.findViewById(R.id.text_add);
        textClear = (TextView) view.findViewById(R.id.text_clear);
        textSetting = (TextView) view.findViewById(R.id.text_setting);
        textShortcut = (TextView) view.findViewById(R.id.text_shortcut);
        divideLine1 = (View) view.findViewById(R.id.ysyllabus_divide_line1);
        divideLine2 = (View) view.findViewById(R.id.ysyllabus_divide_line2);
        divideLine3 = (View) view.findViewById(R.id.ysyllabus_divide_line3);
        divideLine4 = (View) view.findViewById(R.id.ysyllabus_divide_line4);
        divideLine5 = (View) view.findViewById(R.id.ysyllabus_divide_line5);
        divideLine6 = (View) view.findViewById(R.id.ysyllabus_divide_line6);

        // Each call passes a normal and a _night drawable to ActivityBase.setBackgroundResourse,
        // for the content panel and then each of the six divider lines.
        ActivityBase.setBackgroundResourse(content, R.drawable.selector_course_bar_bg, R.drawable.selector_question_bar_bg_night);
        ActivityBase.setBackgroundResourse(divideLine1, R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);
        ActivityBase.setBackgroundResourse(divideLine2, R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);
        ActivityBase.setBackgroundResourse(divideLine3, R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);
        ActivityBase.setBackgroundResourse(divideLine4, R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);
        ActivityBase.setBackgroundResourse(divideLine5, R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);
        ActivityBase.setBackgroundResourse(divideLine6, R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);

        // The root must be focusable in touch mode to receive key events, or the OnKeyListener
        // below would never see the menu key.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
                                  @Override
                                  public boolean onKey(View v, int keyCode, KeyEvent event) {
                                      // the menu key closes the popup
                                      if ((keyCode == KeyEvent.KEYCODE_MENU) && (popupWindow.isShowing())) {
                                          popupWindow.dismiss();
                                          return true;
                                      }

                                      // Returning false leaves every other key, including back, to
                                      // normal handling.
                                      return false;
                                  }
                              }
        );

        // Touches that no row consumes reach the root view and simply close the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the GrowingIO agent before the click is handled.
                VdsAgent.onClick(this,v);
                popupWindow.dismiss();
            }
        });

        // All five rows share one listener that dispatches on the view id. The field initializer
        // has already run at this point, so the listener is non-null.
        share.setOnClickListener(onClickListener);
        add.setOnClickListener(onClickListener);
        clear.setOnClickListener(onClickListener);
        setting.setOnClickListener(onClickListener);
        shortcut.setOnClickListener(onClickListener);

        this.setContentView(view);
        // Spans the full width and is only as tall as the rows need.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Lets the popup window take focus so key events reach its content.
        this.setFocusable(true);
        // A fully transparent background, so only the inflated layout's own backgrounds show.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
    }

    /**
     * Each case calls the callback first and dismisses second, so the action runs while the popup
     * is still showing. An id outside the five cases does nothing and leaves the popup open.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this,v);
            switch (v.getId()) {
                case R.id.ysyllabus_share:
                    actionCallback.doShare();
                    popupWindow.dismiss();
                    break;
                case R.id.ysyllabus_shortcut:
                    actionCallback.doAddShortCut();
                    popupWindow.dismiss();
                    break;
                case R.id.ysyllabus_add:
                    actionCallback.doAdd();
                    popupWindow.dismiss();
                    break;
                case R.id.ysyllabus_setting:
                    actionCallback.doSeting();
                    popupWindow.dismiss();
                    break;
                case R.id.ysyllabus_clear:
                    actionCallback.doClear();
                    popupWindow.dismiss();
                    break;
            }
        }
    };

    /**
     * Implemented by the host. There is one method per row, and each is called from a click
     * handler on the UI thread.
     */
    public interface DoActionCallback {
        public void doAdd();

        public void doSeting();

        public void doClear();

        public void doShare();

        public void doAddShortCut();
    }
}
