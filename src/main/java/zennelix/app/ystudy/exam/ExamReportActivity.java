/*
 * Shows the result of a finished practice exam as a swipeable report: one WebView page per
 * question (plus optional group-title pages) followed by a final answer-card page with the score
 * and a numbered grid. The exam JSON arrives either in the launch extras or from an HTTP fetch.
 * Either way it goes through initBaseData, which builds quesBagList, the grid and the pager.
 * Selecting a page calls init, which renders that question and fetches its favourite, note,
 * discussion count and recommended reports once per bag through RequestData. JavaScript methods
 * let the page HTML call back into the activity, always acting on currentQuesBag.
 */
package zennelix.app.ystudy.exam;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.maa.android.agent.instrumentation.Instrumented;
import com.nightonke.boommenu.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.HtmlBuilder;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DHistory;
import zennelix.app.datebase.DQues;
import zennelix.app.entity.Exam;
import zennelix.app.entity.ExamArgs;
import zennelix.app.entity.KeyValue;
import zennelix.app.entity.Ques;
import zennelix.app.entity.QuesBag;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.PaintPopupWindow;
import zennelix.app.widget.QuesToolTipView;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActWebViewBase;
import zennelix.app.ystudy.NotesQues;
import zennelix.app.ystudy.PaperEdit;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.ReviewQues;
import zennelix.app.ystudy.camera.CameraActivity;
import zennelix.app.ystudy.camera.CameraManager;
import zennelix.app.ystudy.reportfilter.ReportShow;
import zennelix.app.ystudy.user.HistoryBean;
import zennelix.tools.CalculatorActivity;
import zennelix.tools.CheckWordActivity;
import zennelix.tools.ChemicalEquationActivity;
import zennelix.tools.chemistry.ChemistryActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the plain view click listener for toolbar and answer-card buttons and the
 * tooltip listener whose onClick(int) receives the index of a tool button.
 */
@Instrumented
public class ExamReportActivity extends ActWebViewBase implements View.OnClickListener, QuesToolTipView.OnCheckTextViewClickListener {
    public final static String EXAM_ID = "ExamId";
    public final static String EXAM_REPORT = "exam_report";
    public final static String EXAM_RESULT = "ExamResult";
    public final static String EXAM_SUBJECTEN = "ExamSubjectEn";

    /**
     * Request kinds passed to RequestData; onPostExecute switches on them to decide how the
     * downloaded text is used.
     */
    private final int execFlag_GetQues = 1;
    private final int execFlag_GetComment = 2;
    private final int execFlag_GetVQues = 3;
    private RelativeLayout exam_report_layout;
    private ViewPager viewPager;
    private LinearLayout exam_report_toolbar;
    private LinearLayout answer_card_bottom;
    /**
     * Running font offset in steps of 2, shared by all pages and copied into the current bag on
     * each change; it has no upper or lower bound.
     */
    private int fontsize = 0;
    private TextView exam_report_search;
    private TextView exam_report_fav;
    private TextView exam_report_offline;
    private TextView exam_report_back;
    private TextView exam_report_more;
    private TextView answer;
    private TextView answerDownload;
    private TextView answerIPeiXun;
    private TextView answerScore;
    private TextView answerTitle;
    private LinearLayout answerError;
    private LinearLayout answerMore;
    private TitleView titleView;
    private View answerView;

