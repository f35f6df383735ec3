/*
 * Tracks, per user, the version stamps of offline data sets and clears cached dictionary entries
 * when the server reports newer ones. Update loads the user's type 5 dictionary record and parses
 * it with CreateFromJson. It then compares each stamp with the server's through the UP_ helpers
 * and writes the record back with ToJson only when NeedUpdate is set. The chemical equation stamp
 * is a date instead: UP_ChemicalEQ refreshes equations from the server on a background thread once
 * that date is a week old and saves the record itself.
 */
package zennelix.app.bill;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zennelix.app.datebase.DChemicalEQ;
import zennelix.app.datebase.DDictionary;
import zennelix.app.entity.Dictionary;
import zennelix.app.util.DateHelper;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.tools.ChemicalEQ;

import org.json.JSONArray;
import org.json.JSONObject;

//离线包更新
public class OfflineDataUpdate {

    final static String ztime = "2009-03-01";
    /**
     * Values are compared only as text; missing JSON keys fall back to ztime.
     */
    public String QuesBook, QuesPoint, ReportType, ChemEQ;
    /**
     * Set by any change during Update and by SetChemEQ; Update writes the record only when this is
     * true.
     */
    public boolean NeedUpdate = false;

    public OfflineDataUpdate() {
        QuesBook = ztime;
        QuesPoint = ztime;
        ReportType = ztime;
        ChemEQ = ztime;
    }

    public void SetChemEQ(String val) {
        ChemEQ = val;
        NeedUpdate = true;
    }

    public static void Update(int uid, JSONObject data) {
        if (uid < 1 || data == null)
            return;
        int dt = 5;
        DDictionary ddict = new DDictionary();
        Dictionary dict = ddict.GetFirst(uid, dt);
        OfflineDataUpdate nobj = CreateFromJson(data);

        // The first call for a user stores a default record and reads it back to get its ID; if
        // that still fails, nothing is done.
        if (dict == null) {
            try {
                Dictionary ndict = new Dictionary();
                ndict.StringValue = new OfflineDataUpdate().ToJson();
                ddict.Add(uid, dt, ndict);
                dict = ddict.GetFirst(uid, dt);
            } catch (Exception ex) {
            }
            if (dict == null)
                return;
        }

        OfflineDataUpdate cobj = CreateFromJson(dict.StringValue);
        // A record that cannot be parsed is deleted, so the next Update starts again from
        // defaults.
        if (cobj == null)
            ddict.Delete(dict.ID);
        else {
            // Cleared first so only changes found in this pass cause a write.
            cobj.NeedUpdate = false;
            // ------------------
            if (UP_QuesBook(cobj.QuesBook, nobj.QuesBook)) {
                cobj.QuesBook = nobj.QuesBook.trim();
                cobj.NeedUpdate = true;
            }
            // ------------------
            if (UP_QuesPoint(cobj.QuesPoint, nobj.QuesPoint)) {
                cobj.QuesPoint = nobj.QuesPoint.trim();
                cobj.NeedUpdate = true;
            }
            if (UP_ReportType(cobj.ReportType, nobj.ReportType)) {
                cobj.ReportType = nobj.ReportType.trim();
                cobj.NeedUpdate = true;
            }
            // ------------------
            UP_ChemicalEQ(cobj, dict.ID);
            // ------------------
            if (cobj.NeedUpdate)
                ddict.UpdateStringValue(dict.ID, cobj.ToJson());
        }
    }

    // UP_
    static boolean UP_QuesBook(String cv, String nv) {
        boolean result = false;
        // Stamps that are equal, ignoring case, need nothing. An empty new stamp is ignored so the
        // stored one is kept.
        if (!cv.equalsIgnoreCase(nv)) {
            if (StringHelper.IsEmpty(nv))
                return false;
            result = true;
            // With a non-empty old stamp, dictionary types 7 and 8 are cleared. If clearing
            // throws, returning false keeps the old stamp so the change is retried on the next
            // Update.
            if (!StringHelper.IsEmpty(cv))
                try {
                    DDictionary ddict = new DDictionary();
                    ddict.DeleteByType(7);
                    ddict.DeleteByType(8);
                } catch (Exception ex) {
                    result = false;
                }
        }
        return result;
    }

