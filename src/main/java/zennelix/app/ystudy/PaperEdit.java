/*
 * Lets the user review and edit the paper being assembled for one subject, then save it, finish it
 * or delete it on the server. Startup fetches the current paper with the Get request and renders
 * it into the WebView. The Save and Finish buttons call the page's TPJson with a flag, and the
 * page calls back into Html2Paper with its edited paper JSON and that same flag. Html2Paper merges
 * the JSON into the loaded paper and keeps it in pjson, which the Save and Finish requests then
 * post. Every request goes through HttpExecute, which picks its URL by flag and handles each reply
 * in onFinish.
 */
package zennelix.app.ystudy;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zennelix.app.bill.Helper;
import zennelix.app.bill.HtmlBuilder;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.Ques;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.quesfilter.QuesFilterActivity;
import zennelix.app.ystudy.user.PaperBean;

import org.json.JSONObject;

public class PaperEdit extends ActWebViewBase implements View.OnClickListener {
    private TitleView titleView;
    private TextView bntFinish, bntSave;
    private LinearLayout bntLayout;
    private RelativeLayout pager_edit_layout;

    /**
     * Filled by the Get request and needed by Html2Paper, Finish and Clear, which read its ID,
     * title and questions.
     */
    private PaperBean paper;
    private String paperID;
    private Subject subject;
    /**
     * Last paper JSON sent back by the page; Save and Finish post this exact object as the "pd"
     * parameter.
     */
    private JSONObject pjson;

