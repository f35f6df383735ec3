/*
 * Defines what the converter screen relies on: list holds the rows in display order, and convert()
 * refills them from one row's typed value.
 */
package zennelix.tools.unitconverter;

import java.util.List;

/**
 * A unit table of one quantity: its rows, and convert(), which takes the value typed for one row
 * and refills every row.
 */
public abstract class ConvertBase {
	public List<ConvertBean> list;

	public abstract void convert(ConvertBean bean);
}
