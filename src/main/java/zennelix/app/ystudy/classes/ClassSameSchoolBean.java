/*
 * Holds one class entry of the same-school list, built from JSON. The String overload parses the
 * text and hands the result to the JSONObject overload.
 */
package zennelix.app.ystudy.classes;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassSameSchoolBean
{
    public String ID;
    public String No;//班级号
    public String Name;//班级名
    public String Logo;//班级头像
    public String School;//学校名

    public static ClassSameSchoolBean CreateFromJson(String value) throws JSONException
    {
        // Null or empty text yields null. Malformed text throws JSONException from the JSONObject
        // constructor.
        return TextUtils.isEmpty(value) ? null : CreateFromJson(new JSONObject(value));
    }
    public static ClassSameSchoolBean CreateFromJson(JSONObject json) throws JSONException
    {
        // A null or key-less object yields null. Any missing key becomes an empty string through
        // optString.
        if (json == null || json.length() < 1)
            return null;
        ClassSameSchoolBean model = new ClassSameSchoolBean();
        model.ID = json.optString("ID");
        model.No = json.optString("No");
        model.Name = json.optString("Name");
        model.Logo = json.optString("Logo");
        model.School = json.optString("School");
        return model;
    }
}
