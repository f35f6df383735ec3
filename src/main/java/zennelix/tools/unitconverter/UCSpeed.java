/*
 * Converts a speed entered in one of seven units into the others, with meters per second as the
 * pivot. convert(ConvertBean) parses the row text and routes it by eName to a setter. The setter
 * sets m_s, derived from the given unit where needed, and calls the public convert(). convert()
 * recomputes every other unit from m_s and refreshes each row's value in the inherited list.
 */
package zennelix.tools.unitconverter;

import java.util.ArrayList;

import zennelix.tools.ConvertActivity;

public class UCSpeed extends ConvertBase {
	public UCSpeed() {
		initList();
	}

	public String M_S = "m/s", KM_S = "km/s", KM_H = "km/h";
	public double m_s, km_s, km_h;

	public String LIGHT = "c";
	public double light;
	public String MACH = "mach";
	public double mach;
	public String MILE_H = "mi/h";
	public double mile_h;

	public String INCH_S = "in/s";
	public double inch_s;

	private void initList() {
		list = new ArrayList<ConvertBean>();
		list.add(new ConvertBean("公制", "", ""));
		list.add(new ConvertBean("千米/秒", KM_S, ""));
		list.add(new ConvertBean("米/秒", M_S, ""));
		list.add(new ConvertBean("千米/时", KM_H, ""));

		list.add(new ConvertBean("英制", "", ""));
		list.add(new ConvertBean("光速", LIGHT, ""));
		list.add(new ConvertBean("马赫", MACH, ""));
		list.add(new ConvertBean("英里/时", MILE_H, ""));
		list.add(new ConvertBean("英寸/秒", INCH_S, ""));

	}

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

		if (curb.eName.equals(M_S)) {
			setM_S(value);
		} else if (curb.eName.equals(KM_S)) {
			setKM_S(value);
		} else if (curb.eName.equals(KM_H)) {
			setKM_H(value);
		} else if (curb.eName.equals(LIGHT)) {
			setLight(value);
		} else if (curb.eName.equals(MACH)) {
			setMach(value);
		} else if (curb.eName.equals(MILE_H)) {
			setMile_H(value);
		} else if (curb.eName.equals(INCH_S)) {
			setInch_S(value);
		}
	}

	/**
	 * Setters take a boxed Double. The double passed from convert(ConvertBean) is autoboxed here
	 * and unboxed again when assigned.
	 */
	public void setM_S(Double value) {
		m_s = value;
		convert();
	}

	public void setKM_S(Double value) {
		km_s = value;
		m_s = km_s * 1000;
		convert();
	}

	public void setKM_H(Double value) {
		km_h = value;
		// Example: 90 km/h gives m_s 25, from which convert() yields about 55.92 mi/h and about
		// 0.0735 mach.
		m_s = km_h / 3.6;
		convert();
	}

	public void setLight(Double value) {
		light = value;
		m_s = light * 299792458;
		convert();
	}

	/**
	 * 1:340.29
	 */
	public void setMach(Double value) {
		mach = value;
		// Mach uses the factor 0.00293858 mach per m/s in both directions, dividing here and
		// multiplying in convert().
		m_s = mach / 0.00293858;
		convert();
	}

	/**
	 * 1:2.236936292
	 */
	public void setMile_H(Double value) {
		mile_h = value;
		m_s = mile_h / 2.236936292;
		convert();
	}

	/*
	 * 1:39.3700787
	 */
	public void setInch_S(Double value) {
		inch_s = value;
		m_s = inch_s / 39.3700787;
		convert();
	}

	/**
	 * Reads only m_s, so the field of the unit just entered is recomputed along with the rest.
	 * Because it is public, it can refresh the rows whenever m_s has been set.
	 */
	public void convert() {
		km_s = m_s / 1000;
		km_h = m_s * 3.6;

		light = m_s / 299792458;
		mach = m_s * 0.00293858;
		mile_h = m_s * 2.236936292;
		inch_s = m_s * 39.3700787;

		for (ConvertBean convertBean : list) {
			if (convertBean.eName.equals(M_S)) {
				convertBean.value = ConvertActivity.DoubleToString(m_s);
			} else if (convertBean.eName.equals(KM_S)) {
				convertBean.value = ConvertActivity.DoubleToString(km_s);
			} else if (convertBean.eName.equals(KM_H)) {
				convertBean.value = ConvertActivity.DoubleToString(km_h);
			} else if (convertBean.eName.equals(LIGHT)) {
				convertBean.value = ConvertActivity.DoubleToString(light);
			} else if (convertBean.eName.equals(MACH)) {
				convertBean.value = ConvertActivity.DoubleToString(mach);
			} else if (convertBean.eName.equals(MILE_H)) {
				convertBean.value = ConvertActivity.DoubleToString(mile_h);
			} else if (convertBean.eName.equals(INCH_S)) {
				convertBean.value = ConvertActivity.DoubleToString(inch_s);
			}
		}
	}
}
