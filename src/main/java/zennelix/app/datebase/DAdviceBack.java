/*
 * Stores feedback messages for one user in the SQLite table AdvicePu, creating the table the first
 * time an instance is built. The user id given to the constructor is stamped on every added row
 * and limits the unread sum and the list query. Dates are written and read as text through
 * StringHelper, and every read maps a row back through CreateFromCursor.
 */
package zennelix.app.datebase;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

import zennelix.app.entity.AdviceBack;
import zennelix.app.util.StringHelper;

public class DAdviceBack extends DBase {
    int uid = 0;

    public DAdviceBack(int user) {
        if (!HasTable("AdvicePu"))
            dbExec.ExecuteNonQuery("CREATE TABLE [AdvicePu] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT,[UserID] INTEGER,[Content] NVARCHAR,[imagePath] NVARCHAR,[IsAsk] INTEGER,[Count] INTEGER,[CDate] DATETIME)", null);
        // uid is fixed per instance; Add, Unread and the list query depend on it, while Get(int),
        // ReCount and Delete do not.
        uid = user;
    }

    /**
     * Returns the id from ExecuteInsert, or -1 for a null message; the object is changed in place,
     * getting this instance's uid and, when unset, the current time.
     */
    public long Add(AdviceBack askPush) {
        long rv = -1;
        if (askPush != null) {
            askPush.UserID = uid;
            if (askPush.CDate == null)
                askPush.CDate = new Date();

            ContentValues sql = new ContentValues();
            sql.put("UserID", askPush.UserID);
            sql.put("Content", askPush.Content);
            sql.put("imagePath", askPush.imagePath);
            sql.put("IsAsk", askPush.IsAsk);
            sql.put("Count", askPush.Count);
            sql.put("CDate", StringHelper.DateToString(askPush.CDate));
            rv = dbExec.ExecuteInsert("AdvicePu", sql);
        }
        return rv;
    }

    public boolean ReCount(int id) {
        ContentValues sql = new ContentValues();
        sql.put("Count", 0);
        // The argument is matched against UserID, so every message of that user has Count reset to
        // 0.
        return dbExec.ExecuteUpdate("AdvicePu", sql, "UserID=?", new String[]{String.valueOf(id)}) > 0;
    }

    public int Unread() {
        int rv = 0;
        // sum over an aggregate always yields one row, so moveToFirst succeeds even when nothing
        // matches.
        Cursor read = dbExec.ExecuteQuery("select sum(Count) from AdvicePu where Count > 0 and UserID=" + uid, null);
        if (read.moveToFirst()) {
            rv = read.getInt(0);
        }
        read.close();
        return rv;
    }

    public AdviceBack Get(int id) {
        AdviceBack rv = null;
        Cursor read = dbExec.ExecuteQuery("select * from AdvicePu where ID = " + id, null);
        if (read.moveToFirst()) {
            rv = CreateFromCursor(read);
        }
        read.close();
        return rv;
    }

    public ArrayList<AdviceBack> Get() {
        ArrayList<AdviceBack> rv = new ArrayList<AdviceBack>();
        // CDate is stored as text, so the ascending order follows the text form written by
        // StringHelper.DateToString.
        Cursor read = dbExec.ExecuteQuery("select * from AdvicePu where UserID = " + uid + " order by CDate", null);
        while (read.moveToNext()) {
            rv.add(CreateFromCursor(read));
        }
        read.close();
        return rv;
    }

    public boolean Delete() {
        // Removes every row in the table, for all users, not just this uid.
        boolean rv = dbExec.ExecuteNonQuery("delete from AdvicePu", null);
        return rv;
    }

    protected AdviceBack CreateFromCursor(Cursor read) {
        AdviceBack rv = new AdviceBack();
        rv.ID = read.getInt(read.getColumnIndex("ID"));
        rv.UserID = read.getInt(read.getColumnIndex("UserID"));
        rv.IsAsk = read.getInt(read.getColumnIndex("IsAsk"));
        rv.Count = read.getInt(read.getColumnIndex("Count"));

        rv.Content = read.getString(read.getColumnIndex("Content"));
        rv.imagePath = read.getString(read.getColumnIndex("imagePath"));
        // A date that fails to parse is printed and leaves CDate null; the other fields are still
        // returned.
        try {
            rv.CDate = StringHelper.StringToDate(read.getString(read.getColumnIndex("CDate")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rv;
    }
}
