/*
 * A Toolbar subclass that inflates one of three title layouts into itself and exposes the inflated
 * child views to callers. The layout is chosen by two boolean styled attributes, which are read
 * once during construction. The boom layout carries a ToolTipView menu button, the arrow layout
 * has a clickable arrow beside the title, and the default layout has a right text and a spinner.
 * Fields for views that are not in the chosen layout stay null. After construction, callers set
 * text, click handlers and skin colors through the public methods.
 */
package zennelix.app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class TitleView extends Toolbar {
    private boolean showArrow;
    private boolean showBoom;

    private TextView title_view_middle;
    private ImageView title_view_arrow;

    private TextView title_view_right;
    private Spinner title_view_spinner;
    private ToolTipView menuButton;
    private int mBackground;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void init(Context context, AttributeSet attrs) {
        // Reads the TitleView styleable by position: index 0 becomes showBoom and index 1 becomes
        // showArrow, both defaulting to false. The array is recycled in finally, so it is released
        // even if a read throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleView, 0, 0);

        if (typedArray != null) {
            try {
                showBoom = typedArray.getBoolean(0, false);
                showArrow = typedArray.getBoolean(1, false);
            } finally {
                typedArray.recycle();
            }
        }

        // Every variant gets the same back icon as the Toolbar navigation icon.
        this.setNavigationIcon(R.drawable.title_back_normal);

        // 确定水波纹效果的资源ID
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectableItemBackground to a resource id, following references, so
        // the right text views can use it as their touch-feedback background.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
        mBackground = outValue.resourceId;

        // showBoom is tested first, so when both attributes are true the boom layout wins and the
        // arrow layout is never inflated.
        if (showBoom) {
            View view = LayoutInflater.from(context).inflate(R.layout.title_boom_view, this, true);
            title_view_middle = (TextView) view.findViewById(R.id.title_view_middle);
            menuButton = (ToolTipView) view.findViewById(R.id.title_view_menu);
        } else if (showArrow) {
            View view = LayoutInflater.from(context).inflate(R.layout.title_arrow_view, this, true);
            title_view_middle = (TextView) view.findViewById(R.id.title_view_middle);
            title_view_arrow = (ImageView) view.findViewById(R.id.title_view_arrow);
            title_view_right = (TextView) view.findViewById(R.id.title_view_right);
            title_view_right.setBackgroundResource(mBackground);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.title_view, this, true);
            title_view_middle = (TextView) view.findViewById(R.id.title_view_middle);
            title_view_right = (TextView) view.findViewById(R.id.title_view_right);
            title_view_right.setBackgroundResource(mBackground);
            // The spinner exists only in this default layout; in the other two branches
            // title_view_spinner stays null.
            title_view_spinner = (Spinner) findViewById(R.id.title_view_spinner);
        }
    }

    /**
     * Applies paired background and text color resources through the ActivityBase helpers. The
     * spinner gets a transparent background only when the default layout was inflated.
     */
    public void setSkin() {
        ActivityBase.setBackgroundResourse(this, R.drawable.toolbar_bg, R.drawable.toolbar_bg_night);
        ActivityBase.setColor(title_view_middle, getResources().getColorStateList(R.color.app_wtite_text_color), getResources().getColorStateList(R.color.app_night_text_color));
        ActivityBase.setColor(title_view_right, getResources().getColorStateList(R.color.app_wtite_text_color), getResources().getColorStateList(R.color.app_night_text_color));
        if (title_view_spinner != null) {
            title_view_spinner.setBackgroundResource(android.R.color.transparent);
        }
    }

    public void setTitleText(String text) {
        // Clears the Toolbar's built-in title so that only the centered middle TextView shows
        // text.
        setTitle("");
        title_view_middle.setText(text);
    }

    public void setTitleClick(View.OnClickListener onClickListener) {
        title_view_middle.setOnClickListener(onClickListener);
        // The arrow is non-null only in the arrow layout, where tapping it fires the same listener
        // as tapping the title.
        if (title_view_arrow != null) {
            title_view_arrow.setOnClickListener(onClickListener);
        }
    }

    public void setRightText(String text) {
        title_view_right.setText(text);
    }

    public TextView getRightText() {
        return title_view_right;
    }

    public Spinner getTitleSpinner() {
        // Swaps the right slot: the spinner becomes visible and the right text is removed from
        // layout, so calling this getter switches the title bar into spinner mode.
        title_view_spinner.setVisibility(View.VISIBLE);
        title_view_right.setVisibility(View.GONE);
        return title_view_spinner;
    }

    public ToolTipView getMenuButton() {
        return menuButton;
    }

    public ImageView getArrowView() {
        return title_view_arrow;
    }
}
