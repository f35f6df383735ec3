/*
 * Shows a paged list of the user's review items for one subject inside a WebView and lets the
 * page's script load more rows, open a question or delete a row. bindData fetches one page from
 * DReview. The first page renders a full HTML document, and later pages are appended through
 * script calls. errorQuesList collects every row shown, pi and pageCount track paging, and the
 * methods marked @JavascriptInterface are the entry points the page calls back into.
 */
package zennelix.app.ystudy.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.HtmlBuilder;
import zennelix.app.datebase.DReview;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.QuesShow;
import zennelix.app.ystudy.R;

/**
 * 错题本
 */
@Instrumented
public class ReviewFragment extends FragmentBase {
    /**
     * UI线程
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is sent after a delete. It re-renders every row collected so far in
            // errorQuesList as one fresh document, numbered again from 1.
            switch (msg.what) {
                case 0:// 完成主界面更新,前端UI更新
                    loadBScan(errorQuesList);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    final DReview dreview = new DReview();
    /**
     * Every row loaded across all pages, in display order. DeleteRev removes from it and the
     * handler re-renders from it.
     */
    public List<Review> errorQuesList;
    /**
     * Last page number known to exist. bindData sets it to pi after a short page or to pi + 1
     * after a full one.
     */
    private int pageCount = 0;
    /**
     * Page number of the latest fetch. It starts at 1 and only ShowMore raises it.
     */
    private int pi = 1;
    private int subject;
    /**
     * HTML for the most recently appended page, kept until MoreHtml() returns it to the page
     * script.
     */
    private String moreHtml;
    private int numberShow = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.activity_pnotes, null);
        // The subject comes from the fragment arguments and is passed to every GetList call.
        subject = this.getArguments().getInt("subject");
        webview = (WebView) baseView.findViewById(R.id.my_note_webview);
        initWebView(webview);
        errorQuesList = new ArrayList<Review>();
        bindData();
        return baseView;
    }

    @Override
    protected void onPageFinish(WebView view) {
        super.onPageFinish(view);
        // Once the page has loaded and no further page exists, the script's NoMore() is called.
        // For example, a first page of 7 rows gives pi 1 and pageCount 1.
        if (pi >= pageCount) {
            WebviewInstrumentation.loadUrl(view, "javascript:NoMore()");
        }
    }

    private void bindData() {
        List<Review> reviews = dreview.GetList(global.User.UserID, subject, pi, numberShow);
        // a full page may have another after it
        pageCount = reviews.size() < numberShow ? pi : pi + 1;
        // Page 1 replaces the whole document. Later pages are appended by script, so the rows
        // already shown stay in place.
        if (pi == 1) {
            errorQuesList.clear();
            loadBScan(reviews);
        } else {
            loadMScan(reviews);
        }
        // Rows are added only after rendering, so on page 1 loadBScan receives just the new rows.
        errorQuesList.addAll(reviews);
    }

    private void loadBScan(List<Review> list) {
        if (list.isEmpty()) {
            ShowNotFound(webview, "该科目下还没有纠错哦~");
        } else {
            StringBuilder sb = new StringBuilder();
            // The layout is a sequence of pieces: pieces without a leading "#" are copied as they
            // are, "#绑定" becomes the row list numbered from 1, and any other "#" piece is dropped.
            for (String key : global.Htmlayout.QNotes) {
                if (!key.startsWith("#")) {
                    sb.append(key);
                    continue;
                }
                if (key.equals("#绑定")) {
                    sb.append(Binding(list, 1));
                }
            }
            this.loadHtml(webview, sb.toString(), true);
        }
    }

    private void loadMScan(List<Review> list) {
        if (list.size() >= 1) {
            // Numbering continues across pages; for example, pi 3 with numberShow 10 starts at 21.
            moreHtml = Binding(list, numberShow * (pi - 1) + 1);
            WebviewInstrumentation.loadUrl(webview, "javascript:AppendMore()");
        }
    }

    private String Binding(List<Review> list, int beginSN) {
        return HtmlBuilder.ReviewListHtmlNew(list, beginSN, true, false, true);
    }

    @JavascriptInterface
    public String MoreHtml() {
        return HtmlBuilder.HtmlParser(moreHtml, false);
    }

    @JavascriptInterface
    public void ShowMore() {
        // Script-bridge calls don't arrive on the UI thread, so paging and WebView calls are
        // posted to it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pi < pageCount) {
                    pi += 1;
                    bindData();
                } else {
                    ShowToast("木有下一页了！");
                    WebviewInstrumentation.loadUrl(webview, "javascript:NoMore()");
                }
            }
        });
    }

    @JavascriptInterface
    public void ShowQues(String qid, String subject, String ids) {
        Bundle bd = new Bundle();
        bd.putString("ques_id", qid);
        bd.putString("subject_ename", subject);
        // A question list is passed only when ids holds a comma, with trailing commas removed; a
        // single id leaves it unset.
        if (!TextUtils.isEmpty(ids) && ids.indexOf(",") != -1) {
            bd.putString("ques_list", StringHelper.TrimEnd(ids, ","));
        }
        SwitchView(QuesShow.class, bd);
    }

    @JavascriptInterface
    public void DeleteRev(final String id, final String index) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("确定删除？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    @com.growingio.android.sdk.instrumentation.Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dreview.Delete(Integer.parseInt(id));
                        // The script's index is two more than the list position, so index "3"
                        // removes element 1. Integer.parseInt throws NumberFormatException on a
                        // non-numeric id or index.
                        errorQuesList.remove(Integer.parseInt(index) - 2);
                        myHandler.sendEmptyMessage(0);
                    }
                }).setNegativeButton("取消", null);
        VdsAgent.showAlertDialogBuilder(builder);
            }
        });
    }

}
