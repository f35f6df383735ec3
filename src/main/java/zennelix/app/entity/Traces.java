/*
 * Holds one activity row and converts its six action marks between the T* fields and the JSON text
 * in Record. RecordD builds the JSON from the fields and RecordC parses text back into them.
 * RecordD does not update Record, so the caller must store its text there.
 */
package zennelix.app.entity;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the user did with one question or paper (row of the Traces table). The per-action marks
 * travel in Record as JSON with the keys CK (viewed), XZ (downloaded), SC (favourite id),
 * LX (offline), ZJ (added to a paper) and BJ (note id); all empty it is 49 characters long,
 * which DTraces.DeleteUseless relies on.
 */
public class Traces {
    public static final Integer Type_Ques = 1;
    public static final Integer Type_Report = 2;
    public static final Integer Types_Exam = 3;

    public int ID;
    public int User;
    public String TID = "";
    public int Type;
    public String Record = "";
    public int Flag;
    public Date CDate = new Date();

    public String TView = "";
    public String TDownload = "";
    public String TFavorite = "";
    public String TOffline = "";
    public String T2Papers = "";
    public String TNotes = "";

    /**
     * The marks as the JSON stored in Record.
     */
    public JSONObject RecordD() {
        JSONObject json = new JSONObject();
        try {
            // Nulls become empty strings so every key is present; with all six empty, the text is
            // six pairs of 7 characters, five commas and two braces, 49 characters in all.
            json.put("CK", TView == null ? "" : TView);
            json.put("XZ", TDownload == null ? "" : TDownload);
            json.put("SC", TFavorite == null ? "" : TFavorite);
            json.put("LX", TOffline == null ? "" : TOffline);
            json.put("ZJ", T2Papers == null ? "" : T2Papers);
            json.put("BJ", TNotes == null ? "" : TNotes);
        } catch (JSONException e) {
            // string values never make put fail
        }
        return json;
    }

    /**
     * Fills the marks from Record text; missing keys or unreadable text leave them empty.
     */
    public void RecordC(String record) {
        // Record keeps the raw text even when it cannot be parsed.
        Record = record == null ? "" : record;
        JSONObject json;
        try {
            json = new JSONObject(Record);
        } catch (JSONException e) {
            // Falling back to an empty object resets every mark to empty instead of keeping
            // earlier values.
            json = new JSONObject();
        }
        TView = json.optString("CK", "");
        TDownload = json.optString("XZ", "");
        TFavorite = json.optString("SC", "");
        TOffline = json.optString("LX", "");
        T2Papers = json.optString("ZJ", "");
        TNotes = json.optString("BJ", "");
    }
}
