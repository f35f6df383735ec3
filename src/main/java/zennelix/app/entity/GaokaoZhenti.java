/*
 * Reads a list of regions, each with its name and its papers. The papers are handed to
 * GaokaoZhenti1.createfromJson, so a bad item anywhere fails the whole list.
 */
package zennelix.app.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The past papers of one region: JSON {"Name": e.g. "江苏卷", "Reports": [GaokaoZhenti1]}.
 */
public class GaokaoZhenti {
    public String Name = "";
    public ArrayList<GaokaoZhenti1> Reports = new ArrayList<GaokaoZhenti1>();

    public static ArrayList<GaokaoZhenti> createfromJson(JSONArray json) throws JSONException {
        ArrayList<GaokaoZhenti> rv = new ArrayList<GaokaoZhenti>();
        if (json == null)
            return rv;
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.getJSONObject(i);
            GaokaoZhenti z = new GaokaoZhenti();
            z.Name = item.optString("Name", "");
            // A missing Reports array gives an empty list, never null.
            z.Reports = GaokaoZhenti1.createfromJson(item.optJSONArray("Reports"));
            rv.add(z);
        }
        return rv;
    }
}
