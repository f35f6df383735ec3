/*
 * Assembles a question's detail view from one JSON object: the question under Ask, optional
 * official-answer references under JY, an optional accepted reply under Accept, and one page of
 * replies under Replay. When an accepted reply is present, it is placed at index 0 of aqReplay,
 * and the page's list is appended after it.
 */
package zennelix.app.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题详细
 */
public class AQInfo {
    /*
    * 问题*/
    public AQAsk aqAsk;
    /**
     * 采纳的回复
     */
    public AQReplay acceptAqReplay;
    /**
     * 回复
     */
    public List<AQReplay> aqReplay;
    public int ec;
    /*官方解答*/
    public List<Ques> Official;
    public int count,pageCount,pageIndex,pageSize,eo;

    public static AQInfo CreateFromJson(String jstr) throws JSONException {
        return CreateFromJson(new JSONObject(jstr));
    }
    public static AQInfo CreateFromJson(JSONObject json) throws JSONException {
        AQInfo aqInfo = new AQInfo();
        aqInfo.aqReplay = new ArrayList<>();
        aqInfo.aqAsk = AQAsk.CreateFromJson(json.getJSONObject("Ask"));
        // Any failure while reading JY, such as a malformed UUID in K, is swallowed. Official then
        // keeps the entries parsed before the failure.
        try {
            aqInfo.Official = new ArrayList<>();
            JSONArray jy = json.optJSONArray("JY");
            if (jy != null) {
                for (int i = 0; i < jy.length(); i++) {
                    JSONObject jobj = jy.getJSONObject(i);
                    Ques qobj = new Ques();
                    qobj.QID = UUID.fromString(jobj.getString("K"));
                    qobj.Subject = SubjectBaseAsk.GetSubject(jobj.getString("S"));
                    aqInfo.Official.add(qobj);
                }
            }
        } catch (Exception e) {
        }
        // A missing or non-object Accept leaves acceptAqReplay null and adds nothing to aqReplay.
        try {
            aqInfo.acceptAqReplay = AQReplay.CreateFromJson(json.getJSONObject("Accept"));
            aqInfo.aqReplay.add(aqInfo.acceptAqReplay);
        } catch (JSONException e) {
        }
        // Replay and its List are required. The paging numbers default to 0, and eo is not
        // assigned by this parser.
        JSONObject jsonObject = json.getJSONObject("Replay");
        aqInfo.count = jsonObject.optInt("Tc");
        aqInfo.pageCount = jsonObject.optInt("Pc");
        aqInfo.pageIndex = jsonObject.optInt("Pi");
        aqInfo.pageSize = jsonObject.optInt("Ps");
        aqInfo.aqReplay.addAll(AQReplay.CreateListFromJson(jsonObject.getJSONArray("List")));
        aqInfo.ec = json.getInt("EC");
        return aqInfo;
    }
}
