/*
 * Plain data row with no logic. Every string starts empty, and CDate is set when the object is
 * built, so a new row carries its creation time until a reader replaces it.
 */
package zennelix.app.entity;

import java.util.Date;

/**
 * One row of the shared Dictionary table; Type tells what the row holds.
 */
public class Dictionary {
    public int ID;
    public int UserID;
    public int Type;
    public String RID = "";
    public String StringKey = "";
    public String StringValue = "";
    public int NumKey;
    public int NumValue;
    public String ExData = "";
    public int Sort;
    public int Flag;
    public Date CDate = new Date();
}
