/*
 * Holds one user's settings row as an id, three JSON objects and a creation time.
 */
package zennelix.app.entity;

import java.util.Date;

import org.json.JSONObject;

/**
 * One row of the Setting table. Every field starts non-null, since DUser.Add writes all of them.
 */
public class User {
    public int UserID;
    public JSONObject Account = new JSONObject();
    public JSONObject Habit = new JSONObject();
    public JSONObject JSON = new JSONObject();
    public Date CTime = new Date();
}
