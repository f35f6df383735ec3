/*
 * A plain data holder for one feedback message; strings start as "" and CDate as null.
 */
package zennelix.app.entity;

import java.util.Date;

/**
 * One message of the feedback chat (row of the AdvicePu table). IsAsk 1 is the team's answer,
 * 0 the user's own message.
 */
public class AdviceBack {
    public int ID;
    public int UserID;
    public String Content = "";
    public String imagePath = "";
    public int IsAsk;
    /** Unread count. */
    public int Count;
    /** Null until DAdviceBack.Add stamps it. */
    public Date CDate;
}
