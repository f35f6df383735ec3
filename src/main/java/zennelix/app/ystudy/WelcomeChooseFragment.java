/*
 * Fragment form of the register-or-login landing screen. It uses the same layout, staggered
 * animations, analytics events and navigation to Register or Login. The host activity supplies the
 * context for animations, events and intents. Each lifecycle callback that GrowingIO tracks calls
 * the superclass first and then reports to VdsAgent. Unlike the activity form, this fragment does
 * not handle the back key.
 */
package zennelix.app.ystudy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

@Instrumented
public class WelcomeChooseFragment extends Fragment implements View.OnClickListener {

	private ImageView logo1, logo2, logo3;
	private TextView login, register;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent drops the layout parameters of the layout's root. view must
		// be assigned before findviews runs, because every child lookup goes through it.
		view = inflater.inflate(R.layout.activity_welcomechoose, null);
		findviews();
		// Type is rewritten in the shared AppEntity map before each event, since other screens
		// write to the same map.
		AppEntity.getInstance().evMap.put("Type", "WelcomeActivity");
		MobclickAgent.onEventValue(getActivity(), "EventValue_WelcomeChoose", AppEntity.getInstance().evMap,
				Integer.parseInt("F80B", 16));
		return view;
	}

	private void findviews() {
		register = (TextView) view.findViewById(R.id.register_submitlinear);
		register.setOnClickListener(this);
		login = (TextView) view.findViewById(R.id.register_skiplinear);
		login.setOnClickListener(this);
		logo1 = (ImageView) view.findViewById(R.id.welcome_logo1);
		logo2 = (ImageView) view.findViewById(R.id.welcome_logo2);
		logo3 = (ImageView) view.findViewById(R.id.welcome_logo3);

		// The offsets stagger the entrances: logo1 at 0 ms, logo2 at 800, logo3 at 1000, register
		// at 1500 and login at 2000. Animations load with the host activity's context.
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.welcome_puch_in);
		logo1.setAnimation(animation);
		Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.welcome_puch_in1);
		animation1.setStartOffset(800);
		logo2.setAnimation(animation1);
		Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.welcome_puch_in2);
		animation2.setStartOffset(1000);
		logo3.setAnimation(animation2);

		Animation animation3 = AnimationUtils.loadAnimation(getActivity(), R.anim.welcome_puch_in3);
		animation3.setStartOffset(1500);
		register.setAnimation(animation3);
		Animation animation4 = AnimationUtils.loadAnimation(getActivity(), R.anim.welcome_puch_in4);
		animation4.setStartOffset(2000);
		login.setAnimation(animation4);

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// The click reaches the GrowingIO agent before the switch, for any view.
		VdsAgent.onClick(this, v);

		switch (v.getId()) {
		case R.id.register_submitlinear:
			AppEntity.getInstance().evMap.put("Type", "WelcomeActivity");
			MobclickAgent.onEventValue(getActivity(), "WelcomeChoose_registerclick", AppEntity.getInstance().evMap,
					Integer.parseInt("F80B", 16));
			// Both the intent and startActivity go through the host activity, since the fragment
			// is not a Context itself.
			final Intent intent = new Intent(getActivity(), Register.class);
			getActivity().startActivity(intent);
			break;
		case R.id.register_skiplinear:
			AppEntity.getInstance().evMap.put("Type", "WelcomeActivity");
			MobclickAgent.onEventValue(getActivity(), "WelcomeChoose_loginclick", AppEntity.getInstance().evMap,
					Integer.parseInt("F80B", 16));
			final Intent intent1 = new Intent(getActivity(), Login.class);
			getActivity().startActivity(intent1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The new hidden state goes to the agent after the superclass has applied it.
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause is reported after the superclass callback, mirroring onResume below.
		VdsAgent.onFragmentPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		VdsAgent.onFragmentResume(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The visibility hint goes to the agent only after the superclass has stored it.
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}

}
