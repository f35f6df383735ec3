/*
 * Keeps per-user Traces rows in a local SQLite table, scoped by the user id given to the
 * constructor. Each Update method reads the current row for a TID and Type, changes one field and
 * writes the object back through Add. Add deletes the old row and inserts a fresh one. Rows read
 * back are rebuilt by CreateFromCursor.
 */
package zennelix.app.datebase;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import zennelix.app.entity.Traces;
import zennelix.app.util.StringHelper;

public class DTraces extends DBase
{
	// ---------------------------------------------------------------
	// ' Table Traces Insert Update Delete
	// ---------------------------------------------------------------

	int	uid	= 0;

	public DTraces(int user)
	{
		// The table is only created when missing, so an existing table keeps its old columns and
		// schema edits here do not reach databases that already exist.
		if (!HasTable("Traces"))
		{
			dbExec.ExecuteNonQuery(
					"CREATE TABLE [Traces] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT,[User] INTEGER,[TID] NVARCHAR,[Type] INTEGER,[Record] NVARCHAR,[Flag] INTEGER,[CDate] DATETIME,CONSTRAINT [PrimaryKey] UNIQUE([User], [ID], [Type]));",
					null);
		}
		uid = user;
	}

	/**
	 * Acts as a replace: it removes any row with the same user, TID and Type, then inserts.
	 * Returns the new ID, or -1 for null input. Example: if tid "a", type 2 is stored as ID 5,
	 * that row is deleted and the reinserted one gets the next autoincrement ID, not 5.
	 */
	public long Add(Traces traces)
	{
		long rv = -1;
		if (traces == null)
			return rv;
		Delete(traces.TID, traces.Type);
		ContentValues sql = new ContentValues();
		traces.User = uid;
		sql.put("User", traces.User);
		sql.put("TID", traces.TID);
		sql.put("Type", traces.Type);
		// The Record column holds the text of RecordD(), and CreateFromCursor passes it back to
		// RecordC when reading.
		sql.put("Record", traces.RecordD().toString());
		sql.put("Flag", traces.Flag);
		sql.put("CDate", StringHelper.DateToString(traces.CDate));
		rv = dbExec.ExecuteInsert("Traces", sql);
		return rv;
	}

	/**
	 * Matches on row ID alone, without the user filter that the TID lookup applies, and returns
	 * null when no row matches.
	 */
	public Traces Get(int id)
	{
		Traces rv = null;
		Cursor read = dbExec.ExecuteQuery("select * from Traces where id="
				+ id, null);
		if (read.moveToFirst())
		{
			rv = CreateFromCursor(read);
		}
		read.close();
		return rv;
	}

	public Traces Get(String tid, int type)
	{
		Traces rv = null;
		Cursor read = dbExec.ExecuteQuery("select * from Traces where [User] = ? and tid = ? and [type] = ?",
				new String[] { String.valueOf(uid),tid, String.valueOf(type) });
		if (read.moveToFirst())
		{
			rv = CreateFromCursor(read);
		}
		read.close();
		return rv;
	}

	/**
	 * Builds an unsaved object for an Update method's first write, with Flag set to 1 and CDate
	 * set to now.
	 */
	Traces NewTraces(String tid, int type)
	{
		Traces rv = new Traces();
		rv.User = uid;
		rv.TID = tid;
		rv.Type = type;
		rv.Flag = 1;
		rv.CDate = new Date();
		return rv;
	}

	/**
	 * All six Update methods follow this flow and differ only in the field they set. An empty tid
	 * does nothing. With no stored row, a null or empty value is not saved. With a stored row, an
	 * equal value skips the write, but an empty value is still written. Example: UpdateCK("t1", 3,
	 * "") with no row writes nothing.
	 */
	public void UpdateCK(String tid, int type, String value)
	{
		if (StringHelper.IsEmpty(tid))
			return;
		Traces item = Get(tid, type);
		if (item == null)// 基础
		{
			if (value == null || value.length() < 1)
				return;
			item = NewTraces(tid, type);
		} else
		// 变化
		{
			if (item.TView.equals(value))
				return;
		}
		item.TView = value;
		Add(item);
	}

