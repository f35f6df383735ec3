/*
 * Keeps one volume in sync across ten metric units, with cubic metres as the pivot: five
 * cubic-length units and five litre-based ones. convert(ConvertBean) parses the edited row and
 * calls the setter for its unit code. That setter stores the input, expresses it in CubicM and
 * calls the no-argument convert(). convert() recomputes the other nine units from CubicM alone and
 * writes each into its matching row of the inherited list. Setters must therefore assign CubicM
 * before calling convert().
 */
package zennelix.tools.unitconverter;

import java.util.ArrayList;

import zennelix.tools.ConvertActivity;

public class UCVolume extends ConvertBase {
	// region 公制-体积
	// region km³ 立方千米
	public String CUBICKM = "km³";
	public double CubicKM = 0;// * 1000000000 = CubicM
	// endregion
	// region m³ 立方米
	public String CUBICM = "m³";
	public double CubicM = 0;
	// endregion
	// region dm³ 立方分米
	public String CUBICDM = "dm³";
	public double CubicDM = 0;// * 0.001 = CubicM
	// endregion
	// region cm³ 立方厘米
	public String CUBICCM = "cm³";
	public double CubicCM = 0;// * 0.000001 = CubicM
	// endregion
	// region mm³ 立方毫米
	public String CUBICMM = "mm³";
	public double CubicMM = 0;// * 0.000000001 = CubicM
	// endregion
	// endregion
	// region 公制-容积
	// region hl 百升(公石)
	public String CUBICHL = "hl";
	/**
	 * A hectolitre is 100 litres, so 0.1 m³; setCubicHL divides by 10 rather than multiplying by
	 * 0.1, which is the same factor.
	 */
	public double CubicHL = 0;// * 0.1 = CubicM
	// endregion
	// region L 升
	public String CUBICL = "L";
	public double CubicL = 0;// * 0.001 = CubicM
	// endregion
	// region dl 分升
	public String CUBICDL = "dl";
	public double CubicDL = 0;// * 0.0001 = CubicM
	// endregion
	// region cl 厘升
	public String CUBICCL = "cl";
	public double CubicCL = 0;// * 0.00001 = CubicM
	// endregion
	// region ml 毫升
	public String CUBICML = "ml";
	public double CubicML = 0;// * 0.000001 = CubicM
	// endregion
	// endregion

	// region constructor
	public UCVolume() {
		// Building the rows here means any of them can be passed to convert(ConvertBean) as soon
		// as the object exists.
		this.initList();
	}
	// endregion
	// region private method
	private void initList() {
		// Rows are appended in display order. Each group of five unit rows is preceded by a row
		// built with an empty string where the unit rows pass a code, so twelve entries exist but
		// only ten carry a code the convert methods match.
		list = new ArrayList<ConvertBean>();
		list.add(new ConvertBean("公制-体积", "", ""));
		list.add(new ConvertBean("立方千米", CUBICKM, ""));
		list.add(new ConvertBean("立方米", CUBICM, ""));
		list.add(new ConvertBean("立方分米", CUBICDM, ""));
		list.add(new ConvertBean("立方厘米", CUBICCM, ""));
		list.add(new ConvertBean("立方毫米", CUBICMM, ""));
		list.add(new ConvertBean("公制-容积", "", ""));
		list.add(new ConvertBean("百升(公石)", CUBICHL, ""));
		list.add(new ConvertBean("升", CUBICL, ""));
		list.add(new ConvertBean("分升", CUBICDL, ""));
		list.add(new ConvertBean("厘升", CUBICCL, ""));
		list.add(new ConvertBean("毫升", CUBICML, ""));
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
		// An eName equal to none of the ten codes, as on the rows without a code, leaves every
		// field and row as it was.
		if (bean.eName.equals(CUBICKM)) {
			setCubicKM(value);
		} else if (bean.eName.equals(CUBICM)) {
			setCubicM(value);
		} else if (bean.eName.equals(CUBICDM)) {
			setCubicDM(value);
		} else if (bean.eName.equals(CUBICCM)) {
			setCubicCM(value);
		} else if (bean.eName.equals(CUBICMM)) {
			setCubicMM(value);
		} else if (bean.eName.equals(CUBICHL)) {
			setCubicHL(value);
		} else if (bean.eName.equals(CUBICL)) {
			setCubicL(value);
		} else if (bean.eName.equals(CUBICDL)) {
			setCubicDL(value);
		} else if (bean.eName.equals(CUBICCL)) {
			setCubicCL(value);
		} else if (bean.eName.equals(CUBICML)) {
			setCubicML(value);
		}
	}

