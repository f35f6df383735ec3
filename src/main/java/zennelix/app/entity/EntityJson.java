/*
 * Conversion helpers that the entity parsers share. Dates go out in one fixed local-time format
 * but are read back from several formats. Subjects are looked up in SubjectBase from either an id
 * or text. String lists and string-pair lists are mapped to and from JSON arrays, turning null
 * into empty text so that a round trip never yields null strings.
 */
package zennelix.app.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * JSON helpers shared by the entities of this package: dates travel as "yyyy-MM-dd HH:mm:ss"
 * (local time), subjects as their int Id.
 */
final class EntityJson {
    static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Slashes are optional. Anything after the digits inside the parentheses, such as a "+0800"
     * offset, is ignored, so only the millisecond count is used.
     */
    private static final Pattern MS_DATE = Pattern.compile("^/?Date\\((-?\\d+)[^)]*\\)/?$");

    private EntityJson() {
    }

    static String DateToJson(Date date) {
        // A new formatter is made on every call because SimpleDateFormat keeps parse state and is
        // not thread-safe. A null date is written as empty text.
        return date == null ? "" : new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss", the same with a T or with fewer time parts, "/Date(ms)/" and
     * plain milliseconds. Anything else, and an empty value, gives null.
     */
    static Date JsonToDate(String value) {
        if (value == null)
            return null;
        String s = value.trim();
        // The literal text "null", which optString can give for a JSON null, counts as absent.
        if (s.length() < 1 || s.equals("null"))
            return null;
        Matcher ms = MS_DATE.matcher(s);
        if (ms.find())
            return new Date(Long.parseLong(ms.group(1)));
        // At least nine digits are needed, so a short number such as "2015" is not taken as
        // milliseconds. It falls through to the patterns, matches none of them and gives null.
        if (s.matches("^-?\\d{9,}$"))
            return new Date(Long.parseLong(s));
        // Drops fractions of a second and a zone suffix, as in 2015-06-01T08:30:00.123+08:00.
        s = s.replace('T', ' ').replaceAll("(\\d{2}:\\d{2}:\\d{2})\\.\\d+", "$1").replaceAll("(Z|[+-]\\d{2}:?\\d{2})$", "").trim();
        // The longest patterns are tried first because parse only needs a leading match. If
        // "yyyy-MM-dd" came first, "2015-06-01 08:30:00" would lose its time of day. Non-lenient
        // parsing makes month 13 fail instead of rolling into the next year.
        for (String p : new String[]{DATE_PATTERN, "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                f.setLenient(false);
                return f.parse(s);
            } catch (ParseException e) {
                // tries the next pattern
            }
        }
        return null;
    }

    /**
     * An Integer (or a numeric string) is looked up by Id, other text by English or Chinese name.
     */
    static Subject ToSubject(Object value) {
        if (value == null)
            return null;
        if (value instanceof Number)
            return SubjectBase.GetSubject(((Number) value).intValue());
        String s = value.toString().trim();
        // Numeric text such as "3" is looked up by Id, just like the number 3.
        if (s.matches("^-?\\d+$"))
            return SubjectBase.GetSubject(Integer.parseInt(s));
        return SubjectBase.GetSubject(s);
    }

    /**
     * A null subject is written as 0.
     */
    static int SubjectId(Subject subject) {
        return subject == null ? 0 : subject.Id;
    }

    static List<String> ToStrings(JSONArray array) {
        List<String> rv = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                rv.add(array.optString(i, ""));
            }
        }
        return rv;
    }

    static JSONArray FromStrings(List<String> list) {
        JSONArray rv = new JSONArray();
        if (list != null) {
            for (String s : list) {
                // Null entries are written as empty text.
                rv.put(s == null ? "" : s);
            }
        }
        return rv;
    }

    /**
     * Each item is an array whose elements become the String[] (e.g. ["no", "name"]).
     */
    static List<String[]> ToPairs(JSONArray array) {
        List<String[]> rv = new ArrayList<String[]>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONArray item = array.optJSONArray(i);
                if (item != null) {
                    // The array has at least two slots, so pair[1] always exists: ["x"] gives
                    // {"x", ""}, and ["no", "name", "extra"] keeps all three. Items that are not
                    // arrays are skipped.
                    String[] pair = new String[Math.max(2, item.length())];
                    for (int j = 0; j < pair.length; j++) {
                        pair[j] = item.optString(j, "");
                    }
                    rv.add(pair);
                }
            }
        }
        return rv;
    }

    static JSONArray FromPairs(List<String[]> list) {
        JSONArray rv = new JSONArray();
        if (list != null) {
            for (String[] pair : list) {
                JSONArray item = new JSONArray();
                for (String s : pair) {
                    // Null elements are written as empty text.
                    item.put(s == null ? "" : s);
                }
                rv.put(item);
            }
        }
        return rv;
    }
}
