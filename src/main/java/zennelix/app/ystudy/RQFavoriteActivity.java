/*
 * Lets the user choose a favorites folder in which to save a question or paper, or create a new
 * folder first. Every server call goes through RequestTask, whose first argument is one of the
 * execFlag values: setParams builds the request for that flag, and onPostExecute dispatches the
 * reply on the same flag. Opening the activity loads the folder list. Tapping a folder stores its
 * id in cid and sends addFav, and on success the favorite is recorded in DTraces and returned to
 * the caller. The bottom dialog sends addGroup and appends the new folder to the list.
 */
package zennelix.app.ystudy;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DTraces;
import zennelix.app.entity.KeyValue;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.entity.Traces;
import zennelix.app.listener.IActionListener;
import zennelix.app.ui.adapter.ADP_FavoriteGroup;
import zennelix.app.util.Regex;
import zennelix.app.util.WebClient;
import zennelix.app.widget.TitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@SuppressLint("Override")
public class RQFavoriteActivity extends ActivityBase {
    /**
     * Passed to RequestTask as the first string argument and parsed back to an int. They key both
     * the setParams and onPostExecute switches, and being constants lets them serve as case
     * labels.
     */
    private final int execFlag_getGroup = 1, execFlag_addGroup = 3,
            execFlag_addFav = 5;

    private TitleView titleView;
    private ListView groupLV;
    /**
     * Each entry is {ID, Name, Count} as strings. The adapter shares this list, so every change is
     * followed by notifyDataSetChanged.
     */
    private List<String[]> gpList;
    private ADP_FavoriteGroup adpgp;
    private LinearLayout addText;
    private Dialog dialog;

    /**
     * cid is set from the tapped row just before addFav is sent; quesId comes from the "id" extra.
     */
    private String cid, quesId;// 搜藏组ids，题目id

