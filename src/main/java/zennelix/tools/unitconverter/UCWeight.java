/*
 * Keeps one mass in sync across eleven units in metric, imperial and Chinese market groups, with
 * Kilogram as the pivot. convert(ConvertBean) parses the edited row's text and calls the setter
 * for its unit code. Each setter stores its input, expresses it in kilograms and calls the
 * no-argument convert(). convert() derives every other unit from Kilogram, some by way of Gram,
 * Pound or Jin, then writes each value into its row of the inherited list. Kilogram must be set
 * before convert() runs, because convert() reads nothing else as input.
 */
package zennelix.tools.unitconverter;

import java.util.ArrayList;

import zennelix.tools.ConvertActivity;

public class UCWeight extends ConvertBase{
	// region Weight
	// region Metric 公制
	// region  t 吨 Tonne
	public String TONE = "t";
	public double Tonne = 0;// 1000 = Kilogram
	// endregion
	// region kg千克 Kilogram
	public String KILOGRAM = "kg";
	public double Kilogram = 0;
	// endregion
	// region g 克 gram
	public String GRAM = "g";
	/** 克 gram **/
	public double Gram = 0;// 1000 = Kilogram
	// endregion
	// region carat 克拉
	public String CARAT = "ct";
	/** 克拉 **/
	public double Carat = 0;// 5000 = Kilogram
	// endregion
	// region mg毫克
	public String MGRAM = "mg";
	public double MGram = 0;// 0.001 = Gram
	// endregion
	// endregion
	// region Imperial system 英制
	// region lb磅（常衡）
	/** 磅 **/
	public String POUND = "lb";
	/** 磅 **/
	public double Pound = 0;// * 0.45359237
	// endregion
	// region oz盎司
	/** 盎司 **/
	public String OUNCE = "oz";
	public double Ounce = 0;// * 0.0283495231
	// endregion
	// endregion
	// region Chinese system 市制
	// region 担
	public String DAN = "dan";
	/** 担 **/
	public double Dan = 0;// 50 = Kilogram
	// endregion
	// region 市斤
	public String JIN = "jin";
	/** 市斤 **/
	public double Jin = 0;// 2 = Kilogram
	// endregion
	// region 两
	public String LIANG = "liang";
	/** 两 **/
	public double Liang = 0;// 20 = Kilogram
	// endregion
	// region 钱
	public String QIAN = "qian";
	/** 钱 **/
	public double Qian = 0;// 200 = Kilogram
	// endregion
	// endregion
	// endregion

	// region init convert list
	public UCWeight() {
		this.initList();
	}

	private void initList() {
		// The list holds fourteen rows in display order. Each of the three groups opens with a row
		// built with an empty string where the unit rows pass their code.
		this.list = new ArrayList<ConvertBean>();
		list.add(new ConvertBean("公制", "", ""));
		list.add(new ConvertBean("吨", TONE, ""));
		list.add(new ConvertBean("千克", KILOGRAM, ""));
		list.add(new ConvertBean("克", GRAM, ""));
		list.add(new ConvertBean("克拉", CARAT, ""));
		list.add(new ConvertBean("毫克", MGRAM, ""));
		list.add(new ConvertBean("英制", "", ""));
		list.add(new ConvertBean("磅", POUND, ""));
		list.add(new ConvertBean("盎司", OUNCE, ""));
		list.add(new ConvertBean("市制", "", ""));
		list.add(new ConvertBean("担", DAN, ""));
		list.add(new ConvertBean("市斤", JIN, ""));
		list.add(new ConvertBean("两", LIANG, ""));
		list.add(new ConvertBean("钱", QIAN, ""));
	}

