/*
 * Turns download-record JSON into DownloadBean objects. ID is required: getString throws
 * JSONException when it is missing. The other fields use opt* defaults: 0 for numbers and an empty
 * string for Title. CreateFromJsonList returns an empty list for a null array and throws on the
 * first element that fails to parse.
 */
package zennelix.app.ystudy.user;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zennelix.app.util.StringHelper;

/**
 * One entry of the user's download record ({subject}/Download/List): the resource ID, its type as
 * DownloadConfirm takes it (1 question, 2 paper, 3 own paper, 5 exam), subject Id, title, the
 * points it cost and when it was downloaded.
 */
public class DownloadBean {
    public String ID;
    public int Type;
    public int Subject;
    public String Title;
    public int Points;
    public Date CDate;

    public static DownloadBean CreateFromJson(JSONObject json) throws JSONException {
        DownloadBean bean = new DownloadBean();
        bean.ID = json.getString("ID");
        bean.Type = json.optInt("Type");
        bean.Subject = json.optInt("Subject");
        bean.Title = json.optString("Title");
        bean.Points = json.optInt("Points");
        bean.CDate = StringHelper.StringToDate(json.optString("CDate"));
        return bean;
    }

    public static List<DownloadBean> CreateFromJsonList(JSONArray array) throws JSONException {
        List<DownloadBean> rv = new ArrayList<DownloadBean>();
        for (int i = 0; array != null && i < array.length(); i++) {
            rv.add(CreateFromJson(array.getJSONObject(i)));
        }
        return rv;
    }
}
