/*
 * Runs the top-up screen. The user first touches one of eight package tiles, which sets vipService
 * through setButtonBackGround, and then taps a payment button, handled by onClickListener. For
 * Alipay, sendAliPay asks the server for an order string and runs PayTask on its own thread. On
 * success it posts back through mHandler to checkPay, whose reply parseResult turns into the
 * result screen. For WeChat, sendWeiXinPay fetches prepay fields, saves the server order id in
 * SPLite and sends a PayReq. Phone-card and study-card payments open other activities, and this
 * activity is added to global.StepActivity before leaving.
 */
package zennelix.app.buy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.SPLite;
import zennelix.app.entity.VIPService;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;

import org.json.JSONException;
import org.json.JSONObject;

// 充值中心

public class PayChooseActivity extends ActivityBase {
    private LinearLayout paymentRoot;
    private LinearLayout paymentVip;
    private LinearLayout pay_bg;
    private LinearLayout oneMonth;//一个月vip
    private LinearLayout twoMonth;//两个月vip
    private LinearLayout halfYear;//半年vip
    private LinearLayout oneYear;//一年vip
    private LinearLayout sixtyYouDian;//60有点
    private LinearLayout oneHundredYouDian;//100有点
    private LinearLayout threeHundredYouDian;//300有点
    private LinearLayout eightHundredYouDian;//800有点
    private LinearLayout byStudyCard;//学之卡支付按钮
    private LinearLayout byPaypal;//支付宝支付按钮
    private LinearLayout byPhoneCard;//点卡支付按钮
    private LinearLayout byWeixin;//微信支付按钮
    private TextView paymentAccount;//支付账户
    private TextView paymentMoney;//支付金额
    private TextView payName;//支付名字
    private TextView byPaypal_text, byPhoneCard_text, byWeixin_text, byStudentCard_text; // 支付宝支付 、 点卡支付 、 微信支付 、 学之卡支付
    private TextView oneMonth_text, twoMonth_text, halfYear_text, oneYear_text; // vip30 、 vip50 、 vip100 、 vip200；
    private TextView sixtyYouDian_text, oneHundredYouDian_text, threeHundredYouDian_text, eightHundredYouDian_text; // 30 、 50 、 100 、 200；
    private TextView oneMonth_text_sell, twoMonth_text_sell, halfYear_text_sell, oneYear_text_sell; // vip的促销
    private TextView sixtyYouDian_text_sell, oneHundredYouDian_text_sell, threeHundredYouDian_text_sell, eightHundredYouDian_text_sell;// 有点的促销
    private TextView layout_null_text, layout_null_text1, layout_null_text2, layout_null_text3; //空白屏幕的文字
    private LinearLayout layout_null; //空白屏幕
    private LinearLayout layout_null1, layout_null2; //空白屏幕
    /**
     * The tile selected now, or null before the first touch. setButtonBackGround compares each new
     * touch with it to ignore repeat touches and to restore this tile's style when another tile is
     * chosen.
     */
    private LinearLayout lastButton = null; //记录最后一个按钮

    /**
     * The two labels under the selected tile. They are put back to the normal text colour when a
     * different tile is selected.
     */
    private TextView lastText1, lastText2; //记录最后点击的button下面两个text;
    /**
     * Bundle key for the package price sent to PayPhoneCardActivity. The receiving screen must
     * read the same key string, so the value cannot change on one side only.
     */
    public static final String CHARGE_MONEY = "chargr_money"; //用来传递的点卡的钱
    /**
     * Bundle key for the service name sent to PayPhoneCardActivity together with CHARGE_MONEY and
     * BUY_ID.
     */
    public static final String BUY_SERVISE = "buy_service"; //用来传递服务名
    /**
     * Bundle key for the service ID. It is used for PayPhoneCardActivity and for the
     * PayAlipayActivity fallback, and in both cases it carries the service ID, not a server order
     * id.
     */
    public static final String BUY_ID = "buy_id";//用来传递购买服务的id

    /**
     * Null until a tile is touched. The Alipay, phone-card and WeChat buttons all check it and
     * show a toast instead of paying while it is null. The study-card button does not read it.
     */
    private VIPService vipService;

