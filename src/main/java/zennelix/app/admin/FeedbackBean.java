/*
 * Holds one feedback entry, read by key from a JSON object, with a string entry point that parses
 * the text first.
 */
package zennelix.app.admin;

import zennelix.app.util.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackBean {

    public String Id;
    public String T;//标题
    public String N;//用户编号
    public String U;//用户
    public String D;//时间
    public String C;//请求内容
    public String R;//回复内容

    /**
     * Returns null when StringHelper.IsEmpty judges the text empty; malformed text throws
     * JSONException.
     */
    public static FeedbackBean CreateFromJson(String json) throws JSONException {
        return StringHelper.IsEmpty(json) ? null : CreateFromJson(new JSONObject(json));
    }

    public static FeedbackBean CreateFromJson(JSONObject json) throws JSONException {
        FeedbackBean bean = new FeedbackBean();
        // A null or key-less object still yields a bean with every field left null; otherwise
        // missing keys become empty strings through optString.
        if (json != null && json.length() >= 1) {
            bean.Id = json.optString("Id");
            bean.T = json.optString("T");//标题
            bean.N = json.optString("N");//用户编号
            bean.U = json.optString("U");//用户
            bean.D = json.optString("D");//时间
            bean.C = json.optString("C");//请求内容
            bean.R = json.optString("R");//回复内容
        }
        return bean;
    }
}
