/*
 * Stores a user's notes in a Notes table, which the constructor creates if it is missing. Each row
 * has an integer LID as its local row key and a separate 36-character ID. GetByID looks up the ID,
 * while GetByLID, Delete and UpdateBody work by LID. Get finds a note by user, source, subject and
 * FKey. CreateFromCursor rebuilds the Subject object and the boolean flags from their stored
 * integers.
 */
package zennelix.app.datebase;

import android.content.ContentValues;
import android.database.Cursor;

import zennelix.app.entity.Notes;
import zennelix.app.entity.SubjectBase;
import zennelix.app.util.StringHelper;

public class DNotes extends DBase {
	int uid = 0;

	/**
	 * 数据操作层
	 *
	 * @param user
	 */
	public DNotes(int user) {
		if (!HasTable("Notes")) {
			dbExec.ExecuteNonQuery(
					"CREATE TABLE [Notes] ([LID] INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ "[ID] CHAR(36),[UserNo] INTEGER,[UserID] CHAR(36),[Subject] INTEGER,"
							+ "[FKey] CHAR(36),[Source] INTEGER,[Body] NVARCHAR,[ExData] NVARCHAR,"
							+ "[Open] BOOLEAN,[CDate] DATETIME,[MDate] DATETIME,[Status] INTEGER,[Upload] BOOLEAN);",
					null);
		}

		uid = user;
	}

	/**
	 * 添加
	 *
	 * @param notes
	 * @return 返回最后插入标识，-1插入不成功
	 */
	public long Add(Notes notes) {
		long rv = -1;
		if (notes != null) {
			ContentValues sql = new ContentValues();
			// The stored UserNo is always this instance's uid, replacing the caller's value.
			notes.UserNo = uid;
			sql.put("ID", notes.ID);
			sql.put("UserNo", notes.UserNo);
			sql.put("UserID", notes.UserID);
			// Only the subject's numeric Id is stored, so Add needs a non-null Subject.
			// CreateFromCursor turns the Id back into an object with SubjectBase.GetSubject.
			sql.put("Subject", notes.Subject.Id);
			sql.put("FKey", notes.FKey);
			sql.put("Source", notes.Source);
			sql.put("Body", notes.Body);
			sql.put("ExData", notes.ExData);
			// Open and Upload are written as booleans through ContentValues and read back as
			// integers, where any non-zero value means true.
			sql.put("Open", notes.Open);
			sql.put("CDate", StringHelper.DateToString(notes.CDate));
			sql.put("MDate", StringHelper.DateToString(notes.MDate));
			sql.put("Status", notes.Status);
			sql.put("Upload", notes.Upload);
			rv = dbExec.ExecuteInsert("Notes", sql);
		}
		return rv;
	}

	/**
	 * 获取一条记录
	 *
	 * @param id
	 * @return
	 */
	public Notes GetByID(String id) {
		Notes rv = null;
		Cursor read = dbExec.ExecuteQuery(
				"select * from Notes where ID = ?", new String[] { id });
		if (read.moveToFirst()) {
			rv = CreateFromCursor(read);
		}
		read.close();
		return rv;
	}

	/**
	 * 获取一条记录
	 *
	 * @param lid
	 * @return
	 */
	public Notes GetByLID(int lid) {
		Notes rv = null;
		Cursor read = dbExec.ExecuteQuery(
				"select * from Notes where LID = ?",
				new String[] { String.valueOf(lid) });
		if (read.moveToFirst()) {
			rv = CreateFromCursor(read);
		}
		read.close();
		return rv;
	}

	/**
	 * 获取一条记录
	 *
	 * @param uid
	 * @param source
	 * @param subject
	 * @param fkey
	 * @return
	 */
	public Notes Get(int uid, int source, int subject, String fkey) {
		// The uid parameter hides the field, so this lookup uses the caller's user number, not the
		// instance's.
		Notes rv = null;
		Cursor read = dbExec
				.ExecuteQuery(
						"select * from Notes where UserNo = ? and Source = ? and Subject = ? and FKey = ?",
						new String[] { String.valueOf(uid), String.valueOf(source), String.valueOf(subject), fkey });
		if (read.moveToFirst()) {
			rv = CreateFromCursor(read);
		}
		read.close();
		return rv;
	}

	/**
	 * 删除单条记录
	 *
	 * @param id
	 * @return
	 */
	public boolean Delete(int id) {
		boolean rv = dbExec.ExecuteNonQuery("delete from Notes where LID="
				+ id, null);
		return rv;
	}

	/**
	 * 更新单条记录
	 *
	 * @param id
	 * @param body
	 * @return
	 */
	public boolean UpdateBody(int id, String body) {
		// This returns the ExecuteNonQuery result, whether or not a row with that LID exists.
		boolean rv = dbExec.ExecuteNonQuery(
				"update Notes set Body = ? where LID=?", new Object[]{body, id});
		return rv;
	}

	/**
	 * 把游标读出的数据转成一个对象
	 *
	 * @param read
	 * @return
	 */
	protected Notes CreateFromCursor(Cursor read) {
		Notes rv = new Notes();
		rv.LID = read.getInt(read.getColumnIndex("LID"));
		rv.ID = read.getString(read.getColumnIndex("ID"));
		rv.UserNo = read.getInt(read.getColumnIndex("UserNo"));
		rv.UserID = read.getString(read.getColumnIndex("UserID"));
		rv.Subject = SubjectBase.GetSubject(read.getInt(read.getColumnIndex("Subject")));
		rv.FKey = read.getString(read.getColumnIndex("FKey"));
		rv.Source = read.getInt(read.getColumnIndex("Source"));
		rv.Body = read.getString(read.getColumnIndex("Body"));
		rv.ExData = read.getString(read.getColumnIndex("ExData"));
		rv.Open = read.getInt(read.getColumnIndex("Open")) != 0;
		rv.Status = read.getInt(read.getColumnIndex("Status"));
		rv.Upload = read.getInt(read.getColumnIndex("Upload")) != 0;
		// Both dates share one try block, so if CDate fails to parse, MDate is left unparsed too.
		try {
			rv.CDate = StringHelper.StringToDate(read.getString(read
					.getColumnIndex("CDate")));
			rv.MDate = StringHelper.StringToDate(read.getString(read
					.getColumnIndex("MDate")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}
}
