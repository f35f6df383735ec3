/*
 * An activity that shows a question as HTML in a web view and lets the user edit a note for it:
 * typed text plus a horizontal list of photos. init renders the question body passed in pdata and
 * then starts RequestData to fetch any existing note, whose text and picture URLs fill the editor
 * and the list. New photos come back from CameraActivity through onActivityResult under request
 * code 100. Submitting packs the text and pictures into one string and posts it, and saveNotes
 * records the returned note id locally, hands the server's body back through setResult(1) and
 * finishes. dataResouce is shared by the adapter, the background upload and saveNotes.
 */
package zennelix.app.ystudy;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.HtmlBuilder;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DNotes;
import zennelix.app.datebase.DTraces;
import zennelix.app.entity.KeyVString;
import zennelix.app.entity.Notes;
import zennelix.app.entity.Ques;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.entity.Traces;
import zennelix.app.image.cache.ImageLoader;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.FileHelper;
import zennelix.app.util.WebClient;
import zennelix.app.ystudy.camera.CameraActivity;
import zennelix.app.ystudy.camera.CameraManager;
import zennelix.app.ystudy.setting.SuggestAdapter;
import zennelix.app.ystudy.setting.SuggestBean;

import org.json.JSONObject;

/**
 * 试题笔记
 */
public class NotesQues extends ActWebViewBase implements View.OnClickListener {
    public static final int REQ_PHOTO_PICTRUES = 2;
    /**
     * 试题ID
     */
    private String qid = "";
    /**
     * 试题内容
     */
    private String qbody = "";
    /**
     * 笔记内容
     */
    private String nbody = "";
    /**
     * 笔记本地数据库保存对象
     */
    private DNotes dNotes;
    /**
     * 获取笔记
     */
    private final int execFlag_GetNotes = 1;
    /**
     * 保存笔记
     */
    private final int execFlag_SaveNotes = 2;
    /**
     * 笔记状态值
     */
    private final int ns = 1;
    /**
     * 输入框
     */
    private EditText etbox;
    /**
     * 服务器返回的笔记
     */
    private Notes notes;

    /**
     * Resolved in init from the "subject" string in pdata; its EName is sent as parameter "s" in
     * both the fetch and the save request.
     */
    private Subject subject;

