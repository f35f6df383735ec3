/*
 * Holds one favorite folder's id, name and item count. Missing JSON keys become empty strings or 0
 * through optString and optInt.
 */
package zennelix.app.ystudy.ques;

import org.json.JSONException;
import org.json.JSONObject;

public class QuesFavBean {
    public String ID;
    public String Name;
    public int Count;

    /**
     * Parses JSON text and delegates to createFromJson; malformed text throws JSONException.
     */
    public static QuesFavBean CreateFromJson(String json) throws JSONException {
        return createFromJson(new JSONObject(json));
    }

    public static QuesFavBean createFromJson(JSONObject jObj) throws JSONException {
        QuesFavBean model = new QuesFavBean();
        model.ID = jObj.optString("ID");
        model.Name = jObj.optString("Name");
        model.Count = jObj.optInt("Count");
        return model;
    }
}
