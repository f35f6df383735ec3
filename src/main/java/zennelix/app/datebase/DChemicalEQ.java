/*
 * Stores chemical equations in the ChemicalEQ table and lets a user mark equations as favourites
 * through DDictionary rows of type 14, whose NumKey holds the equation's SID. Add bulk-inserts
 * equations in one transaction. Get reads every row ordered by Reactant, and the static eqList
 * keeps that result so GetList can page or keyword-filter in memory. The favourite methods look
 * rows up by user and SID, and CreateFromCursor turns each row, selected as rowid plus all
 * columns, into a ChemicalEQ.
 */
package zennelix.app.datebase;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import zennelix.app.entity.Dictionary;
import zennelix.app.util.Regex;
import zennelix.tools.ChemicalEQ;

public class DChemicalEQ extends DBase {
    public DChemicalEQ() {
        this.tableName = "ChemicalEQ";
        // Ensures the SID column exists, as INTEGER with default 0; SID is the key that favourites
        // point at.
        this.AlterColumn(tableName, "SID", "INTEGER DEFAULT (0)");
    }

    public long Add(List<ChemicalEQ> ceqs, boolean firstEmpty) throws Exception {
        long rv = 0;
        // Null or empty input returns 0 before the transaction opens, so firstEmpty clears nothing
        // in that case.
        if (ceqs == null || ceqs.size() < 1) {
            return rv;
        }
        dbExec.BeginTran();
        try {
            // The truncate runs inside the same transaction as the inserts, so it is completed
            // together with them only when TranSuccessful is reached.
            if (firstEmpty)
                Truncate(tableName);
            for (ChemicalEQ ce : ceqs) {
                ContentValues sql = new ContentValues();
                sql.put("SID", ce.SID);
                sql.put("SLevel", ce.SLevel);
                sql.put("Type", ce.Type);
                sql.put("Reactant", ce.Reactant);
                sql.put("JoinChar", ce.JoinChar);
                sql.put("Product", ce.Product);
                sql.put("CNEquation", ce.CNEquation);
                sql.put("Condittion", ce.Condittion);
                sql.put("Phenomenon", ce.Phenomenon);
                sql.put("Trim", ce.Trim);
                sql.put("Use", ce.Use);
                sql.put("EXData", ce.EXData);
                sql.put("Remark", ce.Remark);
                dbExec.ExecuteInsert(tableName, sql);
                // Counts each insert call without checking what ExecuteInsert returns, so on
                // success the result equals the list size.
                rv++;
            }
            dbExec.TranSuccessful();
        } catch (Exception e) {
            throw e;
        } finally {
            // EndTran runs on both paths; after an exception TranSuccessful was never called, and
            // the exception still reaches the caller.
            dbExec.EndTran();
        }
        return rv;
    }

    /**
     * Returns the ID of the user's existing favourite row for this SID, otherwise inserts a type
     * 14 row with NumKey = cid and returns DDictionary.Add's result, so repeated calls add no
     * duplicates.
     */
    public long SetFav(int uid, int cid) {
        DDictionary ddict = new DDictionary();
        long rv;
        List<Dictionary> has = ddict.Get(uid, 14, cid);
        if (!has.isEmpty()) {// 已收藏
            rv = has.get(0).ID;
        } else {
            Dictionary cfav = new Dictionary();
            cfav.NumKey = cid;
            rv = ddict.Add(uid, 14, cfav);
        }
        return rv;
    }

    public Dictionary GetFav(int uid, int cid) {
        Dictionary rv = null;
        DDictionary ddict = new DDictionary();
        List<Dictionary> item = ddict.Get(uid, 14, cid);
        if (!item.isEmpty()) {// 已收藏
            rv = item.get(0);
        }
        return rv;
    }

    /**
     * Deletes only the first matching row and returns false when none exists.
     */
    public boolean DeleteFav(int uid, int cid) {
        DDictionary ddict = new DDictionary();
        List<Dictionary> item = ddict.Get(uid, 14, cid);
        if (!item.isEmpty()) {// 已收藏
            return ddict.Delete(item.get(0).ID);
        }
        return false;
    }

    /**
     * fid is a Dictionary row ID such as SetFav returns, not an SID; no user or type check is
     * made.
     */
    public boolean DeleteFav(int fid) {
        DDictionary ddict = new DDictionary();
        return ddict.Delete(fid);
    }

    public List<ChemicalEQ> FavList(int uid) {
        List<ChemicalEQ> rv = new ArrayList<ChemicalEQ>();
        if (eqList == null || eqList.size() < 1) {
            eqList = Get();
        }
        DDictionary ddict = new DDictionary();
        // true orders the user's favourites newest first; each NumKey is resolved through GetBySID
        // and favourites with no matching equation are dropped.
        List<Dictionary> dList = ddict.Get(uid, 14, true);
        ChemicalEQ ceq;
        for (Dictionary dict : dList) {
            ceq = GetBySID(dict.NumKey);
            if (ceq != null) {
                rv.add(ceq);
            }
        }
        return rv;
    }

