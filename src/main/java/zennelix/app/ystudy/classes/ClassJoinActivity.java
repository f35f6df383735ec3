/*
 * Lets the user search for classes and send a request to join one. Tapping the hint collapses the
 * title bar and cross-fades in the search view and the result list. The search button stores the
 * typed key and calls SearchClass, whose paged results feed ClassJoinAdapter; pull-to-refresh goes
 * back to page 1 and load-more asks for the next page. Choosing a row opens classJoinDialog, whose
 * confirm button sends the message through joinQueue and closes the screen on success. The back
 * key and the search view's back arrow reverse the fades and restore the title bar.
 */
package zennelix.app.ystudy.classes;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.ViewHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.SearchView;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreListener;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassJoinActivity extends ActivityBase {
    private ClassJoinAdapter classJoinAdapter;
    private LoadMoreRecyclerView class_join_recycler_view;
    private TextView class_join_search_hint, class_join_school_layout;
    private SearchView class_join_search_searchView;
    private TitleView class_join_title_view;
    private SwipeRefreshLayout class_join_swipe_layout;
    /**
     * Paging state copied from each search response; pageIndex starts at 1, and loadMore compares
     * it with pageCount before asking for the next page. toolbarExpandedHeight holds the title bar
     * height measured when the search opens, so the bar can be animated back to it.
     */
    private int pageCount, pageSize, totalCount, pageIndex = 1, toolbarExpandedHeight = 0;
    private TypedValue typedValue;
    /**
     * Resource id of the theme's selectableItemBackground, resolved in initView and used as the
     * school entry's touch feedback.
     */
    private int mBackground;
    /**
     * Text last submitted from the search view. SearchClass sends no request while it is null or
     * empty, so refresh and load-more do nothing until a search has been made.
     */
    private String searchKey;
    /**
     * Used by toggleToolbar as a zero height, besides being a zero start delay in crossFadeViews.
     */
    public static final int NO_DELAY = 0;
    /**
     * Sentinel for fadeIn and fadeOut meaning keep the animator's own duration instead of setting
     * one.
     */
    public static final int DEFAULT_DURATION = -1;
    public static int ANIMATION_DURATION = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_join);
        Slidr.attach(this);
        initView();
    }

    private void initView() {
        typedValue = new TypedValue();
        // Resolving with resolveRefs true leaves the final drawable id in typedValue.resourceId
        // rather than a reference to it.
        getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        mBackground = typedValue.resourceId;
        class_join_title_view = (TitleView) findViewById(R.id.class_join_title_view);
        class_join_title_view.setTitleText("加入班级");
        setSupportActionBar(class_join_title_view);
        class_join_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        class_join_search_hint = (TextView) findViewById(R.id.class_join_search_hint);
        class_join_search_hint.setOnClickListener(onClickListener);
        class_join_search_searchView = (SearchView) findViewById(R.id.class_join_search_searchView);
        class_join_search_searchView.setHint("请输入班级号/创建者手机号、邮箱");
        class_join_search_searchView.setImageViewOnclickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The key is read only when the button is tapped, so later refreshes and page
                // loads reuse it even if the field is edited afterwards. The loading dialog opened
                // here is dismissed in SearchClass's onFinish.
                searchKey = class_join_search_searchView.getText();
                Loading("", "正在搜索...", true);
                SearchClass();
            }
        });
        class_join_search_searchView.getBackImageView().setVisibility(View.VISIBLE);
        // Routing the back arrow through the shared listener lands on its search_view_back case,
        // which collapses the search.
        class_join_search_searchView.getBackImageView().setOnClickListener(onClickListener);
        class_join_search_searchView.getBackImageView().setImageResource(R.drawable.class_search_back);
        class_join_school_layout = (TextView) findViewById(R.id.class_join_school_layout);
        class_join_school_layout.setOnClickListener(onClickListener);
        class_join_school_layout.setBackgroundResource(mBackground);
        class_join_swipe_layout = (SwipeRefreshLayout) findViewById(R.id.class_join_swipe_layout);
        class_join_swipe_layout.setScrollbarFadingEnabled(true);
        class_join_swipe_layout.setColorSchemeColors(0x994CAF50, 0xBB4CAF50, 0xDD4CAF50, 0xFF4CAF50);
        class_join_swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes onFinish replace the list rather than append to it.
                pageIndex = 1;
                SearchClass();
            }
        });
        classJoinAdapter = new ClassJoinAdapter(this, new IActionListener<ClassJoinBean>() {
            @Override
            public void doAction(View v, ClassJoinBean model, Object obj) {
                // Row button taps arrive here from ClassJoinAdapter together with that row's bean.
                classJoinDialog(model);
            }
        });
        class_join_recycler_view = (LoadMoreRecyclerView) findViewById(R.id.class_join_recycler_view);
        class_join_recycler_view.setHasFixedSize(true);
        class_join_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        class_join_recycler_view.setDivider(1);
        class_join_recycler_view.setAdapter(classJoinAdapter);
        class_join_recycler_view.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                // Example: with pageCount 3 and pageIndex 3, no request is sent. On a request,
                // pageIndex is overwritten in onFinish with the server's own page index.
                if (pageIndex < pageCount) {
                    pageIndex += 1;
                    SearchClass();
                }
            }
        });
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // One listener serves the hint, the school entry and the search view's back arrow,
            // told apart by view id.
            switch (v.getId()) {
                case R.id.class_join_search_hint:
                    toggleToolbar(true);
                    // Each crossFadeViews call fades in its first argument and fades out its
                    // second. The search view replaces the hint, and the result list replaces the
                    // school entry.
                    crossFadeViews(class_join_search_searchView, class_join_search_hint, ANIMATION_DURATION);
                    crossFadeViews(class_join_swipe_layout, class_join_school_layout, ANIMATION_DURATION);
                    break;
                case R.id.class_join_school_layout:
                    Intent intent = new Intent(ClassJoinActivity.this, ClassSameSchoolActivity.class);
                    // Request code 100 is matched in onActivityResult, which closes this screen
                    // when that activity returns RESULT_OK.
                    ClassJoinActivity.this.startActivityForResult(intent, 100);
                    break;
                case R.id.search_view_back:
                    hideSearchView();
                    break;
            }
        }
    };

    /**
     * With true it collapses the title bar and opens the keyboard on the search field; with false
     * it hides the keyboard and restores the bar.
     */
    private void toggleToolbar(boolean toShowSearchview) {
        // Clears any animation left on the title bar before a new height change starts.
        class_join_title_view.clearAnimation();
        if (toShowSearchview) {
            // The height is measured only when opening, so the closing call can animate back to
            // it. Closing before the search was ever opened passes 0 for both heights.
            toolbarExpandedHeight = class_join_title_view.getHeight();
            class_join_search_searchView.setFocus();
            InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (m.isActive())
                m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            DeviceHelper.IMEHide(ClassJoinActivity.this, this);
        }
        // Opening passes the measured height and then 0; closing passes 0 and then the stored
        // height. Both take ANIMATION_DURATION ms.
        ViewHelper.animateHeight(class_join_title_view,
                toShowSearchview ? toolbarExpandedHeight : NO_DELAY,
                toShowSearchview ? NO_DELAY : toolbarExpandedHeight, ANIMATION_DURATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK)
            finish();
    }

    /// <summary>
