/*
 * Parses a book's chapter tree from JSON into objects with public fields: the book's own fields,
 * then a Children array whose entries become ChapterChildren nodes built recursively. Each node
 * records its depth, 0 for the book's direct children and one more per nesting step, and that
 * level drives indentation and search in the adapter. The opt getters turn missing strings into
 * empty strings and missing ints into 0. ChapterChildren also carries view state (expand, checked)
 * and a type, key and value used for synthetic rows that are not parsed from JSON.
 */
package zennelix.app.ystudy.quesfilter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterBean {
    public String ID;
    public int GradeID;
    public int TermID;
    public int EditionID;
    public String Name;
    public String Desc;
    public String Cover;
    public int Status;
    public int Subject;
    public String Term;
    public String Grade;
    public String Edition;
    public String TypeName;
    public int Type;
    public ArrayList<ChapterBean.ChapterChildren> Childrens;

    /**
     * Wraps the text in a JSONObject first, so malformed input throws JSONException here.
     */
    public static ChapterBean CreateFromJson(String json) throws JSONException {
        return createFromJson(new JSONObject(json));
    }

    public static ChapterBean createFromJson(JSONObject jo) throws JSONException {
        ChapterBean bean = new ChapterBean();
        bean.ID = jo.optString("ID");
        bean.GradeID = jo.optInt("GradeID");
        bean.TermID = jo.optInt("TermID");
        bean.EditionID = jo.optInt("EditionID");
        bean.Name = jo.optString("Name");
        bean.Desc = jo.optString("Desc");
        bean.Cover = jo.optString("Cover");
        bean.Type = jo.optInt("Type");
        bean.Status = jo.optInt("Status");
        bean.Subject = jo.optInt("Subject");
        bean.Term = jo.optString("Term");
        bean.Grade = jo.optString("Grade");
        bean.Edition = jo.optString("Edition");
        bean.TypeName = jo.optString("TypeName");
        JSONArray jArray = jo.optJSONArray("Children");
        bean.Childrens = new ArrayList<ChapterChildren>();
        // The book's direct children are parsed at level 0.
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jo_inside2 = jArray.optJSONObject(i);
            ChapterBean.ChapterChildren binfovo = ChapterBean.ChapterChildren.createFromJson(jo_inside2, 0);
            bean.Childrens.add(binfovo);
        }
        return bean;
    }

    public static class ChapterChildren {
        public String ID;
        public String PID;
        public String BookID;
        public String Name;
        public int Seq;
        public String Desc;
        public String DotName;
        public String PointNo;
        public String PK;
        public int Subject;
        public ArrayList<ChapterBean.ChapterChildren> Childrens;
        /**
         * expand and checked are view state written by the adapter, not read from JSON; parsed
         * nodes start with both false.
         */
        public boolean expand;
        public int level;
        /**
         * Parsed nodes keep type 0, which the adapter treats as a real chapter; negative types
         * mark synthetic rows such as the header at -4.
         */
        public int type;
        public boolean checked;
        public String key;
        public String value;

        public ChapterChildren() {
        }

        /**
         * Builds a synthetic row that has no JSON fields; Childrens starts empty so callers can
         * check its size safely.
         */
        public ChapterChildren(int type, int level, String key, String value, boolean checked) {
            this.type = type;
            this.level = level;
            this.key = key;
            this.value = value;
            this.checked = checked;
            this.Childrens = new ArrayList<>();
        }

        public static ChapterChildren CreateFromJson(String json, int level) throws JSONException {
            return createFromJson(new JSONObject(json), level);
        }

        /**
         * The caller supplies this node's depth and each child is parsed at level + 1, so three
         * nested objects get levels 0, 1 and 2.
         */
        public static ChapterChildren createFromJson(JSONObject jo, int level) throws JSONException {
            ChapterBean.ChapterChildren binfovo = new ChapterBean.ChapterChildren();
            binfovo.ID = jo.optString("ID");
            binfovo.PID = jo.optString("PID");
            binfovo.BookID = jo.optString("BookID");
            binfovo.Name = jo.optString("Name");
            binfovo.Seq = jo.optInt("Seq");
            binfovo.Desc = jo.optString("Desc");
            binfovo.DotName = jo.optString("DotName");
            binfovo.PointNo = jo.optString("PointNo");
            binfovo.PK = jo.optString("PK");
            binfovo.Subject = jo.optInt("Subject");
            binfovo.level = level;
            JSONArray jArray = jo.optJSONArray("Children");
            binfovo.Childrens = new ArrayList<ChapterBean.ChapterChildren>();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jo_inside2 = jArray.optJSONObject(i);
                ChapterBean.ChapterChildren Childrenvo_inside2 = ChapterBean.ChapterChildren.createFromJson(jo_inside2, (level + 1));
                binfovo.Childrens.add(Childrenvo_inside2);
            }
            return binfovo;
        }
    }
}
