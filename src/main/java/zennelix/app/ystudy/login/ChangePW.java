/*
 * Lets a user change the password. submit checks the current and new password fields in a fixed
 * order; the first problem it finds shows a toast and focuses the field, and if there is none it
 * starts RequestTask. RequestTask URL-encodes both values, applies Helper.RequestAuz and posts
 * them, then returns the new password along with the raw reply. On status 1 the fields are
 * cleared, the new password is saved into the account and the screen closes. The forgot-password
 * link opens EnterPhoneActivity instead.
 */
package zennelix.app.ystudy.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.net.URLEncoder;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePW extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pw);
		findViews();
	}

	@Override
	protected void setSkin() {
		super.setSkin();
		setBackgroundResourse(change_pw_layout, R.drawable.app_new_bg, R.drawable.app_default_bg_night);
		setBackgroundResourse(change_pw_old_password, R.drawable.selector_pay_edittext_bg, R.drawable.app_edit_text_bg_night);
		setBackgroundResourse(change_pw_new_password, R.drawable.selector_pay_edittext_bg, R.drawable.app_edit_text_bg_night);
		setColor(change_pw_old_password, getResources().getColorStateList(R.color.app_black_text_color), getResources().getColorStateList(R.color.app_night_text_color));
		setColor(change_pw_new_password, getResources().getColorStateList(R.color.app_black_text_color), getResources().getColorStateList(R.color.app_night_text_color));
		setBackgroundResourse(change_pw_submit, R.drawable.app_bnt_radius_bg, R.drawable.app_bnt_radius_bg_night);
		setColor(change_pw_submit, getResources().getColorStateList(R.color.app_wtite_text_color), getResources().getColorStateList(R.color.app_black_text_color));

	}

	private void findViews() {
		change_pw_title_view = (TitleView) findViewById(R.id.change_pw_title_view);
		change_pw_title_view.setTitleText("修改密码");
		// The title view acts as the action bar, and its navigation icon simply closes this
		// screen.
		setSupportActionBar(change_pw_title_view);
		change_pw_title_view.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				ChangePW.this.finish();
			}
		});

		change_pw_layout = (LinearLayout) findViewById(R.id.change_pw_layout);
		change_pw_forget_password = (TextView) findViewById(R.id.change_pw_forget_password);
		change_pw_old_password = (EditText) findViewById(R.id.change_pw_old_password);
		change_pw_new_password = (EditText) findViewById(R.id.change_pw_new_password);
		change_pw_submit = (Button) findViewById(R.id.change_pw_submit);

		change_pw_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				submit();
			}
		});

		change_pw_forget_password.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				SwitchView(EnterPhoneActivity.class);
			}
		});
	}

	public void submit() {
		// When LinkOffline() is true, nothing happens and no message is shown.
		if (!LinkOffline()) {
			String ops = change_pw_old_password.getText().toString().trim();
			String nps = change_pw_new_password.getText().toString().trim();
			// Checks stop at the first failure: empty current, empty new, whitespace in new, new
			// length outside 6 to 16, new equal to current. For example, ab c12 fails on its space
			// before its length is checked, and 12345 fails on length.
			if (ops.length() < 1) {
				ShowToast("请输入当前密码");
				change_pw_old_password.requestFocus();
			} else if (nps.length() < 1) {
				ShowToast("请输入新密码");
				change_pw_new_password.requestFocus();
			} else if (Regex.IsMatch(nps, "\\s")) {
				ShowToast("密码不能包含空格");
				change_pw_new_password.requestFocus();
			} else if (nps.length() < 6 || nps.length() > 16) {
				ShowToast("请输入6~16个区分大小写的密码");
				change_pw_new_password.requestFocus();
			} else if (ops.equals(nps)) {
				ShowToast("新密码必须和当前密码不同");
				change_pw_new_password.requestFocus();
			} else {
				// The loading dialog stays up until onPostExecute calls LoadingDismiss.
				Loading("", "请稍候", true);
				new RequestTask().execute(ops, nps);
			}
		}
	}

	class RequestTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			// rv[0] carries the new password as typed, for saving. rv[1] stays empty if the
			// request fails, which makes the JSON parse in onPostExecute throw.
			String[] rv = new String[] { "", "" };
			try {

				// Both values are URL-encoded as UTF-8 before going into the post parameters a and
				// b.
				String ops = URLEncoder.encode(params[0], "utf-8");
				String nps = URLEncoder.encode(params[1], "utf-8");
				WebClient wc = new WebClient("https://api.service.example/profile/upassword");
				Helper.RequestAuz(wc);
				wc.Method = "post";
				wc.SetParams.put("a", ops);
				wc.SetParams.put("b", nps);
				rv[0] = params[1];
				rv[1] = wc.Download2String();
			} catch (Exception e) {
				LogHelper.Debug("修改密码异常", e);
			}
			return rv;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Dismissed first, so the dialog closes even when parsing fails.
			LoadingDismiss();
			try {
				JSONObject json = new JSONObject(result[1]);
				int succ = json.getInt("S");
				String msg = json.getString("M");
				if (succ == 1) {
					change_pw_old_password.setText("");
					change_pw_new_password.setText("");
					ShowToast("密码修改成功");
					// The saved value is rv[0], passed through StringHelper.SEncryptionEC before
					// SaveAccount writes the account.
					global.User.Password = StringHelper.SEncryptionEC(result[0]);
					global.Setting.SaveAccount();
					finish();
				} else
					ShowToast(msg);
			} catch (Exception e) {
				// A reply that is not JSON, or lacks S or M, is only logged. No toast is shown and
				// the screen stays open.
				LogHelper.Debug("解析修改密码返回信息", e, "返回值" + result[1]);
			}
		}
	}

	private EditText change_pw_old_password, change_pw_new_password;
	private TextView change_pw_forget_password;
	private Button change_pw_submit;
	private TitleView change_pw_title_view;
	private LinearLayout change_pw_layout;
}
