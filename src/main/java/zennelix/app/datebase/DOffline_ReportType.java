/*
 * Stores one JSON text per subject for one user as Dictionary rows of type 10, keyed by subject in
 * NumKey. Add deletes the subject's old rows before inserting, GetType returns the first match or
 * "", and Clear drops every type-10 row of the user.
 */
package zennelix.app.datebase;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.entity.Dictionary;

public class DOffline_ReportType extends DDictionary {
	int uid = 0;
	/**
	 * Dictionary Type tag for these rows; Exists, Get and Clear all filter on it together with
	 * uid.
	 */
	int dt = 10;

	public DOffline_ReportType(int user) {
		uid = user;
	}

	/**
	 * 添加，先删除该科目已有的记录
	 * 
	 * @param subject
	 * @param typeJson
	 * @return
	 */
	public long Add(int subject, String typeJson) {
		// Deleting every row Exists found keeps the subject to a single row after the insert.
		List<Integer> has = Exists(subject);
		for (Integer el : has) {
			Delete(el.intValue());
		}
		Dictionary dic = new Dictionary();
		dic.NumKey = subject;
		dic.StringValue = typeJson;
		return super.Add(uid, dt, dic);
	}

	public List<Integer> Exists(int subject) {
		List<Integer> rv = new ArrayList<Integer>();
		Cursor read = dbExec.ExecuteQuery("select ID from Dictionary where [UserID] = ? and NumKey= ? and [Type]= ?",
				new String[] { String.valueOf(uid), String.valueOf(subject), String.valueOf(dt) });
		while (read.moveToNext()) {
			rv.add(read.getInt(read.getColumnIndex("ID")));
		}
		read.close();
		return rv;
	}

	public String GetType(int subject) {
		String rv = "";
		List<Dictionary> list = super.Get(uid, dt, subject);
		// With no row for the subject the method returns "".
		if (!list.isEmpty()) {
			rv = list.get(0).StringValue;
		}
		return rv;
	}

	@Override
	public boolean Delete(int id) {
		return super.Delete(id);
	}

	public boolean Clear() {
		return super.Delete(uid, dt);
	}
}
