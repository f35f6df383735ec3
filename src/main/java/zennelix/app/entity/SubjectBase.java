/*
 * Serves fixed lookup tables for school stages, grades, subjects, terms, question difficulty,
 * question types and recent years. Each table is built lazily into a static field on first use and
 * rebuilt only when that field is null or empty. Subject IDs carry the stage in their tens digit
 * (1x, 2x, 3x) and grade IDs run 1 to 12. The cross-mapping methods rely on these ranges and on
 * the list order of Grade(). Each *Adapter method turns a table into KeyVString pairs of ID and
 * label.
 */
package zennelix.app.entity;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SubjectBase {

    /**
     * Builds a fresh list of the three stage codes and their labels on every call; nothing is
     * cached.
     */
    public static List<KeyVString<Integer>> PJHC() {
        List<KeyVString<Integer>> rv = new ArrayList<>();
        rv.add(new KeyVString<Integer>(1, "小学"));
        rv.add(new KeyVString<Integer>(2, "初中"));
        rv.add(new KeyVString<Integer>(3, "高中"));
        return rv;
    }

    //1=小学 2=初中 3=高中 -1=未知科目
    public static Integer PJHC(int subjectID) {
        // -1 stays the result when the ID is not in the subject catalogue. Example: 25 exists and
        // is below 30, giving 2; 24 is absent, giving -1.
        Integer result = -1;
        // The int is boxed to Integer, so GetSubject matches by ID rather than by name.
        if (SubjectBase.GetSubject(subjectID) != null) {
            if (subjectID < 20) {
                result = 1;
            } else if (subjectID < 30) {
                result = 2;
            } else {
                result = 3;
            }
        }
        return result;
    }

    public static Integer PJHCByGrade(int gradeID) {
        // Grades 1–6 map to stage 1, 7–9 to stage 2 and 10–12 to stage 3; any other value,
        // including 0, leaves -1.
        Integer rv = -1;
        switch (gradeID) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                rv = 1;
                break;
            case 7:
            case 8:
            case 9:
                rv = 2;
                break;
            case 10:
            case 11:
            case 12:
                rv = 3;
                break;
        }
        return rv;
    }

    /**
     * Lazily built cache of the subject catalogue, shared by every subject lookup in this class.
     */
    static List<Subject> subject;

    public static List<Subject> Subject() {
        // Rebuilt when null or empty. IDs 24 and 34 are absent, so lookups for them return null.
        if (subject == null || subject.size() < 1) {
            subject = new ArrayList<>();
            subject.add(new Subject(10, "math3", "小学数学"));
            subject.add(new Subject(20, "math", "初中数学"));
            subject.add(new Subject(21, "physics", "初中物理"));
            subject.add(new Subject(22, "chemistry", "初中化学"));
            subject.add(new Subject(23, "bio", "初中生物"));
            subject.add(new Subject(25, "geography", "初中地理"));
            subject.add(new Subject(26, "chinese", "初中语文"));
            subject.add(new Subject(27, "english", "初中英语"));
            subject.add(new Subject(28, "politics", "初中政治"));
            subject.add(new Subject(29, "history", "初中历史"));
            subject.add(new Subject(30, "math2", "高中数学"));
            subject.add(new Subject(31, "physics2", "高中物理"));
            subject.add(new Subject(32, "chemistry2", "高中化学"));
            subject.add(new Subject(33, "bio2", "高中生物"));
            subject.add(new Subject(35, "geography2", "高中地理"));
            subject.add(new Subject(36, "chinese2", "高中语文"));
            subject.add(new Subject(37, "english2", "高中英语"));
            subject.add(new Subject(38, "politics2", "高中政治"));
            subject.add(new Subject(39, "history2", "高中历史"));
        }
        return subject;
    }

    //1=小学 2=初中 3=高中
    public static List<Subject> SubjectByPJHC(int pjhc) {
        // Each stage is resolved through its top grade (6, 9 or 12); any other stage code returns
        // an empty list.
        List<Subject> rv = new ArrayList<>();
        switch (pjhc) {
            case 1:
                rv = SubjectByGrade(6);
                break;
            case 2:
                rv = SubjectByGrade(9);
                break;
            case 3:
                rv = SubjectByGrade(12);
                break;
        }
        return rv;
    }

    //grade to subject multi
    public static List<Subject> SubjectByGrade(int gid) {
        List<Subject> rv = new ArrayList<>();
        // GetGrade falls back to a default grade instead of returning null, so this check passes
        // for any ID. An ID such as 99 then reaches no branch and yields an empty list, while 0 or
        // a negative ID takes the first branch.
        if (GetGrade(gid) != null) {
            // Ensures the subject cache is built before the individual lookups below.
            Subject();
            if (gid < 7) {
                // Each entry is a fresh clone from GetSubject. The per-stage ID lists here are
                // separate from Subject(), so a subject added there is not returned by this method
                // unless it is also listed here.
                rv.add(GetSubject(10));
            } else if (gid < 10) {
                rv.add(GetSubject(20));
                rv.add(GetSubject(21));
                rv.add(GetSubject(22));
                rv.add(GetSubject(23));
                rv.add(GetSubject(25));
                rv.add(GetSubject(26));
                rv.add(GetSubject(27));
                rv.add(GetSubject(28));
                rv.add(GetSubject(29));
            } else if (gid < 13) {
                rv.add(GetSubject(30));
                rv.add(GetSubject(31));
                rv.add(GetSubject(32));
                rv.add(GetSubject(33));
                rv.add(GetSubject(35));
                rv.add(GetSubject(36));
                rv.add(GetSubject(37));
                rv.add(GetSubject(38));
                rv.add(GetSubject(39));
            }
        }
        return rv;
    }

    public static Subject GetSubject(Object value) {
        if (value != null) {
            // Only an Integer selects ID matching. Any other type, such as a Long or a String of
            // digits, is compared through toString against EName or CName ignoring case, so "10"
            // finds nothing.
            Boolean byID = value instanceof Integer;
            for (Subject item : Subject()) {
                if (byID) {
                    if (item.Id == Integer.parseInt(value.toString())) {
                        // A clone is returned so changes made by the caller do not reach the
                        // cached catalogue.
                        return item.Clone();
                    }
                } else if (item.EName.equalsIgnoreCase(value.toString()) || item.CName.equalsIgnoreCase(value.toString())) {
                    return item.Clone();
                }
            }
        }
        return null;
    }

    /**
     * Cached ID/CName pairs, in catalogue order.
     */
    static List<KeyVString<Integer>> subjectADP;

    public static List<KeyVString<Integer>> SubjectAdapter() {
        if (subjectADP == null || subjectADP.size() < 1) {
            subjectADP = new ArrayList<KeyVString<Integer>>();
            for (Subject item : Subject()) {
                subjectADP.add(new KeyVString<Integer>(item.Id, item.CName));
            }
        }
        return subjectADP;
    }

    static List<Grade> grade;

    /**
     * GradeBySubject indexes this list by position, so index k must hold grade ID k+1; reordering
     * the entries changes which grades it returns.
     */
    public static List<Grade> Grade() {
        if (grade == null || grade.size() < 1) {
            grade = new ArrayList<Grade>();
            grade.add(new Grade(1, "一年级"));
            grade.add(new Grade(2, "二年级"));
            grade.add(new Grade(3, "三年级"));
            grade.add(new Grade(4, "四年级"));
            grade.add(new Grade(5, "五年级"));
            grade.add(new Grade(6, "六年级"));
            grade.add(new Grade(7, "七年级"));
            grade.add(new Grade(8, "八年级"));
            grade.add(new Grade(9, "九年级"));
            grade.add(new Grade(10, "高一"));
            grade.add(new Grade(11, "高二"));
            grade.add(new Grade(12, "高三"));
        }
        return grade;
    }

    static List<KeyVString<Integer>> gradeADP;

    public static List<KeyVString<Integer>> GradeAdapter() {
        // A new list is assigned before the check, so the condition always holds and the pairs are
        // rebuilt from grade on every call.
        gradeADP = new ArrayList<>();
        if (gradeADP == null || gradeADP.size() < 1) {
            // Called to fill the static grade field, which the loop then reads directly.
            SubjectBase.Grade();
            for (Grade item : grade) {
                gradeADP.add(new KeyVString<Integer>(item.Id, item.Name));
            }
        }
        return gradeADP;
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
            // An unmatched value falls back to index 1, the grade with ID 2, rather than returning
            // null; null input gets the same fallback below.
            return Grade().get(1);
        } else {
            return Grade().get(1);
        }
    }

    public static List<Grade> GradeBySubject(Object subNameOrID) {
        List<Grade> rv = new ArrayList<>();
        // -1 is kept for types other than String and Integer and for unknown names, which makes
        // the result an empty list.
        int sid = -1;
        if (subNameOrID instanceof String) {
            Subject found = GetSubject(subNameOrID.toString());
            sid = found == null ? -1 : found.Id;
        } else if (subNameOrID instanceof Integer) {
            sid = Integer.parseInt(subNameOrID.toString());
        }
        if (GetSubject(sid) != null) {
            // Makes sure the static grade list exists before it is indexed below.
            Grade();
            // Positions depend on Grade() order: stage 1 subjects get indices 0–5 (grades 1–6),
            // stage 2 indices 6–8, stage 3 indices 9–11. Example: "physics" resolves to 21 and
            // returns grades 7, 8 and 9.
            if (sid < 20) {
                rv.add(grade.get(0));
                rv.add(grade.get(1));
                rv.add(grade.get(2));
                rv.add(grade.get(3));
                rv.add(grade.get(4));
                rv.add(grade.get(5));
            } else if (sid < 30) {
                rv.add(grade.get(6));
                rv.add(grade.get(7));
                rv.add(grade.get(8));
            } else if (sid < 40) {
                rv.add(grade.get(9));
                rv.add(grade.get(10));
                rv.add(grade.get(11));
            }
        }
        return rv;
    }

    public static List<KeyVString<Integer>> GradeBySubjectAdapter(Object subNameOrID) {
        List<KeyVString<Integer>> rv = new ArrayList<>();
        for (Grade item : GradeBySubject(subNameOrID)) {
            rv.add(new KeyVString<Integer>(item.Id, item.Name));
        }
        return rv;
    }

    static SparseArray<String> term;

    public static SparseArray<String> Term() {
        if (term == null || term.size() < 1) {
            term = new SparseArray<>();
            term.put(1, "上学期");
            term.put(2, "下学期");
        }
        return term;
    }

    static List<KeyVString<Integer>> termADP;

    public static List<KeyVString<Integer>> TermAdapter() {
        if (termADP == null || termADP.size() < 1) {
            SubjectBase.Term();
            termADP = new ArrayList<>();
            // SparseArray keeps its keys sorted ascending, so keyAt walks the terms as 1 then 2.
            for (int i = 0; i < term.size(); i++) {
                int key = term.keyAt(i);
                termADP.add(new KeyVString<Integer>(key, term.get(key)));
            }
        }
        return termADP;
    }

    static SparseArray<String> qdegree;

    public static SparseArray<String> QuesDegree() {
        if (qdegree == null || qdegree.size() < 1) {
            qdegree = new SparseArray<>();
            qdegree.put(1, "基础题");
            qdegree.put(2, "中档题");
            qdegree.put(3, "难题");
        }
        return qdegree;
    }

    static List<KeyVString<Integer>> qdgADP;

    public static List<KeyVString<Integer>> QuesDegreeAdapter() {
        if (qdgADP == null || qdgADP.size() < 1) {
            SubjectBase.QuesDegree();
            qdgADP = new ArrayList<>();
            // Keys come out ascending, giving difficulties in the order 1, 2, 3.
            for (int i = 0; i < qdegree.size(); i++) {
                int key = qdegree.keyAt(i);
                qdgADP.add(new KeyVString<Integer>(key, qdegree.get(key)));
            }
        }
        return qdgADP;
    }

    /**
     * Returns a new list with a caller-supplied entry at index 0, ahead of the cached
     * difficulties, and leaves the cache unchanged.
     */
    public static List<KeyVString<Integer>> QuesDegreeAdapter(int key, String name) {
        List<KeyVString<Integer>> rv = new ArrayList<>();
        rv.addAll(QuesDegreeAdapter());
        rv.add(0, new KeyVString<Integer>(key, name));
        return rv;
    }

    static SparseArray<String> qtype;

    public static SparseArray<String> QuesType() {
        if (qtype == null || qtype.size() < 1) {
            qtype = new SparseArray<>();
            qtype.put(1, "选择题");
            qtype.put(2, "填空题");
            qtype.put(9, "解答题");
        }
        return qtype;
    }

    static List<KeyVString<Integer>> qtypeADP;

    public static List<KeyVString<Integer>> QuesTypeAdapter() {
        if (qtypeADP == null || qtypeADP.size() < 1) {
            SubjectBase.QuesType();
            qtypeADP = new ArrayList<>();
            // Keys come out ascending, so the order is 1, 2, 9 regardless of insertion order.
            for (int i = 0; i < qtype.size(); i++) {
                int key = qtype.keyAt(i);
                qtypeADP.add(new KeyVString<Integer>(key, qtype.get(key)));
            }
        }
        return qtypeADP;
    }

    /**
     * Same prepend pattern as QuesDegreeAdapter(int, String), applied to the question types.
     */
    public static List<KeyVString<Integer>> QuesTypeAdapter(int key, String name) {
        List<KeyVString<Integer>> rv = new ArrayList<>();
        rv.addAll(QuesTypeAdapter());
        rv.add(0, new KeyVString<Integer>(key, name));
        return rv;
    }

    static SparseArray<String> year;

    public static SparseArray<String> Year() {
        if (year == null || year.size() < 1) {

            // The current year is read only when the table is first built; because the table is
            // cached, it is not refreshed later in the same process.
            Integer maxY = Calendar.getInstance().get(Calendar.YEAR);
            year = new SparseArray<>();
            // Covers maxY down to maxY - 13, fourteen entries, each labelled with the year as
            // text.
            for (int i = maxY; maxY - 14 < i; i--) {
                year.put(i, i + "");
            }
        }
        return year;
    }

    static List<KeyVString<Integer>> yearADP;

    public static List<KeyVString<Integer>> YearAdapter() {
        if (yearADP == null || yearADP.size() < 1) {
            SubjectBase.Year();
            yearADP = new ArrayList<>();
            // SparseArray stores the years ascending, so walking from the last index down lists
            // the newest year first.
            for (int i = year.size() - 1; -1 < i; i--) {
                int key = year.keyAt(i);
                yearADP.add(new KeyVString<Integer>(key, year.get(key)));
            }
        }
        return yearADP;
    }
}
