/*
 * Provides periodic-table element data from the ChemicalTable table. The constructor creates the
 * table when missing and, when it has no rows, fills it by running the statements of the
 * ChemicalTable.sql asset in one transaction. Get() returns all rows with blank Chemistry
 * placeholders inserted at fixed positions and a background colour chosen from each element's
 * DGroup, while Get(int) reads one element by Rank. CreateFromCursor maps a row to a Chemistry in
 * both cases.
 */
package zennelix.app.datebase;

import android.content.Context;
import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.LogHelper;
import zennelix.app.entity.Chemistry;

/**
 * 元素周期表数据对象
 */
public class DChemistry extends DBase {
    public DChemistry(Context context) {
        if (!HasTable("ChemicalTable")) {
            String table = "CREATE TABLE [ChemicalTable] (" + //
                    "[Rank] INTEGER,[CName] TEXT,[EName] TEXT," +//
                    "[AtomaticWeight] TEXT,[State] TEXT,[Symbol] TEXT, [Radioaetive] BOOLEAN," +//
                    " [DGroup] TEXT, [AtomicRadius] TEXT, [MeltingPt] TEXT, [BoilingPt] TEXT,"//
                    + "[Discovered] BOOLEAN,[Density] TEXT,[DiscoverTime] TEXT,[DNatural] BOOLEAN,"//
                    + "[Intro] TEXT,[DSource] TEXT,[DUse] TEXT,[ElectroPlace] TEXT,"//
                    + "[fullInfo] TEXT)";
            dbExec.ExecuteNonQuery(table, null);
        }
        // Seeding happens only when the table is empty, so a table that already holds some rows is
        // left as it is.
        if (Count() < 1) {
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open("ChemicalTable.sql");
            } catch (IOException e) {
                e.printStackTrace();
            }
            String ts = readTextFile(inputStream);
            // Statements are separated by splitting on every ';', so the script must not contain
            // semicolons inside values.
            String[] sqls = ts.split(";");
            this.dbExec.BeginTran();
            try {
                for (int i = 0; i < sqls.length; i++) {
                    this.dbExec.ExecuteNonQuery(sqls[i], null);
                }
                this.dbExec.TranSuccessful();
            } catch (Exception ex) {
                // A failing statement is logged and the transaction ends without TranSuccessful,
                // so the seed is not marked successful and no exception reaches the caller.
                LogHelper.Debug("元素周期表", ex, "");
            } finally {
                this.dbExec.EndTran();
            }
        }
    }

    /***
     * 统计
     */
    public int Count() {
        int rv = 0;
        Cursor read = dbExec.ExecuteQuery("select count(1) " + " from ChemicalTable", null);
        if (read.moveToFirst()) {
            rv = read.getInt(0);
        }
        read.close();
        return rv;
    }

    /**
     * 获取单条数据
     */
    public Chemistry Get(int id) {
        Chemistry rv = null;
        // id is matched against Rank, not rowid; null when no element has that Rank.
        Cursor read = dbExec.ExecuteQuery("select * from ChemicalTable where Rank = " + id, null);
        if (read.moveToFirst()) {
            rv = CreateFromCursor(read);
        }
        read.close();
        return rv;
    }

    /**
     * 获取所有数据
     */
    public List<Chemistry> Get() {
        List<Chemistry> rv = new ArrayList<Chemistry>();
        Cursor read = dbExec.ExecuteQuery("select * from ChemicalTable", null);
        // position counts cells already added, blanks included, so it always equals rv.size().
        int position = 0;
        while (read.moveToNext()) {
            // 因为数据库数据是不完整的，所以为了显示成表style，把不完整的填充为空数据
            while (position > 0 && position < 17 || position > 19 && position < 30 || position > 37 && position < 48 || position == 126 || position == 127 || position == 161
                    || position > 142 && position < 146) {
                // Padding runs before each following row is placed: after the first element at
                // index 0, the next row sees position 1, blanks fill 1 to 16 and that element
                // lands at 17. Likewise blanks fill 20 to 29, 38 to 47, 126 and 127, 143 to 145
                // and 161, and only when a further row follows.
                rv.add(new Chemistry());// 把不完整的元素变成空元素
                position++;
            }

            Chemistry chemistry = CreateFromCursor(read);
            // 对不同类型元素进行不同颜色显示
            if (chemistry.DGroup.equals("非金属")) {
                chemistry.backGround = -16715723;
            } else if (chemistry.DGroup.equals("碱金属")) {
                chemistry.backGround = -98535;
            } else if (chemistry.DGroup.equals("稀有气体")) {
                chemistry.backGround = -9918212;
            } else if (chemistry.DGroup.equals("碱土金属")) {
                chemistry.backGround = -65734;
            } else if (chemistry.DGroup.equals("过渡元素")) {
                chemistry.backGround = -19532;
            } else if (chemistry.DGroup.equals("类金属")) {
                chemistry.backGround = -11216782;
            } else if (chemistry.DGroup.equals("卤素")) {
                chemistry.backGround = -16261444;
            } else if (chemistry.DGroup.equals("镧系元素")) {
                chemistry.backGround = -2250293;
            } else if (chemistry.DGroup.equals("锕系元素")) {
                chemistry.backGround = -2250335;
            } else if (chemistry.DGroup.equals("待确认化学特性")) {
                chemistry.backGround = -6710887;
            } else if (chemistry.DGroup.equals("主族金属")) {
                chemistry.backGround = -6702165;
            }
            // An element whose DGroup matches none of the names above keeps the backGround value a
            // new Chemistry starts with.
            rv.add(chemistry);
            position++;
        }
        read.close();
        return rv;
    }

    protected Chemistry CreateFromCursor(Cursor read) {
        Chemistry rv = new Chemistry();
        rv.Rank = read.getInt(read.getColumnIndex("Rank"));
        rv.CName = read.getString(read.getColumnIndex("CName"));
        rv.EName = read.getString(read.getColumnIndex("EName"));
        rv.AtomaticWeight = read.getString(read.getColumnIndex("AtomaticWeight"));
        rv.State = read.getString(read.getColumnIndex("State"));
        rv.Symbol = read.getString(read.getColumnIndex("Symbol"));
        // Boolean columns are read as integers; any value above 0 counts as true.
        rv.Radioaetive = read.getInt(read.getColumnIndex("Radioaetive")) > 0;
        rv.DGroup = read.getString(read.getColumnIndex("DGroup"));
        rv.AtomicRadius = read.getString(read.getColumnIndex("AtomicRadius"));
        rv.MeltingPt = read.getString(read.getColumnIndex("MeltingPt"));
        rv.BoilingPt = read.getString(read.getColumnIndex("BoilingPt"));
        rv.Discovered = read.getInt(read.getColumnIndex("Discovered")) > 0;
        rv.Density = read.getString(read.getColumnIndex("Density"));
        rv.DiscoverTime = read.getString(read.getColumnIndex("DiscoverTime"));
        rv.DNatural = read.getInt(read.getColumnIndex("DNatural")) > 0;
        rv.Intro = read.getString(read.getColumnIndex("Intro"));
        rv.DSource = read.getString(read.getColumnIndex("DSource"));
        rv.DUse = read.getString(read.getColumnIndex("DUse"));
        rv.ElectroPlace = read.getString(read.getColumnIndex("ElectroPlace"));
        rv.fullInfo = read.getString(read.getColumnIndex("fullInfo"));
        return rv;
    }

    /**
     * Reads the whole stream in 1 KB chunks and decodes the bytes with
     * ByteArrayOutputStream.toString, which uses the platform default charset; after an
     * IOException the text read so far is returned.
     */
    private String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toString();
    }
}
