/*
 * Shows one paper, chosen by "pid" and "subject" from the launch bundle, and offers to practise
 * it, download it or assign it as homework. bindData fetches the paper and builds the page from
 * the PaperShow layout lines: plain lines are copied, and the question-list marker is expanded
 * into grouped, numbered question markup. Each question's favourite and offline state comes from
 * the local DTraces store, keyed by the current user. The homework button works only after the
 * fetch has filled paper. onActivityResult recolours a question's favourite marker when a returned
 * bundle names one.
 */
package zennelix.app.ystudy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.HtmlBuilder;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DTraces;
import zennelix.app.entity.ExamArgs;
import zennelix.app.entity.KeyVString;
import zennelix.app.entity.Ques;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.entity.Traces;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.Regex;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.classes.ClassHomeworkReleaseActivity;
import zennelix.app.ystudy.exam.ExamTrainActivity;
import zennelix.app.ystudy.user.PaperBean;

public class PaperShow extends ActWebViewBase implements View.OnClickListener {
    private TitleView titleView;
    private TextView btnExam, btnDownload, btnHomework;
    private LinearLayout paper_show_layout;

    private String paperID;

    private PaperBean paper;
    private Subject subject;

    /**
     * Resource ID of the theme's selectableItemBackground, applied to the three buttons so they
     * show the standard press feedback.
     */
    private int mBackground;
    private final TypedValue mTypedValue = new TypedValue();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_show);
        Slidr.attach(this);
        paperID = pdata.getString("pid");
        subject = SubjectBase.GetSubject(pdata.getString("subject"));
        // Needs both a paper ID and a known subject; otherwise the screen closes before building
        // any view or starting a request.
        if (TextUtils.isEmpty(paperID) || subject == null)
            finish();
        else {
            findViews();
            bindData();
        }
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        setBackgroundResourse(paper_show_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
    }

    private void findViews() {
        getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;

        paper_show_layout = (LinearLayout) findViewById(R.id.paper_show_layout);

        titleView = (TitleView) findViewById(R.id.paper_show_title_view);
        // Left blank here and set to the paper's title once bindData succeeds.
        titleView.setTitleText("");
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnExam = (TextView) findViewById(R.id.pager_show_exam);
        btnDownload = (TextView) findViewById(R.id.pager_show_download);
        btnHomework = (TextView) findViewById(R.id.pager_show_homework);
        btnExam.setOnClickListener(this);
        btnDownload.setOnClickListener(this);
        btnHomework.setOnClickListener(this);
        btnExam.setBackgroundResource(mBackground);
        btnDownload.setBackgroundResource(mBackground);
        btnHomework.setBackgroundResource(mBackground);
        wv = initWebView(R.id.pager_show_webview);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pager_show_homework:
                // Ignored until bindData has loaded the paper, since the homework name comes from
                // its title.
                if (paper != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("homeworkName", paper.Title);
                    bundle.putString("rid", paperID);
                    bundle.putString("subject", subject.EName);
                    startActivity(new Intent(this, ClassHomeworkReleaseActivity.class).putExtras(bundle));
                }
                break;
            case R.id.pager_show_exam:
                edata = new Bundle();
                // The exam screen gets its arguments as one JSON string: "5" is appended to tp and
                // p1 carries the paper ID.
                ExamArgs ep = new ExamArgs(subject.EName);
                ep.tp += "5";
                ep.p1 = paperID;
                edata.putString("ea", ep.toJson().toString());
                SwitchView(ExamTrainActivity.class, edata);
                break;
            case R.id.pager_show_download:
                edata = new Bundle();
                edata.putString("id", paperID);
                edata.putString("s", subject.EName);
                // The "t" and "m" values are passed to DownloadConfirm as they are.
                edata.putInt("t", 3);
                edata.putInt("m", 1);
                Intent intent = new Intent(superthis, DownloadConfirm.class);
                intent.putExtras(edata);
                // Request code 1; onActivityResult does not check it and acts on any returned
                // extras.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_anim);
                break;
        }
    }

    private void bindData() {

        Loading("", "请稍候...", true);
        // Unlike the editor's Get, this URL carries the paper ID, so any saved paper can be shown.
        WebClient.Get("http://api.paper-service.example/" + subject.EName + "/PaperMaker/Get/" + paperID, new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                try {
                    Helper.RequestAuz(http);
                    return http.Download2String();
                } catch (Exception e) {
                    LogHelper.Debug("组卷展现", e);
                }
                // An empty reply goes to onFinish, where a parse failure lands in the catch and
                // shows the failure toast.
                return "";
            }

            @Override
            public void onFinish(String value) {
                LoadingDismiss();
                try {
                    paper = PaperBean.CreateFromJson(value);
                    if (paper == null) {
                        ShowLongToast("亲！网速逗比蜗牛，试卷召唤失败噜");
                    } else {
                        titleView.setTitleText(paper.Title);
                        // Numbering runs across all groups: a first group of 3 questions makes the
                        // next group start at 4.
                        int no = 0;
                        StringBuilder sb = new StringBuilder();
                        DTraces dtrace = new DTraces(global.User.UserID);
                        // Template lines starting with "#" are markers. The title marker is
                        // dropped because the title sits in the toolbar, the question-list marker
                        // is expanded here, and any other marker adds nothing.
                        for (String item : global.Htmlayout.PaperShow) {
                            if (!item.startsWith("#"))
                                sb.append(item);
                            else if (item.equals("#试卷名"))
                                continue;
                            else if (item.equals("#试题列表")) {
                                // Each group's Value is its heading and its Key holds the
                                // questions in display order.
                                for (KeyVString<List<Ques>> gp : paper.QuesGroup) {
                                    sb.append("<div class='rpt_gtitle'>" + gp.Value + "</div>");
                                    sb.append("<div>");
                                    for (Ques q : gp.Key) {
                                        no++;
                                        // The trace may be null when the question has no local
                                        // record; every use below checks for null first.
                                        Traces trace = dtrace.Get(q.QID.toString(), Traces.Type_Ques);
                                        // Tapping a question calls the page's ShowQues with its ID
                                        // and the paper's subject.
                                        String sques = "ShowQues('" + q.QID.toString() + "','" + paper.Subject.EName + "', true)";
                                        sb.append("<div class='quesborder'>");
                                        sb.append("<fieldset quespk='" + q.QID.toString() + "' onclick=\"" + sques + "\">");
                                        if (q.QT_Is_Choice()) {
                                            // For choice questions the stem's empty full-width
                                            // parentheses are matched and replaced by the same
                                            // parentheses holding the answer letters, so the stem
                                            // shows its answer in place; options follow as
                                            // separate HTML.
                                            sb.append("<div class='pt1'><span class='qseq'>" + no + "．</span>" + Regex.Replace(q.Label + q.Content, "（　<opsed class='answerop'>" + q.OptionsAnswerLetter() + "</opsed>　）", "（\\s*）") + "</div>");
                                            sb.append(HtmlBuilder.OptionsHtml(q.Options, null));
                                        } else
                                            sb.append("<div class='pt1'><span class='qseq'>" + no + "．</span>" + q.Label + q.Content + "</div>");
                                        sb.append("<div class='answerbox'>");
                                        // Each answer string gets its own answer element inside
                                        // the answer box.
                                        for (String answer : q.Answers)
                                            sb.append("<answer>" + answer + "</answer>");
                                        sb.append("</div>");
                                        sb.append("<div class='quesxishu'>");
                                        sb.append("<label>收藏：<em>" + q.FavoriteNum + "</em></label>");
                                        sb.append("<label>组卷：<em>" + q.ZuJuanNum + "</em></label>");
                                        sb.append("<label>真题：<em>" + q.ZhenTiNum + "</em></label>");
                                        sb.append("<label>难度：" + q.DegreeStarHtml() + "</label>");
                                        sb.append("</div>");
                                        sb.append("</fieldset>");
                                        // Per-question menu template: {0} becomes the question ID,
                                        // {1} the subject code, and the marker-delimited
                                        // placeholders become a highlight class and the on/off
                                        // icon names.
                                        String qmenu = "<div class='pt8'><ul><li style=\"width:50%\" \u3ab2#ShouCang\u3ab2 onclick=\"QMAction('fav','{0}','{1}',this)\"><img src='file:///android_asset/HLayout/res/img/fav_\u3ab2#SC\u3ab2.png' width='16' height='14' align='absmiddle'>&nbsp;&nbsp;收藏</li><li style=\"width:50%\" \u3ab2#LiXian\u3ab2 onclick=\"QMAction('offline','{0}','{1}',this)\"><img src='file:///android_asset/HLayout/res/img/offline_\u3ab2#LX\u3ab2.png' width='16' height='14' align='absmiddle'>&nbsp;&nbsp;离线</li></ul></div>";
                                        qmenu = qmenu.replace("{0}", q.QID.toString()).replace("{1}", q.Subject.EName);
                                        qmenu = qmenu.replace("{0}", q.QID.toString()).replace("{1}", q.Subject.EName);
                                        // Without a trace, or with an empty TFavorite or TOffline
                                        // value, the item gets no highlight class and the "off"
                                        // icon.
                                        qmenu = qmenu.replace("\u3ab2#ShouCang\u3ab2", (trace != null && trace.TFavorite.length() > 0) ? "class='qmf'" : "");
                                        qmenu = qmenu.replace("\u3ab2#LiXian\u3ab2", (trace != null && trace.TOffline.length() > 0) ? "class='qmf'" : "");
                                        qmenu = qmenu.replace("\u3ab2#SC\u3ab2", (trace != null && trace.TFavorite.length() > 0) ? "on" : "off");
                                        qmenu = qmenu.replace("\u3ab2#LX\u3ab2", (trace != null && trace.TOffline.length() > 0) ? "on" : "off");
                                        sb.append(qmenu);
                                        sb.append("</div><div class='clear2'></div>");
                                    }
                                    sb.append("</div>");
                                }
                            } else sb.append("");
                        }
                        // The whole page is built before loading, so a failure partway through
                        // leaves the previous WebView content in place.
                        loadHtml(wv, sb.toString(), false);
                    }
                } catch (Exception e) {
                    ShowLongToast("亲！网速逗比蜗牛，组卷召唤失败噜");
                }
            }


        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the launched screen returns no intent, and then nothing changes.
        if (data != null) {
            Bundle bd = data.getExtras();
            if (bd.containsKey("favID") && bd.containsKey("rid")) {
                String rv = bd.getString("rid");
                // Sets the favourite marker of the element named by the returned rid plus "_fav"
                // through the page's QMToggleColor.
                wv.loadUrl("javascript:QMToggleColor('" + rv + "_fav',1)");
            }
        }
    }

}
