/*
 * Collects a prepaid phone-card top-up (face value, card number and password), posts it to a
 * payment endpoint and then opens the result screen. onCreate reads the amount, service name and
 * buy id from the launching intent and builds the face-value list, while initView binds the views,
 * wires the listeners and loads the tips text from an asset. The face value can come from either
 * the spinner or the pop-up dialog; both write the shared cardValue field, so the last pick wins.
 * flag remembers the last dialog row so reopening the dialog can re-mark it. Submitting checks the
 * three inputs in order and starts doPayPhoneCard, whose onPostExecute parses the JSON reply and
 * routes the user.
 */
package zennelix.app.buy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.FileHelper;
import zennelix.app.util.StringHelper;
import zennelix.app.util.ViewHelper;
import zennelix.app.util.WebClient;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;

import org.json.JSONObject;

/**
 * Screen for paying with a phone recharge card; all clicks, including those on the dialog rows, go
 * through one shared onClickListener that switches on view id.
 */
public class PayPhoneCardActivity extends ActivityBase {
	private EditText mCardNumber, mCardPassword, mCardMoney;
	/**
	 * cardNumber and cardPassword are the trimmed field texts captured at submit time, cardValue
	 * is the bare number without the "元" suffix (e.g. "100"), and buyId comes from the intent; the
	 * background task reads all four.
	 */
	private String cardNumber, cardPassword, cardValue, buyId;
	private Button mChargeSubmit;
	private TextView mChargeMoney, mCardVip, mCardTips;
	private Spinner cardValueSpinner;
	private View mTopLine, mTopLine1, mBottomLine;
	private TextView much_money_textview, thirty, fifty, one_hundred, three_hundred, fifty_hundred;
	private TextView mCardVip_text, cardValueSpinner_text, mCardNumber_text, mCardPassword_text;
	private RelativeLayout much_money_relative, cardValueSpinner_layout, mCardNumber_layout, mCardPassword_layout;
	private TextView cardValueSpinner_line, mChargeMoney_line, mCardNumber_line;
	private RelativeLayout mCardVip_relative;
	private LinearLayout mCardRoot, mCardLayout;
	private List<String> serviceList;
	private List<String> moneyList;
	private int chargeMoney;

