/*
 * Loads HTML page templates from the app's assets into one string-array field per page. Each
 * HLayout/ file is read whole as UTF-8 and split on the character U+3AB2 into fragments. Fragments
 * equal to #res or #字体大小 are replaced by the asset base URL or the stored web font size. The
 * constructor fills every field, and Reload reads them all again, picking up the current font
 * size.
 */
package zennelix.app.bill;

import android.app.Application;
import android.content.res.AssetManager;

import java.io.InputStream;

import zennelix.app.entity.SPLite;

import org.apache.http.util.EncodingUtils;

//#界面HTML布局读取类
public class HLayout {
	/**
	 * Substituted for #res fragments so templates can reference other assets by this file URL.
	 */
	public static final String ThisPath = "file:///android_asset/HLayout";
	Application context;
	AssetManager am;

	public HLayout(Application context) {
		this.context = context;
		// am must be set before init, which opens every template through it.
		am = this.context.getAssets();
		init();
	}

	public void Reload() {
		init();
	}

	void init() {
		// #我的报错
		Report = ReaderLayout("Report");
		// #本地报错
		ReportLocal = ReaderLayout("ReportLocal");
		// #浏览，收藏题目
		Ques = ReaderLayout("Ques");
		// #本地,云组卷
		QuesLocal = ReaderLayout("QuesLocal");
		// #所有题目  同步题目，所有已做  知识练习 错题练习 收藏练习 历史练习
		VQues = ReaderLayout("VQues");
		// #题库->筛选过滤
		QSearch = ReaderLayout("QSearch");
		// #考试题布局
		ExamPage = ReaderLayout("ExamPage");
		// #考试页设置Title
		ExamTitle = ReaderLayout("ExamTitle");
		// #求真别名，画图等的内容
		ExamShow = ReaderLayout("ExamShow");
		// #在知识点练习中显示
		CEQList = ReaderLayout("CEQList");
		// #我的题目，错误记录，收藏记录，知识练习通用
		AQBody = ReaderLayout("AQBody");
		// #题目体JS
		Print = ReaderLayout("Print");
		// #知识点主页面
		Knowledge = ReaderLayout("Knowledge");
		// #组卷系统专用
		PaperEdit = ReaderLayout("PaperEdit");
		PaperShow = ReaderLayout("PaperShow");

		// #游客专用
		VisitorQues = ReaderLayout("VisitorQues");
		VisitorReport = ReaderLayout("VisitorReport");
		VisitorVQues = ReaderLayout("VisitorVQues");

		// #我的笔记
		QNotes = ReaderLayout("QNotes");
	}

	String[] ReaderLayout(String FileName) {
		// Starts empty so a missing or unreadable asset yields a zero-length array, not null; the
		// exception is only logged.
		String[] layout = new String[0];
		InputStream is;
		try {
			is = am.open("HLayout/" + FileName + ".html");
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			String s = EncodingUtils.getString(buffer, "utf-8");
			// A template with n separators gives n+1 fragments, e.g. "a", "#res", "b" from two
			// separators, after which the middle one is replaced.
			layout = s.split("\u3ab2");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 替换占位符：资源路径与网页字体大小
		for (int i = 0; i < layout.length; i++) {
			// Only exact matches are replaced; other fragments starting with # are kept as is.
			if (layout[i].startsWith("#")) {
				if (layout[i].equals("#res"))
					layout[i] = ThisPath;
				if (layout[i].equals("#字体大小"))
					layout[i] = new SPLite(context).getWebFontSize();
			}
		}
		return layout;
	}

	/**
	 * Field initializers run before the constructor body, so init's assignments are not
	 * overwritten, and every field is non-null from the start.
	 */
	public String[] Report = new String[0];
	public String[] ReportLocal = new String[0];
	public String[] Ques = new String[0];
	public String[] QuesLocal = new String[0];
	public String[] VQues = new String[0];
	public String[] QSearch = new String[0];
	public String[] ExamPage = new String[0];
	public String[] ExamTitle = new String[0];
	public String[] ExamShow = new String[0];
	public String[] CEQList = new String[0];
	public String[] AQBody = new String[0];
	public String[] Print = new String[0];
	public String[] Knowledge = new String[0];
	public String[] PaperEdit = new String[0];
	public String[] PaperShow = new String[0];
	public String[] VisitorQues = new String[0];
	public String[] VisitorReport = new String[0];
	public String[] VisitorVQues = new String[0];
	public String[] QNotes = new String[0];
}
