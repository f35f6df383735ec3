/*
 * Compound search bar that inflates search_view into this centered horizontal LinearLayout and
 * keeps its edit field, search icon and back icon. Callers drive the query, hint and focus through
 * thin delegates, attach clicks to the icons, and call setSkin to pick day or night backgrounds
 * and text colour via ActivityBase.
 */
package zennelix.app.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class SearchView extends LinearLayout {

    private ClearableEditText editText;
    private ImageView imageView, search_view_back;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // With attachToRoot true the layout's children join this view directly, so the ids below
        // must exist in search_view or the casts yield null.
        View view = LayoutInflater.from(context).inflate(R.layout.search_view, this, true);
        editText = (ClearableEditText) view.findViewById(R.id.search_view_edit_text);
        imageView = (ImageView) view.findViewById(R.id.search_view_iamge);
        search_view_back = (ImageView) view.findViewById(R.id.search_view_back);
    }

    /**
     * Focusability is restored before requestFocus, which has no effect on a view that cannot take
     * focus, such as one after setEnabled(false).
     */
    public void setFocus() {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    public void setImageViewOnclickListener(OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }

    public ImageView getBackImageView() {
        return search_view_back;
    }

    public ImageView getSearchImageView() {
        return imageView;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Only false is acted on: the field stops taking focus and TYPE_NULL stops typed input;
     * setFocus can restore focusability but not the input type.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            editText.setFocusable(false);
            editText.setInputType(InputType.TYPE_NULL);
        }
    }

    public void setSkin() {
        ActivityBase.setBackgroundResourse(this, R.drawable.tab_layout_bg, R.drawable.tab_layout_bg_night);
        ActivityBase.setBackgroundResourse(editText, R.drawable.app_edit_text_bg, R.drawable.app_edit_text_bg_night);
        ActivityBase.setColor(editText, getResources().getColorStateList(R.color.app_black_text_color), getResources().getColorStateList(R.color.app_night_text_color));

    }
}
