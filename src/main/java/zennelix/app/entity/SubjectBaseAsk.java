/*
 * Keeps a separate subject and grade catalogue, lazily cached in static fields, whose lookups
 * follow the same rules as SubjectBase but over different lists. The grade list puts an ID 0 entry
 * labelled 全部 in front of SubjectBase's grades. The subject list adds IDs 11 and 12 and omits 35.
 */
package zennelix.app.entity;

import java.util.ArrayList;
import java.util.List;

//全部科目列表设置
public class SubjectBaseAsk {

    //grade kinds
    static List<Grade> grade;

    public static List<Grade> Grade() {
        if (grade == null || grade.size() < 1) {
            grade = new ArrayList<Grade>();
            grade.add(new Grade(0, "全部"));
            // GradeAdapter rebuilds its pairs on each call, so this copies grades 1–12 in order
            // after the ID 0 entry.
            for (KeyVString<Integer> item : SubjectBase.GradeAdapter()) {
                grade.add(new Grade(item.Key, item.Value));
            }
        }
        return grade;
    }

    //subject kinds
    static List<Subject> subject;

    public static List<Subject> Subject() {
        if (subject == null || subject.size() < 1) {
            subject = new ArrayList<>();
            subject.add(new Subject(10, "math3", "小学数学"));
            subject.add(new Subject(11, "chinese3", "小学语文"));
            subject.add(new Subject(12, "english3", "小学英语"));
            subject.add(new Subject(20, "math", "初中数学"));
            subject.add(new Subject(21, "physics", "初中物理"));
            subject.add(new Subject(22, "chemistry", "初中化学"));
            subject.add(new Subject(23, "bio", "初中生物"));
            subject.add(new Subject(25, "geography", "初中地理"));
            subject.add(new Subject(26, "chinese", "初中语文"));
            subject.add(new Subject(27, "english", "初中英语"));
            subject.add(new Subject(28, "cultiation", "初中政治"));
            subject.add(new Subject(29, "history", "初中历史"));
            subject.add(new Subject(30, "math2", "高中数学"));
            subject.add(new Subject(31, "physics2", "高中物理"));
            subject.add(new Subject(32, "chemistry2", "高中化学"));
            subject.add(new Subject(33, "bio2", "高中生物"));
            subject.add(new Subject(36, "chinese2", "高中语文"));
            subject.add(new Subject(37, "english2", "高中英语"));
            subject.add(new Subject(38, "cultiation2", "高中政治"));
            subject.add(new Subject(39, "history2", "高中历史"));
        }
        return subject;
    }

    /**
     * Only an Integer argument is matched by ID; anything else is compared as text with EName or
     * CName ignoring case. Each hit is returned as a clone.
     */
    public static Subject GetSubject(Object value) {
        if (value != null) {
            Boolean byID = value instanceof Integer;
            for (Subject item : Subject()) {
                if (byID) {
                    if (item.Id == Integer.parseInt(value.toString())) {
                        return item.Clone();
                    }
                } else if (item.EName.equalsIgnoreCase(value.toString()) || item.CName.equalsIgnoreCase(value.toString())) {
                    return item.Clone();
                }
            }
        }
        return null;
    }

    public static Grade GetGrade(Object value) {
        if (value != null) {
            Boolean byID = value instanceof Integer;
            for (Grade item : Grade()) {
                if (byID) {
                    if (item.Id == Integer.parseInt(value.toString())) {
                        return item;
                    }
                } else if (item.Name.equalsIgnoreCase(value.toString())) {
                    return item;
                }
            }
            // Index 1 here is grade ID 1, since index 0 holds the ID 0 entry; unmatched and null
            // values both fall back to it.
            return Grade().get(1);
        } else {
            return Grade().get(1);
        }
    }

}
