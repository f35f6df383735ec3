/*
 * Shows one question and its answers. RequestTask fetches a page and parseResult either rebuilds
 * everything (page 1, or no question yet) or merges later answers. loadFinish keeps a single
 * request in flight. Accepting and following post to the service, then update aqInfo locally and
 * redraw, without reloading. The static AID holds the question id while the screen is visible.
 */
package zennelix.app.ystudy.discuss;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.AQAsk;
import zennelix.app.entity.AQInfo;
import zennelix.app.entity.AQReplay;
import zennelix.app.entity.Ques;
import zennelix.app.image.cache.ImageLoader;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.XListView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.QuesShow;
import zennelix.app.ystudy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One asked question with its answers (extra "ASKID"). The asker can accept an answer or ask on
 * under it; others can answer. Follow/unfollow sits in the title; leaving after an unfollow
 * returns result 100 with "askId", so a list of followed questions drops the row.
 */
public class DiscussionDetailsActivity extends ActivityBase implements XListView.IXListViewListener {
    /**
     * Key of the question id in both the starting extras and those of onNewIntent.
     */
    private static final String ASK_ID = "ASKID";
    /** The question on screen while this screen is visible, "" otherwise (read by the pushes). */
    public static String AID = "";

    /**
     * REQ_REPLY opens one answer's thread, which may report an accepted answer. REQ_ANSWER opens a
     * new answer, after which the first page is reloaded.
     */
    private static final int REQ_REPLY = 101;
    private static final int REQ_ANSWER = 102;

    private XListView xListView;
    private LinearLayout officialLayout;
    private LinearLayout bottom;
    private TextView answer;

