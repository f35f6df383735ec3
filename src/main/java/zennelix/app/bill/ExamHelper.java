/*
 * Builds exam URL strings: each method parses the base string s into an ExamArgs, writes the exam
 * type and parameters into its fields and returns ea.toString(). The book and point variants share
 * GetExamUrl, differing only in the type constant.
 */
package zennelix.app.bill;

import zennelix.app.entity.ExamArgs;

public class ExamHelper {
	// 问题解析考试参数设置辅助类
	public static final int ExamType_Book = 1;// 按课本试题
	public static final int ExamType_Point = 2;// 按考点试题

	public static final int ExamType_Paper = 5;// 按试卷试题
	public static final int ExamType_Report = 4;// 报错
	public static final int ExamType_Ques = 3;

	public static final int Difficulty_Undefined = 0;// 不限
	public static final int Difficulty_Normal = 1;// 简单
	public static final int Difficulty_Medium = 2;// 中等
	public static final int Difficulty_Hard = 3;// 困难

	// #报错url
	public static String GetReportUrl(String s, String ID) {
		ExamArgs ea = new ExamArgs(s);
		// The literal 4 equals ExamType_Report; += combines it with the tp parsed from s rather
		// than replacing it.
		ea.tp += 4;
		ea.p1 = ID;
		return ea.toString();
	}

	// #某一题的url
	public static String GetQuesUrl(String s, String ID) {
		ExamArgs ea = new ExamArgs(s);
		ea.tp += 3;
		ea.p1 = ID;
		return ea.toString();
	}

	public static String GetBookUrl(String s, String cID, String bID,
			String gID, String uA, String uB, String sl, int dg, Boolean sc,
			Boolean gc, Boolean rc, Boolean yc, Boolean ec, Boolean er) {
		return GetExamUrl(s, ExamType_Book, cID, bID, gID, uA, uB, sl, dg, sc,
				gc, rc, yc, ec, er);
	}

	public static String GetPointUrl(String s, String cID, String bID,
			String gID, String kA, String kB, String sl, int dg, Boolean sc,
			Boolean gc, Boolean rc, Boolean yc, Boolean ec, Boolean er) {
		return GetExamUrl(s, ExamType_Point, cID, bID, gID, kA, kB, sl, dg, sc,
				gc, rc, yc, ec, er);
	}

	/**
	 * lA and lB receive the unit range from GetBookUrl or the point range from GetPointUrl.
	 */
	static String GetExamUrl(String s, int tp, String cID, String bID,
			String gID, String lA, String lB, String sl, int dg, Boolean sc,
			Boolean gc, Boolean rc, Boolean yc, Boolean ec, Boolean er) {
		ExamArgs ea = new ExamArgs(s);
		ea.tp += tp;
		ea.p1 = cID;
		ea.p2 = bID;
		ea.p3 = gID;
		ea.q1 = lA;
		ea.q2 = lB;
		ea.q3 = sl;
		ea.dg += dg;
		// A Boolean can only be compounded onto a String, so sc through er are string fields and
		// each flag is appended as "true", "false" or "null".
		ea.sc += sc;
		ea.gc += gc;
		ea.rc += rc;
		ea.yc += yc;
		ea.ec += ec;
		ea.er += er;
		return ea.toString();
	}
}
