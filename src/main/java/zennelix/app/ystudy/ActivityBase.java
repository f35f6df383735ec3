/*
 * Base screen for the app's activities: it applies the day or night theme before layout, reads the
 * launch extras into pdata, and repaints the search bar and title bar when the global night-mode
 * flag has changed since the last resume. It also provides the shared building blocks subclasses
 * call: loading dialogs, toasts, alert and feedback dialogs, navigation via SwitchView, search
 * submission, offline checks, and loading/empty placeholder views. ExitApp sets an exit flag in
 * SPLite that every ActivityBase checks in onResume, so each screen still in the back stack
 * finishes as it comes to the front. Subclasses must call super.onCreate before inflating their
 * layout so the theme is already set, and should look up the title and search views before the
 * first onResume so the first setSkin pass colours them.
 */
package zennelix.app.ystudy;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.umeng.analytics.MobclickAgent;

import zennelix.app.assistive.AssistiveService;
import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Cleaning;
import zennelix.app.bill.Helper;
import zennelix.app.bill.HtmlBuilder;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DSearchHistory;
import zennelix.app.entity.SPLite;
import zennelix.app.listener.IActionListener;
import zennelix.app.rongyun.DemoContext;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.ystudy.toastcompat.IToast;
import zennelix.app.ystudy.toastcompat.ToastCompat;

/**
 * 基础Activity
 */

@Instrumented
public class ActivityBase extends AppCompatActivity {
    /**
     * Replaced by each ShowToast or ShowLongToast call, so it only ever refers to the most recent
     * toast.
     */
    protected IToast toast;
    /**
     * Set to this in the constructor so anonymous listeners can pass the activity as a Context
     * without writing ActivityBase.this.
     */
    protected final Context superthis;
    /**
     * The search-bar views stay null until FindSearchView runs, and setSearchSkin skips whichever
     * ones are still null.
     */
    protected EditText searchKeyword;
    protected Button searchSubmit;
    protected ImageView searchClear, titleImg, titleMore;
    protected final String searchHint = "请输入试题或试卷的查询关键字";
    /**
     * Shown by LinkOffline when there is no network and the caller asked for a tip.
     */
    protected final String linkLose = "亲亲！断...断网了";
    protected final String linkError = "亲亲！数据加载失败，请刷新重试";
    protected LinearLayout includeSearchRootView, includeSearchInputRootView;
    /**
     * Display size in pixels, filled in onCreate; Alert and Feedback size their dialogs from
     * windowW, so both are 0 before onCreate has run.
     */
    protected int windowH = 0, windowW = 0;

    /**
     * The title views are filled by findTitleView and recoloured by setTitleSkin, which skips any
     * that are null.
     */
    public RelativeLayout titleItem;
    protected TextView titleLeft, titleMiddle, titleRight;
    protected Spinner titleSpinner;

    protected String params_fromAct, params_goAct, params_skeyword;
    protected SPLite sphelper;
    protected Dialog loading;
    /**
     * pdata holds the launch extras (never null after onCreate) and is replaced by ExecSearchRQ.
     */
    protected Bundle pdata, edata;

    /**
     * IsNightMode records the mode the views were last skinned for; onResume compares it with
     * AppEntity.statusNightMode to decide whether to repaint.
     */
    protected boolean IsNightMode, isFirstStart = true;

    String speechString;

    public View loadingView;
    public View emptyView;

    protected AppEntity global;

    /**
     * Stores the self reference in superthis, which stays fixed for the life of the object.
     */
    public ActivityBase() {
        superthis = this;
    }

    /**
     * 退出应用
     */
    protected void ExitApp() {
        // Sets the persisted exit flag first, so every other ActivityBase calls finish() from
        // onResume when it returns to the foreground.
        sphelper.setExit(true);
        global.IsRunning = false;
        global.Update.HasRemind = false;
        global.Setting.SaveHabit();
        // Constructed only for its side effects on the global state; the instance is not kept.
        new Cleaning(global);
        // The service is stopped only if the user's habit setting had it enabled.
        if (global.Habit.assistiveOpen) {
            stopService(new Intent(this, AssistiveService.class));
        }
        // getInstance() is checked on each access, so the disconnect is skipped when there is no
        // shared context or it holds no client.
        if (DemoContext.getInstance() != null
                && DemoContext.getInstance().mRongIMClient != null) {
            DemoContext.getInstance().mRongIMClient.disconnect();
        }

        finish();
    }

