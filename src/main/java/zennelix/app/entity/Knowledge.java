/*
 * Holds a knowledge point and its list of video entries, which are themselves Knowledge objects.
 * ToJson and createFromJson both call themselves for each entry of Videos, so nested entries keep
 * their own video fields and sub-lists. LID is neither written nor read here. Subject is kept as a
 * plain int, whether the JSON gives a number or text.
 */
package zennelix.app.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A knowledge point; each entry of Videos is a Knowledge that carries one video (VideoId,
 * VideoTitle). JSON keys are the field names: {"No", "Subject" (int), "Name", "Desc", "Videos":
 * [{"VideoId", "VideoTitle"}]}.
 */
public class Knowledge {
    /** Local row id (Dictionary row). */
    public int LID;
    public String No = "";
    public int Subject;
    public String Name = "";
    public String Desc = "";
    public String VideoId = "";
    public String VideoTitle = "";
    public List<Knowledge> Videos = new ArrayList<Knowledge>();

    public JSONObject ToJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("No", No);
            json.put("Subject", Subject);
            json.put("Name", Name);
            json.put("Desc", Desc);
            // The video fields are written only when VideoId is non-empty, and on reading they
            // come back as empty text.
            if (VideoId != null && VideoId.length() > 0) {
                json.put("VideoId", VideoId);
                json.put("VideoTitle", VideoTitle);
            }
            JSONArray videos = new JSONArray();
            for (Knowledge v : Videos) {
                // Each entry of Videos is written through its own ToJson, so nested lists are
                // kept.
                videos.put(v.ToJson());
            }
            json.put("Videos", videos);
        } catch (JSONException e) {
            // no value here can make put fail
        }
        return json;
    }

    public static Knowledge CreateFromJson(String jstr) throws JSONException {
        return createFromJson(new JSONObject(jstr));
    }

    public static Knowledge createFromJson(JSONObject json) throws JSONException {
        Knowledge rv = new Knowledge();
        rv.No = json.optString("No", "");
        Object subject = json.opt("Subject");
        // A number is used as the id directly. Other values, such as numeric text or a name, are
        // looked up with ToSubject, and a failed lookup gives 0. A missing Subject leaves 0.
        if (subject instanceof Number) {
            rv.Subject = ((Number) subject).intValue();
        } else if (subject != null) {
            Subject s = EntityJson.ToSubject(subject);
            rv.Subject = s == null ? 0 : s.Id;
        }
        rv.Name = json.optString("Name", "");
        rv.Desc = json.optString("Desc", "");
        rv.VideoId = json.optString("VideoId", "");
        rv.VideoTitle = json.optString("VideoTitle", "");
        JSONArray videos = json.optJSONArray("Videos");
        if (videos != null) {
            for (int i = 0; i < videos.length(); i++) {
                // Each entry must be a JSON object, or getJSONObject throws. Entries are parsed
                // recursively with their own Videos.
                rv.Videos.add(createFromJson(videos.getJSONObject(i)));
            }
        }
        return rv;
    }
}
