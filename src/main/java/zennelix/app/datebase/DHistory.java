/*
 * Keeps each local user's browsing history in a History table, which the constructor creates if it
 * is missing. Add records an entry once per user, PID and Type. For question and report entries it
 * first flags the matching trace through DTraces. It also trims the oldest rows once the table
 * grows past 500. The reads map cursor rows to HistoryBean through CreateFromCursor, and every
 * cursor is closed before the method returns.
 */
package zennelix.app.datebase;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.entity.Traces;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.user.HistoryBean;

public class DHistory extends DBase {
	int uid = 0;

	/**
	 * 数据操作层
	 *
	 * @param user
	 */
	public DHistory(int user) {
		if (!HasTable("History")) {
			dbExec.ExecuteNonQuery(
					"CREATE TABLE [History] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT,[UserNo] INTEGER,[SID] CHAR(36),[PID] VARCHAR,[Type] INTEGER,[Subject] INTEGER,[Title] NVARCHAR,[Parameter] NVARCHAR,[Url] VARCHAR,[ExData] NVARCHAR,[CDate] DATETIME)",
					null);
		}

		uid = user;
	}

	/**
	 * 添加历史记录
	 *
	 * @param history
	 * @return 返回最后插入标识，-1插入不成功
	 */
	public long Add(HistoryBean history) {
		long rv = -1;
		if (history != null) {
			// The trace is flagged before the duplicate check, so revisiting an entry that is
			// already recorded still updates its trace.
			if (Traces.Type_Ques.equals(history.Type)
					|| Traces.Type_Report.equals(history.Type)) {
				new DTraces(uid).UpdateCK(history.PID, history.Type, "1");
			}
			// A repeat of the same user, PID and Type is not stored again. The value 1 reports
			// success without a new row ID.
			if (Exist(history.PID, history.Type)) {
				rv = 1;
			} else {
				// Count and DeleteTop cover every user's rows. Once the table holds more than 500
				// rows in total, the 10 lowest IDs are removed before this insert.
				if (Count() > 500) {
					DeleteTop(10);
				}
				ContentValues sql = new ContentValues();

				// The stored owner is always this instance's uid, replacing any UserNo the caller
				// set.
				history.UserNo = uid;

				sql.put("UserNo", history.UserNo);
				sql.put("SID", history.SID);
				sql.put("PID", history.PID);
				sql.put("Type", history.Type);
				sql.put("Subject", history.Subject);
				sql.put("Title", history.Title);
				sql.put("Parameter", history.Parameter);
				sql.put("Url", history.Url);
				sql.put("ExData", history.ExData);
				sql.put("CDate", StringHelper.DateToString(history.CDate));
				rv = dbExec.ExecuteInsert("History", sql);
			}
		}
		return rv;
	}

	/**
	 * 获取一条历史记录
	 *
	 * @param id
	 * @return
	 */
	public HistoryBean GetByID(String id) {
		HistoryBean rv = null;
		Cursor read = dbExec.ExecuteQuery(
				"select * from History where ID = ?", new String[] { id });
		if (read.moveToFirst()) {
			rv = CreateFromCursor(read);
		}
		read.close();
		return rv;
	}

	/**
	 * 获取一条历史记录
	 *
	 * @param pid
	 * @param htype
	 * @return
	 */
	public HistoryBean Get(String pid, int htype) {
		HistoryBean rv = null;
		Cursor read = dbExec
				.ExecuteQuery(
						"select * from History where UserNo = ? and pid = ? and type = ?",
						new String[] { String.valueOf(uid), pid,
								String.valueOf(htype) });
		if (read.moveToFirst()) {
			rv = CreateFromCursor(read);
		}
		read.close();
		return rv;
	}

	/**
	 * 获取历史记录列表
	 *
	 * @param subject
	 * @param htype
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public List<HistoryBean> GetList(Integer subject, Integer htype,
			Integer pageIndex, Integer pageSize) {
		List<HistoryBean> rv = new ArrayList<HistoryBean>();
		String wsub = "", wht = "";
		// A subject or type of 0 or less adds no filter, so 0 matches any value.
		if (subject > 0)
			wsub = " and Subject=" + subject + " ";
		if (htype > 0)
			wht = " and type=" + htype + " ";
		Cursor read = dbExec
				.ExecuteQuery(
						"select * from History where UserNo = "
								+ uid
								+ wsub
								+ wht
								+ " order by CDate desc Limit "
								+ (pageIndex - 1) * pageSize
								+ ","
								+ pageSize, null);
		while (read.moveToNext()) {
			rv.add(this.CreateFromCursor(read));
		}
		read.close();
		return rv;
	}

	/**
	 * 统计历史记录数
	 *
	 * @return
	 */
	public int Count() {
		int rv = 0;
		Cursor read = dbExec.ExecuteQuery("select count(1) from History", null);
		if (read.moveToFirst()) {
			rv = read.getInt(0);
		}
		read.close();
		return rv;
	}

	/**
	 * 判断记录是否存在
	 *
	 * @param pid
	 * @param htype
	 * @return
	 */
	public boolean Exist(String pid, int htype) {
		boolean rv = false;
		Cursor read = dbExec
				.ExecuteQuery(
						"select count(1) from History where UserNo = ? and pid = ? and type = ?",
						new String[] { String.valueOf(uid), pid,
								String.valueOf(htype) });
		if (read.moveToFirst() && read.getInt(0) > 0) {
			rv = true;
		}
		read.close();
		return rv;
	}

	/**
	 * 删除单条历史记录
	 *
	 * @param id
	 * @return
	 */
	public boolean Delete(int id) {
		boolean rv = dbExec.ExecuteNonQuery("delete from History where ID="
				+ id, null);
		return rv;
	}

	/**
	 * 删除历史记录
	 *
	 * @return
	 */
	public boolean Delete() {
		// Only this user's rows are removed here, while Delete(int) removes one row by ID whatever
		// its owner.
		boolean rv = dbExec.ExecuteNonQuery("delete from History where UserNo="
				+ uid, null);
		return rv;
	}

	/**
	 * 删除前几条记录
	 *
	 * @param top
	 * @return
	 */
	public boolean DeleteTop(int top) {
		boolean rv = dbExec.ExecuteNonQuery("delete from History "
				+ "where ID in(select ID from History order by ID limit 0,"
				+ top + ")", null);
		return rv;
	}

	/**
	 * 把游标读出的数据转成一个对象
	 *
	 * @param read
	 * @return
	 */
	protected HistoryBean CreateFromCursor(Cursor read) {
		HistoryBean rv = new HistoryBean();
		rv.ID = read.getInt(read.getColumnIndex("ID"));
		rv.UserNo = read.getInt(read.getColumnIndex("UserNo"));
		rv.SID = read.getString(read.getColumnIndex("SID"));
		rv.PID = read.getString(read.getColumnIndex("PID"));
		rv.Type = read.getInt(read.getColumnIndex("Type"));
		rv.Subject = read.getInt(read.getColumnIndex("Subject"));
		rv.Title = read.getString(read.getColumnIndex("Title"));
		rv.Parameter = read.getString(read.getColumnIndex("Parameter"));
		rv.Url = read.getString(read.getColumnIndex("Url"));
		rv.ExData = read.getString(read.getColumnIndex("ExData"));
		// If CDate fails to parse, it stays unset and the other fields are still returned.
		try {
			rv.CDate = StringHelper.StringToDate(read.getString(read
					.getColumnIndex("CDate")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}
}
