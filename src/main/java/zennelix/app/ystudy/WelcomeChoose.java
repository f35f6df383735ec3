/*
 * Landing screen for users who are not logged in, offering a register button and a login button.
 * onCreate looks up the views and staggers their entrance animations, then sends an analytics
 * event through the map held by AppEntity. Each button click writes to the same map, sends its own
 * event and then starts Register or Login. Pressing back exits the app rather than going to a
 * previous screen.
 */
package zennelix.app.ystudy;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import zennelix.app.bill.AppEntity;
import zennelix.app.ystudy.login.Login;
import zennelix.app.ystudy.login.Register;

public class WelcomeChoose extends ActivityBase implements View.OnClickListener {

	private ImageView logo1, logo2, logo3;
	private TextView login, register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcomechoose);
		findviews();
		// evMap is shared through the AppEntity singleton, so Type is written again before every
		// send instead of being assumed.
		AppEntity.getInstance().evMap.put("Type", "WelcomeActivity");
		MobclickAgent.onEventValue(this, "EventValue_WelcomeChoose", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
	}

	private void findviews() {
		// register_submitlinear is the register field and register_skiplinear the login field;
		// onClick dispatches on these same ids.
		register = (TextView) findViewById(R.id.register_submitlinear);
		register.setOnClickListener(this);
		login = (TextView) findViewById(R.id.register_skiplinear);
		login.setOnClickListener(this);
		logo1 = (ImageView) findViewById(R.id.welcome_logo1);
		logo2 = (ImageView) findViewById(R.id.welcome_logo2);
		logo3 = (ImageView) findViewById(R.id.welcome_logo3);

		// The start offsets stagger the entrances: logo1 at 0 ms, logo2 at 800, logo3 at 1000,
		// register at 1500 and login at 2000.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.welcome_puch_in);
		logo1.setAnimation(animation);
		Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.welcome_puch_in1);
		animation1.setStartOffset(800);
		logo2.setAnimation(animation1);
		Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.welcome_puch_in2);
		animation2.setStartOffset(1000);
		logo3.setAnimation(animation2);

		Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.welcome_puch_in3);
		animation3.setStartOffset(1500);
		register.setAnimation(animation3);
		Animation animation4 = AnimationUtils.loadAnimation(this, R.anim.welcome_puch_in4);
		animation4.setStartOffset(2000);
		login.setAnimation(animation4);

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// The tap is reported to the GrowingIO agent before dispatch, whichever view was clicked.
		VdsAgent.onClick(this, v);

		switch (v.getId()) {
		case R.id.register_submitlinear:
			AppEntity.getInstance().evMap.put("Type", "WelcomeActivity");
			MobclickAgent.onEventValue(this, "WelcomeChoose_registerclick", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
			final Intent intent = new Intent(WelcomeChoose.this, Register.class);
			startActivity(intent);
			break;
		case R.id.register_skiplinear:
			AppEntity.getInstance().evMap.put("Type", "WelcomeActivity");
			MobclickAgent.onEventValue(this, "WelcomeChoose_loginclick", AppEntity.getInstance().evMap, Integer.parseInt("F80B", 16));
			final Intent intent1 = new Intent(WelcomeChoose.this, Login.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is acted on; auto-repeats from a held key fall through to
		// default handling. Returning true consumes the press, so the default back behaviour does
		// not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ExitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
