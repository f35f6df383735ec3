/*
 * A plain holder for a region or school row; its two constructors build either a data row or an
 * index header row for the list.
 */
package zennelix.app.entity;

/**
 * A region (or a school in SchoolActivity). ID is the 7-digit code; Type &lt; 1 is a province, 1 or
 * 3 a city. setion 1 marks an index header row in the school list.
 */
public class Region {
    public String ID = "";
    public String Name = "";
    public String SName = "";
    public String AD;
    public int Type;
    public String firstLetters = "#";
    public int setion;

    public Region() {
    }

    public Region(String id, String name, String sName, String ad, int type) {
        ID = id;
        Name = name;
        SName = sName;
        AD = ad;
        Type = type;
    }

    /**
     * Index header of the school list: shows name, sorts by firstLetters.
     */
    public Region(String name, int setion, String firstLetters) {
        // Header rows leave ID empty, AD null and Type 0.
        Name = name;
        this.setion = setion;
        this.firstLetters = firstLetters;
    }

    @Override
    public String toString() {
        // Anything that prints a Region, such as a list that uses toString, shows only its Name.
        return Name;
    }
}
