/*
 * Runs the phone-number registration screen. Text watchers on the phone, password and invite-code
 * fields show or hide the clear icons and turn the register button on once the phone has at least
 * 11 characters and the password at least 6. A register click calls submit, which checks the phone
 * format, the network, the password length and a per-device daily limit, then starts
 * DoingRegister. DoingRegister posts the encrypted account JSON in the background and routes the
 * reply to Register1, Login or a dialog. submit must run first, because the task reads the email,
 * password, reg, spLite, date and deviceId fields it sets.
 */
package zennelix.app.ystudy.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.SPLite;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends ActivityBase implements View.OnClickListener {
	EditText act, pw;
	private Intent intent;
	private LinearLayout register, linkErrorLinear;
	private ImageView del, del1, del2;
	private TextView toLogin;
	private TextView submit_tv;
	private RegModel reg;
	public String password;
	private EditText yfc;
	private TextView content;
	private Button cancel;
	private Button sure;
	private Dialog dialog;
	private View view;
	private ImageView login_warning;
	private SPLite spLite;
	private String date;
	private String deviceId;
	private TitleView titleView;
	/**
	 * Static so the background task and the dialog's login button can read the phone number that
	 * submit captured.
	 */
	public static String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		findviews();
		// The offline banner is set only here, so it does not update if the connection changes
		// later.
		if (LinkOffline()) {
			linkErrorLinear.setVisibility(View.VISIBLE);
		} else {
			linkErrorLinear.setVisibility(View.GONE);
		}
		// Starts disabled; only the text watcher switches it on, once both fields are long enough.
		register.setClickable(false);

		AppEntity.getInstance().evMap.put("Type", "RegisterActivity");
		MobclickAgent.onEventValue(this, "register_page", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
	}

	private void findviews() {
		titleView = findViewById(R.id.register_title_view);
		titleView.setTitleText("注册");
		setSupportActionBar(titleView);
		titleView.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
		this.yfc = findViewById(R.id.register_invitecode);
		this.yfc.addTextChangedListener(this.watcher);
		linkErrorLinear = (LinearLayout) findViewById(R.id.linkerror);
		register = (LinearLayout) findViewById(R.id.register_linear);
		register.setOnClickListener(this);
		act = (EditText) findViewById(R.id.register_account);
		pw = (EditText) findViewById(R.id.register_password);
		del = (ImageView) findViewById(R.id.login_del);
		del1 = (ImageView) findViewById(R.id.login_del1);
		del2 = (ImageView) findViewById(R.id.login_del2);
		act.addTextChangedListener(this.watcher);
		pw.addTextChangedListener(this.watcher);
		// The watcher is already attached, so prefilling the phone from pdata also updates the
		// clear icon and the button state.
		act.setText(pdata.getString("phone"));
		toLogin = (TextView) findViewById(R.id.login_register);
		toLogin.setOnClickListener(this);
		submit_tv = (TextView) findViewById(R.id.login_submit);
		login_warning = (ImageView) findViewById(R.id.login_warning);

		del.setOnClickListener(this);
		del1.setOnClickListener(this);
		del2.setOnClickListener(this);

	}

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (act.getText().toString().equals("")) {
				del1.setVisibility(View.GONE);
				del.setVisibility(View.GONE);
			} else {
				del.setVisibility(View.VISIBLE);
			}
			if (pw.getText().toString().equals("")) {
				del1.setVisibility(View.GONE);
			} else {
				del1.setVisibility(View.VISIBLE);
			}
			if (yfc.getText().toString().equals("")) {
				del2.setVisibility(View.GONE);
			} else {
				del2.setVisibility(View.VISIBLE);
			}
			// Length above 10 means at least 11 characters and above 5 means at least 6. For
			// example "13800000000" with "abc123" enables the button, but a five-character
			// password keeps it greyed and unclickable.
			if (act.getText().toString().length() > 10 && pw.getText().toString().length() > 5) {
				register.setBackgroundResource(R.drawable.selector_login_btn_bg);
				register.setClickable(true);
			} else {
				register.setBackgroundResource(R.drawable.selector_login_btn_bg1);
				register.setClickable(false);
			}
		}
	};

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			// Clearing the account field also clears the password, so both icons are hidden
			// together.
			case R.id.login_del1:// 清空密码
				pw.setText("");
				del1.setVisibility(View.GONE);
				break;
			case R.id.login_del:// 清空用户名
				act.setText("");
				pw.setText("");
				del.setVisibility(View.GONE);
				del1.setVisibility(View.GONE);
				break;
			case R.id.register_linear:// 注册
				AppEntity.getInstance().evMap.put("Type", "RegisterActivity");
				MobclickAgent.onEventValue(this, "register_click", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));

				submit();
				break;
			case R.id.login_register:// 去登录
				AppEntity.getInstance().evMap.put("Type", "RegisterActivity");
				MobclickAgent.onEventValue(this, "register_loginclick", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));

				// Opens Login and closes this screen, so Back does not return here.
				SwitchView(Login.class);
				finish();
				break;
			case R.id.login_del2:// 清空邀请码
				yfc.setText("");
				del2.setVisibility(View.GONE);
				break;
		}
	}

	public void submit() {
		// Stores the trimmed invite code on the AppEntity singleton as well as in reg, so code
		// outside this screen can read it.
		AppEntity.getInstance().yFcode = yfc.getText().toString().trim();
		email = act.getText().toString().trim();
		password = Regex.Replace(pw.getText().toString(), "", "\\s");
		reg = new RegModel();
		reg.YFCode = this.yfc.getText().toString().trim();
		reg.UT = "2";
		reg.Captcha = Regex.Replace("", "", "\\s");
		// The checks run in order: phone format, then connectivity, then password length, then the
		// daily device limit. The first failure shows its message and no request is sent.
		if (!StringHelper.IsPhoneNumber(email)) {
			act.requestFocus();
			ShowLongToast("请输入11位有效的手机号码");
		} else if (LinkOffline()) {
			ShowToast("网络太慢。。。");
		} else {
			// Both bounds are inclusive, so 6 and 16 characters are accepted and 5 or 17 are
			// rejected.
			if (password.length() >= 6 && password.length() <= 16) {
				spLite = new SPLite(this);
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				date = sDateFormat.format(new java.util.Date());
				deviceId = DeviceHelper.GetDeviceID(global);
				// registerDate holds today's date joined to the device ID of the last successful
				// registration, and registerCount counts successes. On a first run the defaults
				// "-1" and 0 let the request through. Once two successes are recorded under
				// today's key, a third attempt on the same day is refused.
				if (spLite.getString("registerDate", "-1").equals(date + deviceId) && spLite.getInt("registerCount", 0) > 1) {
					ShowToast("该设备注册太频繁，请明天再试");
				} else {
					// Changes the button text to show progress; onPostExecute puts the original
					// text back whatever the result.
					submit_tv.setText("注  册...");

					AppEntity.getInstance().evMap.put("Type", "RegisterActivity");
					MobclickAgent.onEventValue(this, "register_submit", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));

					new DoingRegister().execute();
				}
			} else {
				ShowLongToast("密码必须是6-16位字符");
				pw.requestFocus();
			}
		}
	}

	/**
	 * Holds the request values for one registration. A fresh instance from each submit gives every
	 * attempt a new random AnonID.
	 */
	class RegModel {
		String Sn = "";
		String UT = "";
		String Captcha = "";
		String YFCode = "";
		String AnonID = UUID.randomUUID().toString();

	}

	/**
	 * Sends the registration request off the UI thread and handles the reply on the UI thread. It
	 * uses fields of the enclosing activity instead of its own parameters.
	 */
	class DoingRegister extends AsyncTask<String, Integer, String> {

		WebClient wc;

		/**
		 * This method runs on a background thread so we cannot make any UI
		 * calls from here, but this is where the expensive and/or time consuming work should go.
		 * To return a value from doInBackground() simply return it and this value will get sent
		 * to onPostExecute() for use.
		 * <p>
		 * To publish progress messages use the {@link #publishProgress(Object...)} method.
		 * <p>
		 * It that does not make sense to call {@link #publishProgress(Object...)} for very short
		 * background tasks
		 */
		@Override
		protected String doInBackground(String... params) {
			String s = "";
			try {
				// Reads the device ID again and also stores it on the global user, so the value
				// sent as Sn matches the one the app keeps.
				reg.Sn = DeviceHelper.GetDeviceID(superthis);
				global.User.DeviceID = reg.Sn;
				JSONObject jd = new JSONObject();
				jd.put("UserID", "88888888-8888-8888-8888-888888888888");
				jd.put("Email", email);
				jd.put("Password", password);
				jd.put("Sn", reg.Sn);
				jd.put("UT", reg.UT);
				jd.put("AnonID", reg.AnonID);
				jd.put("Captcha", "1");
				jd.put("YFCode", reg.YFCode);
				wc = new WebClient("https://api.studyapp.example/Profile/Register");
				// The whole JSON body is encrypted with SEncryptionEC and sent as the single form
				// parameter "d", not as separate fields.
				wc.SetParams.put("d", StringHelper.SEncryptionEC(jd.toString()));
				Helper.SetHeadersMore(wc);
				wc.Method = "post";
				// If anything above throws, s stays empty. onPostExecute then fails to parse ""
				// and shows the generic load-failure toast.
				s = wc.Download2String();
			} catch (Exception e) {
				List<String> args = new ArrayList<>();
				args.add("account=" + act);
				args.add("password=" + pw);
				args.add("deviceSn=" + reg.Sn);
				args.add("error=" + e.getMessage());
				LogHelper.Debug("用户注册失败", args);

			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			submit_tv.setText("注  册");
			// Checks the connection again after the request, so a lost network gives its own
			// message instead of a parse error.
			if (LinkOffline()) {
				ShowToast("断网了。。。");
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int s = jsonObject.optInt("S");
					String msg = jsonObject.optString("Msg");
					String u = jsonObject.optString("U");
					// A success reply with no user payload in U is handled as code 2: the account
					// exists but cannot be loaded here, so the user is sent to Login instead.
					if (s == 1 && TextUtils.isEmpty(u))
						s = 2;

					if (s == 1) {// 成功
						StringBuilder sb = new StringBuilder();
						// Joins the response cookies into one header-style string, for example
						// cookies a=1 and b=2 give "a=1;b=2;", which is saved as the user's
						// cookie.
						for (Cookie cookie : wc.Cookies) {
							sb.append(cookie.getName() + "=" + cookie.getValue() + ";");
						}
						// Credentials are saved to the global user in SEncryptionEC form, and the
						// Msg field of a success reply is used as the token.
						global.User.Email = StringHelper.SEncryptionEC(email);
						global.User.Password = StringHelper.SEncryptionEC(password);
						global.User.Token = msg;
						global.User.Cookie = sb.toString();
						Helper.GetUser(u);
						// Only a successful registration updates the daily-limit record, so failed
						// attempts do not count against the device.
						spLite.setString("registerDate", date + deviceId);
						spLite.setInt("registerCount", spLite.getInt("registerCount", 0) + 1);

						SwitchView(Register1.class);
						finish();
					} else if (s == 2) { // 可登录
						ShowLongToast("已成功注册，请输入帐号和密码登录");
						SwitchView(Login.class);
					} else if (msg.contains("手机号已注册")) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = inflater.inflate(R.layout.login_register_dialog, null);
						content = (TextView) view.findViewById(R.id.login_dialog_mess);
						content.setText(msg);
						cancel = (Button) view.findViewById(R.id.login_dialog_cancel);
						sure = (Button) view.findViewById(R.id.login_dialog_sure);
						cancel.setText("取消");
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							@Instrumented
							public void onClick(View v) {
								VdsAgent.onClick(this, v);
								dialog.dismiss();
							}
						});
						sure.setText("去登录");
						sure.setOnClickListener(new View.OnClickListener() {
							@Override
							@Instrumented
							public void onClick(View v) {
								VdsAgent.onClick(this, v);
								// Passes the phone number on to Login through pdata under "email",
								// so the login screen can start with it.
								pdata.putString("email", email);
								SwitchView(Login.class, pdata, false);
								dialog.dismiss();
								finish();
							}
						});
						dialog = new Dialog(Register.this, R.style.dialog);
						dialog.setContentView(view);
						Window dialogWindow = dialog.getWindow();
						WindowManager m = getWindowManager();
						Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
						WindowManager.LayoutParams p = dialogWindow
								.getAttributes(); // 获取对话框当前的参数值
						// Sizes are fractions of the display. On a 1920-pixel-high screen this
						// gives a height of 1344 and y = 1248, with the width set to 0.8 of the
						// screen width.
						p.height = (int) (d.getHeight() * 0.7); // 高度设置为屏幕的0.7
						p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
						p.y = (int) (d.getHeight() * 0.65);
						dialogWindow.setAttributes(p);
						VdsAgent.showDialog(dialog);
					} else {
						// Shows the server's own message when it has one, otherwise the generic
						// retry message.
						ShowToast(org.apache.http.util.TextUtils.isEmpty(msg) ? "亲亲！数据加载失败，请刷新重试" : msg);
					}
				} catch (JSONException e) {
					ShowToast("亲亲！数据加载失败，请刷新重试");
				}
			}
		}
	}

}
