/*
 * Holds one mutable table row. The screen treats an empty eName as a heading and writes typed text
 * into value, and convert() rewrites value in every row.
 */
package zennelix.tools.unitconverter;

/**
 * One row of a unit table: the unit's name, its symbol ("" for a group heading) and the value
 * shown for it.
 */
public class ConvertBean {
	public String name;
	public String eName;
	public String value;

	public ConvertBean(String name, String eName, String value) {
		this.name = name;
		this.eName = eName;
		this.value = value;
	}
}
