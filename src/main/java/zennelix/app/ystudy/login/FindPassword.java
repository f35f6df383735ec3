/*
 * Runs the second step of a password reset, where the user enters the SMS code sent to the number
 * chosen in EnterPhoneActivity, whose static phoneStr, smsID, dt and ddict this screen reads and
 * writes. onCreate builds the views, starts a 60-second resend countdown and registers an SMS
 * receiver that copies a matching code into the input. Submitting and resending both go through
 * RequestTask, which posts to one of two endpoints in the background and handles the JSON reply in
 * onPostExecute. A successful verify attempts a login on a new thread and then opens
 * ChangePwActivity, or Login when the login result is not 1; the receiver is unregistered in
 * onDestroy.
 */
package zennelix.app.ystudy.login;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.Dictionary;
import zennelix.app.entity.KeyValue;
import zennelix.app.entity.SuccMsg;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONObject;

public class FindPassword extends ActivityBase {

	// 找回密码 第二步
	private TimeCount time;// 倒计时
	private LinearLayout sendA;
	private Button sendB;
	private EditText phone;
	/**
	 * Holds the trimmed code typed on submit, and after a successful verify is replaced by the
	 * reply's SN value.
	 */
	public static String phoneStr = "";
	private TextView hint;
	private TextView submit_tv;
	private TitleView find_password_title_view;

	private IntentFilter filter2;
	private BroadcastReceiver smsReceiver;
	/**
	 * Latest code taken from an incoming SMS, handed from the receiver to the handler.
	 */
	private String strContent;
	private Handler handler;

