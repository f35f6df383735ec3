/*
 * Turns a server answer into a list of discussion comments, one per JSON object in the array.
 * CreateFromJsonList accepts either a bare array or an object wrapping it, and copies each key
 * with optString, so a missing text key becomes an empty string. The date text goes through
 * EntityJson.JsonToDate.
 */
package zennelix.app.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One comment of a question's discussion. JSON keys are the field names: "Photo" (avatar URL),
 * "Name", "Date", "Content" (HTML), "TypeFile" (level icon URL, may be empty).
 */
public class UserComment {
    public String Photo = "";
    public String Name = "";
    public Date Date;
    public String Content = "";
    public String TypeFile = "";

    /**
     * Takes a JSON array, or an object holding it under "List" (or "Data").
     */
    public static List<UserComment> CreateFromJsonList(String jstr) throws JSONException {
        // A null string is treated as empty text, so it fails in the JSON parser with a
        // JSONException rather than a NullPointerException.
        String s = jstr == null ? "" : jstr.trim();
        JSONArray array;
        if (s.startsWith("{")) {
            JSONObject json = new JSONObject(s);
            // "List" wins when both keys exist; when neither exists, getJSONArray("Data") throws
            // JSONException.
            array = json.has("List") ? json.getJSONArray("List") : json.getJSONArray("Data");
        } else {
            array = new JSONArray(s);
        }
        List<UserComment> rv = new ArrayList<UserComment>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws when an element is not an object, so one bad entry fails the
            // whole list.
            JSONObject item = array.getJSONObject(i);
            UserComment uc = new UserComment();
            uc.Photo = item.optString("Photo", "");
            uc.Name = item.optString("Name", "");
            uc.Date = EntityJson.JsonToDate(item.optString("Date", ""));
            uc.Content = item.optString("Content", "");
            uc.TypeFile = item.optString("TypeFile", "");
            rv.add(uc);
        }
        return rv;
    }
}