    private ADP_Discussion_Detail mAdapter;
    private AQInfo aqInfo;
    private String askId = "";
    private int pageIndex = 1;
    /**
     * False while a RequestTask runs. During that time, refresh and load-more only stop their
     * indicators.
     */
    private boolean loadFinish = true;
    // Follow state when the screen opened, to tell on leaving whether it was dropped here.
    private int firstEyeon = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_details);
        askId = FixNEString(pdata.getString(ASK_ID));
        // The views are built before the id check, so the screen is complete even when it closes
        // at once.
        initView();
        if (StringHelper.IsEmpty(askId)) {
            ShowToast("问题不存在");
            finish();
            return;
        }
        // The loading dialog is dismissed in RequestTask.onPostExecute.
        Loading("", "正在拼命加载...", true);
        loadFinish = false;
        new RequestTask().execute("");
    }

    private void initView() {
        findTitleView(this, (LinearLayout) findViewById(R.id.discussion_details_title), true);
        titleMiddle.setText("问题详情");
        titleLeft.setOnClickListener(clickListener);
        titleRight.setOnClickListener(clickListener);

        xListView = (XListView) findViewById(R.id.discussion_details_xListView);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setRefreshTime(getTime());
        xListView.setOnScrollListener(mScrollListener);

        officialLayout = (LinearLayout) findViewById(R.id.discussion_details_official);
        bottom = (LinearLayout) findViewById(R.id.discussion_details_bottom);
        answer = (TextView) findViewById(R.id.discussion_details_answer);
        answer.setOnClickListener(clickListener);
        officialLayout.setVisibility(View.GONE);
        bottom.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume and cleared in onStop, so AID is non-empty only while this screen is
        // shown.
        AID = askId;
    }

    @Override
    protected void onStop() {
        AID = "";
        super.onStop();
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // A push or a link may bring another question into this same screen.
        Bundle bundle = intent.getExtras();
        // Only a non-empty, different id resets the state. Nulling aqInfo forces the next parse
        // down the rebuild branch, and firstEyeon -1 lets it record the new question's follow
        // state. The same id simply refreshes.
        if (bundle != null && !StringHelper.IsEmpty(bundle.getString(ASK_ID))
                && !bundle.getString(ASK_ID).equals(askId)) {
            askId = bundle.getString(ASK_ID);
            AID = askId;
            aqInfo = null;
            firstEyeon = -1;
        }
        xListView.autoRefresh();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.titleL:
                    onBackPressed();
                    break;
                case R.id.titleR:
                    eyeon();
                    break;
                case R.id.discussion_details_answer:
                    if (aqInfo != null) {
                        Bundle bundle = new Bundle();
                        // An empty REPLY_ID with the question's id means a new answer to the
                        // question itself.
                        bundle.putString(DiscussionReplyActivity.REPLY_ID, "");
                        bundle.putString(DiscussionReplyActivity.ASK_ID, aqInfo.aqAsk.ID);
                        bundle.putString(DiscussionReplyActivity.ASK, aqInfo.aqAsk.Json.toString());
                        Intent intent = new Intent(DiscussionDetailsActivity.this, DiscussionReplyActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQ_ANSWER);
                    }
                    break;
            }
        }
    };

    /**
     * Row actions of the adapter: an avatar (args = user number), the accept button, or a reply
     * row / its ask-on button, which open that answer's thread.
     */
    private IActionListener<AQReplay> itemListener = new IActionListener<AQReplay>() {
        @Override
        public void doAction(View view, AQReplay model, Object args) {
            if (model == null) {
                // A null model marks an avatar tap, where args carries the user number. Without
                // args nothing opens.
                if (args != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", args.toString());
                    SwitchView(DiscussionUserActivity.class, bundle);
                }
                return;
            }
            if (view.getId() == R.id.discussion_detail_item_btn_accept) {
                confirmAccept(model);
            } else {
                Bundle bundle = new Bundle();
                // No ask id: the thread is that answer's, not an answer of mine to the question
                bundle.putString(DiscussionReplyActivity.ASK_ID, "");
                bundle.putString(DiscussionReplyActivity.REPLY_ID, model.ID);
                bundle.putString(DiscussionReplyActivity.ASK, aqInfo.aqAsk.Json.toString());
                bundle.putString(DiscussionReplyActivity.REPLY, model.Json.toString());
                Intent intent = new Intent(DiscussionDetailsActivity.this, DiscussionReplyActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQ_REPLY);
            }
        }
    };

    private void confirmAccept(final AQReplay reply) {
        // Cancel only dismisses. Confirm dismisses and then sends the accept.
        Alert("采纳回答", "确定采纳" + reply.UName + "的回答吗？采纳后问题将结帖。", "取消", "采纳", true, true,
                new IActionListener<Dialog>() {
                    @Override
                    public void doAction(View v, Dialog d, Object args) {
                        d.dismiss();
                    }
                }, new IActionListener<Dialog>() {
                    @Override
                    public void doAction(View v, Dialog d, Object args) {
                        d.dismiss();
                        accept(reply);
                    }
                });
    }

    private void accept(final AQReplay reply) {
        if (LinkOffline(true)) {
            return;
        }
        WebClient.Post("", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                http.UrlString = "http://api.qa-service.example/QAA/QFinish";
                // a is the question id and b the accepted answer's id.
                http.SetParams.put("a", aqInfo.aqAsk.ID);
                http.SetParams.put("b", reply.ID);
                String rs = "";
                try {
                    Helper.RequestAuz(http);
                    rs = http.Download2String();
                } catch (Exception ex) {
                    LogHelper.Debug("采纳回答", ex);
                }
                return rs;
            }

            @Override
            public void onFinish(String value) {
                JSONObject jObject = null;
                try {
                    jObject = new JSONObject(value);
                } catch (JSONException e) {
                }
                // Only S == 1 counts as success. An empty or unparsable reply shows the default
                // failure text, and a parsed failure shows the server's Msg.
                if (jObject != null && jObject.optInt("S") == 1) {
                    ShowToast("采纳成功");
                    markAccepted(reply.ID);
                } else {
                    ShowToast(jObject == null ? "采纳失败" : jObject.optString("Msg", "采纳失败"));
                }
            }
        });
    }

    /**
     * The question is closed with this answer: the answer shows the accepted mark and the
     * accept/ask-on bars go away.
     */
    private void markAccepted(String replyId) {
        if (aqInfo == null) {
            return;
        }
        // Mirrors the server's closing locally, so no reload is needed.
        aqInfo.aqAsk.Status = AQAsk.Status_Finished;
        for (AQReplay item : aqInfo.aqReplay) {
            // Every answer with the matching id is flagged, and the last one becomes
            // acceptAqReplay.
            if (item.ID.equals(replyId)) {
                item.Accept = true;
                aqInfo.acceptAqReplay = item;
            }
        }
        // With the question now finished, showBottom hides the answer bar.
        showBottom();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void eyeon() {
        if (aqInfo == null || LinkOffline(true)) {
            return;
        }
        // The server toggles the follow state and reports the outcome in Msg; the client does not
        // choose the direction.
        WebClient.Post("", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                http.UrlString = "http://api.qa-service.example/QAA/EyeonAD";
                http.SetParams.put("id", aqInfo.aqAsk.ID);
                String rs = "";
                try {
                    Helper.RequestAuz(http);
                    rs = http.Download2String();
                } catch (Exception ex) {
                    LogHelper.Debug("关注", ex);
                }
                return rs;
            }

            @Override
            public void onFinish(String value) {
                try {
                    JSONObject js = new JSONObject(value);
                    if (js.optInt("S") == 1) {
                        // "add" means now followed; anything else means the follow was dropped.
                        if (js.optString("Msg").equals("add")) {
                            aqInfo.eo = 1;
                            ShowToast("关注成功");
                        } else {
                            aqInfo.eo = 0;
                            ShowToast("取消关注成功");
                        }
                        showEyeon();
                    } else {
                        ShowToast(js.optString("Msg", "操作失败"));
                    }
                } catch (JSONException e) {
                    ShowToast("操作失败");
                }
            }
        });
    }

    private void showEyeon() {
        titleRight.setVisibility(View.VISIBLE);
        // eo above 0 means followed, so the button offers the opposite action.
        titleRight.setText(aqInfo.eo > 0 ? "取消关注" : "关注");
    }

    /**
     * "我来回答" is offered to everyone but the asker while the question is open.
     */
    private void showBottom() {
        AQAsk ask = aqInfo.aqAsk;
        // Hidden once the question is finished, and always hidden for the asker.
        if (ask.Status != AQAsk.Status_Finished && ask.UNo != global.User.UserID) {
            bottom.setVisibility(View.VISIBLE);
        } else {
            bottom.setVisibility(View.GONE);
        }
    }

    /**
     * One button per official solution; each opens that question.
     */
    private void showOfficial() {
        // Everything after the first child is removed, so a refresh does not duplicate the buttons
        // from an earlier parse.
        while (officialLayout.getChildCount() > 1) {
            officialLayout.removeViewAt(1);
        }
        if (aqInfo.Official == null || aqInfo.Official.isEmpty()) {
            officialLayout.setVisibility(View.GONE);
            return;
        }
        officialLayout.setVisibility(View.VISIBLE);
        // 8dp in pixels; at density 3 this gives 24.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < aqInfo.Official.size(); i++) {
            final Ques ques = aqInfo.Official.get(i);
            TextView tv = new TextView(this);
            tv.setText("解答" + (i + 1));
            tv.setTextSize(14);
            tv.setTextColor(0xFF02C7AF);
            tv.setPadding(pad, pad, pad, pad);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Without an id or a subject the tap does nothing.
                    if (ques.QID == null || ques.Subject == null) {
                        return;
                    }
                    Bundle bd = new Bundle();
                    bd.putString("ques_id", ques.QID.toString());
                    bd.putString("subject_ename", ques.Subject.EName);
                    SwitchView(QuesShow.class, bd);
                }
            });
            officialLayout.addView(tv);
        }
    }

    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mAdapter == null) {
                return;
            }
            // The busy flag is set during scrolling. Once scrolling stops, it is cleared and the
            // rows are redrawn.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mAdapter.setFlagBusy(false);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.setFlagBusy(true);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * 获取问题详细和回答列表
     */
    class RequestTask extends AsyncTask<String, Integer, String> {
        /**
         * Captured when the task is created, so later changes to pageIndex or askId alter neither
         * this request nor the page parseResult is told it got.
         */
        private final int page = pageIndex;
        private final String id = askId;

        @Override
        protected String doInBackground(String... params) {
            // Answers come 10 per page.
            String url = "http://api.qa-service.example/QAA/QInfo?id=" + id + "&pi=" + page + "&ps=10";
            String rv = "";
            try {
                WebClient wc = new WebClient(url, "get");
                Helper.RequestAuz(wc);
                rv = wc.Download2String();
            } catch (Exception ex) {
                LogHelper.Debug("获取问题详细", ex, new String[]{"调用地址=" + url});
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dialog, flag and indicators are settled before parsing, so a parse failure still
            // leaves the list usable.
            LoadingDismiss();
            loadFinish = true;
            onLoad();
            try {
                parseResult(result, page);
            } catch (Exception e) {
                LogHelper.Debug("获取问题详细", e);
                // With nothing on screen yet, a failure closes the screen. With a question shown,
                // it only shows linkError.
                if (aqInfo == null) {
                    ShowToast("获取问题详细失败！");
                    finish();
                } else {
                    ShowToast(linkError);
                }
            }
        }
    }

    private void parseResult(String result, int page) throws JSONException {
        AQInfo info = AQInfo.CreateFromJson(result);
        // A null aqInfo also forces a rebuild, for example after onNewIntent loads another
        // question.
        if (page <= 1 || aqInfo == null) {
            aqInfo = info;
            // eo is the working follow state, seeded from the server's ec.
            aqInfo.eo = aqInfo.ec;
            // Recorded once per question, so refreshes after a follow change keep the state from
            // when the screen opened.
            if (firstEyeon < 0) {
                firstEyeon = aqInfo.eo;
            }
            mAdapter = new ADP_Discussion_Detail(this, aqInfo, itemListener);
            xListView.setAdapter(mAdapter);
            titleMiddle.setText(aqInfo.aqAsk.UName + "的提问");
            showEyeon();
            showBottom();
            showOfficial();
        } else {
            // Later pages carry the accepted answer again; answers already listed are skipped.
            for (AQReplay item : info.aqReplay) {
                if (!listed(item.ID)) {
                    aqInfo.aqReplay.add(item);
                }
            }
            aqInfo.count = info.count;
            aqInfo.pageCount = info.pageCount;
            aqInfo.pageIndex = info.pageIndex;
            aqInfo.pageSize = info.pageSize;
            mAdapter.notifyDataSetChanged();
        }
        // A reply without a page number keeps the requested page.
        pageIndex = info.pageIndex > 0 ? info.pageIndex : page;
        // Load-more stays on only while pages remain. For example, page 2 of 2, or a pageCount of
        // 0, turns it off.
        xListView.setPullLoadEnable(info.pageCount > 0 && pageIndex < info.pageCount);
    }

    private boolean listed(String replyId) {
        for (AQReplay item : aqInfo.aqReplay) {
            if (item.ID.equals(replyId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRefresh() {
        if (loadFinish) {
            pageIndex = 1;
            loadFinish = false;
            new RequestTask().execute("");
        } else {
            onLoad();
        }
    }

    @Override
    public void onLoadMore() {
        // Example: at page 2 of 3 this asks for page 3. At page 3 of 3 it only stops the
        // indicator.
        if (loadFinish && aqInfo != null && pageIndex < aqInfo.pageCount) {
            pageIndex++;
            loadFinish = false;
            new RequestTask().execute("");
        } else {
            onLoad();
        }
    }

    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime(getTime());
    }

    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The thread screen answers 101 with accept_id when an answer was accepted there.
        if (requestCode == REQ_REPLY && resultCode == 101 && data != null && data.hasExtra("accept_id")) {
            markAccepted(data.getStringExtra("accept_id"));
        } else if (requestCode == REQ_ANSWER) {
            // A new answer may have been posted: the first page is loaded again.
            onRefresh();
        }
    }

    @Override
    public void onBackPressed() {
        // Example: followed when opened (firstEyeon 1) and unfollowed now (eo 0) sets the result.
        // A follow that was never held sets nothing.
        if (aqInfo != null && firstEyeon > 0 && aqInfo.eo <= 0) {
            Intent intent = new Intent();
            intent.putExtra("askId", aqInfo.aqAsk.ID);
            setResult(100, intent);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            ImageLoader imgLoader = mAdapter.getImageLoader();
            if (imgLoader != null) {
                // The adapter's image cache is cleared before the screen goes away.
                imgLoader.clearCache();
            }
        }
        super.onDestroy();
    }
}
