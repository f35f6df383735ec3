/*
 * Turns a note's JSON into a Notes object. While parsing, it pulls the picture URLs out of Body
 * and copies the fields of the attached question. When no question is attached, QID comes from
 * FKey if FKey is a UUID, and stays null otherwise. MDate falls back to CDate, and Subject falls
 * back to the question's subject. The Options and Answers lists are the same list objects as the
 * parsed Ques, not copies.
 */
package zennelix.app.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A note on a question (Source 1) or paper (Source 2). Server JSON keys are the field names
 * ("ID", "UserID", "Subject" int, "FKey" = the question/paper id, "Source", "Body", "ExData",
 * "Open", "Status", "Upload", "CDate", "MDate") plus "Ques": the question JSON (see Ques) in note
 * lists. Pictures come inside Body as &lt;pic&gt;url&lt;/pic&gt; or &lt;img src&gt;; they are moved to noteUrls and
 * Body keeps the text.
 */
public class Notes {
    /** Local row id (Notes table). */
    public int LID;
    public String ID = "";
    public int UserNo;
    public String UserID = "";
    public Subject Subject;
    public String FKey = "";
    public int Source;
    public String Body = "";
    public String ExData = "";
    public Boolean Open = false;
    public Date CDate = new Date();
    public Date MDate = new Date();
    public int Status;
    public Boolean Upload = false;
    public List<String> noteUrls = new ArrayList<String>();

    public UUID QID;
    public String Label = "";
    public String Content = "";
    public List<String> Options = new ArrayList<String>();
    public List<String> Answers = new ArrayList<String>();

    /**
     * The first alternative captures the trimmed text between <pic> tags. The second captures an
     * <img> src value, with or without quotes. DOTALL lets a tag span line breaks.
     */
    static final Pattern PIC = Pattern.compile("<pic>\\s*(.*?)\\s*</pic>|<img[^<>]*?src\\s*=\\s*['\"]?([^'\"\\s>]+)['\"]?[^<>]*>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * A choice question has at least two options.
     */
    public boolean QT_Is_Choice() {
        return Options != null && Options.size() > 1;
    }

    public static Notes CreateFromJson(String jstr) throws JSONException {
        return createFromJson(new JSONObject(jstr));
    }

    public static Notes createFromJson(JSONObject json) throws JSONException {
        Notes rv = new Notes();
        rv.ID = json.optString("ID", "");
        rv.UserID = json.optString("UserID", "");
        rv.Subject = EntityJson.ToSubject(json.opt("Subject"));
        rv.FKey = json.optString("FKey", "");
        rv.Source = json.optInt("Source", 0);
        rv.ExData = json.optString("ExData", "");
        rv.Open = json.optBoolean("Open", false);
        rv.Status = json.optInt("Status", 0);
        rv.Upload = json.optBoolean("Upload", false);
        Date d = EntityJson.JsonToDate(json.optString("CDate", ""));
        if (d != null)
            rv.CDate = d;
        d = EntityJson.JsonToDate(json.optString("MDate", ""));
        // A missing MDate copies CDate, and CDate itself may be the time the object was built.
        rv.MDate = d != null ? d : rv.CDate;

        // Body text without its pictures; the pictures go to noteUrls in order.
        String body = json.optString("Body", "");
        Matcher m = PIC.matcher(body);
        StringBuffer text = new StringBuffer();
        // Each picture tag is replaced with nothing, so "看图<pic> a.png </pic>" leaves noteUrls
        // ["a.png"] and Body "看图". A tag with an empty URL is removed without adding an entry.
        while (m.find()) {
            String url = m.group(1) != null ? m.group(1) : m.group(2);
            if (url != null && url.length() > 0)
                rv.noteUrls.add(url);
            m.appendReplacement(text, "");
        }
        m.appendTail(text);
        rv.Body = text.toString().trim();

        // Ques.CreateFromJson is called even when "Ques" is absent, and its result is used only
        // when it is non-null.
        Ques q = Ques.CreateFromJson(json.optJSONObject("Ques"));
        if (q != null) {
            rv.QID = q.QID;
            rv.Label = q.Label;
            rv.Content = q.Content;
            rv.Options = q.Options;
            rv.Answers = q.Answers;
            // The note's own Subject takes priority, and the question's subject is used only when
            // the note had none.
            if (rv.Subject == null)
                rv.Subject = q.Subject;
        }
        // When no question supplies a QID, FKey is tried as a UUID. A non-UUID FKey, such as a
        // paper id, leaves QID null.
        if (rv.QID == null) {
            try {
                rv.QID = UUID.fromString(rv.FKey.trim());
            } catch (IllegalArgumentException e) {
                rv.QID = null;
            }
        }
        return rv;
    }
}
