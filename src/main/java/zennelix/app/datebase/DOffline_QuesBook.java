/*
 * Caches one textbook JSON per user and subject as Dictionary rows of type 7, using the
 * DDictionary base methods. Add removes every existing row for the subject, then inserts the new
 * JSON with the subject in NumKey. GetBook returns the first stored JSON. Clear removes all of
 * this user's type-7 rows.
 */
package zennelix.app.datebase;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.entity.Dictionary;

public class DOffline_QuesBook extends DDictionary {
	int uid = 0;
	int dt = 7;

	/**
	 * 课本数据操作层
	 *
	 * @param user
	 */
	public DOffline_QuesBook(Integer user) {
		// The Integer argument is unboxed here, so a null user throws a NullPointerException.
		uid = user;
	}

	/**
	 * 添加
	 *
	 * @param subject
	 *            学科
	 * @param bookJson
	 * @return
	 */
	public long Add(Integer subject, String bookJson) {
		List<Integer> has = this.Exists(subject);
		// Every earlier row for the subject is removed, not just the first, so only the new row
		// remains.
		for (Integer el : has) {
			this.Delete(el);
		}
		Dictionary dic = new Dictionary();
		dic.NumKey = subject;
		dic.StringValue = bookJson;
		return super.Add(uid, dt, dic);
	}

	/**
	 * 判断是否存在
	 *
	 * @param subject
	 *            学科
	 * @return
	 */
	public List<Integer> Exists(Integer subject) {
		List<Integer> rv = new ArrayList<Integer>();
		Cursor read = dbExec
				.ExecuteQuery(
						"select ID from Dictionary where [UserID] = ? and NumKey= ? and [Type]= ?",
						new String[] { String.valueOf(uid),
								String.valueOf(subject), String.valueOf(dt) });
		while (read.moveToNext()) {
			rv.add(read.getInt(read.getColumnIndex("ID")));
		}
		read.close();
		return rv;
	}

	/**
	 * 获取一个教材对象
	 *
	 * @param subject
	 *            学科
	 * @return
	 */
	public String GetBook(Integer subject) {
		// An empty string, not null, is returned when nothing is stored for the subject.
		String rv = "";
		List<Dictionary> list = super.Get(uid, dt, subject.intValue());
		if (!list.isEmpty()) {
			rv = list.get(0).StringValue;
		}
		return rv;
	}

	/**
	 * 删除单个对象
	 *
	 * @param id
	 *            标识ID
	 * @return
	 */
	public boolean Delete(Integer id) {
		return super.Delete(id.intValue());
	}

	/**
	 * 课本数据清空
	 *
	 * @return
	 */
	public boolean Clear() {
		return super.Delete(uid, dt);
	}
}
