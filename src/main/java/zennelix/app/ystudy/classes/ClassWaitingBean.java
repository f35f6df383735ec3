/*
 * Holds one pending join request: class and applicant ids and names, the applicant's message and a
 * date string. It is read from JSON the same way as ClassSameSchoolBean.
 */
package zennelix.app.ystudy.classes;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassWaitingBean//班级申请列表的实体类
{
    public String CID;
    public String UID;
    public String CName;//班级名
    public String UName;//申请人的用户名
    public String Msg;//申请理由
    public String Date;//时间

    public static ClassWaitingBean CreateFromJson(String value) throws JSONException
    {
        // Null or empty text returns null instead of being parsed. Other text that is not valid
        // JSON throws JSONException.
        return TextUtils.isEmpty(value) ? null : CreateFromJson(new JSONObject(value));
    }
    public static ClassWaitingBean CreateFromJson(JSONObject json) throws JSONException
    {
        // An empty object returns null rather than a bean full of empty strings. Fields whose keys
        // are absent are set to empty strings by optString.
        if (json == null || json.length() < 1)
            return null;
        ClassWaitingBean model = new ClassWaitingBean();
        model.CID = json.optString("CID");
        model.CName = json.optString("CName");
        model.UID = json.optString("UID");
        model.UName = json.optString("UName");
        model.Msg = json.optString("Msg");
        model.Date = json.optString("Date");
        return model;
    }
}
