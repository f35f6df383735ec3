/*
 * Holds one class member as parsed from a server JSON object, plus the manager flag the list uses
 * for its edit mode, which JSON never sets and so starts false.
 */
package zennelix.app.ystudy.classes;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassMemberBean {
    public String UID; // 用户ID
    public String UName; // 用户名称
    public String UNo; // 图像ID
    public int Type; // 角色类型 1 老师 2 学生 3 家长
    public boolean Major; // 是否 主班
    public int Super; // 超级管理员
    public boolean manager;

    /**
     * : 从json中初始化
     */
    public static ClassMemberBean CreateFromJson(String json) throws JSONException {
        // Null or empty text gives null; any other text must be valid JSON or JSONException is
        // thrown.
        return TextUtils.isEmpty(json) ? null : CreateFromJson(new JSONObject(json));
    }

    public static ClassMemberBean CreateFromJson(JSONObject jos) throws JSONException {
        ClassMemberBean classMemberBean = null;
        // A null or key-less object gives null; missing keys fall back to opt defaults of empty
        // strings, 0 and false, so a missing Type matches no role.
        if (jos != null && jos.length() >= 1) {
            classMemberBean = new ClassMemberBean();
            classMemberBean.UID = jos.optString("UID");
            classMemberBean.UName = jos.optString("UName");
            classMemberBean.UNo = jos.optString("UNo");
            classMemberBean.Type = jos.optInt("Type");
            classMemberBean.Major = jos.optBoolean("Major");
            classMemberBean.Super = jos.optInt("Super");
        }
        return classMemberBean;
    }
}
