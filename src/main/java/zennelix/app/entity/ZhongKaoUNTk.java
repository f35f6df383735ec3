/*
 * Parses an array of province entries. Each entry keeps its name, and its city papers are handed
 * to GaokaoZhenti.createfromJson.
 */
package zennelix.app.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A province without one provincial paper, with the papers of its cities: JSON {"province":
 * name, "gaokaoZhentis": [GaokaoZhenti]}.
 */
public class ZhongKaoUNTk {
    public String province = "";
    public ArrayList<GaokaoZhenti> gaokaoZhentis = new ArrayList<GaokaoZhenti>();

    public static ArrayList<ZhongKaoUNTk> createfromJson(JSONArray json) throws JSONException {
        ArrayList<ZhongKaoUNTk> rv = new ArrayList<ZhongKaoUNTk>();
        // A null array gives an empty list rather than an exception.
        if (json == null)
            return rv;
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.getJSONObject(i);
            ZhongKaoUNTk z = new ZhongKaoUNTk();
            z.province = item.optString("province", "");
            // optJSONArray yields null when the key is missing or is not an array, and that null
            // is passed on as is.
            z.gaokaoZhentis = GaokaoZhenti.createfromJson(item.optJSONArray("gaokaoZhentis"));
            rv.add(z);
        }
        return rv;
    }
}
