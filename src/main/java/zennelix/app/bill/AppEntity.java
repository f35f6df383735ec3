/*
 * Android creates this object once, before any other component. onCreate stores it as the static
 * instance and loads the settings, the night-mode flag, the last account and that account's
 * habits. When a load fails or finds nothing, it falls back to empty objects, so User and Habit
 * are non-null once onCreate returns. It then builds the layout and update helpers.
 */
package zennelix.app.bill;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zennelix.app.datebase.DAccount;
import zennelix.app.datebase.DHabit;
import zennelix.app.entity.Account;
import zennelix.app.entity.Habit;
import zennelix.app.entity.SPLite;
import zennelix.app.widget.AdFlag;

/**
 * The application: holds the settings, the signed-in account and its habits, the HTML layouts and
 * the update state that every screen reaches through Helper.Global().
 */
public class AppEntity extends Application {
    private static final String SP_NightMode = "NightMode";
    /**
     * Null until onCreate runs.
     */
    private static AppEntity instance;

    /**
     * Static, so it can be read without the instance; setNightMode keeps it equal to the stored
     * value.
     */
    public static boolean statusNightMode = false;

    public XSetting Setting;
    public Account User;
    public Habit Habit;
    public HLayout Htmlayout;
    public Update Update;
    public Map<String, String> evMap = new HashMap<String, String>();
    public List<AdFlag> adFlags = new ArrayList<AdFlag>();
    /**
     * Activities of a running multi-step flow, registered by the screens themselves and finished
     * together by CloseStepActivity.
     */
    public List<Activity> StepActivity = new ArrayList<Activity>();
    public boolean IsRunning = false;
    public String yFcode = "";

    public static AppEntity getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The settings come first: every datebase class opens Setting.SP_SQLDB.
        Setting = new XSetting(this);
        statusNightMode = new SPLite(this).getBoolean(SP_NightMode, false);

        // The last signed-in account (latest CTime in the Setting table) and its habits.
        try {
            User = new DAccount().Get();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (User == null) {
            User = new Account();
        }
        try {
            Habit = new DHabit().Get();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (Habit == null) {
            Habit = new Habit();
        }
        // Ties the habits to the loaded account, even when one or both are fresh fallback objects
        // (UserID 0).
        Habit.UserID = User.UserID;

        Htmlayout = new HLayout(this);
        Update = new Update(this);
    }

    public void setNightMode(boolean nightMode) {
        statusNightMode = nightMode;
        // Persisting the flag lets the next onCreate restore it.
        new SPLite(this).setBoolean(SP_NightMode, nightMode);
    }

    /**
     * Finishes the screens of a multi-step flow (the payment steps) once it has ended.
     */
    public void CloseStepActivity() {
        for (Activity activity : StepActivity) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing the list drops the references, so finished activities are not held here.
        StepActivity.clear();
    }
}
