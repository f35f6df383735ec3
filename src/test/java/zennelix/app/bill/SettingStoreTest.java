/*
 * Checks the app's SQLite setup and the saving of settings. The first test checks that the bundled
 * database file holds data, that SqlExec inserts and queries, and that it runs several
 * semicolon-separated statements in one call. The second test saves an account and a habit through
 * the Setting object and checks that AppEntity.onCreate reads them back. Before running onCreate
 * again it empties the in-memory user and habit, so the assertions can pass only if the values
 * came back from storage.
 */
package zennelix.app.bill;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import zennelix.app.entity.Account;
import zennelix.app.util.SqlExec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The shipped database, XSetting's saving and AppEntity's restoring of the signed-in account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class SettingStoreTest {

    @Test
    public void shippedDatabaseIsCopiedAndRunsSeveralStatementsInOneCall() {
        AppEntity app = AppEntity.getInstance();
        File db = new File(app.Setting.SP_SQLDB);
        // At least 10 KiB shows the shipped file is in place rather than an empty database made in
        // its place.
        assertTrue(db.length() >= 10 * 1024);
        SqlExec sql = SqlExec.GetInstance(app.Setting.SP_SQLDB);
        ContentValues cv = new ContentValues();
        cv.put("UserID", 3);
        cv.put("Type", 1);
        cv.put("StringKey", "函数");
        // A positive row id is taken as a successful insert.
        assertTrue(sql.ExecuteInsert("Dictionary", cv) > 0);
        Cursor c = sql.ExecuteQuery("select StringKey from Dictionary where UserID=? and Type=?", new String[]{"3", "1"});
        assertTrue(c.moveToFirst());
        assertEquals("函数", c.getString(0));
        c.close();
        // DBase.Truncate's form: three statements in one call, the last resetting the autoincrement counter.
        assertTrue(sql.ExecuteNonQuery("delete from Dictionary;select * from sqlite_sequence;update sqlite_sequence set seq =0 where name ='Dictionary'", null));
        // One query reads both the row count and the table's autoincrement counter, so a single
        // cursor row checks the delete and the counter reset together.
        c = sql.ExecuteQuery("select (select count(*) from Dictionary), (select seq from sqlite_sequence where name='Dictionary')", null);
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(0));
        // A zero counter means the third statement ran, which proves the call did not stop after
        // the first one.
        assertEquals(0, c.getInt(1));
        c.close();
        // A failing statement comes back as false rather than as an exception, so callers must
        // check the result.
        assertFalse(sql.ExecuteNonQuery("insert into NoSuchTable values(1)", null));
    }

    @Test
    public void savedAccountAndHabitAreRestoredAtTheNextStart() {
        AppEntity app = AppEntity.getInstance();
        Account account = new Account("student@example.com");
        account.UserID = 42;
        account.Password = "secret";
        account.NickName = "小明";
        app.User = account;
        assertTrue(app.Setting.SaveAccount());
        app.Habit.UserID = 42;
        app.Habit.KeepScreen = true;
        assertTrue(app.Setting.SaveHabit());

        // Replacing the user with an empty account and nulling the habit, then calling onCreate,
        // acts as a fresh start that must reload both from the saved settings.
        app.User = new Account();
        app.Habit = null;
        app.onCreate();
        assertEquals(42, app.User.UserID);
        assertEquals("student@example.com", app.User.Email);
        assertEquals("小明", app.User.NickName);
        // DNLogin being true shows that the restored user counts as signed in.
        assertTrue(Helper.DNLogin());
        assertEquals(42, app.Habit.UserID);
        assertTrue(app.Habit.KeepScreen);
    }
}
