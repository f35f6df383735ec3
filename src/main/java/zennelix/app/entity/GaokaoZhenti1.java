/*
 * Reads the papers inside one GaokaoZhenti region. Missing numbers read 0 and a missing paper id
 * reads as empty text.
 */
package zennelix.app.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One past exam paper: JSON {"type": int, "SubjectId": int, "reportId": paper id, "Tip": e.g.
 * "（A卷）"}. A missing or null Tip reads as the text "null", as the screens expect.
 */
public class GaokaoZhenti1 {
    public int type;
    public int SubjectId;
    public String reportId = "";
    public String Tip = "null";

    /**
     * Package-private, and in this code it is only reached through GaokaoZhenti.createfromJson. A
     * null array gives an empty list, and each item must be an object.
     */
    static ArrayList<GaokaoZhenti1> createfromJson(JSONArray json) throws JSONException {
        ArrayList<GaokaoZhenti1> rv = new ArrayList<GaokaoZhenti1>();
        if (json == null)
            return rv;
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.getJSONObject(i);
            GaokaoZhenti1 z = new GaokaoZhenti1();
            z.type = item.optInt("type", 0);
            z.SubjectId = item.optInt("SubjectId", 0);
            z.reportId = item.optString("reportId", "");
            z.Tip = item.optString("Tip", "null");
            rv.add(z);
        }
        return rv;
    }
}
