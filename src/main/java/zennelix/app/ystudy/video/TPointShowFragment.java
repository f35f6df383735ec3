/*
 * Shows one knowledge card in a WebView by filling an HTML layout template with the text passed
 * under the INFO argument. bindData builds the page from global.Htmlayout.Knowledge, and loadHtml
 * adjusts the markup for night mode before loading it. The WebView is exposed as the scrollable
 * view for ScrollableHelper.
 */
package zennelix.app.ystudy.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.HLayout;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;
import zennelix.app.widget.ScrollableHelper;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;

@Instrumented
public class TPointShowFragment extends FragmentBase implements ScrollableHelper.ScrollableContainer {
    /**
     * Argument key for the card text; when absent, onCreateView loads nothing.
     */
    public static String INFO = "info";
    private LinearLayout rootView;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.activity_knowledge, null);
        rootView=(LinearLayout) baseView.findViewById(R.id.knowledge_root);
        webView=(WebView) baseView.findViewById(R.id.knowledge_webview);

        if(getArguments()!=null&&getArguments().containsKey(INFO)){
            bindData(getArguments().getString(INFO));
        }

        setSkin();
        return baseView;
    }

    protected void setSkin(){
        ActivityBase.setBackgroundResourse(rootView, R.drawable.selector_index_bg, R.drawable.selector_index_bg_night);
    }

    /**
     * Does nothing when global is null, leaving the WebView blank.
     */
    public void bindData(String dataStr){
        StringBuilder lit = new StringBuilder();

        if (global != null) {
            // The layout template is created on first use and kept on global for later cards.
            if (global.Htmlayout == null || global.Htmlayout.Knowledge == null) {

                global.Htmlayout = new HLayout(getActivity().getApplication());

            }
            for (String tmp : global.Htmlayout.Knowledge) {
                // Template lines are appended verbatim. The "#描述" marker is replaced by the card
                // text, or by a fixed message when that text is empty, and any other "#" line is
                // dropped.
                if (!tmp.startsWith("#")) {
                    lit.append(tmp);
                } else if (tmp.equals("#描述")) {
                    if (StringHelper.IsEmpty(dataStr)) dataStr = "亲亲！抱歉噜，这个卡片老师还在整理呢";
                    lit.append(dataStr);
                }
            }

            loadHtml(webView,lit.toString());
        }
    }

    protected void loadHtml(WebView wview, String html) {
        loadHtml(wview, html, true);
    }

    @Override
    protected void loadHtml(WebView wview, String html, boolean parse) {
        // In night mode the stylesheet name and the nightMode line are rewritten with
        // Regex.Replace, but only when parse is true.
        if (parse && AppEntity.statusNightMode) {
            html = Regex.Replace(html, "global_night.css", "global.css");
            html = Regex.Replace(html, "nightMode = true", "\\s*///nightMode");
        }
        // A null view or empty page leaves the WebView as it was.
        if (wview == null || StringHelper.IsEmpty(html)) return;
        if (!(wview instanceof WebView)) {
            wview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        } else {
            // The page is loaded as UTF-8 text/html with no base URL, through the WebView
            // instrumentation helper.
            WebviewInstrumentation.loadDataWithBaseURL((WebView) wview, null, html, "text/html", "utf-8", null);

        }
    }

    @Override
    public View getScrollableView() {
        return webView;
    }
}
