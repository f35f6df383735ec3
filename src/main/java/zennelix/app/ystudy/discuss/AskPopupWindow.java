/*
 * Shows a full-width popup where the user picks one grade and one subject from rows of
 * CheckedTextView options, starting from the grade and subject passed in. The constructor checks
 * the options whose text matches those starting values and attaches one shared click listener to
 * every option with text and to the OK button. A click records the option's text in the public
 * Grade or Subject field, unchecks every option in that group and checks the clicked one. OK calls
 * the callback with empty arguments and closes the popup only when both fields are non-empty;
 * otherwise it shows a toast, so callers read Grade and Subject from the fields afterwards.
 */
package zennelix.app.ystudy.discuss;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.listener.IActionListener;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.R;

public class AskPopupWindow extends PopupWindow {

    private View view;
    private Context context;
    private IActionListener<String> callback;
    /**
     * Public so the caller can read the choice after the callback fires; the callback itself
     * carries no values.
     */
    public String Grade = "";
    public String Subject = "";
    private LinearLayout ask_root;
    private LinearLayout ask_grade1;
    private LinearLayout ask_grade2;
    private LinearLayout ask_grade3;
    private LinearLayout ask_subject1;
    private LinearLayout ask_subject2;
    private Button ask_ok;

    /**
     * grade and subject must be non-null, because setListener calls equals on them.
     */
    public AskPopupWindow(Context context, String grade, String subject, IActionListener<String> callback) {

        super(context);
        this.context = context;
        this.callback = callback;
        this.Grade = grade;
        this.Subject = subject;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_ask, null);
        ask_root = (LinearLayout) view.findViewById(R.id.ask_root);
        ask_grade1 = (LinearLayout) view.findViewById(R.id.ask_grade1);
        ask_grade2 = (LinearLayout) view.findViewById(R.id.ask_grade2);
        ask_grade3 = (LinearLayout) view.findViewById(R.id.ask_grade3);
        ask_subject1 = (LinearLayout) view.findViewById(R.id.ask_subject1);
        ask_subject2 = (LinearLayout) view.findViewById(R.id.ask_subject2);
        ask_ok = (Button) view.findViewById(R.id.ask_ok);
        // clickListener is a field initializer, so it is already set before this constructor body
        // runs and is non-null here.
        ask_ok.setOnClickListener(clickListener);

        // Grade options span three rows and subject options two; each row's children are matched
        // against the same starting value.
        this.setListener(ask_grade1, Grade);
        this.setListener(ask_grade2, Grade);
        this.setListener(ask_grade3, Grade);
        this.setListener(ask_subject1, Subject);
        this.setListener(ask_subject2, Subject);

        // 设置弹出窗体的View
        this.setContentView(view);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AskPopupAnimation);
        ColorDrawable dw = new ColorDrawable(00000000);
        // 这一句是为了实现弹出PopupWindow后，当点击屏幕其他部分及Back键时PopupWindow会消失的效果
        this.setBackgroundDrawable(dw);

        // 按菜单键时关闭弹出框
        view.setFocusableInTouchMode(true);
        // Returns true only for the menu key while showing, so other keys keep their normal
        // handling.
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                if (keyCode == KeyEvent.KEYCODE_MENU && AskPopupWindow.this.isShowing()) {
                    dismiss();
                    flag = true;
                }
                return flag;
            }
        });
    }

    /**
     * Every child of the row must be a CheckedTextView or the cast fails. The match runs before
     * the empty-text skip, so an empty starting value can check an empty placeholder cell, which
     * still gets no listener.
     */
    private void setListener(LinearLayout layout, String str) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            CheckedTextView textView = (CheckedTextView) layout.getChildAt(i);
            if (str.equals(textView.getText().toString())) {
                textView.setChecked(true);
            }
            if (StringHelper.IsEmpty(textView.getText().toString())) continue;
            textView.setOnClickListener(clickListener);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Stays empty for the OK button, which is not a CheckedTextView.
            String text = "";
            if (v instanceof CheckedTextView) {
                text = ((CheckedTextView) v).getText().toString();
            }
            // The group is found from the parent row's id: a click in any of the three grade rows
            // clears all three, so only one grade can stay checked across rows.
            int pid = ((View) v.getParent()).getId();
            if (pid == R.id.ask_grade1 || pid == R.id.ask_grade2 || pid == R.id.ask_grade3) {
                Grade = text;
                setCheckState(ask_grade1);
                setCheckState(ask_grade2);
                setCheckState(ask_grade3);
            } else if (pid == R.id.ask_subject1 || pid == R.id.ask_subject2) {
                Subject = text;
                setCheckState(ask_subject1);
                setCheckState(ask_subject2);
            }
            // Checking happens after the group is cleared, so the clicked option ends up the only
            // checked one in its group.
            if (v instanceof CheckedTextView) {
                ((CheckedTextView) v).setChecked(true);
            }

            // Both fields must be non-empty, whether they came from the starting values or from
            // clicks; the popup stays open until then.
            if (v.getId() == R.id.ask_ok) {
                if (!StringHelper.IsEmpty(Grade) && !StringHelper.IsEmpty(Subject)) {
                    callback.doAction(null, "", "");
                    dismiss();
                } else {
                    // 请选择年级学科
                    Toast toast = Toast.makeText(context, "请选择年级学科", Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
            }
        }
    };

    /**
     * Unchecks every option in one row; the caller runs it on each row of the group before
     * checking the new choice.
     */
    private void setCheckState(LinearLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            CheckedTextView textView = (CheckedTextView) layout.getChildAt(i);
            if (textView.isChecked()) {
                textView.setChecked(false);
            }
        }
    }
}
