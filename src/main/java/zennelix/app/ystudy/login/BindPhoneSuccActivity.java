/*
 * Shows the newly verified number, records a page event, and after a one-second countdown opens
 * HomeActivity and closes itself.
 */
package zennelix.app.ystudy.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import zennelix.app.bill.AppEntity;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;

public class BindPhoneSuccActivity extends ActivityBase {
	private TextView textView;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphonesucc);
		textView = (TextView) findViewById(R.id.register_bindphonesucc);
		// global.User.Phone was saved by BindPhoneActivity just before it switched here.
		textView.setText(global.User.Phone + "已验证");
		// A single one-second interval, so onTick has nothing to show and only onFinish matters.
		time = new TimeCount(1000, 1000);
		time.start();

		// 统计页面事件
		AppEntity.getInstance().evMap.put("Type", "BindPhoneSuccActivity");
		MobclickAgent.onEventValue(this, "BindPhoneSuccActivity_page", AppEntity.getInstance().evMap,
				Integer.parseInt("F80B", 16));
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Finishing here means back from home does not return to this screen.
			SwitchView(HomeActivity.class);
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
