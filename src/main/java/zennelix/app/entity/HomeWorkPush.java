/*
 * Holds one user's unread-count row with no logic of its own.
 */
package zennelix.app.entity;

/**
 * Unread message counter (row of the HomeWorkPush table).
 */
public class HomeWorkPush {
    public int ID;
    public int UserID;
    public int Count;
}
