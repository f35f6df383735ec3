package zennelix.app.ystudy.classes;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 班级详情 作业列表项目
 */
public class ClassHomeworkMyPublishBean {

    /*
    {
          "ID": "",
          "Title": "",
          "CDate": "",
          "BDate": "",
          "EDate": "",
          "Type": 0,
          "Status": 0,
          "NumUser": 0,
          "NumDone": 0,
          "NumOnTime": 0,
          "AvgDone": 0,
          "AvgOnTime": 0
    }
     */

    //作业ID
    //Title	String	作业标题
    //Type	Int	作业类型
    //Status	Int	作业状态
    //NumUser	Int	接收作业人数
    //NumDone	Int	作业完成人数
    //NumOnTime	Int	按时完成人数
    //AvgDone	Double	作业平均完成率
    //AvgOnTime	Double	平均按时完成率
    //CDate	String	作业创建时间
    //BDate	String	作业开始时间
    //EDate	String	作业结束时间
    public String ID;
    public String Title;
    public int Type;
    public int Status;
    public int NumUser;
    public int NumDone;
    public int NumOnTime;
    /**
     * This is a completion rate. optDouble gives NaN when the key is absent.
     */
    public double AvgDone;
    public double AvgOnTime;
    public String CDate;
    public String BDate;
    public String EDate;

    /**
     * A null or empty string gives null. Malformed text throws JSONException.
     */
    public static ClassHomeworkMyPublishBean CreateFromJson(String json) throws JSONException {
        return TextUtils.isEmpty(json) ? null : CreateFromJson(new JSONObject(json));
    }

    public static ClassHomeworkMyPublishBean CreateFromJson(JSONObject jsonObject) throws JSONException {
        // A null or empty object gives null, so callers must allow null entries.
        if (jsonObject != null && jsonObject.length() >= 1) {
            ClassHomeworkMyPublishBean classHomeworkMyPublishBean = new ClassHomeworkMyPublishBean();
            // Missing strings become "" and missing ints become 0.
            classHomeworkMyPublishBean.ID = jsonObject.optString("ID");
            classHomeworkMyPublishBean.Title = jsonObject.optString("Title");
            classHomeworkMyPublishBean.CDate = jsonObject.optString("CDate");
            classHomeworkMyPublishBean.BDate = jsonObject.optString("BDate");
            classHomeworkMyPublishBean.EDate = jsonObject.optString("EDate");
            classHomeworkMyPublishBean.Type = jsonObject.optInt("Type");
            classHomeworkMyPublishBean.Status = jsonObject.optInt("Status");
            classHomeworkMyPublishBean.NumUser = jsonObject.optInt("NumUser");
            classHomeworkMyPublishBean.NumDone = jsonObject.optInt("NumDone");
            classHomeworkMyPublishBean.NumOnTime = jsonObject.optInt("NumOnTime");
            classHomeworkMyPublishBean.AvgDone = jsonObject.optDouble("AvgDone");
            classHomeworkMyPublishBean.AvgOnTime = jsonObject.optDouble("AvgOnTime");
            return classHomeworkMyPublishBean;
        }
        return null;
    }
}