	/**
	 * Hold the most recently built choose-money dialog; the amount-row handlers call
	 * dialog.dismiss(), which works because those rows exist only inside a dialog that
	 * chooseMoneyDialog has already assigned here.
	 */
	private Dialog dialog;
	private Window window;
	/**
	 * Index 0 to 4 of the last dialog row picked; -1 means nothing picked yet, and
	 * changeTextColor(-1) matches no branch, so a first opening shows no row marked.
	 */
	private int flag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_phone_card);
		Slidr.attach(this);
		this.initView();
		// Extras are read under the keys shown, and the amount is displayed with a yuan suffix, so
		// 50 becomes "50元".
		Bundle bundle = getIntent().getExtras();
		chargeMoney = bundle.getInt("chargr_money");
		mChargeMoney.setText(chargeMoney + "元");
		mCardVip.setText(bundle.getString("buy_service"));
		buyId = bundle.getString("buy_id");
		serviceList = new ArrayList<String>();
		serviceList.add("中国移动");
		serviceList.add("中国联通");
		serviceList.add("中国电信");
		// Order matters: setSkin feeds this list to the spinner behind a prompt entry, so spinner
		// position n maps to moneyList.get(n - 1), and the list must exist by the time setSkin
		// runs.
		moneyList = new ArrayList<String>();
		moneyList.add("30元");
		moneyList.add("50元");
		moneyList.add("100元");
		moneyList.add("300元");
		moneyList.add("500元");
	}

	@Override
	protected void setSkin() {
		super.setSkin();
		// The "请选择" prompt occupies spinner position 0, so the itemSelectedListener treats
		// position 0 as "no value".
		ViewHelper.FillSpinner(this, cardValueSpinner, moneyList, 0, new String[] { "请选择" });
		setBackgroundResourse(cardValueSpinner, R.drawable.selector_pay_edittext_bg, R.drawable.selector_pay_edittext_bg_night);
		setBackgroundResourse(mChargeSubmit, R.drawable.app_bnt_radius_bg, R.drawable.selector_payment_bnt_bg_night);
		setColor(mChargeSubmit, getResources()
				.getColorStateList(R.color.selector_index_btn_text_color),
				getResources().getColorStateList(R.color.selector_index_btn_text_color_night));
		setBackgroundResourse(mCardRoot, R.drawable.app_default_bg_gray1, R.drawable.selector_index_bg_night);
		setBackgroundResourse(mCardLayout, R.drawable.app_default_bg_gray1, R.drawable.selector_pay_textview_bg_night);
		setBackgroundResourse(mCardNumber, R.drawable.selector_pay_edittext_bg, R.drawable.selector_pay_edittext_bg_night);
		setColor(mCardNumber, getResources().getColorStateList(
				R.color.text_payment_btn), getResources().getColorStateList(
				R.color.text_payment_btn_night));
		setBackgroundResourse(mCardPassword, R.drawable.selector_pay_edittext_bg, R.drawable.selector_pay_edittext_bg_night);
		setColor(mCardPassword, getResources().getColorStateList(
				R.color.text_payment_btn), getResources().getColorStateList(
				R.color.text_payment_btn_night));
		setBackgroundResourse(mCardMoney, R.drawable.selector_pay_edittext_bg, R.drawable.selector_pay_edittext_bg_night);
		setColor(mCardMoney, getResources().getColorStateList(
				R.color.text_payment_btn), getResources().getColorStateList(
				R.color.text_payment_btn_night));
		setBackgroundResourse(mCardTips, R.drawable.selector_pay_textview_bg, R.drawable.selector_pay_textview_bg_night);
		setBackgroundResourse(mTopLine, R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);
		setBackgroundResourse(mTopLine1, R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);
		setBackgroundResourse(mBottomLine, R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night);
		setBackgroundResourse(much_money_relative, R.drawable.app_default_bg, R.drawable.selector_pay_textview_bg_night);
		setColor(much_money_textview, getResources().getColorStateList(R.color.myblack1), getResources().getColorStateList(R.color.app_night_text_color));
		setBackgroundResourse(mCardVip_relative, R.drawable.app_default_bg, R.drawable.selector_pay_textview_bg_night);
		setColor(mCardVip_text, getResources().getColorStateList(R.color.myblack1), getResources().getColorStateList(R.color.app_night_text_color));
		setColor(mCardVip, getResources().getColorStateList(R.color.co333), getResources().getColorStateList(R.color.app_night_text_color));
		setBackgroundResourse(cardValueSpinner_layout, R.drawable.app_default_bg, R.drawable.selector_pay_textview_bg_night);
		setColor(cardValueSpinner_text, getResources().getColorStateList(R.color.myblack1), getResources().getColorStateList(R.color.app_night_text_color));
		setBackgroundResourse(mCardNumber_layout, R.drawable.app_default_bg, R.drawable.selector_pay_textview_bg_night);
		setColor(mCardNumber_text, getResources().getColorStateList(R.color.myblack1), getResources().getColorStateList(R.color.app_night_text_color));
		setBackgroundResourse(mCardPassword_layout, R.drawable.app_default_bg, R.drawable.selector_pay_textview_bg_night);
		setColor(mCardPassword_text, getResources().getColorStateList(R.color.myblack1), getResources().getColorStateList(R.color.app_night_text_color));
		setBackgroundResourse(cardValueSpinner_line, R.drawable.app_line_bg, R.drawable.selector_pay_textview_bg_night);
		setBackgroundResourse(mChargeMoney_line, R.drawable.app_line_bg, R.drawable.selector_pay_textview_bg_night);
		setBackgroundResourse(mCardNumber_line, R.drawable.app_line_bg, R.drawable.selector_pay_textview_bg_night);
	}

	/**
	 * findTitleView has to run first because titleMiddle and titleLeft are filled by it and are
	 * used on the next lines.
	 */
	private void initView() {
		findTitleView(this, (LinearLayout) findViewById(R.id.ll_pay_phone_title), false);
		titleMiddle.setText("充值中心");
		titleLeft.setOnClickListener(onClickListener);
		mCardRoot = (LinearLayout) findViewById(R.id.ll_card_root);
		mCardLayout = (LinearLayout) findViewById(R.id.ll_card_layout);
		mChargeMoney = (TextView) findViewById(R.id.tv_charge_money);
		mCardVip = (TextView) findViewById(R.id.tv_card_vip);
		mCardNumber = (EditText) findViewById(R.id.et_card_number);
		mCardPassword = (EditText) findViewById(R.id.et_card_password);
		mCardMoney = (EditText) findViewById(R.id.et_card_money);
		mChargeSubmit = (Button) findViewById(R.id.btn_charge_submit);
		mCardTips = (TextView) findViewById(R.id.tv_card_tips);
		mTopLine = findViewById(R.id.view_card_top_line);
		mTopLine1 = findViewById(R.id.view_card_top_line1);
		mBottomLine = findViewById(R.id.view_card_bottom_line);
		cardValueSpinner = (Spinner) findViewById(R.id.sp_card_value);
		much_money_relative = (RelativeLayout) findViewById(R.id.much_money_layout);
		much_money_textview = (TextView) findViewById(R.id.much_money_text);
		mCardVip_relative = (RelativeLayout) findViewById(R.id.tv_card_vip_layout);
		mCardVip_text = (TextView) findViewById(R.id.tv_card_vip_text);
		cardValueSpinner_layout = (RelativeLayout) findViewById(R.id.sp_card_value_layout);
		cardValueSpinner_text = (TextView) findViewById(R.id.sp_card_value_text);
		mCardNumber_layout = (RelativeLayout) findViewById(R.id.et_card_number_layout);
		mCardNumber_text = (TextView) findViewById(R.id.et_card_number_text);
		mCardPassword_layout = (RelativeLayout) findViewById(R.id.et_card_password_layout);
		mCardPassword_text = (TextView) findViewById(R.id.et_card_password_text);
		cardValueSpinner_line = (TextView) findViewById(R.id.sp_card_value_line);
		mChargeMoney_line = (TextView) findViewById(R.id.tv_charge_money_line);
		mCardNumber_line = (TextView) findViewById(R.id.et_card_number_line);
		cardValueSpinner.setOnItemSelectedListener(itemSelectedListener);
		mChargeSubmit.setOnClickListener(onClickListener);
		// Tapping the amount field opens the choose-money dialog instead of accepting typed input.
		mCardMoney.setOnClickListener(onClickListener);

		// The tips text comes from the PhoneCard.txt asset and is turned into styled text by
		// SuperSpanString; any read failure is swallowed, leaving the tips view as the layout
		// defines it.
		try {
			InputStream stream = superthis.getAssets().open("PhoneCard.txt");
			String agrStr = FileHelper.Stream2String(stream);
			mCardTips.setText(StringHelper.SuperSpanString(agrStr));
			stream.close();
		} catch (Exception ex) {

		}
	}

	/**
	 * Builds a fresh dialog on every call and replaces the dialog and window fields, so the five
	 * row fields always point at the dialog currently on screen.
	 */
	protected void chooseMoneyDialog() {
		dialog = new AlertDialog.Builder(this).create();
		// Show through the analytics agent when possible
		if (!(dialog instanceof Dialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog(dialog);
		}
		// The window content is set only after the dialog is shown, because an AlertDialog
		// installs its own layout when first shown and would replace anything set earlier.
		window = dialog.getWindow();
		window.setContentView(R.layout.choose_money_dialog);
		thirty = (TextView) window.findViewById(R.id.thirty_yuan);
		fifty = (TextView) window.findViewById(R.id.fifty_yuan);
		one_hundred = (TextView) window
				.findViewById(R.id.one_hundred_yuan);
		three_hundred = (TextView) window
				.findViewById(R.id.three_hundred_yuan);
		fifty_hundred = (TextView) window
				.findViewById(R.id.fifty_hundred_yuan);

		// Every row routes to the shared listener, which tells them apart by view id.
		thirty.setOnClickListener(onClickListener);
		fifty.setOnClickListener(onClickListener);
		one_hundred.setOnClickListener(onClickListener);
		three_hundred.setOnClickListener(onClickListener);
		fifty_hundred.setOnClickListener(onClickListener);
	}

	/**
	 * Spinner handler: position 3, for example, reads moneyList.get(2), "100元", and strips the
	 * suffix to give cardValue "100"; position 0 clears cardValue so submit will reject it.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		@Instrumented
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// The event is reported to VdsAgent before the selection is handled.
			VdsAgent.onItemSelected(this, parent, view, position, id);
			switch (parent.getId()) {
			case R.id.sp_card_value:
				if (position > 0) {
					cardValue = moneyList.get(position - 1).replace("元", "");
				} else if (position == 0) {
					cardValue = "";
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Marks one dialog row, in the row order 30, 50, 100, 300, 500 for num 0 to 4, by giving it
	 * the highlight colour and a check drawable while the others get the plain colour; any other
	 * num, such as the initial flag of -1, changes nothing.
	 */
	protected void changeTextColor(int num) {
		if (num == 0) {
			setColor(thirty, getResources().getColorStateList(
					R.color.text_vip_color), getResources()
					.getColorStateList(R.color.app_night_text_color));
			setColor(fifty, getResources().getColorStateList(
					R.color.color_4d4d4d), getResources().getColorStateList(
					R.color.app_night_text_color));
			setColor(one_hundred, getResources()
					.getColorStateList(R.color.color_4d4d4d), getResources()
					.getColorStateList(R.color.app_night_text_color));
			setColor(three_hundred, getResources().getColorStateList(
					R.color.color_4d4d4d), getResources().getColorStateList(
					R.color.app_night_text_color));
			setColor(fifty_hundred, getResources().getColorStateList(
					R.color.color_4d4d4d), getResources().getColorStateList(
					R.color.app_night_text_color));
			// The check drawable goes in the right-hand slot, since the arguments run left, top,
			// right, bottom; there is no need to clear it from other rows because each dialog is
			// freshly inflated.
			thirty.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.uuidentity_select, 0);
		} else if (num == 1) {
			setColor(thirty, getResources().getColorStateList(
					R.color.color_4d4d4d), getResources().getColorStateList(
					R.color.app_night_text_color));
			setColor(fifty, getResources().getColorStateList(
					R.color.text_vip_color), getResources().getColorStateList(
					R.color.app_night_text_color));
			setColor(one_hundred, getResources()
					.getColorStateList(R.color.color_4d4d4d), getResources()
					.getColorStateList(R.color.app_night_text_color));
			setColor(three_hundred, getResources().getColorStateList(
					R.color.color_4d4d4d), getResources().getColorStateList(
					R.color.app_night_text_color));
			setColor(fifty_hundred, getResources().getColorStateList(
					R.color.color_4d4d4d), getResources().getColorStateList(
					R.color.app_night_text_color));
			fifty.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.uuidentity_select, 0);
		} else if (num == 2) {
			setColor(thirty, getResources().getColorStateList(
					R.color.color_4d4d4d), getResources().getColorStateList(
					R.color.app_night_text_color));
			setColor(fifty, getResources().getColorStateList(
					R.color.color_4d4d4d), getResources().getColorStateList(
					R.color.app_night_text_color));
			setColor(one_hundred, getResources().getColorStateList(
					R.color.text_vip_color), getResources().getColorStateList(
					R.color.app_night_text_color));
			setColor(three_hundred, getResources().getColorStateList(
					R.color.color_4d4d4d), getResources().getColorStateList(
					R.color.app_night_text_color));
			setColor(fifty_hundred, getResources().getColorStateList(
					R.color.color_4d4d4d), getResources().getColorStateList(
					R.color.app_night_text_color));
			one_hundred.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.uuidentity_select, 0);
		} else if (num == 3) {
			setColor(thirty, getResources().getColorStateList(
					R.color.color_4d4d4d), getResources().getColorStateList(
					R.color.app_night_text_color));
			setColor(fifty, getResources().getColorStateList(
					R.color.color_4d4d4d), getResources().getColorStateList(
					R.color.app_night_text_color));
			setColor(one_hundred, getResources()
					.getColorStateList(R.color.color_4d4d4d), getResources()
					.getColorStateList(R.color.app_night_text_color));
			setColor(three_hundred, getResources().getColorStateList(
					R.color.text_vip_color), getResources().getColorStateList(
					R.color.app_night_text_color));
			setColor(fifty_hundred, getResources().getColorStateList(
					R.color.color_4d4d4d), getResources().getColorStateList(
					R.color.app_night_text_color));
			three_hundred.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.uuidentity_select, 0);
		} else if (num == 4) {
			setColor(thirty, getResources().getColorStateList(
					R.color.color_4d4d4d), getResources().getColorStateList(
					R.color.app_night_text_color));
			setColor(fifty, getResources().getColorStateList(
					R.color.color_4d4d4d), getResources().getColorStateList(
					R.color.app_night_text_color));
			setColor(one_hundred, getResources()
					.getColorStateList(R.color.color_4d4d4d), getResources()
					.getColorStateList(R.color.app_night_text_color));
			setColor(three_hundred, getResources().getColorStateList(
					R.color.color_4d4d4d), getResources().getColorStateList(
					R.color.app_night_text_color));
			setColor(fifty_hundred, getResources().getColorStateList(
					R.color.text_vip_color), getResources()
					.getColorStateList(R.color.app_night_text_color));
			fifty_hundred.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.uuidentity_select, 0);
		}
	}

	/**
	 * Shared click handler for the title bar, the amount field, the five dialog rows and the
	 * submit button.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
			case R.id.titleL: {
				finish();
			}
				break;
			case R.id.titleR: {
				SwitchView(HomeActivity.class);
			}
				break;
			// changeTextColor has to follow chooseMoneyDialog, because it styles the row views
			// that the new dialog has just assigned; passing flag re-marks the previous choice.
			case R.id.et_card_money:
				chooseMoneyDialog();
				changeTextColor(flag);
				break;
			// Each amount row marks itself, stores its index in flag, sets cardValue, closes the
			// dialog and shows the value in the field, e.g. "30元".
			case R.id.thirty_yuan:
				changeTextColor(0);
				flag = 0;
				cardValue = "30";
				dialog.dismiss();
				mCardMoney.setText(cardValue + "元");
				break;
			case R.id.fifty_yuan:
				changeTextColor(1);
				flag = 1;
				cardValue = "50";
				dialog.dismiss();
				mCardMoney.setText(cardValue + "元");
				break;
			case R.id.one_hundred_yuan:
				changeTextColor(2);
				flag = 2;
				cardValue = "100";
				dialog.dismiss();
				mCardMoney.setText(cardValue + "元");
				break;
			case R.id.three_hundred_yuan:
				changeTextColor(3);
				flag = 3;
				cardValue = "300";
				dialog.dismiss();
				mCardMoney.setText(cardValue + "元");
				break;
			case R.id.fifty_hundred_yuan:
				changeTextColor(4);
				flag = 4;
				cardValue = "500";
				dialog.dismiss();
				mCardMoney.setText(cardValue + "元");
				break;
			// Checks run in the order face value, card number, password; only the first empty one
			// is reported, and the number and password cases also move focus to the offending
			// field.
			case R.id.btn_charge_submit:
				cardNumber = mCardNumber.getText().toString().trim();
				cardPassword = mCardPassword.getText().toString().trim();
				if (StringHelper.IsEmpty(cardValue)) {
					ShowToast("请选择充值卡面值！");
				} else if (StringHelper.IsEmpty(cardNumber)) {
					mCardNumber.requestFocus();
					ShowToast("请输入充值卡号！");
				} else if (StringHelper.IsEmpty(cardPassword)) {
					mCardPassword.requestFocus();
					ShowToast("请输入密码！");
				} else {
					Loading("", "请稍候", true);
					// A new task is created per submit because an AsyncTask instance can be
					// executed only once; the loading indicator shown just before it is dismissed
					// in onPostExecute.
					new doPayPhoneCard().execute();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sends the card details captured at submit to the payment endpoint off the UI thread and
	 * hands the raw reply text to onPostExecute.
	 */
	class doPayPhoneCard extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Stays empty if the request throws; new JSONObject("") then throws in onPostExecute,
			// so a network failure ends in the load-failure toast.
			String rv = "";
			try {
				String url = "https://api.edu-app.example/pay/PhoneCard";
				WebClient wc = new WebClient(url, "post");
				// Parameters are sent under the names written here, with st carrying the buy id
				// received from the intent and pf fixed at 2.
				wc.SetParams.put("pf", 2);
				wc.SetParams.put("carNumber", cardNumber);
				wc.SetParams.put("carPW", cardPassword);
				wc.SetParams.put("cardValue", cardValue);
				wc.SetParams.put("st", buyId);
				Helper.RequestAuz(wc);
				rv = wc.Download2String();
			} catch (Exception e) {
				LogHelper.Debug("手机支付宝异常", e);
			}
			return rv;
		}

		@Override
		protected void onPostExecute(String result) {
			// The loading indicator is dismissed first so it disappears on every path below,
			// including the offline and parse-failure ones.
			LoadingDismiss();
			// When LinkOffline returns true, the screen closes without reading the reply.
			if (LinkOffline()) {
				finish();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// getString throws when "Msg" is absent, so a reply without that key goes to
					// the failure toast even if it contains "S".
					String msg = json.getString("Msg");
					// Success is decided by the presence of "S", not its value; the whole reply is
					// passed as "order" to PayResultActivity and this screen is finished so that
					// Back does not return to it.
					if (json.has("S")) {
						Bundle bundle = new Bundle();
						bundle.putString("order", json.toString());
						SwitchView(PayResultActivity.class, bundle);
						finish();
					} else if (!TextUtils.isEmpty(msg)) {
						ShowToast(msg);
					}
				} catch (Exception e) {
					ShowToast("亲亲！数据加载失败，请刷新重试");
				}
			}
		}
	}
}
