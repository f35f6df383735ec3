/*
 * Models a paper made of titled groups of questions and moves it between the server JSON, the
 * local table form and the picture download list. CreateFromJson requires a UUID id and passes it
 * down as every question's Parent. QuesGroupToString stores only question ids, which
 * StringToQuesGroup reads back as bare questions. Files merges each question's pictures without
 * duplicates.
 */
package zennelix.app.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paper. Server JSON: "ID" (the RID), "Subject" (int), "Title", "Type", "Classify", "ExData",
 * "CDate" and "Groups": [{"Key": group title, "Value": [question JSON, see Ques]}].
 */
public class Report {
    /** Local row id (Report table). */
    public int ID;
    public int UserID;
    /**
     * Server id of the paper; CreateFromJson never leaves it null.
     */
    public UUID RID;
    public Subject Subject;
    public String Title = "";
    /** Key = the group's questions, Value = the group title. */
    public List<KeyVString<List<Ques>>> QuesGroup = new ArrayList<KeyVString<List<Ques>>>();
    public String ExData = "";
    public int Classify;
    public int Flag;
    public int Type;
    public Date CDate = new Date();

    /**
     * Pictures of all questions, each file once.
     */
    public Ques.FileList Files() {
        Ques.FileList rv = new Ques.FileList();
        for (KeyVString<List<Ques>> group : QuesGroup) {
            // Groups without a question list are skipped.
            if (group.Key == null)
                continue;
            for (Ques q : group.Key) {
                // Taken for each question after the previous question's pictures were added, so a
                // picture shared by two questions is listed once.
                List<String> keys = rv.Keys();
                for (KeyValue<String, String> kv : q.Files()) {
                    if (!keys.contains(kv.Key))
                        rv.add(kv);
                }
            }
        }
        return rv;
    }

    /**
     * The groups as stored in the Ques column: [{"Key": title, "Value": [{"ID": qid}]}]; the
     * questions themselves live in the Ques table.
     */
    public String QuesGroupToString() throws JSONException {
        JSONArray groups = new JSONArray();
        for (KeyVString<List<Ques>> group : QuesGroup) {
            JSONArray ids = new JSONArray();
            if (group.Key != null) {
                for (Ques q : group.Key) {
                    // The stored text keeps nothing but ids, so a question without one would be
                    // lost; the whole text is refused instead.
                    if (q.QID == null)
                        throw new JSONException("question without id in " + group.Value);
                    // e.g. one group titled "Part 1" with two questions gives [{"Key":"Part
                    // 1","Value":[{"ID":"…"},{"ID":"…"}]}].
                    ids.put(new JSONObject().put("ID", q.QID.toString()));
                }
            }
            groups.put(new JSONObject().put("Key", group.Value == null ? "" : group.Value).put("Value", ids));
        }
        return groups.toString();
    }

    /**
     * Reads QuesGroupToString's text (full question objects are read too); questions carry only
     * what the text holds.
     */
    public static List<KeyVString<List<Ques>>> StringToQuesGroup(String str) throws JSONException {
        // Throws when the text is not a JSON array; questions read this way keep an empty Parent
        // unless their own JSON holds one.
        return ReadGroups(new JSONArray(str), null);
    }

    /**
     * A null parentID keeps each question's own Parent; a missing "Value" gives an empty group and
     * a missing "Key" an empty title.
     */
    static List<KeyVString<List<Ques>>> ReadGroups(JSONArray groups, String parentID) throws JSONException {
        List<KeyVString<List<Ques>>> rv = new ArrayList<KeyVString<List<Ques>>>();
        if (groups == null)
            return rv;
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            rv.add(new KeyVString<List<Ques>>(Ques.CreateFromJsonList(group.optJSONArray("Value"), parentID),
                    group.optString("Key", "")));
        }
        return rv;
    }

    /**
     * The questions get the paper's RID as Parent. A null object gives null; an "ID" that is no
     * UUID throws.
     */
    public static Report CreateFromJson(JSONObject json) throws JSONException {
        if (json == null)
            return null;
        Report rv = new Report();
        try {
            // The id is required because it becomes every question's Parent below.
            rv.RID = UUID.fromString(json.optString("ID", "").trim());
        } catch (IllegalArgumentException e) {
            throw new JSONException("Report ID is no UUID: " + json.optString("ID", ""));
        }
        rv.Subject = EntityJson.ToSubject(json.opt("Subject"));
        rv.Title = json.optString("Title", "");
        // ID, UserID and Flag are not read from the JSON and stay 0.
        rv.Type = json.optInt("Type", 0);
        rv.Classify = json.optInt("Classify", 0);
        rv.ExData = json.optString("ExData", "");
        Date cdate = EntityJson.JsonToDate(json.optString("CDate", ""));
        if (cdate != null)
            rv.CDate = cdate;
        rv.QuesGroup = ReadGroups(json.optJSONArray("Groups"), rv.RID.toString());
        return rv;
    }
}