    @Override
    @TargetApi(21)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before anything that reads preferences, because onResume calls
        // sphelper.getExit() on every resume.
        sphelper = new SPLite(superthis);
        global = Helper.Global();
        IsNightMode = AppEntity.statusNightMode;
        // The theme is applied here, before a subclass inflates its layout, because a theme set
        // after the content view exists does not restyle views already built.
        setTheme();

        if (global.Habit.KeepScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Missing extras are replaced by an empty Bundle, so later code can call containsKey or
        // getString on pdata without a null check.
        pdata = this.getIntent().getExtras();
        if (pdata == null) {
            pdata = new Bundle();
        }
        // The metrics are read once; a later rotation does not update windowW or windowH.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowW = dm.widthPixels;//屏幕的宽度px
        windowH = dm.heightPixels;//屏幕的高度px
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the concrete subclass name, so each screen is counted separately;
        // onPause closes the same page.
        MobclickAgent.onPageStart(this.getClass().getName()); //统计页面
        MobclickAgent.onResume(this);  //统计时长
        // Finishing does not return early, so the skin check below still runs for an activity that
        // is closing.
        if (sphelper.getExit()) {
            finish();
        }
        // Repaints on the first resume, and afterwards only when the global mode differs from the
        // one last applied. For example, a screen skinned in day mode that the user returns to
        // after turning night mode on has IsNightMode false and statusNightMode true, so setSkin
        // runs once and records true.
        if (isFirstStart || IsNightMode != AppEntity.statusNightMode) {
            isFirstStart = false;
            setSkin();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

    /**
     * Records the current mode before repainting, so the check in onResume stays false until the
     * global flag changes again.
     */
    protected void setSkin() {
        IsNightMode = AppEntity.statusNightMode;
        setSearchSkin();
        setTitleSkin();
    }

    /**
     * Chooses a fixed status-bar colour and the matching style for each mode; the status-bar
     * colour is set only on API 21 and above, where setStatusBarColor exists.
     */
    protected void setTheme() {
        if (AppEntity.statusNightMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(0xFF17181A);
            }
            setTheme(R.style.ThemeActivityNight);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(0xFF02C7AF);
            }
            setTheme(R.style.ThemeActivity);
        }
    }

    /**
     * Chooses a resource by reading the global flag at call time, so a repaint has to call it
     * again after the mode changes. The view is not null-checked here.
     */
    public static void setBackgroundResourse(View view, int day, int night) {
        if (AppEntity.statusNightMode) {
            view.setBackgroundResource(night);
        } else {
            view.setBackgroundResource(day);
        }
    }

    /**
     * A null view is ignored, which lets callers pass views that may be missing from a layout.
     */
    public static void setColor(TextView view, ColorStateList day, ColorStateList night) {
        if (view != null) {
            if (AppEntity.statusNightMode) {
                view.setTextColor(night);
            } else {
                view.setTextColor(day);
            }
        }
    }

    /**
     * A null adapter is ignored, for example a title spinner with no adapter set yet.
     */
    public static void setDropDownViewResource(ArrayAdapter<?> adapter, int day, int night) {
        if (adapter != null) {
            if (AppEntity.statusNightMode) {
                adapter.setDropDownViewResource(night);
            } else {
                adapter.setDropDownViewResource(day);
            }
        }
    }

    /**
     * Limit parsed from the last response's VLT header; 0 means no limit is pending.
     */
    int viewLimit;

    /**
     * 获得操作次数
     *
     * @param http
     */
    protected void ViewLimitCheck(WebClient http) {
        // With a null client, viewLimit keeps its previous value; otherwise it is reset before the
        // header is read, so a response without VLT clears an older limit.
        if (http != null) {
            viewLimit = 0;
            if (http.Headers.containsKey("VLT")) {
                // The header is trimmed first, so " 3 " parses to 3; a value such as "abc" fails
                // to parse, is logged, and leaves viewLimit at 0.
                String vlt = FixNEString(http.Headers.get("VLT"));
                try {
                    viewLimit = Integer.parseInt(vlt);
                } catch (Exception e) {
                    LogHelper.Debug("获取访问限制VLT", vlt);
                }
            }
        }
    }

