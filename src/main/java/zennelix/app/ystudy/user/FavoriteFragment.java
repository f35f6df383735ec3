/*
 * Lists the favorite groups for one subject and lets the user add, rename, delete or open them.
 * The subject and favType come from the fragment arguments. Every server call goes through
 * RequestTask. Its first string parameter is an execFlag constant, which setParams uses to build
 * the request; onPostExecute switches on the same flag to update gpList and the adapter. gpList
 * rows are {id, name, count}. BindGroup builds the list on the first load, and later add, edit and
 * delete replies patch single rows in place. Opening a group starts FavoriteQuesActivity or
 * FavoriteReportActivity depending on favType, passing the whole group list along.
 */
package zennelix.app.ystudy.user;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.KeyValue;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.Regex;
import zennelix.app.util.WebClient;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteFragment extends FragmentBase{
    /**
     * These flags are sent to RequestTask as strings and parsed back. The same value picks the
     * request in setParams and the handler in onPostExecute.
     */
    private static final int execFlag_getGroup = 1;
    private static final int execFlag_delGroup = 2;
    private static final int execFlag_addGroup = 3;
    private static final int execFlag_editGroup = 4;
    private View view;
    private ListView listView;
    private String subjectEN, subjectCN;
    private int subjectID;
    /**
     * Each row is {ID, Name, Count}, taken from the server JSON or made locally; null until the
     * first load has been bound.
     */
    private List<String[]> gpList;
    private FavoriteGroupAdapter adapter;
    private EditText ncgroup;
    private Dialog dialog;//创建对话框
    private int favType=0;
    private LinearLayout favoriteFilterBotoom;
    private TextView addText;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are set by FavoriteFilterActivity.initSubjects.
        view = inflater.inflate(R.layout.fragment_favorite, null);
        subjectEN = getArguments().getString("subjectEN");/*科目EN*/
        subjectCN = getArguments().getString("subjectCN");/*科目CN*/
        subjectID = getArguments().getInt("subjectId");
        favType=getArguments().getInt("ftype");
        init();
        // Created before onCreateView returns, so any onPostExecute, which runs on the main thread
        // afterwards, finds the dialog present.
        dialog = new Dialog(getActivity(), R.style.myDialogTheme);
        return view;
    }
    private void init() {
    	listView = (ListView) view.findViewById(R.id.favfilter_group);
        favoriteFilterBotoom = (LinearLayout) view.findViewById(R.id.ll_favorite_filter_botoom);
        addText = (TextView) view.findViewById(R.id.tv_favfilter_add_text);
        ActivityBase.setBackgroundResourse(listView, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        ActivityBase.setBackgroundResourse(favoriteFilterBotoom, R.drawable.app_bnt_bg, R.drawable.app_bnt_bg_night);
        ActivityBase.setColor(addText, getResources().getColorStateList(R.color.app_wtite_text_color), getResources().getColorStateList(R.color.app_night_text_color));
        addText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowEdit(null, null);
            }
        });
        // The first load; its reply goes to BindGroup.
        new RequestTask().execute(execFlag_getGroup + "");
    }

    /**
     * 创建Dialog
     */

    private void ShowEdit(final String id, String name) {
        // Edit mode needs a non-null id of exactly 36 characters; the add button passes null,
        // which gives create mode. In edit mode name must not be null, since its length sets the
        // cursor.
        final boolean isEdit = id != null && id.length() == 36;
        // One shared Dialog is reused, so its content and listeners are rebuilt on every open.
        dialog.setContentView(R.layout.dialog_ncfavgroup);
        TextView nctitle = (TextView) dialog.findViewById(R.id.dfavgroup_title);
        ncgroup = (EditText) dialog.findViewById(R.id.dfavgroup_name);
        TextView ncsubmit = (TextView) dialog.findViewById(R.id.dfavgroup_submit);
        TextView ncdele = (TextView) dialog.findViewById(R.id.dfavgroup_bntleft);
        ActivityBase.setBackgroundResourse(dialog.findViewById(R.id.ll_dialog_ncfavgroup_root_view), R.drawable.dialog_bg, R.drawable.app_default_bg_night);
        ActivityBase.setBackgroundResourse(ncgroup, R.drawable.selector_pay_edittext_bg, R.drawable.selector_dialog_edittext_bg_night);
        ActivityBase.setColor(ncgroup, getResources().getColorStateList(R.color.color_4d4d4d), getResources().getColorStateList(R.color.selector_app_edit_text_color_night));
        ActivityBase.setColor(nctitle, getResources().getColorStateList(R.color.white), getResources().getColorStateList(R.color.selector_app_text_color_night));
        ActivityBase.setColor(ncsubmit, getResources().getColorStateList(R.color.mygreencolor), getResources().getColorStateList(R.color.selector_index_btn_text_color_night));
        ActivityBase.setBackgroundResourse(ncsubmit, R.drawable.selector_dialog_btn_right_bg, R.drawable.app_bnt_radius_bg_night);
        ActivityBase.setColor(ncdele, getResources().getColorStateList(R.color.mygreencolor), getResources().getColorStateList(R.color.selector_index_btn_text_color_night));
        ActivityBase.setBackgroundResourse(ncdele, R.drawable.selector_dialog_btn_right_bg, R.drawable.app_bnt_radius_bg_night);
        nctitle.setText("新建分组");
        if (isEdit) {
            nctitle.setText("编辑分组");
            ncgroup.setText(name);
            ncgroup.setSelection(name.length());
        }
        ncsubmit.setOnClickListener(new View.OnClickListener() {// 确定
            @Override
            public void onClick(View v) {
                // Nothing is sent while LinkOffline() returns true.
                if (!LinkOffline()) {
                    // The name is passed through Regex.Replace with the \s whitespace pattern and
                    // an empty string; the 2 to 15 character limits apply to that result.
                    String eqc = Regex.Replace(ncgroup.getText().toString(), "", "\\s");
                    if (eqc.length() < 2) {
                        ShowToast("亲！分组名称怎么滴最少也得2个字吧-_-");
                    } else if (eqc.length() > 15) {
                        ShowToast("亲！名称太长空间有限呀");
                    } else {
                        if (isEdit) {
                            // The dialog stays open while the request runs; onPostExecute closes
                            // it only when S is 1, otherwise it shows the server's Msg.
                            new RequestTask().execute(execFlag_editGroup + "", id, eqc);
                        } else {
                            new RequestTask().execute(execFlag_addGroup + "", eqc);
                        }
                    }
                }
            }

        });
        ncdele.setOnClickListener(new View.OnClickListener() {// 取消
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        // Sets the dialog width to windowW.
        attr.width = windowW;
        dialog.getWindow().setAttributes(attr);
       	dialog.show();
    }

    private void ShowDel(final String id) {
        // The first listener only closes the alert; the second sends the delete request for this
        // id.
        Alert("删除分组", "确定删除当前分组及分组内收藏的记录？", "取消", "确定", true, true, new IActionListener<Dialog>() {
            @Override
            public void doAction(View view, Dialog model, Object args) {
                model.dismiss();
            }
        }, new IActionListener<Dialog>() {
            @Override
            public void doAction(View view, Dialog model, Object args) {
                new RequestTask().execute(execFlag_delGroup + "", id);
                model.dismiss();
            }
        });
    }

    /**
     * Replaces gpList and the adapter completely. A missing ID, Name or Count key throws
     * JSONException, which onPostExecute catches and reports.
     */
    private void BindGroup(String _JsonData) throws JSONException {
        gpList = new ArrayList<String[]>();
        JSONArray ja = new JSONArray(_JsonData);
        for (int i = 0; i < ja.length(); i++) {
            String[] gp = {ja.getJSONObject(i).getString("ID"), ja.getJSONObject(i).getString("Name"), ja.getJSONObject(i).getString("Count")};
            gpList.add(gp);
        }
        adapter = new FavoriteGroupAdapter(getActivity(), gpList, new IActionListener<String[]>() {
            @Override
            public void doAction(View view, String[] model, Object args) {
                // The adapter reports the action as args: 1 opens the group, 2 asks to delete it,
                // 3 opens the rename dialog.
                switch (Integer.parseInt(args.toString())) {
                    case 1:
                        // Every group is packed as "id|name|count", e.g. {"g","Math","3"} becomes
                        // "g|Math|3", so the next screen gets the full group list.
                        ArrayList<String> groupArg = new ArrayList<String>();
                        for (String[] item : gpList) {
                            groupArg.add(item[0] + "|" + item[1] + "|" + item[2]);
                        }
                        pdata = new Bundle();
                        pdata.putString("select", model[0]);/*GID*/
                        pdata.putString("selectName", model[1]);
                        pdata.putString("selectNum", model[2]);
                        pdata.putStringArray("subject", new String[]{subjectID + "", subjectEN, subjectCN});
                        pdata.putStringArrayList("group", groupArg);
                        // Any favType other than 0 or 1 opens nothing.
                        switch (favType){
                            case 0:SwitchView(FavoriteQuesActivity.class, pdata);break;
                            case 1:SwitchView(FavoriteReportActivity.class, pdata);break;
                        }
                        break;
                    case 2:
                        ShowDel(model[0]);

                        break;
                    case 3:
                        ShowEdit(model[0], model[1]);
                        break;
                }
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * params[0] is the flag and params[1], params[2] carry the id and/or name. Get and delete put
     * their values in the query string; add and edit send them as POST fields.
     */
    private void setParams(WebClient wc, Integer rt, String... params) {
        switch (rt) {
            case execFlag_getGroup:
                wc.UrlString = "http://api.favorites.example/" + subjectEN + "/Favorite/GetFolder?ft="+favType;
                break;
            case execFlag_delGroup:
                wc.UrlString = "http://api.favorites.example/" + subjectEN + "/Favorite/Delete?id=" + params[1];
                break;
            case execFlag_addGroup:
                wc.UrlString = "http://api.favorites.example/" + subjectEN + "/Favorite/AddFolder";
                wc.SetParams.put("n", params[1]);
                wc.SetParams.put("ft",favType);
                wc.Method = "post";
                break;
            case execFlag_editGroup:
                wc.UrlString = "http://api.favorites.example/" + subjectEN + "/Favorite/AlterFolder";
                wc.SetParams.put("id", params[1]);
                wc.SetParams.put("n", params[2]);
                wc.Method = "post";
                break;
        }
    }
    class RequestTask extends AsyncTask<String, android.R.integer, KeyValue<Integer, String>> {
        @Override
        protected KeyValue<Integer, String> doInBackground(String... params) {
            // Value starts as "", so a failed request returns an empty string. The JSON parse in
            // onPostExecute then throws and the load-failure toast is shown.
            KeyValue<Integer, String> rv = new KeyValue<Integer, String>(Integer.parseInt(params[0]), "");
            try {
                WebClient wc = new WebClient();
                setParams(wc, rv.Key, params);
                // Helper.RequestAuz is applied to the client before the download.
                Helper.RequestAuz(wc);
                rv.Value = wc.Download2String();

            } catch (Exception e) {
                LogHelper.Debug("FavoriteFilter", e);
            }
            return rv;
        }

        @Override
        protected void onPostExecute(KeyValue<Integer, String> result) {
            // Replies that arrive while LinkOffline() is true are dropped without any change.
            if (LinkOffline()) {
                return;
            }
            try {
                switch (result.Key) {
                    case execFlag_getGroup:
                        BindGroup(result.Value);
                        break;
                    case execFlag_delGroup:
                        JSONObject json = new JSONObject(result.Value);
                        if (json.getInt("S") == 1) {
                            // The row is found by the ID in the reply. The loop breaks right after
                            // remove, so the for-each iterator is never advanced after the list
                            // has changed.
                            for (String[] item : gpList) {
                                if (item[0].equals(json.getString("ID"))) {
                                    gpList.remove(item);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                            dialog.dismiss();
                        } else {
                            ShowToast(json.getString("Msg"));
                        }
                        break;
                    case execFlag_addGroup:
                        json = new JSONObject(result.Value);
                        if (json.getInt("S") == 1) {
                            String id = json.getString("ID"), name = json.getString("Name");
                            // A row is added only if the ID is longer than 35 characters and the
                            // name has at least two; a new group's count starts at "0". The dialog
                            // closes in either case.
                            if (id.length() > 35 && name.length() > 1) {
                                gpList.add(new String[]{id, name, "0"});
                                adapter.notifyDataSetChanged();
                            }
                            dialog.dismiss();
                        } else {
                            ShowToast(json.getString("Msg"));
                        }
                        break;
                    case execFlag_editGroup:
                        json = new JSONObject(result.Value);
                        if (json.getInt("S") == 1) {
                            String id = json.getString("ID"), name = json.getString("Name");
                            for (int i = 0; i < gpList.size(); i++) {
                                if (gpList.get(i)[0].equals(id)) {
                                    // The renamed row keeps its old count.
                                    gpList.set(i, new String[]{id, name, gpList.get(i)[2]});
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                            dialog.dismiss();
                        } else {
                            ShowToast(json.getString("Msg"));
                        }
                        break;
                }
            } catch (Exception e) {
                // Any parse failure, missing key or other exception while handling a reply ends
                // here with one generic toast.
                ShowToast("亲亲！数据加载失败，请刷新重试");
                LogHelper.Debug("FavoriteFilter", e);
            }
        }
    }
}
