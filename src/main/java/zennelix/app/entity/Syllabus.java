/*
 * Holds a weekly timetable as flat lists of cell texts and converts it to and from JSON. Each
 * lesson list holds 7 cells per row, so the cell for row r on day d sits at index r × 7 + d. With
 * the defaults Morning has 7 cells, AM and PM have 35 each and Night has 21. CreateFromJson starts
 * from a default instance and pads short lists from it, so every default index exists after
 * reading.
 */
package zennelix.app.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The course schedule: one row of 7 cells (Monday to Sunday) per lesson. Week holds the day
 * headers, Noon the single noon-break cell; Morning, AM, PM and Night hold the lessons, row after
 * row. The show* numbers say how many days and lesson rows are visible. JSON keys are the field
 * names.
 */
public class Syllabus {
    static final int DAYS = 7;
    /**
     * Default rows for each section; each list's length is these rows multiplied by DAYS.
     */
    static final int MORNING_ROWS = 1, AM_ROWS = 5, PM_ROWS = 5, NIGHT_ROWS = 3;

    public ArrayList<String> Week = new ArrayList<String>(Arrays.asList("周一", "周二", "周三", "周四", "周五", "周六", "周日"));
    public ArrayList<String> Morning = Cells(MORNING_ROWS);
    public ArrayList<String> AM = Cells(AM_ROWS);
    public ArrayList<String> Noon = new ArrayList<String>(Arrays.asList("午休"));
    public ArrayList<String> PM = Cells(PM_ROWS);
    public ArrayList<String> Night = Cells(NIGHT_ROWS);
    /** Days shown: 5, 6 or 7. */
    public int showRowNumber = 5;
    /** Evening rows shown: 0, 2 or 3. */
    public int showSelfStudyNumber = 2;
    /**
     * Morning and afternoon rows shown, out of the 5 each section holds.
     */
    public int showAmNumber = 4;
    public int showPmNumber = 4;

    static ArrayList<String> Cells(int rows) {
        ArrayList<String> rv = new ArrayList<String>();
        // e.g. 5 rows give 35 empty strings.
        for (int i = 0; i < rows * DAYS; i++) {
            rv.add("");
        }
        return rv;
    }

    /**
     * True when any lesson cell has text.
     */
    public boolean HasValue() {
        // Week and Noon are headers and are not checked, so a schedule that has only renamed
        // headers counts as empty.
        for (List<String> list : Arrays.asList(Morning, AM, PM, Night)) {
            for (String s : list) {
                if (s != null && s.trim().length() > 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Empties every lesson cell; headers and the show* numbers stay.
     */
    public void clear() {
        for (List<String> list : Arrays.asList(Morning, AM, PM, Night)) {
            for (int i = 0; i < list.size(); i++) {
                // Cells are blanked in place rather than removed, so list lengths and indexes stay
                // as before.
                list.set(i, "");
            }
        }
    }

    public JSONObject ToJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("Week", EntityJson.FromStrings(Week));
            json.put("Morning", EntityJson.FromStrings(Morning));
            json.put("AM", EntityJson.FromStrings(AM));
            json.put("Noon", EntityJson.FromStrings(Noon));
            json.put("PM", EntityJson.FromStrings(PM));
            json.put("Night", EntityJson.FromStrings(Night));
            json.put("showRowNumber", showRowNumber);
            json.put("showSelfStudyNumber", showSelfStudyNumber);
            json.put("showAmNumber", showAmNumber);
            json.put("showPmNumber", showPmNumber);
        } catch (JSONException e) {
            // no value here can make put fail
        }
        return json;
    }

    public static Syllabus CreateFromJson(String jstr) throws JSONException {
        return CreateFromJson(new JSONObject(jstr));
    }

    /**
     * Lists shorter than the default grid are padded with empty cells, so every row has 7.
     */
    public static Syllabus CreateFromJson(JSONObject json) throws JSONException {
        Syllabus rv = new Syllabus();
        // Each Read gets the default list as its fallback, so a missing key keeps the default
        // content.
        rv.Week = Read(json.optJSONArray("Week"), rv.Week);
        rv.Morning = Read(json.optJSONArray("Morning"), rv.Morning);
        rv.AM = Read(json.optJSONArray("AM"), rv.AM);
        rv.Noon = Read(json.optJSONArray("Noon"), rv.Noon);
        rv.PM = Read(json.optJSONArray("PM"), rv.PM);
        rv.Night = Read(json.optJSONArray("Night"), rv.Night);
        // Missing numbers keep the defaults 5, 2, 4 and 4.
        rv.showRowNumber = json.optInt("showRowNumber", rv.showRowNumber);
        rv.showSelfStudyNumber = json.optInt("showSelfStudyNumber", rv.showSelfStudyNumber);
        rv.showAmNumber = json.optInt("showAmNumber", rv.showAmNumber);
        rv.showPmNumber = json.optInt("showPmNumber", rv.showPmNumber);
        return rv;
    }

    static ArrayList<String> Read(JSONArray array, ArrayList<String> defaults) {
        // Without the key, the default list itself is returned.
        if (array == null)
            return defaults;
        ArrayList<String> rv = new ArrayList<String>(EntityJson.ToStrings(array));
        // Only missing tail cells are filled; e.g. a stored AM of 14 cells gets cells 14 to 34
        // from the defaults, making 35. Longer lists are kept whole.
        for (int i = rv.size(); i < defaults.size(); i++) {
            rv.add(defaults.get(i));
        }
        return rv;
    }
}
