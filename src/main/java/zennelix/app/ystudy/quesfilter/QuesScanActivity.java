/*
 * Shows a paged list of questions matching filter conditions in a WebView and offers
 * subject-dependent study tools from the title bar menu. The conditions arrive as JSON in the
 * launch data, and a background task sends them to a remote API, then renders or appends the
 * returned questions. The page talks back through JavaScript-interface methods: ShowMore asks for
 * the next page, and MoreHtml hands over the HTML for appended pages. A page picker dialog can
 * jump to any nearby page, replacing the current list. The isLoad flag keeps a new load from
 * starting while one is in flight.
 */
package zennelix.app.ystudy.quesfilter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.HtmlBuilder;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.KeyValue;
import zennelix.app.entity.Ques;
import zennelix.app.entity.QuesScanWhere;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.widget.PaintPopupWindow;
import zennelix.app.widget.TitleView;
import zennelix.app.widget.ToolTipView;
import zennelix.app.ystudy.ActWebViewBase;
import zennelix.app.ystudy.PaperEdit;
import zennelix.app.ystudy.R;
import zennelix.tools.CalculatorActivity;
import zennelix.tools.CheckWordActivity;
import zennelix.tools.ChemicalEquationActivity;
import zennelix.tools.chemistry.ChemistryActivity;

import org.json.JSONObject;

@Instrumented
public class QuesScanActivity extends ActWebViewBase implements ToolTipView.OnCheckTextViewClickListener {
    private TitleView titleView;

    private RelativeLayout quesScanLayout;

    /**
     * Filter conditions parsed in onCreate; pi and pn are used as the current page number and page
     * size, and every request reads the other fields.
     */
    private QuesScanWhere where;

    private TextView ques_scan_page;

    /**
     * Totals from the latest response; pageCount limits both ShowMore and the page picker.
     */
    private int recordCount = 0;

    private int pageCount = 0;

    /**
     * Page size sent as pn and used to derive each page's first question number.
     */
    private int numberShow = 10;

    /**
     * HTML for an appended page, held here until the page fetches it through MoreHtml.
     */
    private String moreHtml;

    /** Set by the page picker so that the chosen page replaces the list instead of being appended. */
    private boolean reloadPage;

    /**
     * Makes the tool menu get built only on the first window focus, not on every focus change.
     */
    private boolean isInit;

    /**
     * True from the start of a DoScan until its onPostExecute, so picker choices and ShowMore
     * calls made meanwhile are ignored.
     */
    private boolean isLoad;

    /**
     * Parallel lists: label and icon at the same index describe one tool button, and the button
     * index from ToolTipView is looked up in stringList.
     */
    private ArrayList<String> stringList = new ArrayList<String>();

    private ArrayList<Integer> drawableList = new ArrayList<Integer>();

    private ArrayList<String> colorList = new ArrayList<String>();

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        @com.growingio.android.sdk.instrumentation.Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            switch (view.getId()) {
                case R.id.ques_scan_page:
                    // Offer pages around the current one
                    List<Integer> indexs = new ArrayList<Integer>();
                    // The window runs from up to ten pages before the current one to nineteen
                    // pages after it, capped at pageCount. For example, pi = 15 with 40 pages
                    // offers 5 to 34, and pi = 3 with 8 pages offers 1 to 8.
                    if (where.pi <= 10) {
                        for (int i = 1; i < (where.pi + 20) && i <= pageCount; i++) {
                            indexs.add(i);
                        }
                    } else {
                        for (int i = (where.pi - 10); i < (where.pi + 20) && i <= pageCount; i++) {
                            indexs.add(i);
                        }
                    }
                    showFilterDialog(indexs);

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ques_scan);
        where = QuesScanWhere.CreateFromJson(pdata.getString("where"));
        Slidr.attach(this);
        init();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        setBackgroundResourse(quesScanLayout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Built on focus rather than in onCreate, and only once, because the tooltip menu is
        // anchored to the title bar's menu button.
        if (!isInit) {
            initBoom();
        }
        isInit = true;
    }

