/*
 * Shows a school list inside SchoolActivity, using SchoolAdapter over a list that this fragment
 * owns. The host activity supplies rows through setDataResouces and jumps to a letter through
 * setPositionForSection. A tap on a school is passed back to the activity's saveSchool. Lifecycle
 * and visibility callbacks are also forwarded to VdsAgent.
 */
package zennelix.app.ystudy.user.userinfo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.entity.Region;
import zennelix.app.listener.IActionListener;
import zennelix.app.widget.DividerItemDecoration;
import zennelix.app.ystudy.R;

@Instrumented
public class SchoolFragment extends Fragment {

    private RecyclerView school_recycler_view;
    private List<Region> dataResouces;
    private SchoolAdapter schoolAdapter;
    private SchoolActivity schoolActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a SchoolActivity; any other activity makes this cast throw.
        schoolActivity = (SchoolActivity) activity;
    }

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_scholl, null);
        school_recycler_view = (RecyclerView) view.findViewById(R.id.school_recycler_view);
        school_recycler_view.setHasFixedSize(true);
        school_recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        school_recycler_view.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        // The adapter keeps this same list instance, so later changes made through setDataResouces
        // show up without building a new adapter.
        dataResouces = new ArrayList<>();
        schoolAdapter = new SchoolAdapter(getActivity(), dataResouces, new IActionListener<Region>() {
            @Override
            public void doAction(View view, Region region, Object args) {
                schoolActivity.saveSchool(region);
            }
        });
        school_recycler_view.setAdapter(schoolAdapter);
        Log.i("school", "onCreateView");
        return view;
    }

    /**
     * Replaces the rows in place and refreshes the whole list. It uses fields created in
     * onCreateView, so it can only run after the view exists.
     */
    public void setDataResouces(List<Region> datas) {
        dataResouces.clear();
        dataResouces.addAll(datas);
        schoolAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changes made through it are not shown until the adapter
     * is notified.
     */
    public List<Region> getDataResouces() {
        return dataResouces;
    }

    /**
     * The key is a character code such as 'A'. When no row matches, the adapter returns -1 and the
     * list stays where it is.
     */
    public void setPositionForSection(int key) {
        int position = schoolAdapter.getPositionForSection(key);
        if (position != -1) {
            school_recycler_view.scrollToPosition(position);
        }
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
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
