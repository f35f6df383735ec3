/*
 * Models one bank question and converts it to and from the server's JSON, with helpers for grading
 * a choice question and for collecting the pictures its HTML parts reference. CreateFromJson
 * builds an instance key by key and falls back to the field defaults, and ToJson writes the same
 * keys back, so a question that is read and then written keeps every field except the local ID and
 * Tag. Files passes the HTML parts through FileList.AddHtml, which finds each img tag, pulls out
 * its src and keys it by a short hash. Grading compares Answers with UserAnswers as sets of
 * trimmed option indexes.
 */
package zennelix.app.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zennelix.app.util.StringHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question. JSON keys are the field names, except QID which travels as "ID" (Ques.ID is the local
 * row id and is not in the JSON); Subject is its int Id; Options, Answers and UserAnswers are
 * arrays of strings (a choice question's answers are option indexes "0", "1", ...); Points and
 * Topics are arrays of [id, name]; Degree is the difficulty from 0 (easy) to 1 (hard).
 */
public class Ques {
    /**
     * Server identity of the question; it is null when the JSON id is missing or is not a UUID,
     * and ToJson then writes an empty "ID".
     */
    public UUID QID;
    /** Local row id (Ques table), as text. */
    public String ID = "";
    public Subject Subject;
    public int Cate;
    /**
     * Set to the paper's RID when the question arrives inside a paper's groups; otherwise it is
     * whatever the JSON held.
     */
    public String Parent = "";
    public int UserID;
    public String Label = "";
    public String Content = "";
    public List<String> Options = new ArrayList<String>();
    public List<String> Answers = new ArrayList<String>();
    public List<String> UserAnswers = new ArrayList<String>();
    public String Point = "";
    public String Analyse = "";
    public String Method = "";
    public String Discuss = "";
    public String Teacher = "";
    public String EnglishVoice = "";
    public String Html = "";
    /**
     * Not clamped on read; DegreeStarHtml clamps it only for drawing, and ToJson writes 0 for NaN
     * or infinity.
     */
    public double Degree;
    public boolean VIP;
    public int FavoriteNum;
    public int ZuJuanNum;
    public int ZhenTiNum;
    public int Sort;
    public int Flag;
    public int Classify;
    public Date CDate = new Date();
    /** Set by a screen once the question is graded (AnswerAdapter shows right/wrong then). */
    public Object Tag;

    /**
     * Filled only from the JSON "Points" and "Topics" arrays; PointsArray and TopicsArray hand out
     * these same lists, so a caller's edits show up in the next ToJson.
     */
    List<String[]> points = new ArrayList<String[]>();
    List<String[]> topics = new ArrayList<String[]>();

    /** Host whose part pictures ship in assets (HtmlBuilder.HtmlParser shows them from there). */
    static final String PART_URL = "http://img.question-bank.example/images/part/";
    /**
     * Matches one img tag lazily up to the first '>' and never across a '<', so each tag in a long
     * body is found separately.
     */
    static final Pattern IMG_TAG = Pattern.compile("<img[^<>]+?>", Pattern.CASE_INSENSITIVE);
    /**
     * Captures the src value in one of three groups: double-quoted, single-quoted or unquoted;
     * e.g. <img SRC='a.png' width=3> leaves group 2 as a.png and the other two null.
     */
    static final Pattern IMG_SRC = Pattern.compile("src\\s*=\\s*(?:\"([^\"]+)\"|'([^']+)'|([^\\s'\">]+))", Pattern.CASE_INSENSITIVE);

    /**
     * Pictures of a question: key = the cache file name (MD5Short of the lower-cased URL, as
     * HtmlBuilder.HtmlParser names them), value = the URL.
     */
    public static class FileList extends ArrayList<KeyValue<String, String>> {
        /**
         * Collects the cache names in insertion order; AddHtml and Report.Files call it to skip a
         * picture that is already listed.
         */
        public List<String> Keys() {
            List<String> rv = new ArrayList<String>();
            for (KeyValue<String, String> kv : this) {
                rv.add(kv.Key);
            }
            return rv;
        }

        void AddHtml(String html) {
            if (html == null || html.length() < 1)
                return;
            Matcher tag = IMG_TAG.matcher(html);
            while (tag.find()) {
                Matcher src = IMG_SRC.matcher(tag.group());
                // A tag without src adds nothing.
                if (!src.find())
                    continue;
                // Only one of the three groups matched, so the first non-null one is the URL.
                String url = src.group(1) != null ? src.group(1) : src.group(2) != null ? src.group(2) : src.group(3);
                url = url.trim();
                // Lower-casing with a fixed locale keeps the hash the same whatever the device
                // language, and URLs that differ only in case share one entry.
                String lower = url.toLowerCase(Locale.US);
                // Local files, inline data URIs and part pictures are never downloaded, so they
                // are left out.
                if (lower.startsWith("file") || lower.startsWith("data:") || lower.startsWith(PART_URL))
                    continue;
                String md5;
                try {
                    md5 = StringHelper.MD5Short(lower);
                } catch (Exception e) {
                    continue;
                }
                if (md5 == null || Keys().contains(md5))
                    continue;
                add(new KeyValue<String, String>(md5, url));
            }
        }
    }

    /**
     * A choice question has at least two options.
     */
    public boolean QT_Is_Choice() {
        return Options != null && Options.size() > 1;
    }

    /**
     * Letters of the right options, e.g. answers "0","2" give "AC"; answers that are no option
     * index are skipped.
     */
    public String OptionsAnswerLetter() {
        StringBuilder sb = new StringBuilder();
        if (Answers != null) {
            for (String a : Answers) {
                int i = OptionIndex(a);
                if (i >= 0)
                    sb.append((char) ('A' + i));
            }
        }
        return sb.toString();
    }

    /**
     * Turns an answer into an option position: after trimming it must be one or two digits and
     * below the option count; e.g. with four options " 2 " gives 2 (letter C), while "12" and "B"
     * give -1.
     */
    int OptionIndex(String answer) {
        if (answer == null || !answer.trim().matches("^\\d{1,2}$"))
            return -1;
        int i = Integer.parseInt(answer.trim());
        return Options != null && i < Options.size() ? i : -1;
    }

    /**
     * A choice question whose chosen options are exactly the right ones, in any order.
     */
    public boolean Correct() {
        // Anything but a choice question with both answer lists filled counts as wrong, so an
        // unanswered question is never correct.
        if (!QT_Is_Choice() || UserAnswers == null || UserAnswers.isEmpty() || Answers == null || Answers.isEmpty())
            return false;
        Set<String> right = new HashSet<String>();
        for (String a : Answers) {
            // Trimming makes " 1" and "1" the same choice, and sets ignore order and duplicates,
            // so chosen "2","0","0" match answers "0","2".
            right.add(a == null ? "" : a.trim());
        }
        Set<String> chosen = new HashSet<String>();
        for (String a : UserAnswers) {
            chosen.add(a == null ? "" : a.trim());
        }
        // Blank user entries are dropped so an empty slot does not spoil a right choice; a blank
        // entry in Answers is kept, so such a question never grades as correct.
        chosen.remove("");
        return right.equals(chosen);
    }

    /**
     * Five stars, Degree × 5 of them filled (at least one), with the degree as tooltip.
     */
    public String DegreeStarHtml() {
        // Clamps Degree to 0..1 before scaling; e.g. 0.5 gives round(2.5) = 3 filled stars, 0.05
        // gives 0, which is raised to 1, and 1.4 gives 5.
        int on = (int) Math.round(Math.max(0, Math.min(1, Degree)) * 5);
        if (on < 1)
            on = 1;
        // The title shows the unclamped Degree with two decimals, formatted in Locale.US so the
        // decimal mark is always a dot.
        StringBuilder sb = new StringBuilder("<span class='degree' title='" + String.format(Locale.US, "%.2f", Degree) + "'>");
        for (int i = 0; i < 5; i++) {
            sb.append(i < on ? "★" : "☆");
        }
        return sb.append("</span>").toString();
    }

    /**
     * Knowledge points as {no, name}.
     */
    public List<String[]> PointsArray() {
        return points;
    }

    /**
     * Topics as {id, name}.
     */
    public List<String[]> TopicsArray() {
        return topics;
    }

    /**
     * Pictures in every HTML part of the question.
     */
    public FileList Files() {
        // A picture used in several parts appears once, because AddHtml skips keys it already
        // holds; EnglishVoice and Html are not scanned.
        FileList rv = new FileList();
        rv.AddHtml(Label);
        rv.AddHtml(Content);
        if (Options != null)
            for (String s : Options) rv.AddHtml(s);
        if (Answers != null)
            for (String s : Answers) rv.AddHtml(s);
        rv.AddHtml(Point);
        rv.AddHtml(Analyse);
        rv.AddHtml(Method);
        rv.AddHtml(Discuss);
        rv.AddHtml(Teacher);
        return rv;
    }

    public JSONObject ToJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("ID", QID == null ? "" : QID.toString());
            json.put("Subject", EntityJson.SubjectId(Subject));
            json.put("Cate", Cate);
            json.put("Parent", Parent);
            json.put("UserID", UserID);
            json.put("Label", Label);
            json.put("Content", Content);
            json.put("Options", EntityJson.FromStrings(Options));
            json.put("Answers", EntityJson.FromStrings(Answers));
            json.put("UserAnswers", EntityJson.FromStrings(UserAnswers));
            json.put("Point", Point);
            json.put("Points", EntityJson.FromPairs(points));
            json.put("Topics", EntityJson.FromPairs(topics));
            json.put("Analyse", Analyse);
            json.put("Method", Method);
            json.put("Discuss", Discuss);
            json.put("Teacher", Teacher);
            json.put("EnglishVoice", EnglishVoice);
            json.put("Html", Html);
            // Without this check the exception from put would leave every later key unwritten.
            json.put("Degree", Double.isNaN(Degree) || Double.isInfinite(Degree) ? 0 : Degree);
            json.put("VIP", VIP);
            json.put("FavoriteNum", FavoriteNum);
            json.put("ZuJuanNum", ZuJuanNum);
            json.put("ZhenTiNum", ZhenTiNum);
            json.put("Sort", Sort);
            json.put("Flag", Flag);
            json.put("Classify", Classify);
            json.put("CDate", EntityJson.DateToJson(CDate));
        } catch (JSONException e) {
            // only non-finite numbers make put fail, and Degree is checked above
        }
        return json;
    }

    public static Ques CreateFromJson(String jstr) throws JSONException {
        // Throws JSONException when the text is not a JSON object.
        return CreateFromJson(new JSONObject(jstr));
    }

    /**
     * A null object gives null. Missing keys keep the defaults; an "ID" that is no UUID leaves QID
     * null.
     */
    public static Ques CreateFromJson(JSONObject json) throws JSONException {
        if (json == null)
            return null;
        Ques rv = new Ques();
        try {
            // The id is trimmed first, so surrounding spaces are accepted; a bad id throws inside
            // UUID.fromString and is caught here instead of failing the whole question.
            rv.QID = UUID.fromString(json.optString("ID", "").trim());
        } catch (IllegalArgumentException e) {
            rv.QID = null;
        }
        rv.Subject = EntityJson.ToSubject(json.opt("Subject"));
        rv.Cate = json.optInt("Cate", 0);
        rv.Parent = json.optString("Parent", "");
        rv.UserID = json.optInt("UserID", 0);
        rv.Label = json.optString("Label", "");
        rv.Content = json.optString("Content", "");
        rv.Options = EntityJson.ToStrings(json.optJSONArray("Options"));
        rv.Answers = EntityJson.ToStrings(json.optJSONArray("Answers"));
        rv.UserAnswers = EntityJson.ToStrings(json.optJSONArray("UserAnswers"));
        rv.Point = json.optString("Point", "");
        rv.points = EntityJson.ToPairs(json.optJSONArray("Points"));
        rv.topics = EntityJson.ToPairs(json.optJSONArray("Topics"));
        rv.Analyse = json.optString("Analyse", "");
        rv.Method = json.optString("Method", "");
        rv.Discuss = json.optString("Discuss", "");
        rv.Teacher = json.optString("Teacher", "");
        rv.EnglishVoice = json.optString("EnglishVoice", "");
        rv.Html = json.optString("Html", "");
        rv.Degree = json.optDouble("Degree", 0);
        rv.VIP = json.optBoolean("VIP", false);
        rv.FavoriteNum = json.optInt("FavoriteNum", 0);
        rv.ZuJuanNum = json.optInt("ZuJuanNum", 0);
        rv.ZhenTiNum = json.optInt("ZhenTiNum", 0);
        rv.Sort = json.optInt("Sort", 0);
        rv.Flag = json.optInt("Flag", 0);
        rv.Classify = json.optInt("Classify", 0);
        // CDate keeps this object's creation time when EntityJson.JsonToDate returns null.
        Date cdate = EntityJson.JsonToDate(json.optString("CDate", ""));
        if (cdate != null)
            rv.CDate = cdate;
        return rv;
    }

    public static List<Ques> CreateFromJsonList(JSONArray json) throws JSONException {
        // The questions keep the Parent found in their own JSON.
        return CreateFromJsonList(json, null);
    }

    /**
     * With a parent id (the paper's RID) every question gets it as Parent.
     */
    public static List<Ques> CreateFromJsonList(JSONArray json, String parentID) throws JSONException {
        List<Ques> rv = new ArrayList<Ques>();
        // A null array gives an empty list, never null.
        if (json == null)
            return rv;
        for (int i = 0; i < json.length(); i++) {
            // getJSONObject throws when an element is not an object, so one bad element fails the
            // whole list.
            Ques q = CreateFromJson(json.getJSONObject(i));
            if (parentID != null)
                q.Parent = parentID;
            rv.add(q);
        }
        return rv;
    }
}
