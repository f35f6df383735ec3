/*
 * Holds one paper, a titled set of questions grouped under named sections, as parsed from server
 * JSON. CreateFromJson fills every field and builds QuesGroup from the "Groups" array, and
 * QuesList flattens those groups. Merge later applies a new title and group layout by matching
 * question IDs against the questions already held, so it only has questions to place once the
 * groups have been filled.
 */
package zennelix.app.ystudy.user;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zennelix.app.entity.KeyVString;
import zennelix.app.entity.Ques;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.util.StringHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperBean {

	public String ID;
	public String UserID;
	public String Title;
	public String Desc;
	public int Fee = 0;
	public int Point = 0;
	public int Type = 0;
	public int Score = 0;

	public int ViewCount = 0;// 浏览量
	public int DownloadCount = 0;// 下载量

	public Subject Subject = null;
	public Date Date = new Date();
	/**
	 * Each entry keeps its question list in Key and the group name in Value.
	 */
	public List<KeyVString<List<Ques>>> QuesGroup = new ArrayList<KeyVString<List<Ques>>>();
	/**
	 * Filled from the "MData" property, which the list adapter prints as the question count.
	 */
	public Object MData = 0;

	/**
	 * Concatenates the groups' lists in group order and returns an empty list, not null, when
	 * there are no groups.
	 */
	public List<Ques> QuesList() {
		List<Ques> rv = new ArrayList<Ques>();
		if (QuesGroup == null || QuesGroup.size() < 1)
			return rv;

		for (KeyVString<List<Ques>> k : QuesGroup) {
			for (Ques t1 : k.Key) {
				rv.add(t1);
			}
		}

		return rv;
	}
	
	/**
	 * Rebuilds the groups from pjson without creating new questions. Each ID in a group's "Value"
	 * is matched case-insensitively against the current questions, and IDs with no match are
	 * dropped. If "Groups" is missing or malformed, the exception is swallowed and QuesGroup stays
	 * as it was, though Title may already have been replaced.
	 */
	public void Merge(JSONObject pjson) {
		try {
			String T = pjson.optString("Title", "");
			if (!StringHelper.IsEmpty(T))
				Title = T;
	
			// 题目相关
			JSONArray TList = pjson.getJSONArray("Groups");

			// Taken before QuesGroup is replaced, so the lookups below search the old questions.
			List<Ques> qlist = QuesList();
			List<KeyVString<List<Ques>>> C = new ArrayList<KeyVString<List<Ques>>>();
			for (int i = 0; i < TList.length(); i++) {
				KeyVString<List<Ques>> k = new KeyVString<List<Ques>>(
						new ArrayList<Ques>(), "");

				JSONObject t = TList.getJSONObject(i);
				k.Value = t.optString("Key", "");
				
				JSONArray B=t.getJSONArray("Value");
				for (int j = 0; j < B.length(); j++) {
					String id = B.getJSONObject(j).optString("ID", "");
					for (Ques ques : qlist) {
						if (ques.QID.toString().equalsIgnoreCase(id)) {
							k.Key.add(ques);
							break;
						}
					}
				}
				C.add(k);
			}
			this.QuesGroup = C;
		} catch (Exception e) {
		}
	}

	public static List<PaperBean> CreateFromJsonList(String json)
			throws JSONException {
		return CreateFromJsonList(new JSONArray(json));
	}

	/**
	 * 从json创建
	 * 
	 * @param json
	 */
	public static List<PaperBean> CreateFromJsonList(JSONArray json) {
		List<PaperBean> rv = new ArrayList<PaperBean>();
		if (json == null || json.length() < 1)
			return rv;

		PaperBean md;
		// One failing element ends the loop, but the papers parsed before it are still returned.
		try {
			for (int i = 0; i < json.length(); i++) {
				md = CreateFromJson(json.getJSONObject(i));
				if (md != null)
					rv.add(md);
			}
		} catch (Exception e) {
		}

		return rv;
	}

	public static PaperBean CreateFromJson(String jstr) throws JSONException {
		return CreateFromJson(new JSONObject(jstr));
	}

	/**
	 * 从json创建
	 * 
	 * @param json
	 */
	public static PaperBean CreateFromJson(JSONObject json) {
		PaperBean rv = new PaperBean();
		rv.ID = json.optString("ID", "");
		rv.UserID = json.optString("CreatorID", "");
		rv.Title = json.optString("Title", "");
		rv.Desc = json.optString("Description", "");
		rv.Type = json.optInt("Type", 0);
		rv.Score = json.optInt("Score", 0);

		rv.Fee = json.optInt("Fee", 0);
		rv.Point = json.optInt("Point", 0);
		rv.MData = json.opt("MData");
		rv.ViewCount = json.optInt("Count", 0);
		rv.DownloadCount = json.optInt("Times", 0);
		rv.Subject = SubjectBase.GetSubject(json.optInt("Subject", 20));

		try {
			// The 'T' between the date and time parts is replaced by a space before parsing. If
			// parsing fails, Date keeps the time this object was built.
			rv.Date = StringHelper.StringToDate(json.getString("CreateDate").replace("T", " "));
		} catch (Exception e) {}

		// If a later group fails, the groups already added stay in place.
		try {
			JSONArray jarray = json.getJSONArray("Groups");
			if (jarray != null)
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jobj = jarray.getJSONObject(i);
					JSONArray jkv = jobj.getJSONArray("Value");
					KeyVString<List<Ques>> kv = new KeyVString<List<Ques>>(
							Ques.CreateFromJsonList(jkv, rv.ID),
							jobj.getString("Key"));
					rv.QuesGroup.add(kv);
				}
		} catch (Exception e) {
		}

		return rv;
	}
}
