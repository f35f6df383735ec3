/*
 * An activity for editing the text note attached to a report, identified by the "rid" value in
 * pdata. init starts RequestData to fetch the existing note into the text box, and the submit
 * button posts the trimmed text back to the same endpoints that question notes use, with "rq" set
 * to 2. Before sending, onClick exits without saving if the text matches the loaded note, and
 * refuses text of 1 to 9 characters. saveNotes then records the returned note id locally, returns
 * the typed text through setResult(1) and finishes.
 */
package zennelix.app.ystudy;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.bill.Helper;
import zennelix.app.bill.HtmlBuilder;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DNotes;
import zennelix.app.datebase.DTraces;
import zennelix.app.entity.KeyVString;
import zennelix.app.entity.Notes;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.entity.Traces;
import zennelix.app.util.WebClient;

import org.json.JSONObject;

public class NotesReport extends ActWebViewBase implements View.OnClickListener {
    /**
     * 报告ID
     */
    String rid = "";
    /**
     * 笔记内容
     */
    String nbody = "";
    /**
     * 笔记本地数据库保存对象
     */
    DNotes dNotes;
    /**
     * 获取笔记
     */
    final int execFlag_GetNotes = 1;
    /**
     * 保存笔记
     */
    final int execFlag_SaveNotes = 2;
    /**
     * 笔记状态值
     */
    final int ns = 2;
    /**
     * 学科
     */
    Subject subject;
    /**
     * 输入框
     */
    EditText etbox;
    /**
     * 服务器返回的笔记
     */
    Notes notes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the question screen, there is no web view or picture list here, only the text
        // box.
        this.setContentView(R.layout.activity_notes_report);
        this.init();
    }

    void findViews() {
        setBackgroundResourse((LinearLayout) findViewById(R.id.ll_notesreport_root_view),
                R.drawable.selector_app_default_bg, R.drawable.selector_app_default_bg_night);
        findTitleView(this, (LinearLayout) findViewById(R.id.ll_notesreport_title), false);
        etbox = (EditText) this.findViewById(R.id.notesreport_content);
        // Both the edit box background and its text color get a day and a night variant.
        setBackgroundResourse(etbox, R.drawable.app_edit_text_bg,
                R.drawable.app_edit_text_bg_night);
        setColor(etbox, getResources().getColorStateList(R.color.selector_app_text_color),
                getResources().getColorStateList(R.color.selector_app_text_color_night));
        this.titleMiddle.setText("试题笔记");
        this.titleRight.setText("提交");
        this.titleRight.setOnClickListener(this);
        this.titleLeft.setOnClickListener(this);
    }

    /**
     * 初始化
     */
    void init() {
        findViews();
        this.dNotes = new DNotes(this.global.User.UserID);
        // The launching intent must supply "rid" and "subject" in pdata; rid keys both requests
        // and the local trace entry.
        this.rid = this.pdata.getString("rid");
        this.subject = SubjectBase.GetSubject(this.pdata.getString("subject"));

        this.Loading("", "请稍候", true);
        new RequestData().execute(this.execFlag_GetNotes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the keyboard using the window token of the view that currently has focus, after
        // the base back handling has run.
        InputMethodManager imm = (InputMethodManager) this.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.titleL:
                this.onBackPressed();
                break;
            case R.id.titleR:
                this.nbody = this.etbox.getText().toString().trim();
                if (!this.LinkOffline()) {
                    // The comparison ignores case, so a stored "Good note" and typed "good NOTE"
                    // count as unchanged and close the screen without a request; notes stays null
                    // if the fetch found nothing.
                    if (this.notes != null && this.notes.Body.equalsIgnoreCase(this.nbody)) {
                        this.onBackPressed();
                    } else if (this.nbody.length() > 0 && this.nbody.length() < 10) {
                        this.ShowToast("亲!字数不够再戳几个吧，还差" + (10 - this.nbody.length()) + "个哦");
                    } else {
                        this.Loading("", "正在提交", true);
                        new RequestData().execute(this.execFlag_SaveNotes);
                    }
                }
                break;
        }
    }

    /**
     * 保存笔记
     *
     * @param json 服务器json返回
     * @throws Exception
     */
    void saveNotes(String json) throws Exception {
        JSONObject jObj = new JSONObject(json);
        int rc = jObj.optInt("Succ", 0);
        String msg = jObj.optString("Msg", "笔记保存失败，请稍后再试");
        if (rc == 1) {
            // Empty text stores an empty id for this report in the local traces instead of the
            // server's "NID".
            if (this.nbody.length() > 0) {
                new DTraces(this.global.User.UserID).UpdateBJ(this.rid, Traces.Type_Report,
                        jObj.getString("NID"));
            } else {
                new DTraces(this.global.User.UserID).UpdateBJ(this.rid, Traces.Type_Report, "");
            }
            // Unlike question notes, this returns the locally typed text with click events added
            // to its images, not a body from the server.
            this.setResult(1, this.getIntent().putExtra("notes", HtmlBuilder.ImgAddClickEvent(this.nbody)));
            this.finish();
        } else {
            this.ShowToast(msg);
        }
    }

    class RequestData extends AsyncTask<Integer, Integer, KeyVString<Integer>> {
        @Override
        protected KeyVString<Integer> doInBackground(Integer... params) {
            String url = "";
            WebClient wc;
            // Value starts empty, so any failure below returns "" instead of null.
            KeyVString<Integer> rv = new KeyVString<Integer>(params[0], "");
            try {
                switch (rv.Key) {
                    case execFlag_GetNotes:
                        url = "https://api.notes.example/AppTag/NotesGet";
                        wc = new WebClient(url);
                        // "rq" 2 marks this as a report note.
                        wc.SetParams.put("rq", 2);
                        wc.SetParams.put("rqid", NotesReport.this.rid);
                        wc.SetParams.put("s", NotesReport.this.subject.EName);
                        Helper.RequestAuz(wc);
                        rv.Value = wc.Download2String();
                        break;
                    case execFlag_SaveNotes:
                        url = "https://api.notes.example/AppTag/NotesAdd";
                        wc = new WebClient(url);
                        wc.Method = "Post";
                        wc.SetParams.put("rq", 2);
                        wc.SetParams.put("rqid", NotesReport.this.rid);
                        wc.SetParams.put("s", NotesReport.this.subject.EName);
                        // The body is the plain trimmed text, with no picture blocks.
                        wc.SetParams.put("b", NotesReport.this.nbody);
                        Helper.RequestAuz(wc);
                        rv.Value = wc.Download2String();
                        break;
                }
            } catch (Exception e) {
                // A failed request leaves Value empty, and saveNotes then fails to parse it.
                LogHelper.Debug("新增试题笔记异常", e);
            }
            return rv;
        }

        @Override
        protected void onPostExecute(KeyVString<Integer> result) {
            NotesReport.this.LoadingDismiss();
            try {
                switch (result.Key) {
                    case execFlag_GetNotes:
                        // Only a reply that looks like a JSON object fills the text box and sets
                        // notes, which the unchanged-text check in onClick relies on.
                        if (result.Value.trim().startsWith("{")) {
                            NotesReport.this.notes = Notes.CreateFromJson(result.Value);
                            NotesReport.this.etbox.setText(NotesReport.this.notes.Body);
                            NotesReport.this.etbox.setSelection(NotesReport.this.notes.Body.length());
                        }
                        break;
                    case execFlag_SaveNotes:
                        NotesReport.this.saveNotes(result.Value);
                        break;
                }
            } catch (Exception e) {
                // A failure in either branch, fetch or save, shows this same toast.
                NotesReport.this.ShowToast("亲亲！数据加载失败，请刷新重试");
                LogHelper.Debug("新增试题笔记异常", e);
            }
        }
    }

}
