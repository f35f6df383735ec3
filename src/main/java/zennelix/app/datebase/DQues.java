/*
 * Keeps downloaded or imported questions for one user in the Ques table, each row identified by a
 * 36-character QID string. Add stores key fields as columns plus the whole question JSON in
 * ExData, and CreateFromCursor rebuilds a Ques from that JSON and then overrides fields from the
 * columns. Child questions carry their parent's id in PID, and the list, count and subject queries
 * can exclude them with PID=''. Deleting a question also calls DTraces.UpdateLX for its QID.
 */
package zennelix.app.datebase;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zennelix.app.bill.LogHelper;
import zennelix.app.entity.Ques;
import zennelix.app.entity.Traces;
import zennelix.app.util.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DQues extends DBase {
	/**
	 * User whose rows every Add writes and most queries filter on.
	 */
	Integer userID;

	public DQues(int uid) {
		// Runs before any query of this instance so that the Files column, with an empty-text
		// default, is handled before Add writes it.
		AlterColumn("Ques", "Files", "VARCHAR DEFAULT ''");

		userID = uid;
	}

	/**
	 * 添加
	 * 
	 * @param q
	 * @return
	 */
	public long Add(Ques q) {
		long rv = -1;
		if (q != null) {
			JSONObject json;
			try {
				// The stored owner is always this instance's user, whatever UserID the caller set.
				q.UserID = userID;
				json = q.ToJson();
				ContentValues sql = new ContentValues();
				sql.put("UserID", q.UserID);
				sql.put("QID", q.QID.toString());
				sql.put("PID", q.Parent);
				sql.put("Subject", q.Subject.Id);
				sql.put("Cate", q.Cate);
				sql.put("Content", q.Content);
				sql.put("Options", json.getString("Options"));
				// ExData holds the full JSON, which is what CreateFromCursor parses back, so
				// fields not kept as columns survive only through it.
				sql.put("ExData", json.toString());
				sql.put("Html", q.Html);
				sql.put("Sort", q.Sort);
				sql.put("CDate", StringHelper.DateToString(q.CDate));
				// File names are stored comma-joined; Files() splits them again on commas.
				sql.put("Files", StringHelper.Join(q.Files().Keys(), ","));
				sql.put("Flag", q.Flag);
				sql.put("Classify", q.Classify);
				rv = dbExec.ExecuteInsert("Ques", sql);
			} catch (JSONException e) {
				LogHelper.Debug("试题下载入库异常", e, new String[] { q.ID.toString(), "" + q.Subject });
			}
		}
		// Stays -1 when q is null or building the JSON fails; the failure is logged with the
		// question ID and subject.
		return rv;
	}

	/**
	 * 导入
	 * 
	 * @param q
	 * @return
	 */
	public long CheckAdd(Ques q) {
		long rv;
		// Looks up by QID for this user; a QID whose length is not 36 always finds nothing here
		// and is inserted.
		Ques ques = Get(q.QID.toString());
		if (ques == null) {
			rv = Add(q);
		} else {
			// An existing question only gains a parent, never loses one: a stored blank PID plus
			// an incoming non-blank parent triggers UpdatePID, while any other case leaves PID
			// unchanged.
			if (ques.Parent.trim().length() < 1 && q.Parent.trim().length() > 0) {
				UpdatePID(ques.QID.toString(), q.Parent.trim());
			}
			// For an existing row the result is its table ID parsed from text, not a new insert
			// id.
			rv = Long.parseLong(ques.ID);
		}
		return rv;
	}

	public List<Ques> Get(List<String> qidList) {
		List<Ques> rv = new ArrayList<Ques>();
		for (String qid : qidList) {
			Cursor read = dbExec.ExecuteQuery("select * from Ques where UserID=" + userID + " and qid=?", new String[] { qid });
			// QIDs with no stored row are skipped, so the result can be shorter than the input but
			// keeps its order.
			if (read.moveToNext()) {
				rv.add(CreateFromCursor(read));
			}
			read.close();
		}
		return rv;
	}

	/**
	 * 根据QID获取
	 * 
	 * @param qid
	 * @return
	 */
	public Ques Get(String qid) {
		Ques rv = null;
		// 36 is the length of a UUID in its string form; other lengths return null without
		// querying.
		if (qid != null && qid.length() == 36) {
			Cursor read = dbExec.ExecuteQuery("select * from Ques where UserID=" + userID + " and qid =?", new String[] { qid });
			if (read.moveToFirst()) {
				rv = CreateFromCursor(read);
			}
			read.close();
		}
		return rv;
	}

	public List<Ques> GetList(int subject, boolean containRQues, int skip, int num) {
		List<Ques> rv = new ArrayList<Ques>();
		String csub = "", crq = "";
		// A subject of 0 or less means all subjects.
		if (subject > 0) {
			csub = " and Subject=" + subject + " ";
		}
		if (!containRQues) {
			crq = " and PID='' ";
		}

		// SQLite reads Limit a,b as offset a, count b: skip 20, num 10 returns rows 21 to 30,
		// newest CDate first.
		Cursor read = dbExec.ExecuteQuery("select * from Ques where UserID = " + userID + csub + crq + " order by CDate desc Limit " + skip + "," + num, null);
		while (read.moveToNext()) {
			rv.add(CreateFromCursor(read));
		}
		read.close();
		return rv;
	}

	public List<Integer> Subjects(boolean containRQues) {
		String crq = "";
		if (!containRQues) {
			crq = " and PID='' ";
		}
		List<Integer> rv = new ArrayList<Integer>();
		Cursor read = dbExec.ExecuteQuery("select subject from Ques where userid=" + userID + crq + " group by subject", null);
		while (read.moveToNext()) {
			rv.add(read.getInt(0));
		}
		read.close();
		return rv;
	}

	public List<Integer> Cates() {
		List<Integer> rv = new ArrayList<Integer>();
		Cursor read = dbExec.ExecuteQuery("select cate from Ques where userid=" + userID + " group by cate", null);
		while (read.moveToNext()) {
			rv.add(read.getInt(0));
		}
		read.close();
		return rv;
	}

	public HashMap<String, String> Files() {
		HashMap<String, String> rv = new HashMap<String, String>();
		Cursor read = dbExec.ExecuteQuery("select Files from Ques where userid=" + userID, null);
		while (read.moveToNext()) {
			String str = read.getString(0);
			// Values shorter than 16 characters are ignored, and single names of 15 characters or
			// fewer are dropped too; the map's key and value are both the file name, which also
			// removes duplicates across questions.
			if (str != null && str.length() >= 16) {
				String[] array = str.split(",");
				for (String fn : array) {
					if (fn.length() > 15) {
						rv.put(fn, fn);
					}
				}
			}
		}
		read.close();
		return rv;
	}

	public Integer Count(int subject, boolean containRQues) {
		Integer rv = 0;
		String csub = "", crq = "";
		if (subject > 0) {
			csub = " and Subject=" + subject + " ";
		}
		if (!containRQues) {
			crq = " and PID='' ";
		}
		Cursor read = dbExec.ExecuteQuery("select count(id) from Ques where UserID =" + userID + csub + crq, null);
		if (read.moveToFirst()) {
			rv = read.getInt(0);
		}
		read.close();
		return rv;
	}

	public boolean UpdateFlag(String qid, int flag) {
		// Matches the numeric id column, whereas UpdatePID and UpdateExData match QID.
		boolean rv = dbExec.ExecuteNonQuery("update Ques set Flag=? where [id]=?", new Object[] { flag, qid });
		return rv;
	}

	public boolean UpdatePID(String qid, String pid) {
		boolean rv = dbExec.ExecuteNonQuery("update Ques set PID=? where QID=?", new Object[] { pid, qid });
		return rv;
	}

	public boolean UpdateSort(int sort, String qid) {
		boolean rv = dbExec.ExecuteNonQuery("update Ques set Sort=? where [id]=?", new Object[] { sort, qid });
		return rv;
	}

	public boolean UpdateExData(String qid, String exdata) {
		boolean rv = dbExec.ExecuteNonQuery("update Ques set ExData=? where QID=?", new Object[] { exdata, qid });
		return rv;
	}

	public boolean Delete(String qid) {
		boolean rv = false;
		if (qid != null && qid.length() == 36) {
			rv = dbExec.ExecuteNonQuery("delete from Ques where UserID=" + userID + " and QID=?", new Object[] { qid });
			// Runs only for a well-formed QID, after the row delete, whatever the delete returned.
			new DTraces(userID).UpdateLX(qid, Traces.Type_Ques, "");
		}
		return rv;
	}

	public boolean Truncate() {
		return Truncate("Ques");
	}

	Ques CreateFromCursor(Cursor read) {
		Ques rv = null;
		try {
			// If the ExData JSON cannot be parsed, the exception is printed and null is returned;
			// a failure in a later column read returns a partly filled object.
			rv = Ques.CreateFromJson(read.getString(read.getColumnIndex("ExData")));
			rv.ID = read.getString(read.getColumnIndex("ID"));
			rv.Parent = read.getString(read.getColumnIndex("PID"));
			rv.UserID = read.getInt(read.getColumnIndex("UserID"));
			rv.Html = read.getString(read.getColumnIndex("Html"));
			rv.Sort = read.getInt(read.getColumnIndex("Sort"));
			rv.Flag = read.getInt(read.getColumnIndex("Flag"));
			rv.Classify = read.getInt(read.getColumnIndex("Classify"));
			// A bad CDate string leaves whatever CDate the JSON gave and does not abort the rest.
			try {
				rv.CDate = StringHelper.StringToDate(read.getString(read.getColumnIndex("CDate")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}
}
