/*
 * Holds one daily sign-in answer and gives the sign-in screen a label, a reward text and an icon
 * for each list position. CreateFromJson parses the text. When the server sends no Prizes array,
 * or an empty one, the built-in DefaultPrizes list stays in place, so the screen always has reward
 * text to show.
 */
package zennelix.app.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zennelix.app.ystudy.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily sign-in state, as answered by AppTag/UserSign (and cached as that text). JSON keys are the
 * field names: Succ (1 signed now, 2 already signed today), Msg, Days (days in a row), LastDate,
 * Prize_Youdian and Prize_Video (today's prize), Prizes (HTML of each day's reward; the first
 * entries are the days shown, the last two the VIP extras).
 */
public class UserSign {
    public int Succ;
    public String Msg = "";
    public int Days;
    public Date LastDate;
    public int Prize_Youdian;
    public int Prize_Video;
    /**
     * Set by the field initializer, so every instance, parsed or not, starts with the nine default
     * rewards.
     */
    public List<String> Prizes = DefaultPrizes();

    /** The rewards the rules on the sign-in screen describe. */
    static List<String> DefaultPrizes() {
        List<String> rv = new ArrayList<String>();
        // Seven equal daily entries followed by two VIP entries make nine, so positions 0 to 8
        // have text.
        for (int day = 1; day <= 7; day++) {
            rv.add("优点+1<br/>视频+1<br/>问答+1");
        }
        rv.add("VIP第6天<br/>优点+2");
        rv.add("VIP第7天起<br/>优点+3");
        return rv;
    }

    /**
     * "第N天" for position N-1.
     */
    public String getName(int position) {
        // There is no range check: position 0 gives "第1天", and any int makes a label.
        return "第" + (position + 1) + "天";
    }

    public String getReward(int position) {
        // Positions outside the list, e.g. -1 or 9 with the defaults, give "" instead of throwing.
        return position >= 0 && position < Prizes.size() ? Prizes.get(position) : "";
    }

    public int getIcon(int position) {
        // The position is ignored; every day shows the same drawable.
        return R.drawable.uyou_dian_sign;
    }

    public static UserSign CreateFromJson(String jstr) throws JSONException {
        // Throws JSONException when the text is not a JSON object; missing numbers default to 0.
        JSONObject json = new JSONObject(jstr);
        UserSign rv = new UserSign();
        rv.Succ = json.optInt("Succ", 0);
        rv.Msg = json.optString("Msg", "");
        rv.Days = json.optInt("Days", 0);
        rv.LastDate = EntityJson.JsonToDate(json.optString("LastDate", ""));
        rv.Prize_Youdian = json.optInt("Prize_Youdian", 0);
        rv.Prize_Video = json.optInt("Prize_Video", 0);
        JSONArray prizes = json.optJSONArray("Prizes");
        // Replaced only when non-empty, so an empty server list keeps the defaults.
        if (prizes != null && prizes.length() > 0)
            rv.Prizes = EntityJson.ToStrings(prizes);
        return rv;
    }
}