    /**
     * Always adds the paper, draft and two font buttons, and adds word lookup, chemistry or
     * calculator buttons by subject prefix. An english subject, for example, yields paper, word
     * lookup, draft, font up and font down, in that order.
     */
    private void initBoom() {
        stringList.add("组卷车");
        drawableList.add(R.drawable.tools_paper);
        if (where.subject.startsWith("english")) {
            stringList.add("查单词");
            drawableList.add(R.drawable.tools_word);
        }
        if (where.subject.startsWith("chemistry")) {
            stringList.add("化学式");
            stringList.add("元素表");
            drawableList.add(R.drawable.tools_chm);
            drawableList.add(R.drawable.tools_periodic);
        }
        if (where.subject.startsWith("math") || where.subject.startsWith("physics") || where.subject.startsWith("chemistry") || where.subject.startsWith("bio") || where.subject.startsWith("geography")) {
            stringList.add("计算器");
            drawableList.add(R.drawable.tools_cal);
        }
        stringList.add("草稿本");
        drawableList.add(R.drawable.tools_draft);
        stringList.add("字体加");
        drawableList.add(R.drawable.tools_font_add);
        stringList.add("字体减");
        drawableList.add(R.drawable.tools_font_sub);
        int number = stringList.size();
        int[] draws = new int[number];
        for (int i = 0; i < draws.length; i++) {
            draws[i] = drawableList.get(i);
        }
        String[] strs = new String[number];
        for (int i = 0; i < strs.length; i++) {
            strs[i] = stringList.get(i);
        }
        ToolTipView.Builder builder = new ToolTipView.Builder();
        // Copies the lists into arrays, keeping the same order so a clicked index maps back to its
        // label.
        builder.subButtons(draws, (int[][]) null, strs).onButtonClick(this).init(titleView.getMenuButton());
    }

    @Override
    public void onClick(int index) {
        // Dispatches on the label text, so each case must match a label string added in initBoom
        // exactly; an unmatched label does nothing.
        Bundle bundle;
        String title = stringList.get(index);
        switch (title) {
            case "组卷车":
                bundle = new Bundle();
                bundle.putString("subject", where.subject);
                SwitchView(PaperEdit.class, bundle);
                break;
            case "计算器":
                SwitchView(CalculatorActivity.class);
                break;
            case "查单词":
                SwitchView(CheckWordActivity.class);
                break;
            case "草稿本":
                PaintPopupWindow paintPopupWindow = new PaintPopupWindow(this);
                paintPopupWindow.show();
                break;
            case "字体加":
                // Asks the page's own zoom script to change the font by 2 steps up or down.
                WebviewInstrumentation.loadUrl(wv, "javascript:PageZoom(2)");
                break;
            case "字体减":
                WebviewInstrumentation.loadUrl(wv, "javascript:PageZoom(-2)");
                break;
            case "元素表":
                SwitchView(ChemistryActivity.class);
                break;
            case "化学式":
                SwitchView(ChemicalEquationActivity.class);
                break;
        }
    }

