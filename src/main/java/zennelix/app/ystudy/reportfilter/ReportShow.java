/*
 * Shows one exam paper in a web view, with a bottom toolbar for favouriting, storing the paper
 * offline, toggling answers and opening a tools panel. On creation it reads the paper id and
 * subject from the incoming data and loads any locally stored copy through DReport. It renders
 * that copy at once, then fetches the server copy with RequestData, whose result is routed by a
 * request-type code to showReport or parseofflineResult. The fields favID, notesID and notes are
 * shared between the network results, the JavaScript-callable methods the page uses, and
 * onActivityResult, which updates them when the favourite or notes screens return. The tools panel
 * is built on first window focus from the subject's English name, and its button labels double as
 * the keys its click handler switches on.
 */
package zennelix.app.ystudy.reportfilter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zennelix.app.bill.Helper;
import zennelix.app.bill.HtmlBuilder;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DHistory;
import zennelix.app.datebase.DQues;
import zennelix.app.datebase.DReport;
import zennelix.app.entity.KeyVString;
import zennelix.app.entity.KeyValue;
import zennelix.app.entity.Ques;
import zennelix.app.entity.Report;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.WebClient;
import zennelix.app.widget.NetworkFailedView;
import zennelix.app.widget.PaintPopupWindow;
import zennelix.app.widget.QuesToolTipView;
import zennelix.app.widget.ScrollWebview;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActWebViewBase;
import zennelix.app.ystudy.NotesReport;
import zennelix.app.ystudy.PaperEdit;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.ReviewReport;
import zennelix.app.ystudy.user.HistoryBean;
import zennelix.tools.CalculatorActivity;
import zennelix.tools.CheckWordActivity;
import zennelix.tools.ChemicalEquationActivity;
import zennelix.tools.chemistry.ChemistryActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷展现页面
 **/
@Instrumented
public class ReportShow extends ActWebViewBase implements View.OnClickListener, QuesToolTipView.OnCheckTextViewClickListener {
    /**
     * Request-type codes, passed as a decimal string in RequestData's second parameter and
     * returned with the response so onPostExecute knows whether to render the paper or store it
     * offline.
     */
    private final int REPORT_GET = 1;
    private final int REPORT_OFFLINE = 2;
    private Subject subject;// 科目
    private String rid; // 试卷id
    /**
     * Filled by showReport or by the favourite screen's result. showReport treats a 36-character
     * value as favourited, and an empty value means the paper is not favourited.
     */
    private String favID; // 收藏ID
    private String dcount; // 收藏数量
    private String notesID; // 笔记ID
    /**
     * Exposed to the page through Notes() and replaced when the notes screen returns a "notes"
     * extra.
     */
    private String notes; // 笔记内容

    /**
     * Starts as the locally stored copy, if any, and is replaced by the server copy when a
     * response holds a "Report" object.
     */
    private Report report = null;// 试卷
    private DReport dReport;
    /**
     * Flipped in onClick together with the answer button's icon and label, so the two always
     * match.
     */
    private boolean showAnswer;// 是否显示答案

    private TitleView titleView;
    private LinearLayout menuroot;
    private RelativeLayout reportShowLayout;
    private TextView report_show_fav, report_show_offline, report_show_back,
            report_show_answer, report_show_more;

    private NetworkFailedView networkFailedView;

    // boom start
    private QuesToolTipView quesToolTipView;
    // boom end

