/*
 * Stores per-user records in the Dictionary table, each tagged by UserID and a Type number and
 * carrying numeric and string key/value columns, a flag, a sort value, extra data and a creation
 * date. Callers use a Type as a namespace, such as DChemicalEQ's favourites of type 14. Lookups
 * and counts filter by user and type plus one key or the flag, binding the values as strings.
 * Updates and deletes address one row by its id or a whole user/type group, and CreateFromCursor
 * maps each row read back to a Dictionary.
 */
package zennelix.app.datebase;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zennelix.app.entity.Dictionary;
import zennelix.app.util.StringHelper;

/**
 * 用户对数据的操作
 */
public class DDictionary extends DBase {

    // 添加Dictionary数据
    public long Add(int userID, int dictionaryType, Dictionary dic) {
        // Non-unique insert: rows already stored for the same user and type are kept.
        return Add(userID, dictionaryType, dic, false);
    }

    // 添加Dictionary数据
    public long Add(int userID, int dictionaryType, Dictionary dic, boolean unique) {
        long rv = -1;
        if (dic != null) {
            // With unique set, every row of this user and type is deleted first, so the new row is
            // the only one of its kind afterwards.
            if (unique && GetFirst(userID, dictionaryType) != null) {// 唯一的字典，覆盖之前的数据
                Delete(userID, dictionaryType);
            }

            // The caller's object is modified: a missing CDate becomes the current time, and
            // UserID and Type are overwritten by the arguments below.
            if (dic.CDate == null) {
                dic.CDate = new Date();
            }

            ContentValues sql = new ContentValues();
            dic.UserID = userID;// 用户ID
            dic.Type = dictionaryType;// 字典类型
            sql.put("UserID", dic.UserID);
            sql.put("Type", dic.Type);
            sql.put("RID", dic.RID);
            sql.put("StringKey", dic.StringKey);
            sql.put("StringValue", dic.StringValue);
            sql.put("NumKey", dic.NumKey);
            sql.put("NumValue", dic.NumValue);
            sql.put("ExData", dic.ExData);
            sql.put("Sort", dic.Sort);
            sql.put("Flag", dic.Flag);
            // Stored as text from StringHelper.DateToString and read back with StringToDate in
            // CreateFromCursor.
            sql.put("CDate", StringHelper.DateToString(dic.CDate));
            // Returns ExecuteInsert's result; a null dic returns -1 without touching the table.
            rv = dbExec.ExecuteInsert("Dictionary", sql);
        }
        return rv;
    }

    // 根据ID获取数据
    public Dictionary Get(int id) {
        Dictionary rv = null;

        Cursor read = dbExec.ExecuteQuery("select * from Dictionary where [id] = " + id, null);
        if (read.moveToFirst()) {
            rv = CreateFromCursor(read);
        }
        if (read != null) {
            read.close();
        }

        return rv;
    }

    // 根据uid和type获取第一条数据
    public Dictionary GetFirst(int uid, int type) {
        // No ORDER BY is used, so the first row is whichever SQLite returns first, not necessarily
        // the oldest or newest.
        List<Dictionary> list = Get(uid, type, false);
        return list.isEmpty() ? null : list.get(0);
    }

    // 根据uid和type获取所有数据
    public List<Dictionary> Get(int uid, int type, Boolean sort) {
        List<Dictionary> rv = new ArrayList<Dictionary>();
        String sql = "select * from Dictionary where [UserID] = ? and [Type] = ?";
        // true orders by the stored CDate text, newest first; false leaves the order to SQLite.
        sql += sort ? " order by CDate desc" : "";
        Cursor read = dbExec.ExecuteQuery(sql, new String[]{"" + uid, "" + type});
        while (read.moveToNext()) {
            rv.add(CreateFromCursor(read));
        }
        if (read != null) {
            read.close();
        }
        return rv;
    }

    // 根据[UserID]、[Type], NumKey同时获取数据
    public List<Dictionary> Get(int uid, int type, int numKey) {
        List<Dictionary> rv = new ArrayList<Dictionary>();
        // Returns every match; callers that expect a single row, such as the favourite methods,
        // take the first.
        Cursor read = dbExec.ExecuteQuery("select * from Dictionary where [UserID] = ? and [Type] = ? and NumKey = ?",
                new String[]{"" + uid, "" + type, "" + numKey});
        while (read.moveToNext()) {
            rv.add(CreateFromCursor(read));
        }
        if (read != null) {
            read.close();
        }
        return rv;
    }

    // 根据[UserID]、[Type], strKey同时获取数据
    public List<Dictionary> Get(int uid, int type, String strKey) {
        List<Dictionary> rv = new ArrayList<Dictionary>();
        Cursor read = dbExec.ExecuteQuery("select * from Dictionary where [UserID] = ? and [Type] = ? and StringKey = ?",
                new String[]{"" + uid, "" + type, strKey});
        while (read.moveToNext()) {
            rv.add(CreateFromCursor(read));
        }
        if (read != null) {
            read.close();
        }
        return rv;
    }

    // 根据[UserID]、[Type]、 Flag同时获取数据
    public List<Dictionary> GetBy_Type_Flag(int uid, int type, int flag) {
        List<Dictionary> rv = new ArrayList<Dictionary>();
        Cursor read = dbExec.ExecuteQuery("select * from Dictionary where [UserID] = ? and [Type] = ? and Flag = ?",
                new String[]{"" + uid, "" + type, "" + flag});
        while (read.moveToNext()) {
            rv.add(CreateFromCursor(read));
        }
        if (read != null) {
            read.close();
        }
        return rv;
    }

