/*
 * Keeps the user's settings and turns them into JSON and back, and ToJson and CreateFromJson use
 * the same keys so a setting survives being saved and read back. XGNoImage(Context) combines the
 * stored flag with the current network type each time it is called.
 */
package zennelix.app.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.util.DeviceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's settings (AppEntity.Habit), stored as the JSON of ToJson whose keys are the field
 * names.
 */
public class Habit {
    public int UserID;
    /** Chosen school stages (1 primary, 2 junior, 3 senior); the first one opens the screens. */
    public List<Integer> PJHCNeeds = new ArrayList<Integer>();
    public boolean voice = true;
    public boolean vibration = true;
    public boolean led = true;
    public boolean Message = true;
    public boolean assistiveOpen;
    public boolean videoPlay;
    public boolean KeepScreen;
    public boolean Incognito;
    /** "2G/3G无图模式": skip web pictures while not on Wi-Fi. */
    public boolean XGNoImage;

    /**
     * True when pictures must not be downloaded now: the no-picture mode is on and the network is
     * not Wi-Fi.
     */
    public boolean XGNoImage(Context context) {
        // The network type is checked on every call, so the answer follows switches between Wi-Fi
        // and mobile data.
        return XGNoImage && DeviceHelper.GetNetworkType(context) != DeviceHelper.NetworkType.WIFI;
    }

    public static Habit CreateFromJson(JSONObject json) throws JSONException {
        Habit rv = new Habit();
        // A null object gives a Habit with all the default settings.
        if (json == null)
            return rv;
        rv.UserID = json.optInt("UserID", 0);
        JSONArray needs = json.optJSONArray("PJHCNeeds");
        if (needs != null) {
            for (int i = 0; i < needs.length(); i++) {
                // Each stage entry must be an integer, or getInt throws.
                rv.PJHCNeeds.add(needs.getInt(i));
            }
        }
        // The current field value is the default, so a missing key keeps voice, vibration, led and
        // Message on and leaves the others off.
        rv.voice = json.optBoolean("voice", rv.voice);
        rv.vibration = json.optBoolean("vibration", rv.vibration);
        rv.led = json.optBoolean("led", rv.led);
        rv.Message = json.optBoolean("Message", rv.Message);
        rv.assistiveOpen = json.optBoolean("assistiveOpen", rv.assistiveOpen);
        rv.videoPlay = json.optBoolean("videoPlay", rv.videoPlay);
        rv.KeepScreen = json.optBoolean("KeepScreen", rv.KeepScreen);
        rv.Incognito = json.optBoolean("Incognito", rv.Incognito);
        rv.XGNoImage = json.optBoolean("XGNoImage", rv.XGNoImage);
        return rv;
    }

    public JSONObject ToJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("UserID", UserID);
            JSONArray needs = new JSONArray();
            for (Integer n : PJHCNeeds) {
                // Null entries are left out, so the saved array holds only numbers.
                if (n != null)
                    needs.put(n.intValue());
            }
            json.put("PJHCNeeds", needs);
            json.put("voice", voice);
            json.put("vibration", vibration);
            json.put("led", led);
            json.put("Message", Message);
            json.put("assistiveOpen", assistiveOpen);
            json.put("videoPlay", videoPlay);
            json.put("KeepScreen", KeepScreen);
            json.put("Incognito", Incognito);
            json.put("XGNoImage", XGNoImage);
        } catch (JSONException e) {
            // no value here can make put fail
        }
        return json;
    }
}
