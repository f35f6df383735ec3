package zennelix.app.datebase;

import android.database.Cursor;

import zennelix.app.entity.Dictionary;

/**
 * Offline chapters are stored under Type dt and keyed by subject plus RID, with the JSON in
 * StringValue.
 */
public class DOffline_QuesChapter extends DDictionary {
	int uid = 0;
	int dt = 8;

	/**
	 * 章节数据操作层
	 *
	 * @param user
	 */
	public DOffline_QuesChapter(Integer user) {
		uid = user;
	}

	/**
	 * 添加
	 *
	 * @param subject
	 *            学科
	 * @param rid
	 *            关联ID
	 * @param chapterJson
	 * @return
	 */
	public long Add(Integer subject, String rid, String chapterJson) {
		// Exists returns only the first match, so only one earlier row is removed before the
		// insert.
		Dictionary has = this.Exists(subject, rid);
		if (has != null) {
			this.Delete(has.ID);
		}
		Dictionary dic = new Dictionary();
		dic.NumKey = subject;
		dic.RID = rid;
		dic.StringValue = chapterJson;
		return super.Add(uid, dt, dic);
	}

	/**
	 * 判断是否存在
	 *
	 * @param subject
	 *            学科
	 * @param rid
	 *            关联ID
	 * @return
	 */
	public Dictionary Exists(Integer subject, String rid) {
		Dictionary rv = null;
		Cursor read = dbExec
				.ExecuteQuery(
						"select * from Dictionary where [UserID] = ? and NumKey= ? and [Type]= ? and [RID]= ?",
						new String[] { String.valueOf(uid),
								String.valueOf(subject), String.valueOf(dt), rid });
		if (read.moveToFirst()) {
			rv = DDictionary.CreateFromCursor(read);
		}
		read.close();
		return rv;
	}

	/**
	 * 获取一个章节对象
	 *
	 * @param subject
	 *            学科
	 * @param rid
	 *            关联ID
	 * @return
	 */
	public String GetChapter(Integer subject, String rid) {
		// Returns "" when no chapter is stored for the subject and RID.
		String rv = "";
		Dictionary dobj = this.Exists(subject, rid);
		if (dobj != null) {
			rv = dobj.StringValue;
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
	 * 章节数据清空
	 *
	 * @param subject
	 *            学科
	 * @return
	 */
	public boolean Clear(Integer subject) {
		// Clears every RID under the subject for this user.
		return super.Delete(uid, dt, subject.intValue());
	}
}
