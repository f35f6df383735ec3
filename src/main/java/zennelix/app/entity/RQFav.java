/*
 * Holds the subject number, title and two identifiers of one favourite paper as plain fields.
 */
package zennelix.app.entity;

/**
 * A favourite paper: RID is the paper, GID the favourite record.
 */
public class RQFav {
    public int Subject;
    public String Title = "";
    public String RID = "";
    public String GID = "";
}
