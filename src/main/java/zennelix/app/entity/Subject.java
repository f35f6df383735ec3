/*
 * Holds one subject as an integer ID plus two display names, with a copy method and a string
 * conversion that yields CName. It also defines the ROUTE_* integer codes 1 to 10, grouped under
 * the ROUTE_NAME string.
 */
package zennelix.app.entity;

public class Subject {

    public int Id;
    public String EName;
    public String CName;
    public static final String ROUTE_NAME = "SRoute";

    public static final int ROUTE_QUES = 1;
    public static final int ROUTE_REPORT = 2;
    public static final int ROUTE_EXAM = 3;
    public static final int ROUTE_DOWNLOAD = 4;
    public static final int ROUTE_PAPER = 5;
    public static final int ROUTE_POINT_VIDEO = 6;
    public static final int ROUTE_CLASS_HOMEWORK = 7;
    public static final int ROUTE_CLASS_MY_PUBLISH = 8;
    public static final int ROUTE_CLASS_PUBLISH = 9;
    public static final int ROUTE_HOMEWORK = 10;

    public Subject() {
    }

    public Subject(int id, String en, String cn) {
        Id = id;
        EName = en;
        CName = cn;
    }

    public String[] NameArray() {
        return new String[]{EName, CName};
    }

    /**
     * Returns a new instance, so a caller can change the result without touching an entry cached
     * in the SubjectBase catalogue.
     */
    public Subject Clone() {
        return new Subject(Id, EName, CName);
    }

    @Override
    public String toString() {
        return CName;
    }

}
