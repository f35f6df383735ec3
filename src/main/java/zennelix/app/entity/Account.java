/*
 * createFromJson and ToJson mirror each other key for key. createFromJson fills any missing key
 * with a default (0, "", false, or a date parsed from "") and returns a blank Account for null
 * JSON. IsVIP derives membership from VipType and VipValid together.
 */
package zennelix.app.entity;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user (AppEntity.User). Stored locally as the JSON of ToJson, whose keys are the
 * field names; dates as "yyyy-MM-dd HH:mm:ss".
 */
public class Account {
    /**
     * 0 on a new Account; AppEntity copies this into Habit.UserID when no stored account loads.
     */
    public int UserID;
    public String UserGID = "";
    public String Email = "";
    public String Password = "";
    public String Token = "";
    public String Cookie = "";
    public String DeviceID = "";
    public String NickName = "";
    public int YouDian;
    public String Phone = "";
    public String AbodeID = "";
    public String QQ = "";
    /** true for a girl. */
    public boolean Sex;
    public String SchoolID = "";
    public String SchoolName = "";
    public String SchoolRID = "";
    public String Signature = "";
    public int Grade;
    public int Type;
    public int VipType;
    /**
     * Null means no end date, which IsVIP treats as never running out.
     */
    public Date VipValid;
    public Date Birthday;

    /**
     * Strings start as "", not null, so a blank Account can be written straight back through
     * ToJson.
     */
    public Account() {
    }

    public Account(String email) {
        Email = email;
    }

    /**
     * A VIP type above 0 that has not run out (no end date counts as not run out).
     */
    public boolean IsVIP() {
        // Example: VipType 1 with VipValid yesterday is false, and VipType 0 is false whatever the
        // date.
        return VipType > 0 && (VipValid == null || VipValid.after(new Date()));
    }

    public static Account createFromJson(JSONObject json) {
        Account rv = new Account();
        if (json == null)
            return rv;
        rv.UserID = json.optInt("UserID", 0);
        rv.UserGID = json.optString("UserGID", "");
        rv.Email = json.optString("Email", "");
        rv.Password = json.optString("Password", "");
        rv.Token = json.optString("Token", "");
        rv.Cookie = json.optString("Cookie", "");
        rv.DeviceID = json.optString("DeviceID", "");
        rv.NickName = json.optString("NickName", "");
        rv.YouDian = json.optInt("YouDian", 0);
        rv.Phone = json.optString("Phone", "");
        rv.AbodeID = json.optString("AbodeID", "");
        rv.QQ = json.optString("QQ", "");
        rv.Sex = json.optBoolean("Sex", false);
        rv.SchoolID = json.optString("SchoolID", "");
        rv.SchoolName = json.optString("SchoolName", "");
        rv.SchoolRID = json.optString("SchoolRID", "");
        rv.Signature = json.optString("Signature", "");
        rv.Grade = json.optInt("Grade", 0);
        rv.Type = json.optInt("Type", 0);
        rv.VipType = json.optInt("VipType", 0);
        // Dates are read with EntityJson.JsonToDate, the counterpart of the DateToJson calls in
        // ToJson; a missing key passes "".
        rv.VipValid = EntityJson.JsonToDate(json.optString("VipValid", ""));
        rv.Birthday = EntityJson.JsonToDate(json.optString("Birthday", ""));
        return rv;
    }

    public JSONObject ToJson() {
        // Each key must match the one createFromJson reads, or that field silently falls back to
        // its default on load.
        JSONObject json = new JSONObject();
        try {
            json.put("UserID", UserID);
            json.put("UserGID", UserGID);
            json.put("Email", Email);
            json.put("Password", Password);
            json.put("Token", Token);
            json.put("Cookie", Cookie);
            json.put("DeviceID", DeviceID);
            json.put("NickName", NickName);
            json.put("YouDian", YouDian);
            json.put("Phone", Phone);
            json.put("AbodeID", AbodeID);
            json.put("QQ", QQ);
            json.put("Sex", Sex);
            json.put("SchoolID", SchoolID);
            json.put("SchoolName", SchoolName);
            json.put("SchoolRID", SchoolRID);
            json.put("Signature", Signature);
            json.put("Grade", Grade);
            json.put("Type", Type);
            json.put("VipType", VipType);
            json.put("VipValid", EntityJson.DateToJson(VipValid));
            json.put("Birthday", EntityJson.DateToJson(Birthday));
        } catch (JSONException e) {
            // put only fails for non-finite numbers, which these fields cannot hold
        }
        return json;
    }
}