    /**
     * Holds the server order id under the key "WXPayId". sendWeiXinPay blanks it before each
     * request, so a failed request never leaves the id from an earlier order.
     */
    private SPLite spLite;//用来存储微信的PayID（微信支付需要）
    /**
     * The same id is used to create api in onCreate and to register before every sendReq in
     * sendWeiXinPay.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";//微信支付需要的APPID
    private IWXAPI api; //微信Api

    /**
     * Created when the activity is constructed, so posted runnables run on the main thread. The
     * Alipay worker thread uses it to get back to the UI before touching views or starting
     * activities.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_choose);
        Slidr.attach(this);
        // initView finds every view, so it must run before the setText calls below, which would
        // otherwise hit null fields.
        initView();

        // The account and nickname labels come from the logged-in user held in global.User.
        paymentAccount.setText(global.User.Email);
        payName.setText(global.User.NickName);

        // The WeChat API object is built once here and reused by the install and version checks
        // and by sendWeiXinPay.
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        spLite = new SPLite(this);
    }

    private void initView() {
        // The title fields used on the next lines are accessed only after this call.
        findTitleView(PayChooseActivity.this, (LinearLayout) this.findViewById(R.id.ll_payment_title), false);
        titleMiddle.setText("充值中心");
        // The back button shares onClickListener with the payment buttons, where the click is
        // routed by view id and R.id.titleL finishes the activity.
        titleLeft.setOnClickListener(onClickListener);
        paymentRoot = (LinearLayout) findViewById(R.id.ll_payment_root);
        paymentVip = (LinearLayout) findViewById(R.id.ll_payment_vip);
        pay_bg = (LinearLayout) findViewById(R.id.pay_content_bg);
        this.paymentAccount = (TextView) this.findViewById(R.id.tv_payment_account);
        this.payName = (TextView) this.findViewById(R.id.tv_payment_accountName);
        this.oneMonth = (LinearLayout) this.findViewById(R.id.btn_one_month);
        this.twoMonth = (LinearLayout) this.findViewById(R.id.btn_two_month);
        this.halfYear = (LinearLayout) this.findViewById(R.id.btn_half_year);
        this.oneYear = (LinearLayout) this.findViewById(R.id.btn_one_year);
        this.sixtyYouDian = (LinearLayout) this.findViewById(R.id.btn_sixty_youdian);
        this.oneHundredYouDian = (LinearLayout) this.findViewById(R.id.btn_one_hundred_youdian);
        this.threeHundredYouDian = (LinearLayout) this.findViewById(R.id.btn_three_hundred_youdian);
        this.eightHundredYouDian = (LinearLayout) this.findViewById(R.id.btn_eight_hundred_youdian);
        this.byPaypal = (LinearLayout) this.findViewById(R.id.btn_by_paypal);
        this.byPhoneCard = (LinearLayout) this.findViewById(R.id.btn_by_phone_card);
        this.paymentMoney = (TextView) this.findViewById(R.id.tv_payment_money);
        this.byWeixin = (LinearLayout) this.findViewById(R.id.btn_by_weixin);
        this.byStudyCard = (LinearLayout) this.findViewById(R.id.btn_by_study_card);

        this.byPaypal_text = (TextView) this.findViewById(R.id.text_by_paypal);
        this.byWeixin_text = (TextView) this.findViewById(R.id.text_by_weixin);
        this.byPhoneCard_text = (TextView) this.findViewById(R.id.text_by_phone_card);
        this.byStudentCard_text = (TextView) this.findViewById(R.id.text_by_study_card);
        this.oneMonth_text = (TextView) this.findViewById(R.id.one_month_text);
        this.twoMonth_text = (TextView) this.findViewById(R.id.two_month_text);
        this.halfYear_text = (TextView) this.findViewById(R.id.half_year_text);
        this.oneYear_text = (TextView) this.findViewById(R.id.one_year_text);
        this.sixtyYouDian_text = (TextView) this.findViewById(R.id.sixty_youdian_text);
        this.oneHundredYouDian_text = (TextView) this.findViewById(R.id.one_hundred_youdian_text);
        this.threeHundredYouDian_text = (TextView) this.findViewById(R.id.three_hundred_youdian_text);
        this.eightHundredYouDian_text = (TextView) this.findViewById(R.id.eight_hundred_youdian_text);
        this.oneMonth_text_sell = (TextView) this.findViewById(R.id.sell_one_month);
        this.twoMonth_text_sell = (TextView) this.findViewById(R.id.sell_two_month);
        this.halfYear_text_sell = (TextView) this.findViewById(R.id.sell_half_year);
        this.oneYear_text_sell = (TextView) this.findViewById(R.id.sell_one_year);
        this.sixtyYouDian_text_sell = (TextView) this.findViewById(R.id.sell_sixty_youdian);
        this.oneHundredYouDian_text_sell = (TextView) this.findViewById(R.id.sell_120_youdian);
        this.threeHundredYouDian_text_sell = (TextView) this.findViewById(R.id.sell_300_youdian);
        this.eightHundredYouDian_text_sell = (TextView) this.findViewById(R.id.sell_800_youdian);
        layout_null = (LinearLayout) this.findViewById(R.id.layout_null);
        layout_null1 = (LinearLayout) this.findViewById(R.id.payway_layout_null1);
        layout_null2 = (LinearLayout) this.findViewById(R.id.payway_layout_null2);
        layout_null_text = (TextView) this.findViewById(R.id.layout_null_text);
        layout_null_text1 = (TextView) this.findViewById(R.id.layout_null_text1);
        layout_null_text3 = (TextView) this.findViewById(R.id.payway_layout_null_text1);
        layout_null_text2 = (TextView) this.findViewById(R.id.payway_layout_null_text2);
        // Each setBackgroundResourse and setColor call here passes a day resource first and a
        // night resource second.
        setBackgroundResourse(layout_null, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        setColor(layout_null_text, PayChooseActivity.this.getResources().getColorStateList(R.color.white), getResources().getColorStateList(R.color.bg_default_night));
        setColor(layout_null_text1, PayChooseActivity.this.getResources().getColorStateList(R.color.white), getResources().getColorStateList(R.color.bg_default_night));
        setBackgroundResourse(layout_null1, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        setColor(layout_null_text2, PayChooseActivity.this.getResources().getColorStateList(R.color.white), getResources().getColorStateList(R.color.bg_default_night));
        setBackgroundResourse(layout_null2, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        setColor(layout_null_text3, PayChooseActivity.this.getResources().getColorStateList(R.color.white), getResources().getColorStateList(R.color.bg_default_night));
        setColor(paymentAccount, PayChooseActivity.this.getResources().getColorStateList(R.color.co333), getResources().getColorStateList(R.color.app_night_text_color));
        setColor(payName, PayChooseActivity.this.getResources().getColorStateList(R.color.co999), getResources().getColorStateList(R.color.app_night_text_color));

        this.paymentAccount.setOnClickListener(onClickListener);
        this.byPaypal.setOnClickListener(onClickListener);
        this.byPhoneCard.setOnClickListener(onClickListener);
        this.byWeixin.setOnClickListener(onClickListener);
        this.byStudyCard.setOnClickListener(onClickListener);

        // The tiles use a touch listener rather than a click listener, so a package is selected as
        // soon as the finger goes down.
        this.oneMonth.setOnTouchListener(onTouchListener);
        this.twoMonth.setOnTouchListener(onTouchListener);
        this.halfYear.setOnTouchListener(onTouchListener);
        this.oneYear.setOnTouchListener(onTouchListener);
        this.sixtyYouDian.setOnTouchListener(onTouchListener);
        this.oneHundredYouDian.setOnTouchListener(onTouchListener);
        this.threeHundredYouDian.setOnTouchListener(onTouchListener);
        this.eightHundredYouDian.setOnTouchListener(onTouchListener);

        // Each payment button and its label get a day and night style. The phone-card pair is
        // restyled again by onTouchListener when it is disabled or re-enabled.
        setBackgroundResourse(byPaypal, R.drawable.pay_vip_btn_choose, R.drawable.selector_payment_bnt_bg_night);
        setColor(byPaypal_text, PayChooseActivity.this.getResources().getColorStateList(R.color.selector_index_btn_text_color1), getResources().getColorStateList(R.color.selector_index_btn_text_color_night));
        setBackgroundResourse(byPhoneCard, R.drawable.pay_vip_btn_choose, R.drawable.selector_payment_bnt_bg_night);
        setColor(byPhoneCard_text, PayChooseActivity.this.getResources().getColorStateList(R.color.selector_index_btn_text_color1), getResources().getColorStateList(R.color.selector_index_btn_text_color_night));
        setBackgroundResourse(byWeixin, R.drawable.pay_vip_btn_choose, R.drawable.selector_payment_bnt_bg_night);
        setColor(byWeixin_text, PayChooseActivity.this.getResources().getColorStateList(R.color.selector_index_btn_text_color1), getResources().getColorStateList(R.color.selector_index_btn_text_color_night));
        setBackgroundResourse(byStudyCard, R.drawable.pay_vip_btn_choose, R.drawable.selector_payment_bnt_bg_night);
        setColor(byStudentCard_text, PayChooseActivity.this.getResources().getColorStateList(R.color.selector_index_btn_text_color1), getResources().getColorStateList(R.color.selector_index_btn_text_color_night));

        setBackgroundResourse(paymentRoot, R.drawable.selector_index_bg, R.drawable.selector_app_default_bg_night);
        setBackgroundResourse(pay_bg, R.drawable.selector_index_bg, R.drawable.selector_app_default_bg_night);
        setBackgroundResourse(paymentVip, R.drawable.selector_index_bg, R.drawable.selector_index_bg_night);


        // Walks the whole paymentVip tree so that every Button inside it gets the pay-button
        // background and text colour.
        setTheme(paymentVip, R.drawable.selector_pay_btn_bg, R.drawable.selector_pay_btn_bg_night, R.color.text_payment_btn, R.color.text_payment_btn_night);
    }

    /**
     * Recursive depth-first walk: a child that is a Button is styled, a child that is a ViewGroup
     * is searched further, and any other view, such as a plain TextView, is left alone. id and ids
     * are the day and night drawables, and color and colors are the day and night colour-list
     * resources.
     */
    private void setTheme(ViewGroup viewGroup, int id, int ids, int color, int colors) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof Button) {
                setBackgroundResourse((Button) view, id, ids);
                setColor((Button) view, getResources().getColorStateList(color), getResources().getColorStateList(colors));
            } else if (view instanceof ViewGroup) {
                setTheme((ViewGroup) view, id, ids, color, colors);
            }
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View view) {
            // The analytics agent is told of the click before the switch, so every click is
            // recorded, including ones that end in a toast.
            VdsAgent.onClick(this, view);
            switch (view.getId()) {
                case R.id.titleL:
                    finish();
                    break;
                case R.id.titleR:
                    SwitchView(HomeActivity.class);
                    break;
                // Alipay goes straight to the server with the service ID and does not add this
                // activity to global.StepActivity first, unlike the other payment paths.
                case R.id.btn_by_paypal://支付宝支付
                    if (vipService == null) {
                        ShowToast("请选择您要购买的服务！");
                    } else {
                        sendAliPay(vipService.ID);
                    }
                    break;
                case R.id.btn_by_phone_card://点卡支付
                    if (vipService == null) {
                        ShowToast("请选择您要购买的服务！");
                    } else {
                        // The activity is registered in the shared step list before another screen
                        // is opened, as on every path that leaves for another activity.
                        global.StepActivity.add(PayChooseActivity.this);
                        Bundle bundle = new Bundle();
                        // The price, name and ID of the selected package are passed under the
                        // three public keys.
                        bundle.putInt(CHARGE_MONEY,vipService.Money);
                        bundle.putString(BUY_SERVISE,vipService.mVipService);
                        bundle.putString(BUY_ID, vipService.ID);
                        SwitchView(PayPhoneCardActivity.class, bundle);
                    }
                    break;
                case R.id.btn_by_weixin://微信支付
                    if (vipService == null) {
                        ShowToast("请选择您要购买的服务！");
                    } else {
                        // Both WeChat checks end the case with break, so no activity is registered
                        // and no server request is made when WeChat is missing or outdated.
                        if (!api.isWXAppInstalled()) {
                            ShowLongToast("亲，你需要先安装微信哦！");
                            break;
                        }
                        if (!api.isWXAppSupportAPI()) {
                            ShowLongToast("亲，微信版本太低，先升级吧!");
                            break;
                        }
                        // The activity is registered before the server is contacted, so it is in
                        // the list even if the request later fails.
                        global.StepActivity.add(PayChooseActivity.this);
                        sendWeiXinPay(vipService.ID);
                    }
                    break;
                case R.id.btn_by_study_card: //学之卡支付
                    // The study-card path does not need a selected package and opens
                    // PayStudyCardActivity without extras.
                    global.StepActivity.add(PayChooseActivity.this);
                    SwitchView(PayStudyCardActivity.class);
                    break;
                default:
                    break;
            }
        }
    };
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is handled; moves and lifts fall to the default case and change
            // nothing.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Every touch first re-enables the phone-card button. Without this, moving
                    // from the one-year or 800 tile to any other tile would leave it disabled. The
                    // two cases below disable it again.
                    setBackgroundResourse(byPhoneCard, R.drawable.pay_vip_btn_choose, R.drawable.selector_payment_bnt_bg_night);//恢复点卡支付按钮的样式，点击一年VIP或800有点时点卡支付按钮会被禁用

                    setColor(byPhoneCard_text, PayChooseActivity.this.getResources().getColorStateList(R.color.selector_index_btn_text_color1), getResources().getColorStateList(R.color.selector_index_btn_text_color_night));
                    byPhoneCard.setEnabled(true);

                    switch (v.getId()) {
                        case R.id.btn_one_month:
                            // VIP tiles pass isVip true, so the code string is looked up with
                            // VIPService.GetVIP_ID.
                            setButtonBackGround(oneMonth, "30M", true, oneMonth_text, oneMonth_text_sell);

                            break;
                        case R.id.btn_two_month:
                            setButtonBackGround(twoMonth, "50M", true, twoMonth_text, twoMonth_text_sell);

                            break;
                        case R.id.btn_half_year:
                            setButtonBackGround(halfYear, "100M", true, halfYear_text, halfYear_text_sell);

                            break;
                        case R.id.btn_one_year:
                            //禁用点卡支付按钮；
                            setBackgroundResourse(byPhoneCard, R.drawable.seletor_pay_btn_disable_bg1, R.drawable.selector_pay_btn_disable_bg_night);
                            setColor(byPhoneCard_text, PayChooseActivity.this.getResources().getColorStateList(R.color.co999), getResources().getColorStateList(R.color.text_payment_disable_btn_night));
                            // A disabled button receives no clicks, so the phone-card path cannot
                            // start while this tile is selected.
                            byPhoneCard.setEnabled(false);

                            setButtonBackGround(oneYear, "200M", true, oneYear_text, oneYear_text_sell);

                            break;
                        case R.id.btn_sixty_youdian:
                            // Point tiles pass isVip false, so the code string is looked up with
                            // VIPService.GetPoint_ID.
                            setButtonBackGround(sixtyYouDian, "30P", false, sixtyYouDian_text, sixtyYouDian_text_sell);

                            break;
                        case R.id.btn_one_hundred_youdian:
                            setButtonBackGround(oneHundredYouDian, "50P", false, oneHundredYouDian_text, oneHundredYouDian_text_sell);

                            break;

                        case R.id.btn_three_hundred_youdian:
                            setButtonBackGround(threeHundredYouDian, "100P", false, threeHundredYouDian_text, threeHundredYouDian_text_sell);

                            break;

                        case R.id.btn_eight_hundred_youdian:
                            //禁用点卡支付按钮；
                            setBackgroundResourse(byPhoneCard, R.drawable.seletor_pay_btn_disable_bg1, R.drawable.selector_pay_btn_disable_bg_night);
                            setColor(byPhoneCard_text, PayChooseActivity.this.getResources().getColorStateList(R.color.co999), getResources().getColorStateList(R.color.text_payment_disable_btn_night));
                            byPhoneCard.setEnabled(false);

                            setButtonBackGround(eightHundredYouDian, "200P", false, eightHundredYouDian_text, eightHundredYouDian_text_sell);


                            break;


                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the tile's own onTouchEvent still
            // runs after the selection is made here.
            return false;
        }
    };

    /**
     * Starts the Alipay flow for a service ID. A failed request, a bad reply or S other than 1
     * only closes the loading dialog, with no message.
     */
    private void sendAliPay(final String ID) {
        Loading("", "正在打开支付宝...", true);
        // onStart performs the request and returns the body text, and onFinish receives that text.
        WebClient.Post("https://api.edu-portal.example/pay/AlipayApp", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                // The service ID goes in the form parameter "st". sendWeiXinPay puts the same
                // value in the query string instead.
                http.SetParams.put("st", ID);
                Helper.RequestAuz(http);
                String html = "";
                try {
                    // A failed download is only logged. html stays empty, so onFinish skips all
                    // processing.
                    html = http.Download2String();
                } catch (Exception ex) {
                    LogHelper.Debug("手机支付宝异常", ex);
                }
                return html;
            }

            @Override
            public void onFinish(String result) {
                LoadingDismiss();
                if (!TextUtils.isEmpty(result)) {
                    JSONObject aliPayResult;
                    try {
                        aliPayResult = new JSONObject(result);
                        // optInt gives 0 when "S" is missing or not a number, and only 1 continues
                        // to payment.
                        final int S = aliPayResult.optInt("S");
                        // Msg is handed unchanged to PayTask.pay, and PayID is kept for the later
                        // checkPay query.
                        final String Msg = aliPayResult.optString("Msg");
                        final String PayID = aliPayResult.optString("PayID");
                        if (S == 1) {
                            // PayTask.pay blocks until the Alipay SDK returns, which is why it
                            // runs on payThread rather than the main thread.
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // 构造PayTask 对象
                                    PayTask alipay = new PayTask(PayChooseActivity.this);
                                    // 调用支付接口，获取支付结果
                                    String result = alipay.pay(Msg);

                                    // 对支付结果进行封装
                                    PayResult payResult = new PayResult(result);
                                    // 判断resultStatus 为“9000”则代表支付成功
                                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                                        // checkPay shows a dialog and starts a request, so it is
                                        // posted to the main thread through mHandler.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                checkPay(PayID);
                                            }
                                        });
                                    } else if (TextUtils.equals(payResult.getResultStatus(), "8000")) {
                                        // For "8000" only a toast is shown, and the server is not
                                        // queried.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast toast = Toast.makeText(PayChooseActivity.this, "支付结果确认中", Toast.LENGTH_SHORT);
                                                if (!(toast instanceof Toast)) {
                                                    toast.show();
                                                } else {
                                                    VdsAgent.showToast(toast);
                                                }
                                            }
                                        });
                                    } else if (TextUtils.equals(payResult.getResultStatus(), "4000")) {
                                        // The Alipay client could not take the order: pay on Alipay's web page instead.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The fallback opens PayAlipayActivity with the
                                                // service ID captured by sendAliPay, not the PayID.
                                                // Any status not matched by the three branches
                                                // leaves the screen unchanged.
                                                global.StepActivity.add(PayChooseActivity.this);
                                                Bundle bundle = new Bundle();
                                                bundle.putString(BUY_ID, ID);
                                                SwitchView(PayAlipayActivity.class, bundle);
                                            }
                                        });
                                    }
                                }

                            };
                            // 在子线程中调用支付接口
                            Thread payThread = new Thread(payRunnable);
                            // The thread is started and not waited on. Results reach the UI only
                            // through the mHandler posts above.
                            payThread.start();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is only printed, and the user sees
                        // nothing after the dialog closes.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Asks the server for the state of order id. id is the PayID from sendAliPay and is appended
     * to the request path.
     */
    private void checkPay(String id) {
        Loading("", "正在查询支付结果...", false);
        WebClient.Post("https://api.edu-portal.example/pay/get/" + id, new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                Helper.RequestAuz(http);
                String html = "";
                try {
                    html = http.Download2String();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return html;
            }

            @Override
            public void onFinish(String result) {
                LoadingDismiss();
                try {
                    // parseResult throws JSONException when the body is not JSON, and that case
                    // gets a failure toast here.
                    parseResult(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowToast("获取支付信息失败！");
                }
            }
        });
    }

    /**
     * An empty body gets a toast. Otherwise only S equal to 2 counts as paid: for example
     * {"S":2,...} opens the result screen, while {"S":1} or a missing S (optInt gives 0) returns
     * silently with the user still on this screen.
     */
    private void parseResult(String status) throws JSONException {
        if (TextUtils.isEmpty(status)) {
            ShowToast("无法获取支付信息！");
            return;
        }
        JSONObject json = new JSONObject(status);
        int S = json.optInt("S");
        if (S == 2) {
            Intent intent = new Intent(PayChooseActivity.this, PayResultActivity.class);
            Bundle bundle = new Bundle();
            // The whole raw JSON reply is passed under "order" for PayResultActivity to read.
            bundle.putString("order", status);
            intent.putExtras(bundle);
            startActivity(intent);
            ShowToast("支付成功！");
            // The activity finishes after starting the result screen, so Back does not return to
            // the package chooser.
            finish();
        }
    }

    private void sendWeiXinPay(String id) {
        // Blanked before any network work, so the stored id only ever belongs to the latest
        // successful order reply.
        spLite.setString("WXPayId", "");
        Loading("", "正在打开微信...", true);
        // The service ID is sent in the query string, and the body stays empty apart from what
        // RequestAuz adds.
        WebClient.Post("https://api.edu-portal.example/pay/WeixinAPP?st=" + id, new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                Helper.RequestAuz(http);
                String html = "";
                try {
                    html = http.Download2String();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return html;
            }

            @Override
            public void onFinish(String result) {
                LoadingDismiss();
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                        // As with Alipay, only S equal to 1 goes on. Here Msg must be a JSON
                        // object, not a string; otherwise nothing happens.
                        int state = json.optInt("S");
                        if (state == 1) {
                            if (json.optJSONObject("Msg") != null) {
                                JSONObject weixinJson = json.optJSONObject("Msg");

                                // 服务器订单号，用于查询订单
                                spLite.setString("WXPayId", weixinJson.getString("payid"));

                                // Every PayReq field is copied as a string from the server object,
                                // and getString throws if any one of them is missing.
                                PayReq req = new PayReq();//获取预生成订单
                                req.appId = weixinJson.getString("appid");
                                req.partnerId = weixinJson.getString("partnerid");
                                req.prepayId = weixinJson.getString("prepayid");
                                req.nonceStr = weixinJson.getString("noncestr");
                                req.timeStamp = weixinJson.getString("timestamp");
                                req.packageValue = weixinJson.getString("package");
                                req.sign = weixinJson.getString("sign");

                                // The app id is registered just before each send, and then the
                                // request is handed to the WeChat app. This class sets up no
                                // handler for the payment result.
                                api.registerApp(APP_ID);
                                api.sendReq(req);//微信付款

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * 设置按钮的点击状态改变样式：回滚之前的按钮到以前的样子，改变当前的按钮到按下的样式，并记录下面的文字
     *
     * @param btn       触摸的按钮
     * @param vip       服务ID
     * @param isVip     现在的按钮是不是VIP
     * @param textView1 下面的文字1
     * @param textView2 下面的文字2
     */
    private void setButtonBackGround(LinearLayout btn, String vip, boolean isVip, TextView textView1, TextView textView2) {
        // Runs only when a different tile is touched. A repeat touch on the selected tile changes
        // no style and keeps vipService as it is.
        if (lastButton == null || lastButton != btn) {
            //改变lastButton 的样式
            if (lastButton != null) {
                // The old tile gets the unselected drawable, with the same drawable given for day
                // and night. Both branches do the same thing, and the checks only skip views
                // outside the eight tiles.
                if (lastButton == oneMonth || lastButton == twoMonth
                        || lastButton == halfYear || lastButton == oneYear) {
                    setBackgroundResourse(lastButton, R.drawable.pay_vip_btn_choose, R.drawable.pay_vip_btn_choose);
                } else if (lastButton == sixtyYouDian
                        || lastButton == oneHundredYouDian
                        || lastButton == threeHundredYouDian
                        || lastButton == eightHundredYouDian) {
                    setBackgroundResourse(lastButton, R.drawable.pay_vip_btn_choose, R.drawable.pay_vip_btn_choose);
                }
            }

            //改变lastText1的样式
            if (lastText1 != null
                    && (textView1 == oneMonth_text
                    || textView1 == twoMonth_text
                    || textView1 == halfYear_text
                    || textView1 == oneYear_text
                    || textView1 == sixtyYouDian_text
                    || textView1 == oneHundredYouDian_text
                    || textView1 == threeHundredYouDian_text || textView1 == eightHundredYouDian_text)) {
                setColor(lastText1, PayChooseActivity.this.getResources()
                        .getColorStateList(R.color.text_vip_color), PayChooseActivity.this.getResources()
                        .getColorStateList(R.color.text_vip_color));
            }
            //改变lastText2的样式
            if (lastText2 != null
                    && (textView2 == oneMonth_text_sell
                    || textView2 == twoMonth_text_sell
                    || textView2 == halfYear_text_sell
                    || textView2 == oneYear_text_sell
                    || textView2 == sixtyYouDian_text_sell
                    || textView2 == oneHundredYouDian_text_sell
                    || textView2 == threeHundredYouDian_text_sell || textView2 == eightHundredYouDian_text_sell)) {
                setColor(lastText2, PayChooseActivity.this.getResources()
                        .getColorStateList(R.color.text_vip_color), PayChooseActivity.this.getResources()
                        .getColorStateList(R.color.text_vip_color));
            }

            // 在这里改完了按下去之前所有的样式，后面赋值当前按钮的样式
            lastButton = btn;
            lastText1 = textView1;
            lastText2 = textView2;
            if (btn == oneMonth
                    || btn == twoMonth || btn == halfYear || btn == oneYear) {
                // The new tile gets the selected drawable, again the same for day and night.
                setBackgroundResourse(btn, R.drawable.pay_youdian_btn_choose, R.drawable.pay_youdian_btn_choose);
            } else if (btn == sixtyYouDian || btn == oneHundredYouDian
                    || btn == threeHundredYouDian
                    || btn == eightHundredYouDian) {
                setBackgroundResourse(btn, R.drawable.pay_youdian_btn_choose, R.drawable.pay_youdian_btn_choose);
            }
            if (textView1 == oneMonth_text || textView1 == twoMonth_text
                    || textView1 == halfYear_text
                    || textView1 == oneYear_text
                    || textView1 == sixtyYouDian_text
                    || textView1 == oneHundredYouDian_text
                    || textView1 == threeHundredYouDian_text || textView1 == eightHundredYouDian_text) {
                // Unlike the restore step, the selected label colour differs between day and
                // night.
                setColor(textView1, PayChooseActivity.this.getResources()
                        .getColorStateList(R.color.text_vip_sel_color), PayChooseActivity.this.getResources()
                        .getColorStateList(R.color.text_payment_btn_sel_night));
            }
            if (textView2 == oneMonth_text_sell
                    || textView2 == twoMonth_text_sell
                    || textView2 == halfYear_text_sell
                    || textView2 == oneYear_text_sell
                    || textView2 == sixtyYouDian_text_sell
                    || textView2 == oneHundredYouDian_text_sell
                    || textView2 == threeHundredYouDian_text_sell || textView2 == eightHundredYouDian_text_sell) {
                setColor(textView2, PayChooseActivity.this.getResources()
                        .getColorStateList(R.color.text_vip_sel_color), PayChooseActivity.this.getResources()
                        .getColorStateList(R.color.text_payment_btn_sel_night));
            }

            // isVip picks the lookup: the one-year tile passes "200M" with true and goes to
            // GetVIP_ID, while the 800 tile passes "200P" with false and goes to GetPoint_ID. The
            // result becomes the package every payment button uses.
            if (isVip) {
                vipService = VIPService.GetVIP_ID(vip);
            } else {
                vipService = VIPService.GetPoint_ID(vip);
            }
        }
    }
}
