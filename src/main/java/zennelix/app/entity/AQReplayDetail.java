/*
 * Describes one follow-up entry attached to a reply, either parsed from JSON or created locally
 * from a user number and body text. The list helper applies CreateFromJson to each element of a
 * JSONArray and returns an empty list for null.
 */
package zennelix.app.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zennelix.app.util.DateHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复补充的问题实体类
 */
public class AQReplayDetail {
    public String ID = "";
    public String UserID = "";
    public Integer UserNo = 0;
    public String UName = "";
    public String Body;
    public String IP = "";
    public Date PostDate;
    public int uSex;
    public String imagePath;

    /**
     * Both constructors set imagePath to an empty string, and CreateFromJson builds through this
     * one, so imagePath starts non-null.
     */
    public AQReplayDetail() {
        imagePath = "";
    }

    /**
     * Only UserNo and Body are set here. ID, UserID, UName and IP keep their empty defaults, and
     * PostDate stays null.
     */
    public AQReplayDetail(Integer UserNo, String Body) {
        this.UserNo = UserNo;
        this.Body = Body;
        this.imagePath = "";
    }

    public static List<AQReplayDetail> CreateListFromJson(String jstr) throws JSONException {
        return CreateListFromJson(new JSONArray(jstr));
    }

    public static List<AQReplayDetail> CreateListFromJson(JSONArray json) throws JSONException {
        List<AQReplayDetail> rv = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                rv.add(CreateFromJson(json.getJSONObject(i)));
            }
        }
        return rv;
    }

    public static AQReplayDetail CreateFromJson(String jstr) throws JSONException {
        return CreateFromJson(new JSONObject(jstr));
    }

    /**
     * Every key is required. UNo is read as text and parsed, so a non-numeric value throws
     * NumberFormatException.
     */
    public static AQReplayDetail CreateFromJson(JSONObject json) throws JSONException {

        AQReplayDetail rv = new AQReplayDetail();
        rv.ID = json.getString("ID");
        rv.Body = json.getString("Body");
        rv.UserID = json.getString("UserID");
        rv.UserNo = Integer.parseInt(json.getString("UNo"));
        rv.UName = json.getString("UName");
        rv.IP = json.getString("IP");
        rv.uSex = json.getInt("USex");
        rv.PostDate = DateHelper.Number2Date(json.getString("PostDate"));
        return rv;
    }
}