	// endregion
	// region public method
	public void setCubicKM(double value) {
		this.CubicKM = value;
		// 1 km³ is 1000³ m³, so 1 km³ gives CubicM = 1,000,000,000.
		this.CubicM = this.CubicKM * 1000000000;
		convert();
	}

	public void setCubicM(double value) {
		this.CubicM = value;
		convert();
	}

	public void setCubicDM(double value) {
		this.CubicDM = value;
		this.CubicM = this.CubicDM * 0.001;
		convert();
	}

	public void setCubicCM(double value) {
		this.CubicCM = value;
		this.CubicM = this.CubicCM * 0.000001;
		convert();
	}

	public void setCubicMM(double value) {
		this.CubicMM = value;
		this.CubicM = this.CubicMM * 0.000000001;
		convert();
	}

	public void setCubicHL(double value) {
		this.CubicHL = value;
		this.CubicM = this.CubicHL / 10;
		convert();
	}

	public void setCubicL(double value) {
		this.CubicL = value;
		// A litre equals one cubic decimetre, which is why CubicL and CubicDM share the factor
		// 1000 in convert(); 2 L gives CubicM = 0.002.
		this.CubicM = this.CubicL * 0.001;
		convert();
	}

	public void setCubicDL(double value) {
		this.CubicDL = value;
		this.CubicM = this.CubicDL * 0.0001;
		convert();
	}

	public void setCubicCL(double value) {
		this.CubicCL = value;
		this.CubicM = this.CubicCL * 0.00001;
		convert();
	}

	public void setCubicML(double value) {
		this.CubicML = value;
		this.CubicM = this.CubicML * 0.000001;
		convert();
	}

	void convert() {
		// Each unit is derived independently from CubicM, so the order of these lines does not
		// matter. CubicM = 0.002 yields 2 dm³, 2 L, 2000 cm³, 2000 ml, 0.02 hl and 2e-12 km³, up
		// to floating-point rounding.
		this.CubicKM = this.CubicM * 0.000000001;
		this.CubicDM = this.CubicM * 1000;
		this.CubicCM = this.CubicM * 1000000;
		this.CubicMM = this.CubicM * 1000000000;
		this.CubicHL = this.CubicM * 10;
		this.CubicL = this.CubicM * 1000;
		this.CubicDL = this.CubicM * 10000;
		this.CubicCL = this.CubicM * 100000;
		this.CubicML = this.CubicM * 1000000;
		// Rows whose eName matches no code keep whatever text they already hold.
		for (ConvertBean bean : list) {
			if (bean.eName.equals(CUBICKM)) {
				bean.value = ConvertActivity.DoubleToString(this.CubicKM);
			} else if (bean.eName.equals(CUBICM)) {
				bean.value = ConvertActivity.DoubleToString(this.CubicM);
			} else if (bean.eName.equals(CUBICDM)) {
				bean.value = ConvertActivity.DoubleToString(this.CubicDM);
			} else if (bean.eName.equals(CUBICCM)) {
				bean.value = ConvertActivity.DoubleToString(this.CubicCM);
			} else if (bean.eName.equals(CUBICMM)) {
				bean.value = ConvertActivity.DoubleToString(this.CubicMM);
			} else if (bean.eName.equals(CUBICHL)) {
				bean.value = ConvertActivity.DoubleToString(this.CubicHL);
			} else if (bean.eName.equals(CUBICL)) {
				bean.value = ConvertActivity.DoubleToString(this.CubicL);
			} else if (bean.eName.equals(CUBICDL)) {
				bean.value = ConvertActivity.DoubleToString(this.CubicDL);
			} else if (bean.eName.equals(CUBICCL)) {
				bean.value = ConvertActivity.DoubleToString(this.CubicCL);
			} else if (bean.eName.equals(CUBICML)) {
				bean.value = ConvertActivity.DoubleToString(this.CubicML);
			}
		}
	}

	// endregion
}
