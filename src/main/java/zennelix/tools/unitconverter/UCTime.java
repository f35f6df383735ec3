/*
 * Keeps one time span in sync across eight units, with Day as the pivot. convert(ConvertBean)
 * parses the edited row and calls the matching setter, which stores its input and turns it into
 * days. The no-argument convert() then rebuilds every other unit from Day and writes all of them
 * into the inherited list as formatted text. Because convert() recalculates every unit except Day,
 * the edited unit's own field ends up replaced by its round-tripped value.
 */
package zennelix.tools.unitconverter;

import java.util.ArrayList;

import zennelix.tools.ConvertActivity;

public class UCTime extends ConvertBase {
	// region Time
	public String YEAR = "year";
	/** 年 **/
	public double Year = 0;// 365
	public String MONTH = "month";
	/** 月 **/
	public double Month = 0;// 30.4166
	public String WEEK = "week";
	/** 周 **/
	public double Week = 0;// 7
	public String DAY = "day";
	/** 天 **/
	public double Day = 0;
	public String HOUR = "h";
	/** 时 hour **/
	public double Hour = 0;// 24
	public String MINUTE = "min";
	/** 分 minute **/
	public double Minute = 0;// 60
	public String SECOND = "s";
	/** 秒 second **/
	public double Second = 0;// 60
	public String MSECOND = "ms";
	/** 毫秒 **/
	public double MSecond = 0;// 1000
	// endregion

	// region constructor
	public UCTime() {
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
		// Codes are compared with equals against the public code fields, so a row without one of
		// these codes calls no setter.
		if (bean.eName.equals(YEAR)) {
			setYear(value);
		} else if (bean.eName.equals(MONTH)) {
			setMonth(value);
		} else if (bean.eName.equals(WEEK)) {
			setWeek(value);
		} else if (bean.eName.equals(DAY)) {
			setDay(value);
		} else if (bean.eName.equals(HOUR)) {
			setHour(value);
		} else if (bean.eName.equals(MINUTE)) {
			setMinute(value);
		}else if(bean.eName.equals(SECOND)){
			setSecond(value);
		} else if(bean.eName.equals(MSECOND)){
			setMSecond(value);
		}
	}

	// endregion
	// region private method
	private void initList() {
		list = new ArrayList<ConvertBean>();
		list.add(new ConvertBean("时间", "", ""));
		list.add(new ConvertBean("年", YEAR, ""));
		list.add(new ConvertBean("月", MONTH, ""));
		list.add(new ConvertBean("周", WEEK, ""));
		list.add(new ConvertBean("天", DAY, ""));
		list.add(new ConvertBean("时", HOUR, ""));
		list.add(new ConvertBean("分", MINUTE, ""));
		list.add(new ConvertBean("秒", SECOND, ""));
		list.add(new ConvertBean("毫秒", MSECOND, ""));
	}

	// endregion
	// region public method
	public void setYear(double value) {
		this.Year = value;
		// A year is fixed at 365 days here, with no leap day; 1 year gives Day = 365.
		this.Day = this.Year * 365d;
		convert();
	}

	public void setMonth(double value) {
		this.Month = value;
		// A month is a twelfth of that 365-day year, so 1 month gives Day = 30.41666..., the same
		// ratio convert() uses when it derives Month as Year * 12.
		this.Day = this.Month * (365d / 12d);
		convert();
	}

	public void setWeek(double value) {
		this.Week = value;
		this.Day = this.Week * 7d;
		convert();
	}

	public void setDay(double value) {
		this.Day = value;
		convert();
	}

	public void setHour(double value) {
		this.Hour = value;
		// Each sub-day setter divides by the count of its unit in one day; 6 h gives Day = 0.25.
		this.Day = this.Hour / 24d;
		convert();
	}

	public void setMinute(double value) {
		this.Minute = value;
		this.Day = this.Minute / (24d * 60d);
		convert();
	}

	public void setSecond(double value) {
		this.Second = value;
		this.Day = this.Second / (24d * 60d * 60d);
		convert();
	}

	public void setMSecond(double value) {
		this.MSecond = value;
		// A day holds 86,400,000 ms, so 3,600,000 ms gives Day = 1/24.
		this.Day = this.MSecond / (24d * 60d * 60d * 1000d);
		convert();
	}

	void convert() {
		// Week and Year come straight from Day, while Month, Hour, Minute, Second and MSecond each
		// build on the line before, so this order matters. Day = 365 gives Week 52.142857...,
		// Month 12, Hour 8760, Minute 525600, Second 31536000 and MSecond 31536000000.
		this.Week = this.Day / 7d;
		this.Year = this.Day / 365d;
		this.Month = this.Year * 12d;
		this.Hour = this.Day * 24d;
		this.Minute = this.Hour * 60d;
		this.Second = this.Minute * 60d;
		this.MSecond = this.Second * 1000d;
		// Rows whose eName matches none of the eight codes keep their current text.
		for (ConvertBean bean : list) {
			if (bean.eName.equals(YEAR)) {
				bean.value = ConvertActivity.DoubleToString(this.Year);
			} else if (bean.eName.equals(MONTH)) {
				bean.value = ConvertActivity.DoubleToString(this.Month);
			} else if (bean.eName.equals(WEEK)) {
				bean.value = ConvertActivity.DoubleToString(this.Week);
			} else if (bean.eName.equals(DAY)) {
				bean.value = ConvertActivity.DoubleToString(this.Day);
			} else if (bean.eName.equals(HOUR)) {
				bean.value = ConvertActivity.DoubleToString(this.Hour);
			} else if (bean.eName.equals(MINUTE)) {
				bean.value = ConvertActivity.DoubleToString(this.Minute);
			} else if (bean.eName.equals(SECOND)) {
				bean.value = ConvertActivity.DoubleToString(this.Second);
			} else if (bean.eName.equals(MSECOND)) {
				bean.value = ConvertActivity.DoubleToString(this.MSecond);
			}
		}
	}
	// endregion
}