	public void UpdateXZ(String tid, int type, String value)
	{
		if (StringHelper.IsEmpty(tid))
			return;
		Traces item = Get(tid, type);
		if (item == null)// 基础
		{
			if (value == null || value.length() < 1)
				return;
			item = NewTraces(tid, type);
		} else
		// 变化
		{
			if (item.TDownload.equals(value))
				return;
		}
		item.TDownload = value;
		Add(item);
	}

	public void UpdateSC(String tid, int type, String value)
	{
		if (StringHelper.IsEmpty(tid))
			return;
		Traces item = Get(tid, type);
		if (item == null)// 基础
		{
			if (value == null || value.length() < 1)
				return;
			item = NewTraces(tid, type);
		} else
		// 变化
		{
			if (item.TFavorite.equals(value))
				return;
		}
		item.TFavorite = value;
		Add(item);
	}

	public void UpdateLX(String tid, int type, String value)
	{
		if (StringHelper.IsEmpty(tid))
			return;
		Traces item = Get(tid, type);
		if (item == null)// 基础
		{
			if (value == null || value.length() < 1)
				return;
			item = NewTraces(tid, type);
		} else
		// 变化
		{
			if (item.TOffline.equals(value))
				return;
		}
		item.TOffline = value;
		Add(item);
	}

	public void UpdateZJ(String tid, int type, String value)
	{
		if (StringHelper.IsEmpty(tid))
			return;
		Traces item = Get(tid, type);
		if (item == null)// 基础
		{
			if (value == null || value.length() < 1)
				return;
			item = NewTraces(tid, type);
		} else
		// 变化
		{
			if (item.T2Papers.equals(value))
				return;
		}
		item.T2Papers = value;
		Add(item);
	}

	public void UpdateBJ(String tid, int type, String value)
	{
		if (StringHelper.IsEmpty(tid))
			return;
		Traces item = Get(tid, type);
		if (item == null)// 基础
		{
			if (value == null || value.length() < 1)
				return;
			item = NewTraces(tid, type);
		} else
		// 变化
		{
			if (item.TNotes.equals(value))
				return;
		}
		item.TNotes = value;
		Add(item);
	}

	public boolean Delete(int id)
	{
		boolean rv = dbExec.ExecuteNonQuery("delete from Traces where ID=" + id,
				null);
		return rv;
	}

	/**
	 * Deletes only the current user's row for this TID and Type; tid is bound as a parameter,
	 * while uid and type go into the SQL as integers.
	 */
	public boolean Delete(String tid, int type)
	{
		boolean rv = dbExec.ExecuteNonQuery("delete from Traces where [User]="+uid+" and TID=?"
				+ " and [Type]=" + type, new String[] { tid });
		return rv;
	}

	/**
	 * Deletes rows of every user whose stored Record text is exactly 49 characters long.
	 */
	public boolean DeleteUseless()
	{
		boolean rv = dbExec.ExecuteNonQuery(
				"delete from Traces where length(Record)= 49", null);
		return rv;
	}

	protected Traces CreateFromCursor(Cursor read)
	{
		Traces rv = new Traces();
		rv.ID = read.getInt(read.getColumnIndex("ID"));
		rv.User = read.getInt(read.getColumnIndex("User"));
		rv.TID = read.getString(read.getColumnIndex("TID"));
		rv.Type = read.getInt(read.getColumnIndex("Type"));
		rv.Record = read.getString(read.getColumnIndex("Record"));
		rv.Flag = read.getInt(read.getColumnIndex("Flag"));
		// A CDate that fails to parse is dropped silently, leaving CDate as the new Traces object
		// started.
		try
		{
			rv.CDate = StringHelper.StringToDate(read.getString(read
					.getColumnIndex("CDate")));
		}
		catch (Exception ex)
		{
		}
		rv.RecordC(rv.Record);
		return rv;
	}

}