    /**
     * 检查访问限制
     *
     * @return true:显示能量培养 false:不处理
     */
    protected boolean ViewLimitRemove() {
        // Any positive limit opens AddEnergy with the limit under "VLT". For example, after a
        // header value of 3 this starts AddEnergy with VLT=3 and returns true, so the caller can
        // stop its own handling.
        if (viewLimit > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("VLT", viewLimit);
            SwitchView(AddEnergy.class, bundle);
            return true;
        }
        return false;
    }

    /**
     * Sleeps the calling thread and swallows interruption, so it returns early without any signal
     * if interrupted.
     */
    protected void threadSleep(long millis) {
        //现线程睡眠
        try {
            Thread.sleep(millis);
        } catch (Exception ex) {
        }
    }

    /**
     * Reuses the existing dialog when there is one: a hidden dialog is shown again, and a visible
     * one is left alone. txt is only used when a new dialog has to be built, and that new dialog
     * is never cancelable.
     */
    protected void Loading(String content, String txt, boolean isShow) {
        if (this.loading == null) {
            Loading("", txt, isShow, false);
        } else if (!this.loading.isShowing() && isShow) {
            if (this.loading instanceof Dialog) {
                VdsAgent.showDialog(this.loading);
            } else {
                this.loading.show();
            }
        }
    }

    /**
     * Always builds a new dialog and overwrites the field, so a dialog shown by an earlier call is
     * no longer reachable from LoadingDismiss.
     */
    protected void Loading(String title, String txt, boolean isShow, boolean cancel) {
        //从xml中得到view,获取控件,控制内容
        this.loading = new Dialog(this, R.style.myDialogThemeYouDian);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.view_alert_dialog_you_dian, null);

        TextView textView = (TextView) root.findViewById(R.id.alert_dialog_waiting_message);
        textView.setText("" + txt);

        ProgressBar dialog_waiting_ani = (ProgressBar) root.findViewById(R.id.alert_dialog_waiting_ani);
        textView.setTextColor(Color.WHITE);
        dialog_waiting_ani.setIndeterminateDrawable(getResources().getDrawable(R.drawable.common_alert_waiting_anim_white));

