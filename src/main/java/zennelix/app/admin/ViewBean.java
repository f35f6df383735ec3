/*
 * Holds one browse-record entry read from JSON keys N, C and K; the string overload parses the
 * text and hands the object to the JSONObject overload.
 */
package zennelix.app.admin;

import zennelix.app.util.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewBean {

    public String K;
    public String N;
    public int C;

    /**
     * 解析Json
     */
    public static ViewBean CreateFromJson(String value) throws JSONException {
        if (StringHelper.IsEmpty(value)) {
            return null;
        }
        JSONObject json = new JSONObject(value);
        return CreateFromJson(json);
    }

    public static ViewBean CreateFromJson(JSONObject json)
            throws JSONException {
        ViewBean result = new ViewBean();
        // A null or empty object gives a ViewBean with null strings and C of 0, not null; only the
        // string overload returns null, for empty text.
        if (json == null || json.length() < 1) {
            return result;
        }
        result.N = json.optString("N");
        result.C = json.optInt("C");
        result.K = json.optString("K");
        return result;
    }
}
