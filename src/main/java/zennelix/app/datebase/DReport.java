/*
 * Keeps one user's reports in the Report table, each with a 36-character RID and a Ques column
 * that holds its question groups as text. Get and GetList return reports whose groups come
 * straight from that text. GetFull swaps each group's questions for full records loaded through
 * DQues by QID. Deleting a report removes its row and the Ques rows whose PID equals its RID, and
 * calls DTraces.UpdateLX for each of its question QIDs.
 */
package zennelix.app.datebase;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

import zennelix.app.entity.KeyVString;
import zennelix.app.entity.Ques;
import zennelix.app.entity.Report;
import zennelix.app.entity.SubjectBase;
import zennelix.app.entity.Traces;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;

import org.json.JSONException;

public class DReport extends DBase {
	/**
	 * Stays -1 only until the constructor assigns it; Add stamps it on every report.
	 */
	int userID = -1;

	public DReport(int uid) {
		userID = uid;
	}

	public long Add(Report rp) {
		long rv = -1;
		if (rp != null) {
			try {
				ContentValues sql = new ContentValues();
				rp.UserID = userID;
				sql.put("UserID", rp.UserID);
				sql.put("RID", rp.RID.toString());
				sql.put("Subject", rp.Subject.Id);
				sql.put("Title", rp.Title);
				// The groups are serialised to text here, and CreateFromCursor parses them back
				// with Report.StringToQuesGroup.
				sql.put("Ques", rp.QuesGroupToString());
				sql.put("ExData", rp.ExData);
				sql.put("Classify", rp.Classify);
				sql.put("CDate", StringHelper.DateToString(rp.CDate));
				sql.put("Flag", rp.Flag);
				sql.put("Type", rp.Type);
				rv = dbExec.ExecuteInsert("Report", sql);
			} catch (JSONException e) {
			}
		}
		// -1 for a null report or when serialising the groups throws a JSONException, which is
		// swallowed.
		return rv;
	}

	public Report Get(Integer id) {
		Report rv = null;
		Cursor read = dbExec.ExecuteQuery("select * from Report where [id] = " + id, null);
		if (read.moveToFirst()) {
			rv = CreateFromCursor(read);
		}
		read.close();
		return rv;
	}

	/**
	 * Each group keeps its Value label while its question list is rebuilt from the Ques table in
	 * QID order; a question without a local row is dropped from its group.
	 */
	void GetFull(Report report) {
		if (report != null) {
			DQues dq = new DQues(userID);
			List<KeyVString<List<Ques>>> quesgroup = new ArrayList<KeyVString<List<Ques>>>();
			for (KeyVString<List<Ques>> qg : report.QuesGroup) {
				List<Ques> qlist = new ArrayList<Ques>();
				List<String> qidlist = new ArrayList<String>();
				for (Ques q : qg.Key) {
					qidlist.add(q.QID.toString());
				}
				qlist = dq.Get(qidlist);
				quesgroup.add(new KeyVString<List<Ques>>(qlist, qg.Value));
			}
			report.QuesGroup = quesgroup;
		}
	}

	public Report GetFull(String id) {
		Report rv = Get(id);
		GetFull(rv);
		return rv;
	}

	public Report GetFull(Integer id) {
		Report rv = Get(id);
		GetFull(rv);
		return rv;
	}

	public Report Get(String rid) {
		Report rv = null;
		// Only 36-character RIDs are looked up, and the match is limited to this user.
		if (rid != null && rid.length() == 36) {
			Cursor read = dbExec.ExecuteQuery("select * from Report where UserID = " + userID + " and RID=?", new String[] { rid });
			if (read.moveToFirst()) {
				rv = CreateFromCursor(read);
			}
			read.close();
		}
		return rv;
	}

	public List<Report> GetList(Integer subject/* 科目 */, Integer skip, Integer num) {
		List<Report> rv = new ArrayList<Report>();
		String csub = " ";
		// A subject of 0 or less lists reports of all subjects.
		if (subject > 0) {
			csub = " and Subject=" + subject + " ";
		}

		Cursor read = dbExec.ExecuteQuery("select * from Report where UserID = " + userID + csub + " order by CDate desc Limit " + skip + "," + num, null);
		while (read.moveToNext()) {
			rv.add(CreateFromCursor(read));
		}
		read.close();
		return rv;
	}

