/*
 * Converts one length, entered in any of three unit families, into every other unit and writes the
 * results as strings into the inherited list of ConvertBean rows. convert(ConvertBean) parses the
 * row's text and dispatches on its eName to a matching setter. Each setter expresses its value in
 * meters in the shared Meter field and then calls convert(), which derives every other unit field
 * from Meter and refreshes each row's value. Meter is the only pivot, so a setter has to assign it
 * before convert() runs.
 */
package zennelix.tools.unitconverter;

import java.util.ArrayList;

import zennelix.tools.ConvertActivity;

public class UCLength extends ConvertBase {
	public UCLength() {
		initList();
	}

	/**
	 * Called from the constructor. The unit code fields it reads are declared below, but as
	 * instance initializers they are already set before the constructor body runs. Rows built with
	 * an empty second argument head each group and name no unit.
	 */
	private void initList() {
		list = new ArrayList<ConvertBean>();
		list.add(new ConvertBean("公制", "", ""));
		list.add(new ConvertBean("千米", KILOMETER, ""));
		list.add(new ConvertBean("米", METER, ""));
		list.add(new ConvertBean("分米", DECIMETER, ""));
		list.add(new ConvertBean("厘米", CENTIMETER, ""));
		list.add(new ConvertBean("毫米", MILLIMETER, ""));
		list.add(new ConvertBean("微米", MICROMETER, ""));
		list.add(new ConvertBean("纳米", NANOMETER, ""));

		list.add(new ConvertBean("英制", "", ""));
		list.add(new ConvertBean("海里", SEAMILE, ""));
		list.add(new ConvertBean("英里", MILE, ""));
		list.add(new ConvertBean("码", YARD, ""));
		list.add(new ConvertBean("英寸", INCH, ""));
		list.add(new ConvertBean("英尺", FOOT, ""));

		list.add(new ConvertBean("市制", "", ""));
		list.add(new ConvertBean("里", LI, ""));
		list.add(new ConvertBean("丈", ZHANG, ""));
		list.add(new ConvertBean("尺", CHI, ""));
		list.add(new ConvertBean("寸", CUN, ""));
		list.add(new ConvertBean("分", FEN, ""));
		list.add(new ConvertBean("厘", MLI, ""));
		list.add(new ConvertBean("毫", HAO, ""));

	}

	public String KILOMETER = "km", MICROMETER = "um", NANOMETER = "nm",
			DECIMETER = "dm", CENTIMETER = "cm", MILLIMETER = "mm";
	public String METER = "m";
	public double Kilometer, Micrometer, Nanometer, Decimeter, Centimeter,
			Millimeter;
	public double Meter;

	public String SEAMILE = "nmi", INCH = "in", FOOT = "ft", YARD = "yd";
	public String MILE = "mi";
	public double Seamile, Inch, Foot, Yard;
	public double Mile;

	/**
	 * LI and MLI differ only in the accent mark, and dispatch uses equals, so these exact
	 * characters are what tell the two units apart.
	 */
	public String LI = "lǐ", ZHANG = "zhang", CHI = "chi", CUN = "cun",
			FEN = "fen";
	public double Li, Zhang, Chi, Cun, Fen;

	// 厘毫
	public String MLI = "lí", HAO = "hao";
	public double MLi, Hao;

