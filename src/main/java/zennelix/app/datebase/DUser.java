/*
 * Stores user settings in the Setting table, with Account, Habit and JSON kept as JSON text and
 * CTime as a date string. Lookup by UserID, newest-first listing and the existence check all read
 * rows back through CreateFromCursor.
 */
package zennelix.app.datebase;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.entity.User;
import zennelix.app.util.StringHelper;

import org.json.JSONObject;

public class DUser extends
		DBase
{
	/**
	 * Inserts without removing an existing row for the same UserID, so repeated calls can leave
	 * several rows for one user. Get(uid) then returns whichever row the query yields first.
	 */
	public long Add(User user)
	{
		ContentValues cv = new ContentValues();
		cv.put("UserID", user.UserID);
		cv.put("Account", user.Account.toString());
		cv.put("Habit", user.Habit.toString());
		cv.put("JSON", user.JSON.toString());
		cv.put("CTime", StringHelper.DateToString(user.CTime));
		return dbExec.ExecuteInsert("Setting", cv);
	}

	public User Get(Integer uid)
	{
		User user = null;
		Cursor cursor = dbExec.ExecuteQuery("select * from Setting where UserID = " + uid, null);
		if (cursor.moveToFirst())
		{
			user = CreateFromCursor(cursor);
		}
		cursor.close();
		return user;
	}

	public boolean Delete(Integer uid)
	{
		boolean rv = dbExec.ExecuteNonQuery("delete from Setting where UserID = " + uid,
				null);
		return rv;
	}

	/**
	 * Returns the row with the greatest CTime, and the ordering compares the stored date strings
	 * as text.
	 */
	public User Get()
	{
		User user = null;
		Cursor cursor = dbExec.ExecuteQuery("select * from Setting order by CTime desc", null);
		if (cursor.moveToFirst())
		{
			user = CreateFromCursor(cursor);
		}
		cursor.close();
		return user;
	}

	public List<User> GetAll()
	{
		List<User> list = new ArrayList<User>();
		Cursor cursor = dbExec.ExecuteQuery("select * from Setting order by CTime desc", null);
		// The cursor starts before the first row, so moveToNext alone visits every row.
		while (cursor.moveToNext())
		{
			User user = CreateFromCursor(cursor);
			if (user != null)
			{
				list.add(user);
			}
		}
		cursor.close();
		return list;
	}

	public boolean Exist(Integer uid)
	{
		boolean isExist = false;
		Cursor cursor = dbExec.ExecuteQuery("select count(1) from Setting where UserID = " + uid, null);
		if (cursor.moveToFirst())
		{
			if (cursor.getInt(0) > 0)
			{
				isExist = true;
			} else
			{
				isExist = false;
			}

		}
		cursor.close();
		return isExist;
	}

	public boolean Truncate()
	{
		return Truncate("Setting");
	}

	/**
	 * Each JSON column is parsed in its own try block, so one malformed value leaves only that
	 * field unset while the rest still load.
	 */
	User CreateFromCursor(Cursor read)
	{
		new User();
		User rv = new User();
		rv.UserID = read.getInt(read.getColumnIndex("UserID"));
		try
		{
			rv.Account = new JSONObject(read.getString(read.getColumnIndex("Account")));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			rv.Habit = new JSONObject(read.getString(read.getColumnIndex("Habit")));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			rv.JSON = new JSONObject(read.getString(read.getColumnIndex("JSON")));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			rv.CTime = StringHelper.StringToDate(read.getString(read.getColumnIndex("CTime")));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return rv;
	}

}
