/*
 * Turns the JSON list of the user's own VIP exchanges into ExchangeVipRecord objects. Values that
 * are missing from an item fall back to empty text and 0.
 */
package zennelix.app.entity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the user's own VIP exchanges (QAA/ExcVip_info "List"). JSON keys are the field names:
 * "Subject" (the subject VIP bought, by name), "Count" (accepted answers spent), "Months" (VIP
 * length), "CDate", "Status" (review state as text).
 */
public class ExchangeVipRecord {
    public String Subject = "";
    public int Count;
    public int Months;
    public Date CDate;
    public String Status = "";

    public static ArrayList<ExchangeVipRecord> createFromJson(JSONArray json) throws JSONException {
        ArrayList<ExchangeVipRecord> rv = new ArrayList<ExchangeVipRecord>();
        // A missing list gives an empty result, not null.
        if (json == null)
            return rv;
        for (int i = 0; i < json.length(); i++) {
            // Each item must be a JSON object, or getJSONObject throws and the whole list fails.
            JSONObject item = json.getJSONObject(i);
            ExchangeVipRecord r = new ExchangeVipRecord();
            r.Subject = item.optString("Subject", "");
            r.Count = item.optInt("Count", 0);
            r.Months = item.optInt("Months", 0);
            // CDate is left null when the value is missing or cannot be read, unlike the entities
            // that default to the current time.
            r.CDate = EntityJson.JsonToDate(item.optString("CDate", ""));
            r.Status = item.optString("Status", "");
            rv.add(r);
        }
        return rv;
    }
}
