/*
 * Lets the user pick one textbook for a subject and returns its BID and PName to the caller.
 * initView sets up the title bar and list, then requestBook first tries this user's cached book
 * JSON and, if that throws, downloads it in an ExecRequestData task. Both paths end in parseBook,
 * which appends the parsed BookBean trees to the list the adapter shows; only the downloaded copy
 * is written to the cache.
 */
package zennelix.app.ystudy.quesfilter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DOffline_QuesBook;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.WebClient;
import zennelix.app.widget.DividerItemDecoration;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONArray;

public class BookChooseActivity extends ActivityBase {

    private TitleView              book_choose_title_view;
    private RecyclerView           recyclerView;
    private BookChooseAdapter      bookChooseAdapter;
    /**
     * The same list instance is handed to the adapter, which inserts and removes rows in it on
     * expand and collapse; parseBook appends to it and then notifies the adapter.
     */
    private List<BookBean>         dataResource;
    private DOffline_QuesBook      offlineBook;
    private Subject                subject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_choose);
        initView();
    }

    private void initView() {
        // An empty or missing subject key falls back to math.
        String subjectEN = pdata.getString("subject");
        if (TextUtils.isEmpty(subjectEN))
            subjectEN = "math";
        subject = SubjectBase.GetSubject(subjectEN);
        book_choose_title_view = (TitleView) findViewById(R.id.book_choose_title_view);
        book_choose_title_view.setTitleText("选择教程");
        setSupportActionBar(book_choose_title_view);
        book_choose_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        book_choose_title_view.setRightText("完成");
        book_choose_title_view.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The screen closes only when a book is checked, handing back its BID and PName.
                // With nothing selected the tap does nothing.
                BookBean bookBean = bookChooseAdapter.getSelectBook();
                if (bookBean != null) {
                    Intent intent = new Intent();
                    intent.putExtra("BID", bookBean.BID);
                    intent.putExtra("PName", bookBean.PName);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.book_choose_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        dataResource = new ArrayList<>();
        // The listener passed here does nothing; the selection is read from the adapter when the
        // done text is tapped.
        bookChooseAdapter = new BookChooseAdapter(dataResource, new IActionListener() {
            @Override
            public void doAction(View sender, Object action, Object args) {

            }
        });
        recyclerView.setAdapter(bookChooseAdapter);

        offlineBook = new DOffline_QuesBook(global.User.UserID); //当前用户的离线教程缓存
        requestBook();
    }

    /**
     * Any exception from reading or parsing the cache, not only an absent entry, switches to the
     * network path behind a loading dialog.
     */
    private void requestBook() {
        try {
            parseBook(offlineBook.GetBook(subject.Id),false);
        } catch (Exception e) {
            String url="http://api.studyapp.example/v1/" + subject.EName + "/book";
            Loading("", "请稍候",true);
            new ExecRequestData().execute(url);
        }
    }

    /**
     * The offline flag is true only for downloaded data and means the raw JSON is stored for this
     * subject after parsing succeeds; a parse error throws before anything is stored.
     */
    private void parseBook(String data,boolean offline) throws Exception {
        Log.i("dev",data);
        JSONArray jsonArray = new JSONArray(data);
        for (int i = 0; i < jsonArray.length(); i++) {
            dataResource.add(BookBean.createFromJson(jsonArray.optJSONObject(i)));
        }
        bookChooseAdapter.notifyDataSetChanged();
        if (offline)offlineBook.Add(subject.Id,data);
    }

    /**
     * Downloads on a background thread and parses in onPostExecute on the UI thread, where the
     * adapter may be touched.
     */
    class ExecRequestData extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                WebClient wc = new WebClient(params[0]);
                Helper.RequestAuz(wc);
                result=wc.Download2String();
            } catch (Exception ex) {
                LogHelper.Debug("试题筛选3", ex, "请求地址=" + params[0]);
                // An empty result is not valid JSON, so a failed download becomes a parse
                // exception in onPostExecute and ends in the failure toast.
                result="";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before parsing so it closes on both success and failure.
            LoadingDismiss();
            try {
                parseBook(result,true);
            } catch (Exception e) {
                e.printStackTrace();
                ShowToast("亲亲！数据加载失败，请刷新重试");
                LogHelper.Debug("试题筛选4", e, "请求返回内容=" + result);
            }

        }
    }
}