    private void init() {
        titleView = (TitleView) findViewById(R.id.ques_scan_title_view);
        titleView.setTitleText("试题列表");
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            @com.growingio.android.sdk.instrumentation.Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                QuesScanActivity.this.finish();
            }
        });

        wv = initWebView(R.id.ques_scan_webview);
        quesScanLayout = (RelativeLayout) findViewById(R.id.ques_scan_layout);
        ques_scan_page = (TextView) findViewById(R.id.ques_scan_page);
        ques_scan_page.setOnClickListener(onClickListener);

        where.pi = 1;
        where.pn = numberShow;
        if (TextUtils.isEmpty(where.subject)) {
            // Without a subject no request is made, so the list stays empty.
            ShowToast("请选择学科");
        } else {
            // Type 1 filters need p1 and p2, and type 2 filters need at least one of p1, p2 or p3.
            if (where.tp.equals("1") && (TextUtils.isEmpty(where.tp) || TextUtils.isEmpty(where.p1) || TextUtils.isEmpty(where.p2))) {
                ShowToast("请选择教材章节");
                onBackPressed();
            }
            if (where.tp.equals("2") && TextUtils.isEmpty(where.p1 + where.p2 + where.p3)) {
                ShowToast("请选择考点");
                onBackPressed();
            }
            // An empty ct is sent as "0".
            if (TextUtils.isEmpty(where.ct)) {
                where.ct = "0";
            }
            showLoading();
            new DoScan().execute("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result carrying both favID and rid marks that question's favourite icon in the page as
        // on.
        if (data != null) {
            Bundle bd = data.getExtras();
            if (bd != null && bd.containsKey("favID") && bd.containsKey("rid")) {
                String rv = bd.getString("rid");
                WebviewInstrumentation.loadUrl(wv, "javascript:QMToggleColor('" + rv + "_fav',1)");
            }
        }
    }

    private void showFilterDialog(List<Integer> values) {
        final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_exam, null);
        ListView listView = (ListView) layout.findViewById(R.id.exam_list);
        // Choosing a page sets it as current and flags a full reload, so onPostExecute renders it
        // with the template instead of appending it.
        listView.setAdapter(new ADP_PagerFilter(QuesScanActivity.this, values, new IActionListener<Integer>() {

            @Override
            public void doAction(View v, Integer model, Object args) {
                dialog.dismiss();
                if (!isLoad) {
                    where.pi = model;
                    reloadPage = true;
                    Loading("", "正在加载...", true);
                    new DoScan().execute("");
                }
            }
        }));
        setBackgroundResourse(layout, R.drawable.selector_index_bg, R.drawable.selector_index_bg_night);
        dialog.setContentView(layout);
        dialog.getWindow().setGravity(Gravity.CENTER);
        VdsAgent.showDialog(dialog);
    }

    @Override
    @JavascriptInterface
    public void Ques_Paper(final String qid, final String subject, IActionListener<KeyValue<Boolean, String>> call) {
        // Wraps the base call so the page's paper marker for this question turns on when the
        // result key is true, and otherwise turns off and shows the returned message.
        super.Ques_Paper(qid, subject, new IActionListener<KeyValue<Boolean, String>>() {

            @Override
            public void doAction(View v, KeyValue<Boolean, String> model, Object args) {
                if (model.Key) {
                    WebviewInstrumentation.loadUrl(wv, "javascript:QMToggleColor('" + qid + "_paper',1)");
                } else {
                    WebviewInstrumentation.loadUrl(wv, "javascript:QMToggleColor('" + qid + "_paper',0)");
                    ShowToast(model.Value);
                }
            }
        });
    }

    @JavascriptInterface
    public String MoreHtml() {
        return HtmlBuilder.HtmlParser(moreHtml, false);
    }

    // Called from the page to load the next page of questions
    @JavascriptInterface
    public void ShowMore() {
        // Posted to the UI thread because JavaScript-interface calls arrive on a WebView
        // background thread, and the check, increment and task start must run on the main thread.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                if (!isLoad) {
                    // On the last page it tells the page there is no more, through NoMore, instead
                    // of requesting.
                    if (where.pi < pageCount) {
                        where.pi++;
                        new DoScan().execute("");
                    } else {
                        ShowToast("木有下一页了！");
                        WebviewInstrumentation.loadUrl(wv, "javascript:NoMore()");
                    }
                }
            }
        });
    }

    /**
     * Renders a full page from the QSearch template; an empty result shows a not-found message
     * instead.
     */
    private void loadBScan(List<Ques> data) {
        if (data.isEmpty()) {
            ShowNotFound(wv, "当前条件下没有试题喔，请返回重新筛选");
        } else {
            StringBuilder sb = new StringBuilder();
            // Template lines starting with "#" are placeholders. Only "#绑定" is replaced, by the
            // question list numbered from the page's first question. Any other placeholder is dropped.
            for (String p : global.Htmlayout.QSearch) {
                if (!p.startsWith("#")) {
                    sb.append(p);
                } else {
                    if (p.equals("#绑定")) {
                        // Numbering continues across pages: with pi = 3 and a page size of 10, the
                        // first question is numbered 21.
                        sb.append(Binding(data, numberShow * (where.pi - 1) + 1));
                    }
                }
            }
            loadHtml(wv, sb.toString(), false);
        }
    }

    /**
     * Stores the HTML before calling AppendMore, since the page's script pulls it back through
     * MoreHtml; an empty page changes nothing.
     */
    private void loadMScan(List<Ques> data) {
        if (data.size() >= 1) {
            moreHtml = Binding(data, (numberShow * (where.pi - 1) + 1));
            WebviewInstrumentation.loadUrl(wv, "javascript:AppendMore()");
            WebViewScrollTo(wv);
        }
    }

    private String Binding(List<Ques> ques, int beginSN) {
        return HtmlBuilder.QuesListHtmlNew(ques, beginSN, true, false, true);
    }

    /**
     * Loads one page for the current conditions and either renders it or appends it, depending on
     * pi and the reload flag.
     */
    class DoScan extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            isLoad = true;
        }

        @Override
        protected String doInBackground(String... params) {
            // On any failure this empty string is returned, so the JSON parse in onPostExecute
            // fails and shows the error toast.
            String rv = "";
            String url = "";
            isLoad = true;
            try {
                // The subject forms part of the path, and dg and tj are joined into one dg value;
                // pi and pn choose the page.
                url = "https://api.quiz-service.example/v1/" + where.subject +
                        "/ques?tp=" + where.tp +
                        "&p1=" + where.getP1() +
                        "&p2=" + where.getP2() +
                        "&p3=" + where.getP3() +
                        "&ct=" + where.ct +
                        "&dg=" + where.dg + where.tj +
                        "&er=&pi=" + where.pi + "&ps=" + where.pn;
                WebClient wc = new WebClient(url);
                Helper.RequestAuz(wc);
                rv = wc.Download2String();

                // Run after the download so the response can be checked for a viewing limit;
                // onPostExecute acts on that through ViewLimitRemove.
                ViewLimitCheck(wc);
            } catch (Exception ex) {
                LogHelper.Debug("试题列表", ex, new String[]{"请求地址=" + url});
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            isLoad = false;
            // Read and cleared together so the flag applies only to the load it was set for.
            boolean reload = reloadPage;
            reloadPage = false;
            showNormal();
            LoadingDismiss();
            // If the link is offline or the view limit applies, the activity closes instead of
            // showing results.
            if (!(LinkOffline() || ViewLimitRemove())) {
                try {
                    JSONObject json = new JSONObject(result);
                    recordCount = json.getInt("Count");
                    pageCount = json.getInt("TotalPage");
                    List<Ques> dlist = Ques.CreateFromJsonList(json.getJSONArray("Data"));

                    // Page 1, or a page chosen in the picker, renders the whole template. Later
                    // pages are appended to the existing page instead of replacing it.
                    if (where.pi == 1 || reload) {
                        loadBScan(dlist);
                    } else {
                        loadMScan(dlist);
                    }
                    // The page label reads current/total, for example 3/12.
                    ques_scan_page.setText(where.pi + "/" + pageCount);
                } catch (Exception ex) {
                    ShowToast("获取试题列表失败，请稍后再试");
                    LogHelper.Debug("试题列表", ex, new String[]{"请求返回内容=" + result});
                }
            } else {
                finish();
            }
        }
    }
}
