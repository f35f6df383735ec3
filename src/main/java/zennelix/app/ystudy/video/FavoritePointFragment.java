/*
 * Lists one subject's saved knowledge points for the current user from the local DKnowledge store,
 * and lets the user open or delete each one. The subject comes from the "subject" argument set by
 * FavoritePointActivity, with math as the fallback. loadingData reloads the list on every onResume
 * and on pull-to-refresh. Deletions go to the store and to the adapter together, after a confirm
 * dialog.
 */
package zennelix.app.ystudy.video;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zennelix.app.datebase.DKnowledge;
import zennelix.app.entity.Knowledge;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;
import zennelix.app.ui.adapter.ADP_Ques_Fav;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerView;

public class FavoritePointFragment extends FragmentBase {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ADP_Ques_Fav adapter;
    private LoadMoreRecyclerView loadMoreRecyclerView;
    private Subject subject;
    private DKnowledge dKnowledge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run before setSkin, because setSkin uses the adapter that init creates.
        baseView = inflater.inflate(R.layout.fragment_point_fav_filter, null);
        init();
        setSkin();
        return baseView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made to the store while this fragment was not
        // in front.
        loadingData();
    }

    private void loadingData() {
        // The spinner is stopped at once because dKnowledge.Get below hands back its result
        // directly, not in the background.
        swipeRefreshLayout.setRefreshing(false);
        adapter.setFooterVisiable(false);
        adapter.setData(dKnowledge.Get(subject.Id));
        loadMoreRecyclerView.reset();
    }

    public void setSkin() {
        adapter.notifyDataSetChanged();
    }

    private void init() {
        // An unknown or missing subject name falls back to math, so later code can read subject.Id
        // and subject.EName.
        subject = SubjectBase.GetSubject(getArguments().getString("subject"));
        if (subject == null)
            subject = SubjectBase.GetSubject("math");
        dKnowledge = new DKnowledge(global.User.UserID);
        swipeRefreshLayout = (SwipeRefreshLayout) baseView.findViewById(R.id.point_fav_swipe_layout);
        swipeRefreshLayout.setScrollbarFadingEnabled(true);
        swipeRefreshLayout.setColorSchemeColors(0x994CAF50, 0xBB4CAF50, 0xDD4CAF50, 0xFF4CAF50);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadingData();
            }
        });
        loadMoreRecyclerView = (LoadMoreRecyclerView) baseView.findViewById(R.id.point_fav_recycler_view);
        loadMoreRecyclerView.setHasFixedSize(true);
        loadMoreRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadMoreRecyclerView.setDivider(1);
        adapter = new ADP_Ques_Fav(getActivity(), new IActionListener<Knowledge>() {
            @Override
            public void doAction(View view, Knowledge model, Object args) {
                switch (view.getId()) {
                    case R.id.ques_fav_del:
                        ShowDel(model);
                        break;
                    case R.id.ques_fav_root:
                        // For root clicks, args is a boolean: true opens the delete confirm, false
                        // opens the point in TPointActivity with its number and subject name.
                        boolean b = (boolean) args;
                        if (b) {
                            ShowDel(model);
                        } else {
                            edata = new Bundle();
                            edata.putString("no", model.No);
                            edata.putString("s", subject.EName);
                            SwitchView(TPointActivity.class, edata);
                        }
                        break;
                }
            }
        });
        loadMoreRecyclerView.setAdapter(adapter);
    }

    private void ShowDel(final Knowledge knowledge) {
        Alert("删除考点", "确定删除当前考点？", "取消", "确定", true, true, new IActionListener<Dialog>() {
            @Override
            public void doAction(View view, Dialog model, Object args) {
                model.dismiss();
            }
        }, new IActionListener<Dialog>() {
            @Override
            public void doAction(View view, Dialog model, Object args) {
                // The point is deleted from the store first, and then from the adapter's list, so
                // the two stay in step.
                dKnowledge.Delete(knowledge.No, knowledge.Subject);
                // The index is taken before removal, because after remove indexOf would return -1
                // and notifyItemRemoved would get a wrong position.
                int position = adapter.getData().indexOf(knowledge);
                adapter.getData().remove(knowledge);
                adapter.notifyItemRemoved(position);
                model.dismiss();
            }
        });
    }
}
