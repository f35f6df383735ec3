/*
 * Shows one or more questions, each in its own web view inside a swipeable pager, and wires a
 * bottom toolbar and a popup tool grid to actions on the page in view. The question ids come from
 * the launch bundle, and each one gets a QuesBag that holds its web view and the data fetched for
 * it. Whenever the pager first builds a page or selects one, init() makes that page's bag current
 * and points wv at its web view. Question data comes from the local store when present; otherwise
 * a background RequestData task fetches it, and parseResult turns the reply into bag fields, page
 * HTML and a history entry. Script in the page calls back through the JavascriptInterface methods,
 * which read or change currentQuesBag, so they act on whichever page is current.
 */
package zennelix.app.ystudy;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import zennelix.app.bill.Helper;
import zennelix.app.bill.HtmlBuilder;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DHistory;
import zennelix.app.datebase.DQues;
import zennelix.app.entity.ExamArgs;
import zennelix.app.entity.KeyValue;
import zennelix.app.entity.Ques;
import zennelix.app.entity.QuesBag;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.widget.NetworkFailedView;
import zennelix.app.widget.PaintPopupWindow;
import zennelix.app.widget.QuesToolTipView;
import zennelix.app.widget.ScrollWebview;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.camera.CameraActivity;
import zennelix.app.ystudy.camera.CameraManager;
import zennelix.app.ystudy.exam.ExamTrainActivity;
import zennelix.app.ystudy.reportfilter.ReportShow;
import zennelix.app.ystudy.user.HistoryBean;
import zennelix.tools.CalculatorActivity;
import zennelix.tools.CheckWordActivity;
import zennelix.tools.ChemicalEquationActivity;
import zennelix.tools.chemistry.ChemistryActivity;

import org.json.JSONArray;
import org.json.JSONObject;

@Instrumented
public class QuesShow extends ActWebViewBase implements View.OnClickListener, QuesToolTipView.OnCheckTextViewClickListener {
    private LinearLayout    ques_show_layout;
    private TextView        ques_show_search;
    private TextView        ques_show_fav;
    private TextView        ques_show_offline;
    private TextView        ques_show_back;
    private TextView        ques_show_more;
    private ViewPager       viewPager;
    private TitleView titleView;

    /**
     * Font step shared by all pages rather than kept per bag; each tool tap moves it by 2 and
     * copies it into the current bag's FontSize.
     */
    private int             fontsize          = 0;
    private String          subject;
    private DQues           dques;
    private QuesBag         currentQuesBag;
    /**
     * One bag per question id, in launch order; the array is built in initBaseData before
     * findViews hands it to the pager adapter.
     */
    private QuesBag[]       quesBags;
    /**
     * Index of the id equal to QUES_ID; it stays 0 when no id matches, and the last match wins if
     * the id repeats.
     */
    private int             mCurrentPosition  = 0;
    /**
     * Lets instantiateItem call init() exactly once, for the first page the pager builds; later
     * pages are initialised through onPageSelected.
     */
    private boolean         isFirst           = true;
    /**
     * True from the start of a background download until its onPostExecute; Discuss() checks it so
     * it does not start another comment request while one is running.
     */
    private boolean         isLoad;
    public static final String  SUBJECT_ENAME     = "subject_ename";
    public static final String  QUES_ID           = "ques_id";
    public static final String  QUES_LIST         = "ques_list";

    // 常量
    public static final int     QUES_GET          = 1;
    public static final int     QUES_COMMENT_GET  = 2;
    public static final int     QUES_VIP_GET      = 3;

