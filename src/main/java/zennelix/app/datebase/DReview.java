/*
 * Manages review-reminder records in the NewReview table and creates that table on first
 * construction. Rows are added from a Review, read by id, by RID and type, or one page at a time
 * per user and subject, flagged, and deleted. CreateFromCursor turns the comma-separated Options
 * column back into the Review's Options list.
 */
package zennelix.app.datebase;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.user.Review;

/**
 * 复习提醒
 * 
 */
public class DReview extends DBase {
	public DReview() {
		// The table is created only when missing, so every later method can assume it exists.
		if (!HasTable("NewReview")) {
			dbExec.ExecuteNonQuery("CREATE TABLE [NewReview] ("
					+ "[ID] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[UserID] INTEGER," + "[Type] INTEGER," + "[RID] NVARCHAR,"
					+ "[Subject] INTEGER," + "[Content] NVARCHAR,"
					+ "[ExData] NVARCHAR,"
					+ "[CDate] DATETIME," + "[Flag] INTEGER," + "[Body] NVARCHAR,"
					+ "[Options] NVARCHAR" + ")", null);
		}
	}

	public long Add(Review rev) {
		long rv = -1;
		if (rev != null) {
			ContentValues sql = new ContentValues();
			sql.put("UserID", rev.UserID);
			sql.put("Type", rev.Type);
			sql.put("RID", rev.RID);
			sql.put("Subject", rev.Subject);
			sql.put("Content", rev.Content);
			sql.put("ExData", rev.ExData);
			sql.put("CDate", StringHelper.DateToString(rev.CDate));
			sql.put("Flag", rev.Flag);
			// The question text is kept in a column named Body, and CreateFromCursor reads Body
			// back into QContent.
			sql.put("Body", rev.QContent);
			sql.put("Options", rev.Option);
			rv = dbExec.ExecuteInsert("NewReview", sql);
		}
		return rv;
	}

	public Review Get(Integer id) {
		Review rv = null;
		Cursor read = dbExec.ExecuteQuery(
				"select * from NewReview where [id] = " + id, null);
		if (read.moveToFirst()) {
			rv = CreateFromCursor(read);
		}
		read.close();
		return rv;
	}

	/**
	 * This lookup does not filter by user; the first row matching RID and Type is returned.
	 */
	public Review Get(String rid, Integer type) {
		Review rv = null;
		Cursor read = dbExec.ExecuteQuery(
				"select * from NewReview where RID = ? and Type=?",
				new String[] { rid, type.toString() });
		if (read.moveToFirst()) {
			rv = CreateFromCursor(read);
		}
		read.close();
		return rv;
	}

	public List<Review> GetList(Integer uid, Integer subject,
			Integer pageIndex, Integer pageSize) {
		List<Review> rv = new ArrayList<Review>();

		// pageIndex starts at 1: with pageIndex 3 and pageSize 10 the offset is (3-1)*10 = 20,
		// giving rows 21 to 30 by newest CDate.
		Cursor read = dbExec.ExecuteQuery("select * from NewReview where UserID = "
				+ uid + " and Subject=" + subject + " order by CDate desc Limit "
				+ ((pageIndex - 1) * pageSize) + "," + pageSize, null);
		while (read.moveToNext()) {
			rv.add(CreateFromCursor(read));
		}
		read.close();
		return rv;
	}

	public boolean UpdateFlag(Integer id, Integer flag) {
		boolean rv = dbExec.ExecuteNonQuery(
				"update NewReview set Flag=? where [id]=?", new Object[] { flag,
						id });
		return rv;
	}

	public boolean Delete(Integer id) {
		boolean rv = dbExec.ExecuteNonQuery(
				"delete from NewReview where [id]=" + id, null);
		return rv;
	}

	public boolean Truncate() {
		return Truncate("NewReview");
	}

	Review CreateFromCursor(Cursor read) {
		Review rv = new Review();
		rv.ID = read.getInt(read.getColumnIndex("ID"));
		rv.UserID = read.getInt(read.getColumnIndex("UserID"));
		rv.Type = read.getInt(read.getColumnIndex("Type"));
		rv.RID = read.getString(read.getColumnIndex("RID"));
		rv.Content = read.getString(read.getColumnIndex("Content"));
		rv.ExData = read.getString(read.getColumnIndex("ExData"));
		rv.Subject = read.getInt(read.getColumnIndex("Subject"));
		rv.Flag = read.getInt(read.getColumnIndex("Flag"));
		rv.QContent = read.getString(read.getColumnIndex("Body"));
		String opt = read.getString(read.getColumnIndex("Options"));
		// A null or empty column adds no option; "A,B,C" adds three entries in that order.
		if (opt != null && !opt.equals("")) {
			String[] option = opt.split(",");
			for (int i = 0; i < option.length; i++) {
				rv.Options.add(option[i]);
			}
		}
		// An unparsable CDate is printed and left unset, but the Review is still returned.
		try {
			rv.CDate = StringHelper.StringToDate(read.getString(read
					.getColumnIndex("CDate")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}
}
