/*
 * Lets the user choose up to three nested exam-point levels, plus difficulty, question count and a
 * question-collection filter, then starts ExamTrainActivity with those choices. init reads the
 * subject from the arguments and restores saved positions through loadFilter and PointCacheFilter.
 * It then fills the point tree from an offline cache, falling back to RequestTask, which
 * downloads, binds and caches the tree. Each point choice in showFilterDialog rebuilds the lower
 * levels through setPointSelect, and goPointFilter packs the chosen keys into ExamArgs and writes
 * the positions back with savePointFilter. pointBeanList, mPointCacheFilter and offlinePoint are
 * shared by these steps, so init sets them before any dialog or request callback reads them.
 */
package zennelix.app.ystudy.exam;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nightonke.boommenu.Util;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DDictionary;
import zennelix.app.datebase.DOffline_QuesPoint;
import zennelix.app.entity.Dictionary;
import zennelix.app.entity.ExamArgs;
import zennelix.app.entity.KeyValue;
import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.WebClient;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.quesfilter.PointBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamFilterPointFragment extends FragmentBase
{
    /**
     * Key under which the point-filter positions are nested in the stored JSON record;
     * savePointFilter replaces only this key and PUN, leaving the record's other keys in place.
     */
    private final String BY_POINT = "ByPoint";
    /**
     * Key for the filter-type marker, which savePointFilter sets to 3 on each save.
     */
    private final String PUN = "FilterType";
    private View view;
    private ExamItemLayout ques_exam_item_layout;
    private ExamItemView point1, point2, point3, difficult, count, tiji;
    private TextView more;
    private int subjectID = 0;
    private String subjectEN = "";

    /**
     * Saved positions restored by loadFilter; it must be non-null before the setContent calls in
     * init and before bindingPoints, since both read its fields.
     */
    private PointCacheFilter mPointCacheFilter;

    /**
     * The dictionary row the saved filter came from; when non-null, savePointFilter updates this
     * row by ID instead of adding a new one.
     */
    private Dictionary cacheFilterDict;
    private float mul;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_exam_ques_point, null);
        init();
        setSkin();
        return view;
    }

    public void setSkin()
    {
    }

    private void init()
    {
        ques_exam_item_layout = (ExamItemLayout) view.findViewById(R.id.ques_exam_item_layout);

        point1 = (ExamItemView) view.findViewById(R.id.ques_exam_point1);
        point2 = (ExamItemView) view.findViewById(R.id.ques_exam_point2);
        point3 = (ExamItemView) view.findViewById(R.id.ques_exam_point3);

        difficult = (ExamItemView) view.findViewById(R.id.ques_exam_difficult);
        count = (ExamItemView) view.findViewById(R.id.ques_exam_count);
        tiji = (ExamItemView) view.findViewById(R.id.ques_exam_tiji);
        more = (TextView) view.findViewById(R.id.ques_exam_more);

        more.setOnClickListener(onClickListener);
        point1.setOnClickListener(onClickListener);
        point2.setOnClickListener(onClickListener);
        point3.setOnClickListener(onClickListener);

        difficult.setDataList(getDifficultList());
        count.setDataList(getCountList());
        tiji.setDataList(getTiJiList());

        difficult.setOnClickListener(onClickListener);
        count.setOnClickListener(onClickListener);
        tiji.setOnClickListener(onClickListener);

        // Both arguments are required: getArguments() must be non-null and subject_en must name a
        // subject SubjectBase resolves, because its Id is read directly.
        subjectEN = this.getArguments().getString("subject_en");
        subjectID = SubjectBase.GetSubject(subjectEN).Id;
        mul = this.getArguments().getFloat("mul");

        ques_exam_item_layout.setMul(mul);

        // Runs before the setContent calls below and before bindingPoints, which take their
        // starting positions from mPointCacheFilter.
        loadFilter();

        difficult.setContent(mPointCacheFilter.difficult);
        count.setContent(mPointCacheFilter.count);
        tiji.setContent(mPointCacheFilter.tiji);
        // The stored flag records whether the three extra filters were expanded; when it is false
        // they are hidden, and when it is true only the toggle's label and arrow change.
        if (sphelper.getBoolean("ExamFilterPointFragment", false))
        {
            more.setText("");
            more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.exam_arrow_up, 0);
        }
        else
        {
            difficult.setVisibility(View.GONE);
            count.setVisibility(View.GONE);
            tiji.setVisibility(View.GONE);
        }
        // Created before the try so that RequestTask.onPostExecute can write the downloaded tree
        // into it.
        offlinePoint = new DOffline_QuesPoint(global.User.UserID);

        // Any exception, whether from GetPoint, from parsing the cached JSON or from indexing the
        // tree with saved positions, falls through to a network fetch behind a loading dialog.
        try
        {
            bindingPoints(offlinePoint.GetPoint(subjectID));
        }
        catch (Exception e)
        {
            this.Loading("", "请稍候", true);
            new RequestTask().execute();//执行异步任务
        }
    }

    /**
     * Point and filter items open a selection dialog; the toggle view shows or hides the three
     * extra filters and stores the new state under the same preference key init reads.
     */
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        @Instrumented
        public void onClick(View v)
        {
            VdsAgent.onClick(this, v);
            if (v instanceof ExamItemView)
            {
                showFilterDialog((ExamItemView) v);
            }
            else if (v.getId() == R.id.ques_exam_more)
            {
                if (difficult.getVisibility() == View.VISIBLE)
                {
                    more.setText("更多");
                    more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.exam_arrow, 0);
                    difficult.setVisibility(View.GONE);
                    count.setVisibility(View.GONE);
                    tiji.setVisibility(View.GONE);

                    sphelper.setBoolean("ExamFilterPointFragment", false);
                }
                else
                {
                    more.setText("");
                    more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.exam_arrow_up, 0);
                    difficult.setVisibility(View.VISIBLE);
                    count.setVisibility(View.VISIBLE);
                    tiji.setVisibility(View.VISIBLE);
                    sphelper.setBoolean("ExamFilterPointFragment", true);
                }
            }
        }
    };

    /**
     * Shows a list dialog of the item's entries with its current position passed to the adapter;
     * the adapter's callback returns the chosen position, which becomes the item's content. An
     * item with no entries, such as point2 or point3 before the tree is bound, opens nothing.
     */
    private void showFilterDialog(final ExamItemView examItemView)
    {
        if (examItemView.getDataList().isEmpty())
        {
            return;
        }
        final Dialog dialog = new Dialog(getActivity(), R.style.myDialogTheme);
        LinearLayout view = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_exam_question, null);
        ListView listView = (ListView) view.findViewById(R.id.exam_question_list);
        listView.setAdapter(new ExamQuestionAdapter(getActivity(), examItemView.getPosition(), examItemView.getDataList(), new IActionListener<KeyValue<String, String>>()
        {

            @Override
            public void doAction(View v, KeyValue<String, String> model, Object result)
            {
                dialog.dismiss();

                // result carries the chosen position as text, while model is the chosen entry
                // itself.
                examItemView.setContent(Integer.parseInt(result.toString()));

                switch (examItemView.getId())
                {
                    // A new level-one choice invalidates both lower levels, so point2 is refilled
                    // from the new level-one children with its leading "all" entry selected.
                    case R.id.ques_exam_point1:
                        point2.clear();
                        point3.clear(true);
                        List<PointBean> childrens;
                        if (pointBeanList != null && pointBeanList.size() > 0)
                        {
                            childrens = pointBeanList.get(point1.getPosition()).Childrens;
                            if (childrens != null && childrens.size() > 0 && point1.getKey() != "00000000-0000-0000-0000-000000000000")
                            {
                                setPointSelect(point2, childrens, 0);
                                if (point2.getKey() != "00000000-0000-0000-0000-000000000000")
                                {
                                    childrens = childrens.get(0).Childrens;
                                    if (childrens != null && childrens.size() > 0)
                                    {
                                        setPointSelect(point3, childrens, 0);
                                        point3.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        break;
                    // A new level-two choice keeps level one and refills level three from the
                    // selected level-two child.
                    case R.id.ques_exam_point2:
                        point3.clear(true);
                        if (pointBeanList != null && pointBeanList.size() > 0)
                        {
                            childrens = pointBeanList.get(point1.getPosition()).Childrens;
                            if (childrens != null && childrens.size() > 0 && point1.getKey() != "00000000-0000-0000-0000-000000000000" && point2.getKey() != "00000000-0000-0000-0000-000000000000")
                            {
                                // The position is reduced by one because setPointSelect puts the
                                // "all" entry at index 0 of point2's list; position 3 maps to
                                // childrens.get(2).
                                childrens = childrens.get(point2.getPosition() - 1).Childrens;
                                if (childrens != null && childrens.size() > 0)
                                {
                                    setPointSelect(point3, childrens, 0);
                                    point3.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                    case R.id.ques_exam_count:
                        // Only a warning: a count below 10, which here is only the "5" entry, is
                        // still accepted.
                        if (Integer.parseInt(model.Value) < 10)
                        {
                            ShowLongToast("亲亲，训练题量不足10题是没有优点奖励的哦！");
                        }
                }
            }
        }));
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Lists longer than 10 entries get a fixed 340dp height so the list scrolls instead of the
        // dialog growing; shorter lists wrap their content.
        if (examItemView.getDataList().size() > 10)
        {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = (int) Util.getInstance().dp2px(340);
        }
        else
        {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        dialog.getWindow().setAttributes(layoutParams);

        if (!(dialog instanceof Dialog))
        {
            dialog.show();
        }
        else
        {
            VdsAgent.showDialog(dialog);
        }
    }

    /**
     * Reads the type-15 dictionary row for this user and subject and extracts its ByPoint object.
     * A missing row, unparseable JSON or a missing ByPoint key all leave default filters, so every
     * position starts at 0.
     */
    private void loadFilter()
    {
        DDictionary dictionary = new DDictionary();
        List<Dictionary> list = dictionary.Get(global.User.UserID, 15, subjectID);
        if (list.size() > 0)
        {
            try
            {
                cacheFilterDict = list.get(0);
                mPointCacheFilter = PointCacheFilter.createFromJson(new JSONObject(cacheFilterDict.StringValue).getJSONObject(BY_POINT));
            }
            catch (Exception e)
            {
                mPointCacheFilter = new PointCacheFilter();
            }
        }
        else
        {
            mPointCacheFilter = new PointCacheFilter();
        }
    }

    private DOffline_QuesPoint offlinePoint;
    private List<PointBean> pointBeanList;

    /**
     * Parses a JSON array of top-level points, fills point1 and cascades the saved positions down
     * to point2 and point3. It throws on unparseable input, and with an index error when a saved
     * position exceeds the current tree; both callers catch this.
     */
    private void bindingPoints(String pointString) throws Exception
    {
        // Cleared first so that a branch with no third level leaves point3 empty rather than
        // showing the previous list.
        point3.clear(true);
        pointBeanList = new ArrayList<PointBean>();
        JSONArray jsonArray = new JSONArray(pointString);
        for (int i = 0; i < jsonArray.length(); i++)
        {
            pointBeanList.add(PointBean.createFromJson(jsonArray.optJSONObject(i), 0, null));
        }
        List<PointBean> childrens;
        if (pointBeanList != null && pointBeanList.size() > 0)
        {
            setPointSelect(point1, pointBeanList, mPointCacheFilter.leve1);
            // leve1 indexes pointBeanList directly because point1's list has no "all" entry, while
            // leve2 below is shifted by one.
            childrens = pointBeanList.get(mPointCacheFilter.leve1).Childrens;
            if (childrens != null && childrens.size() > 0 && point1.getKey() != "00000000-0000-0000-0000-000000000000")
            {
                setPointSelect(point2, childrens, mPointCacheFilter.leve2);
                if (point2.getKey() != "00000000-0000-0000-0000-000000000000")
                {
                    childrens = childrens.get(mPointCacheFilter.leve2 - 1).Childrens;
                    if (childrens != null && childrens.size() > 0)
                    {
                        setPointSelect(point3, childrens, mPointCacheFilter.leve3);
                        point3.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    //填充考点选项并选中指定位置，二、三级考点前加“全部”
    private void setPointSelect(ExamItemView item, List<PointBean> childrens, int pos)
    {
        if (childrens == null || childrens.size() < 0)
        {
            return;
        }
        // For levels two and three the leading "all" entry shifts every child one place, so
        // position p in those lists refers to childrens.get(p - 1), and position 0 means no
        // specific point.
        ArrayList<KeyValue<String, String>> dataList = new ArrayList<KeyValue<String, String>>();
        if (item == point2 || item == point3)
        {
            dataList.add(new KeyValue("00000000-0000-0000-0000-000000000000", "全部"));
        }
        for (PointBean bean : childrens)
        {
            dataList.add(new KeyValue(bean.No, bean.Name));
        }
        item.setDataList(dataList);
        item.setContent(pos);
    }

    /**
     * Builds ExamArgs from the current choices, starts ExamTrainActivity, then saves the
     * positions. The key of an "all" entry becomes an empty string, and when all three levels are
     * empty nothing starts.
     */
    public void goPointFilter()
    {
        String p1 = point1.getKey(), p2 = point2.getKey(), p3 = point3.getKey();
        if ("00000000-0000-0000-0000-000000000000".equals(p1))
        {
            p1 = "";
        }
        if ("00000000-0000-0000-0000-000000000000".equals(p2))
        {
            p2 = "";
        }
        if ("00000000-0000-0000-0000-000000000000".equals(p3))
        {
            p3 = "";
        }
        String all = p1 + p2 + p3;
        if (all.length() < 1)
        {
            ShowToast("请选择考点");
            return;
        }
        // When level three is chosen, only the most specific level is sent: p1 "A", p2 "B", p3 "C"
        // sends only p3, while p1 "A", p2 "B" with p3 empty sends both p1 and p2.
        if (p3.length() > 0)
        {
            p1 = "";
            p2 = "";
        }
        Bundle bundle = new Bundle();
        ExamArgs ep = new ExamArgs(subjectEN);
        ep.tp = "2";
        ep.p1 = p1;
        ep.p2 = p2;
        ep.p3 = p3;
        // The count and difficulty keys are passed on as they are, for example "10" for ten
        // questions.
        ep.q1 = count.getKey();
        ep.dg = difficult.getKey();

        // The collection key sets at most one boolean flag; the first entry, whose key is empty,
        // sets none.
        if (tiji.getKey().equals("&sc="))
        {
            ep.sc = "true";
        }
        else if (tiji.getKey().equals("&gc="))
        {
            ep.gc = "true";
        }
        else if (tiji.getKey().equals("&rc="))
        {
            ep.rc = "true";
        }
        else if (tiji.getKey().equals("&yc="))
        {
            ep.yc = "true";
        }
        else if (tiji.getKey().equals("&ec="))
        {
            ep.ec = "true";
        }

        bundle.putString("ea", ep.toJson().toString());
        Intent intent = new Intent(getActivity(), ExamTrainActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // Saving runs after startActivity has been called, so the positions stored are the ones
        // just used to start training.
        savePointFilter();
    }

    /**
     * Rewrites the stored record for this user and subject. Keys other than ByPoint and FilterType
     * in an existing record are kept; those two are replaced with the current positions and the
     * marker 3.
     */
    private void savePointFilter()
    {
        DDictionary dDictionary = new DDictionary();
        List<Dictionary> qfs = dDictionary.Get(global.User.UserID, 15, subjectID);
        JSONObject saveJsonObject = new JSONObject();
        if (qfs.size() > 0)
        {
            cacheFilterDict = qfs.get(0);
            try
            {
                // If parsing throws, saveJsonObject stays the empty object created above, so the
                // old content is replaced rather than merged.
                saveJsonObject = new JSONObject(cacheFilterDict.StringValue);
                saveJsonObject.remove(BY_POINT);
                saveJsonObject.remove(PUN);
            }
            catch (Exception e)
            {
            }
        }
        // 保存到本地数据库
        try
        {
            JSONObject jsonObject = new JSONObject();
            // Positions are stored, not keys. A restore after the point tree changes can select a
            // different point or go out of range, and the latter triggers a refetch in init. Count
            // is not written here.
            jsonObject.put("PLV1", point1.getPosition());
            jsonObject.put("PLV2", point2.getPosition());
            jsonObject.put("PLV3", point3.getPosition());
            jsonObject.put("Tiji", tiji.getPosition());
            jsonObject.put("Difficult", difficult.getPosition());
            saveJsonObject.put(PUN, 3);
            saveJsonObject.putOpt(BY_POINT, jsonObject);
            // cacheFilterDict may also have been set earlier by loadFilter; in either case an
            // existing row is updated instead of a duplicate being added.
            if (cacheFilterDict != null)
            {
                dDictionary.UpdateStringValue(cacheFilterDict.ID, saveJsonObject.toString());
            }
            else
            {
                Dictionary dict = new Dictionary();
                dict.NumKey = subjectID;
                dict.StringValue = saveJsonObject.toString();
                dDictionary.Add(global.User.UserID, 15, dict);
            }
        }
        catch (Exception e1)
        {
            LogHelper.Debug("保存考点筛选设置", e1);
        }
    }

    private static List<KeyValue<String, String>> getTypeList()
    {
        List<KeyValue<String, String>> dataList = new ArrayList<KeyValue<String, String>>();
        dataList.add(new KeyValue("0", "全部"));
        dataList.add(new KeyValue("1", "选择题"));
        dataList.add(new KeyValue("2", "填空题"));
        dataList.add(new KeyValue("9", "解答题"));
        return dataList;
    }

    /**
     * Entry keys become ExamArgs.q1, and entry values are parsed for the low-count warning in
     * showFilterDialog.
     */
    private static List<KeyValue<String, String>> getCountList()
    {
        List<KeyValue<String, String>> dataList = new ArrayList<KeyValue<String, String>>();
        dataList.add(new KeyValue("5", "5"));
        dataList.add(new KeyValue("10", "10"));
        dataList.add(new KeyValue("15", "15"));
        dataList.add(new KeyValue("20", "20"));
        return dataList;
    }

    /**
     * Entry keys become ExamArgs.dg, and the saved position is restored through the Difficult
     * field.
     */
    private static List<KeyValue<String, String>> getDifficultList()
    {
        ArrayList<KeyValue<String, String>> dataList = new ArrayList<KeyValue<String, String>>();
        dataList.add(new KeyValue("0", "不限"));
        dataList.add(new KeyValue("1", "基础题"));
        dataList.add(new KeyValue("2", "中档题"));
        dataList.add(new KeyValue("3", "难题"));
        return dataList;
    }

    /**
     * goPointFilter matches these keys to choose one collection flag.
     */
    private static List<KeyValue<String, String>> getTiJiList()
    {
        List<KeyValue<String, String>> dataList = new ArrayList<KeyValue<String, String>>();
        dataList.add(new KeyValue("", "全部"));
        dataList.add(new KeyValue("&sc=", "真题集"));
        dataList.add(new KeyValue("&gc=", "好题集"));
        dataList.add(new KeyValue("&rc=", "常考题"));
        dataList.add(new KeyValue("&yc=", "压轴题"));
        dataList.add(new KeyValue("&ec=", "易错题"));
        return dataList;
    }

    /**
     * Saved positions of each item. count is never restored and always starts at 0, so the count
     * item opens on its first entry.
     */
    static class PointCacheFilter
    {
        public int count;
        public int difficult;
        public int tiji;
        public int leve1;
        public int leve2;
        public int leve3;

        public static PointCacheFilter createFromJson(JSONObject pcf)
        {
            PointCacheFilter pcfnew = new PointCacheFilter();
            pcfnew.leve1 = pcf.optInt("PLV1");
            pcfnew.leve2 = pcf.optInt("PLV2");
            pcfnew.leve3 = pcf.optInt("PLV3");
            pcfnew.tiji = pcf.optInt("Tiji");
            pcfnew.count = 0;
            pcfnew.difficult = pcf.optInt("Difficult");
            // optInt yields 0 for missing or non-numeric values and negatives are clamped to 0, so
            // every field is a non-negative index; upper bounds are not checked here.
            pcfnew.leve1 = pcfnew.leve1 > 0 ? pcfnew.leve1 : 0;
            pcfnew.leve2 = pcfnew.leve2 > 0 ? pcfnew.leve2 : 0;
            pcfnew.leve3 = pcfnew.leve3 > 0 ? pcfnew.leve3 : 0;
            pcfnew.tiji = pcfnew.tiji > 0 ? pcfnew.tiji : 0;
            pcfnew.difficult = pcfnew.difficult > 0 ? pcfnew.difficult : 0;
            return pcfnew;
        }
    }

    /**
     * Downloads the subject's point tree on a background thread and binds it on the UI thread.
     */
    class RequestTask extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // Any download failure is logged and leaves this empty string, which bindingPoints
            // cannot parse, so onPostExecute shows its error toast.
            String rv = "";
            try
            {
                WebClient wc = new WebClient("https://api.example-study.example/v1/" + subjectEN + "/point?tp=0");
                Helper.RequestAuz(wc);
                rv = wc.Download2String();
            }
            catch (Exception ee)
            {
                LogHelper.Debug("按考点筛选试题", ee);
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // The loading dialog opened in init is dismissed before binding, whether or not
            // binding succeeds.
            LoadingDismiss();
            try
            {
                // Binding before caching means only a response that parses and binds is written to
                // offlinePoint.
                bindingPoints(result);
                offlinePoint.Add(subjectID, result);
            }
            catch (Exception e)
            {
                ShowToast("获取考点异常，请刷新重试");
                LogHelper.Debug("试题筛选", e, new String[]{"请求返回内容=" + result});
            }
        }
    }
}