    private NetworkFailedView networkFailedView;
    private QuesToolTipView quesToolTipView;
    /**
     * Labels of the tool grid, index-parallel to drawableList; onClick(int) maps a tapped index
     * back to its label.
     */
    private ArrayList<String> stringList = new ArrayList<String>();
    private ArrayList<Integer> drawableList = new ArrayList<Integer>();
    private ArrayList<String> colorList = new ArrayList<String>();
    private boolean isInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ques_show);
        Slidr.attachConfig(this);
        // Must run before findViews, because the adapter reads quesBags and setCurrentItem reads
        // mCurrentPosition.
        initBaseData();
        findViews();

        statistics("QuesShow");
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        setBackgroundResourse(ques_show_layout,R.drawable.app_default_bg,R.drawable.app_default_bg_night);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The grid is built on the first focus gain only, once subject is known; later focus
        // changes leave it as it is.
        if (!isInit) {
            initBoom();
        }
        isInit = true;
    }

    /**
     * Builds the grid from a fixed head and tail with subject-dependent tools between them. For an
     * english subject this gives 8 cells with no padding. A chemistry subject adds 化学式, 元素表 and
     * 计算器 for 10 cells, which are padded to 12. A subject matching none of the prefixes gets 7
     * cells, padded to 8.
     */
    private void initBoom() {
        stringList.add("组卷车");
        drawableList.add(R.drawable.tools_paper);
        if (subject.startsWith("english")) {
            stringList.add("查单词");
            drawableList.add(R.drawable.tools_word);
        }
        if (subject.startsWith("chemistry")) {
            stringList.add("化学式");
            drawableList.add(R.drawable.tools_chm);
            stringList.add("元素表");
            drawableList.add(R.drawable.tools_periodic);
        }
        if (subject.startsWith("math") || subject.startsWith("physics") || subject.startsWith("chemistry") || subject.startsWith("bio") || subject.startsWith("geography")) {
            stringList.add("计算器");
            drawableList.add(R.drawable.tools_cal);
        }
        stringList.add("草稿本");
        drawableList.add(R.drawable.tools_draft);
        stringList.add("字体加");
        drawableList.add(R.drawable.tools_font_add);
        stringList.add("字体减");
        drawableList.add(R.drawable.tools_font_sub);

        stringList.add("组卷");
        drawableList.add(R.drawable.tools_paper_group);
        stringList.add("分享");
        drawableList.add(R.drawable.tools_share);
        stringList.add("下载");
        drawableList.add(R.drawable.tools_download);

        // Pad the buttons to a multiple of four
        while (stringList.size() % 4 != 0) {
            // Blank labels with drawable 0 fill the empty cells; onClick(int) sends them to its
            // default case.
            stringList.add("");
            drawableList.add(0);
        }

        // Copies the lists into the plain arrays the builder takes; resClick stays null, so no
        // separate pressed images are given.
        int s = stringList.size();
        int[] res = new int[s];
        int[] resClick = null;
        for (int i = 0; i < s; i++) {
            res[i] = drawableList.get(i);
        }

        String[] bnames = new String[s];
        for (int i = 0; i < s; i++) {
            bnames[i] = stringList.get(i);
        }

        quesToolTipView = new QuesToolTipView.Builder()
                .subButtons(res, resClick, bnames)
                .onButtonClick(this)
                .init(this);
    }

    /**
     * Sends an analytics event named by value with the attribute Type=QuesShow and a fixed numeric
     * value.
     */
    private void statistics(String value) {
        Map<String, String> evMap = new HashMap<String, String>();
        evMap.put("Type", "QuesShow");
        MobclickAgent.onEventValue(this, value, evMap, 0xF80B);
    }

    /**
     * Switches on the label text at the tapped index rather than on the index itself, so
     * reordering initBoom does not change what each tool does.
     */
    @Override
    public void onClick(int buttonIndex) {
        String text = stringList.get(buttonIndex);
        switch (text) {
            case "组卷车":
                Bundle bundle = new Bundle();
                bundle.putString("subject", subject);
                SwitchView(PaperEdit.class, bundle);
                statistics("QuesShow_paper_edit");
                break;
            case "查单词":
                statistics("QuesShow_word_search");
                SwitchView(CheckWordActivity.class);
                break;
            case "化学式":
                statistics("QuesShow_chemical");
                SwitchView(ChemicalEquationActivity.class);
                break;
            case "元素表":
                statistics("QuesShow_chemistry");
                SwitchView(ChemistryActivity.class);
                break;
            case "计算器":
                SwitchView(CalculatorActivity.class);
                statistics("QuesShow_cal");
                break;
            case "草稿本":
                PaintPopupWindow w = new PaintPopupWindow(this);
                w.show();
                statistics("QuesShow_draf");
                break;
            case "字体加":
                // The page script applies the relative step PageZoom(2). WebObject instances that
                // are WebViews go through WebviewInstrumentation.loadUrl, and any other object has
                // loadUrl called on it directly.
                fontsize += 2;
                currentQuesBag.FontSize = fontsize;
                if (currentQuesBag.WebObject instanceof WebView)
                	WebviewInstrumentation.loadUrl((WebView) currentQuesBag.WebObject, "javascript:PageZoom(2)");
                else
                	currentQuesBag.WebObject.loadUrl("javascript:PageZoom(2)");
                statistics("QuesShow_font_add");
                break;
            case "字体减":
                fontsize -= 2;
                currentQuesBag.FontSize = fontsize;
                if (currentQuesBag.WebObject instanceof WebView)
                	WebviewInstrumentation.loadUrl((WebView) currentQuesBag.WebObject, "javascript:PageZoom(-2)");
                else
                	currentQuesBag.WebObject.loadUrl("javascript:PageZoom(-2)");
                statistics("QuesShow_font_sub");
                break;
            case "组卷":
                statistics("QuesShow_zujuan");
                // Key true means the question was added to the basket; otherwise Value carries the
                // message to show.
                Ques_Paper(currentQuesBag.quesId, subject, new IActionListener<KeyValue<Boolean, String>>() {

                    @Override
                    public void doAction(View view, KeyValue<Boolean, String> model, Object args) {
                        if (model.Key)
                            ShowToast("成功加入试题篮");
                        else
                            ShowToast(model.Value);
                    }
                });
                break;
            case "下载":
                statistics("QuesShow_download");
                DownloadConfirm(1, currentQuesBag.quesId, subject);
                break;
            case "分享":
                statistics("QuesShow_share");
                // The share text puts the subject and the current question id into the page path.
                DeviceHelper.Share(this, "试题分享","【学海题库】http://m.quizhub.example/" + subject + "/ques/detail/" + currentQuesBag.quesId);
                break;
            case "首页":
                SwitchView(HomeActivity.class);
                statistics("QuesShow_home");
                break;
            default:
                break;
        }
    }

    /**
     * Reads the ids from QUES_LIST when present, else uses QUES_ID alone. For example, QUES_LIST
     * "a,b,c" with QUES_ID "b" gives three bags and mCurrentPosition 1. Every bag gets its own
     * ScrollWebview up front, so pages keep their content across swipes.
     */
    private void initBaseData() {
        dques = new DQues(global.User.UserID);
        subject = pdata.getString(SUBJECT_ENAME);
        String qid = pdata.getString(QUES_ID);
        String[] quesArr;
        if (pdata.containsKey(QUES_LIST)) {
            String quesList = pdata.getString(QUES_LIST);
            quesArr = quesList.split(",");
        }
        else {
            quesArr = new String[] { qid };
        }
        quesBags = new QuesBag[quesArr.length];
        for (int i = 0; i < quesArr.length; i++) {
            quesBags[i] = new QuesBag();
            if (quesArr[i].equals(qid)) {
                mCurrentPosition = i;
            }
            ScrollWebview nwv = new ScrollWebview(this);
            initWebView(nwv);
            quesBags[i].WebObject = nwv;
            quesBags[i].quesId = quesArr[i];
        }
    }

    private void findViews() {
        ques_show_layout = (LinearLayout) findViewById(R.id.ques_show_layout);
        titleView = (TitleView) findViewById(R.id.ques_show_title_view);
        titleView.setTitleText("试题详情");
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @com.growingio.android.sdk.instrumentation.Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        ques_show_search = (TextView) findViewById(R.id.ques_show_search);
        ques_show_fav = (TextView) findViewById(R.id.ques_show_fav);
        ques_show_offline = (TextView) findViewById(R.id.ques_show_offline);
        ques_show_back = (TextView) findViewById(R.id.ques_show_back);
        ques_show_more = (TextView) findViewById(R.id.ques_show_more);
        ques_show_search.setOnClickListener(this);
        ques_show_fav.setOnClickListener(this);
        ques_show_offline.setOnClickListener(this);
        ques_show_back.setOnClickListener(this);
        ques_show_more.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Keeps up to three pages on each side attached, so nearby web views are not torn down and
        // rebuilt.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new QuesPageAdapter());
        // Set before the change listener is added, so this first selection does not fire
        // onPageSelected; the first page's init comes from instantiateItem instead.
        viewPager.setCurrentItem(mCurrentPosition);
        viewPager.addOnPageChangeListener(new QuesPageChangeListener());

        networkFailedView = new NetworkFailedView(this);
    }

    /**
     * Runs for the pager's current item, not for the page being built. The local store lookup
     * decides the offline icon, and a stored question is used only if the bag has none yet. A bag
     * that already has a question is rendered at once, and when its Note equals the marker string
     * a refresh request with an extra query flag is also sent. A bag with no question triggers a
     * full fetch instead. Revisiting a page re-renders it from the bag.
     */
    private void init() {
        currentQuesBag = quesBags[viewPager.getCurrentItem()];
        wv = currentQuesBag.WebObject;
        if (!TextUtils.isEmpty(currentQuesBag.quesId) && !TextUtils.isEmpty(subject)) {
            setFavIcon(currentQuesBag.Favorite);
            Ques ques = dques.Get(currentQuesBag.quesId);
            setOfflineIcon(ques != null);
            if (currentQuesBag.Ques == null) {
                currentQuesBag.Ques = ques;
            }
            if (currentQuesBag.Ques != null) {
                ShowQues(currentQuesBag.Ques, 0, currentQuesBag.Note);
                if (currentQuesBag.Note.equals("\u3a6d")) {
                    Loading("", "请稍候", true);
                    new RequestData(currentQuesBag, "http://api.quizhub.example/" + subject + "/AppTag/GetQues/" + currentQuesBag.quesId + "?s=1", QUES_GET)
                            .execute("");
                }
            }
            else {
                Loading("", "请稍候", true);
                new RequestData(currentQuesBag, "http://api.quizhub.example/" + subject + "/AppTag/GetQues/" + currentQuesBag.quesId, QUES_GET)
                        .execute("");
            }
        }
    }

    private void setFavIcon(String favID) {
        // A favorite counts as set only when its id has exactly 36 characters; an empty or shorter
        // id shows the normal icon.
        if (!TextUtils.isEmpty(favID) && favID.length() == 36) {
            ques_show_fav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.toolbar_fav_press, 0, 0);
        }
        else {
            ques_show_fav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.toolbar_fav_normal, 0, 0);
        }
    }

    private void setOfflineIcon(boolean isOffline) {
        if (isOffline) {
            ques_show_offline.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.toolbar_offline_press, 0, 0);
        }
        else {
            ques_show_offline.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.toolbar_offline_normal, 0, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CameraManager.getInstance().release();
    }

    @Override
    @com.growingio.android.sdk.instrumentation.Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ques_show_search:
                statistics("QuesShow_search");
                Intent intent = new Intent(this,CameraActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Clears the manager's release flag after the camera screen is launched; onPause
                // still calls release() directly.
                CameraManager.getInstance().setNeedToRelease(false);
                break;
            case R.id.ques_show_back:
                finish();
                break;
            case R.id.ques_show_fav:
                statistics("QuesShow_fav");
                quesFavClick();
                break;
            case R.id.ques_show_offline:
                statistics("QuesShow_offline");
                quesOfflineClick();
                break;
            case R.id.ques_show_more:
                quesToolTipView.show();
                break;
        }
    }

    /**
     * Does nothing until the question has loaded. Callback result 1 means the favorite was
     * removed, so the bag and icon are cleared. Result 2 opens the returned intent with request
     * code 1, and its favID comes back through onActivityResult.
     */
    private void quesFavClick() {
        if (currentQuesBag.Ques != null) {
            Helper.RQFavorite(this, currentQuesBag.Ques.QID.toString(), 0, currentQuesBag.Ques.Subject.EName, currentQuesBag.Favorite, new IActionListener<Intent>() {
                @Override
                public void doAction(View view, Intent model, Object args) {
                    if (wv != null && args instanceof Integer) {
                        switch ((Integer) args) {
                            case 1:
                                currentQuesBag.Favorite = "";
                                setFavIcon("");
                                break;
                            case 2:
                                startActivityForResult(model, 1);
                                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_anim);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Tells the favorite, notes and review screens apart by extras key rather than request code,
     * checked in the order favID, notes, review. An empty favID leaves the current state
     * unchanged. Notes are stored in the bag before GetNotes() runs, so the page can read them
     * through Notes(). A review result resets discuss to the marker, so the next Discuss() call
     * fetches fresh comments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle bd = data.getExtras();
            if (bd.containsKey("favID")) {
                String rv = bd.getString("favID");
                if (!TextUtils.isEmpty(rv)) {
                    currentQuesBag.Favorite = rv;
                    setFavIcon(rv);
                }
            }
            else if (bd.containsKey("notes")) {
                currentQuesBag.Note = bd.getString("notes");
                if (currentQuesBag.WebObject instanceof WebView)
                	WebviewInstrumentation.loadUrl((WebView) currentQuesBag.WebObject, "javascript:GetNotes()");
                else
                	currentQuesBag.WebObject.loadUrl("javascript:GetNotes()");
            }
            else if (bd.containsKey("review")) {
                currentQuesBag.discuss = "\u3a6d";
                if (currentQuesBag.WebObject instanceof WebView)
                	WebviewInstrumentation.loadUrl((WebView) currentQuesBag.WebObject, "javascript:ShowReview()");
                else
                	currentQuesBag.WebObject.loadUrl("javascript:ShowReview()");
            }
        }
    }

    /**
     * The loading dialog is dismissed inside the callback; result 1 marks the question as no
     * longer offline and result 2 marks it as saved.
     */
    private void quesOfflineClick() {
        if (currentQuesBag.Ques != null) {
            Loading("", "请稍候", true);
            Helper.OfflineQues(this, global.User.UserID, currentQuesBag.Ques.QID.toString(), currentQuesBag.Ques.Subject.EName, new IActionListener<Ques>() {
                @Override
                public void doAction(View view, Ques model, Object args) {
                    LoadingDismiss();
                    if (model != null && args instanceof Integer) {
                        switch ((Integer) args) {
                            case 1:
                                setOfflineIcon(false);
                                break;
                            case 2:
                                setOfflineIcon(true);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Called from page script; it needs at least one knowledge point and trains on the first
     * element of the first point. tp is appended to, not replaced.
     */
    @JavascriptInterface
    public void Exercise() {
        if (currentQuesBag.Ques.PointsArray().size() < 1) {
            ShowToast("当前试题不能训练");
            return;
        }
        Bundle nv = new Bundle();
        ExamArgs ep = new ExamArgs(subject);
        ep.q1 = "5";
        ep.tp += "2";
        ep.p3 = currentQuesBag.Ques.PointsArray().get(0)[0];

        nv.putString("ea", ep.toJson().toString());
        SwitchView(ExamTrainActivity.class, nv);
    }

    /**
     * Opens the review screen with request code 100; its result is recognised by the review key in
     * onActivityResult, and errors while building the body are shown as a toast.
     */
    @JavascriptInterface
    public void EDiscuss() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("ns", 1);
            bundle.putString("qid", currentQuesBag.quesId);
            bundle.putString("subject", subject);
            bundle.putString("body", currentQuesBag.Ques.ToJson().toString());
            Intent intent = new Intent(this, ReviewQues.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
        } catch (Exception ext) {
            ShowToast(ext.getMessage());
        }
    }

    /**
     * Returns the current comment HTML. While discuss holds the marker and no download is running,
     * it also starts a comment fetch and returns the marker for now. onPostExecute later stores
     * DiscussHtml output in the bag, so a later call returns the real list. loading is reset
     * before the dialog is shown.
     */
    @JavascriptInterface
    public String Discuss() {
        if (!isLoad && "\u3a6d".equals(currentQuesBag.discuss)) {
            loading = null;
            Loading("", "请稍候", true);
            new RequestData(currentQuesBag, "http://api.quizhub.example/v1/" + subject + "/review/" + currentQuesBag.quesId + "?t=3", QUES_COMMENT_GET)
                    .execute();
        }
        return currentQuesBag.discuss;
    }

    /**
     * HTML list items built by getRecommendReport from the last question reply.
     */
    @JavascriptInterface
    public String RecommendReport() {

        return currentQuesBag.recommendReport;
    }

    /**
     * Opens the notes screen with request code 1; the result returns through the notes key, and
     * any exception here is dropped without a message.
     */
    @JavascriptInterface
    public void ENotes() {
        try {
            Bundle bd = new Bundle();
            bd.putString("qid", currentQuesBag.quesId);
            bd.putString("subject", subject);
            bd.putString("body", currentQuesBag.Ques.ToJson().toString());

            Intent intent = new Intent(this, NotesQues.class);
            intent.putExtras(bd);
            startActivityForResult(intent, 1);
        } catch (Exception ext) {
        }
    }

    @JavascriptInterface
    public String Notes() {
        return currentQuesBag.Note;
    }

    /**
     * Comment count as text, taken from CCount in parseResult with a default of "0".
     */
    @JavascriptInterface
    public String DCount() {
        return currentQuesBag.count;
    }

    @JavascriptInterface
    public void ShowRReport(int s, String id) {
        // Replaces the activity's shared pdata bundle with sid and id before switching screens.
        pdata = new Bundle();
        pdata.putInt("sid", s);
        pdata.putString("id", id);
        SwitchView(ReportShow.class, pdata);
    }

    /**
     * Refetches the current question with the ShowVIP header; the reply is parsed like a normal
     * fetch and re-renders the page.
     */
    @JavascriptInterface
    public void ShowVQues() {
        new RequestData(currentQuesBag, "http://api.quizhub.example/" + subject + "/AppTag/GetQues/" + currentQuesBag.quesId, QUES_VIP_GET).execute("");
    }

    /**
     * Intentionally empty; nothing happens when a page finishes loading.
     */
    @Override
    protected void onPageFinish(WebView view) {
    }

    /**
     * Fills a bag from a question reply, with FID, Notes and CCount defaulting to empty, empty and
     * 0. The favorite icon is updated only if the bag is still current, since the user may have
     * swiped away while the request ran. The question, the render and the history entry (title cut
     * to 50 characters of the content's text) happen only when a Ques object is present. Parse
     * errors propagate to onPostExecute, which shows a toast.
     */
    private void parseResult(QuesBag quesBag, String result, int type) throws Exception {
        JSONObject json = new JSONObject(result);
        Ques ques = Ques.CreateFromJson(json.optJSONObject("Ques"));
        quesBag.Favorite = (json.optString("FID", ""));
        if (quesBag == currentQuesBag) {
            setFavIcon(quesBag.Favorite);
        }
        quesBag.Note = (json.optString("Notes", ""));
        quesBag.count = ("" + json.optInt("CCount", 0));
        quesBag.recommendReport = (getRecommendReport(json.optJSONArray("Report")));
        if (ques != null) {
            quesBag.Ques = ques;
            ShowQues(ques, type, quesBag.Note);

            HistoryBean hb = new HistoryBean();
            hb.PID = ques.QID.toString();
            hb.Subject = ques.Subject.Id;
            hb.Type = 1;
            hb.CDate = new Date();
            hb.Title = StringHelper.Html2String(ques.Content, 50);
            DHistory dh = new DHistory(global.User.UserID);
            dh.Add(hb);
        }
    }

    /**
     * VIP questions use the VQues layout and ignore the note. The target bag is found by reference
     * equality on the Ques instance, so a late reply renders into its own page; the current bag is
     * the fallback.
     */
    private void ShowQues(Ques ques, int type, String note) {
        String html = null;
        if (ques.VIP) {
            html = HtmlBuilder.VQuesHtml(global.Htmlayout.VQues, ques);
        }
        else {
            html = HtmlBuilder.QuesHtml(global.Htmlayout.Ques, ques, note);
        }
        QuesBag target = currentQuesBag;
        for (QuesBag bag : quesBags) {
            if (bag.Ques == ques) {
                target = bag;
                break;
            }
        }
        loadQuesHtml(target.WebObject, html, ques.QID.toString());
    }

    /**
     * Each report object becomes an li whose onclick calls ShowRReport(subject,'id'), and entries
     * that are not objects are skipped. The split title fills an optional span from part 0 and a p
     * from part 1, both HTML-encoded. The ID is passed through jsStringLiteral before it goes
     * between the quotes.
     */
    private String getRecommendReport(JSONArray apia) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < apia.length(); i++) {
            JSONObject ji = apia.optJSONObject(i);
            if (ji != null) {
                String[] title = HtmlBuilder.SplitReportTitle(ji.optString("Title"));
                sb.append("<li onclick=\"ShowRReport(" + ji.optInt("Subject") + ",'" + jsStringLiteral(ji.optString("ID")) + "')\">");
                if (title[0].length() > 0) {
                    sb.append("<span>" + TextUtils.htmlEncode(title[0]) + "</span>");
                }
                sb.append("<p>" + TextUtils.htmlEncode(title[1]) + "</p>");
                sb.append("</li>");
            }
        }
        return sb.toString();
    }

    private static String jsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * The pages are the bags' web views themselves, so isViewFromObject is an identity check.
     * destroyItem only detaches the view, and the bag keeps it for reuse.
     */
    class QuesPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return quesBags.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) quesBags[position].WebObject);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Guarded by isFirst so the opening page is filled once; init() reads the pager's
            // current item, not position.
            if (isFirst) {
                isFirst = false;
                init();
            }
            container.addView((View) quesBags[position].WebObject);
            return quesBags[position].WebObject;
        }
    }

    class QuesPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Makes the newly selected page current and loads or renders it.
            init();
        }

    }

    /**
     * Captures its bag when created, so the reply fills the page that asked for it even if another
     * page is current by then.
     */
    class RequestData extends AsyncTask<String, Integer, String> {
        public QuesBag quesBag;
        public String  url;
        public int     type;

        public RequestData(QuesBag quesBag, String url, int type) {
            this.quesBag = quesBag;
            this.url = url;
            this.type = type;
        }

        @Override
        protected String doInBackground(String... params) {
            // Set on the background thread; onPostExecute clears it on the UI thread.
            isLoad = true;
            String result="";
            try {
                WebClient wc = new WebClient(url);

                if (type == QUES_VIP_GET) {
                    wc.SetHeaders.put("ShowVIP", "1");
                }
                // Auth is added to the client before the download; ViewLimitCheck inspects the
                // client after it, and onPostExecute acts on the outcome through
                // ViewLimitRemove().
                Helper.RequestAuz(wc);

                result = wc.Download2String();
                ViewLimitCheck(wc);

            } catch (Exception ext) {
                // On failure the result stays "", which makes parseResult throw and leads to the
                // reload toast in onPostExecute.
                LogHelper.Debug("试题展现页面异常", ext, new String[] { "调用地址=" + url });
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDismiss();
            isLoad = false;
            // Checked in order: a hit view limit closes the screen, an offline link shows the
            // network failure view, and only otherwise is the reply parsed by type.
            if (ViewLimitRemove()) {
                finish();
            } else if (LinkOffline()) {
                networkFailedView.show();
            } else {
                try {
                    switch (type) {
                        case QUES_GET:
                        case QUES_VIP_GET:
                            parseResult(quesBag, result, type);
                            break;
                        case QUES_COMMENT_GET:
                            quesBag.discuss = HtmlBuilder.DiscussHtml(result);
                            break;
                    }
                } catch (Exception ext) {
                    ShowToast("亲亲！数据加载失败，请刷新重试");
                    LogHelper.Debug("试题展现页面异常", result);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open tool grid, and only a second press leaves the screen.
        if (quesToolTipView.isShow()) {
            quesToolTipView.hide();
        } else {
            super.onBackPressed();
        }
    }
}
