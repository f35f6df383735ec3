/*
 * Runs the daily sign-in screen. It builds a grid of day cells from a cached UserSign record,
 * posts a sign request, then refreshes the cells and cache from the reply. onCreate calls
 * findViews, which sets up the title and tip texts. It then loads the cached record from
 * DDictionary, falling back to an empty UserSign, and calls setTimeText, initUSignView and sign in
 * that order. initUSignView must run before any reply arrives, because setUSignViewBackGround
 * reuses the TextViews that getUSignView stored in dayList and rewardList.
 */
package zennelix.app.ystudy.user;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nightonke.boommenu.Util;

import java.util.ArrayList;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DDictionary;
import zennelix.app.entity.Dictionary;
import zennelix.app.entity.UserSign;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.discuss.TextViewFixTouchConsume;
import zennelix.app.ystudy.user.userinfo.UUPhoneActivity;

import org.json.JSONException;

/**
 * 签到界面
 */
public class USignActivity extends ActivityBase {
    /**
     * ddict stores the sign record. dictionary is the row it loads or a new one, kept so
     * parseSignResult can overwrite its StringValue and save it.
     */
    private DDictionary ddict;
    private Dictionary dictionary;

    private TitleView usign_title_view;
    private UserSign userSign;
    private TextView time, tips2;
    private TextViewFixTouchConsume tips;

    private RelativeLayout moreLayout;
    private LayoutInflater mInflater;

    /**
     * dayList, rewardList and imageList are parallel lists indexed by cell position, filled in
     * creation order by getUSignView.
     */
    private ArrayList<TextView> dayList;

