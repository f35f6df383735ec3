/*
 * Holds one homework entry from the list JSON. CreateFromJson fills each field from the key of the
 * same name, and the activity and adapter read Title, Status and the HB/HE dates from it.
 */
package zennelix.app.ystudy.classes;

import java.util.Date;

import zennelix.app.util.DateHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业
 */
public class HomeWorkBean {
	/** 作业ID */
public String ID = "";
/** 练习卷ID */
public String ExamID = "";
/** 标题 */
public String Title = "";
/**
 * Read from keys of the same names; 0 when a key is missing.
 */
public int QTY1 = 0;
public int QTY2 = 0;
public int QTY5 = 0;
/**
 * -1 when there is no score, both by default and through CreateFromJson's fallback.
 */
public double Score = -1;
/** 作业类型 */
public int HType = -1;
/** 作业状态 */
public int HStatus = -1;
/** 完成状态（1已完成、2待完成，其余为超时） */
public int Status = -1;
/** 开始时间 */
public Date SBDate;
/** 结束时间 */
public Date SEDate;
/** 合法时间开始*/
public Date HBDate;
/** 合法时间结束*/
public Date HEDate;
/** 创建时间 */
public Date CDate;
	public HomeWorkBean() {
	}
	public static HomeWorkBean CreateFromJson(String jstr) throws JSONException {
		// Parses the string first; text that is not JSON throws JSONException.
		return CreateFromJson(new JSONObject(jstr));
	}
	/**
	 * 解析作业基础信息
	 */
	public static HomeWorkBean CreateFromJson(JSONObject json) throws JSONException {
		HomeWorkBean homeWork = new HomeWorkBean();
		// Missing keys give empty strings and 0, so a missing Status becomes 0 (not -1) and the
		// adapter shows it as timed out.
		homeWork.ID = json.optString("ID");
		homeWork.ExamID = json.optString("ExamID", "");
		homeWork.Title = json.optString("Title");
		homeWork.QTY1 = json.optInt("QTY1");
		homeWork.QTY2 = json.optInt("QTY2");
		homeWork.QTY5 = json.optInt("QTY5");
		homeWork.Score = json.optDouble("Score", -1);
		homeWork.HType = json.optInt("HType");
		homeWork.HStatus = json.optInt("HStatus");
		homeWork.Status = json.optInt("Status");
		// Each date goes through DateHelper.UTC2Date; a missing key passes it an empty string.
		homeWork.SBDate = DateHelper.UTC2Date(json.optString("SBDate"));
		homeWork.SEDate = DateHelper.UTC2Date(json.optString("SEDate"));
		homeWork.HBDate = DateHelper.UTC2Date(json.optString("HBDate"));
		homeWork.HEDate = DateHelper.UTC2Date(json.optString("HEDate"));
		homeWork.CDate = DateHelper.UTC2Date(json.optString("CDate"));
		return homeWork;
	}
}
