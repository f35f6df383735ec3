/*
 * Converts a pressure entered in one of eight units into all the others, using pascals as the
 * pivot. convert(ConvertBean) parses the row text and dispatches on eName to a setter, which
 * stores the value, computes pa and calls convert(). convert() then recomputes every other unit
 * from pa and writes the formatted results into the inherited list rows.
 */
package zennelix.tools.unitconverter;

import java.util.ArrayList;

import zennelix.tools.ConvertActivity;

public class UCPressure extends ConvertBase {

	public UCPressure() {
		initList();
	}

	private void initList() {
		list = new ArrayList<ConvertBean>();
		list.add(new ConvertBean("压强", "", ""));
		list.add(new ConvertBean("兆帕", MPA, ""));
		list.add(new ConvertBean("千帕", KPA, ""));
		list.add(new ConvertBean("百帕", HPA, ""));
		list.add(new ConvertBean("帕斯卡", PA, ""));
		list.add(new ConvertBean("巴 ", BAR, ""));
		list.add(new ConvertBean(" 毫巴", MBAR, ""));
		list.add(new ConvertBean("托", TORR, ""));
		list.add(new ConvertBean("标准大气压", ATM, ""));

	}

	public String MPA = "MPa", KPA = "kPa", HPA = "hPa", PA = "Pa";
	public double mpa, kpa, hpa, pa;
	public String BAR = "bar", MBAR = "mbar", TORR = "torr", ATM = "ATM";
	public double bar, mbar, torr, atm;

	@Override
	public void convert(ConvertBean curb) {
		double value;
		try {
			// Unparsable text, such as an empty field, blanks every row and leaves the numeric
			// fields untouched.
			value = Double.parseDouble(curb.value);
		} catch (NumberFormatException nfe) {
			for (ConvertBean convertBean : list) {
				convertBean.value = "";
			}
			return;
		}

		// Codes are compared case-sensitively with equals, so "mpa" or "atm" would match nothing
		// and change no row.
		if (curb.eName.equals(MPA)) {
			setMPa(value);
		} else if (curb.eName.equals(KPA)) {
			setKPa(value);
		} else if (curb.eName.equals(HPA)) {
			setHPa(value);
		} else if (curb.eName.equals(PA)) {
			setPa(value);
		} else if (curb.eName.equals(BAR)) {
			setBar(value);
		} else if (curb.eName.equals(MBAR)) {
			setMbar(value);
		} else if (curb.eName.equals(TORR)) {
			setTorr(value);
		} else if (curb.eName.equals(ATM)) {
			setATM(value);
		}
	}

	public void setMPa(double value) {
		mpa = value;
		pa = mpa * 1000000;
		convert();
	}

	public void setKPa(double value) {
		kpa = value;
		pa = kpa * 1000;
		convert();
	}

	public void setHPa(double value) {
		hpa = value;
		pa = hpa * 100;
		convert();
	}

	public void setPa(double value) {
		pa = value;
		convert();
	}

	public void setBar(double value) {
		bar = value;
		pa = bar * 100000;
		convert();
	}

	public void setMbar(double value) {
		mbar = value;
		pa = mbar * 100;
		convert();
	}

	public void setTorr(double value) {
		torr = value;
		// Torr is defined through the standard atmosphere, 760 torr = 101325 Pa. For example, 380
		// torr gives pa 50662.5, so atm 0.5, bar 0.506625 and hPa 506.625.
		pa = torr / 760 * 101325;
		convert();
	}

	public void setATM(double value) {
		atm = value;
		pa = atm * 101325;
		convert();
	}

	void convert() {
		mpa = pa / 1000000;
		kpa = pa / 1000;
		hpa = pa / 100;
		bar = pa / 100000;
		// hPa and mbar share the factor 100, so their rows always show the same number.
		mbar = pa / 100;
		torr = pa / 101325 * 760;
		atm = pa / 101325;

		for (ConvertBean convertBean : list) {
			if (convertBean.eName.equals(MPA)) {
				convertBean.value = ConvertActivity.DoubleToString(mpa);
			} else if (convertBean.eName.equals(KPA)) {
				convertBean.value = ConvertActivity.DoubleToString(kpa);
			} else if (convertBean.eName.equals(HPA)) {
				convertBean.value = ConvertActivity.DoubleToString(hpa);
			} else if (convertBean.eName.equals(PA)) {
				convertBean.value = ConvertActivity.DoubleToString(pa);
			} else if (convertBean.eName.equals(BAR)) {
				convertBean.value = ConvertActivity.DoubleToString(bar);
			} else if (convertBean.eName.equals(MBAR)) {
				convertBean.value = ConvertActivity.DoubleToString(mbar);
			} else if (convertBean.eName.equals(TORR)) {
				convertBean.value = ConvertActivity.DoubleToString(torr);
			} else if (convertBean.eName.equals(ATM)) {
				convertBean.value = ConvertActivity.DoubleToString(atm);
			}
		}
	}
}
