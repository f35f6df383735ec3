/*
 * Holds one payment record, read by key from a JSON object or from JSON text that is parsed first.
 */
package zennelix.app.admin;

import zennelix.app.util.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PayBean {
    public String ID;
    public String Goods;
    public double Fee;
    public String PayType;
    public String Date;
    public String Status;

    public static PayBean CreateFromJson(String json) throws JSONException {
        return StringHelper.IsEmpty(json) ? null : CreateFromJson(new JSONObject(json));
    }

    public static PayBean CreateFromJson(JSONObject json) throws JSONException {
        PayBean bean = new PayBean();
        // A null or empty object gives a bean with null strings and Fee 0.0. In a non-empty object
        // a missing Fee gives NaN from optDouble, and missing string keys give empty strings.
        if (json != null && json.length() >= 1) {
            bean.ID = json.optString("ID");
            bean.Goods = json.optString("Goods");
            bean.Fee = json.optDouble("Fee");
            bean.PayType = json.optString("PayType");
            bean.Date = json.optString("Date");
            bean.Status = json.optString("Status");
        }
        return bean;
    }
}
