/*
 * Builds one dictionary entry from either a tab-separated word-list line or a JSON object. Both
 * paths fill the same Word, phonetic, Trans and Examples fields, and SplitTrans is the shared rule
 * for turning "pos.meaning" text into a two-element pair. The two JoinString methods then flatten
 * those lists for display. They assume every Trans item has two elements and every Examples item
 * has at least one.
 */
package zennelix.app.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An English word. VoiceE is the British and VoiceA the American phonetic spelling; Trans holds
 * {part of speech, meaning}; Examples holds {English sentence, translation}.
 * <p>
 * Word-list line (createFromString): fields separated by tabs: word, VoiceE, VoiceA, then one
 * field per meaning written "pos.meaning", e.g. "apple\tˈæpl\tˈæpəl\tn.苹果".
 * <p>
 * JSON (createFromJson): {"Word", "VoiceE", "VoiceA", "Trans": [["n", "苹果"]], "Examples":
 * [["An apple a day.", "一天一苹果。"]]}; a Trans item may also be a "pos.meaning" string.
 */
public class EnglishDict {
    public String Word = "";
    public String VoiceE = "";
    public String VoiceA = "";
    public List<String[]> Trans = new ArrayList<String[]>();
    public List<String[]> Examples = new ArrayList<String[]>();

    /**
     * "n.苹果" gives {"n", "苹果"}; text without a dot is all meaning.
     */
    static String[] SplitTrans(String item) {
        String s = item == null ? "" : item.trim();
        int dot = s.indexOf('.');
        // Only a dot at index 1 to 11 counts as the separator. "adj.好的" splits at index 3 into
        // {"adj", "好的"}, while a leading dot at index 0 keeps the whole text as the meaning with
        // an empty part of speech.
        if (dot > 0 && dot < 12)
            return new String[]{s.substring(0, dot).trim(), s.substring(dot + 1).trim()};
        return new String[]{"", s};
    }

    /**
     * The meanings on one line: "n. 苹果；v. 吃".
     */
    public String GetTransJoinString() {
        StringBuilder sb = new StringBuilder();
        for (String[] t : Trans) {
            // The separator goes only between items, so a single meaning has none.
            if (sb.length() > 0)
                sb.append("；");
            // An empty part of speech prints the meaning alone, so {"", "苹果"} gives "苹果" with no
            // ". " prefix.
            if (t[0].length() > 0)
                sb.append(t[0]).append(". ");
            sb.append(t[1]);
        }
        return sb.toString();
    }

    /**
     * One HTML line per example: the sentence, a line break, its translation.
     */
    public List<String> GetExamplesJoinString() {
        List<String> rv = new ArrayList<String>();
        for (String[] e : Examples) {
            // One-element example arrays are tolerated. An empty translation gives the sentence
            // alone, without a trailing <br/>.
            String cn = e.length > 1 ? e[1] : "";
            rv.add(cn.length() > 0 ? e[0] + "<br/>" + cn : e[0]);
        }
        return rv;
    }

    public static EnglishDict createFromString(String line) {
        EnglishDict rv = new EnglishDict();
        if (line == null)
            return rv;
        // split drops trailing empty fields, so a line with only a word and its phonetics simply
        // leaves Trans empty.
        String[] fields = line.split("\t");
        rv.Word = fields[0].trim();
        if (fields.length > 1)
            rv.VoiceE = fields[1].trim();
        if (fields.length > 2)
            rv.VoiceA = fields[2].trim();
        // Meanings start at the fourth field, and blank fields are skipped. "n.苹果" and "v.吃"
        // become two pairs in the order they appear.
        for (int i = 3; i < fields.length; i++) {
            if (fields[i].trim().length() > 0)
                rv.Trans.add(SplitTrans(fields[i]));
        }
        return rv;
    }

    public static EnglishDict createFromJson(JSONObject json) throws JSONException {
        EnglishDict rv = new EnglishDict();
        rv.Word = json.optString("Word", "");
        rv.VoiceE = json.optString("VoiceE", "");
        rv.VoiceA = json.optString("VoiceA", "");
        JSONArray trans = json.optJSONArray("Trans");
        if (trans != null) {
            for (int i = 0; i < trans.length(); i++) {
                // A Trans item is either a [pos, meaning] array, read with empty text for missing
                // elements, or a plain string sent through SplitTrans.
                JSONArray pair = trans.optJSONArray(i);
                if (pair != null)
                    rv.Trans.add(new String[]{pair.optString(0, ""), pair.optString(1, "")});
                else
                    rv.Trans.add(SplitTrans(trans.optString(i, "")));
            }
        }
        JSONArray examples = json.optJSONArray("Examples");
        if (examples != null) {
            for (int i = 0; i < examples.length(); i++) {
                // A plain-string example becomes {sentence, ""}, which GetExamplesJoinString shows
                // without a translation line.
                JSONArray pair = examples.optJSONArray(i);
                if (pair != null)
                    rv.Examples.add(new String[]{pair.optString(0, ""), pair.optString(1, "")});
                else
                    rv.Examples.add(new String[]{examples.optString(i, ""), ""});
            }
        }
        return rv;
    }
}
