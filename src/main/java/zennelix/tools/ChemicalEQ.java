/*
 * Holds one chemical reaction equation record built from JSON that uses short keys, such as "Rea"
 * for the reactants and "Pro" for the products. Only SID is optional and defaults to 0. Every
 * other key read is required, and a missing one makes getInt or getString throw JSONException. ID
 * and EXData are not read from JSON and keep their defaults.
 */
package zennelix.tools;

import org.json.JSONException;
import org.json.JSONObject;

/*化学反应方程式*/
public class ChemicalEQ {
    public Integer ID = 0;
    public Integer SID = 0;
    public Integer SLevel = 0;
    public String Type = "";//反应类型
    public String Reactant = "";//反应物质
    public String JoinChar = "═";//反应符
    public String Product = "";//化学方程式--生成物质
    public String CNEquation = "";     //中文化学方程式
    public String Condittion = "";//条件
    public String Phenomenon = "";//现象
    public String Trim = "";//整合化学方程式，去除状态信息
    public String Use = "";//用途
    public String EXData = "";//扩展字段
    public String Remark = "";

    /**
     * Parses the string into a JSONObject and hands it to the overload below; malformed text
     * throws JSONException.
     */
    public static ChemicalEQ CreateFromJson(String jstr) throws JSONException {
        return CreateFromJson(new JSONObject(jstr));
    }

    public static ChemicalEQ CreateFromJson(JSONObject json) throws JSONException {
        ChemicalEQ cheq = new ChemicalEQ();
        cheq.SID = json.optInt("SID", 0);
        // SLevel is required; a missing key or a value that is not a number throws.
        cheq.SLevel = json.getInt("SLevel");
        cheq.Type = json.getString("RType");//反应类型
        cheq.Reactant = json.getString("Rea");//反应物
        //连接符
        cheq.JoinChar = json.getString("Joi");
        cheq.Product = json.getString("Pro");//化学方程式--生成物
        cheq.CNEquation = json.getString("Cne");//中文化学方程式
        //反应条件
        cheq.Condittion = json.getString("Con");
        //反应现象
        cheq.Phenomenon = json.getString("Phe");
        //整合化学方程式，去除状态信息
        cheq.Trim = json.getString("Trim");
        cheq.Use = json.getString("Use");//用途
        cheq.Remark = json.getString("Remark");
        return cheq;
    }
}
