/*
 * Keeps pushed replies to questions for one user in the SQLite table AskPush, creating the table
 * on first use. Add merges pushes: a second push from the same sender for the same AskID updates
 * the existing row and raises its Count instead of inserting. Count works as an unread counter
 * that Unread sums and ReCount clears. Queries filter by the uid given to the constructor, except
 * the ones that take a row id.
 */
package zennelix.app.datebase;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zennelix.app.entity.AskPush;
import zennelix.app.util.StringHelper;

public class DAskPush extends DBase {
    int uid = 0;

    public DAskPush(int user) {
        if (!HasTable("AskPush"))
            dbExec.ExecuteNonQuery("CREATE TABLE [AskPush] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT,[UserID] INTEGER,[AskID] VARCHAR,[ReplyID] VARCHAR,[SenderID] VARCHAR,[SenderSex] SMALLINT,[SenderName] NVARCHAR,[Content] NVARCHAR,[ExData] NVARCHAR,[Count] INTEGER,[CDate] DATETIME)", null);
        uid = user;
    }

    public long Add(AskPush askPush) {
        long rv = -1;
        // Pushes are ignored, returning -1, unless AskID is at least 34 characters long.
        if (askPush != null && askPush.AskID != null && askPush.AskID.length() >= 34) {
            askPush.UserID = uid;
            if (askPush.CDate == null)
                askPush.CDate = new Date();

            // Looks for an earlier row from the same sender on the same question to decide between
            // insert and merge.
            AskPush ap = Get(askPush.SenderID, askPush.AskID);

            ContentValues sql=new ContentValues();

            if (ap == null) {
                // On insert every field is stored; the Sex field goes into the SenderSex column.
                sql.put("UserID", askPush.UserID);
                sql.put("AskID", askPush.AskID);
                sql.put("ReplyID", askPush.ReplyID);

                sql.put("SenderID", askPush.SenderID);
                sql.put("SenderName", askPush.SenderName);

                sql.put("Content", askPush.Content);
                sql.put("ExData", askPush.ExData);
                sql.put("Count", askPush.Count);

                sql.put("CDate",StringHelper.DateToString(askPush.CDate));
                sql.put("SenderSex", askPush.Sex);

               rv= dbExec.ExecuteInsert("AskPush",sql);
            } else {
                sql.put("Content", askPush.Content);
                // On merge only content, sender name and date change and Count grows by one, for
                // example 2 becomes 3; ReplyID, ExData and SenderSex keep their first values.
                sql.put("Count", ap.Count + 1);
                sql.put("SenderName", askPush.SenderName);
                sql.put("CDate", StringHelper.DateToString(askPush.CDate));
                // The return value mixes kinds: a new row id after insert, the number of updated
                // rows after a merge.
                rv= dbExec.ExecuteUpdate("AskPush", sql, "ID=?", new String[]{String.valueOf(ap.ID)});
            }
        }
        return rv;
    }

    public boolean ReCount(int id) {
        ContentValues sql=new ContentValues();
        sql.put("Count",0);
        // Unlike the unread sum, this resets a single row chosen by its ID.
        return dbExec.ExecuteUpdate("AskPush", sql, "ID=?", new String[]{String.valueOf(id)})>0;
    }

    public int Unread() {
        int rv = 0;
        Cursor read = dbExec.ExecuteQuery("select sum(Count) from AskPush where Count > 0 and UserID=" + uid, null);
        if (read.moveToFirst()) {
           rv= read.getInt(0);
        }
        read.close();
        return rv;
    }

    public AskPush Get(int id) {
        AskPush rv = null;
        Cursor read = dbExec.ExecuteQuery("select * from AskPush where ID = " + id, null);
        if (read.moveToFirst()) {
            rv = CreateFromCursor(read);
        }
        read.close();
        return rv;
    }

    public List<AskPush> Get(int pageIndex, int pageSize) {
        List<AskPush> rv = new ArrayList<AskPush>();
        // pageIndex starts at 1 and rows come newest first; page 3 with size 20 gives Limit 40,20,
        // that is, skip 40 and return up to 20.
        Cursor read = dbExec.ExecuteQuery("select * from AskPush where UserID = " + uid + " order by CDate desc Limit " + ((pageIndex - 1) * pageSize) + "," + pageSize, null);
        while (read.moveToNext()) {
            rv.add(CreateFromCursor(read));
        }
        read.close();
        return rv;
    }

    public AskPush Get(String sender, String askID) {
        AskPush rv = null;
        // Values are bound as parameters; when several rows match, the newest one by CDate is
        // returned.
        Cursor read = dbExec.ExecuteQuery("select * from AskPush where UserID = ? and SenderID = ? and askID = ? order by CDate desc", new String[]{String.valueOf(uid), sender, askID});
        if (read.moveToFirst()) {
            rv = CreateFromCursor(read);
        }
        read.close();
        return rv;
    }

    public boolean Delete(int id) {
        boolean rv = dbExec.ExecuteNonQuery("delete from AskPush where ID=" + id, null);
        return rv;
    }

    protected AskPush CreateFromCursor(Cursor read) {
        AskPush rv = new AskPush();
        rv.ID = read.getInt(read.getColumnIndex("ID"));

        rv.UserID = read.getInt(read.getColumnIndex("UserID"));
        rv.AskID = read.getString(read.getColumnIndex("AskID"));
        rv.ReplyID = read.getString(read.getColumnIndex("ReplyID"));
        rv.SenderID = read.getString(read.getColumnIndex("SenderID"));
        rv.SenderName = read.getString(read.getColumnIndex("SenderName"));
        rv.Content = read.getString(read.getColumnIndex("Content"));
        rv.ExData = read.getString(read.getColumnIndex("ExData"));
        rv.Count = read.getInt(read.getColumnIndex("Count"));
        try {
            // A bad stored date leaves CDate null but does not stop the mapping.
            rv.CDate = StringHelper.StringToDate(read.getString(read.getColumnIndex("CDate")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        rv.Sex = read.getInt(read.getColumnIndex("SenderSex"));
        return rv;
    }
}
