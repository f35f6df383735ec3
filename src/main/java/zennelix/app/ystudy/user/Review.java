/*
 * Plain data for one saved review item, with public fields that start at non-null defaults; its
 * one method tells whether the question offers choices.
 */
package zennelix.app.ystudy.user;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Review {
    public Integer ID = 0;
    /**
     * 用户ID
     */
    public Integer UserID = 0;
    /**
     * 1 试题，2 试卷
     */
    public Integer Type = 0;
    public String RID = "";
    /**
     * 科目
     */
    public Integer Subject = 0;
    public String Content = "";
    public String ExData = "";
    /**
     * 添加日期
     */
    public Date CDate = new Date();
    public Integer Classify = 0;
    public int Flag = 0;
    public String QContent = "";
    public String Option = "";//选项 
    public List<String> Options = new ArrayList<String>();

    /**
     * True only for two or more options; a null list, an empty one or a single option all count as
     * no choice question.
     */
    public boolean QT_Is_Choice() {
        return Options != null && Options.size() > 1;
    }
}
