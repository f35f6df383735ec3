/*
 * Shows one saved report as HTML in a WebView, built by HtmlBuilder from the record
 * DReport.GetFull returns for the "lid" extra. The title's right button asks before deleting the
 * report, then returns RESULT_OK so the calling list reloads. The side button switches answers on
 * and off through the page function ShowAnswerA. The page's script calls ShowQues to open one
 * question in the online or offline viewer.
 */
package zennelix.app.ystudy.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

import zennelix.app.bill.HtmlBuilder;
import zennelix.app.datebase.DReport;
import zennelix.app.entity.Report;
import zennelix.app.entity.SubjectBase;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.ActWebViewBase;
import zennelix.app.ystudy.QuesShow;
import zennelix.app.ystudy.R;

@Instrumented
public class OfflineReportShowActivity extends ActWebViewBase implements View.OnClickListener {
    /**
     * rid comes from the "id" extra and id from "lid". subject is the EName of the subject found
     * by the "sid" extra.
     */
    String rid;
    Report report;
    Integer id;
    String subject;
    TextView offline_report_page;
    /**
     * Starts false, meaning answers are hidden. Each tap on offline_report_page flips it together
     * with the button label.
     */
    private boolean showAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preport_show);
        init();
    }

    void findViews() {
        setBackgroundResourse(findViewById(R.id.ll_preport_show_root_view), R.drawable.selector_app_default_bg, R.drawable.selector_app_default_bg_night);
        wv = initWebView(R.id.prshowWV);
        findTitleView(this, (LinearLayout) findViewById(R.id.ll_preport_show_title), false);
        titleRight.setText("删除");
        titleRight.setOnClickListener(this);
        titleLeft.setOnClickListener(this);

        offline_report_page = (TextView) findViewById(R.id.offline_report_page);
        offline_report_page.setOnClickListener(this);
    }

    void init() {
        // findViews must run first so wv exists before BindData loads HTML into it.
        findViews();
        id = pdata.getInt("lid");
        rid = pdata.getString("id");
        subject = SubjectBase.GetSubject(pdata.getInt("sid")).EName;
        // The wait dialog wraps BindData and is dismissed as soon as BindData returns.
        Loading("", "请稍候", true);
        BindData();
        LoadingDismiss();
    }

    @Override
    @JavascriptInterface
    public void ShowQues(String qid, String subject, String ids) {
        if (pdata == null) {
            pdata = new Bundle();
        }
        pdata.putString("ques_id", qid);
        pdata.putString("subject_ename", subject);
        if (!StringHelper.IsEmpty(ids) && ids.indexOf(",") != -1) {
            pdata.putString("ques_list", StringHelper.TrimEnd(ids, ","));
        }
        if (LinkOffline(false)) {
            SwitchView(OfflineQuesShowActivity.class, pdata);
        } else {
            SwitchView(QuesShow.class, pdata);
        }
    }

    @Override
    @com.growingio.android.sdk.instrumentation.Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.titleL:
                onBackPressed();
                break;
            case R.id.titleR:
                DeleteReport();
                break;
            case R.id.offline_report_page:
                WebView wv = this.wv;
                // ShowAnswerA(0) goes with the label offering to show answers again, and
                // ShowAnswerA(1) with the label offering to hide them.
                if (showAnswer) {
                    if (!(wv instanceof WebView)) {
                        wv.loadUrl("javascript:ShowAnswerA(0)");
                    } else {
                        WebviewInstrumentation.loadUrl(wv, "javascript:ShowAnswerA(0)");
                    }
                    offline_report_page.setText("显示\n答案");
                    showAnswer = false;
                } else {
                    if (!(wv instanceof WebView)) {
                        wv.loadUrl("javascript:ShowAnswerA(1)");
                    } else {
                        WebviewInstrumentation.loadUrl(wv, "javascript:ShowAnswerA(1)");
                    }
                    offline_report_page.setText("隐藏\n答案");
                    showAnswer = true;
                }
                break;
        }
    }

    void BindData() {
        DReport dr = new DReport(global.User.UserID);
        report = dr.GetFull(id);
        // The page is built from global.Htmlayout.ReportLocal and the full report record. report
        // is also kept for DeleteReport.
        this.loadHtml(wv, HtmlBuilder.ReportHtml(global.Htmlayout.ReportLocal, report, false, ""), true);
    }

    void DeleteReport() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("确定删除？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            @com.growingio.android.sdk.instrumentation.Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                DReport dr = new DReport(global.User.UserID);
                // RESULT_OK is what OfflineReportFragment waits for on request code 100 before
                // reloading its list.
                dr.Delete(report);
                setResult(RESULT_OK);
                finish();
            }
        }).setNegativeButton("取消", null);
        if (!(builder instanceof AlertDialog.Builder)) {
            builder.show();
        } else {
            VdsAgent.showAlertDialogBuilder(builder);
        }
    }
}
