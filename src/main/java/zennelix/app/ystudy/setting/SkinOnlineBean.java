/*
 * Parses one online wallpaper entry from JSON and marks whether it is already saved on the device.
 * The local file name is the CRC32 helper's value of the lowercased Url. SkinOnlineFragment uses
 * the same name when it downloads, so a later listing finds earlier downloads.
 */
package zennelix.app.ystudy.setting;

import java.io.File;
import java.util.Locale;

import zennelix.app.bill.AppEntity;
import zennelix.app.util.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinOnlineBean {
    public String Name;

    public long Size;

    public String Url;

    public String TUrl;

    public boolean isDownload;

    /**
     * Returns null for an empty string and for an object with no keys; malformed text throws
     * JSONException.
     */
    public static SkinOnlineBean CreateFromJson(String json) throws JSONException {
        if (StringHelper.IsEmpty(json)) {
            return null;
        } else {
            return CreateFromJson(new JSONObject(json));
        }
    }

    public static SkinOnlineBean CreateFromJson(JSONObject json) throws JSONException {
        SkinOnlineBean skinOnlineBean = null;
        if (json != null && json.length() >= 1) {
            skinOnlineBean = new SkinOnlineBean();

            // optString yields an empty string for a missing key, so Url is never null and the
            // lowercase call below holds.
            skinOnlineBean.Name = json.optString("Name");
            skinOnlineBean.Size = json.optLong("Size");
            skinOnlineBean.Url = json.optString("Url");
            skinOnlineBean.TUrl = json.optString("TUrl");

            File file = new File(AppEntity.getInstance().Setting.SP_Skin_Wallpaper + File.separator + StringHelper.CRC32(skinOnlineBean.Url.toLowerCase(Locale.ENGLISH)));
            if (file != null && file.exists()) {
                skinOnlineBean.isDownload = true;
            } else {
                skinOnlineBean.isDownload = false;
            }
        }
        return skinOnlineBean;
    }
}
