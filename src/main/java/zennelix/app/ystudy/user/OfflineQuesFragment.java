/*
 * Shows the signed-in user's locally stored offline questions for one subject in a WebView, ten
 * per page. binding() counts the stored rows, works out the page count and then either renders the
 * whole page template or prepares only the next page for the page's own script to append. The page
 * script calls back through the JavaScript-exposed methods to load more, delete a question or open
 * one. pageIndex, pageCount and reloadPage are shared by the picker, those callbacks and
 * binding(), so each sets pageIndex before calling binding(). When the last page is reached, the
 * page is told through NoMore().
 */
package zennelix.app.ystudy.user;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.HtmlBuilder;
import zennelix.app.datebase.DQues;
import zennelix.app.entity.Ques;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.QuesShow;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.quesfilter.ADP_PagerFilter;

/**
 * Lists this user's offline questions for one subject in a WebView, numberShow per page. Page 1,
 * or a page chosen in the picker, loads the whole template; later pages are appended to it
 * through JavaScript.
 */
@Instrumented
public class OfflineQuesFragment extends FragmentBase {
    /**
     * Subject id from the fragment's arguments; it filters both the count and the list queries.
     */
    private int subject;
    /**
     * Row count from the last binding(); Ques_Delete lowers it, but pageCount keeps its old value
     * until the next binding().
     */
    private int recordCount = 0;
    private int pageCount = 0;
    private int pageIndex = 1;
    private int numberShow = 10;
    private TextView page;
    /**
     * HTML of the page being appended, kept here until the page script fetches it through
     * MoreHtml().
     */
    private String moreHtml = "";
    /** Set by the page picker so that the next binding() reloads instead of appending. */
    private boolean reloadPage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_offlineques, null);
        subject = pdata.getInt("subjectId");
        webview = (WebView) baseView.findViewById(R.id.ques_offiline_webview);
        initWebView(webview);
        page = (TextView) baseView.findViewById(R.id.ques_offiline_page);
        page.setOnClickListener(onClickListener);
        // A fresh view always starts on page 1, so binding() renders the whole template.
        pageIndex = 1;
        binding();
        return baseView;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @com.growingio.android.sdk.instrumentation.Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.ques_offiline_page:
                    // Offers up to 19 pages before the current one's successor window when near
                    // the start, otherwise 10 before it, and never beyond pageCount. For example,
                    // pageIndex 5 with 40 pages lists 1..24, while pageIndex 15 lists 5..34.
                    List<Integer> list = new ArrayList<>();
                    if (pageIndex <= 10) {
                        for (int i = 1; i < pageIndex + 20 && i <= pageCount; i++) {
                            list.add(i);
                        }
                    } else {
                        for (int i = pageIndex - 10; i < pageIndex + 20 && i <= pageCount; i++) {
                            list.add(i);
                        }
                    }
                    showFilterDialog(list);
                    break;
            }
        }
    };

    @Override
    protected void onPageFinish(WebView view) {
        super.onPageFinish(view);
        // Runs after each full load; on or past the last page the script is told that nothing more
        // follows.
        if (pageIndex >= pageCount) {
            if (!(view instanceof WebView)) {
                view.loadUrl("javascript:NoMore()");
            } else {
                WebviewInstrumentation.loadUrl((WebView) view, "javascript:NoMore()");
            }
        }
    }

    private void showFilterDialog(List<Integer> list) {
        final Dialog dialog = new Dialog(getActivity(), R.style.myDialogTheme);
        LinearLayout view = (LinearLayout) ((LayoutInflater) getActivity()
                .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_exam_lx, null);

        ListView listView = (ListView) view.findViewById(R.id.exam_list_lx);
        listView.setAdapter(new ADP_PagerFilter(getActivity(), list, new IActionListener<Integer>() {
            @Override
            public void doAction(View view, Integer model, Object args) {
                dialog.dismiss();
                // A chosen page replaces what is already shown rather than being appended to it.
                pageIndex = model;
                reloadPage = true;
                binding();
            }
        }));
        ActivityBase.setBackgroundResourse(view, R.drawable.selector_index_bg, R.drawable.selector_index_bg_night);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        if (!(dialog instanceof Dialog)) {
            dialog.show();
        } else {
            VdsAgent.showDialog(dialog);
        }
    }

    @JavascriptInterface
    public String MoreHtml() {
        // Called by the page script after AppendMore() to pull the prepared HTML, passed through
        // HtmlParser first.
        String rv = HtmlBuilder.HtmlParser(moreHtml, true);
        return rv;
    }

    @JavascriptInterface
    public void ShowMore() {
        // JavaScript callbacks arrive off the UI thread, so paging and WebView calls are moved
        // onto it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pageIndex < pageCount) {
                    pageIndex++;
                    binding();
                } else {
                    ShowToast("木有下一页了！");
                    WebView view = webview;
                    if (!(view instanceof WebView)) {
                        view.loadUrl("javascript:NoMore()");
                    } else {
                        WebviewInstrumentation.loadUrl((WebView) view, "javascript:NoMore()");
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void Ques_Delete(String qid, String subject) {
        // Deletes only the stored row; the page is not re-rendered here.
        DQues dr = new DQues(global.User.UserID);
        dr.Delete(qid);
        recordCount--;
    }

    @JavascriptInterface
    public void ShowQues(String qid, String subject, String ids) {
        Bundle bundle = new Bundle();
        bundle.putString("ques_id", qid);
        bundle.putString("subject_ename", subject);
        // A list of ids is passed on only when it contains a comma, with the trailing comma
        // removed so that the viewer can swipe between them.
        if (!TextUtils.isEmpty(ids) && ids.indexOf(",") != -1) {
            bundle.putString("ques_list", StringHelper.TrimEnd(ids, ","));
        }
        if (LinkOffline(false))
            SwitchView(OfflineQuesShowActivity.class, bundle);
        else
            SwitchView(QuesShow.class, bundle);
    }

    private void binding() {
        // The flag is read and cleared at once, so a picker choice forces one full reload and
        // nothing after it.
        boolean reload = reloadPage;
        reloadPage = false;
        DQues dques = new DQues(global.User.UserID);
        recordCount = dques.Count(subject, false);
        // Rounds up. For example, 23 rows give 3 pages, and 0 rows give 0 pages.
        pageCount = (int) Math.ceil(recordCount / (double) numberShow);
        if (recordCount < 1) {
            ShowNotFound(webview, "亲，该科目下没有离线试题~");
            page.setVisibility(View.GONE);
        } else {
            page.setText(pageIndex + "/" + pageCount);
            // Zero-based offset into the stored rows. For example, page 3 skips 20 rows and takes
            // up to 10.
            List<Ques> qList = dques.GetList(subject, false, (pageIndex - 1) * numberShow, numberShow);
            // Pages after the first that came from ShowMore are appended to the page already shown
            // instead of reloading it.
            if (pageIndex > 1 && !reload) {
                // Numbering continues across pages. For example, page 3 starts at 21.
                moreHtml = GetHtml(qList, (numberShow * (pageIndex - 1)) + 1);
                WebView webView = webview;
                if (!(webView instanceof WebView)) {
                    webView.loadUrl("javascript:AppendMore()");
                } else {
                    WebviewInstrumentation.loadUrl((WebView) webView, "javascript:AppendMore()");
                }
            } else {
                StringBuilder sb = new StringBuilder();
                // Items starting with '#' are placeholders; only the bind marker is replaced with
                // the question list, and any other placeholder is dropped.
                for (String item : global.Htmlayout.QSearch) {
                    if (item.startsWith("#")) {
                        if (item.equals("#绑定")) {
                            sb.append(GetHtml(qList, (numberShow * (pageIndex - 1)) + 1));
                        }
                    } else {
                        sb.append(item);
                    }
                }
                loadHtml(webview, sb.toString(), true);
            }
        }
    }

    private String GetHtml(List<Ques> list, int beginSN) {
        return HtmlBuilder.QuesListHtmlNew(list, beginSN, false, true, true, false);
    }

}
