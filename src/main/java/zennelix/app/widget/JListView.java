/*
 * A ListView that lets the user drag further past its top or bottom edge and carries one footer
 * row with a text label and a progress spinner. Every constructor stores the context and runs the
 * same setup. That setup scales the overscroll limit by screen density and adds the footer in a
 * hidden state. Callers then show the footer with setFooterVisible and change it with
 * updateFooter, which hands the change to a Handler.
 */
package zennelix.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

/**
 * a ListView you can bounce scroll and the ListView footerView
 */
public class JListView extends ListView {

    /**
     * Limit in density-independent units; setup turns it into pixels, e.g. 100 pixels at density
     * 2.0.
     */
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 50;
    private LinearLayout footerView;
    private TextView footerText;
    private ProgressBar footerProgress;
    private Context mContext;
    private int mMaxYOverscrollDistance;
    /**
     * A Handler created without a Looper binds to the thread that builds the view, so updateFooter
     * may be called from other threads while the footer views change on that thread. Messages
     * whose what is not 1 are ignored.
     */
    private Handler updateFooterViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String text = (String) msg.obj;
                    footerText.setText(text);
                    // arg1 goes straight to setVisibility, so the status passed to updateFooter
                    // must be View.VISIBLE, INVISIBLE or GONE.
                    footerProgress.setVisibility(msg.arg1);
                    break;
            }
        }
    };

    public JListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initBounceListView();
    }

    public JListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initBounceListView();
    }

    public JListView(Context context) {
        super(context);
        mContext = context;
        initBounceListView();
    }

    /**
     * init ListView
     */
    private void initBounceListView() {
        // get density
        final DisplayMetrics metrics = mContext.getResources()
                .getDisplayMetrics();
        final float density = metrics.density;

        // The cast truncates to whole pixels, e.g. 50 at density 1.5 gives 75.
        mMaxYOverscrollDistance = (int) (MAX_Y_OVERSCROLL_DISTANCE * density);

        // init footerView
        this.setFooterDividersEnabled(false);
        footerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.view_listview_footer, null);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.pb_footer_progress);
        footerText = (TextView) footerView.findViewById(R.id.tv_footer_text);
        // The footer is registered with the list even while hidden; setFooterVisible only toggles
        // its visibility afterwards.
        footerView.setVisibility(View.GONE);

        ActivityBase.setBackgroundResourse(footerView,
                R.drawable.selector_app_default_bg, R.drawable.selector_app_default_bg_night);
        ActivityBase.setColor(footerText, getResources().getColorStateList(R.color.selector_app_text_color), getResources().getColorStateList(R.color.selector_app_text_color_night));

        // This runs from each constructor, so the footer is added before any adapter can be set.
        addFooterView(footerView);
    }

    /**
     * Sets the footer visibility
     */
    public void setFooterVisible(int visibility) {
        footerView.setVisibility(visibility);
    }

    /**
     * The views are not changed here; a message is queued, so the new text appears only once the
     * handler's thread processes it.
     */
    public void updateFooter(int statue, String text) {
        Message msg = updateFooterViewHandler.obtainMessage();
        msg.what = 1;
        msg.obj = text;
        msg.arg1 = statue;
        updateFooterViewHandler.sendMessage(msg);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical limit is replaced. The horizontal arguments pass through unchanged, so
        // the list may overscroll vertically up to mMaxYOverscrollDistance pixels whatever limit
        // the framework passed in.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX,
                mMaxYOverscrollDistance, isTouchEvent);
    }
}
