/*
 * Keeps a user's drawing-board settings as one Dictionary row whose StringValue holds JSON under
 * the keys PC, PT, BC and BT. The constructor loads that row into the public fields, and Save
 * rewrites it.
 */
package zennelix.app.datebase;

import zennelix.app.entity.Dictionary;

import org.json.JSONObject;

/** 画板数据对象
 */
public class DDrawing extends DDictionary {
    int uid = 0;
    // 画板设置的字典类型
    int dt = 16;
    public int PenColor = 0xFFFFFFFF;
    // 笔触大小
    public int PenSize = 4;
    public int BGColor = 0;
    public int BGTransparent = 85;

    public DDrawing(int user) {
        super();
        uid = user;
        Dictionary dobj = GetFirst(uid, dt);
        if (dobj != null) {
            try {
                // If StringValue is not valid JSON the exception is swallowed and all four
                // defaults stay; a missing key falls back to the same default.
                JSONObject json = new JSONObject(dobj.StringValue);
                PenColor = json.optInt("PC", 0xFFFFFFFF);
                PenSize = json.optInt("PT", 4);
                BGColor = json.optInt("BC", 0);
                BGTransparent = json.optInt("BT", 85);
            } catch (Exception ex) {
            }
        }
    }

    public void Save(int penColor, int penSize, int bgColor, int bgTransparent) {
        PenColor = penColor;
        PenSize = penSize;
        BGColor = bgColor;
        BGTransparent = bgTransparent;
        // Deleting before Add leaves exactly one settings row for this user.
        Delete(uid, dt);
        JSONObject json = new JSONObject();
        try {
            json.put("PC", PenColor);
            json.put("PT", PenSize);
            json.put("BC", BGColor);
            json.put("BT", BGTransparent);
        } catch (Exception ex) {
        }
        Dictionary dict = new Dictionary();
        dict.StringValue = json.toString();
        Add(uid, dt, dict);
    }

    public boolean Clear() {
        // Removes the stored row but leaves the fields at their current values.
        return super.Delete(uid, dt);
    }
}
