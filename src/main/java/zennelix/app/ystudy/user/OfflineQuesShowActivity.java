/*
 * Shows one or more offline questions, one WebView per question id, in a ViewPager that starts on
 * the id that was tapped. The ids come from ques_list, or from ques_id alone. init(position)
 * points the shared wv, qid and ques fields at the selected page and renders it from the local
 * database. ShowVQues fetches fuller content over the network in RequestData, merges it into the
 * stored question and re-renders. The title's right button deletes the current question after a
 * confirmation.
 */
package zennelix.app.ystudy.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.bill.Helper;
import zennelix.app.bill.HtmlBuilder;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DQues;
import zennelix.app.entity.Ques;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.WebClient;
import zennelix.app.ystudy.ActWebViewBase;
import zennelix.app.ystudy.R;

public class OfflineQuesShowActivity extends ActWebViewBase implements View.OnClickListener {
    private ReportPageAdapter pageAdapter;
    private ViewPager viewPager;
    private LinearLayout pquesShowRoot;

    String qid = "";
    /**
     * Question ids in pager order; the page count and the size of webViews both come from it.
     */
    String[] fnque = new String[]{};
    Ques ques;
    WebView webViews[] = new WebView[]{};

    /**
     * Pager position of the opened question, 0 if it is not in the list.
     */
    private int mLoadMinPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pques_show);
        qid = pdata.getString("ques_id");
        if (pdata.containsKey("ques_list")) {
            fnque = pdata.getString("ques_list").split(",");
            // With duplicate ids, the last match wins.
            for (int i = 0; i < fnque.length; i++) {
                if (fnque[i].equals(qid)) {
                    mLoadMinPosition = i;
                }
            }
        } else {
            fnque = new String[]{qid};
        }

        // Every page's WebView is created up front and kept for the activity's lifetime, so the
        // pager reuses the same views.
        webViews = new WebView[fnque.length];
        for (int i = 0; i < webViews.length; i++) {
            WebView webView = new WebView(this);
            initWebView(webView);
            webViews[i] = webView;
        }
        findViews();
        initViewPager();
    }

    private void findViews() {
        pquesShowRoot = (LinearLayout) findViewById(R.id.ll_pques_show_root_view);
        findTitleView(this, (LinearLayout) findViewById(R.id.ll_pquesshow_title), false);
        titleRight.setText("删除");
        titleRight.setOnClickListener(this);
        titleLeft.setOnClickListener(this);
    }

    private void init(int position) {
        // wv, qid and ques always describe the selected page; loadHtml, ShowVQues and DeleteQues
        // all act on these fields.
        wv = webViews[position];
        qid = fnque[position];
        ques = new DQues(global.User.UserID).Get(qid);
        // A question missing from the database, such as one already deleted, closes the viewer.
        if (ques == null) {
            OfflineQuesShowActivity.this.onBackPressed();
        } else {
            ShowQues(ques);
        }
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        setBackgroundResourse(pquesShowRoot, R.drawable.selector_app_default_bg, R.drawable.selector_app_default_bg_night);
    }

    @Override
    protected void ChangeWebSkin() {
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pageAdapter = new ReportPageAdapter();
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(mLoadMinPosition);
        viewPager.addOnPageChangeListener(new ReportPageChangeListener());
    }

    @JavascriptInterface
    public void Login() {
        ShowToast("您已经登录，无需再登录");
    }

    @JavascriptInterface
    public void ShowVQues() {
        if (!DeviceHelper.NetworkConnected(this)) {
            ShowToast("请连接网络后再操作");
        } else {
            Loading("", "请稍候", true);
            // Builds the URL from the current question's subject name and id; the request needs
            // ques to be non-null.
            new RequestData().execute(new String[]{"https://api.quizbank.example/v1/" + ques.Subject.EName + "/ques/" + qid});
        }
    }

    void ShowQues(String qjson) throws Exception {
        Ques quesV = Ques.CreateFromJson(qjson);
        // A VIP flag in the response means the content was withheld, so nothing is stored or
        // re-rendered.
        if (quesV.VIP) {
            ShowToast("抱歉您的优点不足，请充值");
        } else {
            ques.Content = quesV.Content;
            ques.Method = quesV.Method;
            ques.Analyse = quesV.Analyse;
            ques.Discuss = quesV.Discuss;
            ques.Point = quesV.Point;
            // The fetched JSON is saved with the question, and the merged question is rendered as
            // non-VIP.
            new DQues(ques.UserID).UpdateExData(ques.QID.toString(), quesV.ToJson().toString());
            ShowQues(ques);
        }
    }

    void ShowQues(Ques ques) {
        String qhtml;
        // VIP questions use the template that offers to fetch full content, and the rest use the
        // local one.
        if (ques.VIP) {
            qhtml = HtmlBuilder.QuesHtml(global.Htmlayout.VQues, ques, "");
        } else {
            qhtml = HtmlBuilder.QuesHtml(global.Htmlayout.QuesLocal, ques, "");
        }
        loadHtml(wv, qhtml, true);
    }

    @Override
    protected void onPageFinish(WebView view) {
        // The page number shown is the finished page's own, one-based, out of the total number of ids.
        ShowPageNumber(view, java.util.Arrays.asList(webViews).indexOf(view) + 1, webViews.length);
    }

    class ReportPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return fnque.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its WebView itself.
            return view == object;
        }

        /**
         * Only detaches the view; it stays in webViews and is added again when the page comes
         * back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        private boolean isFirst = true;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Only the first page the pager builds is rendered here; every later page is rendered
            // by onPageSelected.
            if (isFirst) {
                isFirst = false;
                init(position);
            }
            ((ViewPager) container).addView(webViews[position]);
            return webViews[position];
        }
    }

    class ReportPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Switching pages re-reads the question from the database and reloads its WebView each
            // time.
            init(position);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.titleL:
                onBackPressed();
                break;
            case R.id.titleR: {
                DeleteQues();
                break;
            }
        }
    }

    /**
     * Deletes the question on the current page and then closes the viewer, so the other pages are
     * not shown again here.
     */
    void DeleteQues() {
        AlertDialog.Builder dig = new AlertDialog.Builder(this)
                .setTitle("确定删除？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {// 添加确定按钮
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog,
                                                int which) {// 确定按钮的响应事件
                                VdsAgent.onClick(this, dialog, which);
                                new DQues(global.User.UserID).Delete(ques.QID.toString());
                                OfflineQuesShowActivity.this.onBackPressed();
                            }
                        }
                ).setNegativeButton("取消", null);
        if (!(dig instanceof AlertDialog.Builder)) {
            dig.show();
        } else {
            VdsAgent.showAlertDialogBuilder(dig);
        }

    }

    class RequestData extends AsyncTask<String, Integer, String> {
        // The question and WebView of the page that started this request.
        private final Ques mQues = ques;
        private final WebView mWv = wv;

        @Override
        protected String doInBackground(String... params) {
            // Any download failure is logged, and the empty string goes to onPostExecute like any
            // other response.
            String rv = "";
            String url = params[0];
            try {
                WebClient wc = new WebClient(url);
                wc.SetHeaders.put("showvip", "1");
                Helper.RequestAuz(wc);
                rv = wc.Download2String();
            } catch (Exception e) {
                LogHelper.Debug("QuesShow扣点显示VIP", e, new String[]{"调用地址=" + url});
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDismiss();
            // ShowQues works on the shared fields, so they point at the requesting page only while
            // it runs and are restored in finally, even when parsing throws.
            Ques curQues = ques;
            WebView curWv = wv;
            ques = mQues;
            wv = mWv;
            try {
                ShowQues(result);
            } catch (Exception e) {
                ShowToast("亲亲！数据加载失败，请刷新重试");
                LogHelper.Debug("QuesShow扣点显示VIP", e);
            } finally {
                ques = curQues;
                wv = curWv;
            }
        }
    }
}
