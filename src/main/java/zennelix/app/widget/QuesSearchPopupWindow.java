/*
 * Builds, in code, a bottom popup for picking a subject and a question type for a question search.
 * The constructor lays out two grids of text cells, each tagged with its key: a subject's EName
 * String, or a type key Integer from SubjectBase.QuesType. Taps in a grid only change
 * pendingSubject or pendingCate and recolour that grid. The confirm button copies them into the
 * public Subject and QuesCate fields and passes Subject to the listener. show resets the pending
 * fields to the choice in force, so an unconfirmed pick is dropped the next time the popup opens.
 */
package zennelix.app.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;

/**
 * Filter of the question search: one subject (by its English name, "" for all) and one question
 * type (0 for all). "确定" stores the choice in Subject and QuesCate and calls the listener with
 * the subject.
 */
public class QuesSearchPopupWindow extends PopupWindow {
    private static final int COLUMNS = 4;
    private static final int CHECKED_COLOR = 0xFF2CB5E8;
    private static final int NORMAL_COLOR = 0xFF333333;

    /**
     * The choice in force; a null subject given to the constructor is stored as "", the key of the
     * first subject cell.
     */
    public String Subject;
    public int QuesCate;

    private final Activity activity;
    private final IActionListener<String> listener;
    /**
     * Picks made since show and not yet confirmed; cancel or an outside dismiss leaves Subject and
     * QuesCate untouched.
     */
    private String pendingSubject;
    private int pendingCate;
    /**
     * Cells of each grid in order, kept so that mark can recolour all of them.
     */
    private final List<TextView> subjectViews = new ArrayList<TextView>();
    private final List<TextView> cateViews = new ArrayList<TextView>();

    public QuesSearchPopupWindow(Activity activity, String subject, int quesCate, IActionListener<String> listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.Subject = subject == null ? "" : subject;
        this.QuesCate = quesCate;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setPadding(dp(12), dp(8), dp(12), dp(8));

        // subjects: "全部" then every subject
        root.addView(title("学科"));
        List<String> subjectKeys = new ArrayList<String>();
        List<String> subjectNames = new ArrayList<String>();
        // Index 0 is the "全部" entry; keys and names are filled in step, so keys[i] belongs to
        // names[i].
        subjectKeys.add("");
        subjectNames.add("全部");
        for (Subject s : SubjectBase.Subject()) {
            subjectKeys.add(s.EName);
            subjectNames.add(s.CName);
        }
        grid(root, subjectNames, subjectKeys.toArray(), subjectViews, true);

        // question types: "全部" then every type
        root.addView(title("题型"));
        SparseArray<String> types = SubjectBase.QuesType();
        List<Object> cateKeys = new ArrayList<Object>();
        List<String> cateNames = new ArrayList<String>();
        // Boxed to an Integer, so the tag equals pendingCate once that is boxed again in mark.
        cateKeys.add(0);
        cateNames.add("全部");
        for (int i = 0; i < types.size(); i++) {
            cateKeys.add(types.keyAt(i));
            cateNames.add(types.valueAt(i));
        }
        grid(root, cateNames, cateKeys.toArray(), cateViews, false);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = button("取消", NORMAL_COLOR);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView ok = button("确定", CHECKED_COLOR);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Committed before dismiss and the callback; the listener gets only the subject
                // and can read QuesCate from this popup.
                Subject = pendingSubject;
                QuesCate = pendingCate;
                dismiss();
                if (QuesSearchPopupWindow.this.listener != null) {
                    QuesSearchPopupWindow.this.listener.doAction(v, Subject, null);
                }
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The ScrollView keeps the lower cells and buttons reachable when the content is taller
        // than the screen.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(root);
        setContentView(scroll);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // platform versions; being transparent, it leaves only root's own background visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /** Shows the filter at the bottom of the activity, marking the choice now in force. */
    public void show() {
        // Starts each showing from the committed choice, then highlights the matching cells.
        pendingSubject = Subject;
        pendingCate = QuesCate;
        mark(subjectViews, pendingSubject);
        mark(cateViews, pendingCate);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void grid(LinearLayout root, List<String> names, final Object[] keys, final List<TextView> views, final boolean isSubject) {
        LinearLayout row = null;
        for (int i = 0; i < names.size(); i++) {
            // A new row opens every COLUMNS cells: with 4 columns, cells 0 to 3 fill row one and
            // cell 4 opens row two.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView tv = button(names.get(i), NORMAL_COLOR);
            tv.setTag(keys[i]);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSubject) {
                        pendingSubject = (String) v.getTag();
                        mark(views, pendingSubject);
                    } else {
                        // Cate tags are Integers from the key array, so this unboxing cast holds.
                        pendingCate = (Integer) v.getTag();
                        mark(views, pendingCate);
                    }
                }
            });
            views.add(tv);
            row.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // fill the last row so the cells keep their width
        while (names.size() % COLUMNS != 0 && row != null && row.getChildCount() < COLUMNS) {
            row.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        }
    }

    private void mark(List<TextView> views, Object key) {
        for (TextView tv : views) {
            // Matching uses equals on the tag. An Integer tag matches an Integer key of the same
            // value but never a String key, so each grid only highlights its own kind.
            tv.setTextColor(tv.getTag().equals(key) ? CHECKED_COLOR : NORMAL_COLOR);
        }
    }

    private TextView title(String text) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextSize(13);
        tv.setTextColor(0xFF999999);
        tv.setPadding(0, dp(8), 0, dp(4));
        return tv;
    }

    private TextView button(String text, int color) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextSize(14);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, dp(10), 0, dp(10));
        return tv;
    }

    private int dp(int v) {
        // Converts dp to pixels for the display's density, truncating: 12 dp at density 2.0 gives
        // 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, activity.getResources().getDisplayMetrics());
    }
}
