/*
 * Turns the JSON banner list into HomeAd objects. Missing values read as empty text, and each item
 * must be a JSON object, or getJSONObject throws.
 */
package zennelix.app.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A home banner. JSON keys are the field names: "ID", "Title", "Picture" (image URL), "Action"
 * (an http(s) URL opened in the browser, or the app screen to open).
 */
public class HomeAd {
    public String ID = "";
    public String Title = "";
    public String Picture = "";
    public String Action = "";

    public static ArrayList<HomeAd> createFromJson(JSONArray json) throws JSONException {
        ArrayList<HomeAd> rv = new ArrayList<HomeAd>();
        // A missing list gives an empty result, not null.
        if (json == null)
            return rv;
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.getJSONObject(i);
            HomeAd ad = new HomeAd();
            ad.ID = item.optString("ID", "");
            ad.Title = item.optString("Title", "");
            ad.Picture = item.optString("Picture", "");
            ad.Action = item.optString("Action", "");
            rv.add(ad);
        }
        return rv;
    }
}