	/**
	 * These flags travel as the first task parameter in string form, are parsed back in
	 * doInBackground and then pick the reply handling in onPostExecute.
	 */
	final int execFlag_Send = 1;
	final int execFlag_Verify = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		init();
		ShowToast("验证码已发送");
		// Submit starts locked; the text watcher unlocks it once more than three characters are
		// entered.
		sendA.setClickable(false);
		AppEntity.getInstance().evMap.put("Type", "FindPassword");
		MobclickAgent.onEventValue(this, "FindPassword_page",
				AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				phone.setText(strContent);
			}
		};

		filter2 = new IntentFilter();
		filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
		// The highest priority puts this receiver as early as possible among the ordered receivers
		// for the SMS broadcast.
		filter2.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Each pdu is one raw SMS part, decoded separately below.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					String message = sms.getMessageBody();
					String from = sms.getOriginatingAddress();
					if (!TextUtils.isEmpty(from)) {
						// The pattern keeps only group 1, a run of four or more digits after the
						// verification wording; an empty result means the message is skipped.
						String code = Regex.Replace(message, "$1",
								".*示例网.+?验证码.+?(\\d{4,}).+");
						if (!TextUtils.isEmpty(code)) {
							strContent = code;
							// The handler writes the code into the input field, which also fires
							// the watcher and unlocks submit.
							handler.sendEmptyMessage(1);
						}
					}
				}

			}
		};

		registerReceiver(smsReceiver, filter2);
	}

	private void init() {
		find_password_title_view = (TitleView) findViewById(R.id.find_password_title_view);
		find_password_title_view.setTitleText("重置密码");
		setSupportActionBar(find_password_title_view);
		find_password_title_view
				.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View view) {
						VdsAgent.onClick(this, view);
						finish();
					}
				});
		sendA = (LinearLayout) findViewById(R.id.fdpassword_sendA);// 验证
		submit_tv = (TextView) findViewById(R.id.uuphone_sendA);// 验证
		sendB = (Button) findViewById(R.id.register_sendcode_again);// 发送验证
		// 60 seconds in total, ticking once per second.
		time = new TimeCount(60000, 1000);

		sendB.setBackgroundResource(R.drawable.register_vcode_bg1);
		sendB.setTextColor(getResources().getColor(R.color.myblack1));
		// While the countdown runs, onTick keeps the resend button unclickable.
		time.start();

		hint = (TextView) findViewById(R.id.fdpassword_hint);// 提示
		// Formats the 11-digit number as 3-4-4, for example 13812345678 becomes 138-1234-5678; a
		// shorter string makes substring throw.
		String phone1 = EnterPhoneActivity.phoneStr.substring(0, 3) + "-"
				+ EnterPhoneActivity.phoneStr.substring(3, 7) + "-"
				+ EnterPhoneActivity.phoneStr.substring(7, 11);
		hint.setText(StringHelper
				.SuperSpanString("      我们已向 <font u='1' color='#ffa200'>" + phone1
						+ "</font>发送了验证短信"));

		phone = (EditText) findViewById(R.id.fdpassword_phone);
		phone.addTextChangedListener(watcher);
		sendA.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				phoneStr = phone.getText().toString().trim();
				// Only exactly six characters pass here, although the watcher already unlocks the
				// button at four.
				if (phoneStr.length() != 6) {
					ShowToast("请输入有效的验证码");
				} else if (LinkOffline()) {
					ShowToast("网络太慢。。。");
				} else {
					submit_tv.setText("提  交...");
					// An id shorter than 36 characters counts as missing, so stored ids are read
					// back; if the id is still short, the user is sent back to request a new code.
					if (EnterPhoneActivity.smsID.length() < 36)
						EnterPhoneActivity.smsID = GetLocalSMSID();
					if (EnterPhoneActivity.smsID.length() < 36) {
						ShowToast("验证码失效！请重新输入手机号获取验证码");
						sendA.setBackgroundResource(R.drawable.selector_login_btn_bg);
						submit_tv.setText("提  交");
					} else {
						AppEntity.getInstance().evMap.put("Type",
								"FindPassword");
						MobclickAgent.onEventValue(FindPassword.this,
								"FindPassword_submit",
								AppEntity.getInstance().evMap, Integer.parseInt(
										"F80B", 16));
						// Verify parameters in order: flag, SMS id, typed code.
						new RequestTask().execute(""
								+ FindPassword.this.execFlag_Verify,
								EnterPhoneActivity.smsID, phoneStr);
					}
				}
			}
		});
		sendB.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (LinkOffline()) {
					ShowToast("网络太慢。。");
				} else {
					sendB.setBackgroundResource(R.drawable.register_vcode_bg1);
					sendB.setTextColor(getResources()
							.getColor(R.color.myblack1));
					time.start();
					// Send parameters: flag and phone number; the countdown restarts before any
					// reply arrives.
					new RequestTask().execute(""
							+ FindPassword.this.execFlag_Send,
							EnterPhoneActivity.phoneStr);
					ShowToast("验证码已发送");
				}
			}
		});
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			sendB.setText("重新获取");
			sendB.setTextColor(getResources().getColor(R.color.mygreen));
			sendB.setBackgroundResource(R.drawable.register_vcode_bg);
			sendB.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			sendB.setClickable(false);
			// Integer division drops the fraction, for example 59000 ms left shows 59秒.
			sendB.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	private List<Dictionary> dictList = new ArrayList<Dictionary>();

	/**
	 * Joins the StringKey of every entry stored in ddict under (0, 6) with "|", for example keys a
	 * and b build a|b| before TrimEnd removes the trailing bar; an empty store gives an empty
	 * string.
	 */
	String GetLocalSMSID() {
		String rv = "";
		dictList = EnterPhoneActivity.ddict.Get(0, 6, false);
		for (Dictionary dic : dictList) {
			rv += dic.StringKey + "|";
		}
		return StringHelper.TrimEnd(rv, "|");
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// The length of the text in the code input field decides the state of the submit
			// button.
			if (phone.getText().toString().length() > 3) {
				sendA.setBackgroundResource(R.drawable.selector_login_btn_bg);
				sendA.setClickable(true);
			} else {
				sendA.setBackgroundResource(R.drawable.selector_login_btn_bg1);
				sendA.setClickable(false);
			}
		}

	};

	class RequestTask extends AsyncTask<String, android.R.integer, KeyValue<Integer, String>> {
		@Override
		protected KeyValue<Integer, String> doInBackground(String... params) {
			// Key carries the flag; Value stays empty if the request throws, so new JSONObject on
			// an empty string fails in onPostExecute and shows the error toast.
			KeyValue<Integer, String> rv = new KeyValue<Integer, String>(
					Integer.parseInt(params[0]), "");
			try {
				WebClient wc = null;
				switch (rv.Key.intValue()) {
				case execFlag_Send:
					wc = new WebClient(
							"https://api.studyhub.example/SMS/UChangePassword_StepA", "post");
					wc.SetParams.put("m", params[1]);
					wc.SetParams.put("p", 2);
					break;
				case execFlag_Verify:
					wc = new WebClient(
							"https://api.studyhub.example/SMS/UChangePassword_StepB", "post");
					wc.SetParams.put("id", params[1]);
					wc.SetParams.put("s", params[2]);
					break;
				// An unknown flag returns an empty Value, which likewise ends in the error toast.
				default:
					return rv;
				}
				Helper.RequestAuz(wc);

				rv.Value = wc.Download2String();
			} catch (Exception e) {
				LogHelper.Debug("忘记密码获取手机验证码", e, new String[] { "返回值" + rv });
			}
			return rv;
		}

		@Override
		protected void onPostExecute(KeyValue<Integer, String> result) {
			submit_tv.setText("提  交");
			try {
				JSONObject json = new JSONObject(result.Value);
				// The reply has S equal to 1 on success, and Msg carries either the payload or the
				// error text to show.
				int s = json.getInt("S");
				String msg = json.getString("Msg");
				switch (result.Key.intValue()) {
				case execFlag_Send:
					if (s == 1) {
						// On a successful send, Msg is the new SMS id; it is kept in memory and
						// saved in ddict under (0, 6) so that GetLocalSMSID can recover it, and
						// the input is cleared.
						EnterPhoneActivity.smsID = msg;
						phone.setText("");
						try {
							EnterPhoneActivity.dt = new Dictionary();
							EnterPhoneActivity.dt.UserID = 0;
							EnterPhoneActivity.dt.StringKey = EnterPhoneActivity.smsID;
							EnterPhoneActivity.ddict.Add(0, 6, EnterPhoneActivity.dt);
						} catch (Exception e) {

						}
					} else
						ShowToast(msg);
					break;
				case execFlag_Verify:
					if (s == 1) {
						// SN and Msg are kept from the reply and passed to Helper.Login on a
						// separate thread.
						phoneStr = json.getString("SN");
						EnterPhoneActivity.phoneStr = json.getString("Msg");
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									SuccMsg rv = Helper.Login(msg, phoneStr);
									if (rv.Succ == 1) {
										FindPassword.this
												.SwitchView(ChangePwActivity.class);
										FindPassword.this.finish();
										// After a successful login, every stored id under (0, 6)
										// is deleted so a later reset cannot reuse it.
										dictList = EnterPhoneActivity.ddict.Get(0, 6, false);
										for (Dictionary d : dictList) {
											EnterPhoneActivity.ddict.Delete(d.ID);
										}
									} else {
										FindPassword.this.SwitchView(Login.class);
									}
								} catch (Exception e) {

								}
							}
						}).start();
					} else
						ShowToast(msg);
					break;
				default:
					ShowToast("亲亲！数据加载失败，请刷新重试");
					break;
				}
			} catch (Exception e) {
				ShowToast("亲亲！数据加载失败，请刷新重试");
				LogHelper.Debug("忘记密码获取手机验证码", e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is registered in onCreate, and this check skips the unregister call when it
		// was never created.
		if (smsReceiver != null)
			unregisterReceiver(smsReceiver);
	}
}
