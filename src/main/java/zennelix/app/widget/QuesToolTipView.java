/*
 * Builds, through Builder, a full-screen dimming overlay with a white panel of tool cells along
 * its bottom, four to a row. show attaches the overlay to the activity's decor view on first use,
 * fades it in and slides the panel up. hide fades it and slides it out, and sets it GONE when the
 * fade ends. A tap on the dim area hides the overlay, and a tap on a labelled cell also passes
 * that cell's index to the listener. isShow guards both calls, so repeated show or hide calls do
 * nothing.
 */
package zennelix.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The "more" panel of the question, paper and report screens: a dimming layer over the activity
 * with a grid of tool buttons (four to a row) that slides up from the bottom. A tap on a button
 * hides the panel and reports the button's index; empty labels are blank cells.
 */
public class QuesToolTipView extends FrameLayout {
    private static final int COLUMNS = 4;
    private static final int DURATION = 200;

    /**
     * Set by Builder.init after build and may stay null, in which case cell taps only hide the
     * panel.
     */
    private OnCheckTextViewClickListener onCheckTextViewClickListener;
    private LinearLayout panel;
    private boolean isShow;

    public interface OnCheckTextViewClickListener {
        void onClick(int buttonIndex);
    }

    /**
     * Private, so instances come from Builder.init, which always runs build before returning; that
     * context is an Activity, which show relies on when it casts it.
     */
    private QuesToolTipView(Context context) {
        super(context);
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void build(int[] drawables, int[] drawablesClick, String[] strings) {
        Context context = getContext();
        setBackgroundColor(0x66000000);
        // Starts hidden; show makes it visible.
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFFFFFFF);
        panel.setPadding(0, dp(10), 0, dp(10));
        // taps on the panel itself must not close it
        panel.setClickable(true);

        // A null label array gives an empty panel with no rows.
        int count = strings == null ? 0 : strings.length;
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                panel.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(12);
            cell.setTextColor(0xFF333333);
            cell.setPadding(0, dp(10), 0, dp(10));
            cell.setCompoundDrawablePadding(dp(6));
            // A null label counts as empty, which gives a blank cell that takes no taps.
            String text = strings[i] == null ? "" : strings[i];
            cell.setText(text);
            // Either icon array may be null or shorter than the labels; a missing entry or 0 means
            // no icon.
            int res = drawables != null && i < drawables.length ? drawables[i] : 0;
            if (res != 0) {
                Drawable icon = buttonDrawable(res, drawablesClick != null && i < drawablesClick.length ? drawablesClick[i] : 0);
                cell.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            }
            if (text.length() > 0) {
                // The index is the position in strings, so blank cells still count: with one blank
                // cell first, the third labelled cell reports 3.
                final int index = i;
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hide();
                        if (onCheckTextViewClickListener != null) {
                            onCheckTextViewClickListener.onClick(index);
                        }
                    }
                });
            }
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // Bottom gravity pins the panel to the overlay's lower edge.
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private Drawable buttonDrawable(int res, int resClick) {
        Drawable normal = getResources().getDrawable(res);
        if (resClick == 0) {
            return normal;
        }
        StateListDrawable states = new StateListDrawable();
        // The pressed state goes first because StateListDrawable uses the first state that
        // matches, and the empty set matches every state.
        states.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(resClick));
        states.addState(new int[]{}, normal);
        return states;
    }

    public void show() {
        if (isShow) {
            return;
        }
        isShow = true;
        // Attached to the decor view with full size, so the dim layer covers the whole window;
        // after hide it stays attached, only GONE.
        if (getParent() == null) {
            ViewGroup decorView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            decorView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setVisibility(VISIBLE);
        bringToFront();
        ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(DURATION).start();
        // Before the first layout the panel height is 0, so 200 dp is used as the starting offset.
        int h = panel.getHeight() > 0 ? panel.getHeight() : dp(200);
        ObjectAnimator.ofFloat(panel, "translationY", h, 0f).setDuration(DURATION).start();
    }

    public void hide() {
        if (!isShow) {
            return;
        }
        isShow = false;
        ObjectAnimator fade = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).setDuration(DURATION);
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Checked again because show may have run during the fade, and then the overlay
                // must stay visible.
                if (!isShow) {
                    setVisibility(GONE);
                }
            }
        });
        fade.start();
        // Slides down by the panel's height, which is known by now because the panel has been laid
        // out while shown.
        ObjectAnimator.ofFloat(panel, "translationY", 0f, panel.getHeight()).setDuration(DURATION).start();
    }

    public boolean isShow() {
        return isShow;
    }

    public static class Builder {
        private int[] drawables;
        private int[] drawablesClick;
        private String[] strings;
        private OnCheckTextViewClickListener listener;

        public Builder() {
        }

        /** drawables: the icons; drawablesClick: the pressed icons or null; strings: the labels. */
        public Builder subButtons(int[] drawables, int[] drawablesClick, String[] strings) {
            this.drawables = drawables;
            this.drawablesClick = drawablesClick;
            this.strings = strings;
            return this;
        }

        public Builder onButtonClick(OnCheckTextViewClickListener listener) {
            this.listener = listener;
            return this;
        }

        public QuesToolTipView init(Activity activity) {
            QuesToolTipView view = new QuesToolTipView(activity);
            view.build(drawables, drawablesClick, strings);
            view.onCheckTextViewClickListener = listener;
            return view;
        }
    }
}
