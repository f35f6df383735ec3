/*
 * Represents one reply to a question, copied field by field from a JSON object. The list helpers
 * apply the single-object parser to each element of a JSONArray.
 */
package zennelix.app.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zennelix.app.util.DateHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AQReplay {
    public String ID = "";
    public String AskID = "";
    public String Replay = "";
    public String UserID = "";
    public Integer UserNo = 0;
    public String UName = "";
    public String IP = "";
    public boolean Accept = false;
    public Integer Trace = 0;
    public Date PostDate;
    public JSONObject Json;
    public int uSex;
    /**
     * CreateFromJson leaves this list empty.
     */
    public List<AQTrace> Traces = new ArrayList<>();

    public static List<AQReplay> CreateListFromJson(String jstr) throws JSONException {
        return CreateListFromJson(new JSONArray(jstr));
    }

    /**
     * A null array gives an empty list. One element that fails to parse aborts the whole call with
     * its exception.
     */
    public static List<AQReplay> CreateListFromJson(JSONArray json) throws JSONException {
        List<AQReplay> rv = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                rv.add(CreateFromJson(json.getJSONObject(i)));
            }
        }
        return rv;
    }

    public static AQReplay CreateFromJson(String jstr) throws JSONException {
        return CreateFromJson(new JSONObject(jstr));
    }

    /**
     * Every key is required, and a missing key throws JSONException. A non-numeric UNo throws
     * NumberFormatException from parseInt. The source object is kept in Json so callers can reach
     * keys that have no field.
     */
    public static AQReplay CreateFromJson(JSONObject json) throws JSONException {

        AQReplay rv = new AQReplay();
        rv.ID = json.getString("ID");
        rv.AskID = json.getString("AskID");
        rv.Replay = json.getString("Replay");
        rv.UserID = json.getString("UserID");
        rv.UserNo = Integer.parseInt(json.getString("UNo"));
        rv.UName = json.getString("UName");
        rv.IP = json.getString("IP");
        rv.Trace = json.getInt("Trace");
        rv.Accept = json.getBoolean("Accept");
        rv.PostDate = DateHelper.Number2Date(json.getString("PostDate"));
        rv.Json = json;
        rv.uSex = json.getInt("USex");
        return rv;
    }
}
