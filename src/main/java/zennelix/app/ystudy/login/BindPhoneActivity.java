/*
 * Drives the phone-binding step. On entry it asks the server to text a code to the number in
 * Register.email, starts a 60-second resend countdown, and listens for incoming SMS so a matching
 * code can be typed into the input automatically. RequestTask makes both server calls and tags
 * each with step 1 (send) or step 2 (verify), so onPostExecute knows how to read the reply. A
 * successful reply stores the phone on global.User, saves the account and moves to
 * BindPhoneSuccActivity. Skipping, or confirming the cancel dialog, goes to HomeActivity instead.
 */
package zennelix.app.ystudy.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.KeyValue;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;

import org.json.JSONObject;

public class BindPhoneActivity extends ActivityBase {

	private TextView submit_tv;// 手机号验证界面发送按钮
	private LinearLayout sendA, skip;
	private EditText phoneE;
	private Button send_code_again;// 重新获得验证码的按钮
	private TextView uphone_tv;
	private LinearLayout uphone_layout;
	/**
	 * Holds the code taken from the latest matching SMS. smsReceiver writes it and handler reads
	 * it, so it must be set before the message is sent.
	 */
	private String strContent;
	private Handler handler;
	/**
	 * Resend countdown. It is started once in findViews and again each time the resend button is
	 * pressed.
	 */
	private TimeCount time;
	private IntentFilter filter2;
	private BroadcastReceiver smsReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_uuphone);
		init();
		// Step 1 sends the code to Register.email right away. The countdown started in findViews
		// covers this first send.
		new RequestTask().execute(Register.email, "1");
		// The submit area stays disabled until watcher sees more than three characters in the
		// input.
		sendA.setClickable(false);
		AppEntity.getInstance().evMap.put("Type", "UUPhoneActivity");
		MobclickAgent.onEventValue(this, "UUPhoneActivity_page", AppEntity.getInstance().evMap,
				Integer.parseInt("F80B", 16));

		// Must be assigned before registerReceiver below, because onReceive calls
		// handler.sendEmptyMessage. The message's what value is never read; handleMessage only
		// copies strContent into the input.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				phoneE.setText(strContent);

			}

		};
		// 注册短信广播
		filter2 = new IntentFilter();
		filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter2.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Each entry of the pdus extra is one raw PDU and is parsed on its own.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					// 短信的内容
					String message = sms.getMessageBody();
					// 短信的发送号码
					String from = sms.getOriginatingAddress();
					// Messages with no sender address are ignored.
					if (!TextUtils.isEmpty(from)) {
						// The pattern's group 1 is a run of four or more digits that comes after
						// 示例网 and then 验证码, and is followed by at least one more character. Only a
						// non-empty result is taken as the code.
						String code = Regex.Replace(message, "$1", ".*示例网.+?验证码.+?(\\d{4,}).+");
						if (!TextUtils.isEmpty(code)) {
							strContent = code;
							handler.sendEmptyMessage(1);
						}
					}
				}
			};
		};
		registerReceiver(smsReceiver, filter2);
	}

	@Override
	protected void setSkin() {
		super.setSkin();
		setBackgroundResourse(uphone_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);

	}

	private void findViews() {
		uphone_layout = (LinearLayout) findViewById(R.id.uphone_layout);
		sendA = (LinearLayout) findViewById(R.id.register_submitlinear);
		skip = (LinearLayout) findViewById(R.id.register_skiplinear);
		phoneE = (EditText) findViewById(R.id.uuphone_phoneE);
		submit_tv = (TextView) findViewById(R.id.uuphone_sendA);
		// The watcher toggles sendA, so it is attached only after sendA has been found above.
		phoneE.addTextChangedListener(watcher);

		send_code_again = (Button) findViewById(R.id.register_sendcode_again);
		// 1分钟
		time = new TimeCount(60000, 1000);
		send_code_again.setBackgroundResource(R.drawable.register_vcode_bg1);
		send_code_again.setTextColor(this.getResources().getColor(R.color.myblack1));

		time.start();
		uphone_tv = (TextView) findViewById(R.id.uuphone_tv);

	}

	@Override
	public void onBackPressed() {
		// When the incoming data holds the key YFC, home is opened before this screen closes.
		// Otherwise the screen just finishes.
		if (pdata != null && pdata.containsKey("YFC")) {
			SwitchView(HomeActivity.class);
		}
		finish();
	}

	private void init() {
		findViews();
		// Formats the number as 3-4-4 groups, e.g. 13812345678 becomes 138-1234-5678.
		// Register.email must hold at least 11 characters, or substring throws.
		String phone = Register.email.substring(0, 3) + "-" + Register.email.substring(3, 7) + "-"
				+ Register.email.substring(7, 11);

		uphone_tv.setText(StringHelper.SuperSpanString(
				"      我们已向 " + "<font u='1' color='#ffa200'>" + phone + "</font>" + "发送了验证短信，验证手机号后，您即可获得 "
						+ "<font u='1' color='#ffa200'>" + 20 + "优点</font>推荐奖励。"));
		// 标题栏
		findTitleView(BindPhoneActivity.this, (LinearLayout) findViewById(R.id.ll_uuphone_title), true);
		titleMiddle.setText("绑定手机");
		titleLeft.setVisibility(View.GONE);

		sendA.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				AppEntity.getInstance().evMap.put("Type", "UUPhoneActivity");
				MobclickAgent.onEventValue(BindPhoneActivity.this, "UUPhoneActivity_submit", AppEntity.getInstance().evMap,
						Integer.parseInt("F80B", 16));
				// When offline, only a toast is shown and no request is sent.
				if (LinkOffline())
					ShowToast("网络太慢。。。");
				else {
					phoneStr = phoneE.getText().toString().trim();
					// The verify step accepts exactly six characters after trimming: 12345 is
					// rejected here, while 123456 is sent as step 2.
					if (phoneStr.length() != 6)
						ShowToast("验证码的长度不正确");
					else {
						// Shows progress text. onPostExecute always sets it back to 完 成, whatever
						// the outcome.
						submit_tv.setText("完 成...");
						new RequestTask().execute(phoneStr, "2");
					}
				}
			}
		});

		send_code_again.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				if (LinkOffline()) {
					ShowToast("网络太慢。。");
				} else {
					send_code_again.setBackgroundResource(R.drawable.register_vcode_bg1);
					send_code_again.setTextColor(getResources().getColor(R.color.myblack1));
					// Restarting the timer makes the button unclickable again on its first tick,
					// so the next resend waits another full countdown.
					time.start();
					new RequestTask().execute(Register.email, "1");
					ShowToast("验证码已发送");
				}
			}

		});
		skip.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				AppEntity.getInstance().evMap.put("Type", "UUPhoneActivity");
				MobclickAgent.onEventValue(BindPhoneActivity.this, "UUPhoneActivity_skip", AppEntity.getInstance().evMap,
						Integer.parseInt("F80B", 16));
				SwitchView(HomeActivity.class);
				finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and replaced by a confirmation dialog. Confirming goes
		// home and finishes; cancelling keeps the screen open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(BindPhoneActivity.this).setTitle("提示").setMessage("取消绑定手机号？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(DialogInterface dialog, int which) {
							VdsAgent.onClick(this, dialog, which);
							SwitchView(HomeActivity.class);
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(DialogInterface dialog, int which) {
							VdsAgent.onClick(this, dialog, which);
						}
					});
			VdsAgent.showAlertDialogBuilder(builder);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 计时器
	 * */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Runs when the countdown ends, re-enabling resend with the active drawable and green
			// text.
			send_code_again.setText("重新获取");
			send_code_again.setTextColor(getResources().getColor(R.color.mygreen));
			send_code_again.setBackgroundResource(R.drawable.register_vcode_bg);
			send_code_again.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			send_code_again.setClickable(false);
			// Shows whole seconds left, e.g. 42500 ms remaining shows 42秒.
			send_code_again.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	class RequestTask extends AsyncTask<String, Void, KeyValue<Integer, String>> {
		@Override
		protected KeyValue<Integer, String> doInBackground(String... params) {
			// params[1] is the step. Value starts empty, so a failed request reaches onPostExecute
			// as an empty string, which the JSON parse there rejects.
			KeyValue<Integer, String> rv = new KeyValue<Integer, String>(Integer.parseInt(params[1]), "");
			try {
				WebClient wc;
				// Step 1 posts the number under m with p set to 2. Step 2 posts the entered code
				// under s. Any other step returns without making a request.
				switch (rv.Key) {
				case 1:
					wc = new WebClient("https://api.service.example/SMS/UVerifyPhone_StepA", "post");
					wc.SetParams.put("m", params[0]);
					wc.SetParams.put("p", 2);
					break;
				case 2:
					wc = new WebClient("https://api.service.example/SMS/UVerifyPhone_StepB", "post");
					wc.SetParams.put("s", params[0]);
					break;
				default:
					return rv;
				}
				Helper.RequestAuz(wc);
				rv.Value = wc.Download2String();
			} catch (Exception e) {
				// Errors are only logged. Value stays empty unless the download completed.
				LogHelper.Debug("获取手机验证码", e, "返回值" + rv);
			}
			return rv;
		}

		@Override
		protected void onPostExecute(KeyValue<Integer, String> result) {
			submit_tv.setText("完 成");
			try {
				// Both S and Msg must be present; otherwise the catch shows the load-failure
				// toast.
				JSONObject json = new JSONObject(result.Value);
				int s = json.getInt("S");
				String msg = json.getString("Msg");
				switch (result.Key) {
				case 1:
					// For the send step, status 2 counts as a completed binding and Msg is stored
					// as the phone. Any other non-1 status with a message shows that message;
					// status 1 or an empty message clears the input.
					if (s == 2) {
						global.User.Phone = msg;
						global.Setting.SaveAccount();
						SwitchView(BindPhoneSuccActivity.class);
						finish();
					} else if (s != 1 && !StringHelper.IsEmpty(msg))
						ShowToast(msg);
					else
						phoneE.setText("");
					break;
				case 2:
					// For the verify step, only status 1 succeeds, and Msg is saved as the phone.
					// Every other status shows Msg.
					if (s == 1) {
						global.User.Phone = msg;
						global.Setting.SaveAccount();
						SwitchView(BindPhoneSuccActivity.class);
						finish();
					} else
						ShowToast(msg);
					break;
				default:
					ShowToast("亲亲！数据加载失败，请刷新重试");
					break;
				}
			} catch (Exception e) {
				ShowToast("亲亲！数据加载失败，请刷新重试");
				LogHelper.Debug("获取手机验证码", e);
			}
		}
	}

	private final int execFlag_Send = 1, execFlag_Verify = 2;

	String phoneStr = "";
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// More than three characters enables submit, but submit's click handler still requires
			// exactly six.
			if (phoneE.getText().toString().length() > 3) {
				sendA.setBackgroundResource(R.drawable.selector_login_btn_bg);
				sendA.setClickable(true);
			} else {
				sendA.setBackgroundResource(R.drawable.selector_login_btn_bg1);
				sendA.setClickable(false);
			}
		}

	};

	@Override
	protected void onDestroy() {
		// Unregistering below pairs with registerReceiver in onCreate, so codes are picked up for
		// this screen's whole lifetime.
		super.onDestroy();
		// 注销短信广播
		unregisterReceiver(smsReceiver);
	}
}