    // 定制化menu
    private boolean menuShow = true;
    /**
     * Measured by the runnable posted in init once layout has run. Until then it is zero, so a
     * hide animation would not move the menu.
     */
    private int menuHeight;
    private Interpolator INTERPOLATOR = new LinearInterpolator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_show);
        Slidr.attach(this);
        rid = pdata.getString("id");
        subject = SubjectBase.GetSubject(pdata.get("sid"));
        dReport = new DReport(global.User.UserID);
        // The stored copy is read before init() because init chooses between rendering it
        // immediately and a plain server fetch.
        report = dReport.GetFull(rid);
        init();
        statistics("ReportShow");
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        this.setBackgroundResourse(reportShowLayout, R.drawable.app_default_bg,
                R.drawable.app_default_bg_night);
    }

    @Override
    protected void onPageFinish(WebView view) {
        super.onPageFinish(view);
        // Adds 55px of bottom padding after each page load so the end of the paper can scroll
        // above the bottom menu.
        WebviewInstrumentation.loadUrl(view, "javascript:document.body.style.paddingBottom=\"55px\"; void 0");
    }

    private boolean isInit;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The panel is built on the first focus change rather than in onCreate. isInit stops a
        // second run, which would append every tool entry again.
        if (!isInit) {
            initBoom();
        }
        isInit = true;
    }

    /**
     * Parallel lists: index i of stringList labels the same panel button as index i of
     * drawableList, and onClick(int) looks the label up by that index.
     */
    private ArrayList<String> stringList = new ArrayList<String>();
    private ArrayList<Integer> drawableList = new ArrayList<Integer>();
    private ArrayList<String> colorList = new ArrayList<String>();

    private void initBoom() {
        // Tool entries depend on the subject's English-name prefix. For example, a chemistry
        // subject gets formula, periodic table and calculator before the six common entries, nine
        // in all.
        if (subject.EName.startsWith("english")) {
            stringList.add("查单词");
            drawableList.add(R.drawable.tools_word);
        }

        if (subject.EName.startsWith("chemistry")) {
            stringList.add("化学式");
            stringList.add("元素表");
            drawableList.add(R.drawable.tools_chm);
            drawableList.add(R.drawable.tools_periodic);
        }

        if (subject.EName.startsWith("math") || subject.EName.startsWith("physics")
                || subject.EName.startsWith("chemistry") || subject.EName.startsWith("bio")
                || subject.EName.startsWith("geography")) {
            stringList.add("计算器");
            drawableList.add(R.drawable.tools_cal);
        }

        stringList.add("草稿本");
        stringList.add("字体加");
        stringList.add("字体减");
        stringList.add("分享");
        stringList.add("下载");
        stringList.add("组卷车");

        drawableList.add(R.drawable.tools_draft);
        drawableList.add(R.drawable.tools_font_add);
        drawableList.add(R.drawable.tools_font_sub);
        drawableList.add(R.drawable.tools_share);
        drawableList.add(R.drawable.tools_download);
        drawableList.add(R.drawable.tools_paper);

        // Pads with empty labels and a zero drawable until the count is a multiple of four.
        // Chemistry goes from 9 to 12, English or math from 7 to 8, and any other subject from 6
        // to 8.
        while (stringList.size() % 4 != 0) {
            stringList.add("");
            drawableList.add(0);
        }

        int number = stringList.size();
        int[] drawables = new int[number];
        int i = 0;
        for (i = 0; i < number; i++) {
            drawables[i] = drawableList.get(i);
        }

        String[] strings = new String[number];
        for (i = 0; i < number; i++) {
            strings[i] = stringList.get(i);
        }

        // The activity is registered as the panel's click listener, so taps arrive in onClick(int)
        // with the button's index.
        quesToolTipView = new QuesToolTipView.Builder()
                .subButtons(drawables, null, strings)
                .onButtonClick(this).init(this);
    }

    /**
     * Sends an analytics event named by value with a fixed "Type" attribute. Each toolbar and tool
     * action calls it with its own event name.
     */
    private void statistics(String value) {
        Map<String, String> evMap = new HashMap<String, String>();
        evMap.put("Type", "ReportShow");
        MobclickAgent.onEventValue(this, value, evMap, Integer.parseInt("F80B", 16));
    }

    @Override
    public void onClick(int buttonIndex) {
        // Dispatch is by label text. Blank padding labels match no case, so tapping them does
        // nothing.
        String text = stringList.get(buttonIndex);
        switch (text) {
            case "草稿本":
                PaintPopupWindow paintPopupWindow = new PaintPopupWindow(this);
                paintPopupWindow.show();
                statistics("ReportShow_draf");
                break;
            case "计算器":
                SwitchView(CalculatorActivity.class);
                statistics("ReportShow_cal");
                break;
            case "元素表":
                SwitchView(ChemistryActivity.class);
                statistics("ReportShow_chemistry");
                break;
            case "化学式":
                SwitchView(ChemicalEquationActivity.class);
                statistics("ReportShow_chemical");
                break;
            case "查单词":
                SwitchView(CheckWordActivity.class);
                statistics("ReportShow_search_word");
                break;
            case "字体加":
                // Calls the page's PageZoom script function with a step of 2; the next case uses
                // -2 to shrink the text.
                WebviewInstrumentation.loadUrl(wv, "javascript:PageZoom(2)");
                statistics("ReportShow_font_add");
                break;
            case "字体减":
                WebviewInstrumentation.loadUrl(wv, "javascript:PageZoom(-2)");
                statistics("ReportShow_font_sub");
                break;
            case "分享":
                // The shared text is built from the subject's English name and the paper id.
                DeviceHelper.Share(superthis, "试卷"
                        + "分享", "【题库网】http://m.quizhub.example/"
                        + subject.EName + "/Report/detail/" + rid);
                statistics("ReportShow_share");
                break;
            case "下载":
                DownloadConfirm(2, rid, subject.EName);
                statistics("ReportShow_download");
                break;
            case "组卷车":
                // The paper-edit screen receives the subject's English name under "subject".
                Bundle bundle = new Bundle();
                bundle.putString("subject", subject.EName);
                SwitchView(PaperEdit.class, bundle);
                statistics("ReportShow_paper_edit");
                break;
        }
    }

    /**
     * Finds the views, wires the title bar, web view scrolling and toolbar clicks, then starts
     * loading the paper.
     */
    private void init() {
        reportShowLayout = (RelativeLayout) findViewById(R.id.report_show_layout);
        menuroot = (LinearLayout) findViewById(R.id.rshow_menu_root);

        titleView = (TitleView) findViewById(R.id.report_show_title_view);
        titleView.setTitleText("");
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new TitleView.OnClickListener() {
            @Override
            @com.growingio.android.sdk.instrumentation.Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        ScrollWebview scrollWebview = (ScrollWebview) findViewById(R.id.report_show_webview);
        initWebView(scrollWebview);
        // wv, from the base class, is set only after initWebView. The scroll listener and every
        // script call read it.
        wv = scrollWebview;

        scrollWebview.setOnCustomScroolChangeListener(new ScrollWebview.ScrollInterface() {

            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                // Content height is multiplied by the zoom scale so it is in the same pixels as
                // view height plus scroll offset.
                float webViewContentHeight = wv.getContentHeight() * wv.getScale();// webview的高度
                float webViewCurrentHeight = wv.getHeight() + wv.getScrollY();// 当前webview的高度

                // Java's && binds before ||, so this branch runs when the menu is showing, or when
                // the page is more than 10px from the end and not scrolling up. Inside it, the
                // menu is hidden only on a downward scroll while shown. The else branch runs only
                // with the menu hidden and either within 10px of the end or scrolling up, and it
                // slides the menu back.
                if (!((webViewContentHeight - webViewCurrentHeight) < 10) && t - oldt >= 0 || menuShow) {
                    if (t - oldt > 0 && menuShow) {
                        menuShow = false;
                        ViewPropertyAnimator.animate(menuroot).translationY(menuHeight).setDuration(300).setInterpolator(INTERPOLATOR);
                    }
                } else {
                    menuShow = true;
                    ViewPropertyAnimator.animate(menuroot).translationY(0).setDuration(300).setInterpolator(INTERPOLATOR);
                }

            }
        });

        // The height is read in a posted runnable because the view has no measured height until
        // layout has run.
        menuroot.post(new Runnable() {
            @Override
            public void run() {
                menuHeight = menuroot.getHeight();
            }
        });

        report_show_fav = (TextView) findViewById(R.id.report_show_fav);
        report_show_offline = (TextView) findViewById(R.id.report_show_offline);
        report_show_back = (TextView) findViewById(R.id.report_show_back);
        report_show_answer = (TextView) findViewById(R.id.report_show_answer);
        report_show_more = (TextView) findViewById(R.id.report_show_more);

        report_show_fav.setOnClickListener(this);
        report_show_offline.setOnClickListener(this);
        report_show_back.setOnClickListener(this);
        report_show_answer.setOnClickListener(this);
        report_show_more.setOnClickListener(this);

        networkFailedView = new NetworkFailedView(this);

        // The loading state is cleared by showNormal in RequestData.onPostExecute.
        this.showLoading();
        // With a stored copy, the paper is marked offline and rendered at once; an empty string
        // skips parsing so showReport uses the field. The server is then asked with "?s=1". If
        // showReport throws JSONException, the stored copy is deleted and the request goes without
        // that parameter.
        if (this.report != null) {
            setOfflineIcon(true);
            try {
                this.showReport("");
                new RequestData().execute("https://api.quizhub.example/"
                        + subject.EName + "/AppTag/GetReport/" + rid + "?s=1", "" + REPORT_GET);
            } catch (JSONException e) {
                dReport.Delete(this.report.ID);
                new RequestData().execute("https://api.quizhub.example/"
                        + subject.EName + "/AppTag/GetReport/" + rid, "" + REPORT_GET);
            }
        } else {
            new RequestData().execute("https://api.quizhub.example/"
                    + subject.EName + "/AppTag/GetReport/" + rid, "" + REPORT_GET);
        }
    }


    /**
     * Swaps the top drawable and label between the favourited and normal states.
     */
    private void setFavIcon(boolean n) {
        report_show_fav.setCompoundDrawablesWithIntrinsicBounds(0, n ? R.drawable.toolbar_fav_press : R.drawable.toolbar_fav_normal, 0, 0);
        report_show_fav.setText(n ? "已收藏" : "收藏");
    }

    /**
     * Same swap as setFavIcon, for the offline button.
     */
    private void setOfflineIcon(boolean n) {
        report_show_offline.setCompoundDrawablesWithIntrinsicBounds(0, n ? R.drawable.toolbar_offline_press : R.drawable.toolbar_offline_normal, 0, 0);
        report_show_offline.setText(n ? "已离线" : "离线");
    }

    @Override
    @com.growingio.android.sdk.instrumentation.Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.report_show_back:
                this.finish();
                break;
            case R.id.report_show_fav:
                reportFavClik();
                statistics("ReportShow_fav");
                break;
            case R.id.report_show_more:
                // quesToolTipView exists only after the first window focus change has run
                // initBoom.
                quesToolTipView.show();
                break;
            case R.id.report_show_offline:
                reportOfflineClick();
                statistics("ReportShow_offkine");
                break;
            case R.id.report_show_answer:
                // The page's ShowAnswerA script gets 1 to reveal answers and 0 to hide them.
                if (showAnswer) {
                    WebviewInstrumentation.loadUrl(wv, "javascript:ShowAnswerA(0)");
                    report_show_answer.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.toolbar_answer_normal, 0, 0);
                    report_show_answer.setText("显示答案");
                    showAnswer = false;
                } else {
                    WebviewInstrumentation.loadUrl(wv, "javascript:ShowAnswerA(1)");
                    report_show_answer.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.toolbar_answer_press, 0, 0);
                    report_show_answer.setText("隐藏答案");
                    showAnswer = true;
                }
                statistics("ReportShow_show_answer");
                break;
        }
    }

    /**
     * Called from the page's JavaScript, which WebView runs off the UI thread. Opens the notes
     * screen with request code 1, and onActivityResult handles the returned "notes" extra. Any
     * exception is swallowed so the script call returns quietly.
     */
    @JavascriptInterface
    public void ENotes() {
        try {
            Bundle bd = new Bundle();
            bd.putString("id", notesID);
            bd.putString("rid", rid);
            bd.putString("subject", subject.EName);
            Intent intent = new Intent(this, NotesReport.class);
            intent.putExtras(bd);
            startActivityForResult(intent, 1);
            statistics("ReportShow_show_note");
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public String Notes() {
        // Null until showReport or onActivityResult sets it. showReport defaults it to an empty
        // string when the response has no "Notes".
        return this.notes;
    }

    /**
     * The page's "我要纠错": a correction of the whole paper.
     */
    @JavascriptInterface
    public void EDiscuss() {
        // Opens the correction screen with the paper id and subject name.
        Bundle bd = new Bundle();
        bd.putString("rid", rid);
        bd.putString("subject", subject.EName);
        SwitchView(ReviewReport.class, bd);
    }

    /**
     * Acts only once a paper is loaded and passes the current favID. In the callback, args 1
     * clears the favourite locally. Args 2 starts the returned intent with request code 100, and
     * its result sets favID in onActivityResult.
     */
    private void reportFavClik() {
        if (this.report != null)
            Helper.RQFavorite(this, this.report.RID.toString(), 1, subject.EName, favID,
                    new IActionListener<Intent>() {
                        @Override
                        public void doAction(View view, Intent model, Object args) {
                            // The callback is ignored once wv is null.
                            if (wv == null) {
                                return;
                            }
                            if (args instanceof Integer) {
                                switch (((Integer) args).intValue()) {
                                    case 1:
                                        favID = "";
                                        setFavIcon(false);
                                        break;
                                    case 2:
                                        startActivityForResult(model, 100);
                                        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_anim);
                                        break;
                                }
                            }
                        }
                    });
    }

    /**
     * Routes by which extra the returned data carries. A "favID" takes precedence over "notes",
     * and results with no data are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle bd = data.getExtras();
            // An empty favID is ignored. Request code 100, the favourite flow, sets the toolbar
            // icon and stores the id. Any other code recolours the page element "<rid>_fav"
            // through QMToggleColor.
            if (bd.containsKey("favID")) {
                String fid = bd.getString("favID");
                if (!TextUtils.isEmpty(fid)) {
                    if (requestCode == 100) {
                        setFavIcon(true);
                        favID = data.getExtras().getString("favID");
                    } else {
                        String rv = bd.getString("rid");
                        WebviewInstrumentation.loadUrl(wv, "javascript:QMToggleColor('" + rv + "_fav',1)");
                    }
                }
            } else if (bd.containsKey("notes")) {
                // The notes are stored first, then the page's GetNotes() runs, so it can read them
                // back through Notes().
                notes = bd.getString("notes");
                WebviewInstrumentation.loadUrl(wv, "javascript:GetNotes()");
            }
        }
    }

    /**
     * Toggles the offline state. An existing stored copy is deleted and the button is unmarked.
     * Otherwise non-VIP users are refused once the stored count exceeds 50. Everyone else fetches
     * the full paper with "?ha=true" as REPORT_OFFLINE.
     */
    private void reportOfflineClick() {
        if (this.report != null) {
            Report offlineReport = dReport.Get(rid);
            if (offlineReport != null) {
                dReport.Delete(offlineReport.ID);
                setOfflineIcon(false);
            } else {
                if (!global.User.IsVIP() && dReport.Count(-1) > 50) {
                    ShowToast("抱歉，非VIP会员只能下载50份试卷");
                } else {
                    this.Loading("", "正在离线...", true);
                    new RequestData().execute("https://api.quizhub.example/" + subject.EName
                            + "/AppTag/GetReport/" + rid + "?ha=true", "" + REPORT_OFFLINE);
                }
            }
        }
    }

    /**
     * A response with "Alert" shows the server's message and stores nothing. Questions are saved
     * and pictures fetched only when dReport.Add returns a positive value. A failing question
     * group is logged and skips only the rest of that group. A parse failure shows the failure
     * toast.
     */
    private void parseofflineResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("Alert")) {
                ShowToast(json.optString("Alert", "系统异常，请您稍后再试"));
            } else {
                Report rp = Report.CreateFromJson(json.optJSONObject("Report"));
                if (dReport.Add(rp) > 0) {
                    setOfflineIcon(true);
                    DQues dq = new DQues(global.User.UserID);
                    for (KeyVString<List<Ques>> qg : rp.QuesGroup) {
                        try {
                            for (Ques ques : qg.Key) {
                                dq.CheckAdd(ques);
                            }
                        } catch (Exception e) {
                            LogHelper.Debug("下载试题保存试题", e);
                        }
                    }
                    ShowToast("试卷离线成功");
                    // Each picture is downloaded on its own thread. pic is final so the runnable
                    // can capture it.
                    for (final KeyValue<String, String> pic : rp.Files()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Helper.OfflineQuesPic(new WebClient(), pic.Key, pic.Value, true);
                            }
                        }).start();
                    }
                }
            }
        } catch (Exception e) {
            ShowToast("试卷离线失败，请您稍后再试");
            LogHelper.Debug("下载试卷解析数据", e);
        }
    }

    /**
     * params[0] is the URL and params[1] the type code as a decimal string. The result pairs that
     * code with the response body. On any failure the body stays "", and the code stays 0 if it
     * was never parsed.
     */
    public class RequestData extends AsyncTask<String, Integer, KeyVString<Integer>> {
        @Override
        protected KeyVString<Integer> doInBackground(String... params) {
            String rv = "";
            String url = "";
            int getType = 0;
            try {
                url = params[0];
                getType = Integer.parseInt(params[1]);
                WebClient wc = new WebClient(url);
                setParams(wc, getType);
                Helper.RequestAuz(wc);
                rv = wc.Download2String();
                // The view-limit state recorded here is read back on the UI thread by
                // ViewLimitRemove in onPostExecute.
                ViewLimitCheck(wc);
            } catch (Exception e) {
                LogHelper.Debug("试卷展现页面异常", e,
                        new String[]{"调用地址=" + url});
            }
            return new KeyVString<Integer>(getType, rv);
        }

        @Override
        protected void onPostExecute(KeyVString<Integer> result) {
            LoadingDismiss();
            showNormal();
            // Order matters: a view-limit hit closes the screen before anything else, and a lost
            // connection shows the network-failure view. Only otherwise is the body dispatched.
            // Code 0 matches neither case and is dropped.
            if (ViewLimitRemove()) {
                finish();
            } else if (LinkOffline()) {
                networkFailedView.show();
            } else {
                try {
                    switch (result.Key.intValue()) {
                        case REPORT_GET:
                            showReport(result.Value);
                            break;
                        case REPORT_OFFLINE:
                            parseofflineResult(result.Value);
                            break;
                    }
                } catch (Exception e) {
                    ShowToast("亲亲！数据加载失败，请刷新重试");
                    LogHelper.Debug("ReportShow", e);
                }
            }
        }
    }

    /**
     * Both request types set RTimeOut to 20000. Any other code leaves the WebClient's default.
     */
    private void setParams(WebClient wc, Integer rt) {
        switch (rt) {
            case REPORT_GET:
            case REPORT_OFFLINE:
                wc.RTimeOut = 20000;
                break;
        }
    }

    /**
     * An empty result skips parsing and renders the current report field. A JSON result replaces
     * report only when "Report" is present, and favID, notesID, notes and dcount fall back to
     * empty or zero defaults. The favourite icon is set only for a 36-character favID, so a
     * shorter non-empty value leaves it unchanged.
     */
    private void showReport(String result) throws JSONException {
        if (!TextUtils.isEmpty(result)) {
            JSONObject json = new JSONObject(result);
            if (json.has("Report"))
                report = Report.CreateFromJson(json.optJSONObject("Report"));
            favID = json.optString("FID");
            notesID = json.optString("NID");
            notes = json.optString("Notes", "");
            dcount = "" + json.optInt("CCount", 0);
            if (!TextUtils.isEmpty(favID) && favID.length() == 36) {
                setFavIcon(true);
            }
        }

        // Reached with null when neither a stored copy nor a parsed "Report" exists.
        if (report == null) {
            ShowLongToast("亲！网速逗比蜗牛，试卷召唤失败啦");
        } else {
            // The HTML is built from the layout template, the paper and the notes text. The
            // paper's RID is passed alongside it.
            this.loadReportHtml(this.wv, HtmlBuilder.ReportHtmlNew(global.Htmlayout.Report, report, true, this.notes), report.RID.toString());
            this.titleView.setTitleText(report.Title);
            try {
                // Records the view in history with Type 2. Failures are only logged, so the paper
                // stays rendered.
                HistoryBean history = new HistoryBean();
                history.Title = report.Title;
                history.PID = report.RID.toString();
                history.Subject = report.Subject.Id;
                history.Type = 2;
                history.CDate = new Date();
                new DHistory(global.User.UserID).Add(history);
            } catch (Exception e) {
                LogHelper.Debug("保存试卷浏览记录", e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the tools panel first and leaves the screen only when the panel is hidden.
        if (quesToolTipView.isShow()) {
            quesToolTipView.hide();
        } else {
            super.onBackPressed();
        }
    }
}
