/*
 * Builds a question filter screen where the user picks a knowledge point in up to three nested
 * levels, plus question type, difficulty and question set, then opens QuesScanActivity with those
 * choices. The point tree comes from the local offline store, or from the web through RequestTask
 * if that read fails, and bindingPoints fills the three ExamItemView pickers from it. Picker
 * positions are read from and written back to a per-user, per-subject dictionary row, so
 * loadFilter must run before the pickers are filled, and goPointFilter saves the current positions
 * after navigating. The expand or collapse state of the extra pickers is kept in sphelper.
 */
package zennelix.app.ystudy.quesfilter;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import zennelix.app.entity.KeyValue;
import zennelix.app.entity.QuesScanWhere;
import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.WebClient;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.exam.ExamItemLayout;
import zennelix.app.ystudy.exam.ExamItemView;
import zennelix.app.ystudy.exam.ExamQuestionAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuesPointFilterFragment extends FragmentBase {

    /**
     * Key of the nested object in the cached dictionary JSON that holds the saved picker
     * positions, read by loadFilter and rewritten by savePointFilter.
     */
    private final String BY_POINT = "ByPoint";
    /**
     * Key in the same cached JSON that savePointFilter sets to 2 each time it saves.
     */
    private final String PUN = "FilterType";

    private int subjectID = 0;
    private String subjectEN = "";
    /**
     * Dictionary row last read for this user and subject; savePointFilter updates it when it is
     * non-null and otherwise inserts a new row.
     */
    private Dictionary cacheFilterDict;
    /**
     * Saved picker positions, set by loadFilter and never null once init has called it, because
     * every path assigns at least a default instance.
     */
    private PointCacheFilter mPointCacheFilter;

    private View view;
    private ExamItemLayout ques_exam_item_layout;
    private ExamItemView point1;
    private ExamItemView point2;
    private ExamItemView point3;
    private ExamItemView type;
    private ExamItemView difficult;
    private ExamItemView tiji;
    private TextView more;
    /**
     * Read from the fragment arguments and passed on to the ExamItemLayout.
     */
    private float mul;

    /**
     * Top-level point tree; each PointBean carries its own Childrens list, which feeds point2 and
     * then point3.
     */
    private List<PointBean> pointBeanList;
    private DOffline_QuesPoint offlinePoint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a null parent, so the layout root gets no parent layout params.
        view = inflater.inflate(R.layout.fragment_point_filter, null);
        init();
        setSkin();
        return view;
    }

    public void setSkin() {

    }

    /**
     * The pickers must be found and given their fixed lists before loadFilter, because the saved
     * positions are then applied to them with setContent.
     */
    private void init() {
        ques_exam_item_layout = (ExamItemLayout) view.findViewById(R.id.ques_exam_item_layout);
        point1 = (ExamItemView) view.findViewById(R.id.ques_exam_point1);
        point2 = (ExamItemView) view.findViewById(R.id.ques_exam_point2);
        point3 = (ExamItemView) view.findViewById(R.id.ques_exam_point3);
        type = (ExamItemView) view.findViewById(R.id.ques_exam_type);
        difficult = (ExamItemView) view.findViewById(R.id.ques_exam_difficult);
        tiji = (ExamItemView) view.findViewById(R.id.ques_exam_tiji);
        more = (TextView) view.findViewById(R.id.ques_exam_more);


        more.setOnClickListener(onClickListener);
        point1.setOnClickListener(onClickListener);
        point2.setOnClickListener(onClickListener);
        point3.setOnClickListener(onClickListener);

        type.setDataList(getTypeList());
        difficult.setDataList(getDifficultList());
        tiji.setDataList(getTiJiList());
        type.setOnClickListener(onClickListener);
        difficult.setOnClickListener(onClickListener);
        tiji.setOnClickListener(onClickListener);

        /************** 初始化 **************/
        subjectEN = getArguments().getString("subject_en");
        if (TextUtils.isEmpty(subjectEN)) {
            subjectEN = "math";
        }
        // A missing subject falls back to "math" before the lookup, so GetSubject always gets a
        // non-empty code.
        subjectID = SubjectBase.GetSubject(subjectEN).Id;

        mul = getArguments().getFloat("mul");
        ques_exam_item_layout.setMul(mul);
        loadFilter();

        // These positions index the fixed lists set above; a row with no saved values gives 0, the
        // first entry of each list.
        type.setContent(mPointCacheFilter.cate);
        difficult.setContent(mPointCacheFilter.difficult);
        tiji.setContent(mPointCacheFilter.tiji);


        /************** 更多显示隐藏 **************/
        if (sphelper.getBoolean("QuesPointFilterFragment", true)) {
            more.setText("");
            more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.exam_arrow_up, 0);
        } else {
            type.setVisibility(View.GONE);
            difficult.setVisibility(View.GONE);
            tiji.setVisibility(View.GONE);
        }

        /************** 获取考点 **************/
        offlinePoint = new DOffline_QuesPoint(global.User.UserID);
        try {
            bindingPoints(offlinePoint.GetPoint(subjectID));
        } catch (Exception e) {
            this.Loading("", "请稍候", true);
            new RequestTask().execute();
        }
    }


    /**
     * Shows a dialog listing the picker's entries; picking one closes the dialog, moves the picker
     * to that position and, for the point pickers, rebuilds the levels below it.
     */
    private void showFilterDialog(final ExamItemView examItemView) {
        // A picker with no entries opens nothing, which covers point pickers whose level has not
        // been filled yet.
        if (examItemView.getDataList().isEmpty()) return;
        final Dialog dialog = new Dialog(getActivity(), R.style.myDialogTheme);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.dialog_exam_question, null);
        ListView listView = (ListView) view.findViewById(R.id.exam_question_list);
        listView.setAdapter(new ExamQuestionAdapter(getActivity(), examItemView.getPosition(), examItemView.getDataList(), new IActionListener<KeyValue<String, String>>() {
            @Override
            public void doAction(View v, KeyValue<String, String> model, Object args) {
                dialog.dismiss();
                // args carries the chosen row index as text, so it is parsed back to an int
                // position.
                examItemView.setContent(Integer.parseInt(args.toString()));

                switch (examItemView.getId()) {
                    // A new level-1 choice makes the old level-2 and level-3 choices invalid, so
                    // both are cleared before point2 is refilled from the chosen branch.
                    case R.id.ques_exam_point1:
                        point2.clear();
                        point3.clear(true);

                        List<PointBean> childrens = pointBeanList;
                        if (childrens == null || childrens.size() <= 0) break;

                        // point1's list has no "all" entry, so its position indexes pointBeanList
                        // directly.
                        childrens = childrens.get(point1.getPosition()).Childrens;
                        if (childrens == null || childrens.size() <= 0 || point1.getKey() == "00000000-0000-0000-0000-000000000000")
                            break;

                        // point2 is reset to position 0, its "all" entry.
                        setPointSelect(point2, childrens, 0);
                        if (point2.getKey() == "00000000-0000-0000-0000-000000000000") break;

                        // Uses the first real child of the level-1 branch to fill point3.
                        childrens = childrens.get(0).Childrens;
                        if (childrens == null || childrens.size() <= 0)
                            break;

                        setPointSelect(point3, childrens, 0);
                        point3.setVisibility(View.VISIBLE);
                        break;
                    case R.id.ques_exam_point2:
                        // Only level 3 depends on point2, so point1 is left as it is.
                        point3.clear(true);

                        List<PointBean> childrenBeans = pointBeanList;
                        if (childrenBeans == null || childrenBeans.size() <= 0) break;

                        // Looks up the level-1 branch again from point1's current position to find
                        // the level-2 node just chosen.
                        childrenBeans = childrenBeans.get(point1.getPosition()).Childrens;
                        if (childrenBeans == null || childrenBeans.size() <= 0 || point1.getKey() == "00000000-0000-0000-0000-000000000000")
                            break;
                        if (point2.getKey() == "00000000-0000-0000-0000-000000000000") break;

                        // point2 list starts with the "all" entry, so shift by one
                        childrenBeans = childrenBeans.get(point2.getPosition() - 1).Childrens;
                        if (childrenBeans == null || childrenBeans.size() <= 0)
                            break;

                        setPointSelect(point3, childrenBeans, 0);
                        point3.setVisibility(View.VISIBLE);

                        break;
                    // Warns the user when the chosen count is below 10; the choice itself is still
                    // kept.
                    case R.id.ques_exam_count:
                        if (Integer.parseInt(model.Value) < 10) {
                            ShowLongToast("亲亲，训练题量不足10题是没有优点奖励的哦！");
                        }
                        break;
                    default:
                        break;
                }
            }
        }));
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Lists with more than 10 entries get a fixed 340 dp height so the ListView scrolls;
        // shorter lists wrap their content.
        if (examItemView.getDataList().size() > 10) {
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = (int) Util.getInstance().dp2px(340);
        } else {
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        dialog.getWindow().setAttributes(params);
        VdsAgent.showDialog(dialog);
    }

    /**
     * Shared by the "more" toggle and all six pickers; any ExamItemView opens its selection
     * dialog, and other views are checked by id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (v instanceof ExamItemView) {
                showFilterDialog((ExamItemView) v);
                return;
            }

            if (v.getId() == R.id.ques_exam_more) {
                // difficult stands in for all three extra pickers, since they are always shown or
                // hidden together.
                if (difficult.getVisibility() == View.VISIBLE) {
                    more.setText("更多");
                    more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.exam_arrow, 0);
                    type.setVisibility(View.GONE);
                    difficult.setVisibility(View.GONE);
                    tiji.setVisibility(View.GONE);
                    // Stores the collapsed state so init starts hidden next time.
                    sphelper.setBoolean("QuesPointFilterFragment", false);
                } else {
                    more.setText("");
                    more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.exam_arrow_up, 0);
                    type.setVisibility(View.VISIBLE);
                    difficult.setVisibility(View.VISIBLE);
                    tiji.setVisibility(View.VISIBLE);
                    sphelper.setBoolean("QuesPointFilterFragment", true);
                }
            }
        }
    };

    /**
     * Saved picker positions: three point levels plus type, question set, difficulty and count.
     */
    static class PointCacheFilter {
        public int leve1, leve2, leve3;
        public int cate;
        public int tiji;
        public int difficult;
        public int count;

        /**
         * optInt gives 0 for a missing or non-numeric field, and the clamps below turn any
         * negative value into 0, so every field ends up 0 or more.
         */
        public static PointCacheFilter createFromJson(JSONObject json) {
            PointCacheFilter bean = new PointCacheFilter();
            bean.leve1 = json.optInt("PLV1");
            bean.leve2 = json.optInt("PLV2");
            bean.leve3 = json.optInt("PLV3");
            bean.cate = json.optInt("Cate");
            bean.tiji = json.optInt("Tiji");
            bean.count = json.optInt("Count");
            bean.difficult = json.optInt("Difficult");

            bean.leve1 = bean.leve1 > 0 ? bean.leve1 : 0;
            bean.leve2 = bean.leve2 > 0 ? bean.leve2 : 0;
            bean.leve3 = bean.leve3 > 0 ? bean.leve3 : 0;
            bean.cate = bean.cate > 0 ? bean.cate : 0;
            bean.tiji = bean.tiji > 0 ? bean.tiji : 0;
            bean.count = bean.count > 0 ? bean.count : 0;
            bean.difficult = bean.difficult > 0 ? bean.difficult : 0;

            return bean;
        }
    }

    /**
     * Loads the saved positions for this user and subject from dictionary kind 2, which is the
     * same kind and key that savePointFilter writes.
     */
    private void loadFilter() {
        DDictionary dDictionary = new DDictionary();
        List<Dictionary> pointDicts = dDictionary.Get(global.User.UserID, 2, subjectID);
        if (pointDicts.size() > 0) {
            try {
                cacheFilterDict = pointDicts.get(0);
                // A row without the ByPoint object, or with text that is not valid JSON, throws
                // and falls back to all-zero positions.
                mPointCacheFilter = PointCacheFilter.createFromJson(new JSONObject(cacheFilterDict.StringValue).getJSONObject(BY_POINT));
            } catch (Exception e) {
                mPointCacheFilter = new PointCacheFilter();
            }
        } else {
            mPointCacheFilter = new PointCacheFilter();
        }
    }

    /**
     * Parses the point tree from a JSON array and fills the pickers from the saved positions,
     * going down as far as the tree and the selections allow; a parse error is thrown to the
     * caller.
     */
    private void bindingPoints(String jsonString) throws Exception {
        // Level 3 is cleared first because it is shown only when a level-3 list is actually found
        // below.
        point3.clear(true);
        pointBeanList = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(jsonString);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonbeans = jsonArray.optJSONObject(i);
            // A null parent is passed for each top-level entry.
            pointBeanList.add(PointBean.createFromJson(jsonbeans, 0, null));
        }

        List<PointBean> childrens = pointBeanList;
        if (childrens == null || childrens.size() <= 0) return;
        setPointSelect(point1, childrens, mPointCacheFilter.leve1);

        // Level 1 has no "all" entry, so the saved level-1 position is used as the index as is; a
        // saved value past the end of a newer tree would throw here.
        childrens = childrens.get(mPointCacheFilter.leve1).Childrens;
        if (childrens == null || childrens.size() <= 0 || point1.getKey() == "00000000-0000-0000-0000-000000000000")
            return;

        setPointSelect(point2, childrens, mPointCacheFilter.leve2);
        if (point2.getKey() == "00000000-0000-0000-0000-000000000000") return;

        // point2's list starts with the "all" entry, so saved position 2 maps to child index 1.
        childrens = childrens.get(mPointCacheFilter.leve2 - 1).Childrens;
        if (childrens == null || childrens.size() <= 0)
            return;

        setPointSelect(point3, childrens, mPointCacheFilter.leve3);
        point3.setVisibility(View.VISIBLE);
    }

    /**
     * Turns a list of nodes into key-value entries keyed by node No and sets the picker to the
     * given position.
     */
    private void setPointSelect(ExamItemView examItemView, List<PointBean> childrens, int position) {
        if (childrens != null && childrens.size() >= 0) {
            List<KeyValue<String, String>> data = new ArrayList<>();
            // Only the lower two levels get a leading "all" entry, which is why their positions
            // run one ahead of the child indexes.
            if (examItemView == point2 || examItemView == point3) {
                data.add(new KeyValue<String, String>("00000000-0000-0000-0000-000000000000", "全部"));
            }
            for (PointBean bean : childrens) {
                data.add(new KeyValue<String, String>(bean.No, bean.Name));
            }
            examItemView.setDataList(data);
            examItemView.setContent(position);
        }
    }

    /************************************   获取考点   ****************************************/

    class RequestTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Fetches the point tree for the current subject; on any failure it logs the error and
            // returns an empty string.
            WebClient wc;
            String rv = "";
            try {
                wc = new WebClient("http://api.quesbank.example/v1/" + subjectEN + "/point?tp=0");
                Helper.RequestAuz(wc);
                rv = wc.Download2String();
            } catch (Exception e) {
                LogHelper.Debug("按考点筛选试题", e);
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            // The loading dialog is closed first, so it closes even if binding fails.
            LoadingDismiss();
            try {
                bindingPoints(result);
                // The result is stored offline only after bindingPoints has parsed it, so an empty
                // or bad response is never cached.
                offlinePoint.Add(subjectID, result);
            } catch (Exception e) {
                // An empty result from a failed download also ends here, because it is not a valid
                // JSON array.
                ShowToast("获取考点异常，请刷新重试");
                LogHelper.Debug("试题筛选7", e,
                        new String[]{"请求返回内容=" + result});
            }

        }
    }

    /************************************   题目点击确定   ******************************************/

    public void goPointFilter() {
        // Turns the pickers into the query sent to QuesScanActivity; the "all" key becomes an
        // empty string so it adds no point condition.
        String p1 = point1.getKey();
        String p2 = point2.getKey();
        String p3 = point3.getKey();
        if ("00000000-0000-0000-0000-000000000000".equals(p1)) p1 = "";
        if ("00000000-0000-0000-0000-000000000000".equals(p2)) p2 = "";
        if ("00000000-0000-0000-0000-000000000000".equals(p3)) p3 = "";

        // At least one level must be set; for example "all" at every level gives "" + "" + "" and
        // stops here with a toast.
        if ((p1 + p2 + p3).length() < 1) {
            ShowToast("请选择考点");
            return;
        }
        // When a level-3 point is chosen, only it is sent; otherwise p1 and p2 are both kept.
        if (p3.length() > 0) {
            p1 = "";
            p2 = "";
        }

        // Joins every question set key in list order and appends "true" after the chosen one; for
        // example position 2 gives "&sc=&gc=true&rc=&yc=&ec=", while position 0 ("all") adds no
        // "true".
        String tj = "";
        int tjs = tiji.getPosition();
        for (int i = 0; i < tiji.getDataList().size(); i++) {
            tj += tiji.getDataList().get(i).Key;
            if (tjs > 0 && i == tjs) {
                tj += "true";
            }
        }

        QuesScanWhere where = new QuesScanWhere();
        where.tp = "2";
        where.p1 = p1;
        where.p2 = p2;
        where.p3 = p3;
        where.ct = type.getKey();
        where.dg = difficult.getKey();
        where.tj = tj;
        where.subject = subjectEN;

        // pdata and SwitchView come from FragmentBase; the where object goes as a JSON string
        // under "where".
        pdata = new Bundle();
        pdata.putString("where", where.Json().toString());
        SwitchView(QuesScanActivity.class, pdata);

        // Saves after navigating, so the current positions are restored the next time the screen
        // opens.
        savePointFilter();
    }

    /**
     * Writes the current picker positions into this user's kind-2 dictionary row for the subject,
     * keeping any other keys the row already holds.
     */
    private void savePointFilter() {
        DDictionary dDictionary = new DDictionary();
        List<Dictionary> pointDicts = dDictionary.Get(global.User.UserID, 2, subjectID);
        JSONObject save = new JSONObject();
        if (pointDicts.size() > 0) {
            cacheFilterDict = pointDicts.get(0);
            try {
                // If the stored text is not valid JSON, save stays the new empty object, so the
                // row is rewritten with only the point filter keys.
                save = new JSONObject(cacheFilterDict.StringValue);
                save.remove(BY_POINT);
                save.remove(PUN);
            } catch (Exception e) {
            }
        }
        try {
            JSONObject saveInner = new JSONObject();
            saveInner.put("PLV1", point1.getPosition());
            // Raw positions are stored, so for point2 and point3 a value of 1 is the first real
            // child, not index 1 of the child list.
            saveInner.put("PLV2", point2.getPosition());
            saveInner.put("PLV3", point3.getPosition());
            saveInner.put("Cate", type.getPosition());
            saveInner.put("Tiji", tiji.getPosition());
            saveInner.put("Difficult", difficult.getPosition());

            save.put(PUN, 2);
            save.putOpt(BY_POINT, saveInner);

            if (cacheFilterDict != null) {
                dDictionary.UpdateStringValue(cacheFilterDict.ID, save.toString());
            } else {
                Dictionary save_dict = new Dictionary();
                save_dict.NumKey = subjectID;
                save_dict.StringValue = save.toString();
                dDictionary.Add(global.User.UserID, 2, save_dict);
            }
        } catch (Exception e) {
            LogHelper.Debug("保存考点筛选设置", e);
        }

    }

    /**
     * Type keys are sent as where.ct; "0" is the "all" entry at position 0.
     */
    private static List<KeyValue<String, String>> getTypeList() {
        List<KeyValue<String, String>> beans = new ArrayList<>();
        beans.add(new KeyValue<String, String>("0", "全部"));
        beans.add(new KeyValue<String, String>("1", "选择题"));
        beans.add(new KeyValue<String, String>("2", "填空题"));
        beans.add(new KeyValue<String, String>("9", "解答题"));
        return beans;
    }

    /**
     * Values are numeric strings because the count handling in showFilterDialog parses them with
     * Integer.parseInt.
     */
    private static List<KeyValue<String, String>> getCountList() {
        List<KeyValue<String, String>> beans = new ArrayList<>();
        beans.add(new KeyValue<String, String>("5", "5"));
        beans.add(new KeyValue<String, String>("10", "10"));
        beans.add(new KeyValue<String, String>("15", "15"));
        beans.add(new KeyValue<String, String>("20", "20"));
        return beans;
    }

    /**
     * Difficulty keys are sent as where.dg; "0" means no limit.
     */
    private static List<KeyValue<String, String>> getDifficultList() {
        List<KeyValue<String, String>> beans = new ArrayList<>();
        beans.add(new KeyValue<String, String>("0", "不限"));
        beans.add(new KeyValue<String, String>("1", "基础题"));
        beans.add(new KeyValue<String, String>("2", "中档题"));
        beans.add(new KeyValue<String, String>("3", "难题"));
        return beans;
    }

    /**
     * Each key after the first is a query fragment that goPointFilter joins into where.tj; the
     * empty first key is the "all" entry.
     */
    private static List<KeyValue<String, String>> getTiJiList() {
        List<KeyValue<String, String>> beans = new ArrayList<>();
        beans.add(new KeyValue<String, String>("", "全部"));
        beans.add(new KeyValue<String, String>("&sc=", "真题集"));
        beans.add(new KeyValue<String, String>("&gc=", "好题集"));
        beans.add(new KeyValue<String, String>("&rc=", "常考题"));
        beans.add(new KeyValue<String, String>("&yc=", "压轴题"));
        beans.add(new KeyValue<String, String>("&ec=", "易错题"));
        return beans;
    }
}
