/*
 * Holds one point-change record and builds it from the server's JSON, where "UID", "Points",
 * "Change", "Reason" and an optional "Date" fill the public fields. The list builder converts the
 * elements of a JSONArray in order, and any element that throws aborts the whole list.
 */
package zennelix.app.ystudy.user;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import zennelix.app.util.StringHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoudianRecordBean {
    public UUID UserID;
    public int CPoints = 0;
    public int Change = 0;
    public Date Date = null;
    public String Reason = "";

    /**
     * Points after this change: the stored points plus the signed change.
     */
    public int APoints() {
        return CPoints + Change;
    }


    public static List<YoudianRecordBean> CreateListFromJson(JSONArray json) throws Exception {
        List<YoudianRecordBean> rv = new ArrayList<>();
        for (int i = 0; i < json.length(); i++)
            rv.add(CreateFromJson(json.getJSONObject(i)));
        return rv;
    }

    public static YoudianRecordBean CreateFromJson(String json) throws Exception {
        return CreateFromJson(new JSONObject(json));
    }

    public static YoudianRecordBean CreateFromJson(JSONObject json) throws Exception {
        YoudianRecordBean ydc = null;
        // A null or empty object yields null instead of a record.
        if (json != null && json.length() >= 1) {
            ydc = new YoudianRecordBean();
            ydc.UserID = UUID.fromString(json.getString("UID"));
            ydc.CPoints = json.getInt("Points");
            ydc.Change = json.getInt("Change");
            ydc.Reason = json.getString("Reason");
            // A missing "Date" falls back to the string from StringHelper.DateToString(). The 'T'
            // between date and time is replaced by a space before parsing.
            ydc.Date = StringHelper.StringToDate(json.optString("Date", StringHelper.DateToString()).replace("T", " "));
        }
        return ydc;
    }
}
