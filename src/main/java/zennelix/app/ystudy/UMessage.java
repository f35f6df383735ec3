/*
 * Shows the user's messages in a pull-to-refresh list fetched ten per page from a web service, and
 * opens whatever a tapped message points to. onCreate builds the views and adapter in init and,
 * when online, loads page 1. onRefresh and onLoadMore set pageIndex and call getData. Its callback
 * parses the reply in Binding and turns load-more on or off from the page count. loadFinish is
 * false while a pulled request is pending, which stops another pull from starting a second one.
 */
package zennelix.app.ystudy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.datebase.DHomeWork;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.entity.UserMessage;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.ui.adapter.ADP_UMessage;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.TitleView;
import zennelix.app.widget.XListView;
import zennelix.app.ystudy.classes.HomeWorkActivity;
import zennelix.app.ystudy.discuss.DiscussionDetailsActivity;
import zennelix.app.ystudy.discuss.DiscussionReplyActivity;
import zennelix.app.ystudy.reportfilter.ReportShow;

import org.json.JSONArray;
import org.json.JSONObject;

public class UMessage extends ActivityBase implements XListView.IXListViewListener {
    /**
     * Extra keys for a message handed in by the caller. Binding puts it first on page 1, and only
     * when MESSAGE_CONTENT is present.
     */
    public static final String MESSAGE_TITLE = "message_title";
    public static final String MESSAGE_CONTENT = "message_content";
    public static final String MESSAGE_TIME = "message_time";
    /**
     * pageCount comes from the PC field of each reply, and 0 keeps load-more off. pageIndex is
     * 1-based.
     */
    private int pageCount = 0, pageIndex = 1;
    private TitleView umessage_title_view;
    private LinearLayout umessage_layout;
    private XListView xListView;
    private ADP_UMessage itemsADP;
    private List<UserMessage> items = new ArrayList<UserMessage>();

