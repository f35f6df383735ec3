/*
 * Keeps a user's search keywords as Dictionary rows of type 1, skipping an exact duplicate of a
 * keyword already stored for that user. Count, GetList and Clear all work on the same user and
 * type.
 */
package zennelix.app.datebase;

import android.database.Cursor;

import java.util.List;

import zennelix.app.entity.Dictionary;

public class DSearchHistory extends DDictionary {
	public long Add(Integer uid, String searchString, int flag) {
		long rv = 0;
		// When the user already has this exact keyword nothing is inserted and 0 is returned.
		if (!Exists(uid, searchString)) {
			Dictionary dic = new Dictionary();
			dic.StringValue = searchString;
			dic.Flag = flag;
			rv = super.Add(uid, 1, dic);
		}
		return rv;
	}

	public int Count(int uid) {
		return super.CountBy_Type(uid, 1);
	}

	public List<Dictionary> GetList(int uid) {
		return super.Get(uid, 1, true);
	}

	public boolean Exists(int uid, String kw) {
		// The Type is passed as "1" to match the type Add uses for these rows.
		Cursor read = dbExec.ExecuteQuery("select * from Dictionary where [UserID] = ? and StringValue= ? and [Type]= ?", new String[] { String.valueOf(uid), kw, String.valueOf(1) });
		// True when at least one matching row exists.
		boolean rv = read.moveToFirst();
		read.close();
		return rv;
	}

	@Override
	public boolean Delete(int id) {
		return super.Delete(id);
	}

	public boolean Clear(int uid) {
		return super.Delete(uid, 1);
	}
}
