/*
 * Builds its whole view tree in code when constructed: rows of course choices, a text box with a
 * confirm button, and a clear row. Every choice ends in select, which passes its text to the
 * callback and dismisses the window. The content is measured once at a fixed width, and that size
 * becomes the window size.
 */
package zennelix.app.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Picker for one cell of the course schedule: a grid of course names, a box for a name of the
 * user's own and a "clear" choice. The chosen text (empty when cleared) goes to the callback.
 * Its size is fixed when built, so a caller can place it by getWidth()/getHeight().
 */
public class CoursePopupWindow extends PopupWindow {
    /**
     * Shown in this order, filled row by row; 16 names at 4 per row give 4 full rows.
     */
    private static final String[] COURSES = {"语文", "数学", "英语", "物理", "化学", "生物", "政治", "历史",
            "地理", "音乐", "美术", "体育", "信息", "科学", "自习", "班会"};
    /**
     * With a count not divisible by this, the shorter last row's cells would share the row and
     * come out wider.
     */
    private static final int COLUMNS = 4;

    private final Activity activity;
    private final ActionCallback callback;

    public interface ActionCallback {
        void doSelect(String result);
    }

    public CoursePopupWindow(Activity activity, ActionCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setPadding(dp(8), dp(8), dp(8), dp(8));

        LinearLayout row = null;
        for (int i = 0; i < COURSES.length; i++) {
            // A row is started at index 0 and every multiple of COLUMNS, so row is never null when
            // used below.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Width 0 with weight 1 splits each row equally among its cells.
            row.addView(choice(COURSES[i], COURSES[i], 0xFF333333), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        // a name of one's own
        LinearLayout custom = new LinearLayout(activity);
        custom.setOrientation(LinearLayout.HORIZONTAL);
        custom.setGravity(Gravity.CENTER_VERTICAL);
        final EditText input = new EditText(activity);
        input.setHint("其他课程");
        input.setSingleLine(true);
        input.setTextSize(14);
        custom.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView ok = new TextView(activity);
        ok.setText("确定");
        ok.setTextSize(14);
        ok.setTextColor(0xFF2CB5E8);
        ok.setPadding(dp(12), dp(8), dp(12), dp(8));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or space-only input is ignored and the window stays open.
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    select(text);
                }
            }
        });
        custom.addView(ok);
        root.addView(custom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Full-width row below the custom box; its empty result lets the callback tell clearing
        // from a chosen course.
        root.addView(choice("清空", "", 0xFFFF5A5A), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        // At most 300dp and never wider than the screen; e.g. on a 720px screen at density 3,
        // 900px is capped to 720.
        int width = Math.min(dp(300), activity.getResources().getDisplayMetrics().widthPixels);
        // Unspecified height yields the height the content needs at that width, known before the
        // window is ever shown.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setWidth(width);
        setHeight(root.getMeasuredHeight());
        // Focusable lets the EditText take keyboard input; with outside touch and the transparent
        // background, a tap outside closes the window.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private TextView choice(String label, final String result, int color) {
        TextView tv = new TextView(activity);
        tv.setText(label);
        tv.setTextSize(14);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, dp(10), 0, dp(10));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(result);
            }
        });
        return tv;
    }

    private void select(String result) {
        if (callback != null) {
            callback.doSelect(result);
        }
        // Dismisses after the callback, so the callback runs while the window is still showing.
        dismiss();
    }

    private int dp(int v) {
        // The int cast rounds down; e.g. 8dp at density 1.5 is 12px and 300dp at 2.75 is 825px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, activity.getResources().getDisplayMetrics());
    }
}