    private RecyclerView mRecyclerView;
    /**
     * Pictures for the note: an entry whose path starts with "http" came from the server, any
     * other path is a local file from the camera; the save request reads this list on the
     * background thread.
     */
    private List<SuggestBean> dataResouce;
    private SuggestAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_notes_ques);
        Slidr.attach(this);
        this.init();
    }

    /**
     * Runs first in init, so wv, etbox and the title views exist before ShowQues renders and the
     * fetch starts.
     */
    void findViews() {
        setBackgroundResourse((LinearLayout) findViewById(R.id.ll_notesques_root_view),
                R.drawable.selector_app_default_bg, R.drawable.selector_app_default_bg_night);
        this.wv = this.initWebView(R.id.notesques_wv);
        findTitleView(this, (LinearLayout) findViewById(R.id.ll_notesques_title), false);
        this.etbox = (EditText) this.findViewById(R.id.notesques_content);
        this.titleMiddle.setText("试题笔记");
        this.titleRight.setText("提交");
        this.titleRight.setOnClickListener(this);
        this.titleLeft.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.notes_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // 设置布局管理器
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        dataResouce = new ArrayList<SuggestBean>();
        // 设置Adapter
        mAdapter = new SuggestAdapter(dataResouce, this, new IActionListener() {
            @Override
            public void doAction(View view, Object entityModel, Object Args) {
                switch (view.getId()) {
                    case R.id.suggest_item_img:
                        Intent intent = new Intent(NotesQues.this, CameraActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("return_result", true);
                        bundle.putString("tips", "");
                        bundle.putString("camera_tips", "请横屏拍摄清晰图片");
                        intent.putExtras(bundle);
                        // Request code 100 must match the check in onActivityResult, or the
                        // captured photo is never added.
                        startActivityForResult(intent, 100);
                        overridePendingTransition(0, 0);
                        CameraManager.getInstance().setNeedToRelease(false);
                        break;
                    case R.id.suggest_item_del:
                        // Removes by object identity or equality with the bean the adapter passed
                        // back, so only that one entry goes.
                        dataResouce.remove(entityModel);
                        mAdapter.notifyDataSetChanged();
                    default:
                        break;
                }
            }
        }, windowW, windowH);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the shared camera whenever this screen pauses, including when the camera screen
        // comes to the front.
        CameraManager.getInstance().release();
    }

    /**
     * 初始化
     */
    private void init() {
        findViews();
        this.dNotes = new DNotes(this.global.User.UserID);
        // The launching intent must supply "qid", "subject" and "body" in pdata; qid keys both
        // requests and the local trace entry.
        this.qid = this.pdata.getString("qid");
        this.subject = SubjectBase.GetSubject(this.pdata.getString("subject"));
        this.qbody = this.pdata.getString("body");
        // Rendering comes before the fetch, so the question shows while the loading dialog is up;
        // a parse failure backs out of the screen.
        this.ShowQues(this.qbody);
        this.Loading("", "请稍候", true);
        // The loading dialog is dismissed in onPostExecute whether or not the fetch succeeded.
        new RequestData().execute(this.execFlag_GetNotes);
    }

    /**
     * 加载试题
     *
     * @param json 试题json
     */
    private void ShowQues(String json) {
        Ques quiz;
        try {
            quiz = Ques.CreateFromJson(json);
        } catch (Exception e) {
            this.ShowToast("试题解析错误");
            // The return stops execution here, so loadQuesHtml never sees a null quiz.
            this.onBackPressed();
            return;
        }
        // The question's QID goes with the HTML as the third argument to loadQuesHtml.
        this.loadQuesHtml(this.wv, HtmlBuilder.QuesHtml(this.global.Htmlayout.QuesLocal, quiz, ""), quiz.QID.toString());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden after the base back handling has run.
        DeviceHelper.IMEHide(this, this);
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
                // Trimmed text is stored in nbody before the task starts, because doInBackground
                // and saveNotes both read it from this field.
                this.nbody = this.etbox.getText().toString().trim();
                // Nothing is sent or shown when LinkOffline reports offline.
                if (!this.LinkOffline()) {
                    this.Loading("", "正在提交", true);
                    new RequestData().execute(this.execFlag_SaveNotes);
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
    private void saveNotes(String json) throws Exception {
        // An empty or non-JSON reply, such as the empty Value left by a failed download, throws
        // here and is reported as a failed save in onPostExecute.
        JSONObject jObj = new JSONObject(json);
        // A missing "Succ" defaults to 0, so only an explicit 1 counts as success and any other
        // value shows "Msg" or the default failure text.
        int rc = jObj.optInt("Succ", 0);
        String msg = jObj.optString("Msg", "笔记保存失败，请稍后再试");
        if (rc == 1) {
            // A note with typed text or pictures stores the returned id; an empty note stores an
            // empty id.
            if (this.nbody.length() > 0 || !this.dataResouce.isEmpty()) {
                // For example, empty text with two pictures still stores the server's "NID"; if
                // that key is missing, getString throws and the save is reported as failed.
                new DTraces(this.global.User.UserID)
                        .UpdateBJ(this.qid, Traces.Type_Ques, jObj.getString("NID"));
            } else {
                new DTraces(this.global.User.UserID)
                        .UpdateBJ(this.qid, Traces.Type_Ques, "");
            }
            // 增加图片的点击事件
            this.setResult(1, this.getIntent().putExtra("notes", HtmlBuilder.ImgAddClickEvent(jObj.optString("Body"))));
            this.finish();
        } else {
            this.ShowToast(msg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode -1 is Activity.RESULT_OK, so a cancelled camera adds nothing; the photo's
        // file path arrives in the "path" extra.
        if (requestCode == 100 && resultCode == -1) {
            String imagePath = data.getStringExtra("path");
            dataResouce.add(new SuggestBean(imagePath));
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            ImageLoader imageLoader = mAdapter.getImageLoader();
            if (imageLoader != null) {
                // Clears the adapter's image cache before the activity is torn down.
                imageLoader.clearCache();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs one request chosen by params[0]; the same flag is kept as the result's Key so
     * onPostExecute knows which reply it holds.
     */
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
                        // "rq" is 1 for question notes; NotesReport sends 2 to the same endpoints.
                        wc.SetParams.put("rq", 1);
                        wc.SetParams.put("rqid", NotesQues.this.qid);
                        wc.SetParams.put("s", NotesQues.this.subject.EName);
                        Helper.RequestAuz(wc);
                        rv.Value = wc.Download2String();
                        break;
                    case execFlag_SaveNotes:
                        url = "https://api.notes.example/AppTag/NotesAdd";
                        wc = new WebClient(url);
                        wc.Method = "Post";
                        wc.SetParams.put("rq", 1);
                        wc.SetParams.put("rqid", NotesQues.this.qid);
                        wc.SetParams.put("s", NotesQues.this.subject.EName);
                        // Example: text "abc" with one server picture and one local photo becomes
                        // "abc<pic>http…</pic><pic>BASE64…</pic>", so server pictures are sent by
                        // URL and local ones by content.
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(nbody);
                        for (SuggestBean suggestBean : dataResouce) {
                            if (!TextUtils.isEmpty(suggestBean.path)) {
                                if (suggestBean.path.startsWith("http")) {
                                    stringBuilder.append("<pic>").append(suggestBean.path).append("</pic>");
                                } else {
                                    // Base64.DEFAULT breaks the encoded data into lines, and those
                                    // line breaks stay inside the pic block.
                                    stringBuilder.append("<pic>").append(Base64.encodeToString(FileHelper.File2Byte(suggestBean.path, 0), Base64.DEFAULT)).append("</pic>");
                                }
                            }
                        }
                        wc.SetParams.put("b", stringBuilder.toString());
                        Helper.RequestAuz(wc);
                        rv.Value = wc.Download2String();
                        break;
                }
            } catch (Exception e) {
                // Errors are only logged; the empty Value goes on to onPostExecute.
                e.printStackTrace();
                LogHelper.Debug("新增试题笔记异常", e);
            }
            return rv;
        }

        @Override
        protected void onPostExecute(KeyVString<Integer> result) {
            // Dismissed first, so the dialog closes even if parsing below throws.
            NotesQues.this.LoadingDismiss();
            try {
                switch (result.Key) {
                    case execFlag_GetNotes:
                        // Only a reply that looks like a JSON object is parsed; anything else
                        // leaves the editor and the picture list as they are.
                        if (result.Value.trim().startsWith("{")) {
                            notes = Notes.CreateFromJson(result.Value);
                            // Server pictures are appended after any entries already in the list.
                            for (String imgUrl : notes.noteUrls) {
                                dataResouce.add(new SuggestBean(imgUrl));
                            }
                            mAdapter.notifyDataSetChanged();
                            etbox.setText(notes.Body);
                            // Puts the cursor at the end of the loaded text.
                            etbox.setSelection(notes.Body.length());
                        }
                        break;
                    case execFlag_SaveNotes:
                        NotesQues.this.saveNotes(result.Value);
                        break;
                }
            } catch (Exception e) {
                // Fetch errors are only logged, while save errors also tell the user the save
                // failed.
                switch (result.Key) {
                    case execFlag_GetNotes:
                        LogHelper.Debug("获取试题笔记异常", e);
                        break;
                    case execFlag_SaveNotes:
                        LogHelper.Debug("保存试题笔记异常", e);
                        NotesQues.this.ShowToast("笔记保存失败，请稍后再试");
                        break;
                }
            }
        }
    }
}
