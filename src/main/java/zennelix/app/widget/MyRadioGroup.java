/*
 * Keeps at most one RadioButton checked among all RadioButtons at any depth under this layout.
 * Every child added through addView has its subtree walked: id-less buttons get a generated id,
 * and all buttons get one shared check listener. When a button becomes checked, that listener
 * unchecks every other button by a second tree walk and then reports the id to the group listener.
 * mProtectFromCheckedChange is set for the length of that walk, so the unchecks it causes are not
 * handled again.
 */
package zennelix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit inside nested layouts (rows of buttons): checking one
 * unchecks all the others and reports the checked button's id.
 */
public class MyRadioGroup extends LinearLayout {
    /**
     * True only while uncheckOthers runs; the child listener ignores every event while it is set.
     */
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecks fire this listener too; both the flag and isChecked being false filter them
            // out, so only a newly checked button reaches setCheckedId.
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            setCheckedId(buttonView.getId());
        }
    };

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    public MyRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only views already in the child's subtree at this moment are bound, since this addView
        // is the only place bindButtons starts.
        bindButtons(child);
    }

    private void bindButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // uncheck tells buttons apart by id, so each needs one; two buttons sharing an id
            // would both stay checked.
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            // A button that arrives already checked wins and earlier checked buttons are cleared.
            // The listener is attached afterwards, so this does not notify the group listener.
            if (button.isChecked()) {
                uncheckOthers(button.getId());
            }
            button.setOnCheckedChangeListener(mChildListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindButtons(group.getChildAt(i));
            }
        }
    }

    private void setCheckedId(int id) {
        uncheckOthers(id);
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    private void uncheckOthers(int id) {
        mProtectFromCheckedChange = true;
        // Starts from the group itself, so buttons in any nested row are reached.
        uncheck(this, id);
        mProtectFromCheckedChange = false;
    }

    private void uncheck(View view, int keepId) {
        if (view instanceof RadioButton) {
            if (view.getId() != keepId) {
                ((RadioButton) view).setChecked(false);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                uncheck(group.getChildAt(i), keepId);
            }
        }
    }
}
