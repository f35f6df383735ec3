/*
 * Records received push messages as Dictionary rows of type 20 for this instance's user, with the
 * push ID in StringKey and the content in StringValue. Add uses Get to avoid storing the same push
 * ID twice. DeletePrev trims rows older than a date, and Clear drops all of this user's push rows
 * through DDictionary.
 */
package zennelix.app.datebase;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import zennelix.app.entity.Dictionary;
import zennelix.app.util.StringHelper;

public class DMsgPush extends DBase {
	// 当前用户
	int uid = 0;
	// 数据类型
	int dt = 20;

	/**
	 * 消息推送操作
	 *
	 * @param user
	 *            当前用户
	 */
	public DMsgPush(int user) {
		uid = user;
	}

	/**
	 * 添加推送记录
	 *
	 * @param pushId
	 *            推送标识
	 * @param content
	 *            消息内容
	 * @return
	 */
	public long Add(String pushId, String content) {
		long rv = -1;
		if (pushId != null) {
			// A push ID that is already stored returns 1 without inserting. A null pushId returns
			// -1.
			if (Get(pushId) != null)
				return 1;

			Dictionary dic = new Dictionary();
			ContentValues sql = new ContentValues();

			dic.Type = dt;
			dic.UserID = uid;
			dic.CDate = new Date();
			dic.StringKey = pushId;
			dic.StringValue = content;
			sql.put("UserID", dic.UserID);
			sql.put("Type", dic.Type);
			// RID, NumKey, NumValue, ExData, Sort and Flag take whatever defaults a new Dictionary
			// has.
			sql.put("RID", dic.RID);
			sql.put("StringKey", dic.StringKey);
			sql.put("StringValue", dic.StringValue);
			sql.put("NumKey", dic.NumKey);
			sql.put("NumValue", dic.NumValue);
			sql.put("ExData", dic.ExData);
			sql.put("Sort", dic.Sort);
			sql.put("Flag", dic.Flag);
			sql.put("CDate", StringHelper.DateToString(dic.CDate));
			rv = dbExec.ExecuteInsert("Dictionary", sql);

		}

		return rv;
	}


	/**
	 * 获取一条推送记录
	 *
	 * @param pushId
	 * @return
	 */
	public Dictionary Get(String pushId) {
		Dictionary rv = null;
		Cursor read = dbExec
				.ExecuteQuery(
						"select * from Dictionary where StringKey= ?",
						new String[] { String.valueOf(pushId) });
		if (read.moveToFirst()) {
			rv = DDictionary.CreateFromCursor(read);
		}
		read.close();
		return rv;
	}

	/**
	 * 清除指定日期之前的推送消息
	 *
	 * @param date
	 * @return
	 */
	public boolean DeletePrev(Date date) {
		return dbExec
				.ExecuteNonQuery(
						"delete from Dictionary where [Type] = " + dt + " and CDate < '"
								+ StringHelper
								.DateToString(date, "yyyy-MM-dd")
								+ "' and [UserID] = " + uid, null);
	}

	/**
	 * 删除一条推送消息
	 *
	 * @param pushId
	 * @return
	 */
	public boolean Delete(String pushId) {
		return dbExec
				.ExecuteNonQuery(
						"delete from Dictionary where StringKey= ?",
						new Object[] { String.valueOf(pushId) });
	}

	/**
	 * 删除所有消息推送
	 *
	 * @return
	 */
	public boolean Clear() {
		return new DDictionary().Delete(uid, dt);
	}

}
