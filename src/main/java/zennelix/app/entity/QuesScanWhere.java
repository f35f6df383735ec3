/*
 * Carries the question-list filter between screens as JSON and hands out the path values
 * URL-encoded for a query string. Json writes every field under its own name and CreateFromJson
 * reads them back, falling back to empty strings, page 1 and size 10, so a round trip leaves the
 * filter unchanged.
 */
package zennelix.app.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The question-list filter handed to QuesScanActivity as Json() text (keys = field names). tp 1 is
 * by book (p1 level, p2 chapter), 2 by knowledge point (p1..p3); tj is a ready query tail such as
 * "&amp;sc=true&amp;gc=".
 */
public class QuesScanWhere {
    public String subject = "";
    public String tp = "";
    public String p1 = "";
    public String p2 = "";
    public String p3 = "";
    public String ct = "";
    public String dg = "";
    public String tj = "";
    /** Page index, from 1. */
    public int pi = 1;
    /** Page size. */
    public int pn = 10;

    /**
     * Returns the encoded form for the query; the raw p1 stays in the field and in Json.
     */
    public String getP1() {
        return Encode(p1);
    }

    public String getP2() {
        return Encode(p2);
    }

    public String getP3() {
        return Encode(p3);
    }

    /**
     * Null becomes an empty value; e.g. "a b&c" becomes "a+b%26c". Every Java runtime supports
     * UTF-8, so the raw-value fallback is not reached.
     */
    static String Encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public JSONObject Json() {
        JSONObject json = new JSONObject();
        try {
            json.put("subject", subject);
            json.put("tp", tp);
            json.put("p1", p1);
            json.put("p2", p2);
            json.put("p3", p3);
            json.put("ct", ct);
            json.put("dg", dg);
            json.put("tj", tj);
            json.put("pi", pi);
            json.put("pn", pn);
        } catch (JSONException e) {
            // no value here can make put fail
        }
        return json;
    }

    /**
     * Unreadable or null text gives the defaults.
     */
    public static QuesScanWhere CreateFromJson(String jstr) {
        QuesScanWhere rv = new QuesScanWhere();
        JSONObject json;
        try {
            json = new JSONObject(jstr);
        } catch (Exception e) {
            return rv;
        }
        rv.subject = json.optString("subject", "");
        rv.tp = json.optString("tp", "");
        rv.p1 = json.optString("p1", "");
        rv.p2 = json.optString("p2", "");
        rv.p3 = json.optString("p3", "");
        rv.ct = json.optString("ct", "");
        rv.dg = json.optString("dg", "");
        rv.tj = json.optString("tj", "");
        // optInt also converts numeric strings, so "2" reads as page 2; any other value gives the
        // defaults.
        rv.pi = json.optInt("pi", 1);
        rv.pn = json.optInt("pn", 10);
        return rv;
    }
}