        this.loading.setCancelable(cancel);
        this.loading.setContentView(root);
        this.loading.getWindow().setGravity(Gravity.CENTER);
        // Back dismisses the dialog and clears the field, then returns false so the key is still
        // handled normally.
        this.loading.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    LoadingDismiss();
                }
                return false;
            }
        });
        if (isShow) {
            if (this.loading instanceof Dialog) {
                VdsAgent.showDialog(this.loading);
            } else {
                this.loading.show();
            }
        }
    }

    /**
     * Also callable from page JavaScript when this object is registered as a WebView interface.
     * Setting loading to null makes the next three-argument Loading call build a new dialog.
     */
    @JavascriptInterface
    public void LoadingDismiss() {
        //关闭对话框
        try {
            if (this.loading != null && this.loading.isShowing()) {
                this.loading.dismiss();
                this.loading = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 格式化null字符串
     *
     * @param str
     * @return
     */
    protected String FixNEString(String str) {
        if (str == null) {
            str = "";
        }
        return str.trim();
    }

    @JavascriptInterface
    public void ShowToast(String text) {
        if (!StringHelper.IsEmpty(text)) {
            toast = ToastCompat.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * 载入webiew 文本
     *
     * @param wview
     * @param l
     * @param handled
     */
    public static void loadNoteHtml(WebView wview, String l, boolean handled) {
        l = HtmlBuilder.HtmlParser(l, handled);
        if (wview != null && !StringHelper.IsEmpty(l)) {
            if (wview instanceof WebView) {
                WebviewInstrumentation.loadDataWithBaseURL((WebView) wview, null, l, "text/html", "utf-8", null);
            } else {
                wview.loadDataWithBaseURL(null, l, "text/html", "utf-8", null);
            }
        }
    }

    @JavascriptInterface
    public void ShowLongToast(String text) {
        if (!StringHelper.IsEmpty(text)) {
            toast = ToastCompat.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * 提示消息框（可取消）
     *
     * @param title         标题
     * @param content       提示内容
     * @param bntleft       左按钮显示文本
     * @param bntright      右按钮显示文本
     * @param show          是否立即显示
     * @param cpanelRemove  窗口外点击是否移除窗口
     * @param leftActionLis 左按钮点击事件
     * @param rightActionLis
     * @return Dialog
     */
    protected Dialog Alert(String title, String content,
                           String bntleft, String bntright, boolean show, boolean cpanelRemove,
                           final IActionListener<Dialog> leftActionLis, final IActionListener<Dialog> rightActionLis) {
        final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
        dialog.setCancelable(cpanelRemove);
        dialog.setContentView(R.layout.dialog_alert);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog is 88% of the screen width; for example, windowW 1080 gives (int) 950.4 = 950
        // pixels.
        lp.width = (int) (windowW * 0.88);
        dialog.getWindow().setAttributes(lp);

        final LinearLayout dialogLayout = (LinearLayout) dialog.findViewById(R.id.ll_dialog_alert_root_view);
        final TextView bntLeft = (TextView) dialog.findViewById(R.id.dalert_bntleft);
        bntLeft.setText(bntleft);
        final TextView bntRight = (TextView) dialog.findViewById(R.id.dalert_bntright);
        bntRight.setText(bntright);

        // Resolves the theme's selectableItemBackground attribute to a resource id, so both
        // buttons get the standard touch feedback of the current theme.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        int mBackground = typedValue.resourceId;
        bntLeft.setBackgroundResource(mBackground);
        bntRight.setBackgroundResource(mBackground);

        final TextView bntTitle = (TextView) dialog.findViewById(R.id.dalert_title);
        bntTitle.setText(title);
        final TextView bntContent = (TextView) dialog.findViewById(R.id.dalert_content);
        bntContent.setText(content);
        // An empty title hides the title view completely instead of leaving a blank row.
        if (StringHelper.IsEmpty(title)) {
            bntTitle.setVisibility(View.GONE);
        } else {
            bntTitle.setVisibility(View.VISIBLE);
        }

        // Colours are chosen from the global flag once, when the dialog is built; an open dialog
        // is not repainted if the mode changes.
        setBackgroundResourse(dialogLayout, R.drawable.selector_index_bg, R.drawable.selector_index_bg_night);

        setColor(bntLeft, getResources().getColorStateList(R.color.selector_dialog_btn_text_color),
                getResources().getColorStateList(R.color.selector_dialog_btn_text_color_night));
        setColor(bntRight, getResources().getColorStateList(R.color.selector_dialog_btn_text_color),
                getResources().getColorStateList(R.color.selector_dialog_btn_text_color_night));
        setColor(bntContent, getResources().getColorStateList(R.color.app_gray_text_color),
                getResources().getColorStateList(R.color.app_night_text_color));

        bntLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            @com.growingio.android.sdk.instrumentation.Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                leftActionLis.doAction(v, dialog, null);
            }
        });
        bntRight.setOnClickListener(new View.OnClickListener() {
            @Override
            @com.growingio.android.sdk.instrumentation.Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                rightActionLis.doAction(v, dialog, null);
            }
        });
        if (show) {
            if (dialog instanceof Dialog) {
                VdsAgent.showDialog(dialog);
            } else {
                dialog.show();
            }
        }
        return dialog;
    }

    /**
     * 反馈消息框
     *
     * @param title         标题
     * @param txtHint       输入提示
     * @param bntleft       左按钮显示文本
     * @param bntright      右按钮显示文本
     * @param show          是否立即显示
     * @param cpanelRemove  窗口外点击是否移除窗口
     * @param leftActionLis 左按钮点击事件
     * @param rightActionLis
     * @return Dialog
     */
    protected Dialog Feedback(String title, String txtHint, String bntleft, String bntright,
                              boolean show, boolean cpanelRemove,
                              final IActionListener<Dialog> leftActionLis, final IActionListener<Dialog> rightActionLis) {
        final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
        dialog.setCancelable(cpanelRemove);
        dialog.setContentView(R.layout.dialog_feedback);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (windowW * 0.88);
        dialog.getWindow().setAttributes(lp);

        final LinearLayout titleRoot = (LinearLayout) dialog.findViewById(R.id.dfeedback_title_root);

        final TextView bntLeft = (TextView) dialog.findViewById(R.id.feedback_bntleft);
        bntLeft.setText(bntleft);
        final TextView bntRight = (TextView) dialog.findViewById(R.id.feedback_bntright);
        bntRight.setText(bntright);

        final TextView bntTitle = (TextView) dialog.findViewById(R.id.dfeedback_title);
        bntTitle.setText(title);

        final EditText bntContent = (EditText) dialog.findViewById(R.id.feedback_content);
        // A null hint leaves the layout's own hint in place; any other hint is trimmed first.
        if (txtHint != null) {
            bntContent.setHint(txtHint.trim());
        }

        // The whole title row is hidden, not just the text, when the title is empty.
        if (StringHelper.IsEmpty(title)) {
            titleRoot.setVisibility(View.GONE);
        } else {
            titleRoot.setVisibility(View.VISIBLE);
        }

        setBackgroundResourse(bntTitle, R.drawable.selector_dialog_update_title_bg, R.drawable.selector_dialog_update_title_bg_night);
        setBackgroundResourse(bntContent, R.drawable.selector_index_bg, R.drawable.selector_index_bg_night);

        setBackgroundResourse(dialog.findViewById(R.id.view_top_divide_line), R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);
        setBackgroundResourse(dialog.findViewById(R.id.view_middle_divide_line), R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);
        setBackgroundResourse(dialog.findViewById(R.id.view_bottom_divide_line), R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);

        setBackgroundResourse(bntLeft, R.drawable.selector_dialog_btn_left_bg, R.drawable.selector_dialog_btn_left_bg_night);
        setBackgroundResourse(bntRight, R.drawable.selector_dialog_btn_right_bg, R.drawable.selector_dialog_btn_right_bg_night);

        setColor(bntLeft, getResources().getColorStateList(R.color.selector_dialog_btn_text_color),
                getResources().getColorStateList(R.color.selector_dialog_btn_text_color_night));
        setColor(bntRight, getResources().getColorStateList(R.color.selector_dialog_btn_text_color),
                getResources().getColorStateList(R.color.selector_dialog_btn_text_color_night));
        setColor(bntContent, getResources().getColorStateList(R.color.app_black_text_color),
                getResources().getColorStateList(R.color.app_night_text_color));

        // The text is read when the button is clicked, not when the dialog is built, so the
        // listener sees the current input.
        bntLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            @com.growingio.android.sdk.instrumentation.Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                leftActionLis.doAction(v, dialog, bntContent.getText().toString());
            }
        });
        bntRight.setOnClickListener(new View.OnClickListener() {
            @Override
            @com.growingio.android.sdk.instrumentation.Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                rightActionLis.doAction(v, dialog, bntContent.getText().toString());
            }
        });
        if (show) {
            if (dialog instanceof Dialog) {
                VdsAgent.showDialog(dialog);
            } else {
                dialog.show();
            }
        }
        return dialog;
    }

    /**
     * 视图切换
     *
     * @param intent   页面切换
     * @param bundle   参数传递
     * @param withAnim 是否使用动画
     */
    private void SwitchView(Intent intent, Bundle bundle, boolean withAnim) {
        if (bundle != null && !bundle.isEmpty()) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        if (withAnim) {
            overridePendingTransition(R.anim.fade, R.anim.hold);
        }
    }

    /**
     * 视图切换
     *
     * @param actName
     * @param bundle
     */
    protected void SwitchView(String actName, Bundle bundle, boolean withAnim) {
        // Builds an explicit intent from a class name string, so the named activity must be in
        // this package's manifest.
        Intent mIntent = new Intent();
        mIntent.setClassName(this, actName);
        SwitchView(mIntent, bundle, withAnim);
    }

    /**
     * 视图切换
     *
     * @param actName
     * @param bundle
     */
    protected void SwitchView(String actName, Bundle bundle) {
        SwitchView(actName, bundle, false);
    }

    /**
     * 视图切换
     *
     * @param actName
     */
    protected void SwitchView(String actName) {
        SwitchView(actName, null);
    }

    /**
     * 视图切换
     *
     * @param actClass 页面切换
     * @param bundle   参数传递
     * @param withAnim 是否使用动画
     */
    protected void SwitchView(Class<?> actClass, Bundle bundle, boolean withAnim) {
        SwitchView(new Intent(this, actClass), bundle, withAnim);
    }

    /**
     * 视图切换
     *
     * @param actClass
     * @param bundle
     */
    protected void SwitchView(Class<?> actClass, Bundle bundle) {
        SwitchView(actClass, bundle, false);
    }

    /**
     * 视图切换
     *
     * @param actClass
     */
    protected void SwitchView(Class<?> actClass) {
        SwitchView(actClass, null);
    }

    /**
     * Each search view is null until FindSearchView has run, so calling this earlier only paints
     * the views that already exist.
     */
    protected void setSearchSkin() {
        if (includeSearchRootView != null) {
            setBackgroundResourse(includeSearchRootView, R.drawable.selector_search_bg, R.drawable.selector_search_bg_night);
        }
        if (includeSearchInputRootView != null) {
            setBackgroundResourse(includeSearchInputRootView, R.drawable.app_edit_text_bg, R.drawable.app_edit_text_bg_night);
        }
        if (searchKeyword != null) {
            setColor(searchKeyword,
                    getResources().getColorStateList(R.color.selector_app_edit_text_color),
                    getResources().getColorStateList(R.color.selector_app_edit_text_color_night));
        }
        if (searchSubmit != null) {
            setBackgroundResourse(searchSubmit, R.drawable.bntsearch, R.drawable.bntsearch_night);
        }
    }

    /**
     * 查找检索栏
     *
     * @param searchView
     * @param bindClick
     */
    protected void FindSearchView(Class<?> searchView, boolean bindClick, String txtHint) {
        FindSearchView(searchView, bindClick, txtHint, false);
    }

    /**
     * Expects the search include in the current layout: searchKeyword is used without a null
     * check. In click mode the field turns into a button that opens searchView; otherwise it stays
     * editable and drives the clear button.
     */
    protected void FindSearchView(final Class<?> searchView, final boolean bindClick, String txtHint, final boolean back) {
        includeSearchRootView = (LinearLayout) findViewById(R.id.ll_include_search_root_view);
        includeSearchInputRootView = (LinearLayout) findViewById(R.id.ll_include_search_input_root_view);

        searchSubmit = (Button) findViewById(R.id.searchSubmit);
        searchKeyword = (EditText) findViewById(R.id.searchKeyword);
        searchClear = (ImageView) findViewById(R.id.searchClear);

        if (!StringHelper.IsEmpty(txtHint)) {
            searchKeyword.setHint(txtHint);
        }

        // The passed keyword is pre-filled only when it did not come with an "ocrPic" entry, so a
        // keyword from photo recognition is not shown here.
        if (pdata != null && pdata.containsKey("skeyword") && !pdata.containsKey("ocrPic")) {
            searchKeyword.setText(pdata.getString("skeyword"));
        }

        if (bindClick) {
            // Turning off focus and input type stops the keyboard, so a tap only fires the click
            // listener.
            searchKeyword.setFocusable(false);
            searchKeyword.setInputType(InputType.TYPE_NULL);//屏蔽键盘
            searchKeyword.setOnClickListener(new View.OnClickListener() {
                @Override
                @com.growingio.android.sdk.instrumentation.Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    //去除拍照识别上次搜索关键字
                    if (pdata.containsKey("ocrPic")) {
                        pdata.remove("ocrPic");
                        pdata.remove("skeyword");
                    }
                    SwitchView(searchView, pdata);
                    // With back set, this screen finishes after starting the search screen, so
                    // Back from the search screen skips it.
                    if (back) {
                        finish();
                    }
                }
            });
        } else {
            // The clear button and the text watcher are only wired when the layout has a clear
            // button.
            if (searchClear != null) {
                searchClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @com.growingio.android.sdk.instrumentation.Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (searchKeyword != null) {
                            searchKeyword.setText("");
                        }
                    }
                });
                searchKeyword.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // count is the number of characters just inserted, so the button shows
                        // after typing and hides when an edit inserts nothing.
                        if (searchClear != null) {
                            if (count < 1) {
                                searchClear.setVisibility(View.GONE);
                            } else {
                                searchClear.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }
    }

    /**
     * 获得通用参数
     */
    protected void GetCommParams() {
        if (pdata != null && !pdata.isEmpty()) {
            params_fromAct = pdata.getString("fromAct");
            params_goAct = pdata.getString("goAct");
            params_skeyword = pdata.getString("skeyword");
        }
    }

    /**
     * 执行检索请求
     *
     * @return
     */
    protected boolean ExecSearchRQ(Class<?> goActClaz, String keyword, int UserID, int EType) {
        // Returns true only when the keyword passed Helper.VerifySearchInput and navigation was
        // started; an invalid keyword shows a toast and returns false.
        boolean success = false;
        if (!Helper.VerifySearchInput(keyword)) {
            ShowToast("请输入有效的查询内容。");
        } else {
            // pdata is replaced by a bundle holding only the keyword, so other launch extras are
            // not passed to the results screen and are gone from this screen too.
            pdata = new Bundle();
            pdata.putString("skeyword", keyword);
            try {
                // A failure to save history is logged and does not stop the search from opening.
                DSearchHistory dshDB = new DSearchHistory();
                dshDB.Add(Integer.valueOf(UserID), keyword, EType);
            } catch (Exception ex) {
                LogHelper.Debug("新增搜索记录至数据库", ex);
            }
            SwitchView(goActClaz, pdata);
            success = true;
        }
        return success;
    }

    /**
     * Shows the offline toast by default.
     */
    protected boolean LinkOffline() {
        return LinkOffline(true);
    }

    /**
     * 检查网络连接
     *
     * @return
     */
    protected boolean LinkOffline(boolean tip) {
        if (!DeviceHelper.NetworkConnected(this)) {
            if (tip) {
                ShowToast(linkLose);
            }
            return true;
        }
        return false;
    }

    /**
     * Needs notfound_root and notfound_text in the current layout. It shows the tip in place of
     * content and returns the text view so callers can style it further.
     */
    protected TextView ShowNotFound(View content, String tip) {
        LinearLayout nfroot = (LinearLayout) findViewById(R.id.notfound_root);
        TextView nftext = (TextView) findViewById(R.id.notfound_text);
        nftext.setText(tip);
        nfroot.setVisibility(View.VISIBLE);
        if (content != null) {
            content.setVisibility(View.GONE);
        }
        return nftext;
    }

    /**
     * Undoes ShowNotFound; a layout without the not-found view only has the content shown again.
     */
    protected void HiddenNotFound(View content) {
        LinearLayout nfroot = (LinearLayout) findViewById(R.id.notfound_root);
        if (nfroot != null) {
            nfroot.setVisibility(View.GONE);
        }
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the container and puts a freshly inflated title bar in it, then stores its child
     * views in the fields that setTitleSkin paints. Calling it after the first onResume leaves the
     * new views unpainted until setSkin runs again.
     */
    protected void findTitleView(Context mContext, ViewGroup view, boolean hideRTV) {
        view.removeAllViews();
        LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the XML root's layout parameters are not applied and the
        // container's defaults are used.
        View titleView = inflater.inflate(R.layout.include_title, null);
        titleItem = (RelativeLayout) titleView.findViewById(R.id.ll_title_item);
        titleLeft = (TextView) titleView.findViewById(R.id.titleL);
        titleMiddle = (TextView) titleView.findViewById(R.id.titleM);
        titleRight = (TextView) titleView.findViewById(R.id.titleR);
        titleSpinner = (Spinner) titleView.findViewById(R.id.title_spinner);
        titleImg = (ImageView) titleView.findViewById(R.id.titleImg);
        titleMore = (ImageView) titleView.findViewById(R.id.titleMore);

        view.addView(titleView);

        if (hideRTV && titleRight != null) {
            titleRight.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from setSkin only, and repaints whichever title views findTitleView has already stored.
     */
    private void setTitleSkin() {
        if (titleItem != null) {
            setBackgroundResourse(titleItem, R.drawable.shape_title_bg, R.drawable.shape_title_bg_night);
        }

        if (titleLeft != null) {
            setBackgroundResourse(titleLeft, R.drawable.selector_textview_bg, R.drawable.selector_textview_bg_night);
            // The back icon is set on the left of titleLeft and replaces any other compound
            // drawables on it.
            if (AppEntity.statusNightMode) {
                titleLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_back_night, 0, 0, 0);
            } else {
                titleLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_back_normal, 0, 0, 0);
            }

            setColor(titleLeft, getResources().getColorStateList(R.color.selector_title_text_color),
                    getResources().getColorStateList(R.color.selector_title_text_color_night));
        }
        if (titleRight != null) {
            setColor(titleRight, getResources().getColorStateList(R.color.selector_title_text_color),
                    getResources().getColorStateList(R.color.selector_title_text_color_night));
        }

        if (titleSpinner != null) {
            // The background is made transparent so the title bar shows through, whatever mode is
            // set.
            titleSpinner.setBackgroundResource(android.R.color.transparent);
            // android.R.id.text1 is looked for inside the spinner's current selected-item view, so
            // it is null when the spinner has no item shown yet.
            TextView tv = ((TextView) titleSpinner.findViewById(android.R.id.text1));
            if (tv != null) {
                setColor(tv, getResources().getColorStateList(R.color.selector_index_btn_text_color),
                        getResources().getColorStateList(R.color.selector_index_btn_text_color_night));
            }
            // The cast assumes the spinner adapter is an ArrayAdapter; a null adapter is skipped
            // by setDropDownViewResource.
            setDropDownViewResource((ArrayAdapter<?>) titleSpinner.getAdapter(), R.layout.view_spinner_dropdown_item, R.layout.view_spinner_dropdown_item_night);
        }

        if (titleMiddle != null) {
            setColor(titleMiddle, getResources().getColorStateList(R.color.selector_title_text_color),
                    getResources().getColorStateList(R.color.selector_title_text_color_night));
        }
    }

    /*
     * 改变WebView 皮肤
     */
    protected void ChangeWebSkin() {
    }

    /**
     * A ViewStub can only be inflated once, so the inflated view is kept in loadingView and later
     * calls just make it visible again.
     */
    public void showLoading() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.VISIBLE);
        } else {
            ViewStub loadingViewStub = (ViewStub) this.findViewById(R.id.loading_layout);
            this.loadingView = loadingViewStub.inflate();
        }
    }

    /**
     * Does nothing before showLoading has inflated the loading view.
     */
    public void showNormal() {
        if (this.loadingView != null) this.loadingView.setVisibility(View.GONE);
    }

    /**
     * The text, button label and listener are applied only on the first call, when the stub is
     * inflated; later calls just make the view visible and ignore their arguments. Empty strings
     * keep the layout's defaults.
     */
    public void showEmpty(String hinkText, String btnText, View.OnClickListener onClickListener) {
        if (this.emptyView != null) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            ViewStub emptyViewStub = (ViewStub) this.findViewById(R.id.empty_layout);
            this.emptyView = emptyViewStub.inflate();
            TextView emptyViewText = (TextView) this.emptyView.findViewById(R.id.empty_view_text);
            Button emptyViewBtn = (Button) this.emptyView.findViewById(R.id.empty_view_btn);
            if (!TextUtils.isEmpty(hinkText)) {
                emptyViewText.setText(hinkText);
            }
            if (!TextUtils.isEmpty(btnText)) {
                emptyViewBtn.setText(btnText);
            }
            if (onClickListener != null) {
                emptyViewBtn.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Does nothing until showEmpty has inflated the view.
     */
    public void hideEmpty() {
        if (emptyView != null) emptyView.setVisibility(View.GONE);
    }

}
