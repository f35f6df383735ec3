/*
 * Runs a question search from a keyword, which may come with a picture path, and shows the results
 * as HTML in a web view that loads further pages on request. init checks the launch extras and
 * calls execSearch, which starts a DoSearch for page 1. DoSearch sends the request off the main
 * thread; in onPostExecute, parseJson updates the shared paging fields, then loadBSearch renders a
 * whole page or loadMSearch appends one. The page script asks for more through ShowMore, and the
 * isLoad flag keeps a second request from starting while one is running. The filter window reruns
 * the search, and other actions hand the query to the discussion or camera screens.
 */
package zennelix.app.ystudy.search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zennelix.app.bill.Helper;
import zennelix.app.bill.HtmlBuilder;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.KeyValue;
import zennelix.app.entity.Ques;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.widget.NetworkFailedView;
import zennelix.app.widget.QuesSearchPopupWindow;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActWebViewBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.camera.CameraActivity;
import zennelix.app.ystudy.camera.CameraManager;
import zennelix.app.ystudy.discuss.DiscussionActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试题搜索
 */

@Instrumented
public class QuesSearchActivity extends ActWebViewBase implements View.OnClickListener {
    private TitleView qsearch_title_view;
    private NetworkFailedView networkFailedView;
    /**
     * True from the moment a DoSearch starts until its onPostExecute runs; ShowMore ignores
     * requests while it is set.
     */
    private boolean isLoad;
    private LinearLayout pageDown;
    private LinearLayout toWenda;

    private RelativeLayout qsearchLayout;
    private View qsearchLine;

    /**
     * These three are overwritten from the Count, PageIndex and TotalPage fields of every response
     * in parseJson, so they describe the last page received.
     */
    private int recordCount = 0;// 总记录数
    private int pageCount = 0;// 总页数
    private int pageIndex = 0;// 当前页
    /**
     * Sent as the page size and also used to number appended questions.
     */
    private int numberShow = 10;// 显示的记录数