    private QuesToolTipView quesToolTipView;
    private QuesBag currentQuesBag;
    private List<QuesBag> quesBagList;
    private DQues dques;
    private Exam exam;
    /**
     * True while a RequestData download is in flight, from doInBackground to onPostExecute;
     * Discuss checks it to avoid starting a second comment request.
     */
    private boolean isLoad;
    /**
     * Guards initBoom so the tool buttons are built only on the first window-focus change; without
     * it every focus change would append the same labels again.
     */
    private boolean isInit;
    /**
     * Parallel lists of tool labels and icon resource ids; an index into stringList is the button
     * index the tooltip reports, so both lists must stay in the same order.
     */
    private ArrayList<String> stringList = new ArrayList<>();
    private ArrayList<Integer> drawableList = new ArrayList<>();
    private String subjectEname;
    /**
     * Resource id of the theme's selectable-item background, resolved in findViews and applied to
     * the answer-card buttons.
     */
    private int mBackground;
    private final TypedValue mTypedValue = new TypedValue();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_report);
        Slidr.attachConfig(ExamReportActivity.this);
        findViews();
        // A ready exam JSON in EXAM_RESULT takes priority; otherwise the exam is downloaded by id
        // and subject, and with neither key the activity stays empty.
        if (pdata.containsKey(EXAM_RESULT)) {
            initBaseData(pdata.getString(EXAM_RESULT));
        } else if (pdata.containsKey(EXAM_ID)) {
            subjectEname = pdata.getString(EXAM_SUBJECTEN);
            getDetailsExam(subjectEname, pdata.getString(EXAM_ID));
        }
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        setBackgroundResourse(exam_report_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus change rather than in onCreate, so for the download path the
        // subject comes from the extras. For the EXAM_RESULT path initBaseData has already set it
        // from the exam.
        if (!isInit) {
            initBoom();
        }
        isInit = true;
    }

    /**
     * Builds the tool menu from the subject prefix: English adds a word tool, chemistry adds two
     * chemistry tools, and science-type prefixes add the calculator. Seven common tools follow.
     */
    private void initBoom() {
        if (!TextUtils.isEmpty(subjectEname)) {
            if (subjectEname.startsWith("english")) {
                stringList.add("查单词");
                drawableList.add(R.drawable.tools_word);
            }
            if (subjectEname.startsWith("chemistry")) {
                stringList.add("化学式");
                stringList.add("元素表");
                drawableList.add(R.drawable.tools_chm);
                drawableList.add(R.drawable.tools_periodic);
            }
            if (subjectEname.startsWith("math") || subjectEname.startsWith("physics") || subjectEname.startsWith("chemistry") || subjectEname.startsWith("bio") || subjectEname.startsWith("geography")) {
                stringList.add("计算器");
                drawableList.add(R.drawable.tools_cal);
            }
        }
        // These seven entries are always present, so the menu has at least 8 slots after padding.
        stringList.add("草稿本");
        drawableList.add(R.drawable.tools_draft);

        stringList.add("字体加");
        drawableList.add(R.drawable.tools_font_add);
        stringList.add("字体减");
        drawableList.add(R.drawable.tools_font_sub);

        stringList.add("组卷");
        drawableList.add(R.drawable.tools_paper_group);
        stringList.add("组卷车");
        drawableList.add(R.drawable.tools_paper);
        stringList.add("分享");
        drawableList.add(R.drawable.tools_share);
        stringList.add("下载");
        drawableList.add(R.drawable.tools_download);
        // Pads to a multiple of 4 with empty labels and icon 0. For example, chemistry gives 2 + 1
        // + 7 = 10 entries, padded to 12; English gives 1 + 7 = 8, needing no padding. Empty
        // labels match no case in onClick, so padded buttons do nothing.
        while (stringList.size() % 4 != 0) {
            stringList.add("");
            drawableList.add(0);
        }
        int[] params = new int[stringList.size()];
        for (int i = 0; i < params.length; i++) {
            params[i] = drawableList.get(i);
        }
        String[] text = new String[stringList.size()];
        for (int i = 0; i < text.length; i++) {
            text[i] = stringList.get(i);
        }
        // The tooltip gets copies as arrays, but clicks are resolved through stringList, so the
        // list must not change after this.
        quesToolTipView = new QuesToolTipView.Builder().subButtons(params, null, text).onButtonClick(this).init(ExamReportActivity.this);
    }

    @Override
    public void onClick(int buttonIndex) {
        // The label at the button index selects the action. Most cases use currentQuesBag, which
        // is set only after a question page has been selected through init.
        String title = stringList.get(buttonIndex);
        switch (title) {
            case "计算器":
                SwitchView(CalculatorActivity.class);
                break;
            case "化学式":
                SwitchView(ChemicalEquationActivity.class);
                break;
            case "元素表":
                SwitchView(ChemistryActivity.class);
                break;
            case "字体加":
                // The size change is applied by the page's PageZoom script on the current WebView
                // only. Other pages keep their zoom, while the bag records the shared total.
                fontsize += 2;
                currentQuesBag.FontSize = fontsize;
                currentQuesBag.WebObject.loadUrl("javascript:PageZoom(2)");
                break;
            case "字体减":
                fontsize -= 2;
                currentQuesBag.FontSize = fontsize;
                currentQuesBag.WebObject.loadUrl("javascript:PageZoom(-2)");
                break;
            case "分享":
                // The share text is built from the question's subject English name and its QID.
                String msg = "【题库网】http://m.example/" + currentQuesBag.Ques.Subject.EName + "/ques/detail/" + currentQuesBag.Ques.QID.toString();
                DeviceHelper.Share(ExamReportActivity.this, "试题分享", msg);
                break;
            case "组卷":
                Ques_Paper(currentQuesBag.Ques.QID.toString(), currentQuesBag.Ques.Subject.EName, new IActionListener<KeyValue<Boolean, String>>() {
                    @Override
                    public void doAction(android.view.View v, KeyValue<Boolean, String> entity, Object flag) {
                        // Key true means the question was added to the paper basket. Otherwise
                        // Value holds the message to show.
                        if (entity.Key) {
                            ShowToast("成功加入试题篮");
                        } else {
                            ShowToast(entity.Value);
                        }
                    }
                });
                break;
            case "组卷车":
                Bundle b = new Bundle();
                b.putString("subject", currentQuesBag.Ques.Subject.EName);
                SwitchView(PaperEdit.class, b);
                break;
            case "下载":
                DownloadConfirm(1, currentQuesBag.Ques.QID.toString(), currentQuesBag.Ques.Subject.EName);
                break;
            case "草稿本":
                PaintPopupWindow paintPopupWindow = new PaintPopupWindow(ExamReportActivity.this);
                paintPopupWindow.show();
                break;
            case "查单词":
                SwitchView(CheckWordActivity.class);
                break;
        }
    }

    private void findViews() {
        // Resolves the theme attribute into mTypedValue so the buttons below get the theme's
        // touch-feedback background.
        getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;

        exam_report_layout = (RelativeLayout) findViewById(R.id.exam_report_layout);


        titleView = (TitleView) findViewById(R.id.exam_report_title_view);
        titleView.setTitleText("练习报告");
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        });


        // answerView is inflated detached; ReportPageAdapter adds it as the last pager page, and
        // answerMore inside it receives the score grid built in initBaseData.
        answerView = getLayoutInflater().inflate(R.layout.view_answer, null);
        answerTitle = (TextView) answerView.findViewById(R.id.answer_card_title);
        answerScore = (TextView) answerView.findViewById(R.id.answer_card_score);
        answerMore = (LinearLayout) answerView.findViewById(R.id.answer_card_more);
        answerIPeiXun = (TextView) answerView.findViewById(R.id.answer_card_ipeixun);
        // The companion app's install state decides the button label here and, in onClick, whether
        // it is launched directly or its download page is opened.
        if (DeviceHelper.IsAppInstalled(ExamReportActivity.this, "zennelix.app.ipeixun")) {
            answerIPeiXun.setText("去看看");
        } else {
            answerIPeiXun.setText("下载i培训");
        }
        answerIPeiXun.setOnClickListener(this);
        answer_card_bottom = (LinearLayout) findViewById(R.id.answer_card_bottom);
        answer_card_bottom.setVisibility(View.VISIBLE);
        answer = (TextView) findViewById(R.id.answer_card_analyze);
        answerError = (LinearLayout) findViewById(R.id.answer_card_error);
        answerDownload = (TextView) findViewById(R.id.answer_card_download);

        answer.setOnClickListener(this);
        answerError.setOnClickListener(this);
        answerDownload.setOnClickListener(this);
        answer.setBackgroundResource(mBackground);
        answerError.setBackgroundResource(mBackground);
        answerDownload.setBackgroundResource(mBackground);

        viewPager = (ViewPager) findViewById(R.id.exam_report_view_pager);
        exam_report_toolbar = (LinearLayout) findViewById(R.id.exam_report_toolbar);
        // The question toolbar starts hidden because the pager first shows the answer card.
        // onPageSelected and init toggle it per page.
        exam_report_toolbar.setVisibility(View.GONE);
        exam_report_search = (TextView) findViewById(R.id.exam_report_search);
        exam_report_fav = (TextView) findViewById(R.id.exam_report_fav);
        exam_report_offline = (TextView) findViewById(R.id.exam_report_offline);
        exam_report_back = (TextView) findViewById(R.id.exam_report_back);
        exam_report_more = (TextView) findViewById(R.id.exam_report_more);

        exam_report_search.setOnClickListener(this);
        exam_report_fav.setOnClickListener(this);
        exam_report_offline.setOnClickListener(this);
        exam_report_back.setOnClickListener(this);
        exam_report_more.setOnClickListener(this);
    }

    private void getDetailsExam(final String subjectEN, final String id) {
        final String url = "http://api.example/v1/" + subjectEN + "/exam?id=" + id;
        Loading("", "正在努力加载...", true);
        WebClient.Get(url, new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                String temp = "";
                try {
                    // Any exception while authorizing or downloading is logged and an empty string
                    // is returned, which onFinish passes to initBaseData like any other result.
                    Helper.RequestAuz(http);
                    temp = http.Download2String();
                } catch (Exception e) {
                    LogHelper.Debug("获取训练试题", e, new String[]{"调用地址=" + url});
                }
                return temp;
            }

            @Override
            public void onFinish(String result) {
                // The loading dialog is closed before parsing, so a parse failure in initBaseData
                // shows its toast without the spinner.
                LoadingDismiss();
                initBaseData(result);
            }
        });
    }

    private void initBaseData(String value) {
        try {
            // dques is the per-user offline question store, used later by init to show whether a
            // question is saved.
            dques = new DQues(global.User.UserID);
            exam = Exam.CreateFromJson(value);
            subjectEname = exam.Subject.EName;
            quesBagList = new ArrayList<>();
            int right = 0;
            int score = 0;
            // Splits leftover width evenly so five 40dp cells fit a row. For example, a 1080 px
            // screen with dp2px(40) = 120 gives (1080 − 600) / 10 = 48 px per side, and 5 × (120 +
            // 96) = 1080.
            int margin = (int) ((windowW - Util.getInstance().dp2px(40) * 5) / 10);
            for (KeyValue<String, List<Ques>> item : exam.QuesGroup) {
                // 插入占位试题
                if (pdata.containsKey(EXAM_REPORT)) {
                    // A placeholder bag has no question. Its WebView's tag is the group title
                    // String, which init uses to render a title page instead of a question.
                    QuesBag bag = new QuesBag();
                    WebView cChild = new WebView(ExamReportActivity.this);
                    cChild.setTag(item.Key);
                    initWebView(cChild);
                    bag.WebObject = cChild;
                    quesBagList.add(bag);
                }
                //bar
                TextView title = new TextView(ExamReportActivity.this);
                title.setTextColor(0xff999999);
                title.setTextSize(14);
                title.setPadding(margin, margin, margin, margin);
                title.setText(item.Key);
                answerMore.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                //items
                LinearLayout linearLayout = null;
                // The cell number restarts at 1 for each group, while the tag below holds the
                // global bag index.
                int i = 0;
                for (Ques cQues : item.Value) {
                    QuesBag bag = new QuesBag(cQues);
                    WebView cChild = new WebView(ExamReportActivity.this);
                    initWebView(cChild);
                    bag.WebObject = cChild;
                    quesBagList.add(bag);
                    // Every fifth cell starts a new white horizontal row in answerMore.
                    // linearLayout is always non-null by the time it is used, because i starts at
                    // 0.
                    if (i % 5 == 0) {
                        linearLayout = new LinearLayout(ExamReportActivity.this);
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout.setBackgroundColor(Color.WHITE);
                        answerMore.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    TextView textView = new TextView(ExamReportActivity.this);
                    textView.setTextSize(14);
                    // The tag is this question's index in quesBagList, which is also its pager
                    // position, so clicking the cell jumps straight to that question.
                    textView.setTag(quesBagList.size() - 1);
                    textView.setGravity(Gravity.CENTER);
                    textView.setText((i + 1) + "");
                    // Only choice questions are graded. Right or wrong sets the cell colour, and
                    // score counts graded questions, not points.
                    if (cQues.QT_Is_Choice()) {
                        textView.setTextColor(Color.WHITE);
                        if (cQues.Correct()) {
                            textView.setBackgroundResource(R.drawable.btn_answer_right);
                            right++;
                        } else {
                            textView.setBackgroundResource(R.drawable.btn_answer_error);
                        }
                        // score is the number of choice questions, used as the denominator for the
                        // percentage below.
                        score++;
                    } else {
                        textView.setTextColor(0xff999999);
                        textView.setBackgroundResource(R.drawable.btn_not_answer);
                    }
                    textView.setOnClickListener(onClickListener);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) Util.getInstance().dp2px(40), (int) Util.getInstance().dp2px(40));
                    params.leftMargin = margin;
                    params.rightMargin = margin;
                    params.topMargin = margin;
                    params.bottomMargin = margin;
                    linearLayout.addView(textView, params);
                    i++;
                }
            }
            // Keeps up to three pages on each side attached, so neighbouring WebViews keep their
            // loaded content while swiping.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(new ReportPageAdapter());
            // Position quesBagList.size() is the extra last page, the answer card, so the report
            // opens on the score view. The listener is added after this, so the initial selection
            // does not trigger init.
            viewPager.setCurrentItem(quesBagList.size());
            viewPager.addOnPageChangeListener(onPageChangeListener);

            answerTitle.setText(exam.Title);

            if (exam != null && exam.Scroe > 0 && !pdata.containsKey("FL")) {
                ShowLongToast("一分耕耘一分收获，小助手赠与" + exam.Scroe + "个优点以示鼓励");
            }
            //当前分数
            int temp = (int) (((float) right / (float) score) * 100f);
            // The percentage is truncated: 7 right out of 9 choice questions gives 77.7…, shown as
            // 77. With no choice questions, 0/0 is NaN and casts to 0. Only a full 100 hides the
            // wrong-question practice button.
            if (temp > 99) {
                answerError.setVisibility(View.GONE);
            }
            answerScore.setText(temp + "");
        } catch (JSONException e) {
            ShowToast("亲亲！数据加载失败，请刷新重试");
            finish();
        }
    }

    /**
     * Jumps the pager to the question whose quesBagList index is stored in the clicked grid cell's
     * tag.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem((Integer) v.getTag());
        }
    };

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The last position is the answer card, which has no bag. Every other position has a
            // bag and is rendered by init.
            if (position == quesBagList.size()) {
                answer_card_bottom.setVisibility(View.VISIBLE);
                exam_report_toolbar.setVisibility(View.GONE);
                titleView.setTitleText("练习报告");
            } else {
                answer_card_bottom.setVisibility(View.GONE);
                titleView.setTitleText(exam.Title);
                init();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void init() {
        // Sets currentQuesBag and the shared wv field together. showQues, the JavaScript methods
        // and the click handlers all act on these two.
        currentQuesBag = quesBagList.get(viewPager.getCurrentItem());
        wv = currentQuesBag.WebObject;
        // Question WebViews get no tag in initBaseData, so a String tag marks a group-title
        // placeholder page.
        if (wv.getTag() != null && wv.getTag() instanceof String) {
            exam_report_toolbar.setVisibility(View.GONE);
            // A new GUID is passed each time this title page is loaded.
            loadQuesHtml(wv, HtmlBuilder.ExamTitle(global.Htmlayout.ExamTitle, (String) wv.getTag()), StringHelper.NewGuid());
        } else {
            exam_report_toolbar.setVisibility(View.VISIBLE);
            setFavIcon(currentQuesBag.Favorite);
            // The offline icon reflects whether the local store holds this QID, and it is
            // rechecked on every page selection.
            setOfflineIcon(dques.Get(currentQuesBag.Ques.QID.toString()) != null);
            showQues(currentQuesBag.Ques, "");
            // 笔记等信息尚未加载
            if (currentQuesBag.Note.equals("\u3a6d")) {
                // 请求收藏、笔记等信息
                Loading("", "请稍候", true);
                // parseResult replaces Note with the server value or an empty string, so a
                // successful fetch runs once per bag. A failed fetch leaves the marker in place,
                // so revisiting the page retries.
                new RequestData(currentQuesBag, "http://api.example/" + currentQuesBag.Ques.Subject.EName + "/AppTag/GetQues/" + currentQuesBag.Ques.QID.toString() + "?s=1", execFlag_GetQues).execute();
            }
        }
    }


    @Override
    protected void onPageFinish(WebView view) {
    }

    // 练习
    @JavascriptInterface
    public void Exercise() {
        // A question with no knowledge points cannot start training. Otherwise the first entry of
        // the first point array becomes p3 of the training arguments.
        if (currentQuesBag.Ques.PointsArray().size() < 1) {
            ShowToast("当前试题不能训练");
            return;
        }
        // 转到训练本
        Bundle bundle = new Bundle();
        ExamArgs clw = new ExamArgs(currentQuesBag.Ques.Subject.EName);
        clw.q1 = "5";
        clw.tp += "2";
        // tp has "2" appended, not assigned, so the result depends on the value ExamArgs was
        // constructed with.
        clw.p3 = currentQuesBag.Ques.PointsArray().get(0)[0];
        bundle.putString("ea", clw.toJson().toString());
        SwitchView(ExamTrainActivity.class, bundle);
    }

    @JavascriptInterface
    public void EDiscuss() {
        try {
            // 转到讨论
            Bundle bundle = new Bundle();
            bundle.putInt("ns", 1);
            bundle.putString("qid", currentQuesBag.Ques.QID.toString());
            bundle.putString("subject", currentQuesBag.Ques.Subject.EName);
            bundle.putString("body", currentQuesBag.Ques.ToJson().toString());
            SwitchView(ReviewQues.class, bundle, true);
        } catch (Exception e) {
        }
    }

    // 讨论
    @JavascriptInterface
    public String Discuss() {
        // Returns immediately: on the first call it starts the comment download and still returns
        // the marker value. The HTML from DiscussHtml lands in the bag when onPostExecute runs.
        if (!isLoad && "\u3a6d".equals(currentQuesBag.discuss)) {
            loading = null;
            Loading("", "请稍候", true);
            new RequestData(currentQuesBag, "http://api.example/v1/" + currentQuesBag.Ques.Subject.EName + "/review/" + currentQuesBag.Ques.QID.toString() + "?t=3", execFlag_GetComment).execute();
        }
        return currentQuesBag.discuss;
    }

    @JavascriptInterface
    public String RecommendReport() {
        return currentQuesBag.recommendReport;
    }

    @JavascriptInterface
    public void ENotes() {
        try {
            // 转到笔记
            Bundle bd = new Bundle();
            bd.putString("qid", currentQuesBag.Ques.QID.toString());
            bd.putString("subject", currentQuesBag.Ques.Subject.EName);
            bd.putString("body", currentQuesBag.Ques.ToJson().toString());
            Intent intent = new Intent(ExamReportActivity.this, NotesQues.class);
            intent.putExtras(bd);
            // Request code 1 is shared with the favourite editor. onActivityResult tells the two
            // apart by the keys in the returned extras.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public String Notes() {
        return currentQuesBag.Note;
    }

    @JavascriptInterface
    public String DCount() {
        return currentQuesBag.count;
    }

    @JavascriptInterface
    public void ShowRReport(int s, String id) {
        Bundle b = new Bundle();
        b.putInt("sid", s);
        b.putString("id", id);
        SwitchView(ReportShow.class, b);
    }

    @JavascriptInterface
    public void ShowVQues() {
        // Same endpoint as the detail fetch, but RequestData adds a showvip header for this type.
        // The result goes through parseResult, which re-renders the question when it is still
        // current.
        new RequestData(currentQuesBag, "http://api.example/" + currentQuesBag.Ques.Subject.EName + "/AppTag/GetQues/" + currentQuesBag.Ques.QID.toString(), execFlag_GetVQues).execute();
    }

    // 解析获取返回过来的数据
    private void parseResult(QuesBag bag, String result) throws Exception {
        // Any missing field falls back to a default: no favourite, empty note, 0 comments. Ques
        // replaces the bag's question only when the response contains one.
        JSONObject jobj = new JSONObject(result);
        Ques ques = Ques.CreateFromJson(jobj.optJSONObject("Ques"));
        // 收藏
        bag.Favorite = jobj.optString("FID", "");
        // The request may finish after the user has swiped away. Only the bag still on screen
        // updates the toolbar and the WebView, because showQues always draws into wv.
        if (bag == currentQuesBag) {
            setFavIcon(bag.Favorite);
        }
        // 笔记
        bag.Note = jobj.optString("Notes", "");
        // 讨论数
        bag.count = jobj.optInt("CCount", 0) + "";
        // 套题
        JSONArray jarray = jobj.optJSONArray("Report");
        bag.recommendReport = getRecommendReport(jarray);
        // The new question is rendered with the freshly loaded note text, so a VIP fetch swaps the
        // page from the restricted layout to the returned content.
        if (ques != null) {
            bag.Ques = ques;
            if (bag == currentQuesBag) {
                showQues(ques, bag.Note);
            }
        }
        // 写入历史记录
        HistoryBean history = new HistoryBean();
        // Each successful parse adds a history record of type 1 holding the QID, subject id and
        // the question text cut to 50 characters.
        history.PID = bag.Ques.QID.toString();
        history.Subject = bag.Ques.Subject.Id;
        history.Type = 1;
        history.CDate = new Date();
        history.Title = StringHelper.Html2String(bag.Ques.Content, 50);
        new DHistory(global.User.UserID).Add(history);
    }

    /**
     * 描述：获取推荐的报告.
     *
     * @param jarray the jarray
     * @return the recommend report
     */
    @NonNull
    private String getRecommendReport(JSONArray jarray) {
        // optJSONArray yields null when Report is absent, and jarray.length() then throws. The
        // catch in onPostExecute turns that into the failure toast.
        StringBuilder sb = new StringBuilder();
        for (int ii = 0; ii < jarray.length(); ii++) {
            String[] arr = HtmlBuilder.SplitReportTitle(jarray.optJSONObject(ii).optString("Title"));
            // JSONObject.quote makes the id a valid JavaScript string literal, and htmlEncode then
            // escapes that call for the double-quoted onclick attribute, so each list item calls
            // ShowRReport(subject, "id").
            String onclick = "ShowRReport("
                    + jarray.optJSONObject(ii).optInt("Subject")
                    + ","
                    + JSONObject.quote(jarray.optJSONObject(ii)
                    .optString("ID")) + ")";
            // The first part of the split title becomes an optional span when non-empty, and the
            // second part is always written as the paragraph.
            sb.append("<li onclick=\"" + TextUtils.htmlEncode(onclick) + "\">");
            if (arr[0].length() > 0)
                sb.append("<span>" + TextUtils.htmlEncode(arr[0]) + "</span>");
            sb.append("<p>" + TextUtils.htmlEncode(arr[1]) + "</p>");
            sb.append("</li>");
        }
        return sb.toString();
    }

    // 获取
    private void showQues(Ques ques, String favID) {
        String html;
        // VIP questions use the VQues layout without the extra text argument. Other questions pass
        // it to QuesHtml; callers supply the note text in the parameter named favID.
        if (ques.VIP) {
            html = HtmlBuilder.VQuesHtml(global.Htmlayout.VQues, ques);
        } else {
            html = HtmlBuilder.QuesHtml(global.Htmlayout.Ques, ques, favID, true);
        }
        // Renders into wv, not the question's own bag, so callers must make sure the question
        // belongs to the current page.
        loadQuesHtml(wv, html, ques.QID.toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the report pauses. The search button clears the manager's
        // need-to-release flag right after launching the camera screen.
        CameraManager.getInstance().release();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exam_report_search:
                Intent cameraIntent = new Intent(ExamReportActivity.this, CameraActivity.class);
                startActivity(cameraIntent);
                overridePendingTransition(0, 0);
                // Set after startActivity and before this activity pauses, so the camera screen's
                // state is marked before onPause runs the release.
                CameraManager.getInstance().setNeedToRelease(false);
                break;
            case R.id.exam_report_fav:
                quesFavClick();
                break;
            case R.id.exam_report_offline:
                quesOfflineClick();
                break;
            case R.id.exam_report_back:
                finish();
                break;
            case R.id.exam_report_more:
                quesToolTipView.show();
                break;
            case R.id.answer_card_analyze:
                viewPager.setCurrentItem(0);
                break;
            case R.id.answer_card_error:
                Bundle bundle = new Bundle();
                ExamArgs clw = new ExamArgs(exam.Subject.EName);
                // Opens training on this exam's wrong questions (tp 3, exam id, er true) and
                // closes the report, so going back does not return here.
                clw.tp = "3";
                clw.p1 = exam.ID;
                clw.er = "true";
                bundle.putString("ea", clw.toJson().toString());
                SwitchView(ExamTrainActivity.class, bundle);
                // Finishing here removes the report from the back stack once the training screen
                // has been started.
                this.finish();
                break;
            case R.id.answer_card_download:
                if (exam != null) {
                    DownloadConfirm(5, exam.ID, exam.Subject.EName);
                }
                break;
            case R.id.answer_card_ipeixun:
                if (DeviceHelper.IsAppInstalled(ExamReportActivity.this, "zennelix.app.ipeixun")) {
                    Intent intent = new Intent();
                    ComponentName cn = new ComponentName("zennelix.app.ipeixun", "zennelix.app.ipeixun.MainActivity");
                    intent.setComponent(cn);
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri contentUrl = Uri.parse("http://app.example/android/iPeiXun");
                    intent.setData(contentUrl);
                    startActivity(intent);
                }
                break;
        }
    }

    private void quesFavClick() {
        if (currentQuesBag.Ques != null) {
            // The helper decides between removing and adding a favourite from the current Favorite
            // id and reports the outcome through favFlg.
            Helper.RQFavorite(ExamReportActivity.this, currentQuesBag.Ques.QID.toString(), 0, currentQuesBag.Ques.Subject.EName, currentQuesBag.Favorite, new IActionListener<Intent>() {
                @Override
                public void doAction(View view, Intent entity, Object favFlg) {
                    // A flag of 1 means the favourite was removed and the icon is cleared at once.
                    // A flag of 2 means an editor intent must be shown, and its id comes back
                    // through onActivityResult.
                    if (wv != null && favFlg instanceof Integer) {
                        switch ((int) favFlg) {
                            case 1:// 删除了
                                currentQuesBag.Favorite = "";
                                setFavIcon(currentQuesBag.Favorite);
                                break;
                            case 2:// 添加
                                // Uses request code 1, the same as the notes editor; the favID
                                // extra identifies this result.
                                startActivityForResult(entity, 1);
                                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_anim);
                                break;
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result data is handled regardless of request or result code. The extras
        // keys decide whether it updates the favourite or the note.
        if (data != null) {
            Bundle extras = data.getExtras();
            // An empty favID leaves the existing favourite and icon unchanged.
            if (extras.containsKey("favID")) {
                // 收藏，笔记
                String favID = extras.getString("favID");
                if (!TextUtils.isEmpty(favID)) {
                    currentQuesBag.Favorite = favID;
                    setFavIcon(currentQuesBag.Favorite);
                }// js方法
            } else if (extras.containsKey("notes")) {
                // Stores the edited note first, then asks the current page's GetNotes script to
                // refresh. The page can read the new text through Notes().
                currentQuesBag.Note = extras.getString("notes");
                currentQuesBag.WebObject.loadUrl("javascript:GetNotes()");
            }
        }
    }

    private void quesOfflineClick() {
        if (currentQuesBag.Ques != null) {
            Loading("", "请稍候", true);
            // A flag of 1 means the question was removed from offline storage and 2 means it was
            // saved. The icon changes only when the callback also returns a question.
            Helper.OfflineQues(superthis, global.User.UserID, currentQuesBag.Ques.QID.toString(), currentQuesBag.Ques.Subject.EName, new IActionListener<Ques>() {
                @Override
                public void doAction(android.view.View v, Ques ques, Object flag) {
                    LoadingDismiss();
                    if (ques != null && flag instanceof Integer) {
                        switch ((int) flag) {
                            case 1:
                                setOfflineIcon(false);
                                break;
                            case 2:
                                setOfflineIcon(true);
                                break;
                        }
                    }
                }
            });
        }
    }

    private void setFavIcon(String FID) {
        // The pressed star needs an id exactly 36 characters long, the length of a hyphenated
        // GUID. An empty string or any other value shows the normal star.
        if (!TextUtils.isEmpty(FID) && FID.length() == 36) {
            exam_report_fav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.toolbar_fav_press, 0, 0);
        } else {
            exam_report_fav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.toolbar_fav_normal, 0, 0);
        }
    }

    private void setOfflineIcon(boolean isSave) {
        if (isSave) {
            exam_report_offline.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.toolbar_offline_press, 0, 0);
        } else {
            exam_report_offline.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.toolbar_offline_normal, 0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open tool menu, and only a second press leaves the report.
        if (quesToolTipView.isShow()) {
            quesToolTipView.hide();
        } else {
            super.onBackPressed();
        }
    }

    // 回收WebView处理
    class ReportPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One extra page beyond the bags holds answerView, the answer card.
            return quesBagList.size() + 1;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are prebuilt views that are only attached and detached here. Their WebViews
            // survive leaving the window and keep their content when re-added.
            if (position == quesBagList.size()) {
                container.removeView(answerView);
            } else {
                container.removeView(quesBagList.get(position).WebObject);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (position == quesBagList.size()) {
                container.addView(answerView);
                view = answerView;
            } else {
                container.addView(quesBagList.get(position).WebObject);
                view = quesBagList.get(position).WebObject;
            }
            return view;
        }
    }

    /**
     * 描述：异步请求后台收藏数和收藏，笔记，讨论数，推荐套题
     */
    class RequestData extends AsyncTask<String, Integer, String> {
        public QuesBag quesBag;
        public int type;
        public String url;

        public RequestData(QuesBag quesBag, String url, int type) {
            this.quesBag = quesBag;
            this.type = type;
            this.url = url;
        }

        @Override
        protected String doInBackground(String... params) {
            // Set on the worker thread at start and cleared in onPostExecute. Between those points
            // Discuss will not start another comment request.
            isLoad = true;
            String temp = "";
            try {
                WebClient wc = new WebClient(url);
                // Only the VIP request adds the showvip header, which is what separates it from
                // the detail fetch on the same URL.
                if (type == execFlag_GetVQues) {
                    wc.SetHeaders.put("showvip", "1");
                }
                Helper.RequestAuz(wc);
                temp = wc.Download2String();
            } catch (Exception e) {
                LogHelper.Debug("试题展现页面异常", e, new String[]{"调用地址=" + url});
            }
            // Errors are logged and yield an empty string. Parsing it in onPostExecute fails and
            // shows the failure toast, and the bag keeps its earlier values.
            return temp;
        }

        @Override
        protected void onPostExecute(String result) {
            isLoad = false;
            LoadingDismiss();
            // When LinkOffline() returns true, the result is dropped without parsing and the bag
            // keeps its earlier values.
            if (!LinkOffline()) {
                try {
                    switch (type) {
                        // 收藏,笔记,讨论数,推荐套题
                        case execFlag_GetQues:
                        // 获取VIP试题
                        case execFlag_GetVQues:
                            // Both the detail request and the VIP request return the same response
                            // shape, so they share parseResult.
                            parseResult(quesBag, result);
                            break;
                        // 讨论
                        case execFlag_GetComment:
                            // The discussion HTML is only stored; the page receives it the next
                            // time it calls Discuss().
                            quesBag.discuss = HtmlBuilder.DiscussHtml(result);
                            break;
                    }
                } catch (Exception e) {
                    ShowToast("亲亲！数据加载失败，请刷新重试");
                    LogHelper.Debug("试题展现页面异常", e);
                }
            }
        }
    }
}
