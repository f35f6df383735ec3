/*
 * Holds a knowledge-point tree parsed from JSON, where each node stores its number, name, depth
 * and a link to its parent, so code can walk upward as well as down. The expand and checked flags
 * hold view state in the same way as the chapter nodes.
 */
package zennelix.app.ystudy.quesfilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointBean {
    public PointBean parent;
    public int type;
    public int level;
    public String No;
    public String Name;
    public List<PointBean> Childrens;
    public boolean expand;
    public boolean checked;

    public PointBean() {
    }

    /**
     * Builds a synthetic node with an empty child list and no parent link.
     */
    public PointBean(int type, int level, String no, String name, boolean checked) {
        this.type = type;
        this.level = level;
        this.No = no;
        this.Name = name;
        this.checked = checked;
        this.Childrens = new ArrayList<>();
    }

    public static PointBean CreateFromJson(String json, int level, PointBean parent) throws JSONException {
        return createFromJson(new JSONObject(json), level, parent);
    }

    /**
     * Each child is parsed at level + 1 with this node as its parent; the root gets whatever
     * parent the caller passes, which may be null.
     */
    public static PointBean createFromJson(JSONObject jo, int level, PointBean parent) throws JSONException {
        PointBean bean = new PointBean();
        bean.No = jo.optString("No");
        bean.Name = jo.optString("Name");
        bean.level= level;
        bean.parent = parent;
        JSONArray jArray = jo.optJSONArray("Children");
        bean.Childrens = new ArrayList<PointBean>();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jo_inside2 = jArray.optJSONObject(i);
            PointBean binfovo = PointBean.createFromJson(jo_inside2, (level+1), bean);
            bean.Childrens.add(binfovo);
        }
        return bean;
    }
}