    static boolean UP_QuesPoint(String cv, String nv) {
        boolean result = false;
        // Same rule as UP_QuesBook, but it clears dictionary type 9.
        if (!cv.equalsIgnoreCase(nv)) {
            if (StringHelper.IsEmpty(nv))
                return false;
            result = true;
            if (!StringHelper.IsEmpty(cv))
                try {
                    new DDictionary().DeleteByType(9);
                } catch (Exception ex) {
                    result = false;
                }
        }
        return result;
    }

    static boolean UP_ReportType(String cv, String nv) {
        boolean result = false;
        // Same rule again, clearing dictionary type 10.
        if (!cv.equalsIgnoreCase(nv)) {
            if (StringHelper.IsEmpty(nv))
                return false;
            result = true;
            if (!StringHelper.IsEmpty(cv))
                try {
                    new DDictionary().DeleteByType(10);
                } catch (Exception ex) {
                    result = false;
                }
        }
        return result;
    }

    static void UP_ChemicalEQ(final OfflineDataUpdate dobj, final int id) {
        final String ndate = StringHelper.DateToString(new Date(), "yyyy-MM-dd");
        // An empty or unparsable stamp is reset to today without fetching, so the first download
        // then waits a week.
        if (StringHelper.IsEmpty(dobj.ChemEQ))
            dobj.SetChemEQ(ndate);
        else {
            Date cdate = StringHelper.StringToDate(dobj.ChemEQ, "yyyy-MM-dd");
            if (cdate == null)
                dobj.SetChemEQ(ndate);
            else {
                // Example: when TimeSpan reports 7 or more days between now and the stored date
                // the fetch starts; at 6 days it does not.
                if (DateHelper.TimeSpan(new Date(), cdate).Day >= 7) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                WebClient wc = new WebClient("https://api.edu-site.example/AppTag/ChemicalFormula");
                                Helper.RequestAuz(wc);
                                String rv = wc.Download2String();
                                JSONArray json = new JSONArray(rv);
                                List<ChemicalEQ> clist = new ArrayList<ChemicalEQ>();
                                for (int i = 0; i < json.length(); i++) {
                                    clist.add(ChemicalEQ.CreateFromJson(json.getJSONObject(i)));
                                }
                                // Today's date is stored only if DChemicalEQ.Add reports added
                                // rows; otherwise the stamp stays old and the fetch repeats on the
                                // next Update.
                                if (new DChemicalEQ().Add(clist, true) > 0) {
                                    dobj.SetChemEQ(ndate);
                                    new DDictionary().UpdateStringValue(id, dobj.ToJson());
                                }
                            } catch (Exception ex) {
                                // Network errors are not logged when the trace mentions "zennelix".
                                LogHelper.Debug("从服务器获取化学式", ex, true, new String[0]);
                            }
                        }
                    }).start();
                }
            }
        }
    }

    // Json
    String ToJson() {
        // Returns "{}" if building fails, which CreateFromJson reads back as all defaults.
        String s = "{}";
        try {
            JSONObject json = new JSONObject();
            json.put("QuesBook", QuesBook);
            json.put("QuesPoint", QuesPoint);
            json.put("ReportType", ReportType);
            json.put("ChemEQ", ChemEQ);
            s = json.toString();
        } catch (Exception ex) {
        }
        return s;
    }

    /**
     * Returns null for text that is not a JSON object, which Update treats as a corrupt record.
     */
    static OfflineDataUpdate CreateFromJson(String jstr) {
        OfflineDataUpdate update = null;
        try {
            update = CreateFromJson(new JSONObject(jstr));
        } catch (Exception ex) {

        }
        return update;
    }

    static OfflineDataUpdate CreateFromJson(JSONObject json) {
        OfflineDataUpdate rv = new OfflineDataUpdate();
        rv.QuesBook = json.optString("QuesBook", ztime);
        rv.QuesPoint = json.optString("QuesPoint", ztime);
        rv.ReportType = json.optString("ReportType", ztime);
        rv.ChemEQ = json.optString("ChemEQ", ztime);
        return rv;
    }
}