    private boolean loadFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_umessage);
        Slidr.attach(this);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The running screen is reused for a new intent, which only triggers a pull refresh of the
        // list.
        xListView.autoRefresh();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        umessage_title_view.setSkin();
        setBackgroundResourse(umessage_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        // Rows are redrawn so the adapter applies the new skin.
        itemsADP.notifyDataSetChanged();
    }

    private void findViews() {
        umessage_title_view = (TitleView) findViewById(R.id.umessage_title_view);
        umessage_title_view.setTitleText("消息");
        umessage_title_view.setRightText("建议");
        setSupportActionBar(umessage_title_view);
        umessage_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMessage.this.finish();
            }
        });

        umessage_title_view.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchView(AdviceBackActivity.class);
            }
        });

        umessage_layout = (LinearLayout) findViewById(R.id.umessage_layout);
        xListView = (XListView) findViewById(R.id.umsg_list);
    }

    private void init() {
        findViews();
        itemsADP = new ADP_UMessage(UMessage.this, items, new IActionListener<UserMessage>() {
            @Override
            public void doAction(View view, UserMessage model, Object actionModel) {
                try {
                    Bundle bd = new Bundle();

                    // A non-empty Act names an in-app action. Only "Homework|Publish" is handled,
                    // by opening homework for the message's subject; other values do nothing.
                    if (!model.Act.equals("")) {
                        switch (model.Act) {
                            case "Homework|Publish":
                                bd.putString("subject", model.subject.EName);
                                SwitchView(HomeWorkActivity.class, bd);
                                break;
                        }
                    } else {
                        // Otherwise the first quoted href in the content is the target. It is
                        // tested in turn against four path shapes: ques/detail, report/detail,
                        // wenda/askinfo and wenda/asktrace. Each is preceded by one path segment
                        // and followed by a 36-character id of word characters or hyphens.
                        Matcher match = Regex.Match(model.Content, "href\\s*=\\s*[\"']([^\"']+?)[\"']");
                        if (match.find()) {
                            String href = match.group(1);
                            match = Regex.Match(href, "([^/]+)/ques/detail/([\\w-]{36})");
                            Subject subject;
                            if (match.find()) {
                                // The segment before the path is looked up as a subject name, and
                                // an unknown name makes the tap do nothing.
                                subject = SubjectBase.GetSubject(match.group(1));
                                if(subject!=null)
                                {
                                    bd.putString("ques_id", match.group(2));
                                    bd.putString("subject_ename", subject.EName);
                                    SwitchView(QuesShow.class, bd);
                                }
                            } else {
                                match = Regex.Match(href, "([^/]+)/report/detail/([\\w-]{36})");
                                if (match.find()) {
                                    subject = SubjectBase.GetSubject(match.group(1));
                                    if(subject!=null)
                                    {
                                        // The report screen takes the subject's numeric Id, while
                                        // the question screen takes its EName.
                                        bd.putInt("sid", subject.Id);
                                        bd.putString("id", match.group(2));
                                        SwitchView(ReportShow.class, bd);
                                    }
                                } else {
                                    match = Regex.Match(href, "([^/]+)/wenda/askinfo/([\\w-]{36})");
                                    if (match.find()) {
                                        // For the wenda shapes the leading segment is not used.
                                        bd.putString("ASKID", match.group(2));
                                        SwitchView(DiscussionDetailsActivity.class, bd);
                                    } else {
                                        match = Regex.Match(href, "([^/]+)/wenda/asktrace/([\\w-]{36})");
                                        if (match.find()) {
                                            bd.putString("fromMsg","1");
                                            bd.putString("reply_id", match.group(2));
                                            SwitchView(DiscussionReplyActivity.class, bd);
                                        } else {
                                            // A link matching no shape opens the feedback screen
                                            // if it equals this one address. Any other link goes
                                            // to whatever handles ACTION_VIEW for it.
                                            if(href.equals("http://space.studyapp.example/bug?it=1"))
                                            {
                                                SwitchView(AdviceBackActivity.class);
                                            }
                                            else {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        // Load-more stays off until getData learns that more pages exist.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setRefreshTime(getTime());
        xListView.setAdapter(itemsADP);

        // When LinkOffline() is true no request is made here, and the list stays empty until a
        // pull.
        if (!LinkOffline()) {
            Loading("", "请稍候", true);
            getData();
        }
    }

    @Override
    public void onRefresh() {
        // While a request is in flight, a pull only stops the indicator.
        if (!this.loadFinish) {
            onLoad();
            return;
        }
        pageIndex = 1;
        loadFinish = false;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Load-more is refused and turned off while a request is pending, before any page count is
        // known, or on the last page. For example, pageCount 3 with pageIndex 3 stops here.
        if (!this.loadFinish || this.pageCount <= 0 || pageIndex >= pageCount) {
            onLoad();
            xListView.setPullLoadEnable(false);
            return;
        }
        // The index is advanced before the request, and Binding appends to the list for any page
        // after the first.
        pageIndex++;
        loadFinish = false;
        getData();
    }

    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime(getTime());
    }

    @SuppressLint("SimpleDateFormat")
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    private void getData() {
        // Requests page pageIndex with page size 10. onStart applies Helper.RequestAuz and
        // downloads the body. Any failure yields an empty string, which the JSON parse in Binding
        // rejects.
        WebClient.Get("http://api.studyapp.example/Profile/MessageList?pi=" + pageIndex + "&ps=10", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                try {
                    Helper.RequestAuz(http);
                    return http.Download2String();
                } catch (Exception e) {
                    return "";
                }
            }

            @Override
            public void onFinish(String value) {
                // Clears the pending flag and stops the indicators before binding. Load-more then
                // stays on only while pages remain: PC 4 after page 2 keeps it on, and after page
                // 4 turns it off.
                loadFinish = true;
                LoadingDismiss();
                onLoad();
                Binding(value);
                if (pageCount > 0 && pageIndex < pageCount)
                    xListView.setPullLoadEnable(true);
                else
                    xListView.setPullLoadEnable(false);
                if(items.size()<1) {
                    ShowNotFound(xListView, "暂无消息");
                }
            }
        });
    }

    private void Binding(String value) {
        try {
            // ReCount is called on the user's homework store each time a reply arrives, before the
            // reply is parsed.
            DHomeWork d=new DHomeWork(AppEntity.getInstance().User.UserID);
            d.ReCount(AppEntity.getInstance().User.UserID);

            // A reply without List or PC throws before items is touched, so the old rows stay and
            // the not-found view is shown.
            JSONObject resp = new JSONObject(value);
            JSONArray ls = resp.getJSONArray("List");
            pageCount = resp.getInt("PC");
            // Page 1 replaces the rows, and later pages append to them.
            if (pageIndex == 1) {
                items.clear();

                if(pdata.containsKey(MESSAGE_CONTENT))
                {
                    UserMessage umsg = new UserMessage();
                    umsg.Content = pdata.getString(MESSAGE_CONTENT);
                    umsg.UserName = pdata.getString(MESSAGE_TITLE);
                    umsg.RDate = StringHelper.StringToDate(pdata.getString(MESSAGE_TIME));
                    items.add(umsg);
                }
            }
            for (int i = 0; i < ls.length(); i++) {

                // Entries for which CreateFromJson returns null are skipped.
                UserMessage umsg = UserMessage.CreateFromJson(ls.getJSONObject(i));
                if (umsg != null) {
                    items.add(umsg);
                }
            }
        } catch (Exception ex) {
            ShowNotFound(xListView, "暂无消息");
        }
        itemsADP.notifyDataSetChanged();
    }
}
