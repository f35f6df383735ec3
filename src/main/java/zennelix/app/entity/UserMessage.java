/*
 * Builds one UserMessage from one JSON object of the message list. Missing text keys become empty
 * strings, the subject is converted by EntityJson.ToSubject, and the date is converted by
 * EntityJson.JsonToDate.
 */
package zennelix.app.entity;

import java.util.Date;

import org.json.JSONObject;

/**
 * One system message of the message list. JSON keys: "Act" (e.g. "Homework|Publish", else ""),
 * "Subject" (int), "Content" (HTML, links are followed on tap), "UserName" (sender), "RDate".
 */
public class UserMessage {
    public String Act = "";
    public Subject subject;
    public String Content = "";
    public String UserName = "";
    public Date RDate;

    /**
     * Null for a null object.
     */
    public static UserMessage CreateFromJson(JSONObject json) {
        if (json == null)
            return null;
        UserMessage rv = new UserMessage();
        rv.Act = json.optString("Act", "");
        // opt hands over the raw value (a number, a string, or null when the key is absent), so
        // all conversion is left to EntityJson.ToSubject.
        rv.subject = EntityJson.ToSubject(json.opt("Subject"));
        rv.Content = json.optString("Content", "");
        rv.UserName = json.optString("UserName", "");
        rv.RDate = EntityJson.JsonToDate(json.optString("RDate", ""));
        return rv;
    }
}
