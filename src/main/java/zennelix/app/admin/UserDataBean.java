/*
 * Builds one user's admin record from a JSON object holding a U object and Pay and View arrays.
 * The user fields become ID plus an ordered list of label and value pairs for display. Each array
 * entry becomes a PayBean or ViewBean through that class's own factory.
 */
package zennelix.app.admin;

import java.util.ArrayList;

import zennelix.app.entity.KeyVString;
import zennelix.app.util.StringHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataBean {

    public String ID;
    public String No;
    public String Name;
    public String Account;
    public String Phone;
    public int Points;
    public String DateOfVIP;
    public int Vip;
    public String Status;
    public String RegDate;

    public ArrayList<KeyVString<String>> arrayList;
    public ArrayList<PayBean> payBeans;
    public ArrayList<ViewBean> viewBeans;

    /**
     * Returns null for text that StringHelper.IsEmpty judges empty.
     */
    public static UserDataBean CreateFromJson(String json) throws JSONException {
        return StringHelper.IsEmpty(json) ? null : CreateFromJson(new JSONObject(json));
    }

    public static UserDataBean CreateFromJson(JSONObject json) throws JSONException {
        UserDataBean bean = new UserDataBean();
        // U, Pay and View must all be present in a non-empty object. If one is missing,
        // optJSONObject or optJSONArray returns null and the next call throws NullPointerException
        // rather than JSONException.
        if (json != null && json.length() >= 1) {
            JSONObject U = json.optJSONObject("U");
            bean.arrayList = new ArrayList<>();
            bean.ID = U.optString("ID");
            // Pairs are added in display order, each pairing a literal label with the value read
            // from U.
            bean.arrayList.add(new KeyVString("用户", U.optString("No")));
            bean.arrayList.add(new KeyVString("姓名", U.optString("Name")));
            bean.arrayList.add(new KeyVString("邮箱", U.optString("Account")));
            bean.arrayList.add(new KeyVString("手机", U.optString("Phone")));
            // Points is read as an int and turned into text, so a missing key shows 0.
            bean.arrayList.add(new KeyVString("优点", U.optInt("Points") + ""));
            bean.arrayList.add(new KeyVString("VIP", U.optString("DateOfVIP")));
            // Vip 0, or a missing key, shows the ordinary-user label; any other number shows VIP.
            bean.arrayList.add(new KeyVString("等级", U.optInt("Vip") == 0 ? "普通用户" : "VIP"));
            bean.arrayList.add(new KeyVString("状态", U.optString("Status")));
            bean.arrayList.add(new KeyVString("注册", U.optString("RegDate")));

            bean.payBeans = new ArrayList<>();
            JSONArray Pay = json.optJSONArray("Pay");
            for (int i = 0; i < Pay.length(); i++) {
                bean.payBeans.add(PayBean.CreateFromJson(Pay.optJSONObject(i)));
            }

            bean.viewBeans = new ArrayList<>();
            JSONArray View = json.optJSONArray("View");
            for (int i = 0; i < View.length(); i++) {
                bean.viewBeans.add(ViewBean.CreateFromJson(View.optJSONObject(i)));
            }

        }
        return bean;
    }
}
