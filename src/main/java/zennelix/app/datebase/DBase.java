/*
 * Base for the table helpers: the constructor takes a SqlExec for the database named in the app
 * settings, and subclasses use it through dbExec. It also offers schema checks (table or column
 * present, add a missing column), row counting, vacuum and table emptying.
 */
package zennelix.app.datebase;

import android.database.Cursor;

import zennelix.app.bill.AppEntity;
import zennelix.app.util.SqlExec;

/*
 *帮助类
 */
public class DBase {

    /**
     * RecordCount counts rows of this table, so a subclass must set it before calling that method.
     */
    protected String tableName = "";

    protected final SqlExec dbExec;

    public DBase() {
        dbExec = SqlExec.GetInstance(AppEntity.getInstance().Setting.SP_SQLDB);
    }

    public void Vacuum() {
        dbExec.ExecuteNonQuery("vacuum", null);
    }

    protected boolean Truncate(String table) {
        boolean rv = false;
        // Besides deleting the rows, setting seq to 0 in sqlite_sequence makes AUTOINCREMENT ids
        // start again at 1.
        String sql = "delete from " + table + ";select * from sqlite_sequence;update sqlite_sequence set seq =0 where name ='" + table + "'";
        rv = dbExec.ExecuteNonQuery(sql, null);
        return rv;
    }

    protected boolean HasTable(String tableName) {
        boolean rv = false;
        // sqlite_master lists the schema, so a count above zero means the table exists.
        Cursor read = dbExec.ExecuteQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableName});
        if (read.moveToFirst()) {
            if (read.getInt(0) > 0)
                rv = true;
            else rv = false;
        }
        read.close();
        return rv;
    }

    protected boolean HasColumn(String tableName, String columnName) {
        boolean rv = false;
        // Only column names are needed, and a cursor has them even when the table has no rows.
        Cursor read = dbExec.ExecuteQuery("SELECT * FROM " + tableName + " limit 0,1", null);
        String[] cname = read.getColumnNames();
        read.close();
        for (String cn : cname) {
            if (cn.equalsIgnoreCase(columnName)) {
                rv = true;
                break;
            }
        }
        return rv;
    }

    protected boolean AlterColumn(String tableName, String columnName, String columnInfo) {
        // Returns true at once when the column already exists, so calling it again on an upgraded
        // table does nothing.
        return HasColumn(tableName, columnName) ? true : dbExec.ExecuteNonQuery("alter table " + tableName + " add column " + columnName + " " + columnInfo, null);
    }

    protected int RecordCount() {
        int rv = 0;
        Cursor read = dbExec.ExecuteQuery("select count(*) from " + tableName, null);
        if (read.moveToFirst()) {
            rv = read.getInt(0);
        }
        read.close();
        return rv;
    }
}