    private int quesCate = 0;//题型
    private String subject = "";//科目
    /**
     * Empty for a text search; when set, the discussion screen gets this path instead of the
     * keyword and the search is logged as Ocr.
     */
    private String ocrPic = "";// 图片地址
    private String keyWord = "";
    //加载更多
    private String moreHtml = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qsearch);
        //支持右滑返回
        Slidr.attach(this);
        // Must follow setContentView, because findViews looks up views in that layout.
        init();
    }

    private void findViews() {
        qsearchLayout = (RelativeLayout) findViewById(R.id.qsearch_layout);
        wv = initWebView(R.id.qsearchWV);
        pageDown = (LinearLayout) findViewById(R.id.qsearch_page_down);
        toWenda = (LinearLayout) findViewById(R.id.qsearch_to_wenda);

        pageDown.setOnClickListener(this);
        toWenda.setOnClickListener(this);
        qsearchLine = (View) findViewById(R.id.qsearch_line);

        qsearch_title_view = (TitleView) findViewById(R.id.qsearch_title_view);
        qsearch_title_view.setTitleText("");
        setSupportActionBar(qsearch_title_view);
        qsearch_title_view.setRightText("筛选");
        qsearch_title_view.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            @com.growingio.android.sdk.instrumentation.Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showQuesSearchDialog();
            }
        });
        qsearch_title_view.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            @com.growingio.android.sdk.instrumentation.Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();// 关闭当前Activity
            }
        });


    }

    private void init() {
        findViews();
        networkFailedView = new NetworkFailedView(this);

        quesCate = this.pdata.getInt("qt", 0);
        this.ocrPic = this.FixNEString(this.pdata.getString("ocrPic"));
        this.keyWord = this.FixNEString(this.pdata.getString("skeyword"));
        this.subject = this.FixNEString(this.pdata.getString("subject"));
        // An empty keyword ends the activity at once and no request is sent; the toast differs
        // depending on whether a picture path came with it.
        if (keyWord.length() < 1) {
            if (StringHelper.IsEmpty(ocrPic)) {
                ShowLongToast("请输入有效的查询内容");
            } else {
                ShowLongToast("图片不够清晰，重拍一张试试吧");
            }

            finish();
            return;
        } else {
            //统计查询
            if (StringHelper.IsEmpty(ocrPic)) {
                Map<String, String> evMap = new HashMap<String, String>();
                evMap.put("Type", "Text");
                MobclickAgent.onEventValue(this, "EventValue_QSearch", evMap, Integer.parseInt("F80B", 16));//检索
            } else {
                Map<String, String> evMap = new HashMap<String, String>();
                evMap.put("Type", "Ocr");
                MobclickAgent.onEventValue(this, "EventValue_QSearch", evMap, Integer.parseInt("F80B", 16));//检索
            }
        }

        execSearch(keyWord);

    }

    /**
     * Logs the given event name with a fixed Type attribute and the same value as the search
     * event; used for button clicks and parse failures.
     */
    private void statistics(String value) {
        Map<String, String> evMap = new HashMap<String, String>();
        evMap.put("Type", "QuesSearchActivity");
        MobclickAgent.onEventValue(this, value, evMap, Integer.parseInt("F80B", 16));//检索
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        qsearch_title_view.setSkin();
        setBackgroundResourse(qsearchLayout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        setBackgroundResourse(qsearchLine, R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);
    }

    @Override
    public void onPause() {
        super.onPause();
        //释放相机资源
        CameraManager.getInstance().release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying both favID and rid are acted on; the rid, suffixed with _fav, is
        // escaped by JSONObject.quote into a JavaScript string literal before QMToggleColor is
        // called with 1.
        if (data != null) {
            Bundle bd = data.getExtras();
            if (bd != null && bd.containsKey("favID") && bd.containsKey("rid")) {
                String rv = bd.getString("rid");
                WebviewInstrumentation.loadUrl(wv, "javascript:QMToggleColor(" + JSONObject.quote(rv + "_fav") + ",1)");
            }
        }
    }

    @Override
    @com.growingio.android.sdk.instrumentation.Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Bundle bundle;
        switch (v.getId()) {
            case R.id.qsearch_to_wenda://去问答
                statistics("QuesSearchActivity_to_wenda");
                bundle = new Bundle();
                // A text search hands over the keyword; a picture search hands over only the
                // picture path.
                if (StringHelper.IsEmpty(ocrPic)) {
                    bundle.putString("keyword", keyWord);
                } else {
                    bundle.putString("path", this.ocrPic);
                }
                SwitchView(DiscussionActivity.class, bundle);
                break;
            case R.id.qsearch_page_down:
                statistics("QuesSearchActivity_page_down");
                Intent intent = new Intent(this, CameraActivity.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch to the camera immediate.
                overridePendingTransition(0, 0);
                //防止释放资源。照相时需要占用资源
                CameraManager.getInstance().setNeedToRelease(false);

                break;

        }
    }

    /**
     * Delegates to the parent and, on its answer, sets the question's _paper marker to 1 on
     * success, or to 0 with the returned message shown as a toast on failure.
     */
    @Override
    @JavascriptInterface
    public void Ques_Paper(final String qid, String subject, final IActionListener<KeyValue<Boolean, String>> call) {
        super.Ques_Paper(qid, subject, new IActionListener<KeyValue<Boolean, String>>() {
            @Override
            public void doAction(View sender, KeyValue<Boolean, String> tag, Object argExt) {
                if (tag.Key) {
                    WebviewInstrumentation.loadUrl(wv, "javascript:QMToggleColor(" + JSONObject.quote(qid + "_paper") + ",1)");
                } else {
                    WebviewInstrumentation.loadUrl(wv, "javascript:QMToggleColor(" + JSONObject.quote(qid + "_paper") + ",0)");
                    ShowToast(tag.Value);
                }
            }
        });
    }

    @JavascriptInterface
    public String MoreHtml() {
        // Before any later page has loaded, the result is built from the empty string.
        return HtmlBuilder.HtmlParser(moreHtml, false);
    }

    @JavascriptInterface
    public void ShowMore() {
        // JavaScript interface calls arrive off the main thread, so the check and the new request
        // are posted through the title view and read isLoad and pageIndex on the UI thread, where
        // onPostExecute changes them.
        qsearch_title_view.post(new Runnable() {
            public void run() {
                if (!isLoad) {
                    // Example: with pageCount 3 after page 2, pageIndex becomes 3 and that page is
                    // requested; at pageIndex 3 the script's NoMore is called instead.
                    if (pageIndex < pageCount) {
                        pageIndex++;
                        new DoSearch(keyWord, quesCate, pageIndex, numberShow).execute();
                    } else {
                        WebviewInstrumentation.loadUrl(wv, "javascript:NoMore()");
                    }
                }
            }
        });
    }

    private void loadBSearch(List<Ques> res) {
        if (res.isEmpty()) {
            // An empty first page shows the not-found message and leaves the title unchanged.
            ShowNotFound(wv, "找不到和您的查询相符的试题，请尝试其他的查询词");
        } else {
            StringBuilder sb = new StringBuilder();

            //解析布局模板，在“#绑定”处插入试题列表
            for (String s : global.Htmlayout.QSearch) {
                if (!s.startsWith("#")) {
                    sb.append(s);
                } else if (s.equals("#绑定")) {
                    sb.append(Binding(res, 1));
                }
            }
            qsearch_title_view.setTitleText("获得约" + recordCount + "条结果");
            loadHtml(wv, sb.toString(), false);
        }
    }

    private void loadMSearch(List<Ques> res) {
        // An empty later page changes nothing and leaves moreHtml as it was.
        if (res.size() >= 1) {
            // Numbering continues from earlier pages: with numberShow 10 and pageIndex 3, the
            // first appended question is numbered 10*2+1 = 21.
            moreHtml = Binding(res, numberShow * (pageIndex - 1) + 1);
            WebviewInstrumentation.loadUrl(wv, "javascript:AppendMore()");
            WebViewScrollTo(wv);
        }
    }


    private void execSearch(String query) {
        // Rejected input closes the activity; accepted input always restarts at page 1, which is
        // how a filter change replaces the list.
        if (!Helper.VerifySearchInput(query)) {
            this.ShowToast("请输入有效的查询内容。");
            this.finish();
        } else {
            showLoading();
            new DoSearch(query, quesCate, 1, numberShow).execute();
        }
    }

    /**
     * Reads the paging totals first, so onPostExecute's pageIndex test sees the page number the
     * server returned. Missing totals become 0 through optInt; a missing Data array or non-JSON
     * text throws JSONException, which onPostExecute handles.
     */
    private List<Ques> parseJson(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        recordCount = json.optInt("Count");
        pageIndex = json.optInt("PageIndex");
        pageCount = json.optInt("TotalPage");

        //搜索关键字
        if (StringHelper.IsEmpty(keyWord)) {
            keyWord = json.optString("EXData", "");
        }
        List<Ques> d = Ques.CreateFromJsonList(json.getJSONArray("Data"));
        return d;
    }

    /**
     * i is the number given to the first question in b.
     */
    private String Binding(List<Ques> b, int i) {
        return HtmlBuilder.QuesListHtmlNew(b, i, true, false, true);
    }

    QuesSearchPopupWindow quesSearchFilterWindow;

    /**
     * 显示筛选窗口，确认后按新条件重新搜索
     */
    protected void showQuesSearchDialog() {
        // The window is created once and reused, so its constructor receives subject and quesCate
        // only on first opening.
        if (quesSearchFilterWindow == null) {
            quesSearchFilterWindow = new QuesSearchPopupWindow(this, subject, quesCate, new IActionListener<String>() {
                @Override
                public void doAction(View sender, String data, Object argExt) {
                    // The new filters are copied back before execSearch, so the next request sends
                    // them.
                    subject = quesSearchFilterWindow.Subject;
                    quesCate = quesSearchFilterWindow.QuesCate;
                    execSearch(keyWord);
                }
            });
        }
        quesSearchFilterWindow.show();
    }

    class DoSearch extends AsyncTask<String, Integer, String> {
        int QT = 0, PI = 0, PS = 0;
        String KW = "";

        /**
         * The keyword is cut to at most 180 characters: a 200-character query is sent as its first
         * 180, a 50-character one whole. A null keyword throws inside the try and leaves KW as the
         * empty string.
         */
        public DoSearch(String argKW, int argQT, int argPI, int argPS) {
            try {
                QT = argQT;
                PI = argPI;
                PS = argPS;
                KW = argKW.substring(0, Math.min(argKW.length(), 180));
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            isLoad = true;
        }

        @Override
        protected String doInBackground(String... params) {
            isLoad = true;
            String rv = "";
            try {
                WebClient wc = new WebClient("http://api.quesbank.example/v1/math/ques");
                wc.SetParams.put("q", KW);
                wc.SetParams.put("pi", PI);
                wc.SetParams.put("ps", PS);
                wc.SetParams.put("t", QT);
                // subject is read from the activity when the request runs, not when the task was
                // created.
                wc.SetParams.put("s", subject);
                Helper.RequestAuz(wc);
                rv = wc.Download2String();
                ViewLimitCheck(wc);
            } catch (Exception e) {
                // Any failure leaves rv empty; parseJson then throws on it and onPostExecute
                // reports a load error.
                LogHelper.Debug("试题搜索", e);
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            isLoad = false;
            // showNormal runs before any branch, so it is reached on the error and offline paths
            // too.
            showNormal();

            // When ViewLimitRemove returns true the activity closes, and when LinkOffline returns
            // true the network failure view shows; the response is parsed only when neither holds.
            if (ViewLimitRemove()) {
                finish();
            } else if (LinkOffline()) {
                networkFailedView.show();
            } else {
                try {
                    List<Ques> objs = parseJson(result);

                    // pageIndex here is the value parseJson just read from the response, so page 1
                    // replaces the whole page and any other page is appended.
                    if (pageIndex == 1) {
                        loadBSearch(objs);
                    } else {
                        loadMSearch(objs);
                    }

                } catch (Exception ex) {
                    statistics("QuesSearchActivity_search_error");
                    ShowToast("亲亲！数据加载失败，请刷新重试");
                    LogHelper.Debug("试题搜索", ex, new String[]{"请求返回内容=" + result});
                }
            }
        }

    }
}