	@Override
	public void convert(ConvertBean curb) {
		double value;
		try {
			// Empty or non-numeric text, such as "" or "abc", throws NumberFormatException and
			// blanks every row, group labels included, instead of converting.
			value = Double.parseDouble(curb.value);
		} catch (NumberFormatException nfe) {
			for (ConvertBean convertBean : list) {
				convertBean.value = "";
			}
			return;
		}

		// An eName matching no code falls through every branch and leaves all rows unchanged.
		if (curb.eName.equals(KILOMETER)) {
			setKilometer(value);
		} else if (curb.eName.equals(METER)) {
			setMeter(value);
		} else if (curb.eName.equals(DECIMETER)) {
			setDecimeter(value);
		} else if (curb.eName.equals(CENTIMETER)) {
			setCentimeter(value);
		} else if (curb.eName.equals(MILLIMETER)) {
			setMillimeter(value);
		} else if (curb.eName.equals(MICROMETER)) {
			setMicrometer(value);
		} else if (curb.eName.equals(NANOMETER)) {
			setNanometer(value);
		} else if (curb.eName.equals(SEAMILE)) {
			setSeamile(value);
		} else if (curb.eName.equals(MILE)) {
			setMile(value);
		} else if (curb.eName.equals(INCH)) {
			setInch(value);
		} else if (curb.eName.equals(FOOT)) {
			setFoot(value);
		} else if (curb.eName.equals(YARD)) {
			setYard(value);
		} else if (curb.eName.equals(LI)) {
			setLi(value);
		} else if (curb.eName.equals(ZHANG)) {
			setZhang(value);
		} else if (curb.eName.equals(CHI)) {
			setChi(value);
		} else if (curb.eName.equals(CUN)) {
			setCun(value);
		} else if (curb.eName.equals(FEN)) {
			setFen(value);
		} else if (curb.eName.equals(MLI)) {
			setMLi(value);
		} else if (curb.eName.equals(HAO)) {
			setHao(value);
		}
	}

	public void setKilometer(double value) {
		this.Kilometer = value;
		// Example: 2 km gives Meter 2000, and convert() then yields 200000 cm, about 1.2427 mi and
		// about 78740 in. Kilometer itself is recomputed as Meter / 1000, so floating-point
		// rounding can alter the entered value.
		Meter = Kilometer * 1000;
		convert();
	}

	public void setMeter(double value) {
		Meter = value;
		convert();
	}

	public void setDecimeter(double value) {
		Decimeter = value;
		Meter = Decimeter / 10;
		convert();
	}

	public void setCentimeter(double value) {
		Centimeter = value;
		Meter = Centimeter / 100;
		convert();
	}

	public void setMillimeter(double value) {
		Millimeter = value;
		Meter = Millimeter / 1000;
		convert();
	}

	public void setMicrometer(double value) {
		Micrometer = value;
		Meter = Micrometer / 1000000;
		convert();
	}

	public void setNanometer(double value) {
		Nanometer = value;
		Meter = Nanometer / 1000000000;
		convert();
	}

	public void setSeamile(double value) {
		Seamile = value;
		Meter = Seamile * 1852;
		convert();
	}

	public void setMile(double value) {
		Mile = value;
		Meter = Mile * 1609.344;
		convert();
	}

	public void setInch(double value) {
		Inch = value;
		Meter = Inch * 0.0254;
		convert();
	}

	public void setFoot(double value) {
		Foot = value;
		Meter = Foot * 0.3048;
		convert();
	}

	public void setYard(double value) {
		Yard = value;
		Meter = Yard * 0.9144;
		convert();
	}

	public void setLi(double value) {
		Li = value;
		Meter = Li * 500;
		convert();
	}

	// 丈尺寸分
	public void setZhang(double value) {
		Zhang = value;
		// These units tie 1 m to 3 chi, with 10 chi per zhang, so 1 zhang is 10/3 m, about 3.333
		// m. The smaller setters divide by 3, 30, 300, 3000 and 30000 in turn.
		Meter = Zhang * 10 / 3;
		convert();
	}

	public void setChi(double value) {
		Chi = value;
		Meter = Chi / 3;
		convert();
	}

	public void setCun(double value) {
		Cun = value;
		Meter = Cun / 30;
		convert();
	}

	public void setFen(double value) {
		Fen = value;
		Meter = Fen / 300;
		convert();
	}

	public void setMLi(double value) {
		MLi = value;
		Meter = MLi / 3000;
		convert();
	}

	public void setHao(double value) {
		Hao = value;
		Meter = Hao / 30000;
		convert();
	}

