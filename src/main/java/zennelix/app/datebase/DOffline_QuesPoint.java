/*
 * Stores one text value per subject for one user as Dictionary rows of type 9, keyed by the
 * subject number in NumKey. Add replaces any rows the subject already has, GetPoint reads the
 * first match, and Clear removes every type-9 row of the user.
 */
package zennelix.app.datebase;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.entity.Dictionary;

public class DOffline_QuesPoint extends DDictionary {
	Integer uid = 0;
	/**
	 * Dictionary Type tag that keeps these rows apart from the other kinds of record sharing the
	 * table.
	 */
	int dt = 9;

	public DOffline_QuesPoint(Integer user) {
		uid = user;
	}

	/**
	 * 添加，先删除该科目已有的记录
	 * 
	 * @param subject
	 * @param points
	 * @return
	 */
	public long Add(Integer subject, String points) {
		// Removing the earlier rows first leaves at most one row per subject, so the first match
		// in GetPoint is the value written last.
		List<Integer> has = Exists(subject);
		for (Integer el : has) {
			Delete(el);
		}
		Dictionary dic = new Dictionary();
		dic.NumKey = subject;
		dic.StringValue = points;
		return super.Add(uid, dt, dic);
	}

	public List<Integer> Exists(Integer subject) {
		List<Integer> rv = new ArrayList<Integer>();
		Cursor read = dbExec.ExecuteQuery("select ID from Dictionary where [UserID] = ? and NumKey= ? and [Type]= ?",
				new String[] { String.valueOf(uid), String.valueOf(subject), String.valueOf(dt) });
		while (read.moveToNext()) {
			rv.add(read.getInt(read.getColumnIndex("ID")));
		}
		read.close();
		return rv;
	}

	public String GetPoint(Integer subject) {
		String rv = "";
		List<Dictionary> list = super.Get(uid, dt, subject);
		// A subject with no stored row yields the empty string, never null.
		if (!list.isEmpty()) {
			rv = list.get(0).StringValue;
		}
		return rv;
	}

	public boolean Delete(Integer id) {
		return super.Delete(id);
	}

	public boolean Clear() {
		return super.Delete(uid, dt);
	}
}