	// endregion
	// region convert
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
		// Dispatch compares eName with the code fields; a row without a matching code calls no
		// setter.
		if (bean.eName.equals(TONE)) {
			setTonne(value);
		} else if (bean.eName.equals(KILOGRAM)) {
			setKilogram(value);
		} else if (bean.eName.equals(GRAM)) {
			setGram(value);
		} else if (bean.eName.equals(CARAT)) {
			setCarat(value);
		} else if (bean.eName.equals(MGRAM)) {
			setMGram(value);
		} else if (bean.eName.equals(POUND)) {
			setPound(value);
		} else if (bean.eName.equals(OUNCE)) {
			setOunce(value);
		} else if (bean.eName.equals(DAN)) {
			setDan(value);
		} else if (bean.eName.equals(JIN)) {
			setJin(value);
		} else if (bean.eName.equals(LIANG)) {
			setLiang(value);
		} else if (bean.eName.equals(QIAN)) {
			setQian(value);
		}

	}

	public void setTonne(double value) {
		this.Tonne = value;
		this.Kilogram = this.Tonne * 1000;
		convert();
	}

	public void setKilogram(double value) {
		this.Kilogram = value;
		convert();
	}

	public void setGram(double value) {
		this.Gram = value;
		this.Kilogram = this.Gram / 1000;
		convert();
	}

	public void setMGram(double value) {
		this.MGram = value;
		// A kilogram is 1,000,000 mg, so 500,000 mg gives Kilogram = 0.5.
		this.Kilogram = this.MGram / 1000000;
		convert();
	}

	public void setPound(double value) {
		this.Pound = value;
		// Dividing by 2.20462262 pounds per kilogram makes 1 lb about 0.45359237 kg.
		this.Kilogram = this.Pound / 2.20462262;
		convert();
	}

	public void setOunce(double value) {
		this.Ounce = value;
		// 35.2739619 ounces per kilogram is 16 times the pounds-per-kilogram factor. This keeps
		// the division consistent with convert() deriving Ounce as Pound * 16.
		this.Kilogram = this.Ounce / 35.2739619;
		convert();
	}

	public void setCarat(double value) {
		this.Carat = value;
		this.Kilogram = this.Carat / 5000;
		convert();
	}

	public void setDan(double value) {
		this.Dan = value;
		this.Kilogram = this.Dan * 50;
		convert();
	}

	public void setJin(double value) {
		this.Jin = value;
		// Two jin make a kilogram here, so 1 jin gives Kilogram = 0.5, and convert() then yields
		// 0.01 dan, 10 liang and 100 qian.
		this.Kilogram = this.Jin / 2;
		convert();
	}

	public void setLiang(double value) {
		this.Liang = value;
		this.Kilogram = this.Liang / 20;
		convert();
	}

	public void setQian(double value) {
		this.Qian = value;
		this.Kilogram = this.Qian / 200;
		convert();
	}

	void convert() {
		// Gram must come before MGram, Pound before Ounce, and Jin before Dan, Liang and Qian,
		// since those lines read values computed just above. Kilogram = 1 gives Tonne 0.001, Gram
		// 1000, MGram 1000000, Pound 2.20462262, Carat 5000, Ounce about 35.274, Jin 2, Dan 0.02,
		// Liang 20 and Qian 200.
		this.Tonne = this.Kilogram / 1000;
		this.Gram = this.Kilogram * 1000;
		this.MGram = this.Gram * 1000;
		this.Pound = this.Kilogram * 2.20462262;
		this.Carat = this.Kilogram * 5000;
		this.Ounce = this.Pound * 16;
		this.Jin = this.Kilogram * 2;
		this.Dan = this.Jin / 100;
		this.Liang = this.Jin * 10;
		this.Qian = this.Jin * 100;

		// Each row matches at most one code, and rows with none keep their current text.
		for (ConvertBean bean : list) {
			if (bean.eName.equals(TONE)) {
				bean.value = ConvertActivity.DoubleToString(this.Tonne);
			} else if (bean.eName.equals(KILOGRAM)) {
				bean.value = ConvertActivity.DoubleToString(this.Kilogram);
			} else if (bean.eName.equals(GRAM)) {
				bean.value = ConvertActivity.DoubleToString(this.Gram);
			} else if (bean.eName.equals(CARAT)) {
				bean.value = ConvertActivity.DoubleToString(this.Carat);
			} else if (bean.eName.equals(MGRAM)) {
				bean.value = ConvertActivity.DoubleToString(this.MGram);
			} else if (bean.eName.equals(POUND)) {
				bean.value = ConvertActivity.DoubleToString(this.Pound);
			} else if (bean.eName.equals(OUNCE)) {
				bean.value = ConvertActivity.DoubleToString(this.Ounce);
			} else if (bean.eName.equals(DAN)) {
				bean.value = ConvertActivity.DoubleToString(this.Dan);
			} else if (bean.eName.equals(JIN)) {
				bean.value = ConvertActivity.DoubleToString(this.Jin);
			} else if (bean.eName.equals(LIANG)) {
				bean.value = ConvertActivity.DoubleToString(this.Liang);
			} else if (bean.eName.equals(QIAN)) {
				bean.value = ConvertActivity.DoubleToString(this.Qian);
			}
		}
	}

	// endregion

}
