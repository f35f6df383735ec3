/*
 * Stores knowledge points as JSON rows in the shared Dictionary table, tagged with type 17 and
 * owned by this instance's uid. The point's No is kept in StringKey and its subject in NumKey. Add
 * replaces any row with the same No and subject, so each pair keeps at most one row. D2K turns a
 * row into a Knowledge and sets LID to the row's ID.
 */
package zennelix.app.datebase;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zennelix.app.entity.Dictionary;
import zennelix.app.entity.Knowledge;
import zennelix.app.util.StringHelper;

public class DKnowledge extends DBase {
	int uid = 0;
	/**
	 * This value separates knowledge rows from the other row types that share Dictionary, such as
	 * 20 in DMsgPush and 7 in DOffline_QuesBook.
	 */
	int dt = 17;

	/**
	 * 知识点数据操作层
	 *
	 * @param user
	 */
	public DKnowledge(int user) {
		uid = user;
	}

	/**
	 * 添加
	 *
	 * @param kdata
	 *            知识点
	 * @return
	 */
	public long Add(Knowledge kdata) {
		long rv = -1;
		try {
			Knowledge has = Get(kdata.No, kdata.Subject);
			// The old row is deleted rather than updated, so after a replace the point gets a new
			// ID and LID.
			if (has != null)
				Delete(has.LID);
			ContentValues sql = new ContentValues();
			sql.put("UserID", uid);
			sql.put("Type", dt);
			sql.put("RID", "");
			sql.put("StringKey", kdata.No);
			sql.put("StringValue", kdata.ToJson().toString());
			sql.put("NumKey", kdata.Subject);
			sql.put("NumValue", 0);
			sql.put("ExData", "");
			sql.put("Sort", 0);
			sql.put("Flag", 1);
			sql.put("CDate", StringHelper.DateToString(new Date()));
			rv = dbExec.ExecuteInsert("Dictionary", sql);
		} catch (Exception e) {
		}
		return rv;
	}

	/**
	 * 获取一个对象
	 *
	 * @param no
	 *            知识点编号
	 * @param subject
	 *            学科
	 * @return
	 */
	public Knowledge Get(String no, int subject) {
		Knowledge rv = null;
		Cursor read = dbExec
				.ExecuteQuery(
						"select * from Dictionary where [UserID] = ? and StringKey = ? and NumKey =? and [Type] = ?",
						new String[] { String.valueOf(uid), no,
								String.valueOf(subject), String.valueOf(dt) });
		if (read.moveToFirst()) {
			rv = D2K(DDictionary.CreateFromCursor(read));
		}
		read.close();
		return rv;
	}

	/**
	 * 获取一个学科下的所有知识点数据
	 *
	 * @param subject
	 *            学科
	 * @return
	 */
	public List<Knowledge> Get(int subject) {
		List<Knowledge> rv = new ArrayList<Knowledge>();
		Cursor read = dbExec
				.ExecuteQuery(
						"select * from Dictionary where [UserID] = ? and [Type] = ? and NumKey = ?",
						new String[] { String.valueOf(uid),
								String.valueOf(dt), String.valueOf(subject) });
		while (read.moveToNext()) {
			// D2K returns null for a row whose JSON fails to parse, so this list can hold null
			// entries.
			rv.add(D2K(DDictionary.CreateFromCursor(read)));
		}
		read.close();
		return rv;
	}

	/**
	 * 删除单个对象
	 *
	 * @param id
	 *            标识ID
	 * @return
	 */
	public boolean Delete(int id) {
		// This deletes by row ID alone, without checking the owner or the type.
		boolean rv = dbExec.ExecuteNonQuery("delete from Dictionary where [id]="
				+ id, null);
		return rv;
	}

	/**
	 * 删除单个对象
	 *
	 * @param no
	 *            编号
	 * @param subject
	 *            学科
	 * @return
	 */
	public boolean Delete(String no, int subject) {
		boolean rv = dbExec
				.ExecuteNonQuery(
						"delete from Dictionary where [UserID] = ? and [Type] = ? and NumKey = ? and StringKey= ?",
						new Object[] { uid, dt, subject, no });
		return rv;
	}

	/**
	 * 知识点数据清空
	 *
	 * @param subject
	 *            学科
	 * @return
	 */
	public boolean Clear(int subject) {
		boolean rv = dbExec.ExecuteNonQuery("delete from Dictionary where [Type]="
				+ dt + " and [UserID]=" + uid + " and NumKey=" + subject, null);
		return rv;
	}

	Knowledge D2K(Dictionary dict) {
		Knowledge rv = null;
		if (dict != null)
			try {
				rv = Knowledge.CreateFromJson(dict.StringValue);
				rv.LID = dict.ID;
			} catch (Exception e) {
				// A row that cannot be parsed is deleted, so later reads no longer find it.
				Delete(dict.ID);
			}
		return rv;
	}
}