    /**
     * id is matched against rowid, not SID; null when no row matches.
     */
    public ChemicalEQ Get(Integer id) {
        ChemicalEQ rv = null;
        Cursor read = dbExec.ExecuteQuery("select rowid,* from " + tableName + " where rowid =" + id, null);
        if (read.moveToFirst()) {
            rv = CreateFromCursor(read);
        }
        read.close();
        return rv;
    }

    public ChemicalEQ GetBySID(Integer sid) {
        ChemicalEQ rv = null;
        Cursor read = dbExec.ExecuteQuery("select rowid,* from " + tableName + " where SID =" + sid, null);
        try {
            if (read.moveToFirst()) {
                rv = CreateFromCursor(read);
            }
        } finally {
            read.close();
        }
        return rv;
    }

    /**
     * Shared by every instance and filled from Get() on first use by GetList or FavList; Add
     * leaves it unchanged.
     */
    static List<ChemicalEQ> eqList;

    public List<ChemicalEQ> Get() {
        List<ChemicalEQ> rv = new ArrayList<ChemicalEQ>();
        Cursor read = dbExec.ExecuteQuery("select rowid,* from " + tableName + " order by Reactant", null);
        while (read.moveToNext()) {
            rv.add(CreateFromCursor(read));
        }
        read.close();
        return rv;
    }

    /**
     * skip + num must not exceed the cached list size, or eqList.get throws
     * IndexOutOfBoundsException; skip 20, num 10 returns cached indexes 20 to 29.
     */
    public List<ChemicalEQ> GetList(Integer skip, Integer num) {
        if (eqList == null || eqList.size() < 1) {
            eqList = Get();
        }
        List<ChemicalEQ> rv = new ArrayList<ChemicalEQ>(num);
        for (int i = skip; i < skip + num; i++) {
            rv.add(eqList.get(i));
        }
        return rv;
    }

    /**
     * An equation passes only if Regex.IsMatch accepts its Reactant for every keyword; with no
     * keywords every equation passes.
     */
    public List<ChemicalEQ> GetList(Integer skip, Integer num, String... kw) {
        if (eqList == null || eqList.size() < 1) {
            eqList = Get();
        }
        int mskip = skip;
        List<ChemicalEQ> rv = new ArrayList<ChemicalEQ>();
        boolean s;
        for (ChemicalEQ eq : eqList) {
            s = false;
            for (String kstr : kw) {
                if (!Regex.IsMatch(eq.Reactant, kstr)) {
                    s = true;
                    break;
                }
            }
            if (s)
                continue;
            // The first skip passing equations are dropped: with skip 2 the counter goes 1, 0,
            // then -1 on the third match, the first one added.
            if (--mskip < 0) {
                rv.add(eq);
                if (rv.size() == num) {
                    break;
                }
            }
        }
        return rv;
    }

    /**
     * Case-insensitive substring search, lowering both strings with the Chinese locale;
     * indexOf("NaCl", "cl") gives 2, and -1 means not found.
     */
    int indexOf(String strA, String strB) {
        strA = strA.toLowerCase(Locale.CHINA);
        strB = strB.toLowerCase(Locale.CHINA);
        return strA.indexOf(strB);
    }

    public int Count() {
        return RecordCount();
    }

    ChemicalEQ CreateFromCursor(Cursor read) {
        ChemicalEQ rv = new ChemicalEQ();
        rv.ID = read.getInt(read.getColumnIndex("rowid"));
        rv.SLevel = read.getInt(read.getColumnIndex("SLevel"));
        rv.Type = read.getString(read.getColumnIndex("Type"));
        rv.Reactant = read.getString(read.getColumnIndex("Reactant"));
        rv.JoinChar = read.getString(read.getColumnIndex("JoinChar"));
        rv.Product = read.getString(read.getColumnIndex("Product"));
        rv.CNEquation = read.getString(read.getColumnIndex("CNEquation"));
        rv.Condittion = read.getString(read.getColumnIndex("Condittion"));
        rv.Phenomenon = read.getString(read.getColumnIndex("Phenomenon"));
        rv.Trim = read.getString(read.getColumnIndex("Trim"));
        rv.Use = read.getString(read.getColumnIndex("Use"));
        rv.EXData = read.getString(read.getColumnIndex("EXData"));
        rv.Remark = read.getString(read.getColumnIndex("Remark"));
        String sid = read.getString(read.getColumnIndex("SID"));
        // SID is read as text first and converted only when shorter than 10 characters, so "12345"
        // becomes 12345 while longer values leave SID unset by this method.
        if (sid.length() < 10) {
            rv.SID = read.getInt(read.getColumnIndex("SID"));
        }
        return rv;
    }
}