    /**
     * Request kinds for HttpExecute. The values 2 and 3 match the numbers passed to TPJson in
     * onClick, so the page hands them back unchanged as execType.
     */
    private static final int execFlag_Get = 1;
    private static final int execFlag_Save = 2;
    private static final int execFlag_Finish = 3;
    private static final int execFlag_Clear = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_edit);
        Slidr.attach(this);
        init();
    }

    private void init() {
        // The subject code comes from the launch bundle; an unknown code closes the screen before
        // any view or request is set up.
        subject = SubjectBase.GetSubject(pdata.getString("subject"));
        if (subject == null) {
            finish();
        } else {
            findViews();
            HttpExecute(execFlag_Get);
        }
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        setBackgroundResourse(pager_edit_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
    }

    private void findViews() {

        pager_edit_layout = (RelativeLayout) findViewById(R.id.pager_edit_layout);

        titleView = (TitleView) findViewById(R.id.pager_edit_title_view);
        titleView.setTitleText("组卷车");
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The right-hand title action asks for confirmation first; only the confirm button sends
        // the delete request.
        titleView.getRightText().setText("清空");
        titleView.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Alert("清空组卷", "您确定清空并删除当前组卷？", "取消", "确定", true, true, new IActionListener<Dialog>() {
                    @Override
                    public void doAction(View view, Dialog model, Object args) {
                        model.dismiss();
                    }
                }, new IActionListener<Dialog>() {
                    @Override
                    public void doAction(View view, Dialog model, Object args) {
                        HttpExecute(execFlag_Clear);
                        model.dismiss();
                    }
                });
            }
        });
        bntSave = (TextView) findViewById(R.id.pager_edit_save);
        bntFinish = (TextView) findViewById(R.id.pager_edit_finish);
        bntLayout = (LinearLayout) findViewById(R.id.pager_edit_bnt_layout);
        // Stays hidden until the Get reply holds at least one question group, so Save and Finish
        // cannot run before the page exists.
        bntLayout.setVisibility(View.GONE);
        bntSave.setOnClickListener(this);
        bntFinish.setOnClickListener(this);

        wv = initWebView(R.id.pager_edit_webview);
    }

    /**
     * Entry point the page's script calls with its serialized paper; execType selects save or the
     * finish confirmation, and any other value only merges the JSON.
     */
    @JavascriptInterface
    public void Html2Paper(String paperJson, int execType) {
        try {
            pjson = new JSONObject(paperJson);
            // The ID is overwritten with the loaded paper's ID, so the posted JSON always names
            // the paper fetched by Get, whatever the page sent.
            pjson.put("ID", paper.ID);
            paper.Merge(pjson);
            switch (execType) {
                case execFlag_Save:
                    HttpExecute(execFlag_Save);
                    break;
                case execFlag_Finish:
                    // Tallies questions for the confirmation text: Cate 1 counts as choice, 2 as
                    // fill-in and 9 as worked answer; other Cate values are left out. Example:
                    // Cate values 1, 1, 9 give {2, 0, 1}.
                    int[] cate = new int[]{0, 0, 0};
                    for (Ques qobj : paper.QuesList()) {
                        switch (qobj.Cate) {
                            case 1:
                                cate[0]++;
                                break;
                            case 2:
                                cate[1]++;
                                break;
                            case 9:
                                cate[2]++;
                                break;
                        }
                    }
                    // The finish request is sent only when the user confirms this summary dialog.
                    Alert("完成组卷", "　标题：" + paper.Title + "\n选择题：" + cate[0] + "\n填空题：" + cate[1] + "\n解答题：" + cate[2], "取消", "确定", true, true, new IActionListener<Dialog>() {
                        @Override
                        public void doAction(View view, Dialog model, Object args) {
                            model.dismiss();
                        }
                    }, new IActionListener<Dialog>() {
                        @Override
                        public void doAction(View view, Dialog model, Object args) {
                            HttpExecute(execFlag_Finish);
                            model.dismiss();
                        }
                    });
                    break;
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pager_edit_save:
                // Asks the page to serialize the paper; it replies through Html2Paper with flag 2
                // (save) or 3 (finish).
                wv.loadUrl("javascript:TPJson(2)");
                break;
            case R.id.pager_edit_finish:
                wv.loadUrl("javascript:TPJson(3)");
                break;
        }
    }

    /**
     * onStart builds and runs the request for the given flag and returns the raw reply, or "" when
     * it throws. onFinish then reads that reply per flag and updates the screen.
     */
    private void HttpExecute(final int type) {
        Loading("", "请稍候...", true);
        WebClient.Get("", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                Helper.RequestAuz(http);
                try {
                    switch (type) {
                        case execFlag_Get:
                            // Get carries no paper ID, so the server returns the user's current
                            // working paper for this subject.
                            http.UrlString = "http://api.paper-service.example/" + subject.EName + "/PaperMaker/get";
                            return http.Download2String();

                        case execFlag_Save:
                            http.UrlString = "http://api.paper-service.example/" + subject.EName + "/PaperMaker/Save";
                            http.Method = "post";
                            http.SetParams.put("pd", pjson.toString());
                            return http.Download2String();

                        case execFlag_Finish:
                            http.UrlString = "http://api.paper-service.example/" + subject.EName + "/PaperMaker/Finish";
                            http.Method = "post";
                            http.SetParams.put("pd", pjson.toString());
                            return http.Download2String();

                        case execFlag_Clear:
                            // Delete carries the paper ID in the path and sends no body.
                            http.UrlString = "http://api.paper-service.example/" + subject.EName + "/PaperMaker/Delete/" + paper.ID;
                            return http.Download2String();
                    }
                } catch (Exception e) {
                    LogHelper.Debug("试题篮编辑", e);
                }
                // An empty reply makes new JSONObject throw in the Save and Finish branches of
                // onFinish, which ends in the catch-all failure toast.
                return "";
            }

            @Override
            public void onFinish(String value) {
                LoadingDismiss();
                try {
                    switch (type) {
                        case execFlag_Get:
                            // A null result closes the screen; an empty question list shows the
                            // empty view with a link to the question filter; otherwise the page is
                            // rendered.
                            paper = PaperBean.CreateFromJson(value);
                            if (paper == null) {
                                ShowToast("亲亲！数据加载失败，请刷新重试");
                                finish();
                            } else if (paper.QuesGroup == null || paper.QuesGroup.size() < 1) {
                                bntLayout.setVisibility(View.GONE);
                                showEmpty("当前组卷车为空，不能组卷，请挑题后进行组卷", "去挑题", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("subject", subject.EName);
                                        SwitchView(QuesFilterActivity.class, bundle);
                                    }
                                });
                            } else {
                                hideEmpty();
                                bntLayout.setVisibility(View.VISIBLE);
                                loadHtml(wv, HtmlBuilder.PaperHtml(global.Htmlayout.PaperEdit, paper), false);
                            }
                            break;

                        case execFlag_Save:
                            JSONObject json = new JSONObject(value);
                            // A missing "S" counts as 0, so only an explicit 1 is success; a
                            // failure shows the server's "Msg", or a fixed text when it is empty.
                            int succ = json.optInt("S", 0);
                            String msg = json.optString("Msg", "");
                            if (succ == 1) {
                                ShowToast("暂存成功，请及时下载以免丢失");
                            } else
                                ShowToast(StringHelper.IsEmpty(msg) ? "亲亲！数据加载失败，请刷新重试" : msg);
                            break;
                        case execFlag_Finish:
                            json = new JSONObject(value);
                            succ = json.optInt("S", 0);
                            msg = json.optString("Msg", "");
                            if (succ == 1) {
                                ShowLongToast("恭喜您组卷成功");
                                // PaperShow reads exactly these "pid" and "subject" keys; this
                                // screen then closes, so going back skips the editor.
                                edata = new Bundle();
                                edata.putString("pid", paper.ID);
                                edata.putString("subject", subject.EName);
                                SwitchView(PaperShow.class, edata);
                                finish();
                            } else
                                ShowToast(StringHelper.IsEmpty(msg) ? "亲亲！数据加载失败，请刷新重试" : msg);
                            break;
                        case execFlag_Clear:
                            // The screen closes on any reply to the delete, without reading it.
                            finish();
                            break;
                    }
                } catch (Exception e) {
                    ShowToast("亲亲！数据加载失败，请刷新重试");
                }
            }
        });
    }

}
