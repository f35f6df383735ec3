/*
 * Reads region records from a bundled text asset once into a static line array, turns them lazily
 * into a shared cached list of Region objects, and answers lookups over that list. Every query
 * goes through Get(), which builds the cache on first use. The 7-digit IDs are treated as
 * hierarchical: a trailing "0000" marks the top level and a trailing "00" marks the second level.
 */
package zennelix.app.datebase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zennelix.app.entity.Region;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;

public class DRegion {

	static List<Region> all;
	// The region lines (ID,Name,SName,AD|NULL,Type) ship as assets/Region.txt.
	static String[] rgdata;
	static {
		try (java.io.InputStream in = zennelix.app.bill.AppEntity.getInstance().getAssets().open("Region.txt")) {
			// The pattern also swallows whitespace around each newline, so blank lines and
			// indentation never become records.
			rgdata = zennelix.app.util.FileHelper.Stream2String(in).trim().split("\\s*\n\\s*");
		} catch (java.io.IOException e) {
			// With no asset, the array is empty and every query returns an empty list or null.
			rgdata = new String[0];
		}
	}

	/**
	 * 根据地区名称查找所有地区(北京的区名后补上“区”再匹配)
	 */
	public List<Region> GetRegionsByKW(String kw) {
		List<Region> rv = new ArrayList<Region>();
		kw = Regex.Replace(kw, "$1区",
				"(东城|西城|崇文|宣武|丰台|石景山|海淀|门头沟|房山|昌平|怀柔|平谷|朝阳)[^区县]");
		for (Region r : this.Get())
			if (r.Name.indexOf(kw) != -1)
				rv.add(r);
		return rv;
	}

	/**
	 * 获取地点所在地区列表
	 * 
	 * @param code
	 */
	public List<Region> GetFamily(String code) {
		List<Region> rv = new ArrayList<Region>();
		if (StringHelper.IsEmpty(code) || code.length() != 7)
			return rv;
		if (code.endsWith("0000")) {
			Region r = this.Get(code);
			if (r != null)
				rv.add(r);
		} else {
			// For example, "1101050" gives c0 "1100000" and c1 "1101000", so the result is top
			// level, then second level, then the code itself.
			String c0 = code.substring(0, 3) + "0000";
			String c1 = code.substring(0, 5) + "00";
			if (code.endsWith("00")) {
				Region r = this.Get(c0);
				if (r != null)
					rv.add(r);
				r = this.Get(c1);
				if (r != null)
					rv.add(r);
			} else if (c0.equals(c1)) {
				Region r = this.Get(c0);
				if (r != null)
					rv.add(r);
				r = this.Get(code);
				if (r != null)
					rv.add(r);
			} else {
				Region r = this.Get(c0);
				if (r != null)
					rv.add(r);
				r = this.Get(c1);
				if (r != null)
					rv.add(r);
				r = this.Get(code);
				if (r != null)
					rv.add(r);
			}
		}
		return rv;
	}

	/**
	 * 获取所有地区
	 */
	public List<Region> Get() {
		// An empty cache is rebuilt on every call.
		if (all != null && all.size() > 0) {
			return all;
		} else {
			all = new ArrayList<Region>();
			for (String s : rgdata) {
				String[] sd = s.split(",");
				// The literal NULL in the AD column becomes a null AD, which GetByAD skips.
				if (sd[3].equalsIgnoreCase("NULL"))
					sd[3] = null;
				all.add(new Region(sd[0], sd[1], sd[2], sd[3], Integer
						.parseInt(sd[4])));
			}
			return all;
		}
	}

	/**
	 * 根据ID获取地区
	 */
	public Region Get(String id) {
		Region rv = null;
		Iterator<Region> iterator = Get().iterator();
		while (iterator.hasNext()) {
			Region r = iterator.next();
			if (r.ID.equals(id)) {
				return r;
			}
		}
		return rv;
	}

	/**
	 * 根据AD获取地区
	 */
	public Region GetByAD(String ad) {
		if (ad == null || ad.trim().length() < 5)
			return null;
		Region rv = null;
		for (Region r : Get()) {
			if (r.AD != null && r.AD.equals(ad)) {
				return r;
			}
		}
		return rv;
	}

	/**
	 * 获取全国所有省
	 */
	public List<Region> Province() {
		List<Region> rv = new ArrayList<Region>();
		for (Region item : this.Get()) {
			if (item.Type < 1) {
				rv.add(item);
			}
		}
		return rv;
	}

	/**
	 * 获取省下所有市
	 * 
	 * @param pid
	 */
	public List<Region> City(String pid) {
		List<Region> rv = new ArrayList<Region>();
		for (Region item : Get()) {
			if (item.Type == 1 || item.Type == 3) {
				// Matching uses only the first three digits of pid, so any code in the same top
				// level gives the same cities.
				if (item.ID.substring(0, 3).equals(pid.substring(0, 3))) {
					rv.add(item);
				}
			}
		}
		return rv;
	}

	/**
	 * 获取所有区县
	 * 
	 * @param pid
	 */
	public List<Region> Popedom(String pid) {
		List<Region> rv = new ArrayList<Region>();
		if (pid.length() == 7 && pid.endsWith("00")) {
			if (pid.endsWith("0000")) {
				rv = City(pid);
			} else if (pid.endsWith("00")) {
				for (Region item : Get()) {
					// For example, pid "1101000" yields every ID starting "11010" except pid
					// itself.
					if (!item.ID.equals(pid))
						if (item.ID.substring(0, 5).equals(pid.substring(0, 5)))
							rv.add(item);
				}
			}
		}
		return rv;
	}

}
