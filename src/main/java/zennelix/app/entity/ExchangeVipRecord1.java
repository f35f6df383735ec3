/*
 * Turns the JSON list of recent exchanges by any user into ExchangeVipRecord1 objects. Missing
 * names read as empty text.
 */
package zennelix.app.entity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recent exchange by any user (QAA/ExcVip_List "List"). JSON keys are the field names:
 * "UserName", "Subject" (by name), "CDate".
 */
public class ExchangeVipRecord1 {
    public String UserName = "";
    public String Subject = "";
    public Date CDate;

    public static ArrayList<ExchangeVipRecord1> createFromJson(JSONArray json) throws JSONException {
        ArrayList<ExchangeVipRecord1> rv = new ArrayList<ExchangeVipRecord1>();
        // A missing list gives an empty result, not null.
        if (json == null)
            return rv;
        for (int i = 0; i < json.length(); i++) {
            // Each item must be a JSON object, or getJSONObject throws.
            JSONObject item = json.getJSONObject(i);
            ExchangeVipRecord1 r = new ExchangeVipRecord1();
            r.UserName = item.optString("UserName", "");
            r.Subject = item.optString("Subject", "");
            // A missing or unreadable date leaves CDate null.
            r.CDate = EntityJson.JsonToDate(item.optString("CDate", ""));
            rv.add(r);
        }
        return rv;
    }
}