	public Integer Count(Integer subject) {
		Integer rv = 0;
		String csub = " ";
		if (subject > 0) {
			// The condition is placed before UserID, so subject 5 and user 7 give "where Subject=5
			// and UserID = 7", and no subject gives "where UserID = 7".
			csub = " Subject=" + subject + " and ";
		}
		Cursor read = dbExec.ExecuteQuery("select count(id) from Report where" + csub + "UserID = " + userID, null);
		if (read.moveToFirst()) {
			rv = read.getInt(0);
		}
		read.close();
		return rv;
	}

	public List<Integer> Subjects() {
		List<Integer> rv = new ArrayList<Integer>();
		Cursor read = dbExec.ExecuteQuery("select subject from Report where userid=" + userID + " group by subject", null);
		while (read.moveToNext()) {
			rv.add(read.getInt(0));
		}
		read.close();
		return rv;
	}

	public boolean UpdateFlag(Integer id, Integer flag) {
		boolean rv = dbExec.ExecuteNonQuery("update Report set Flag=? where [id]=?", new Object[] { flag, id });
		return rv;
	}

	public boolean Delete(Report report) {
		boolean rv = false;
		// Reports with no question group return false and delete nothing.
		if (report != null && report.QuesGroup.size() >= 1) {
			List<String> list = new ArrayList<String>();
			for (KeyVString<List<Ques>> qlist : report.QuesGroup) {
				for (Ques ques : qlist.Key) {
					list.add(ques.QID.toString());
				}
			}
			rv = Delete(report.ID, report.RID.toString(), list);
		}
		return rv;
	}

	public boolean Delete(int id) {
		String rid = "";
		boolean rv = false;
		List<String> list = new ArrayList<String>();
		Cursor read = dbExec.ExecuteQuery("select RID, Ques from Report where ID= " + id, null);

		if (read.moveToFirst()) {
			rid = read.getString(0);
			String str = read.getString(1);
			// When RID or Ques is null the method returns false before anything is deleted.
			if (rid == null || str == null) {
				read.close();
				return rv;
			}
			// Takes every 36-character run of lowercase letters, digits and dashes in the stored
			// group text as a question QID.
			Matcher match = Regex.Match(str, "[a-z0-9\\-]{36}");
			while (match.find()) {
				list.add(match.group());
			}
		}
		read.close();
		rv = Delete(id, rid, list);
		return rv;
	}

	/**
	 * Shared by both public Delete overloads: deletes the report row, then its child questions by
	 * PID, then calls UpdateLX for each QID; the result reflects only the Ques delete.
	 */
	boolean Delete(int id, String rid, Collection<String> qlist) {
		dbExec.ExecuteNonQuery("delete from Report where id=" + id, null);
		boolean rv = dbExec.ExecuteNonQuery("delete from Ques where PID= ?", new String[] { rid });
		DTraces trace = new DTraces(userID);
		for (String string : qlist) {
			trace.UpdateLX(string, Traces.Type_Ques, "");
		}
		return rv;
	}

	public boolean Truncate() {
		return Truncate("Report");
	}

	Report CreateFromCursor(Cursor read) {
		Report rv = new Report();
		rv.ID = read.getInt(read.getColumnIndex("ID"));
		rv.UserID = read.getInt(read.getColumnIndex("UserID"));
		// Throws if the stored RID is not a valid UUID string.
		rv.RID = UUID.fromString(read.getString(read.getColumnIndex("RID")));
		rv.Title = read.getString(read.getColumnIndex("Title"));
		rv.ExData = read.getString(read.getColumnIndex("ExData"));
		rv.Subject = SubjectBase.GetSubject(read.getInt(read.getColumnIndex("Subject")));

		try {
			// On a parse error the groups are left as the new Report has them, and loading
			// continues.
			rv.QuesGroup = Report.StringToQuesGroup(read.getString(read.getColumnIndex("Ques")));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		rv.Classify = read.getInt(read.getColumnIndex("Classify"));
		rv.Flag = read.getInt(read.getColumnIndex("Flag"));
		rv.Type = read.getInt(read.getColumnIndex("Type"));
		try {
			rv.CDate = StringHelper.StringToDate(read.getString(read.getColumnIndex("CDate")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}
}
