/*
 * Holds one question parsed from JSON, along with a lazily built, process-wide catalogue of
 * subject entries that getSubject searches. Each single-object factory copies fields from a
 * JSONObject and resolves the numeric subject through a lookup class. When that lookup gives null,
 * the factory substitutes a local "other" entry. It then extracts images from the combined Body
 * and SBody HTML. The list factories apply the single-object parsers to each element of a
 * JSONArray. getSubject builds the catalogue on first use and scans it in insertion order, so
 * entry order decides which of several matching entries is returned.
 */
package zennelix.app.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zennelix.app.util.DateHelper;
import zennelix.app.util.StringHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AQAsk {
    public String ID = "";
    public String UID = "";
    public int UNo = 0;
    public String UName = "";
    public int Grade = 0;
    /**
     * Never null after either factory, because a null from the lookup class is replaced by an
     * "other" entry.
     */
    public Subject Subject;
    public String Body = "";
    public String BodyText = "";
    public String SBody = "";
    /**
     * YouDian and ExYouDian are combined by YouDianShow, which ignores the sign of ExYouDian.
     */
    public int YouDian = 0;
    public int ExYouDian = 0;
    public int VCount = 0;
    public int RCount = 0;
    /**
     * Compared with the Status_* constants. CreateFromJson sets 1 (Status_Normal) when the key is
     * absent, but CreateFromJsonWithMyReply requires the key.
     */
    public int Status = 0;
    public String IP = "";
    public Date ModDate;
    public Date MDate;
    public Date PostDate;
    /**
     * Eyeon and ECount are set only by CreateFromJson. Objects from CreateFromJsonWithMyReply
     * leave Eyeon null and ECount 0.
     */
    public String Eyeon;
    public int ECount;
    public int uSex;
    /**
     * Both factories replace this with what StringHelper.GetHtmlImage returns for Body followed by
     * SBody. The empty initial list remains only on objects created directly with the constructor.
     */
    public List<String[]> Images = new ArrayList<>();
    /**
     * The JSONObject the fields were read from, kept so callers can reach keys that have no field.
     * For CreateFromJsonWithMyReply it is the nested Ask object, not the outer one.
     */
    public JSONObject Json;
    /*我的解答用到的属性*/
    public Object Tag;
    /**
     * Tag, Accept and ReplyPostDate are filled only by CreateFromJsonWithMyReply. Accept and
     * ReplyPostDate come from the outer reply object, and Tag comes from the nested Ask object.
     */
    public boolean Accept;//是否被采纳
    /**
     * Kept as the raw PostDate string of the reply, whereas the Date fields are converted through
     * DateHelper.Number2Date.
     */
    public String ReplyPostDate;//回答时间

    /**
     * 当前状态，其中0表示全部
     */
    public static final int Status_All = 0;
    public static final int Status_Normal = 1;
    public static final int Status_Answer = 2;
    public static final int Status_Submit = 3;
    public static final int Status_Finished = 4;
    public static final int Status_Rework = 5;
    public static final int Status_Bug = 6;

    public static final int Status_Report = 7;
    public static final int Status_Locked = 8;

    /**
     * Shared cache behind Subject() and getSubject. It is null until the first call and is rebuilt
     * if found empty.
     */
    static List<Subject> subject;

    /**
     * Builds the catalogue once and then returns the same list object on every call, so any change
     * a caller makes to it affects later lookups. Many entries share an Id and EName (for example,
     * thirteen entries have Id 0 and EName "all"), and only their display names differ.
     */
    public static List<Subject> Subject() {
        if (subject == null || subject.size() < 1) {
            subject = new ArrayList<>();
            subject.add(new Subject(0, "all", "全部全部"));
            subject.add(new Subject(0, "all", "一年级全部"));
            subject.add(new Subject(0, "all", "二年级全部"));
            subject.add(new Subject(0, "all", "三年级全部"));
            subject.add(new Subject(0, "all", "四年级全部"));
            subject.add(new Subject(0, "all", "五年级全部"));
            subject.add(new Subject(0, "all", "六年级全部"));
            subject.add(new Subject(0, "all", "七年级全部"));
            subject.add(new Subject(0, "all", "八年级全部"));
            subject.add(new Subject(0, "all", "九年级全部"));
            subject.add(new Subject(0, "all", "高一全部"));
            subject.add(new Subject(0, "all", "高二全部"));
            subject.add(new Subject(0, "all", "高三全部"));

            subject.add(new Subject(10, "math3", "一年级数学"));
            subject.add(new Subject(10, "math3", "二年级数学"));
            subject.add(new Subject(10, "math3", "三年级数学"));
            subject.add(new Subject(10, "math3", "四年级数学"));
            subject.add(new Subject(10, "math3", "五年级数学"));
            subject.add(new Subject(10, "math3", "六年级数学"));

            subject.add(new Subject(11, "chinese3", "一年级语文"));
            subject.add(new Subject(11, "chinese3", "二年级语文"));
            subject.add(new Subject(11, "chinese3", "三年级语文"));
            subject.add(new Subject(11, "chinese3", "四年级语文"));
            subject.add(new Subject(11, "chinese3", "五年级语文"));
            subject.add(new Subject(11, "chinese3", "六年级语文"));

            subject.add(new Subject(12, "english3", "一年级英语"));
            subject.add(new Subject(12, "english3", "二年级英语"));
            subject.add(new Subject(12, "english3", "三年级英语"));
            subject.add(new Subject(12, "english3", "四年级英语"));
            subject.add(new Subject(12, "english3", "五年级英语"));
            subject.add(new Subject(12, "english3", "六年级英语"));

            subject.add(new Subject(20, "math", "全部数学"));
            subject.add(new Subject(20, "math", "七年级数学"));
            subject.add(new Subject(20, "math", "八年级数学"));
            subject.add(new Subject(20, "math", "九年级数学"));

            subject.add(new Subject(21, "physics", "全部物理"));
            subject.add(new Subject(21, "physics", "七年级物理"));
            subject.add(new Subject(21, "physics", "八年级物理"));
            subject.add(new Subject(21, "physics", "九年级物理"));

            subject.add(new Subject(22, "chemistry", "全部化学"));
            subject.add(new Subject(22, "chemistry", "七年级化学"));
            subject.add(new Subject(22, "chemistry", "八年级化学"));
            subject.add(new Subject(22, "chemistry", "九年级化学"));

            subject.add(new Subject(23, "bio", "全部生物"));
            subject.add(new Subject(23, "bio", "七年级生物"));
            subject.add(new Subject(23, "bio", "八年级生物"));
            subject.add(new Subject(23, "bio", "九年级生物"));

            subject.add(new Subject(25, "geography", "全部地理"));
            subject.add(new Subject(25, "geography", "七年级地理"));
            subject.add(new Subject(25, "geography", "八年级地理"));
            subject.add(new Subject(25, "geography", "九年级地理"));

            subject.add(new Subject(26, "chinese", "全部语文"));
            subject.add(new Subject(26, "chinese", "七年级语文"));
            subject.add(new Subject(26, "chinese", "八年级语文"));
            subject.add(new Subject(26, "chinese", "九年级语文"));

            subject.add(new Subject(27, "english", "全部英语"));
            subject.add(new Subject(27, "english", "七年级英语"));
            subject.add(new Subject(27, "english", "八年级英语"));
            subject.add(new Subject(27, "english", "九年级英语"));

            subject.add(new Subject(28, "cultiation", "全部政治"));
            subject.add(new Subject(28, "cultiation", "七年级政治"));
            subject.add(new Subject(28, "cultiation", "八年级政治"));
            subject.add(new Subject(28, "cultiation", "九年级政治"));

            subject.add(new Subject(29, "history", "全部历史"));
            subject.add(new Subject(29, "history", "七年级历史"));
            subject.add(new Subject(29, "history", "八年级历史"));
            subject.add(new Subject(29, "history", "九年级历史"));

            subject.add(new Subject(30, "math2", "高一数学"));
            subject.add(new Subject(30, "math2", "高二数学"));
            subject.add(new Subject(30, "math2", "高三数学"));

            subject.add(new Subject(31, "physics2", "高一物理"));
            subject.add(new Subject(31, "physics2", "高二物理"));
            subject.add(new Subject(31, "physics2", "高三物理"));

            subject.add(new Subject(32, "chemistry2", "高一化学"));
            subject.add(new Subject(32, "chemistry2", "高二化学"));
            subject.add(new Subject(32, "chemistry2", "高三化学"));

            subject.add(new Subject(33, "bio2", "高一生物"));
            subject.add(new Subject(33, "bio2", "高二生物"));
            subject.add(new Subject(33, "bio2", "高三生物"));

            subject.add(new Subject(35, "geography2", "高一地理"));
            subject.add(new Subject(35, "geography2", "高二地理"));
            subject.add(new Subject(35, "geography2", "高三地理"));

            subject.add(new Subject(36, "chinese2", "高一语文"));
            subject.add(new Subject(36, "chinese2", "高二语文"));
            subject.add(new Subject(36, "chinese2", "高三语文"));

            subject.add(new Subject(37, "english2", "高一英语"));
            subject.add(new Subject(37, "english2", "高二英语"));
            subject.add(new Subject(37, "english2", "高三英语"));

            subject.add(new Subject(38, "cultiation2", "高一政治"));
            subject.add(new Subject(38, "cultiation2", "高二政治"));
            subject.add(new Subject(38, "cultiation2", "高三政治"));

            subject.add(new Subject(39, "history2", "高一历史"));
            subject.add(new Subject(39, "history2", "高二历史"));
            subject.add(new Subject(39, "history2", "高三历史"));
            // Must stay last, because getSubject returns the final element when nothing matches,
            // which makes this entry the fallback.
            subject.add(new Subject(99, "other", "其它"));
        }
        return subject;
    }

    /**
     * Returns YouDian plus the magnitude of ExYouDian, so a negative ExYouDian still adds to the
     * result. For YouDian 20 and ExYouDian -5, it returns 25.
     */
    public int YouDianShow() {
        return YouDian + Math.abs(ExYouDian);
    }

    /**
     * Only an Integer argument is compared by Id. Any other argument is compared by its toString
     * against EName ignoring case, or against CName exactly. A Long 10L therefore becomes "10",
     * matches no name and yields the last entry, while Integer 10 yields the first entry with Id
     * 10. The argument must not be null, since toString is called on it.
     */
    public static Subject getSubject(Object s) {
        // Called only to make sure the static list is built before it is iterated.
        Subject();
        boolean isInt = s instanceof Integer;
        for (Subject sub : subject) {
            // Parsing the Integer's own text gives back the same value, so this is an Id
            // comparison. Because Ids repeat, the earliest entry with that Id wins.
            if (isInt && sub.Id == Integer.parseInt(s.toString())) {
                return sub;
            } else if (!isInt && (sub.EName.equalsIgnoreCase(s.toString()) || sub.CName.equals(s.toString()))) {
                return sub;
            }
        }
        // No entry matched, so fall back to the final catalogue entry.
        return subject.get(subject.size() - 1);
    }

    public static List<AQAsk> CreateListFromJson(String jstr) throws JSONException {
        return CreateListFromJson(new JSONArray(jstr));
    }

    /**
     * A null array gives an empty list. Any element that fails to parse aborts the whole list with
     * its exception.
     */
    public static List<AQAsk> CreateListFromJson(JSONArray json) throws JSONException {
        List<AQAsk> rv = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                rv.add(CreateFromJson(json.getJSONObject(i)));
            }
        }
        return rv;
    }

    public static List<AQAsk> CreateListFromJsonWithMyReply(JSONArray json) throws JSONException {
        List<AQAsk> rv = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                rv.add(CreateFromJsonWithMyReply(json.getJSONObject(i)));
            }
        }
        return rv;
    }

    public static AQAsk CreateFromJson(String jstr) throws JSONException {
        return CreateFromJson(new JSONObject(jstr));
    }

    /**
     * Keys read with getString or getInt are required and throw JSONException when absent. Keys
     * read with opt* have defaults: 0, or 1 for Status, or "" for BodyText. UNo is fetched as a
     * string and parsed, so a non-numeric value throws NumberFormatException instead of
     * JSONException.
     */
    public static AQAsk CreateFromJson(JSONObject json) throws JSONException {
        AQAsk rv = new AQAsk();
        rv.ID = json.getString("ID");
        rv.UID = json.getString("UserID");
        rv.UNo = Integer.parseInt(json.getString("UNo"));
        rv.UName = json.getString("UName");
        rv.Grade = json.getInt("Grade");
        // SubjectBaseAsk resolves the numeric subject, and the null check below keeps the field
        // non-null.
        rv.Subject = SubjectBaseAsk.GetSubject(json.getInt("Subject"));
        if (rv.Subject == null)
            rv.Subject = new Subject(99, "other", "其它");
        rv.Body = json.getString("Body");
        rv.BodyText = json.optString("BodyText", "");
        rv.SBody = json.getString("SBody");
        rv.YouDian = json.optInt("YouDian");
        rv.ExYouDian = json.optInt("ExYouDian");
        rv.VCount = json.optInt("VCount");
        rv.RCount = json.optInt("RCount");
        rv.Status = json.optInt("Status", 1);
        rv.IP = json.getString("IP");
        rv.ModDate = DateHelper.Number2Date(json.getString("ModDate"));
        rv.MDate = DateHelper.Number2Date(json.getString("MDate"));
        rv.PostDate = DateHelper.Number2Date(json.getString("PostDate"));
        rv.Eyeon = json.getString("Eyeon");
        rv.ECount = json.optInt("ECount", 0);
        rv.uSex = json.getInt("USex");
        // Body and SBody are concatenated before extraction, so images from either part end up in
        // one list.
        rv.Images = StringHelper.GetHtmlImage(rv.Body + rv.SBody);
        rv.Json = json;
        return rv;
    }
    /*我的解答*/
    public static AQAsk CreateFromJsonWithMyReply(JSONObject jsonObject) throws JSONException {
        // The input wraps the question. The outer object carries this user's reply (Accept,
        // PostDate), and the question itself sits under Ask.
        AQAsk rv = new AQAsk();
        rv.Accept = jsonObject.getBoolean("Accept");
        rv.ReplyPostDate = jsonObject.getString("PostDate");
        JSONObject json = jsonObject.getJSONObject("Ask");
        rv.ID = json.getString("ID");
        rv.UID = json.getString("UserID");
        rv.UNo = Integer.parseInt(json.getString("UNo"));
        rv.UName = json.getString("UName");
        rv.Grade = json.getInt("Grade");
        // Resolved through SubjectBase rather than the SubjectBaseAsk that CreateFromJson uses.
        rv.Subject = SubjectBase.GetSubject(json.getInt("Subject"));
        if (rv.Subject == null)
            rv.Subject = new Subject(36, "other", "其它");
        rv.Body = json.getString("Body");
        rv.BodyText = json.optString("BodyText", "");
        rv.SBody = json.getString("SBody");
        rv.YouDian = json.optInt("YouDian");//问题悬赏积分
        rv.ExYouDian = json.optInt("ExYouDian");//额外奖励
        // VCount, RCount and Status are required here because they are read with getInt, unlike
        // the optional reads in CreateFromJson.
        rv.VCount = json.getInt("VCount");//浏览次数
        rv.RCount =  json.getInt("RCount");//回复次数
        rv.Status = json.getInt("Status");//状态
        rv.IP = json.getString("IP");
        rv.uSex = json.getInt("USex");
        rv.ModDate = DateHelper.Number2Date(json.getString("ModDate"));
        rv.MDate = DateHelper.Number2Date(json.getString("MDate"));
        rv.PostDate = DateHelper.Number2Date(json.getString("PostDate"));
        // json.get accepts any JSON value type, so Tag may hold a string, number, object or array.
        // It throws JSONException if the key is absent.
        rv.Tag = json.get("Tag");
        rv.Images = StringHelper.GetHtmlImage(rv.Body + rv.SBody);
        rv.Json = json;
        return rv;
    }
}
