/*
 * Shows how many accepted answers a user has for each school stage, how many more each stage still
 * needs to reach its VIP exchange threshold, and lets the user exchange them for a subject VIP.
 * onCreate binds the views and then calls getExcVipInfo, which fetches the counts and fills the
 * PC, MC and HC text views. exchangeNowDialog reads those views back as integers, so it depends on
 * that fetch having filled them. The chosen subject name goes through SubjectBase.GetSubject to an
 * Id for submitExcVip, and each server reply triggers a fresh getExcVipInfo.
 */
package zennelix.app.ystudy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zennelix.app.bill.Helper;
import zennelix.app.entity.ExchangeVipRecord;
import zennelix.app.entity.SubjectBase;
import zennelix.app.ui.adapter.AbstractSpinerAdapter;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.SpinerPopWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeVipActivity extends ActWebViewBase implements AbstractSpinerAdapter.IOnItemSelectListener {
    private ImageView exchangeNow;

    /**
     * Public and static, so the list outlives this instance and other code can read it; it is
     * replaced on every successful info load.
     */
    public static ArrayList<ExchangeVipRecord> exchangeVipRecords;

    private ImageView exchangeRecord;
    private LinearLayout exchange_vip_rule;

    private TextView title;
    private TextView rule;

    /**
     * Reused by the rule, penalty and exchange dialogs; each click inflates a new view and
     * overwrites this reference.
     */
    private View view;
    private LayoutInflater li;

    private LinearLayout exchange_vip_rule1;


    /**
     * Dialog-scoped views, reassigned every time exchangeNowDialog runs.
     */
    private RadioGroup radioGroup;
    /**
     * Current accepted-answer counts, written as plain integer text by getExcVipInfo and parsed
     * back with Integer.parseInt in exchangeNowDialog.
     */
    private TextView pc_tv;
    private TextView mc_tv;
    private TextView hc_tv;

    /**
     * Remaining counts per stage, clamped at 0 once the count passes its threshold.
     */
    private TextView pc_tv1;
    private TextView mc_tv1;
    private TextView hc_tv1;


    private TextView dialog_num;
    private TextView dialog_num1;
    private RelativeLayout spinnerRelative;
    /**
     * 下拉框
     */
    private TextView spinner_tv;
    /**
     * Recreated per exchange dialog; the shared click listener shows whichever instance was
     * created last.
     */
    private SpinerPopWindow mSpinerPopWindow;

    /**
     * Backs both the popup and setHero, so a spinner position always indexes this list as last
     * refreshed.
     */
    private List<String> listVip = new ArrayList<String>();

    /**
     * Views must be bound before getExcVipInfo runs, because its callback writes straight into
     * pc_tv and the other count views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchangevip);
        findViewById();
        initView();
        getExcVipInfo();
        Map<String, String> evMap1 = new HashMap<>();
        evMap1.put("Type", "ExchangeVipActivity");
        MobclickAgent.onEventValue(this, "EventValue_ExchangeVIpActivity", evMap1,
                Integer.parseInt("F80B", 16));
    }

    /**
     * Assigns the one shared onClickListener to every clickable view, and dispatch happens there
     * by view id.
     */
    protected void findViewById() {
        exchangeNow = (ImageView) findViewById(R.id.exchanged_vip_now);
        exchangeRecord = (ImageView) findViewById(R.id.exchange_vip_record);
        exchangeNow.setOnClickListener(onClickListener);
        exchangeRecord.setOnClickListener(onClickListener);
        exchange_vip_rule = (LinearLayout) findViewById(R.id.exchange_vip_rule);
        exchange_vip_rule.setOnClickListener(onClickListener);

        exchange_vip_rule1 = (LinearLayout) findViewById(R.id.exchange_vip_rule1);
        exchange_vip_rule1.setOnClickListener(onClickListener);

        pc_tv = (TextView) findViewById(R.id.exchange_pc);
        mc_tv = (TextView) findViewById(R.id.exchange_mc);
        hc_tv = (TextView) findViewById(R.id.exchange_hc);

        pc_tv1 = (TextView) findViewById(R.id.exchange_pc1);
        mc_tv1 = (TextView) findViewById(R.id.exchange_mc1);
        hc_tv1 = (TextView) findViewById(R.id.exchange_hc1);

    }

    /**
     * The title widgets are inherited from ActWebViewBase; findTitleView is given the title
     * container before they are configured here.
     */
    protected void initView() {
        li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        findTitleView(this, (LinearLayout) findViewById(R.id.exchange_vip_title), true);
        titleLeft.setOnClickListener(onClickListener);
        titleItem.setVisibility(View.VISIBLE);
        titleMiddle.setText("兑换VIP");
        titleImg.clearAnimation();
        titleImg.setVisibility(View.GONE);
        titleRight.setVisibility(View.GONE);
    }

    /**
     * 控件触发事件
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.exchanged_vip_now:
                    Map<String, String> evMap = new HashMap<>();
                    evMap.put("Type", "ChangeVipNow");
                    MobclickAgent.onEventValue(ExchangeVipActivity.this, "EventValue_ChangeVipNow", evMap,
                            Integer.parseInt("F80B", 16));
                    exchangeNowDialog();
                    break;
                case R.id.exchange_vip_record:
                    Map<String, String> evMap1 = new HashMap<>();
                    evMap1.put("Type", "ChangeVipRecord");
                    MobclickAgent.onEventValue(ExchangeVipActivity.this, "EventValue_ChangeVipRecord", evMap1,
                            Integer.parseInt("F80B", 16));
                    SwitchView(ExchangeRecordActivity.class);
                    break;
                // Sets Welcome.welcomeFlag to 1, as onKeyDown also does, before closing the
                // screen.
                case R.id.titleL:
                    Welcome.welcomeFlag = 1;
                    finish();
                    break;
                case R.id.exchange_spinner_relative:
                    //下拉框点击事件
                    mSpinerPopWindow.setWidth(spinnerRelative.getWidth());
                    if (!(mSpinerPopWindow instanceof PopupWindow)) {
                        mSpinerPopWindow.showAsDropDown(spinnerRelative);
                    } else {
                        VdsAgent.showAsDropDown(mSpinerPopWindow, spinnerRelative);
                    }
                    break;
                case R.id.exchange_vip_rule:
                    //规则显示
                    view = li.inflate(R.layout.exchange_vip_rule, null);
                    title = (TextView) view.findViewById(R.id.exchange_rule_title);
                    title.setText("活动规则");
                    rule = (TextView) view.findViewById(R.id.exchange_ruletv);
                    rule.setText("1.在电脑“问答”或者APP的“爱问答”，选择待解答的提问进行解答。\n\n"
                            + "2.根据活动期间内被采纳的答题数量进行相应的兑换。\n\n" + "3.数量达标后，可自主通过“立即兑换”兑换相应学段的学科VIP。\n\n"
                            + "4.审核通过后，马上生效，兑换后，扣减相应的答题数量。\n\n" + "5.被采纳为满意答案的答题数量在活动期间内可累计。\n\n"
                            + "6.最后兑换期限是2016年06月30日 23:59 。 \n");
                    AlertDialog.Builder ruleBuilder = new AlertDialog.Builder(ExchangeVipActivity.this).setView(view);
                    // The builder is never null here, so the instanceof test is always true and
                    // the dialog is shown through VdsAgent.showAlertDialogBuilder.
                    if (!(ruleBuilder instanceof AlertDialog.Builder)) {
                        ruleBuilder.show();
                    } else {
                        VdsAgent.showAlertDialogBuilder(ruleBuilder);
                    }
                    break;
                case R.id.exchange_vip_rule1:
                    //惩罚制度显示
                    view = li.inflate(R.layout.exchange_vip_rule, null);
                    title = (TextView) view.findViewById(R.id.exchange_rule_title);
                    title.setText("惩罚制度");
                    rule = (TextView) view.findViewById(R.id.exchange_ruletv);
                    rule.setText("1.对于违反示例学堂在线问答制度的参与用户，经过确认，进行警告、取消兑换资格等处罚。\n\n"
                            + "2.参与用户应该遵从示例学堂在线问答相关规则，如涉嫌参与作弊的，一经查实，将直接取消兑换资格或封号。\n\n"
                            + "3.在问答，日志，评论等对其他参与用户进行侮辱、谩骂、诽谤等人身攻击行为，予以取消兑换资格。\n");
                    AlertDialog.Builder punishBuilder = new AlertDialog.Builder(ExchangeVipActivity.this).setView(view);
                    if (!(punishBuilder instanceof AlertDialog.Builder)) {
                        punishBuilder.show();
                    } else {
                        VdsAgent.showAlertDialogBuilder(punishBuilder);
                    }
                    break;
            }
        }
    };

    /**
     * 兑换VIP查询
     */
    private void getExcVipInfo() {
        Loading("", "正在拼命加载...", true);
        WebClient.Get("https://api.study-portal.example/QAA/ExcVip_info", new WebClientAction<String>() {
            // Any exception during the download yields an empty string, which the JSON parse in
            // onFinish then rejects.
            public String onStart(WebClient http) {
                String rv = "";
                Helper.RequestAuz(http);
                try {
                    rv = http.Download2String();
                } catch (Exception e) {
                    rv = "";
                    e.printStackTrace();
                }
                return rv;
            }

            // LoadingDismiss runs first inside the try block, so the indicator closes even if
            // parsing fails; an empty or invalid body throws JSONException and leaves the views
            // unchanged.
            public void onFinish(String value) {
                try {
                    LoadingDismiss();
                    Log.e("valueinfo", value);
                    JSONObject jsonObject = new JSONObject(value);
                    // 数量变动
                    pc_tv.setText("" + jsonObject.optInt("PC"));
                    mc_tv.setText("" + jsonObject.optInt("MC"));
                    hc_tv.setText("" + jsonObject.optInt("HC"));

                    // 还差的数量
                    if (jsonObject.optInt("PC") > 30) {
                        pc_tv1.setText("0");
                    } else {
                        pc_tv1.setText("" + (30 - jsonObject.optInt("PC")));
                    }
                    if (jsonObject.optInt("MC") > 20) {
                        mc_tv1.setText("0");
                    } else {
                        mc_tv1.setText("" + (20 - jsonObject.optInt("MC")));
                    }
                    if (jsonObject.optInt("HC") > 15) {
                        hc_tv1.setText("0");
                    } else {
                        hc_tv1.setText("" + (15 - jsonObject.optInt("HC")));
                    }

                    // getJSONArray throws if "List" is missing; the counts above are already set
                    // by then, and the previous records are kept.
                    exchangeVipRecords = ExchangeVipRecord.createFromJson(jsonObject.getJSONArray("List"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Posts the subject Id in s to the exchange endpoint and reports the server's verdict.
     */
    private void submitExcVip(final String s) {
        Loading("", "请稍候", true);
        WebClient.Post("", new WebClientAction<String>() {
            public String onStart(WebClient http) {
                // The URL is set here rather than in the Post call, whose URL argument is empty.
                http.UrlString = "https://api.study-portal.example/QAA/ExcVip_Cash";
                http.SetParams.put("s", s);
                String rv = "";
                try {
                    Helper.RequestAuz(http);
                    rv = http.Download2String();
                } catch (Exception e) {
                    rv = "";
                }
                return rv;
            }

            @Override
            public void onFinish(String value) {
                LoadingDismiss();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(value);
                    // S equal to 1 means success and S equal to 0 shows the server's Msg; both
                    // reload the counts, since a success deducts answers. Any other S value does
                    // nothing beyond dismissing the indicator.
                    if (jsonObject.optInt("S") == 1) {
                        ShowToast("兑换成功");
                        getExcVipInfo();
                    } else if (jsonObject.optInt("S") == 0) {
                        ShowToast(jsonObject.optString("Msg"));
                        getExcVipInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Builds a fresh dialog each time. It defaults to the PC stage, whose spinner list holds only
     * 小学数学, and it replaces the shared spinner fields so the outer click listener and setHero act
     * on this dialog.
     */
    private void exchangeNowDialog() {
        view = li.inflate(R.layout.exchange_vip_now, null);
        dialog_num = (TextView) view.findViewById(R.id.exchange_num_dialog);
        dialog_num1 = (TextView) view.findViewById(R.id.exchange_num_dialog1);

        dialog_num.setText(pc_tv.getText().toString());
        // Same clamp as in getExcVipInfo, but here it parses the displayed text, which requires
        // pc_tv to hold an integer.
        if (Integer.parseInt(pc_tv.getText().toString()) > 30) {
            dialog_num1.setText("0");
        } else {
            dialog_num1.setText("" + (30 - Integer.parseInt(pc_tv.getText().toString())));
        }

        radioGroup = (RadioGroup) view.findViewById(R.id.exchange_vip_radiogroup);
        // Switching stage rebuilds listVip with that stage's subjects and shows the stage's count
        // and remaining amount against its own threshold of 30, 20 or 15.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                switch (checkedId) {
                    case R.id.exchange_radiobtn1:
                        listVip.clear();
                        listVip.add("小学数学");
                        dialog_num.setText(pc_tv.getText().toString());
                        if (Integer.parseInt(pc_tv.getText().toString()) > 30) {
                            dialog_num1.setText("0");
                        } else {
                            dialog_num1.setText("" + (30 - Integer.parseInt(pc_tv.getText().toString())));
                        }
                        break;
                    case R.id.exchange_radiobtn2:
                        listVip.clear();
                        listVip.add("初中数学");
                        listVip.add("初中物理");
                        listVip.add("初中化学");
                        listVip.add("初中生物");
                        listVip.add("初中地理");
                        listVip.add("初中英语");
                        listVip.add("初中语文");
                        listVip.add("初中政治");
                        listVip.add("初中历史");
                        dialog_num.setText(mc_tv.getText().toString());
                        if (Integer.parseInt(mc_tv.getText().toString()) > 20) {
                            dialog_num1.setText("0");
                        } else {
                            dialog_num1.setText("" + (20 - Integer.parseInt(mc_tv.getText().toString())));
                        }
                        break;
                    case R.id.exchange_radiobtn3:
                        listVip.clear();
                        listVip.add("高中数学");
                        listVip.add("高中物理");
                        listVip.add("高中化学");
                        listVip.add("高中生物");
                        dialog_num.setText(hc_tv.getText().toString());
                        if (Integer.parseInt(hc_tv.getText().toString()) > 15) {
                            dialog_num1.setText("0");
                        } else {
                            dialog_num1.setText("" + (15 - Integer.parseInt(hc_tv.getText().toString())));
                        }
                        break;
                }
                // Every branch leaves at least one entry, so index 0 exists; the spinner text and
                // popup selection both reset to the first subject of the new stage.
                spinner_tv.setText(listVip.get(0));
                mSpinerPopWindow.refreshData(listVip, 0);
            }
        });

        spinnerRelative = (RelativeLayout) view.findViewById(R.id.exchange_spinner_relative);
        spinnerRelative.setOnClickListener(onClickListener);

        spinner_tv = (TextView) view.findViewById(R.id.exchange_spinner_tv);
        mSpinerPopWindow = new SpinerPopWindow(this);
        // Resets the list to the PC stage so it matches the initial counts shown above.
        listVip.clear();
        listVip.add("小学数学");
        mSpinerPopWindow.refreshData(listVip, 0);
        mSpinerPopWindow.setItemListener(this);

        AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // The displayed subject name is turned into its Id through
                        // SubjectBase.GetSubject, so the spinner text must be a name that lookup
                        // knows.
                        ExchangeVipActivity.this.submitExcVip("" + SubjectBase.GetSubject(spinner_tv.getText().toString()).Id);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                    }
                }).create();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With TOP gravity, lp.y is a pixel offset from the top of the screen, so the dialog sits
        // 160 px down.
        dialogWindow.setGravity(Gravity.TOP);
        lp.y = 160;
        dialogWindow.setAttributes(lp);
        if (!(dialog instanceof AlertDialog)) {
            dialog.show();
        } else {
            VdsAgent.showDialog(dialog);
        }
    }

    /**
     * Popup selection callback registered through setItemListener; it forwards to setHero.
     */
    @Override
    public void onItemClick(int pos) {
        setHero(pos);
    }

    /**
     * 下拉框
     */
    private void setHero(int pos) {
        if (pos >= 0 && pos <= listVip.size()) {
            String value = listVip.get(pos);
            spinner_tv.setText(value);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Welcome.welcomeFlag = 1;
        return super.onKeyDown(keyCode, event);
    }
}
