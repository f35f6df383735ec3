/*
 * Holds one class from the search response. CreateFromJson copies its five string fields, and
 * optString turns a missing key into an empty string instead of an exception.
 */
package zennelix.app.ystudy.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassJoinBean {
    public String ID, No, Name, Logo, School;

    /// <summary>
//由json创建对象
//</summary>
//<param name="json"></param>
//<returns></returns>
    public static ClassJoinBean CreateFromJson(String json) throws JSONException {
        // This overload throws JSONException when the text is not a JSON object.
        JSONObject jo = new JSONObject(json);
        return CreateFromJson(jo);
    }

    public static ClassJoinBean CreateFromJson(JSONObject jo) throws JSONException {
        ClassJoinBean cjb = new ClassJoinBean();
        cjb.ID = jo.optString("ID");
        cjb.No = jo.optString("No");
        cjb.Name = jo.optString("Name");
        cjb.Logo = jo.optString("Logo");
        cjb.School = jo.optString("School");
        return cjb;
    }
}
