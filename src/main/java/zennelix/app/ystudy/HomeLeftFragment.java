package zennelix.app.ystudy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.widget.CircleImageView;
import zennelix.app.widget.DividerItemDecoration;

@Instrumented
public class HomeLeftFragment extends Fragment {

private View view;
private TextView home_left_name;
private TextView home_left_account;
private TextView home_left_vip;
private CircleImageView home_left_icon;
private RecyclerView home_left_recyclerview;
private HomeLeftAdapter homeLeftAdapter;
private List<HomeLeftBean> dataResouse;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	view = inflater.inflate(R.layout.fragment_home_left, null);
	initView();
	return view;
}

private void initView() {
	home_left_name = (TextView) view.findViewById(R.id.home_left_name);
	home_left_account = (TextView) view.findViewById(R.id.home_left_account);
	home_left_vip = (TextView) view.findViewById(R.id.home_left_vip);
	home_left_recyclerview = (RecyclerView) view.findViewById(R.id.home_left_recyclerview);
	home_left_recyclerview.setHasFixedSize(true);
	home_left_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
	home_left_recyclerview.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
	dataResouse = HomeLeftBean.getHomeLeftBeans();
	homeLeftAdapter = new HomeLeftAdapter(getActivity(), dataResouse, (zennelix.app.listener.IActionListener<HomeLeftBean>) getActivity());
	home_left_recyclerview.setAdapter(homeLeftAdapter);
}

@Override
public void onHiddenChanged(boolean hidden) {
	super.onHiddenChanged(hidden);
	VdsAgent.onFragmentHiddenChanged(this, hidden);
}

@Override
public void onPause() {
	super.onPause();
	VdsAgent.onFragmentPause(this);
}

@Override
public void onResume() {
	super.onResume();
	VdsAgent.onFragmentResume(this);
	// the unread count changes while home waits behind other screens (messages read, pushes)
	dataResouse.clear();
	dataResouse.addAll(HomeLeftBean.getHomeLeftBeans());
	homeLeftAdapter.notifyDataSetChanged();
}

@Override
public void setUserVisibleHint(boolean isVisibleToUser) {
	super.setUserVisibleHint(isVisibleToUser);
	VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
}
}
