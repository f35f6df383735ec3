/*
 * A ListView whose touch handling turns vertical drags into two sizes: the height of a header box
 * and the bottom margin under a footer hint. On release, onTouchEvent decides whether to start a
 * refresh or a load, then starts the Scroller. computeScroll then steps the header height or
 * footer margin toward its resting value. The list registers itself as its own scroll listener to
 * learn totalItemCount, and forwards scroll events to the listener the owner set. Refresh and load
 * each stay in the loading state until the owner calls stopRefresh or stopLoadMore.
 */
package zennelix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * ListView with pull-down-to-refresh in a header and pull-up (or tap) to load more in a footer.
 * The owner gets onRefresh/onLoadMore and ends each with stopRefresh/stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Values for scrollBack, which tells computeScroll whether the running Scroller drives the
     * header height or the footer margin.
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /**
     * Drags are divided by this value: a 90 px finger move changes the header by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Hint states shared by header and footer: pulled, pulled far enough to trigger, and busy.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * −1 means no gesture is being tracked. The first event of any kind sets a base, so a move
     * that arrives without a down still has one.
     */
    private float lastY = -1;
    private Scroller scroller;
    private int scrollBack;
    private OnScrollListener scrollListener;
    private IXListViewListener listViewListener;

    // header
    private LinearLayout headerView;
    private LinearLayout headerContent;
    private TextView headerHint;
    private TextView headerTime;
    private ProgressBar headerProgress;
    /**
     * The full header content height (60 dp). A pull past it arms a refresh, and a refreshing
     * header rests at this height.
     */
    private int headerHeight;
    private int headerState = STATE_NORMAL;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;

    // footer
    private LinearLayout footerView;
    private LinearLayout footerContent;
    private TextView footerHint;
    private ProgressBar footerProgress;
    /**
     * False by default, so the footer hint stays hidden until setPullLoadEnable(true).
     */
    private boolean enablePullLoad;
    private boolean pullLoading;
    private boolean footerAdded = false;
    /**
     * A footer margin over 50 dp at release starts a load.
     */
    private int pullLoadDistance;

    /**
     * Comes from onScroll and counts header and footer rows. A last visible position of
     * totalItemCount−1 therefore means the footer row is on screen.
     */
    private int totalItemCount;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void initWithContext(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Calls super because this class overrides setOnScrollListener to store the owner's
        // listener rather than register it.
        super.setOnScrollListener(this);
        headerHeight = dp(60);
        pullLoadDistance = dp(50);

        // header: an outer box whose height is the pulled distance, holding the hint at its bottom
        headerView = new LinearLayout(context);
        // Bottom gravity keeps the hint pinned to the bottom edge, so growing the box reveals it
        // from below.
        headerView.setGravity(Gravity.BOTTOM);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.HORIZONTAL);
        headerContent.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        headerContent.addView(headerProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setPadding(dp(10), 0, 0, 0);
        headerHint = new TextView(context);
        headerHint.setText("下拉刷新");
        headerHint.setTextColor(0xFF666666);
        headerHint.setTextSize(14);
        headerTime = new TextView(context);
        headerTime.setTextColor(0xFF999999);
        headerTime.setTextSize(12);
        headerTime.setVisibility(View.GONE);
        texts.addView(headerHint);
        texts.addView(headerTime);
        headerContent.addView(texts);
        // The content keeps a fixed 60 dp height. The outer box, which starts at height 0, shows
        // only as much of it as has been pulled.
        headerView.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // Added as a non-selectable header, so taps and selection skip it.
        addHeaderView(headerView, null, false);

        // footer: the hint's bottom margin is the pulled-up distance
        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.VERTICAL);
        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        footerContent.setPadding(0, dp(12), 0, dp(12));
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footerContent.addView(footerProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        footerHint = new TextView(context);
        footerHint.setText("查看更多");
        footerHint.setTextColor(0xFF666666);
        footerHint.setTextSize(14);
        footerHint.setPadding(dp(8), 0, 0, 0);
        footerContent.addView(footerHint);
        footerView.addView(footerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Hidden until setPullLoadEnable(true) shows it.
        footerContent.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // the footer goes last, once
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // Only the hint is hidden; with refresh disabled, onTouchEvent never grows the header box.
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        // Both branches clear pullLoading, so any change here drops a running load's state.
        if (!enable) {
            pullLoading = false;
            footerContent.setVisibility(View.GONE);
            footerContent.setOnClickListener(null);
        } else {
            pullLoading = false;
            footerContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            footerContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void stopRefresh() {
        // Collapses the header only if a refresh was running. With pullRefreshing already cleared,
        // resetHeaderHeight animates it to 0.
        if (pullRefreshing) {
            pullRefreshing = false;
            resetHeaderHeight();
        }
        setHeaderState(STATE_NORMAL);
    }

    public void stopLoadMore() {
        // Only the state and text change here; the footer margin is animated back to 0 when the
        // finger is released.
        if (pullLoading) {
            pullLoading = false;
        }
        setFooterState(STATE_NORMAL);
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
        // A null or empty time hides the time line.
        headerTime.setVisibility(time == null || time.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /** Shows the header as refreshing and asks the listener for fresh data. */
    public void autoRefresh() {
        // The header jumps to full height with no animation, even when refresh is disabled or
        // already running. The state and callback only follow when a refresh may start.
        setHeaderVisibleHeight(headerHeight);
        if (enablePullRefresh && !pullRefreshing) {
            pullRefreshing = true;
            setHeaderState(STATE_LOADING);
            if (listViewListener != null) {
                listViewListener.onRefresh();
            }
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        listViewListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The listener is stored, not registered; onScroll and onScrollStateChanged forward to it.
        scrollListener = l;
    }

    private int getHeaderVisibleHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        // Clamped at 0. An upward drag could otherwise give a negative height, and negative layout
        // heights are the MATCH_PARENT and WRAP_CONTENT constants.
        if (height < 0) {
            height = 0;
        }
        android.view.ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        // Repeated moves in the same state leave the views alone. The starting state, NORMAL,
        // matches the initial hint text.
        if (state == headerState) {
            return;
        }
        headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_NORMAL:
                headerHint.setText("下拉刷新");
                break;
            case STATE_READY:
                headerHint.setText("松开刷新数据");
                break;
            case STATE_LOADING:
                headerHint.setText("正在加载...");
                break;
        }
        headerState = state;
    }

    private void setFooterState(int state) {
        // Unlike the header, the footer has no same-state check, so the text is set on every drag
        // move.
        footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_NORMAL:
                footerHint.setText("查看更多");
                break;
            case STATE_READY:
                footerHint.setText("松开载入更多");
                break;
            case STATE_LOADING:
                footerHint.setText("正在加载...");
                break;
        }
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        if (margin < 0) {
            margin = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        lp.bottomMargin = margin;
        footerContent.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (enablePullRefresh && !pullRefreshing) {
            // While a refresh runs, the hint stays on loading whatever the height.
            setHeaderState(getHeaderVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list at its top row while the header grows, so the drag shows the header
        // instead of scrolling rows away.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0) {
            return;
        }
        // while refreshing and only partly shown, leave it as it is
        if (pullRefreshing && height <= headerHeight) {
            return;
        }
        // Released at 150 px while refreshing, the header scrolls from 150 to 60 (dy −90) over 400
        // ms. When not refreshing, it goes to 0.
        int finalHeight = pullRefreshing ? headerHeight : 0;
        scrollBack = SCROLL_BACK_HEADER;
        // The Scroller's y carries a height, not a scroll position; computeScroll reads it back
        // with getCurrY.
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // Triggers a draw, which leads to computeScroll and the first animation step.
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // A positive delta here means the finger moved up, which grows the margin.
        int height = getFooterBottomMargin() + (int) delta;
        if (enablePullLoad && !pullLoading) {
            setFooterState(height > pullLoadDistance ? STATE_READY : STATE_NORMAL);
        }
        setFooterBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = getFooterBottomMargin();
        // A margin of 0 needs no animation.
        if (bottomMargin > 0) {
            scrollBack = SCROLL_BACK_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        // Guards against starting twice, since both a footer tap and a release can call this.
        if (pullLoading || !enablePullLoad) {
            return;
        }
        pullLoading = true;
        setFooterState(STATE_LOADING);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used, so the header resizing and moving the list's
                // contents does not distort the delta.
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header branch takes priority when the first row is visible and the header is
                // already open or the finger moves down. An open header also shrinks when the
                // finger moves up.
                if (enablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == totalItemCount - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // The sign is flipped so that pulling up, a negative deltaY, grows the footer
                    // margin.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Any other action, such as up or cancel, ends the gesture.
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // Releasing the header taller than 60 dp starts the refresh. resetHeaderHeight
                    // then settles it at 60 dp, or back to 0 if no refresh runs.
                    if (enablePullRefresh && !pullRefreshing && getHeaderVisibleHeight() > headerHeight) {
                        pullRefreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    // Releasing with more than 50 dp of footer margin starts a load. The margin
                    // always animates back to 0.
                    if (enablePullLoad && getFooterBottomMargin() > pullLoadDistance) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The base class still gets every event, so ordinary list scrolling continues during a
        // drag.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // True while the Scroller is running. postInvalidate asks for another frame, so this
        // method keeps being called until the animation ends.
        if (scroller.computeScrollOffset()) {
            if (scrollBack == SCROLL_BACK_HEADER) {
                setHeaderVisibleHeight(scroller.getCurrY());
            } else {
                setFooterBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
