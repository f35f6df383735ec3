/*
 * Holds one practice session and moves it in both directions between JSON and objects.
 * CreateFromJson reads the header, then the question groups, and only then MC, because when MC is
 * absent the choice counts are worked out from the parsed questions. GetQues flattens the groups
 * in order. Both the MC fallback and SubmitData rely on it, and SubmitData sends every question's
 * answers back.
 */
package zennelix.app.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A practice session. JSON: "ID", "Subject" (int), "Title", "Status" (2 unfinished, 8 done),
 * "Begin" (date), "Scroe" (points rewarded), "MC" ({"1": [questions, right]} per question type,
 * 1 = choice; worked out from the questions when absent) and "Groups": [{"Key": group title,
 * "Value": [question JSON with "UserAnswers"]}].
 */
public class Exam {
    public String ID = "";
    public Subject Subject;
    public String Title = "";
    public int Status;
    public Date Begin = new Date();
    public int Scroe;
    public Map<Integer, int[]> MC = new HashMap<Integer, int[]>();
    /** Key = group title, Value = its questions. */
    public List<KeyValue<String, List<Ques>>> QuesGroup = new ArrayList<KeyValue<String, List<Ques>>>();

    /**
     * All questions in group order.
     */
    public List<Ques> GetQues() {
        List<Ques> rv = new ArrayList<Ques>();
        // Groups whose question list is null are skipped, so the result is never null.
        for (KeyValue<String, List<Ques>> group : QuesGroup) {
            if (group.Value != null)
                rv.addAll(group.Value);
        }
        return rv;
    }

    /**
     * Handed in (Status 8); 2 is a paused session.
     */
    public boolean Complete() {
        return Status == 8;
    }

    /**
     * What ExamNew/Save receives: {"ID", "Subject", "Begin", "Answers": [{"ID": qid,
     * "UserAnswers": [...]}]} with every question, answered or not.
     */
    public JSONObject SubmitData() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ID", ID);
        json.put("Subject", EntityJson.SubjectId(Subject));
        json.put("Begin", EntityJson.DateToJson(Begin));
        JSONArray answers = new JSONArray();
        // Every question is sent, so an unanswered one goes with its empty UserAnswers list. A
        // null QID is sent as empty text.
        for (Ques q : GetQues()) {
            JSONObject a = new JSONObject();
            a.put("ID", q.QID == null ? "" : q.QID.toString());
            a.put("UserAnswers", EntityJson.FromStrings(q.UserAnswers));
            answers.put(a);
        }
        json.put("Answers", answers);
        return json;
    }

    public static Exam CreateFromJson(String jstr) throws JSONException {
        return CreateFromJson(new JSONObject(jstr));
    }

    public static Exam CreateFromJson(JSONObject json) throws JSONException {
        Exam rv = new Exam();
        rv.ID = json.optString("ID", "");
        rv.Subject = EntityJson.ToSubject(json.opt("Subject"));
        rv.Title = json.optString("Title", "");
        rv.Status = json.optInt("Status", 0);
        // A missing or unreadable Begin keeps the time the Exam object was built.
        Date begin = EntityJson.JsonToDate(json.optString("Begin", ""));
        if (begin != null)
            rv.Begin = begin;
        rv.Scroe = json.optInt("Scroe", 0);
        JSONArray groups = json.optJSONArray("Groups");
        if (groups != null) {
            for (int i = 0; i < groups.length(); i++) {
                // Each group must be a JSON object, or getJSONObject throws.
                JSONObject group = groups.getJSONObject(i);
                rv.QuesGroup.add(new KeyValue<String, List<Ques>>(group.optString("Key", ""),
                        Ques.CreateFromJsonList(group.optJSONArray("Value"))));
            }
        }
        JSONObject mc = json.optJSONObject("MC");
        if (mc != null) {
            Iterator<String> keys = mc.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray counts = mc.optJSONArray(key);
                // Keys that are not integers and values that are not arrays are skipped. Missing
                // counts read 0, so {"1": [20]} gives {20, 0}.
                if (counts != null && key.matches("^-?\\d+$"))
                    rv.MC.put(Integer.parseInt(key), new int[]{counts.optInt(0, 0), counts.optInt(1, 0)});
            }
        } else if (!rv.QuesGroup.isEmpty()) {
            // Only questions for which QT_Is_Choice holds are counted, and Correct decides the
            // second number. For example, 10 such questions with 7 correct give MC {1: {10, 7}},
            // and a session with no choice questions gives {1: {0, 0}}.
            int count = 0, right = 0;
            for (Ques q : rv.GetQues()) {
                if (q.QT_Is_Choice()) {
                    count++;
                    if (q.Correct())
                        right++;
                }
            }
            rv.MC.put(1, new int[]{count, right});
        }
        return rv;
    }
}