    private Subject subject;
    /**
     * From the "t" extra. A positive value titles the screen for a paper, otherwise for a
     * question. It is also sent as "ft" and selects the trace type.
     */
    private int favType;
    private String favID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rqfavorite);
        // finish is requested only when all three keys "id", "s" and "t" are missing.
        if (!pdata.containsKey("id") && !pdata.containsKey("s")
                && !pdata.containsKey("t")) {
            finish();
        }
        quesId = pdata.getString("id");
        favType = pdata.getInt("t");
        subject = SubjectBase.GetSubject(pdata.getString("s"));
        init();
    }

    /**
     * Refreshes the rows so they are redrawn with the new skin.
     */
    protected void setSkin() {
        super.setSkin();
        if (adpgp != null) {
            adpgp.notifyDataSetChanged();
        }
    }

    private void init() {
        titleView = (TitleView) findViewById(R.id.rqfavorite_title_view);
        titleView.setTitleText((favType > 0 ? "试卷" : "试题") + "收藏");
        setSupportActionBar(titleView);
        titleView.setNavigationIcon(null);

        titleView.getRightText().setText("取消");
        titleView.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        groupLV = (ListView) findViewById(R.id.rqfavorite_list_view);
        gpList = new ArrayList<String[]>();
        adpgp = new ADP_FavoriteGroup(
                this,
                gpList,
                new IActionListener<String[]>() {
                    @Override
                    public void doAction(View view, String[] model, Object args) {
                        // Element 0 of the row model is the folder ID sent as "c".
                        cid = model[0];
                        Loading("", "请稍候", true);
                        new RequestTask().execute(execFlag_addFav + "");
                    }
                });
        groupLV.setAdapter(adpgp);

        addText = (LinearLayout) findViewById(R.id.rqfavorite_add);
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ShowEdit();
            }
        });

        // The loading state lasts until the first reply; onPostExecute always calls showNormal.
        showLoading();
        new RequestTask().execute(execFlag_getGroup + "");
    }

    @Override
    public void finish() {
        // Every close, including the one after a successful favorite, uses the slide-to-bottom
        // exit animation.
        super.finish();
        // 底部弹出动画
        overridePendingTransition(R.anim.push_no_anim, R.anim.push_bottom_out);
    }

    private void ShowEdit() {
        // A new dialog is built on each tap and replaces the field, which the addGroup reply
        // dismisses on success. Each styling call below passes a day resource followed by its
        // night variant.
        dialog = new Dialog(this, R.style.myDialogTheme);
        dialog.setContentView(R.layout.dialog_ncfavgroup);
        TextView nctitle = (TextView) dialog.findViewById(R.id.dfavgroup_title);
        final EditText ncgroup = (EditText) dialog
                .findViewById(R.id.dfavgroup_name);
        final TextView ncsubmit = (TextView) dialog
                .findViewById(R.id.dfavgroup_submit);

        // 设置颜色
        setBackgroundResourse(
                dialog.findViewById(R.id.ll_dialog_ncfavgroup_root_view),
                R.drawable.selector_app_default_bg,
                R.drawable.selector_app_default_bg_night);

        setBackgroundResourse(ncgroup,
                R.drawable.selector_dialog_edittext_bg,
                R.drawable.selector_dialog_edittext_bg_night);

        setColor(ncgroup,
                getResources().getColorStateList(
                        R.color.selector_app_edit_text_color),
                getResources().getColorStateList(
                        R.color.selector_app_edit_text_color_night));

        setColor(nctitle,
                getResources().getColorStateList(
                        R.color.selector_app_text_color),
                getResources().getColorStateList(
                        R.color.selector_app_text_color_night));

        setColor(ncsubmit,
                getResources().getColorStateList(
                        R.color.selector_index_btn_text_color),
                getResources().getColorStateList(
                        R.color.selector_index_btn_text_color_night));
        setBackgroundResourse(ncsubmit,
                R.drawable.app_bnt_radius_bg, R.drawable.app_bnt_radius_bg_night);

        ncsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (!LinkOffline()) {
                    // All whitespace is removed before the length check, so " a b " becomes "ab"
                    // and passes, and the allowed range is 2 to 15 characters after removal.
                    String eqc = Regex.Replace(ncgroup.getText().toString(),
                            "", "\\s");
                    if (eqc.length() < 2) {
                        ShowToast("亲！分组名称怎么滴最少也得2个字吧-_-");
                    } else if (eqc.length() > 15) {
                        ShowToast("亲！名称太长空间有限呀");
                    } else {
                        new RequestTask().execute(execFlag_addGroup + "",
                                eqc);
                    }
                }
            }
        });
        // Full window width, anchored at the bottom.
        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        attr.width = windowW;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setAttributes(attr);
        // dialog is never null and is typed Dialog, so the instanceof test is always true and it
        // is shown through VdsAgent.showDialog.
        if (!(dialog instanceof Dialog)) {
            dialog.show();
        } else {
            VdsAgent.showDialog(dialog);
        }
    }

    /**
     * Expects a JSON array of objects with ID, Name and Count and appends them without clearing
     * the list. Malformed data throws a JSONException, which onPostExecute turns into the failure
     * toast.
     */
    private void parseResult(String data) throws JSONException {
        JSONArray jsonArray = new JSONArray(data);
        for (int i = 0; i < jsonArray.length(); i++) {
            String[] gp = {
                    jsonArray.getJSONObject(i).getString("ID"),
                    jsonArray.getJSONObject(i).getString("Name"),
                    jsonArray.getJSONObject(i).getString("Count") };
            gpList.add(gp);
        }
        adpgp.notifyDataSetChanged();
    }

    /**
     * getGroup is a plain request with ft in the query string, while the other two are posts.
     * params[1], the new folder name, is read only for addGroup.
     */
    private void setParams(WebClient wc, Integer rt, String... params) {
        switch (rt) {
            case execFlag_getGroup:
                wc.UrlString = "http://api.study.example/" + subject.EName
                        + "/Favorite/GetFolder?ft=" + favType;
                break;
            case execFlag_addGroup:
                wc.UrlString = "http://api.study.example/" + subject.EName
                        + "/Favorite/AddFolder";
                wc.SetParams.put("n", params[1]);
                wc.SetParams.put("ft", favType);
                wc.Method = "post";
                break;
            case execFlag_addFav:
                wc.UrlString = "http://api.study.example/" + subject.EName
                        + "/Favorite/Add";
                wc.SetParams.put("id", quesId);
                wc.SetParams.put("c", cid);
                wc.SetParams.put("ft", favType);
                wc.Method = "post";
                break;
        }
    }

    /**
     * The result pairs the flag with the reply text. The text stays empty when the request throws,
     * and parsing it then fails into the generic error toast.
     */
    class RequestTask extends AsyncTask<String, android.R.integer, KeyValue<Integer, String>> {
        @Override
        protected KeyValue<Integer, String> doInBackground(String... params) {
            // 当前任务的线程
            KeyValue<Integer, String> rv = new KeyValue<Integer, String>(
                    Integer.parseInt(params[0]), "");
            try {
                WebClient wc = new WebClient();
                setParams(wc, rv.Key, params);
                Helper.RequestAuz(wc);
                rv.Value = wc.Download2String();
            } catch (Exception e) {
                LogHelper.Debug("FavoriteFilter", e);
            }
            return rv;
        }

        @Override
        protected void onPostExecute(KeyValue<Integer, String> result) {// 任务执行完后调用该方法
            // The loading view is cleared before the offline check, so it never stays visible.
            showNormal();
            if (LinkOffline())
                return;
            try {
                switch (result.Key) {
                    case execFlag_getGroup:
                        parseResult(result.Value);
                        break;
                    case execFlag_addGroup:
                        JSONObject json = new JSONObject(result.Value);
                        // S == 1 means success. The new folder is added with count "0" only if its
                        // ID is longer than 35 characters and its name at least 2, but the dialog
                        // closes on success either way. On failure the server's Msg is shown.
                        if (json.getInt("S") == 1) {
                            String id = json.getString("ID");
                            String name = json.getString("Name");
                            if (id.length() > 35 && name.length() > 1) {
                                gpList.add(new String[] { id, name, "0" });
                                adpgp.notifyDataSetChanged();
                            }
                            dialog.dismiss();
                        } else {
                            ShowToast(json.getString("Msg"));
                        }
                        break;
                    case execFlag_addFav:
                        json = new JSONObject(result.Value);
                        if (json.getInt("S") == 1) {
                            favID = json.getString("ID");
                            // favType 0 is recorded as a question trace and 1 as a report trace;
                            // other values skip the trace. The caller receives result code 1 with
                            // the extras favID and rid.
                            if (favType == 0) {
                                new DTraces(global.User.UserID).UpdateSC(quesId,
                                        Traces.Type_Ques, favID);
                            } else if (favType == 1) {
                                new DTraces(global.User.UserID).UpdateSC(quesId,
                                        Traces.Type_Report, favID);
                            }
                            setResult(1,
                                    getIntent().putExtra("favID", favID)
                                            .putExtra("rid", quesId));
                            finish();
                        } else {
                            ShowToast(json.getString("Msg"));
                        }
                        break;
                }
            } catch (Exception e) {
                ShowToast("亲亲！数据加载失败，请刷新重试");
                LogHelper.Debug("FavoriteFilter", e);
            }
        }
    }
}
