/*
 * Holds one class record as public fields and fills it from server JSON, given either as raw text
 * or as an already parsed JSONObject. The text factory parses the text and then delegates to the
 * object factory.
 */
package zennelix.app.ystudy.classes;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassBean {
    // 班级ID
    public String ID;
    // 班级序号
    public int No;
    // 学校ID
    public String SchoolID;
    // 创建老师ID
    public String UserID;
    // 班级名称
    public String Name;
    // 班级简述
    public String Brief;
    // 公开状态
    public int Open;
    // 班级Logo
    public String Logo;
    // 班级Banner
    public String Banner;
    // 板书
    public String Board;
    // 班级生日
    public String BDate;
    // 班级公告
    public String Message;
    // 班级RFID
    public String RFID;
    // 学段
    public int Section;
    // 年级
    public int Year;
    // 班级状态
    public int Status;
    // 班级人数
    public int PeopleNum;
    // 老师人数
    public int TeacherNum;
    // 创建时间
    public String Date;

    /**
     * Returns null for null or empty text without parsing; text that is not a JSON object throws
     * JSONException.
     */
    public static ClassBean CreateFromJson(String string) throws JSONException {
        return TextUtils.isEmpty(string) ? null : CreateFromJson(new JSONObject(string));
    }

    public static ClassBean CreateFromJson(JSONObject jobj) throws JSONException {
        ClassBean model = null;
        // A null or empty object yields null rather than a bean, so callers must check the result.
        // Missing keys fall back to an empty string for text fields and 0 for number fields, so a
        // partial object still gives a bean.
        if (jobj != null && jobj.length() >= 1) {
            model = new ClassBean();
            model.ID = jobj.optString("ID");
            model.No = jobj.optInt("No");
            model.SchoolID = jobj.optString("SchoolID");
            model.UserID = jobj.optString("UserID");
            model.Name = jobj.optString("Name");
            model.Brief = jobj.optString("Brief");
            model.Open = jobj.optInt("Open");
            model.Logo = jobj.optString("Logo");
            model.Banner = jobj.optString("Banner");
            model.Board = jobj.optString("Board");
            model.BDate = jobj.optString("BDate");
            model.Message = jobj.optString("Message");
            model.RFID = jobj.optString("RFID");
            model.Section = jobj.optInt("Section");
            model.Year = jobj.optInt("Year");
            model.Date = jobj.optString("Date");
            model.Status = jobj.optInt("Status");
            model.PeopleNum = jobj.optInt("PeopleNum");
            model.TeacherNum = jobj.optInt("TeacherNum");
        }
        return model;
    }


}
