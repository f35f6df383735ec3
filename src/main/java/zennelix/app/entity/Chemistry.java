/*
 * Plain data holder for one periodic-table element with no behaviour of its own. Every text field
 * starts as an empty string, so a blank cell never holds null text, while Rank, backGround and the
 * flags start at 0 and false.
 */
package zennelix.app.entity;

/**
 * An element of the periodic table (row of ChemicalTable); a new Chemistry is an empty cell.
 * backGround is the cell colour picked from DGroup.
 */
public class Chemistry {
    public int Rank;
    public String CName = "";
    public String EName = "";
    public String AtomaticWeight = "";
    public String State = "";
    public String Symbol = "";
    public boolean Radioaetive;
    public String DGroup = "";
    public String AtomicRadius = "";
    public String MeltingPt = "";
    public String BoilingPt = "";
    public boolean Discovered;
    public String Density = "";
    public String DiscoverTime = "";
    public boolean DNatural;
    public String Intro = "";
    public String DSource = "";
    public String DUse = "";
    public String ElectroPlace = "";
    public String fullInfo = "";
    public int backGround;
}
