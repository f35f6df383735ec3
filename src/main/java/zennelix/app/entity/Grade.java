/*
 * Holds a grade's id and name; toString returns Name so adapters display it.
 */
package zennelix.app.entity;

public class Grade {
    public int Id;
    public String Name;

    public Grade(int id, String name) {
        Id = id;
        Name = name;
    }

    @Override
    public String toString() {
        return Name;
    }
}
