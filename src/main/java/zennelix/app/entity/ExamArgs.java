/*
 * Carries the arguments for building a practice session, all held as text. Pairs fixes the set and
 * order of keys shared by toJson and toString, while subject is handled apart from them.
 * CreateFromJson reads the same keys back, so toJson output turns into equal arguments again, with
 * every missing value as empty text.
 */
package zennelix.app.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a practice session is built from; passed between screens as toJson() text (keys = field
 * names) and sent as the query string of toString(). tp: 1 book, 2 point, 3 question, 4 paper
 * report, 5 own paper.
 */
public class ExamArgs {
    public String subject = "";
    public String tp = "";
    public String p1 = "";
    public String p2 = "";
    public String p3 = "";
    public String q1 = "";
    public String q2 = "";
    public String q3 = "";
    public String dg = "";
    public String sc = "";
    public String gc = "";
    public String rc = "";
    public String yc = "";
    public String ec = "";
    public String er = "";

    public ExamArgs(String subject) {
        this.subject = subject == null ? "" : subject;
    }

    /**
     * This is the one list of argument keys and their order. A new field must be added here and
     * also read in CreateFromJson, or it will be neither sent nor kept between screens.
     */
    String[][] Pairs() {
        return new String[][]{{"tp", tp}, {"p1", p1}, {"p2", p2}, {"p3", p3}, {"q1", q1}, {"q2", q2}, {"q3", q3},
                {"dg", dg}, {"sc", sc}, {"gc", gc}, {"rc", rc}, {"yc", yc}, {"ec", ec}, {"er", er}};
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("subject", subject);
            for (String[] kv : Pairs()) {
                // Null becomes empty text, so every key is always present in the JSON.
                json.put(kv[0], kv[1] == null ? "" : kv[1]);
            }
        } catch (JSONException e) {
            // string values never make put fail
        }
        return json;
    }

    /**
     * Unreadable text gives empty arguments (no subject).
     */
    public static ExamArgs CreateFromJson(String jstr) {
        JSONObject json;
        try {
            // The catch takes any Exception, not only JSONException, so no error from the parser
            // leaves this method.
            json = new JSONObject(jstr);
        } catch (Exception e) {
            json = new JSONObject();
        }
        // Any key missing from the JSON reads as empty text, just as after a failed parse.
        ExamArgs rv = new ExamArgs(json.optString("subject", ""));
        rv.tp = json.optString("tp", "");
        rv.p1 = json.optString("p1", "");
        rv.p2 = json.optString("p2", "");
        rv.p3 = json.optString("p3", "");
        rv.q1 = json.optString("q1", "");
        rv.q2 = json.optString("q2", "");
        rv.q3 = json.optString("q3", "");
        rv.dg = json.optString("dg", "");
        rv.sc = json.optString("sc", "");
        rv.gc = json.optString("gc", "");
        rv.rc = json.optString("rc", "");
        rv.yc = json.optString("yc", "");
        rv.ec = json.optString("ec", "");
        rv.er = json.optString("er", "");
        return rv;
    }

    /**
     * "tp=..&p1=..&...&er=.." with every argument, values URL-encoded (UTF-8); the subject goes in
     * the path instead.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Every key in Pairs is written, empty ones included. tp "1" and p1 "a b" give
        // "tp=1&p1=a+b&p2=&..." because URLEncoder turns a space into "+".
        for (String[] kv : Pairs()) {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(kv[0]).append('=');
            try {
                sb.append(URLEncoder.encode(kv[1] == null ? "" : kv[1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(kv[1]);
            }
        }
        return sb.toString();
    }
}
