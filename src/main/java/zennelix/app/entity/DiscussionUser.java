/*
 * Turns a discussion-profile JSON text into a DiscussionUser. CreateFromJson reads the scalar
 * counters, using 0 or empty text when a key is missing, and passes both per-subject arrays to
 * Counts. Counts turns each inner array into a fixed three-int row. Unknown keys are ignored.
 */
package zennelix.app.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's discussion profile (QAA/User/{id}). JSON keys are the field names: "UserID", "Name",
 * "Points", "Vip" (above 0 is VIP), "Ask", "Finish" (asks closed), "Replay" (answers), "Accept"
 * (answers accepted), "replyList" and "askList": [[subject id, count, count], ...] per subject.
 */
public class DiscussionUser {
    public String UserID = "";
    public String Name = "";
    public int Points;
    public int Vip;
    public int Ask;
    public int Finish;
    public int Replay;
    public int Accept;
    public ArrayList<int[]> replyList = new ArrayList<int[]>();
    public ArrayList<int[]> askList = new ArrayList<int[]>();

    /**
     * Throws JSONException only when the text is not a JSON object or a per-subject list holds a
     * non-array item. A missing or non-numeric counter reads 0.
     */
    public static DiscussionUser CreateFromJson(String jstr) throws JSONException {
        JSONObject json = new JSONObject(jstr);
        DiscussionUser rv = new DiscussionUser();
        rv.UserID = json.optString("UserID", "");
        rv.Name = json.optString("Name", "");
        rv.Points = json.optInt("Points", 0);
        rv.Vip = json.optInt("Vip", 0);
        rv.Ask = json.optInt("Ask", 0);
        rv.Finish = json.optInt("Finish", 0);
        rv.Replay = json.optInt("Replay", 0);
        rv.Accept = json.optInt("Accept", 0);
        rv.replyList = Counts(json.optJSONArray("replyList"));
        rv.askList = Counts(json.optJSONArray("askList"));
        return rv;
    }

    /**
     * A missing or non-array list gives an empty list, never null. Each item must itself be an
     * array, or getJSONArray throws. Missing positions read 0 and extra ones are dropped, so [[3,
     * 5]] becomes {3, 5, 0}.
     */
    static ArrayList<int[]> Counts(JSONArray array) throws JSONException {
        ArrayList<int[]> rv = new ArrayList<int[]>();
        if (array == null)
            return rv;
        for (int i = 0; i < array.length(); i++) {
            JSONArray item = array.getJSONArray(i);
            rv.add(new int[]{item.optInt(0, 0), item.optInt(1, 0), item.optInt(2, 0)});
        }
        return rv;
    }
}
