/*
 * Loads the point tree for one subject and shows it through PointVideoAdapter, reading the tree
 * first from a per-user offline cache and otherwise downloading it with RequestTask. bindingPoints
 * parses the JSON array into root PointBeans, stores downloaded JSON in the cache, and installs a
 * new adapter. Its listener opens TPointActivity for level-2 points and QuesScanActivity for other
 * leaves. doSearch forwards to the adapter once one exists.
 */
package zennelix.app.ystudy.video;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DOffline_QuesPoint;
import zennelix.app.entity.QuesScanWhere;
import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.widget.DividerItemDecoration;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.quesfilter.PointBean;
import zennelix.app.ystudy.quesfilter.QuesScanActivity;

import org.json.JSONArray;

public class PointVideoFragment extends FragmentBase {

    private View rootView;
    private RecyclerView point_video_recycler_view;
    private PointVideoAdapter adapter;
    private int subjectID = 0;
    private String subjectEN = "";
    private Bundle pdata;
    private DOffline_QuesPoint offlinePoint;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ques_point_video, null);
        init();
        setSkin();
        return rootView;
    }

    public void setSkin(){
    }

    private void init() {
        point_video_recycler_view = (RecyclerView) rootView.findViewById(R.id.point_video_recycler_view);
        point_video_recycler_view.setHasFixedSize(true);
        point_video_recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        point_video_recycler_view.addItemDecoration(new DividerItemDecoration(getActivity(),LinearLayoutManager.VERTICAL));
        pdata=getArguments();

        // A missing or empty subject argument falls back to "math", and the subject id used as the
        // cache key is derived from it.
        subjectEN = pdata.getString("subject");
        if (StringHelper.IsEmpty(subjectEN)) {
            subjectEN = "math";
        }

        subjectID = SubjectBase.GetSubject(subjectEN).Id;

        offlinePoint=new DOffline_QuesPoint(global.User.UserID);

        try {
            String pointJson= offlinePoint.GetPoint(subjectID);
            // Cached text that is not a JSON array is treated as absent: the exception sends
            // control to the catch block, which shows a loading dialog and downloads the tree
            // instead.
            if(!pointJson.startsWith("[")){
                throw new Exception("");
            }
            bindingPoints(pointJson,false);
        }
        catch (Exception e){
            Loading("", "请稍候", true);
            new RequestTask().execute("");
        }
    }

    /**
     * Before the first bindingPoints call adapter is still null; the exception is swallowed and
     * that search is simply dropped.
     */
    public void doSearch(String keyword){
        try{
            adapter.dosearch(keyword);
        }
        catch (Exception e){

        }
    }

    private void bindingPoints(String pointJson,boolean isDown) throws Exception {

        List<PointBean> dataResource = new ArrayList<PointBean>();

        // Parsing runs before caching, so a response that is not a valid JSON array throws here
        // and never reaches the offline store.
        JSONArray datas = new JSONArray(pointJson);
        for (int i = 0; i < datas.length(); i++) {
            // Each array element becomes a root at level 0 with no parent.
            dataResource.add(PointBean.createFromJson(datas.optJSONObject(i),0,null));
        }
        if(isDown) {
            offlinePoint.Add(subjectID, pointJson);
        }
        adapter = new PointVideoAdapter(getActivity(),dataResource, new IActionListener<PointBean>() {
            @Override
            public void doAction(View v, PointBean model,Object obj) {
                if (model.level == 2) {
                    boolean isOut = true;
                    StringBuilder sst = new StringBuilder();
                    // Joins the No of the tapped point and of every sibling after it, separated by
                    // semicolons. For siblings A, B, C, D, tapping B gives "B;C;D".
                    for (int i = 0; i < model.parent.Childrens.size(); i++) {
                        PointBean child = model.parent.Childrens.get(i);
                        if (child == model) {
                            isOut = false;
                        }
                        if (!isOut) {
                            if (i == model.parent.Childrens.size() - 1) {
                                sst.append(child.No);
                            } else {
                                sst.append(child.No + ";");
                            }
                        }
                    }
                    Bundle data=new Bundle();
                    // Falls back to the point's own No when nothing was collected, which happens
                    // only if the point is missing from its parent's children.
                    data.putString("no", sst.length() > 0 ? sst.toString() : model.No);
                    data.putString("s", subjectEN);
                    SwitchView(TPointActivity.class,data);
                } else {

                    //设置参数
                    QuesScanWhere where = new QuesScanWhere();
                    where.tp = "2";
                    where.p1 = "";
                    where.p2 = "";
                    where.p3=model.No;
                    where.ct = "0";
                    where.tj = "&sc=&gc=&rc=&yc=&ec=";
                    where.subject =subjectEN;

                    Bundle data=new Bundle();
                    data.putString("where",where.Json().toString());
                    SwitchView(QuesScanActivity.class,data);
                }
            }

        });
        point_video_recycler_view.setAdapter(adapter);
    }

    class RequestTask extends AsyncTask<String, Integer, String> {// Params,
        // Progress,Result

        @Override
        protected String doInBackground(String... params) {

            // If the download fails the empty string is returned, and bindingPoints then fails to
            // parse it, so the user sees the retry toast.
            String rv = "";
            try {
                WebClient wc = new WebClient("https://api.edu.example/v1/" + subjectEN + "/point?tp=0");
                Helper.RequestAuz(wc);
                rv = wc.Download2String();

            } catch (Exception ex) {
                LogHelper.Debug("按考点筛选试题", ex);
            }

            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the dialog is dismissed before the result is bound to the
            // list.
            LoadingDismiss();
            try {
                bindingPoints(result,true);
            } catch (Exception ex) {
                ShowToast("获取考点异常，请刷新重试");
                LogHelper.Debug("试题筛选8", ex, new String[]{"请求返回内容=" + result});
            }
        }
    }
}
