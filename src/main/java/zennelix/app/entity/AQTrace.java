/*
 * Holds one trace entry linked to a question and a reply, parsed from a JSON object. The list
 * helper returns an empty list for a null array.
 */
package zennelix.app.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zennelix.app.util.StringHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AQTrace {
    public String ID = "";
    public String Replay = "";
    public String UserID = "";
    public Integer UserNo = 0;
    public String UserName = "";
    public String Ask = "";
    public String Body = "";
    public String IP = "";
    public Integer YPoint = 0;
    public Date PostDate;


    public static List<AQTrace> CreateListFromJson(String jstr) throws JSONException {
        return CreateListFromJson(new JSONArray(jstr));
    }

    public static List<AQTrace> CreateListFromJson(JSONArray json) throws JSONException {
        List<AQTrace> rv = new ArrayList<AQTrace>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                rv.add(CreateFromJson(json.getJSONObject(i)));
            }
        }
        return rv;
    }

    public static AQTrace CreateFromJson(String jstr) throws JSONException {
        return CreateFromJson(new JSONObject(jstr));
    }

    /**
     * UserNo and UserName are not read here and keep their defaults of 0 and an empty string.
     * PostDate goes through StringHelper.StringToDate rather than the DateHelper.Number2Date that
     * the other entities here use.
     */
    public static AQTrace CreateFromJson(JSONObject json) throws JSONException {

        AQTrace rv = new AQTrace();
        rv.ID = json.getString("ID");
        rv.Ask = json.getString("Ask");
        rv.Replay = json.getString("Replay");
        rv.UserID = json.getString("UserID");
        rv.Body = json.getString("Body");
        rv.IP = json.getString("IP");
        // getInt makes YPoint required, so a missing key throws JSONException.
        rv.YPoint = json.getInt("YPoint");
        rv.PostDate = StringHelper.StringToDate(json.getString("PostDate"));
        return rv;
    }
}
