/*
 * Maps one homework record from the server's JSON into public fields, with a nested Cuser for the
 * user block. Both types parse the same way: a String overload turns text into a JSONObject and
 * delegates to the JSONObject overload. That overload copies each key with opt getters, so a
 * missing key never throws.
 */
package zennelix.app.ystudy.classes;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassHomeworkBean {

    public String ID;
    public String Title;
    public String CDate;
    public String BDate;
    public String EDate;
    public int Type;
    public int Status;
    public int NumUser;
    public int NumDone;
    public int NumOnTime;
    public double AvgDone;
    public double AvgOnTime;
    public Cuser cuser;

    /**
     * Null or empty text gives null; malformed text throws JSONException from the JSONObject
     * constructor.
     */
    public static ClassHomeworkBean CreateFromJson(String json) throws JSONException {
        return TextUtils.isEmpty(json) ? null : CreateFromJson(new JSONObject(json));
    }

    public static ClassHomeworkBean CreateFromJson(JSONObject json) throws JSONException {
        ClassHomeworkBean bean = null;
        // An empty object {} yields null rather than a blank bean, so callers must check for null.
        if (json != null && json.length() > 0) {
            bean = new ClassHomeworkBean();
            bean.ID = json.optString("ID");
            bean.Title = json.optString("Title");
            bean.CDate = json.optString("CDate");
            bean.BDate = json.optString("BDate");
            bean.EDate = json.optString("EDate");
            bean.Type = json.optInt("Type");
            bean.Status = json.optInt("Status");
            bean.NumUser = json.optInt("NumUser");
            bean.NumDone = json.optInt("NumDone");
            bean.NumOnTime = json.optInt("NumOnTime");
            // optDouble gives NaN for a missing or non-numeric key, while the optString and optInt
            // calls above give "" and 0.
            bean.AvgDone = json.optDouble("AvgDone");
            bean.AvgOnTime = json.optDouble("AvgOnTime");
            // A missing or non-object Cuser key passes null, so cuser ends up null; because the
            // argument's static type is JSONObject, the JSONObject overload is chosen.
            bean.cuser = Cuser.CreateFromJson(json.optJSONObject("Cuser"));

        }
        return bean;
    }


    static class Cuser {
        public String ID;
        public String No;
        public String Name;

        public static Cuser CreateFromJson(String json) throws JSONException {
            return TextUtils.isEmpty(json) ? null : CreateFromJson(new JSONObject(json));
        }

        public static Cuser CreateFromJson(JSONObject json) throws JSONException {
            Cuser bean = null;
            if (json != null && json.length() > 0) {
                bean = new Cuser();
                bean.ID = json.optString("ID");
                bean.No = json.optString("No");
                bean.Name = json.optString("Name");
            }
            return bean;
        }
    }
}
