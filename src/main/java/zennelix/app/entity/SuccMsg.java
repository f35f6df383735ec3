/*
 * Parses a JSON reply into a status code and a trimmed message, keeping the parsed object and any
 * parse exception for the caller.
 */
package zennelix.app.entity;

import org.json.JSONObject;

public class SuccMsg {

    public static final int SuccSeed = Integer.MIN_VALUE + 1;
    public int Succ;
    public String Msg;
    public Exception Exception;
    public JSONObject Json;

    public SuccMsg() {
        this.Succ = 0;
        this.Msg = "";
    }

    public static SuccMsg CreateFromJson(String jstr) {
        return CreateFromJson(jstr, "");
    }

    public static SuccMsg CreateFromJson(String value, String defaultMsg) {
        SuccMsg rv = new SuccMsg();
        try {
            rv.Json = new JSONObject(value);
            if (rv.Json.has("S")) {
                // S takes precedence over Succ. A missing or non-integer value yields SuccSeed,
                // the same sentinel used when neither key exists.
                rv.Succ = rv.Json.optInt("S", SuccSeed);
            } else if (rv.Json.has("Succ")) {
                rv.Succ = rv.Json.optInt("Succ", SuccSeed);
            } else {
                rv.Succ = SuccSeed;
            }

            rv.Msg = rv.Json.optString("Msg", "").trim();
        } catch (Exception e) {
            // If parsing fails, Json stays null, Succ stays 0 and Msg stays empty, so the default
            // message below still applies.
            rv.Exception = e;
        }

        if (rv.Msg.length() < 1 && defaultMsg != null && defaultMsg.length() > 0) {
            rv.Msg = defaultMsg;
        }
        return rv;
    }

}
