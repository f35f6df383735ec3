/*
 * Keeps per-user homework push counters in a HomeWorkPush table, which the constructor creates if
 * it is missing. Add inserts a counter row for this instance's user. Unread sums the positive
 * counts, and ReCount sets them back to zero. The rows are read back as AdviceBack objects with
 * only ID, UserID and Count filled.
 */
package zennelix.app.datebase;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import zennelix.app.entity.AdviceBack;
import zennelix.app.entity.HomeWorkPush;

public class DHomeWork extends DBase {
	int uid = 0;

	/**
	 * 数据操作层
	 *
	 * @param user
	 */
	public DHomeWork(int user) {
		if (!HasTable("HomeWorkPush")) {
			dbExec.ExecuteNonQuery(
					"CREATE TABLE [HomeWorkPush] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT,[UserID] INTEGER,[Count] INTEGER)",
					null);
		}

		uid = user;
	}

	/**
	 * 添加通知
	 *
	 * @param askPush
	 * @return 返回最后插入标识，-1插入不成功
	 */
	public long Add(HomeWorkPush askPush) {
		long rv = -1;
		if (askPush != null) {
			// The stored owner is always this instance's uid, replacing the caller's value.
			askPush.UserID = uid;

			ContentValues sql = new ContentValues();

			sql.put("UserID", askPush.UserID);
			sql.put("Count", askPush.Count);

			rv = dbExec.ExecuteInsert("HomeWorkPush", sql);
		}
		return rv;
	}

	/**
	 * 推送作业消息计数
	 *
	 * @param id
	 * @return
	 */
	public boolean ReCount(int id) {
		ContentValues sql = new ContentValues();
		// The argument is matched against UserID, not the row ID. It returns true when at least
		// one row was reset.
		sql.put("Count", 0);
		return dbExec.ExecuteUpdate("HomeWorkPush", sql, "UserID=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * 获取未读通知
	 *
	 * @return
	 */
	public int Unread() {
		int rv = 0;
		// Rows with a Count of 0 or less are left out of the sum.
		Cursor read = dbExec
				.ExecuteQuery(
						"select sum(Count) from HomeWorkPush where Count > 0 and UserID="
								+ uid, null);
		if (read.moveToFirst()) {
			rv = read.getInt(0);
		}
		read.close();
		return rv;
	}

	/**
	 * 获取一条回复推送
	 *
	 * @param id
	 * @return
	 */
	public AdviceBack Get(int id) {
		AdviceBack rv = null;
		Cursor read = dbExec.ExecuteQuery(
				"select * from HomeWorkPush where ID = " + id, null);
		if (read.moveToFirst()) {
			rv = CreateFromCursor(read);
		}
		read.close();
		return rv;
	}

	/**
	 * 获取回复推送
	 *
	 * @return
	 */
	public ArrayList<AdviceBack> Get() {
		ArrayList<AdviceBack> rv = new ArrayList<AdviceBack>();
		Cursor read = dbExec.ExecuteQuery(
				"select * from HomeWorkPush where UserID = " + uid, null);
		while (read.moveToNext()) {
			rv.add(this.CreateFromCursor(read));
		}
		read.close();
		return rv;
	}

	/**
	 * 删除所有推送记录
	 *
	 * @return
	 */
	public boolean Delete() {
		// This removes the rows of all users, not only uid.
		boolean rv = dbExec.ExecuteNonQuery("delete from HomeWorkPush", null);
		return rv;
	}

	/**
	 * 把游标读出的数据转成一个对象
	 *
	 * @param read
	 * @return
	 */
	protected AdviceBack CreateFromCursor(Cursor read) {
		AdviceBack rv = new AdviceBack();
		rv.ID = read.getInt(read.getColumnIndex("ID"));
		rv.UserID = read.getInt(read.getColumnIndex("UserID"));
		rv.Count = read.getInt(read.getColumnIndex("Count"));
		return rv;
	}
}
