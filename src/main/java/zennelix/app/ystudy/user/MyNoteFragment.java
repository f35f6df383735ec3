/*
 * Shows the user's notes for one subject in a WebView, loaded one page at a time from a remote
 * notes list and rendered as HTML. onCreateView starts a DoScan task for page 1. Its onPostExecute
 * replaces the whole page through loadBScan, or appends later pages through loadMScan. The fields
 * pi, pageCount, isLoad and dataResouse are shared between the background task, the UI thread and
 * the JavaScript callbacks ShowMore, MoreHtml, ShowQues and Delete. Those callbacks drive paging,
 * open a question, or delete a note and re-render the list.
 */
package zennelix.app.ystudy.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

import zennelix.app.bill.Helper;
import zennelix.app.bill.HtmlBuilder;
import zennelix.app.entity.Notes;
import zennelix.app.entity.SubjectBase;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.QuesShow;
import zennelix.app.ystudy.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class MyNoteFragment extends FragmentBase
{
    /**
     * Current page number, starting at 1. It is advanced by ShowMore and read by DoScan to build
     * the request and to choose between replacing and appending.
     */
    private int pi = 1;
    private int subject, pageCount;
    /**
     * Page size, used only to number the appended items.
     */
    private int numberShow = 10;
    /**
     * True while a DoScan request is in flight, so ShowMore cannot start a second overlapping
     * load.
     */
    private boolean isLoad;
    /**
     * HTML for the most recently appended page, held until page script pulls it through MoreHtml.
     */
    private String moreHtml;
    /**
     * Every note received so far, in display order. Delete removes from it by position and
     * re-renders all of it.
     */
    public List<Notes> dataResouse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        baseView = inflater.inflate(R.layout.activity_pnotes, null);
        subject = getArguments().getInt("subject");

        webview = (WebView) baseView.findViewById(R.id.my_note_webview);
        initWebView(webview);

        dataResouse = new ArrayList<>();
        showLoading();
        new DoScan().execute("");

        return baseView;
    }


    @Override
    protected void onPageFinish(WebView webView)
    {
        super.onPageFinish(webView);
        // When the page that just loaded is the last one, the page script is told that no further
        // pages exist.
        if (pi >= pageCount)
            WebviewInstrumentation.loadUrl(webView, "javascript:NoMore()");
    }

    private void loadBScan(List<Notes> notesList)
    {
        if(notesList.isEmpty())
        {
            ShowNotFound(webview, "该科目下还没有笔记哦~");
            return;
        }
        StringBuilder builder = new StringBuilder();
        // The layout template is a list of fragments. Fragments not starting with "#" are copied
        // as they are, and the binding marker is replaced by the rendered note list numbered from
        // 1. Other "#" entries are dropped.
        for (String item : global.Htmlayout.QNotes)
        {
            if (!item.startsWith("#"))
                builder.append(item);
            else
            {
                if (item.equals("#绑定"))
                    builder.append(Binding(notesList, 1));
            }
        }
        loadHtml(webview, builder.toString(), true);
    }

    private void loadMScan(List<Notes> notesList)
    {
        if (notesList.isEmpty())
            return;

        // Continues numbering across pages. For example, with pi = 3 and 10 per page, the first
        // appended item is numbered 21.
        moreHtml = Binding(notesList, (numberShow * (pi - 1)) + 1);
        
        WebviewInstrumentation.loadUrl(webview, "javascript:AppendMore()");
    }

    private String Binding(List<Notes> notesList, int beginSN)
    {
        return HtmlBuilder.NotesListHtmlNew(notesList, beginSN, true, false,true);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String MoreHtml()
    {
        // Called from page script to fetch the fragment that loadMScan stored.
        return HtmlBuilder.HtmlParser(moreHtml, false);
    }

    @JavascriptInterface
    public void ShowMore()
    {
        // JavaScript interface calls arrive off the UI thread, so the paging state and the WebView
        // are handled on it.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!isLoad)
                    if (pi < pageCount)
                    {
                        pi++;
                        new DoScan().execute(SubjectBase.GetSubject(subject).EName);
                    }
                    else
                    {
                        ShowToast("木有下一页了！");
                        WebviewInstrumentation.loadUrl(webview, "javascript:NoMore()");
                    }
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void ShowQues(String qid, String subject, String ids)
    {
        Bundle bundle = new Bundle();
        bundle.putString("ques_id", qid);
        bundle.putString("subject_ename", subject);
        // A question list is passed only when ids holds at least one comma, with trailing commas
        // trimmed.
        if (!TextUtils.isEmpty(ids) && ids.indexOf(",") != -1)
            bundle.putString("ques_list", StringHelper.TrimEnd(ids, ","));

        SwitchView(QuesShow.class, bundle);
    }

    @JavascriptInterface
    public void Delete(final String id, final String index)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
        // The dialog must be built on the UI thread, which is why the whole body sits inside
        // runOnUiThread.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("确定删除笔记？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            @com.growingio.android.sdk.instrumentation.Instrumented
            public void onClick(DialogInterface dialogInterface, int i)
            {
                VdsAgent.onClick(this, dialogInterface, i);
                WebClient.Get("http://api.zennelix.com/AppTag/NotesRemove?id=" + Uri.encode(id), new WebClientAction<String>()
                {
                    @Override
                    public String onStart(WebClient http)
                    {
                        // Any download or auth failure leaves an empty string. onFinish then fails
                        // to parse it and silently does nothing.
                        String rv = "";
                        try
                        {
                            Helper.RequestAuz(http);
                            rv = http.Download2String();
                        }
                        catch (Exception e)
                        {
                        }
                        return rv;
                    }

                    @Override
                    public void onFinish(String value)
                    {
                        try
                        {
                            JSONObject json = new JSONObject(value);
                            if (json.getInt("Succ") == 1)
                            {
                                int i = Integer.parseInt(index);
                                // The index sent by the page is two ahead of the list position, so
                                // index 3 removes element 1. The full list is then redrawn from
                                // page one's layout.
                                dataResouse.remove(i - 2);
                                loadBScan(dataResouse);
                            }
                            else
                                ShowToast(json.getString("Msg"));
                        }
                        catch (JSONException e)
                        {
                        }
                    }
                });
            }
        }).setNegativeButton("取消", null);
        VdsAgent.showAlertDialogBuilder(builder);
            }
        });
    }

    class DoScan extends AsyncTask<String, Integer, String>
    {
        @Override
        protected void onPreExecute()
        {
            isLoad = true;
        }

        @Override
        protected String doInBackground(String... strings)
        {
            // The query uses the numeric subject and the current pi; the string argument passed to
            // execute is not read.
            isLoad = true;
            String rv = "";
            try
            {
                WebClient wc = new WebClient("http://api.zennelix.com/AppTag/NotesList?rq=0&s=" + subject + "&pi=" + pi);
                Helper.RequestAuz(wc);
                rv = wc.Download2String();
            }
            catch (Exception e)
            {

            }
            return rv;
        }

        @Override
        protected void onPostExecute(String s)
        {
            isLoad = false;
            showNormal();
            try
            {
                JSONObject json = new JSONObject(s);
                // The page count is refreshed on every response, so ShowMore and onPageFinish
                // compare against the latest total.
                pageCount = json.getInt("PC");
                JSONArray jsonA = json.getJSONArray("List");

                List<Notes> notesList = new ArrayList<>();
                for (int i = 0; i < jsonA.length(); i++)
                    notesList.add(Notes.createFromJson(jsonA.getJSONObject(i)));

                // Page 1 resets the accumulated list and renders the full layout, and any later
                // page is appended. An empty page 1 shows the not-found message instead.
                if (pi == 1)
                {
                    dataResouse.clear();
                    loadBScan(notesList);
                }
                else
                    loadMScan(notesList);

                // Added after rendering, so the list grows in the same order the items appear.
                dataResouse.addAll(notesList);
            }
            catch (Exception e)
            {
                // An empty or malformed response ends up here and shows the load-failed toast.
                e.printStackTrace();
                ShowToast("获取试题列表失败，请稍后再试");
            }
        }
    }
}
