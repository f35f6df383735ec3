/*
 * Holds one node of a two-level book tree parsed from JSON: a top-level entry (level 0) with EID,
 * EName and its children, and child entries (level 1) with the G, T, P and BID fields; expand and
 * checked are view state the choosing adapter sets.
 */
package zennelix.app.ystudy.quesfilter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookBean {
    public int               EID;
    public String            EName;

    public int               GID;
    public String            GName;
    public int               TID;
    public String            TName;
    public int               PID;
    public String            PName;
    public String            BID;

    public int               level;

    public boolean           expand;
    public boolean           checked;
    public ArrayList<BookBean> Childrens;

    public static BookBean CreateFromJson(String jsonstr) throws JSONException {
        return createFromJson(new JSONObject(jsonstr));
    }

    /**
     * Missing keys fall back to the org.json defaults of 0 for ints and an empty string for
     * strings, and each child is built by createChildFromJson.
     */
    public static BookBean createFromJson(JSONObject json) throws JSONException {
        BookBean bookBean = new BookBean();
        bookBean.EID = json.optInt("EID");
        bookBean.EName = json.optString("EName");
        bookBean.level = 0;
        JSONArray jsonArray = json.optJSONArray("Children");
        bookBean.Childrens = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            bookBean.Childrens.add(createChildFromJson(jsonArray.optJSONObject(i)));
        }
        return bookBean;
    }

    /**
     * Children get no Childrens list, so the tree view treats them as leaves.
     */
    public static BookBean createChildFromJson(JSONObject json) throws JSONException {
        BookBean bookBean = new BookBean();
        bookBean.GID = json.optInt("GID");
        bookBean.GName = json.optString("GName");
        bookBean.TID = json.optInt("TID");
        bookBean.TName = json.optString("TName");
        bookBean.PID = json.optInt("PID");
        // A PID of 0, which is also what a missing PID gives, builds the name from GName then
        // TName, e.g. GName "A" and TName "B" give "AB".
        bookBean.PName = bookBean.PID == 0 ? bookBean.GName + bookBean.TName : json.optString("PName");
        bookBean.BID = json.optString("BID");
        bookBean.level = 1;
        return bookBean;
    }

}