//弹出对话框
//</summary>
//<param name="model"></param>
    protected void classJoinDialog(final ClassJoinBean model) {
        final Dialog dialog = new Dialog(this, R.style.myDialogTheme);//dialog
        dialog.setCancelable(true);//点击返回键或者旁边位置是否可以取消显示
        // set content
        dialog.setContentView(R.layout.dialog_class_join);
        // change dialog style
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Example: with windowW 1080, the dialog is 950 px wide (1080 × 0.88 = 950.4, truncated by
        // the int cast).
        lp.width = (int) (windowW * 0.88);
        dialog.getWindow().setAttributes(lp);
        final EditText class_join_edit = (EditText) dialog.findViewById(R.id.class_join_edit);
        class_join_edit.setText("我是");
        // Prefills the message and moves the cursor after the prefix, so typing continues from the
        // end.
        class_join_edit.setSelection(class_join_edit.getText().length());
        TextView class_join_text_left = (TextView) dialog.findViewById(R.id.class_join_text_left);
        TextView class_join_text_right = (TextView) dialog.findViewById(R.id.class_join_text_right);
        class_join_text_left.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        class_join_text_right.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                String msg = class_join_edit.getText().toString();
                // An empty message shows a toast and leaves the dialog open. Otherwise the dialog
                // closes before the request starts, and the loading dialog shown meanwhile is
                // dismissed in joinQueue's onFinish.
                if (TextUtils.isEmpty(msg)) {
                    ShowToast("请输入验证信息！");
                } else {
                    dialog.dismiss();
                    Loading("", "正在提交...", true);
                    joinQueue(model.ID, msg);
                }
            }
        });
        if (!(dialog instanceof Dialog)) {
            dialog.show();
        } else {
            VdsAgent.showDialog(dialog);
        }
    }

    private void joinQueue(final String classId, final String msg) {
        // onStart builds and sends the request and returns the response body as a string; onFinish
        // then parses that string.
        WebClient.Post("http://api.edu-app.example/WeClass/JoinQueue", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                String json = "";
                try {
                    http.SetParams.put("cid", classId);
                    http.SetParams.put("msg", msg);
                    Helper.RequestAuz(http);
                    // Any exception while sending leaves json as the empty string. The JSONObject
                    // constructor in onFinish then throws, which shows the failure toast.
                    json = http.Download2String();
                } catch (Exception e) {
                }
                return json;
            }

            @Override
            public void onFinish(String json) {
                LoadingDismiss();
                try {
                    JSONObject jo = new JSONObject(json);
                    // Only "S" equal to 1 counts as success; optInt gives 0 for a missing key,
                    // which is reported as failure. On success this screen also closes.
                    if (jo.optInt("S") == 1) {
                        ShowToast("班级申请发送成功，等待管理员同意！");
                        finish();
                    } else
                        ShowToast("班级申请发送失败！");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowToast("班级申请发送失败！");
                }
            }
        });
    }

    private void SearchClass() {
        if (!TextUtils.isEmpty(searchKey)) {
            // Each request asks for 10 rows of page pageIndex. The key is URL-encoded so spaces
            // and symbols survive the query string, and sid is sent empty.
            WebClient.Get("http://api.edu-app.example/WeClass/SearchClass" + "?sid=&key=" + Uri.encode(searchKey) + "&pi=" + pageIndex + "&ps=10", new WebClientAction<String>() {
                @Override
                public String onStart(WebClient http) {
                    String json = "";
                    try {
                        Helper.RequestAuz(http);
                        json = http.Download2String();
                    } catch (Exception e) {
                    }
                    return json;
                }

                @Override
                public void onFinish(String json) {
                    // The loading dialog and the refresh spinner are both cleared before parsing,
                    // so they end even when the body is not valid JSON.
                    LoadingDismiss();
                    class_join_swipe_layout.setRefreshing(false);
                    try {
                        JSONObject jo = new JSONObject(json);
                        totalCount = jo.optInt("Tc");
                        pageCount = jo.optInt("Pc");
                        // The server's page index replaces the local one and decides below whether
                        // rows replace or extend the list.
                        pageIndex = jo.optInt("Pi");
                        pageSize = jo.optInt("Ps");
                        JSONArray ja = jo.optJSONArray("List");
                        List<ClassJoinBean> resultList = new ArrayList<>();
                        // A missing "List" array leaves resultList empty.
                        for (int i = 0; ja != null && i < ja.length(); i++) {
                            resultList.add(ClassJoinBean.CreateFromJson(ja.optJSONObject(i)));
                        }
                        // The footer shows only while more pages remain. For example, page 2 of 3
                        // shows it and page 3 of 3 hides it.
                        classJoinAdapter.setFooterVisiable(pageIndex < pageCount);
                        // Page 1 replaces the adapter data and resets the recycler view's
                        // load-more state; later pages are appended.
                        if (pageIndex == 1) {
                            classJoinAdapter.setData(resultList);
                            class_join_recycler_view.reset();
                        } else {
                            classJoinAdapter.addData(resultList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search and leaves the screen only when the search view is
        // hidden.
        if (class_join_search_searchView.getVisibility() == View.VISIBLE)
            hideSearchView();
        else
            super.onBackPressed();
    }

    private void hideSearchView() {
        toggleToolbar(false);
        crossFadeViews(class_join_search_hint, class_join_search_searchView, ANIMATION_DURATION);
        crossFadeViews(class_join_school_layout, class_join_swipe_layout, ANIMATION_DURATION);
    }

    /**
     * Starts the fade-in with no delay and the fade-out at the same moment, both over durationMs.
     */
    public static void crossFadeViews(final View fadeIn, final View fadeOut, int durationMs) {
        fadeIn(fadeIn, durationMs, NO_DELAY);
        fadeOut(fadeOut, durationMs);
    }

    public static void fadeOut(final View fadeOut, int durationMs) {
        // Setting full opacity and cancelling any running animation on the view makes each call
        // fade from 1 to 0, wherever an earlier fade stopped.
        com.nineoldandroids.view.ViewHelper.setAlpha(fadeOut, 1f);
        ViewPropertyAnimator animator = ViewPropertyAnimator.animate(fadeOut);
        animator.cancel();
        animator.alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending and cancelling both leave the view GONE, so it takes no layout space
                // afterwards; cancelling also forces its alpha to 0.
                fadeOut.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                fadeOut.setVisibility(View.GONE);
                com.nineoldandroids.view.ViewHelper.setAlpha(fadeOut, 0f);
            }
        });
        if (durationMs != DEFAULT_DURATION)
            animator.setDuration(durationMs);
        animator.start();
    }

    public static void fadeIn(final View fadeIn, int durationMs, int startDelayMs) {
        // Mirrors fadeOut. The view starts transparent, becomes VISIBLE only when the animation
        // starts (after startDelayMs), and jumps to full opacity if cancelled.
        com.nineoldandroids.view.ViewHelper.setAlpha(fadeIn, 0f);
        ViewPropertyAnimator animator = ViewPropertyAnimator.animate(fadeIn);
        animator.cancel();
        animator.setStartDelay(startDelayMs);
        animator.alpha(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                fadeIn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                com.nineoldandroids.view.ViewHelper.setAlpha(fadeIn, 1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        if (durationMs != DEFAULT_DURATION)
            animator.setDuration(durationMs);
        animator.start();
    }
}
