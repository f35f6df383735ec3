/*
 * Turns the class-info JSON reply into three parts, read from the Class, School and Creator keys,
 * each built by its own CreateFromJson. optJSONObject yields null for a key that is missing or not
 * an object. The School and Creator builders return null for null or empty input, so those parts
 * may be null. Only a top-level reply that is not JSON throws.
 */
package zennelix.app.ystudy.classes;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级信息
 *
 * @ClassName: ClassInfoBean
 */
public class ClassInfoBean {

    public ClassBean classBean; // 班级信息
    public School school; // 学校信息
    public Creator creator; // 管理员信息

    /**
     * 解析班级信息值
     *
     * @param json
     * @return
     * @throws JSONException
     */
    public static ClassInfoBean CreateFromJson(String json) throws JSONException {
        // Throws JSONException when the string is not a JSON object, such as an empty reply.
        return CreateFromJson(new JSONObject(json));
    }

    /**
     * 解析班级信息值
     *
     * @param json
     * @return
     * @throws JSONException
     */
    public static ClassInfoBean CreateFromJson(JSONObject json) throws JSONException {
        ClassInfoBean classInfoBean = new ClassInfoBean();
        // optJSONObject passes null to ClassBean when Class is absent or not an object.
        classInfoBean.classBean = ClassBean.CreateFromJson(json.optJSONObject("Class"));
        classInfoBean.school = School.CreateFromJson(json.optJSONObject("School"));
        classInfoBean.creator = Creator.CreateFromJson(json.optJSONObject("Creator"));
        return classInfoBean;
    }


    /**
     * 学校信息
     *
     * @ClassName: School
     */
    static class School {
        public String ID;
        public String RID;
        public String Name;
        public int Type;


        /**
         * 解析学校信息值
         *
         * @param json
         * @return
         * @throws JSONException
         */
        public static School CreateFromJson(String json) throws JSONException {
            // A null or empty string returns null without parsing, so only non-empty malformed
            // text throws.
            if (TextUtils.isEmpty(json)) return null;
            return CreateFromJson(new JSONObject(json));
        }

        /**
         * 解析学校信息值
         *
         * @param json
         * @return
         * @throws JSONException
         */
        public static School CreateFromJson(JSONObject json) throws JSONException {
            // An empty object counts as absent: "School":{} gives null rather than a School with
            // blank fields.
            if (json == null || json.length() < 1) return null;
            else {
                School school = new School();
                // optString gives an empty string for missing keys and optInt gives 0, so sparse
                // objects still parse.
                school.ID = json.optString("ID");
                school.RID = json.optString("RID");
                school.Name = json.optString("Name");
                school.Type = json.optInt("Type");
                return school;
            }
        }
    }

    /**
     * 管理员信息
     *
     * @ClassName: Creator
     */
    static class Creator {
        public String ID;
        public String No;
        public String Name;

        /**
         * 解析管理员信息值
         *
         * @param json
         * @return
         * @throws JSONException
         */
        public static Creator CreateFromJson(String json) throws JSONException {
            if (TextUtils.isEmpty(json)) return null;
            return CreateFromJson(new JSONObject(json));
        }

        /**
         * 解析管理员信息值
         *
         * @param json
         * @return
         * @throws JSONException
         */
        public static Creator CreateFromJson(JSONObject json) throws JSONException {
            // Same rule as School: null or {} gives null.
            if (json == null || json.length() < 1) return null;
            else {
                Creator creator = new Creator();
                // ClassInfoActivity compares this ID with the current user's id; a missing ID
                // becomes an empty string, which matches nothing.
                creator.ID = json.optString("ID");
                creator.Name = json.optString("Name");
                creator.No = json.optString("No");
                return creator;
            }
        }
    }

}