    // 更新数字列
    public boolean UpdateNumValue(int id, int value) {
        // Each update changes the row whose [id] equals id and returns ExecuteNonQuery's result;
        // an id with no row changes nothing.
        boolean rv = dbExec.ExecuteNonQuery("update Dictionary set NumValue=? where [id]=?", new Object[]{value, id});
        return rv;
    }

    // 更新字符列
    public boolean UpdateStringValue(int id, String value) {
        boolean rv = dbExec.ExecuteNonQuery("update Dictionary set StringValue=? where [id]=?", new Object[]{value, id});
        return rv;
    }

    // 更新扩展数据
    public boolean UpdateExData(int id, String value) {
        boolean rv = dbExec.ExecuteNonQuery("update Dictionary set ExData=? where [id]=?", new Object[]{value, id});
        return rv;
    }

    // 更新创建时间
    public boolean UpdateCDate(int id, String value) {
        // value is stored as given, so it must be in the text format that
        // StringHelper.StringToDate reads back in CreateFromCursor.
        boolean rv = dbExec.ExecuteNonQuery("update Dictionary set CDate=? where [id]=?", new Object[]{value, id});
        return rv;
    }

    // 更新标记
    public boolean UpdateFlag(int id, int value) {
        boolean rv = dbExec.ExecuteNonQuery("update Dictionary set Flag=? where [id]=?", new Object[]{value, id});
        return rv;
    }

    /**
     * 通过用户ID、数据类型和标记统计数据个数。
     *
     * @param uid
     * @param type
     * @param flag
     */
    public int CountBy_Type_Flag(int uid, int type, int flag) {
        int rv = 0;
        Cursor read = dbExec.ExecuteQuery("select count(*) from Dictionary where [UserID] = ? and [Type] = ? and Flag = ?",
                new String[]{"" + uid, "" + type, "" + flag});
        // count(*) always yields one row, which is 0 when nothing matches.
        if (read.moveToFirst()) {
            rv = read.getInt(0);
        }
        if (read != null) {
            read.close();
        }
        return rv;
    }

    /**
     * 通过用户ID和数据类型统计该类型的数据个数。
     *
     * @param uid
     * @param type
     */
    public int CountBy_Type(int uid, int type) {
        int rv = 0;
        Cursor read = dbExec.ExecuteQuery("select count(*) from Dictionary where [UserID] = ? and [Type] = ?",
                new String[]{"" + uid, "" + type});
        if (read.moveToFirst()) {
            rv = read.getInt(0);
        }
        if (read != null) {
            read.close();
        }
        return rv;
    }

    /**
     * 通过记录ID删除
     *
     * @param id
     */
    public boolean Delete(int id) {
        boolean rv = dbExec.ExecuteNonQuery("delete from Dictionary where [id]=" + id, null);
        return rv;
    }

    /**
     * 通过用户ID和数据类型删除该类型下的所有数据
     *
     * @param uid
     * @param type
     */
    public boolean Delete(int uid, int type) {
        // Removes every row of this user and type; Add's unique mode relies on this.
        boolean rv = dbExec.ExecuteNonQuery("delete from Dictionary where [Type]=" + type + " and [UserID]=" + uid, null);
        return rv;
    }

    public boolean Delete(int uid, int type, int numKey) {
        boolean rv = dbExec.ExecuteNonQuery("delete from Dictionary where [Type]=" + type + " and [UserID]=" + uid + " and NumKey=" + numKey, null);
        return rv;
    }

    public boolean Delete(int uid, int type, String stringKey) {
        // Single quotes in stringKey are doubled so the key stays inside the quoted SQL literal,
        // e.g. it's is sent as 'it''s'.
        boolean rv = dbExec.ExecuteNonQuery("delete from Dictionary where [Type]=" + type + " and [UserID]=" + uid + " and StringKey= '"
                + stringKey.replaceAll("'", "''") + "'", null);
        return rv;
    }

    /**
     * 通过数据类型删除该类型下的所有数据
     *
     * @param type
     */
    public boolean DeleteByType(int type) {
        // Clears this type for every user, not just one.
        boolean rv = dbExec.ExecuteNonQuery("delete from Dictionary where [Type]=" + type, null);
        return rv;
    }

    // 删除所有数据
    public boolean Truncate() {
        return Truncate("Dictionary");
    }

    // 通过游标初始化对象
    public static Dictionary CreateFromCursor(Cursor read) {
        // Static so other classes can map Dictionary rows without an instance; it expects a cursor
        // over all Dictionary columns, as the select * queries here provide.
        Dictionary rv = new Dictionary();
        rv.ID = read.getInt(read.getColumnIndex("ID"));
        rv.UserID = read.getInt(read.getColumnIndex("UserID"));
        rv.Type = read.getInt(read.getColumnIndex("Type"));
        rv.RID = read.getString(read.getColumnIndex("RID"));
        rv.StringKey = read.getString(read.getColumnIndex("StringKey"));
        rv.StringValue = read.getString(read.getColumnIndex("StringValue"));
        rv.NumKey = read.getInt(read.getColumnIndex("NumKey"));
        rv.NumValue = read.getInt(read.getColumnIndex("NumValue"));
        rv.ExData = read.getString(read.getColumnIndex("ExData"));
        rv.Sort = read.getInt(read.getColumnIndex("Sort"));
        rv.Flag = read.getInt(read.getColumnIndex("Flag"));
        rv.CDate = StringHelper.StringToDate(read.getString(read.getColumnIndex("CDate")));
        return rv;
    }
}
