/*
 * A plain data holder for one discussion push, whose strings start as "".
 */
package zennelix.app.entity;

import java.util.Date;

/**
 * A discussion push (row of the AskPush table): a new question (AskID) or a reply (ReplyID).
 * Sex is the sender's, stored as SenderSex; 0 shows the boy picture.
 */
public class AskPush {
    public int ID;
    public int UserID;
    public String AskID = "";
    public String ReplyID = "";
    public String SenderID = "";
    public String SenderName = "";
    public int Sex;
    public String Content = "";
    public String ExData = "";
    /** Unread count. */
    public int Count = 1;
    /** Null until DAskPush.Add stamps it. */
    public Date CDate;
}
