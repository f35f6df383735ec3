/*
 * Converts a data size between bytes and EB in binary steps of 1024, using gb as the pivot.
 * convert(ConvertBean) parses the row text and dispatches on eName to a setter, which stores the
 * value, expresses it in gb and calls convert(). convert() then rebuilds every other unit from gb
 * by repeated multiplication or division by 1024 and writes the formatted strings to the inherited
 * list rows.
 */
package zennelix.tools.unitconverter;

import java.util.ArrayList;

import zennelix.tools.ConvertActivity;

public class UCStorage extends ConvertBase {
	public UCStorage() {
		initList();
	}

	private void initList() {
		list = new ArrayList<ConvertBean>();
		list.add(new ConvertBean("存储", "", ""));
		list.add(new ConvertBean("艾字节", EB, ""));
		list.add(new ConvertBean("拍字节", PB, ""));
		list.add(new ConvertBean("太字节", TB, ""));
		list.add(new ConvertBean("千兆字节", GB, ""));
		list.add(new ConvertBean("兆字节", MB, ""));
		list.add(new ConvertBean("千字节", KB, ""));
		list.add(new ConvertBean("字节", B, ""));
	}

	public String B = "B";
	public double b;

	public String KB = "KB";
	public double kb;

	public String MB = "MB";
	public double mb;

	public String GB = "GB";
	public double gb;

	public String TB = "TB";
	public double tb;

	public String PB = "PB";
	public double pb;

	public String EB = "EB";
	public double eb;

	@Override
	public void convert(ConvertBean curb) {
		double value;
		try {
			value = Double.parseDouble(curb.value);
		} catch (NumberFormatException nfe) {
			for (ConvertBean convertBean : list) {
				convertBean.value = "";
			}
			return;
		}

		if (curb.eName.equals(B)) {
			setB(value);
		} else if (curb.eName.equals(KB)) {
			setKB(value);
		} else if (curb.eName.equals(MB)) {
			setMB(value);
		} else if (curb.eName.equals(GB)) {
			setGB(value);
		} else if (curb.eName.equals(TB)) {
			setTB(value);
		} else if (curb.eName.equals(PB)) {
			setPB(value);
		} else if (curb.eName.equals(EB)) {
			setEB(value);
		}
	}

	/**
	 * 换算关系：1KB = 1024B;1MB = 1024KB;1GB = 1024MB;1TB = 1024GB;1PB =
	 * 1024TB;1EB = 1024PB
	 */
	// 1GB=1024*1024*1024;1B=1/1024/1024/1024
	public void setB(double value) {
		b = value;
		// 1024 * 1024 * 1024 is evaluated in int as 1073741824, which still fits, before the
		// double division. For example, 536870912 B gives gb 0.5.
		gb = b / (1024 * 1024 * 1024);
		convert();
	}

	public void setKB(double value) {
		kb = value;
		gb = kb / (1024 * 1024);
		convert();
	}

	public void setMB(double value) {
		mb = value;
		gb = mb / 1024;
		convert();
	}

	public void setGB(double value) {
		gb = value;
		convert();
	}

	public void setTB(double value) {
		tb = value;
		gb = tb * 1024;
		convert();
	}

	public void setPB(double value) {
		pb = value;
		// The left operand is already a double here, so both products are computed in double.
		gb = pb * 1024 * 1024;
		convert();
	}

	public void setEB(double value) {
		eb = value;
		gb = eb * 1024 * 1024 * 1024;
		convert();
	}

	void convert() {
		// Example: gb 0.5 gives mb 512, kb 524288, b 536870912 and tb 0.00048828125, with pb and
		// eb smaller by further factors of 1024.
		mb = gb * 1024;
		kb = mb * 1024;
		b = kb * 1024;
		tb = gb / 1024;
		pb = tb / 1024;
		eb = pb / 1024;

		// Rows whose eName matches no code, such as the group label, keep their current value.
		for (ConvertBean convertBean : list) {
			if (convertBean.eName.equals(B)) {
				convertBean.value = ConvertActivity.DoubleToString(b);
			} else if (convertBean.eName.equals(KB)) {
				convertBean.value = ConvertActivity.DoubleToString(kb);
			} else if (convertBean.eName.equals(MB)) {
				convertBean.value = ConvertActivity.DoubleToString(mb);
			} else if (convertBean.eName.equals(GB)) {
				convertBean.value = ConvertActivity.DoubleToString(gb);
			} else if (convertBean.eName.equals(TB)) {
				convertBean.value = ConvertActivity.DoubleToString(tb);
			} else if (convertBean.eName.equals(PB)) {
				convertBean.value = ConvertActivity.DoubleToString(pb);
			} else if (convertBean.eName.equals(EB)) {
				convertBean.value = ConvertActivity.DoubleToString(eb);
			}
		}
	}
}
