/*
 * Reads and writes a user's habit settings, which are kept as JSON on the user record. Both Get
 * overloads load the user through DUser, parse its Habit JSON into a Habit, and copy the user's ID
 * onto it. They return null when there is no user or no stored habit.
 */
package zennelix.app.datebase;

import java.util.Date;

import zennelix.app.entity.Habit;
import zennelix.app.entity.User;
import zennelix.app.util.StringHelper;

import org.json.JSONException;

public class DHabit extends DBase {
	public Habit Get() throws JSONException {
		Habit rv = null;
		User user = new DUser().Get();
		if (user != null && user.Habit != null) {
			rv = Habit.CreateFromJson(user.Habit);
			rv.UserID = user.UserID;
		}
		return rv;
	}

	public Habit Get(Integer uid) throws JSONException {
		Habit rv = null;
		User user = new DUser().Get(uid);
		if (user != null && user.Habit != null) {
			rv = Habit.CreateFromJson(user.Habit);
			rv.UserID = user.UserID;
		}
		return rv;
	}

	/**
	 * Returns false for a null habit or a UserID below 1. If no user exists yet, it inserts one
	 * holding only the ID and the habit JSON. Otherwise it rewrites Habit and CTime in the Setting
	 * table.
	 */
	public boolean Update(Habit habit) throws JSONException {
		boolean rv = true;
		if (habit != null && habit.UserID >= 1) {
			DUser duser = new DUser();
			if (!duser.Exist(habit.UserID)) {
				User user = new User();
				user.UserID = habit.UserID;
				user.Habit = habit.ToJson();
				if (duser.Add(user) <= 0)
					rv = false;
			} else
				rv = dbExec
						.ExecuteNonQuery(
								"update Setting set Habit=?,CTime=? where UserID=?",
								new Object[] { habit.ToJson().toString(),
										StringHelper.DateToString(new Date()),
										habit.UserID });
		} else
			rv = false;
		return rv;
	}
}
