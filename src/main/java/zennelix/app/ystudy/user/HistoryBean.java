/*
 * Public-field record that DHistory fills; HistoryActivity reads it directly to display a row, to
 * open it and, through ID, to delete it.
 */
package zennelix.app.ystudy.user;

import java.util.Date;

/**
 * One row of the local History table (DHistory): a question (Type 1) or paper (Type 2) the user
 * viewed. PID is the question QID or the paper RID, Subject the subject Id.
 */
public class HistoryBean {
    public int ID;
    public int UserNo;
    public String SID;
    public String PID;
    public int Type;
    public int Subject;
    public String Title;
    public String Parameter;
    public String Url;
    public String ExData;
    public Date CDate;
}
