/*
 * Parses the homework info response: a few header fields plus the UList array. Each element of
 * that array becomes a UListBean with the student's ids, name, exam id, dates and Score. Both
 * levels parse the same way: a String overload delegates to a JSONObject overload that reads keys
 * with opt getters.
 */
package zennelix.app.ystudy.classes;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassHomeworkInfoBean {

    public String Title;
    public String CDate;
    public String BDate;
    public String EDate;
    public int Type;
    public int Status;

    public List<UListBean> uListBeans;

    public static ClassHomeworkInfoBean CreateFromJson(String json) throws JSONException {
        return TextUtils.isEmpty(json) ? null : CreateFromJson(new JSONObject(json));
    }

    public static ClassHomeworkInfoBean CreateFromJson(JSONObject json) throws JSONException {
        ClassHomeworkInfoBean bean = null;
        // Null or {} gives a null bean; any other object gives a bean whose uListBeans is set.
        if (json != null && json.length() > 0) {
            bean = new ClassHomeworkInfoBean();
            bean.Title = json.optString("Title");
            bean.CDate = json.optString("CDate");
            bean.BDate = json.optString("BDate");
            bean.EDate = json.optString("EDate");
            bean.Type = json.optInt("Type");
            bean.Status = json.optInt("Status");
            JSONArray jsonArray = json.optJSONArray("UList");
            // The list is created before the array check, so a missing or non-array UList leaves
            // it empty rather than null.
            bean.uListBeans = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    bean.uListBeans.add(UListBean.CreateFromJson(jsonArray.optJSONObject(i)));
                }
            }

        }
        return bean;
    }

    static class UListBean {
        public String ID;
        public String No;
        public String Name;
        public String HWID;
        public String EXID;
        public String BDate;
        public String EDate;
        public int Score;

        public static UListBean CreateFromJson(String json) throws JSONException {
            return TextUtils.isEmpty(json) ? null : CreateFromJson(new JSONObject(json));
        }

        public static UListBean CreateFromJson(JSONObject json) throws JSONException {
            UListBean bean = null;
            if (json != null && json.length() > 0) {
                bean = new UListBean();
                bean.ID = json.optString("ID");
                bean.No = json.optString("No");
                bean.Name = json.optString("Name");
                bean.HWID = json.optString("HWID");
                bean.EXID = json.optString("EXID");
                bean.BDate = json.optString("BDate");
                bean.EDate = json.optString("EDate");
                // optInt gives 0 when Score is missing or not a number; a negative value is what
                // the adapter treats as unfinished.
                bean.Score = json.optInt("Score");
            }
            return bean;
        }
    }
}
