/*
 * Keeps one temperature in sync across five scales, with Celsius as the pivot.
 * convert(ConvertBean) parses the edited row and calls the setter for its unit code. That setter
 * turns its input into Celsius, and the no-argument convert() derives the other four scales and
 * writes all five into the inherited list as text. A setter must assign Celsius before calling
 * convert(), and the edited scale's own field is then replaced by the value recomputed from
 * Celsius.
 */
package zennelix.tools.unitconverter;

import java.util.ArrayList;

import zennelix.tools.ConvertActivity;

public class UCTemperature extends ConvertBase {
	// region celsius
	public String CELSIUS = "°C";
	/** 摄氏度 **/
	public double Celsius = 0;// * 9 / 5 + 32 = Fahrenheit
	// endregion
	// region fahrenheit
	public String FAHRENHEIT = "°F";
	/** 华氏度 **/
	public double Fahrenheit = 0;
	// endregion
	// region kelvin
	public String KELVIN = "K";
	/** 开氏度 **/
	public double Kelvin = 0;// - 273.15 = Celsius
	// endregion
	// region Rankine
	public String RANKINE = "°Ra";
	/** 兰氏度 **/
	public double Rankine = 0;// - 459.67 = Fahrenheit
	// endregion
	// region Reaumur
	public String REAUMUR = "°Re";
	/** 列氏度 **/
	public double Reaumur = 0;// * 1.25 = Celsius
	// endregion

	// region constructor
	public UCTemperature() {
		this.initList();
	}
	// endregion
	// region override method
	@Override
	public void convert(ConvertBean bean) {
		double value;
		try {
			value = Double.parseDouble(bean.value);
		} catch (NumberFormatException e) {
			for (ConvertBean b : this.list) {
				b.value = "";
			}
			return;
		}
		// A code matching none of the five scales, like an empty one, falls through and changes
		// nothing.
		if (bean.eName.equals(CELSIUS)) {
			setCelsius(value);
		} else if (bean.eName.equals(FAHRENHEIT)) {
			setFahrenheit(value);
		} else if (bean.eName.equals(KELVIN)) {
			setKelvin(value);
		} else if (bean.eName.equals(RANKINE)) {
			setRankine(value);
		} else if (bean.eName.equals(REAUMUR)) {
			setReaumur(value);
		}
	}

	// endregion
	// region private method
	private void initList() {
		list = new ArrayList<ConvertBean>();
		list.add(new ConvertBean("温标", "", ""));
		list.add(new ConvertBean("摄氏度", CELSIUS, ""));
		list.add(new ConvertBean("华氏度", FAHRENHEIT, ""));
		list.add(new ConvertBean("开氏度", KELVIN, ""));
		list.add(new ConvertBean("兰氏度", RANKINE, ""));
		list.add(new ConvertBean("列氏度", REAUMUR, ""));
	}

	// endregion
	// region public method
	public void setCelsius(double value) {
		this.Celsius = value;
		convert();
	}

	public void setFahrenheit(double value) {
		this.Fahrenheit = value;
		// Example: 212 °F gives (212 - 32) / 1.8 = 100 °C.
		this.Celsius = (this.Fahrenheit - 32) / 1.8;
		convert();
	}

	public void setKelvin(double value) {
		this.Kelvin = value;
		this.Celsius = this.Kelvin - 273.15;
		convert();
	}

	public void setRankine(double value) {
		this.Rankine = value;
		// Subtracting 32 and then 459.67 equals subtracting 491.67, the Rankine value of 0 °C, so
		// 671.67 °Ra gives 180 / 1.8 = 100 °C.
		this.Celsius = (this.Rankine - 32 - 459.67) / 1.8;
		convert();
	}

	public void setReaumur(double value) {
		this.Reaumur = value;
		this.Celsius = this.Reaumur*1.25;
		convert();
	}

	void convert() {
		// From 100 °C these lines give 212 °F, 373.15 K, 671.67 °Ra and 80 °Re, each the inverse
		// of its setter's formula.
		this.Fahrenheit = this.Celsius * 1.8 + 32;
		this.Kelvin = this.Celsius + 273.15;
		this.Rankine = this.Celsius * 1.8 + 491.67;
		this.Reaumur = this.Celsius*0.8;
		// Rows whose eName matches no scale keep whatever text they already hold.
		for (ConvertBean bean : list) {
			if (bean.eName.equals(CELSIUS)) {
				bean.value = ConvertActivity.DoubleToString(this.Celsius);
			} else if (bean.eName.equals(FAHRENHEIT)) {
				bean.value = ConvertActivity.DoubleToString(this.Fahrenheit);
			} else if (bean.eName.equals(KELVIN)) {
				bean.value = ConvertActivity.DoubleToString(this.Kelvin);
			} else if (bean.eName.equals(RANKINE)) {
				bean.value = ConvertActivity.DoubleToString(this.Rankine);
			} else if (bean.eName.equals(REAUMUR)) {
				bean.value =ConvertActivity.DoubleToString(this. Reaumur);
			}
		}
	}
	// endregion
}