	/**
	 * Reads only Meter, so the field of the unit just entered is overwritten along with all the
	 * others.
	 */
	void convert() {
		Kilometer = Meter / 1000;
		Decimeter = Meter * 10;
		Centimeter = Meter * 100;
		Millimeter = Meter * 1000;
		Micrometer = Meter * 1000000;
		Nanometer = Meter * 1000000000;

		Seamile = Meter / 1852;
		Mile = Meter / 1609.344;
		// Inch, foot and yard come from Mile, at 63360, 5280 and 1760 per mile. For example,
		// 0.9144 m is 1/1760 mi, giving Yard 1 and Foot 3.
		Inch = Mile * 63360;
		Foot = Mile * 5280;
		Yard = Mile * 1760;

		Li = Meter / 500;
		// Zhang pivots the smaller traditional units: 1 m gives Zhang 0.3, then Chi 3, Cun 30, Fen
		// 300, MLi 3000 and Hao 30000, the inverse of the setters' divisors.
		Zhang = Meter * 0.3;
		Chi = Zhang * 10;
		Cun = Zhang * 100;
		Fen = Zhang * 1000;
		MLi = Zhang * 10000;
		Hao = Zhang * 100000;

		// Rows whose eName matches no code, such as the group labels, keep their current value.
		for (ConvertBean convertBean : list) {
			if (convertBean.eName.equals(KILOMETER)) {
				convertBean.value = ConvertActivity.DoubleToString(Kilometer);
			} else if (convertBean.eName.equals(METER)) {
				convertBean.value = ConvertActivity.DoubleToString(Meter);
			} else if (convertBean.eName.equals(DECIMETER)) {
				convertBean.value = ConvertActivity.DoubleToString(Decimeter);
			} else if (convertBean.eName.equals(CENTIMETER)) {
				convertBean.value = ConvertActivity.DoubleToString(Centimeter);
			} else if (convertBean.eName.equals(MILLIMETER)) {
				convertBean.value = ConvertActivity.DoubleToString(Millimeter);
			} else if (convertBean.eName.equals(MICROMETER)) {
				convertBean.value = ConvertActivity.DoubleToString(Micrometer);
			} else if (convertBean.eName.equals(NANOMETER)) {
				convertBean.value = ConvertActivity.DoubleToString(Nanometer);
			}

			else if (convertBean.eName.equals(SEAMILE)) {
				convertBean.value = ConvertActivity.DoubleToString(Seamile);
			} else if (convertBean.eName.equals(MILE)) {
				convertBean.value = ConvertActivity.DoubleToString(Mile);
			} else if (convertBean.eName.equals(INCH)) {
				convertBean.value = ConvertActivity.DoubleToString(Inch);
			} else if (convertBean.eName.equals(FOOT)) {
				convertBean.value = ConvertActivity.DoubleToString(Foot);
			} else if (convertBean.eName.equals(YARD)) {
				convertBean.value = ConvertActivity.DoubleToString(Yard);
			}

			else if (convertBean.eName.equals(LI)) {
				convertBean.value = ConvertActivity.DoubleToString(Li);
			} else if (convertBean.eName.equals(ZHANG)) {
				convertBean.value = ConvertActivity.DoubleToString(Zhang);
			} else if (convertBean.eName.equals(CHI)) {
				convertBean.value = ConvertActivity.DoubleToString(Chi);
			} else if (convertBean.eName.equals(CUN)) {
				convertBean.value = ConvertActivity.DoubleToString(Cun);
			} else if (convertBean.eName.equals(FEN)) {
				convertBean.value = ConvertActivity.DoubleToString(Fen);
			} else if (convertBean.eName.equals(MLI)) {
				convertBean.value = ConvertActivity.DoubleToString(MLi);
			} else if (convertBean.eName.equals(HAO)) {
				convertBean.value = ConvertActivity.DoubleToString(Hao);
			}
		}
	}
}