    private ArrayList<TextView> rewardList;
    private ArrayList<ImageView> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usign);
        Slidr.attach(this);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dayList = new ArrayList<>();
        rewardList = new ArrayList<>();
        imageList = new ArrayList<>();
        findViews();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        usign_title_view.setSkin();
    }

    private void findViews() {
        usign_title_view = (TitleView) findViewById(R.id.usign_title_view);
        usign_title_view.setTitleText("签到");
        setSupportActionBar(usign_title_view);
        usign_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        time = (TextView) findViewById(R.id.usign_time);
        tips = (TextViewFixTouchConsume) findViewById(R.id.usign_tip1);
        // The link movement method makes touches on the custom-tagged text reach the
        // UserTagHandler passed to Html.fromHtml below.
        tips.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        tips2 = (TextView) findViewById(R.id.usign_tip2);
        tips.setText(Html
                .fromHtml(
                        "<font color='#02c7af'>【1】</font>提问、视频奖励次数<font color='#ffa200'>仅当天</font>有效；<br/><font color='#02c7af'>【2】</font>连续签到中断以后，奖励将从第一天开始；<br/><font color='#02c7af'>【3】</font><font color='#ffa200'>VIP用户</font>优点奖励：第1天-第5天，每天1个；第6天2个；第7天及以上3个；<br/><font color='#02c7af'>【4】</font><font color='#ffa200'>非VIP用户</font>优点奖励：每天1个。<font color='#ffa200'><u><hfz>我要成为VIP</hfz></u></font>",
                        null,
                        new UserTagHandler(this)));
        tips2.setText(Html.fromHtml(
                "<font color='#02c7af'>视频：</font>增加\"考点视频\"中每天查看的次数；<br/><font color='#02c7af'>问答：</font>增加\"问答\"中每天提问的次数；<br/><font color='#02c7af'>优点：</font>可以用来查看VIP试题、在线问答、下载试题试卷..."));
        moreLayout = (RelativeLayout) findViewById(R.id.usign_more_layout);
        ddict = new DDictionary();
        // A missing row leaves a fresh Dictionary for later saving. A row whose JSON fails to
        // parse ends with an empty UserSign, the same as no row.
        dictionary = ddict.GetFirst(global.User.UserID, 18);
        if (dictionary != null) {
            try {
                userSign = UserSign.CreateFromJson(dictionary.StringValue);
            } catch (Exception ex) {
                userSign = null;
            }
        } else {
            dictionary = new Dictionary();
        }
        if (userSign == null) {
            userSign = new UserSign();
        }
        setTimeText();
        initUSignView();
        sign();
    }

    private void initUSignView() {
        RelativeLayout rll = null;
        // Two 12x120 dp vertical connectors: the right one spans 45–165 dp and the left one
        // 165–285 dp, joining the first row to the second and the second to the third.
        RelativeLayout.LayoutParams lineParamsRight = new RelativeLayout.LayoutParams((int) Util.getInstance().dp2px(12.0F),
                (int) Util.getInstance().dp2px(120.0F));
        lineParamsRight.topMargin = (int) Util.getInstance().dp2px(45.0F);
        lineParamsRight.rightMargin = (int) Util.getInstance().dp2px(45.0F);
        lineParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);// RIGHT
        View lineRight = new UserLineView(this, true);
        moreLayout.addView(lineRight, lineParamsRight);
        RelativeLayout.LayoutParams lineParamsLeft = new RelativeLayout.LayoutParams((int) Util.getInstance().dp2px(12.0F),
                (int) Util.getInstance().dp2px(120.0F));
        lineParamsLeft.topMargin = (int) Util.getInstance().dp2px(165.0F);
        lineParamsLeft.leftMargin = (int) Util.getInstance().dp2px(45.0F);
        lineParamsLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);// LEFT
        View lineLeft = new UserLineView(this, true);
        moreLayout.addView(lineLeft, lineParamsLeft);
        // One cell for each prize except the last two; zero or fewer leaves only the connectors.
        for (int i = 0; i < userSign.Prizes.size() - 2; i++) {
            View child;

            // Cells 0, 3 and 5 each open a new full-size row container. Later cells go into the
            // latest container, and i == 0 always creates the first one.
            if ((i == 0) || (i == 3) || (i == 5)) {
                rll = new RelativeLayout(this);
                RelativeLayout.LayoutParams paramsMain = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                if (i != 0) {
                    // Integer division sets the row offset: i 3 gives 4 / 3 * 123 = 123 dp and i 5
                    // gives 6 / 3 * 123 = 246 dp.
                    paramsMain.topMargin = DeviceHelper.Dip2Px(this, (i + 1) / 3 * 123);
                }
                moreLayout.addView(rll, paramsMain);
            }

            child = getUSignView(userSign, i);
            RelativeLayout.LayoutParams paramsChild = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            RelativeLayout.LayoutParams lineHorizontalParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, (int) Util.getInstance().dp2px(12.0F));

            // Cells follow a snake path: row one runs left, centre, right (0–2), row two runs
            // right then left (3–4), and row three runs left then right (5–6), matching the
            // connectors placed above.
            switch (i) {
            case 0:
                // 设置第一个
                lineHorizontalParams.leftMargin = (int) Util.getInstance().dp2px(30.0F);
                lineHorizontalParams.rightMargin = (int) Util.getInstance().dp2px(30.0F);
                lineHorizontalParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // Each row's dashed horizontal line is added before its cells, so the cells draw
                // over it.
                View hline0 = new UserLineView(this);
                rll.addView(hline0, lineHorizontalParams);
                paramsChild.leftMargin = (int) Util.getInstance().dp2px(16.0F);
                paramsChild.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 1:
                // 设置第二个
                paramsChild.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
            case 2:
                // 设置第三个
                paramsChild.rightMargin = (int) Util.getInstance().dp2px(16.0F);
                paramsChild.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 3:
                // 设置第四个
                lineHorizontalParams.leftMargin = (int) Util.getInstance().dp2px(50.0F);
                lineHorizontalParams.rightMargin = (int) Util.getInstance().dp2px(50.0F);
                lineHorizontalParams.addRule(RelativeLayout.CENTER_VERTICAL);
                View hline1 = new UserLineView(this);
                rll.addView(hline1, lineHorizontalParams);
                paramsChild.rightMargin = (int) Util.getInstance().dp2px(40.0F);
                paramsChild.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 4:
                // 设置第5个
                paramsChild.leftMargin = (int) Util.getInstance().dp2px(40.0F);
                paramsChild.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 5:
                // 设置第6个
                lineHorizontalParams.leftMargin = (int) Util.getInstance().dp2px(50.0F);
                lineHorizontalParams.rightMargin = (int) Util.getInstance().dp2px(50.0F);
                lineHorizontalParams.addRule(RelativeLayout.CENTER_VERTICAL);
                View hline2 = new UserLineView(this);
                rll.addView(hline2, lineHorizontalParams);
                paramsChild.leftMargin = (int) Util.getInstance().dp2px(40.0F);
                paramsChild.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 6:
                // 设置第七个
                paramsChild.rightMargin = (int) Util.getInstance().dp2px(40.0F);
                paramsChild.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;

            // Cells past 6 get no placement rule and fall into the third row's container at its
            // top-left corner.
            default:
                break;
            }
            rll.addView(child, paramsChild);
        }
    }

    private View getUSignView(UserSign userSign, int position) {
        // Inflates one cell and registers its views in the parallel lists in call order, so list
        // index equals position. It then fills name, reward HTML and icon from the record.
        View view = mInflater.inflate(R.layout.user_sign_view, null);
        TextView userSignDay = (TextView) view.findViewById(R.id.usign_day);
        TextView userSignreward = (TextView) view.findViewById(R.id.usign_reward);
        ImageView userSignimage = (ImageView) view.findViewById(R.id.usign_image);

        dayList.add(userSignDay);
        rewardList.add(userSignreward);
        imageList.add(userSignimage);

        userSignDay.setText(userSign.getName(position));

        userSignreward.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        userSignreward.setText(Html.fromHtml(userSign.getReward(position), null, new UserTagHandler(this)));

        userSignimage.setImageResource(userSign.getIcon(position));

        // Cells below the streak count are marked claimed; for example, Days 3 marks cells 0–2 red
        // and the rest yellow.
        if (position < userSign.Days) {
            userSignDay.setText("已领取");
            userSignDay.setBackgroundResource(R.drawable.sign_oval_red_bg);
        } else {
            userSignDay.setBackgroundResource(R.drawable.sign_oval_yellow_bg);
        }
        return view;
    }

    /**
     * Refreshes the existing cells from a new record without inflating views. Icons are left
     * unchanged.
     */
    private void setUSignViewBackGround(UserSign userSign) {
        // Reads dayList and rewardList by index, so the new record must have no more prizes than
        // the one the cells were built from.
        for (int i = 0; i < userSign.Prizes.size() - 2; i++) {
            TextView userSignDay = dayList.get(i);
            TextView userSignreward = rewardList.get(i);
            userSignDay.setText(userSign.getName(i));
            userSignreward.setText(Html.fromHtml(userSign.getReward(i), null, new UserTagHandler(this)));
            if (i < userSign.Days) {
                userSignDay.setText("已领取");
                userSignDay.setBackgroundResource(R.drawable.sign_oval_red_bg);
            } else {
                userSignDay.setBackgroundResource(R.drawable.sign_oval_yellow_bg);
            }
        }
    }

    private void setTimeText() {
        // A null formatted date is shown as a zero placeholder.
        String lastSignDate = StringHelper.DateToString(userSign.LastDate, "MM-dd HH:mm");
        if (lastSignDate == null) {
            lastSignDate = "00-00 00:00";
        }
        time.setText(Html.fromHtml("已经连续签到<font color='#FF0003'>" + userSign.Days + "</font>天　" + "最后签到日期："
                + "<font color='#FF0003'>" + lastSignDate + "</font>"));
    }

    private void sign() {
        // Signing is offered only after phone verification. Both dialog buttons close this screen;
        // the second opens phone verification first.
        if (StringHelper.IsPhoneNumber(global.User.Phone) == false) {
            Alert("签到提示", "亲亲，只有验证手机后菁菁才给签到哦\\(^o^)/", "取消", "验证", true, true,
                    new IActionListener<Dialog>() {
                        @Override
                        public void doAction(View sender, Dialog modal, Object parameter) {
                            modal.dismiss();
                            finish();
                        }
                    }, new IActionListener<Dialog>() {
                        @Override
                        public void doAction(View sender, Dialog modal, Object parameter) {
                            // 跳到手机认证
                            SwitchView(UUPhoneActivity.class);
                            modal.dismiss();
                            finish();
                        }
                    });
        } else {
            Loading("", "签到ing...", true, true);
            // The request result comes back as a string to onFinish. Any exception while
            // authorising or downloading is logged and turned into an empty string.
            WebClient.Post("https://api.example/AppTag/UserSign", new WebClientAction<String>() {
                @Override
                public String onStart(WebClient http) {
                    try {
                        Helper.RequestAuz(http);
                        return http.Download2String();
                    } catch (Exception ex) {
                        LogHelper.Debug("签到失败", ex);
                        return "";
                    }
                }

                @Override
                public void onFinish(String json) {
                    LoadingDismiss();
                    try {
                        // A reply that fails to parse, including the empty string from onStart,
                        // throws here and shows the failure toast.
                        parseSignResult(json);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ShowToast("签到失败，请刷新重试！");
                    }
                }
            });
        }
    }

    private void parseSignResult(String json) throws JSONException {
        // The field is replaced before Succ is checked, so even a failed reply becomes the current
        // record.
        userSign = UserSign.CreateFromJson(json);
        String msg = "签到失败，请刷新重试！";
        switch (userSign.Succ) {
        case 1:// 成功
        {
            // Only a non-zero prize is added to the in-memory balance, e.g. Prize_Youdian 2 raises
            // YouDian by 2.
            if (userSign.Prize_Youdian == 0) {
                msg = "签到成功！";
            } else {
                global.User.YouDian += userSign.Prize_Youdian;
                msg = "恭喜获得" + userSign.Prize_Youdian + "个优点！";
            }
        }
            break;
        case 2:// 今日已签
            msg = "今日已签，明日再来！";
            break;
        default:
            // The server's own Msg overrides the default failure text when it is not empty.
            if (!StringHelper.IsEmpty(userSign.Msg)) {
                msg = userSign.Msg;
            }
            break;
        }
        // Success and already-signed replies both refresh the screen and overwrite the cached JSON
        // with this reply.
        if (userSign.Succ == 1 || userSign.Succ == 2) {
            setTimeText();
            setUSignViewBackGround(userSign);
            // 更新表
            dictionary.StringValue = json;
            ddict.Add(global.User.UserID, 18, dictionary, true);
            // If the row still can't be read back after saving, the same add is issued once more.
            if (ddict.GetFirst(global.User.UserID, 18) == null) {
                ddict.Add(global.User.UserID, 18, dictionary, true);
            }
        }
        if (!StringHelper.IsEmpty(msg)) {
            ShowToast(msg);
        }
    }

}
