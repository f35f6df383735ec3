package zennelix.app.bill;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;

import zennelix.app.datebase.DTraces;
import zennelix.app.entity.KeyVString;
import zennelix.app.entity.Notes;
import zennelix.app.entity.Ques;
import zennelix.app.entity.Report;
import zennelix.app.entity.SubjectBase;
import zennelix.app.entity.Traces;
import zennelix.app.entity.UserComment;
import zennelix.app.util.DateHelper;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.user.PaperBean;
import zennelix.app.ystudy.user.Review;

public class HtmlBuilder {
	/**
	 * 把图片的 src 指向本地缓存的题图，未缓存的用占位图并记录 md5 以便之后加载
	 */
	public static String HtmlParser(String html, boolean copyQuesPic) {
		// Going by the src-stripping call further down, which passes an empty replacement second
		// and a regex last, Regex.Replace takes (input, replacement, pattern). So this swaps
		// remote part-image URLs for the bundled asset folder.
		html = Regex.Replace(html, "file:///android_asset/HLayout/res/Part/",
				"http://img.question-bank.example/images/part/");
		List<String> list = Regex.SplitEX(html, "<img[^<>]+?>");
		if (list.size() < 1)
			return html;
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (!s.startsWith("\u3a6d")) {
				sb.append(s);
				continue;
			}
			// The tag is normalised first: spaces around "=" in src are collapsed to "src=". It is
			// then cut again so that the src attribute becomes its own marked piece, and the rest
			// of the tag is copied around it.
			for (String t : Regex.SplitEX(
					Regex.Replace(
							Regex.Replace(s.substring(1), "src=", "src\\s*=\\s*"),
							" />", "$/?>"), "(src=['\"]?[^'\"]+['\"]?)|(src=[^\\s]+)")) {
				if (!t.startsWith("\u3a6d")) {
					sb.append(t);
					continue;
				}
				String src = Regex.Replace(t.substring(1), "",
						"(^src=['\"]?)|['\"]?$");
				// Sources that are already file: URLs are written back unchanged, without a
				// placeholder, md5 or click handler.
				if (Regex.IsMatch(src, "^file")) {
					sb.append(t.substring(1));
					continue;
				}
				String md5 = "";
				// The cache key is the short MD5 of the lower-cased URL, so URLs that differ only
				// in letter case share one cached image. If hashing throws, nothing is appended
				// for this src, so the tag loses its source.
				try {
					md5 = StringHelper.MD5Short(src.toLowerCase(Locale.US));
				} catch (Exception e) {
					continue;
				}
				// A non-empty result is used as the local file path. An empty result means the
				// image is not cached, and the placeholder branch below runs.
				String tstr = Helper.QuesImageExists(md5, copyQuesPic);
				if (tstr.length() > 0)
					sb.append("src=\"file://" + tstr + "\"");
				else {
					// The snap.png placeholder carries md5 so the page can request the real image
					// later. cqp="1" records that copyQuesPic was set.
					sb.append("src=\"file:///android_asset/HLayout/res/img/snap.png\"");
					sb.append(" md5=\"" + md5 + "\"");
					if (copyQuesPic) {
						sb.append(" cqp=\"1\"");
					}
				}
				// The original URL is always kept in bsrc, and a tap handler is attached, whether
				// the image resolved locally or not.
				sb.append(" bsrc=\"" + src + "\"");
				sb.append(" onclick=\"ViewQuesPic(arguments,this)\"");
			}
		}
		return sb.toString();
	}

	/**
	 * Puts the ViewQuesPic tap handler on every img tag that has no onclick yet. It uses the same
	 * URL swap and tag split as HtmlParser.
	 */
	public static String ImgAddClickEvent(String html) {
		html = Regex.Replace(html, "file:///android_asset/HLayout/res/Part/",
				"http://img.question-bank.example/images/part/");
		List<String> list = Regex.SplitEX(html, "<img[^<>]+?>");
		if (list.size() < 1)
			return html;
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (!s.startsWith("\u3a6d")) {
				sb.append(s);
				continue;
			}
			String tstr = s.substring(1);
			// A tag that already has an onclick is appended as the whole piece s, not the stripped
			// tstr.
			if (Regex.IsMatch(tstr, "onclick\\s*=\\s*")) {
				sb.append(s);
				continue;
			}
			// With the (input, replacement, pattern) order, this turns each "<img " into "<img
			// onclick=...ViewQuesPic(arguments,this)\" ".
			tstr = Regex.Replace(tstr,
					"<img onclick=\"ViewQuesPic(arguments,this)\" ", "<img ");
			sb.append(tstr);
		}
		return sb.toString();
	}

	/**
	 * Fills a simplified question view. Keys not listed here, and "#选择题" on non-choice questions,
	 * add nothing to the output.
	 */
	public static String VQuesHtml(String[] template, Ques quiz) {
		StringBuilder sb = new StringBuilder();
		for (String item : template) {
			if (!item.startsWith("#")) {
				sb.append(item);
				continue;
			}
			if (item.equals("#ID")) {
				sb.append(quiz.QID.toString());
			} else if (item.equals("#学科")) {
				sb.append(quiz.Subject.EName);
			} else if (item.equals("#题干")) {
				sb.append(quiz.Label + quiz.Content);
			} else if (item.equals("#选择题") && quiz.QT_Is_Choice()) {
				sb.append("<div class='pt2'>");
				sb.append(OptionsHtml(quiz.Options, null));
				sb.append("</div>");
			} else if (item.equals("#优点")) {
				sb.append(quiz.Point);
			}
		}
		return sb.toString();
	}

	public static String QuesHtml(String[] template, Ques quiz, String notes) {
		return QuesHtml(template, quiz, notes, false);
	}

	/**
	 * Fills a full question template. With isExam set, choices become a table that marks the
	 * correct and chosen options instead of the plain OptionsHtml layout.
	 */
	public static String QuesHtml(String[] template, Ques quiz, String notes,
			boolean isExam) {
		StringBuilder sb = new StringBuilder(16384);
		for (String item : template) {
			if (!item.startsWith("#")) {
				sb.append(item);
				continue;
			}
			if (item.equals("#ID")) {
				sb.append(quiz.QID.toString());
			} else if (item.equals("#学科")) {
				sb.append(quiz.Subject.EName);
			} else if (item.equals("#听力")
					&& quiz.Subject.EName.indexOf("english") != -1) {
				if (!TextUtils.isEmpty(quiz.EnglishVoice)) {
					sb.append("<img  onclick=\"PlayEnglishVoice(this,'"
							+ quiz.EnglishVoice
							+ "')\" width='18' height='17' src=\"file:///android_asset/HLayout/res/img/pronunciation_prohibit.png\"/>");
				}
			} else if (item.equals("#题干")) {
				String c = quiz.Label + quiz.Content;
				// For choice questions, the empty full-width blank "（ ）" in the stem is replaced
				// with the answer letter wrapped in opsed.
				if (quiz.QT_Is_Choice()) {
					c = Regex.Replace(c, "（　<opsed class='answerop'>"
							+ quiz.OptionsAnswerLetter()
							+ "</opsed>　）", "（\\s*）");
				}
				sb.append(c);
			} else if (item.equals("#选择题") && quiz.QT_Is_Choice()) {
				if (!isExam) {
					sb.append("<div class='pt2'>");
					sb.append(OptionsHtml(quiz.Options, null));
					sb.append("</div>");
				} else {
					int i = 0;
					char opc = 'A';
					sb.append("<div class='pt2'>");
					sb.append("<table class='quesborder' style='width:100%'>");
					sb.append("<colgroup>");
					sb.append("<col style='width:40px;text-align:center;vertical-align:top;' />");
					sb.append("<col style='text-align:left;vertical-align:top' />");
					sb.append("</colgroup>");
					sb.append("<tbody>");
					for (String op : quiz.Options) {
						String style = "";
						// The style name encodes three things: m or s for multi- or single-answer
						// questions, then c for a correct option, w for an option the user chose
						// that is wrong, and n otherwise. With Answers ["1"] and UserAnswers
						// ["2"], B gets exam_optionsc, C gets exam_optionsw, and A and D get
						// exam_optionsn.
						if (quiz.Answers.size() > 1) {
							style = "exam_optionmn";
						} else {
							style = "exam_optionsn";
						}
						// Answers and UserAnswers hold zero-based option indexes as strings, so
						// index i is compared as its text. opc advances in step with i from 'A'.
						if (quiz.Answers.contains(Integer.toString(i))) {
							if (quiz.Answers.size() > 1) {
								style = "exam_optionmc";
							} else {
								style = "exam_optionsc";
							}
						} else if (quiz.UserAnswers.contains(Integer
								.toString(i))) {
							if (quiz.Answers.size() > 1) {
								style = "exam_optionmw";
							} else {
								style = "exam_optionsw";
							}
						}
						sb.append("<tr>");
						sb.append("<td><div class='" + style + "'>" + opc
								+ "</div></td>");
						sb.append("<td>" + op + "</td>");
						sb.append("</tr>");

						i++;
						opc++;
					}

					sb.append("</tbody>");
					sb.append("</table>");
					sb.append("</div>");
				}
			} else if (item.equals("#考点")) {
				// Each PointsArray entry is used as {id, display text}. The links are joined with
				// a full-width semicolon, and a trailing &nbsp; keeps the cell non-empty when
				// there are no points.
				for (int i = 0; i < quiz.PointsArray().size(); i++) {
					String[] pobj = quiz.PointsArray().get(i);
					if (i > 0)
						sb.append("；");
					sb.append("<a href='javascript:void(0)' onclick=\"ShowKnowledge('"
							+ pobj[0]
							+ "','"
							+ quiz.Subject.EName
							+ "',"
							+ quiz.Cate + ")\">" + pobj[1] + "</a>");
				}
				sb.append("&nbsp;");
			} else if (item.equals("#专题")) {
				// Only the display text of the first topic is shown. With no topics, &nbsp; is
				// written.
				if (quiz.TopicsArray().isEmpty()) {
					sb.append("&nbsp;");
				} else {
					sb.append(quiz.TopicsArray().get(0)[1]);
				}
			} else if (item.equals("#分析")) {
				sb.append(quiz.Analyse);
			} else if (item.equals("#解答")) {
				sb.append(quiz.Method);
			} else if (item.equals("#点评")) {
				sb.append(quiz.Discuss);
			} else if (item.equals("#答题")) {
				sb.append(quiz.Teacher);
			} else if (item.equals("#答案")) {
				for (String answer : quiz.Answers) {
					sb.append("<answer>" + answer + "</answer>");
				}
			} else if (item.equals("#笔记标题")) {
				if (StringHelper.IsEmpty(notes) || notes.equals("\u3a6d")) {
					sb.append("添加笔记");
				} else {
					sb.append("编辑笔记");
				}
			} else if (item.equals("#笔记")) {
				if (StringHelper.IsEmpty(notes) || notes.equals("\u3a6d")) {
					sb.append("");
				} else {
					sb.append(notes);
				}
			} else if (item.equals("#收藏次数")) {
				sb.append(quiz.FavoriteNum);
			} else if (item.equals("#组卷次数")) {
				sb.append(quiz.ZuJuanNum);
			} else if (item.equals("#真题次数")) {
				sb.append(quiz.ZhenTiNum);
			} else if (item.equals("#难度系数")) {
				sb.append(quiz.DegreeStarHtml());
			} else if (item.equals("#待加载标示")) {
				sb.append("\u3a6d");
			}
		}
		return sb.toString();
	}

	/**
	 * Builds the option table. select holds the chosen option indexes as strings, and each chosen
	 * option gets the opsed class. Null or empty options give "".
	 */
	public static String OptionsHtml(List<String> options,
			List<String> select) {
		if (options == null || options.size() < 1)
			return "";
		if (select == null) {
			select = new ArrayList<String>();
		}
		int i = 0;
		int legth = 0;
		List<String[]> ops = new ArrayList<String[]>();
		// Letters run only A to H, so at most eight options are supported. A ninth would index
		// past this array.
		String[] opLetter = new String[] { "A、", "B、", "C、", "D、", "E、", "F、",
				"G、", "H、" };
		StringBuilder sb = new StringBuilder();
		sb.append("<table style='width: 100%;'>");
		for (String p : options) {
			legth += p.length();
			// i is incremented as the letter is taken, so the matching check uses i - 1 to mean
			// this option's index.
			String[] tops = new String[] { opLetter[i++], "", p };

			for (String sv : select) {
				if (sv.equals(i - 1 + "")) {
					tops[1] = "opsed";
				}
			}
			ops.add(tops);
		}
		// The layout is chosen by the total text length of all options. Under 10 puts every option
		// in one row. Under 20 puts two per row. Anything longer gives one option per row, wrapped
		// in measure classes. Four options of length 4 total 16, which gives A B / C D.
		if (legth < 10) {
			// 长度小于10
			sb.append("<tbody><tr>");
			for (String[] p : ops) {
				sb.append("<td class='" + p[1] + "'>" + p[0] + p[2] + "</td>");
			}
			sb.append("</tr></tbody></table>");
		} else if (legth < 20) {
			// 两列
			i = 0;
			sb.append("<tbody><tr>");
			for (String[] p : ops) {
				sb.append("<td class='" + p[1] + "'>" + p[0] + p[2] + "</td>");
				// After every second cell the row is closed and a new one opened. An odd count
				// closes the last, half-filled row just below.
				if ((i + 1) % 2 == 0) {
					sb.append("</tr><tr>");
				}
				i++;
			}
			if (options.size() % 2 != 0) {
				sb.append("</tr>");
			}
			sb.append("</tbody></table>");
		} else {
			// 一列
			sb.append("<tbody class='measureRoot'>");
			for (String[] p : ops) {
				sb.append("<tr><td class='" + p[1] + "'><span class='whmeasure'>"
						+ p[0] + p[2] + "</span></td></tr>");
			}
			sb.append("</tbody></table>");
		}

		return sb.toString();
	}

	public static String QuesListHtml(List<Ques> list, int beginSN,
			boolean hasMenu, boolean bntDel, boolean canSwitch) {
		StringBuilder sb = new StringBuilder();
		String sques = "ShowQues('\u3ab2#QID\u3ab2','\u3ab2#学科E\u3ab2'"
				+ (canSwitch ? ",true" : "") + ")";
		String layout = "<div qid='\u3ab2#QID\u3ab2' class='quesborder' style='margin-bottom:1.6em'>"
				+ "<fieldset quespk='\u3ab2#QID\u3ab2' onclick=\""
				+ sques
				+ "\">"
				+ "<div class='pt1'><span class='qseq'>\u3ab2#序号\u3ab2．</span>\u3ab2#题干\u3ab2</div>"
				+ "\u3ab2#选择题\u3ab2"
				+ "<div class='answerbox'>\u3ab2#答案\u3ab2</div>"
				+ "<div class='quesxishu'>"
				+ "<label>收藏：<em>\u3ab2#收藏次数\u3ab2</em></label>"
				+ "<label>组卷：<em>\u3ab2#组卷次数\u3ab2</em></label>"
				+ "<label>真题：<em>\u3ab2#真题次数\u3ab2</em></label>"
				+ "<label>难度：\u3ab2#难度系数\u3ab2</label>"
				+ "</div>"
				+ "</fieldset>"
				+ "{menu}" + "</div>";
		// The menu is chosen once. bntDel wins over hasMenu, and {0} and {1} become the #QID and
		// #学科E keys so they are filled per question. The #DEL key has no branch, so it adds
		// nothing.
		if (bntDel) {
			layout = layout
					.replace(
							"{menu}",
							"<div class='pt8'><ul><li \u3ab2#DEL\u3ab2 onclick=\"QMAction('del','{0}','{1}',this)\">删除</li></ul></div>")
					.replace("{0}", "\u3ab2#QID\u3ab2").replace("{1}", "\u3ab2#学科E\u3ab2");
		} else if (hasMenu) {
			String qmenu = "<div class='pt8'><ul>"
					+ "<li \u3ab2#CK\u3ab2 onclick=\"" + sques + "\">解析</li>"
					+ "<li \u3ab2#SC\u3ab2 onclick=\"QMAction('fav','{0}','{1}',this)\">收藏</li>"
					+ "<li \u3ab2#ZJ\u3ab2 onclick=\"QMAction('paper','{0}','{1}',this)\">组卷</li>"
					+ "<li \u3ab2#XZ\u3ab2 onclick=\"QMAction('download','{0}','{1}',this)\">下载</li>"
					+ "<li \u3ab2#LX\u3ab2 onclick=\"QMAction('offline','{0}','{1}',this)\">离线</li>"
					+ "</ul></div>";
			qmenu = qmenu.replace("{0}", "\u3ab2#QID\u3ab2").replace("{1}", "\u3ab2#学科E\u3ab2");
			layout = layout.replace("{menu}", qmenu);
		} else {
			layout = layout.replace("{menu}", "");
		}

		// The trace is fetched per question. A null trace leaves every menu entry without the qmf
		// highlight.
		DTraces dtrace = new DTraces(Helper.Global().User.UserID);
		for (Ques q : list) {
			Traces trace = dtrace.Get(q.QID.toString(), Traces.Type_Ques);
			for (String t : layout.split("\u3ab2")) {
				if (!t.startsWith("#")) {
					sb.append(t);
					continue;
				}
				// When beginSN is 0 or less, the number is left blank. Otherwise beginSN counts on
				// across the list, so a start of 5 numbers three questions 5, 6 and 7.
				if (t.equals("#序号") && beginSN > 0) {
					sb.append(beginSN);
					beginSN++;
				} else if (t.equals("#题干")) {
					sb.append(q.Label + q.Content);
				} else if (t.equals("#选择题") && q.QT_Is_Choice()) {
					sb.append("<div class='pt2'>");
					sb.append(OptionsHtml(q.Options, null));
					sb.append("</div>");
				} else if (t.equals("#ID")) {
					sb.append(q.ID);
				} else if (t.equals("#QID")) {
					sb.append(q.QID.toString());
				} else if (t.equals("#学科E")) {
					sb.append(q.Subject.EName);
				} else if (t.equals("#答案")) {
					for (String answer : q.Answers) {
						sb.append("<answer>" + answer + "</answer>");
					}
				} else if (t.equals("#CK")) {
					// The CK, SC, ZJ, XZ and LX entries get class qmf when the matching trace
					// field (view, favourite, paper, download, offline) is non-empty.
					if (trace != null && trace.TView.length() > 0)
						sb.append("class='qmf'");
				} else if (t.equals("#SC")) {
					if (trace != null && trace.TFavorite.length() > 0)
						sb.append("class='qmf'");
				} else if (t.equals("#ZJ")) {
					if (trace != null && trace.T2Papers.length() > 0)
						sb.append("class='qmf'");
				} else if (t.equals("#XZ")) {
					if (trace != null && trace.TDownload.length() > 0)
						sb.append("class='qmf'");
				} else if (t.equals("#LX")) {
					if (trace != null && trace.TOffline.length() > 0)
						sb.append("class='qmf'");
				} else if (t.equals("#收藏次数")) {
					sb.append(q.FavoriteNum);
				} else if (t.equals("#组卷次数")) {
					sb.append(q.ZuJuanNum);
				} else if (t.equals("#真题次数")) {
					sb.append(q.ZhenTiNum);
				} else if (t.equals("#难度系数")) {
					sb.append(q.DegreeStarHtml());
				}
			}
		}
		return sb.toString();
	}

	public static String QuesListHtmlNew(List<Ques> list, int beginSN,
			boolean hasMenu, boolean bntDel, boolean canSwitch) {
		return QuesListHtmlNew(list, beginSN, hasMenu, bntDel, canSwitch, true);
	}

	/**
	 * Newer list layout. It adds an optional listening button and icon menus whose image names end
	 * in _on or _off. voice turns the listening button off even for English questions.
	 */
	public static String QuesListHtmlNew(List<Ques> list, int beginSN,
			boolean hasMenu, boolean bntDel, boolean canSwitch, boolean voice) {
		StringBuilder sb = new StringBuilder(32768);
		String sques = "ShowQues('\u3ab2#QID\u3ab2','\u3ab2#学科E\u3ab2'"
				+ (canSwitch ? ",true" : "") + ")";
		String layout = "<div qid='\u3ab2#QID\u3ab2' class='quesborder' >"
				+ "\u3ab2#听力\u3ab2"
				+ "<fieldset quespk='\u3ab2#QID\u3ab2' onclick=\""
				+ sques
				+ "\">"
				+ "<div class='pt1'><span class='qseq'>\u3ab2#序号\u3ab2．</span>\u3ab2#题干\u3ab2</div>"
				+ "\u3ab2#选择题\u3ab2"
				+ "<div class='answerbox'>\u3ab2#答案\u3ab2</div>"
				+ "<div class='quesxishu'>"
				+ "<label>收藏：<em>\u3ab2#收藏次数\u3ab2</em></label>"
				+ "<label>组卷：<em>\u3ab2#组卷次数\u3ab2</em></label>"
				+ "<label>真题：<em>\u3ab2#真题次数\u3ab2</em></label>"
				+ "<label>难度：\u3ab2#难度系数\u3ab2</label>"
				+ "</div>"
				+ "</fieldset>" + "{menu}" + "</div>";
		if (bntDel) {
			layout = layout
					.replace(
							"{menu}",
							"<div class='pt8'><ul><li>&nbsp;</li><li>&nbsp;</li><li \u3ab2#DEL\u3ab2 onclick=\"QMAction('del','{0}','{1}',this)\">"
									+ "<img src='file:///android_asset/HLayout/res/img/del_cx.png' width='16' height='14' align='absmiddle'>"
									+ "&nbsp;删除</li></ul></div>")
					.replace("{0}", "\u3ab2#QID\u3ab2").replace("{1}", "\u3ab2#学科E\u3ab2");
		} else if (hasMenu) {
			// Each menu item uses two keys. The long name (ShouCang, ZhuJuan, LiXian) gives the
			// qmf class. The short name (SC, ZJ, LX), placed inside the image path, picks
			// fav_on.png or fav_off.png and the like.
			String qmenu = "<div class='pt8'><ul>"
					+ "<li \u3ab2#ShouCang\u3ab2 onclick=\"QMAction('fav','{0}','{1}',this)\"><img src='file:///android_asset/HLayout/res/img/fav_\u3ab2#SC\u3ab2.png' width='16' height='14' align='absmiddle'>&nbsp;&nbsp;收藏</li>"
					+ "<li \u3ab2#ZhuJuan\u3ab2 onclick=\"QMAction('paper','{0}','{1}',this)\"><img src='file:///android_asset/HLayout/res/img/zujuan_\u3ab2#ZJ\u3ab2.png' width='16' height='14' align='absmiddle'>&nbsp;&nbsp;组卷</li>"
					+ "<li \u3ab2#LiXian\u3ab2 onclick=\"QMAction('offline','{0}','{1}',this)\"><img src='file:///android_asset/HLayout/res/img/offline_\u3ab2#LX\u3ab2.png' width='16' height='14' align='absmiddle'>&nbsp;&nbsp;离线</li>"
					+ "</ul></div>";
			qmenu = qmenu.replace("{0}", "\u3ab2#QID\u3ab2").replace("{1}", "\u3ab2#学科E\u3ab2");
			layout = layout.replace("{menu}", qmenu);
		} else {
			layout = layout.replace("{menu}", "");
		}

		DTraces dtrace = new DTraces(Helper.Global().User.UserID);
		for (Ques q : list) {
			Traces trace = dtrace.Get(q.QID.toString(), Traces.Type_Ques);
			for (String t : layout.split("\u3ab2")) {
				if (!t.startsWith("#")) {
					sb.append(t);
					continue;
				}
				// The listening button appears only when voice is set, the subject's EName
				// contains "english" and EnglishVoice is non-empty.
				if (t.equals("#听力")
						&& voice
						&& q.Subject.EName.indexOf("english") != -1) {
					if (!TextUtils.isEmpty(q.EnglishVoice)) {
						sb.append("<img onclick=\"PlayEnglishVoice(this,'"
								+ q.EnglishVoice
								+ "')\" width='18' height='17' src=\"file:///android_asset/HLayout/res/img/pronunciation_prohibit.png\"/>");
					}
				} else if (t.equals("#序号") && beginSN > 0) {
					sb.append(beginSN);
					beginSN++;
				} else if (t.equals("#题干")) {
					sb.append(q.Label + q.Content);
				} else if (t.equals("#选择题") && q.QT_Is_Choice()) {
					sb.append("<div class='pt2'>");
					sb.append(OptionsHtml(q.Options, null));
					sb.append("</div>");
				} else if (t.equals("#ID")) {
					sb.append(q.ID);
				} else if (t.equals("#QID")) {
					sb.append(q.QID.toString());
				} else if (t.equals("#学科E")) {
					sb.append(q.Subject.EName);
				} else if (t.equals("#答案")) {
					for (String answer : q.Answers) {
						sb.append("<answer>" + answer + "</answer>");
					}
				} else if (t.equals("#CK")) {
					if (trace != null && trace.TView.length() > 0)
						sb.append("class='qmf'");
				} else if (t.equals("#SC")) {
					if (trace != null && trace.TFavorite.length() > 0)
						sb.append("on");
					else
						sb.append("off");
				} else if (t.equals("#ShouCang")) {
					if (trace != null && trace.TFavorite.length() > 0)
						sb.append("class='qmf'");
				} else if (t.equals("#ZhuJuan")) {
					if (trace != null && trace.T2Papers.length() > 0)
						sb.append("class='qmf'");
				} else if (t.equals("#ZJ")) {
					if (trace != null && trace.T2Papers.length() > 0)
						sb.append("on");
					else
						sb.append("off");
				} else if (t.equals("#XZ")) {
					if (trace != null && trace.TDownload.length() > 0)
						sb.append("class='qmf'");
				} else if (t.equals("#LX")) {
					if (trace != null && trace.TOffline.length() > 0)
						sb.append("on");
					else
						sb.append("off");
				} else if (t.equals("#LiXian")) {
					if (trace != null && trace.TOffline.length() > 0)
						sb.append("class='qmf'");
				} else if (t.equals("#收藏次数")) {
					sb.append(q.FavoriteNum);
				} else if (t.equals("#组卷次数")) {
					sb.append(q.ZuJuanNum);
				} else if (t.equals("#真题次数")) {
					sb.append(q.ZhenTiNum);
				} else if (t.equals("#难度系数")) {
					sb.append(q.DegreeStarHtml());
				}
			}
			// A clearing div follows every question, so floated menu items do not run into the
			// next entry.
			sb.append("<div class=\"clear_ques\"></div>");
		}
		return sb.toString();
	}

	/**
	 * Lists notes in the question layout. With hasMenu, the menu area holds the note text and its
	 * pictures, and the action menu is dropped.
	 */
	public static String NotesListHtmlNew(List<Notes> list, int beginSN,
			boolean hasMenu, boolean bntDel, boolean canSwitch) {
		StringBuilder sb = new StringBuilder(32768);
		String sques = "ShowQues('\u3ab2#QID\u3ab2','\u3ab2#学科E\u3ab2'"
				+ (canSwitch ? ",true" : "") + ")";
		String layout = "<div qid='\u3ab2#QID\u3ab2' class='quesborder' >"
				+ "\u3ab2#听力\u3ab2"
				+ "<fieldset quespk='\u3ab2#QID\u3ab2' onclick=\""
				+ sques
				+ "\">"
				+ "<div class='pt1'><span class='qseq'>\u3ab2#序号\u3ab2．</span>\u3ab2#题干\u3ab2</div>"
				+ "\u3ab2#选择题\u3ab2"
				+ "<div class='answerbox'>\u3ab2#答案\u3ab2</div>"
				+ "</fieldset>" + "{menu}" + "</div>";
		if (bntDel) {
			layout = layout
					.replace(
							"{menu}",
							"<div class='pt8'><ul><li \u3ab2#DEL\u3ab2 onclick=\"QMAction('del','{0}','{1}',this)\">删除</li></ul></div>")
					.replace("{0}", "\u3ab2#QID\u3ab2").replace("{1}", "\u3ab2#学科E\u3ab2");
		} else if (hasMenu) {
			String qmenu = "\u3ab2#NoteContent\u3ab2"
					+ "<div class='pt6' style='border:0 none;padding-top:0px' id='nbody'>"
					+ "\u3ab2#NotePic\u3ab2" + "</div>";
			qmenu = qmenu.replace("{0}", "\u3ab2#QID\u3ab2").replace("{1}", "\u3ab2#学科E\u3ab2");
			layout = layout.replace("{menu}", qmenu);
		} else {
			layout = layout.replace("{menu}", "");
		}

		DTraces dtrace = new DTraces(Helper.Global().User.UserID);
		for (Notes q : list) {
			Traces trace = dtrace.Get(q.QID.toString(), Traces.Type_Ques);
			for (String t : layout.split("\u3ab2")) {
				if (!t.startsWith("#")) {
					sb.append(t);
					continue;
				}
				if (t.equals("#序号") && beginSN > 0) {
					sb.append(beginSN);
					beginSN++;
				} else if (t.equals("#题干")) {
					sb.append(q.Label + q.Content);
				} else if (t.equals("#选择题") && q.QT_Is_Choice()) {
					sb.append("<div class='pt2'>");
					sb.append(OptionsHtml(q.Options, null));
					sb.append("</div>");
				} else if (t.equals("#ID")) {
					sb.append(q.ID);
				} else if (t.equals("#QID")) {
					sb.append(q.QID.toString());
				} else if (t.equals("#NoteContent")) {
					// Body must be non-null here. An empty body still writes an empty cx_pt2 box
					// in place of the text.
					if (!q.Body.equals("")) {
						sb.append("<div class='cx_pt'><ul><li>" + q.Body
								+ "</li></ul></div>");
					} else {
						sb.append("<div class='cx_pt2'></div>");
					}
				} else if (t.equals("#NotePic")) {
					for (String noteUrl : q.noteUrls) {
						sb.append("<img src='" + noteUrl + "'>");
					}
					// Each note URL becomes an img, followed by the note's date and a delete link.
					// The #序号 key comes earlier in the layout, so beginSN has already moved past
					// this note's shown number: with a start of 1, the first note's Delete gets
					// '2'.
					sb.append("<div class='cx_pt1' id='del'><ul><li>&nbsp;"
							+ DateHelper.HumaneDate(q.MDate)
							+ "</li><li style=\"text-align:right;\" "
							+ "onclick=\"Delete('"
							+ q.ID
							+ "','"
							+ beginSN
							+ "')\">&nbsp;&nbsp;"
							+ "<img src='file:///android_asset/HLayout/res/img/del_cx.png'>"
							+ "&nbsp;删除</li></ul></div>");
				} else if (t.equals("#学科E")) {
					sb.append(q.Subject.EName);
				} else if (t.equals("#答案")) {
					for (String answer : q.Answers) {
						sb.append("<answer>" + answer + "</answer>");
					}
				} else if (t.equals("#CK")) {
					if (trace != null && trace.TView.length() > 0)
						sb.append("class='qmf'");
				} else if (t.equals("#SC")) {
					if (trace != null && trace.TFavorite.length() > 0)
						sb.append("on");
					else
						sb.append("off");
				} else if (t.equals("#ZhuJuan")) {
					if (trace != null && trace.T2Papers.length() > 0)
						sb.append("class='qmf'");
				} else if (t.equals("#ZJ")) {
					if (trace != null && trace.T2Papers.length() > 0)
						sb.append("on");
					else
						sb.append("off");
				} else if (t.equals("#XZ")) {
					if (trace != null && trace.TDownload.length() > 0)
						sb.append("class='qmf'");
				} else if (t.equals("#LX")) {
					if (trace != null && trace.TOffline.length() > 0)
						sb.append("on");
					else
						sb.append("off");
				} else if (t.equals("#LiXian")) {
					if (trace != null && trace.TOffline.length() > 0)
						sb.append("class='qmf'");
				}
			}
			sb.append("<div class=\"clear_ques\"></div>");
		}
		return sb.toString();
	}

	/**
	 * Lists review entries in the same layout. Their trace and #QID use RID, and their subject is
	 * looked up from q.Subject.
	 */
	public static String ReviewListHtmlNew(List<Review> list, int beginSN,
			boolean hasMenu, boolean bntDel, boolean canSwitch) {
		StringBuilder sb = new StringBuilder(32768);
		String sques = "ShowQues('\u3ab2#QID\u3ab2','\u3ab2#学科E\u3ab2'"
				+ (canSwitch ? ",true" : "") + ")";

		String layout = "<div qid='\u3ab2#QID\u3ab2' class='quesborder' >" + "\u3ab2#听力\u3ab2"
				+ "<fieldset quespk='\u3ab2#QID\u3ab2' onclick=\"" + sques + "\">"
				+ "<div class='pt1'><span class='qseq'>\u3ab2#序号\u3ab2．</span>\u3ab2#题干\u3ab2</div>"
				+ "\u3ab2#选择题\u3ab2" + "<div class='answerbox'>\u3ab2#答案\u3ab2</div>" + "</fieldset>"
				+ "{menu}" + "</div>";
		if (bntDel) {
			layout = layout
					.replace(
							"{menu}",
							"<div class='pt8'><ul><li \u3ab2#DEL\u3ab2 onclick=\"QMAction('del','{0}','{1}',this)\">删除</li></ul></div>")
					.replace("{0}", "\u3ab2#QID\u3ab2").replace("{1}", "\u3ab2#学科E\u3ab2");
		} else if (hasMenu) {
			String qmenu = "\u3ab2#NoteContent\u3ab2";
			qmenu = qmenu.replace("{0}", "\u3ab2#QID\u3ab2").replace("{1}", "\u3ab2#学科E\u3ab2");
			layout = layout.replace("{menu}", qmenu);
		} else {
			layout = layout.replace("{menu}", "");
		}

		DTraces dtrace = new DTraces(Helper.Global().User.UserID);
		for (Review q : list) {
			Traces trace = dtrace.Get(q.RID, Traces.Type_Ques);
			for (String t : layout.split("\u3ab2")) {
				if (!t.startsWith("#")) {
					sb.append(t);
					continue;
				}
				if (t.equals("#序号") && beginSN > 0) {
					sb.append(beginSN);
					beginSN++;
				} else if (t.equals("#题干")) {
					sb.append(q.QContent);
				} else if (t.equals("#选择题") && q.QT_Is_Choice()) {
					sb.append("<div class='pt2'>");
					sb.append(OptionsHtml(q.Options, null));
					sb.append("</div>");
				} else if (t.equals("#ID")) {
					sb.append(q.ID);
				} else if (t.equals("#QID")) {
					sb.append(q.RID);
				} else if (t.equals("#NoteContent")) {
					// A review with content shows that content. An empty one shows a 查看详情 row that
					// opens the question with the same ShowQues call. Either way the date and
					// DeleteRev row follows, with the already advanced beginSN.
					if (!q.Content.equals("")) {
						sb.append("<div class='cx_pt'><ul><li>&nbsp;"
								+ q.Content + "</li></ul></div>");
					} else {
						sb.append("<div class='cx_pt1' onclick=\"" + sques
								+ "\"><ul><li>&nbsp;&nbsp;</li>"
								+ "<li style=\"text-align:right;\">查看详情</li></ul></div>");
					}
					sb.append("<div class='cx_pt1' id='del'><ul><li >&nbsp;"
							+ DateHelper.HumaneDate(q.CDate)
							+ "</li><li style=\"text-align:right;\""
							+ " onclick=\"DeleteRev('"
							+ q.ID
							+ "','"
							+ beginSN
							+ "')\">&nbsp;&nbsp;&nbsp;&nbsp;<img"
							+ " src='file:///android_asset/HLayout/res/img/del_cx.png' width='16' height='14' align='absmiddle'>&nbsp;删除</li></ul></div>");
				} else if (t.equals("#学科E")) {
					sb.append(SubjectBase.GetSubject(q.Subject).EName);
				} else if (t.equals("#答案")) {
					// 复习列表不显示答案
				} else if (t.equals("#CK")) {
					if (trace != null && trace.TView.length() > 0)
						sb.append("class='qmf'");
				} else if (t.equals("#SC")) {
					if (trace != null && trace.TFavorite.length() > 0)
						sb.append("on");
					else
						sb.append("off");
				} else if (t.equals("#ZhuJuan")) {
					if (trace != null && trace.T2Papers.length() > 0)
						sb.append("class='qmf'");
				} else if (t.equals("#ZJ")) {
					if (trace != null && trace.T2Papers.length() > 0)
						sb.append("on");
					else
						sb.append("off");
				} else if (t.equals("#XZ")) {
					if (trace != null && trace.TDownload.length() > 0)
						sb.append("class='qmf'");
				} else if (t.equals("#LX")) {
					if (trace != null && trace.TOffline.length() > 0)
						sb.append("on");
					else
						sb.append("off");
				} else if (t.equals("#LiXian")) {
					if (trace != null && trace.TOffline.length() > 0)
						sb.append("class='qmf'");
				}
			}
			sb.append("<div class=\"clear_ques\"></div>");
		}
		return sb.toString();
	}

	/**
	 * Renders an editable paper. no counts questions across all groups, so numbering does not
	 * restart per group.
	 */
	public static String PaperHtml(String[] template, PaperBean paper) {
		int no = 0;
		StringBuilder sb = new StringBuilder();
		for (String item : template) {
			if (!item.startsWith("#")) {
				sb.append(item);
				continue;
			}
			if (item.equals("#试卷名")) {
				sb.append(paper.Title);
			} else if (item.equals("#试题列表")) {
				for (KeyVString<List<Ques>> gp : paper.QuesGroup) {
					// A fresh UUID per group ties the 收缩 button's OpenClose call to the div with
					// id oc_ plus that UUID, which keeps groups apart even when their titles
					// match.
					String tguid = UUID.randomUUID().toString();
					sb.append("<table class='rpt_gtitle'>");
					sb.append("<tr><td>"
							+ "<div contenteditable='true' style='width:100%;white-space:normal;word-break:break-all;word-wrap:break-word'>"
							+ gp.Value + "</div>" + "</td>");
					sb.append("<td style='width:3.5em;vertical-align:top;'><div class='paperss' onclick=\"OpenClose('"
							+ tguid
							+ "', this)\"><span>收缩</span>"
							+ "<img src='file:///android_asset/HLayout/res/img/paper_arrow_up.png' width='11' height='6' /></div></td></tr>");
					sb.append("</table>");

					sb.append("<div id='oc_" + tguid + "'>");
					// Each question gets its own up, down and delete menu, keyed by QID. For
					// choice questions the stem shows the answer letter in its blank, as in
					// QuesHtml.
					for (Ques q : gp.Key) {
						no++;
						String sques = "ShowQues('" + q.QID.toString() + "','"
								+ paper.Subject.EName + "', true)";
						sb.append("<div style=\"background:#ffffff\" quespk='"
								+ q.QID.toString() + "' class='quesborder'>");
						sb.append("<fieldset onclick=\"" + sques + "\">");
						if (q.QT_Is_Choice()) {
							sb.append("<div class='pt1'><span class='qseq'>"
									+ no
									+ "．</span>"
									+ Regex.Replace(
											q.Label
													+ q.Content,
											"（　<opsed class='answerop'>"
													+ q.OptionsAnswerLetter()
													+ "</opsed>　）",
											"（\\s*）")
									+ "</div>");
							sb.append(OptionsHtml(q.Options, null));
						} else {
							sb.append("<div class='pt1'><span class='qseq'>"
									+ no + "．</span>" + q.Label + q.Content
									+ "</div>");
						}
						sb.append("</fieldset>");
						String qmenu = "<div class='pt8'><ul>"
								+ "<li  class='qma' onclick=\"PQUT('{0}',this)\">"
								+ "<img src='file:///android_asset/HLayout/res/img/move_up.png' width='16' height='14' align='absmiddle'>"
								+ "&nbsp;&nbsp;上移</li>"
								+ "<li  class='qma' onclick=\"PQDT('{0}',this)\">"
								+ "<img src='file:///android_asset/HLayout/res/img/move_down.png' width='16' height='14' align='absmiddle'>"
								+ "&nbsp;&nbsp;下移</li>"
								+ "<li  class='qma' onclick=\"PQDel('{0}')\">"
								+ "<img src='file:///android_asset/HLayout/res/img/move_delete.png' width='16' height='14' align='absmiddle'>"
								+ "&nbsp;&nbsp;删除</li>"
								+ "</ul></div>";
						qmenu = qmenu.replace("{0}", q.QID.toString());
						sb.append(qmenu);
						sb.append("</div><div class='clear'></div>");
					}
					sb.append("</div>");

				}
			}
		}
		return sb.toString();
	}

	/**
	 * Fills an exam section heading. cname defaults to 答题说明.
	 */
	public static String ExamTitle(String[] template, String title) {
		String cname = "答题说明";
		StringBuilder sb = new StringBuilder();
		for (String t : template) {
			if (!t.startsWith("#")) {
				sb.append(t);
				continue;
			}
			if (t.equals("#题型")) {
				// The shortest prefix ending in 题 becomes the type name. For "单选题：每小题5分" that is
				// 单选题, and the #说明 key then gives "：每小题5分". #说明 uses whatever cname holds at that
				// point, so it depends on #题型 coming first in the template.
				Matcher matcher = Regex.Match(title, "^.+?题");
				if (matcher.find()) {
					cname = matcher.group();
				}
				sb.append(cname);
			} else if (t.equals("#说明")) {
				sb.append(title.replace(cname,
						"")
						+ "<br/><br/><br/><br/><br/><br/>");
			} else if (t.equals("#路径")) {
				sb.append("file:///android_asset/HLayout");
			}
		}
		return sb.toString();
	}

	/**
	 * Renders a test report grouped like a paper, but with answers, statistics and an optional
	 * menu. Its stem uses Content without Label.
	 */
	public static String ReportHtml(String[] template, Report report,
			Boolean hasMenu, String notes) {
		int no = 0;
		StringBuilder sb = new StringBuilder();
		DTraces dtrace = new DTraces(Helper.Global().User.UserID);
		for (String item : template) {
			if (!item.startsWith("#")) {
				sb.append(item);
				continue;
			}
			// The paper title key is matched on purpose so it outputs nothing in a report.
			if (item.equals("#试卷名")) {
				// 报告中不输出试卷名
			} else if (item.equals("#试题列表")) {
				for (KeyVString<List<Ques>> gp : report.QuesGroup) {
					sb.append("<div class='rpt_gtitle'>" + gp.Value + "</div>");
					sb.append("<div>");
					for (Ques q : gp.Key) {
						no++;
						Traces trace = dtrace.Get(q.QID.toString(),
								Traces.Type_Ques);
						String sques = "ShowQues('" + q.QID.toString() + "','"
								+ report.Subject.EName + "', true)";
						sb.append("<div class='quesborder'>");
						sb.append("<fieldset quespk='" + q.QID.toString()
								+ "' onclick=\"" + sques + "\">");
						if (q.QT_Is_Choice()) {
							sb.append("<div class='pt1'><span class='qseq'>"
									+ no
									+ "．</span>"
									+ Regex.Replace(
											q.Content,
											"（　<opsed class='answerop'>"
													+ q.OptionsAnswerLetter()
													+ "</opsed>　）",
											"（\\s*）")
									+ "</div>");
							sb.append(OptionsHtml(q.Options, null));
						} else {
							sb.append("<div class='pt1'><span class='qseq'>"
									+ no + "．</span>" + q.Content + "</div>");
						}
						sb.append("<div class='answerbox'>");
						for (String answer : q.Answers) {
							sb.append("<answer>" + answer + "</answer>");
						}
						sb.append("</div>");
						sb.append("<div class='quesxishu'>");
						sb.append("<label>收藏：<em>" + q.FavoriteNum
								+ "</em></label>");
						sb.append("<label>组卷：<em>" + q.ZuJuanNum
								+ "</em></label>");
						sb.append("<label>真题：<em>" + q.ZhenTiNum
								+ "</em></label>");
						sb.append("<label>难度：" + q.DegreeStarHtml()
								+ "</label>");
						sb.append("</div>");
						sb.append("</fieldset>");
						if (hasMenu) {
							// The menu is filled with direct String.replace on the marked keys,
							// not by splitting. An entry gets class qmf when its trace field is
							// non-empty.
							String qmenu = "<div class='pt8'><ul>"
									+ "<li \u3ab2#CK\u3ab2 onclick=\"" + sques
									+ "\">解析</li>"
									+ "<li \u3ab2#SC\u3ab2 onclick=\"QMAction('fav','{0}','{1}',this)\">收藏</li>"
									+ "<li \u3ab2#XZ\u3ab2 onclick=\"QMAction('download','{0}','{1}',this)\">下载</li>"
									+ "<li \u3ab2#LX\u3ab2 onclick=\"QMAction('offline','{0}','{1}',this)\">离线</li>"
									+ "</ul></div>";
							qmenu = qmenu.replace("{0}", q.QID.toString())
									.replace("{1}", q.Subject.EName);
							qmenu = qmenu
									.replace(
											"\u3ab2#CK\u3ab2",
											trace != null
													&& trace.TView.length() > 0 ? "class='qmf'"
													: "");
							qmenu = qmenu
									.replace(
											"\u3ab2#SC\u3ab2",
											trace != null
													&& trace.TFavorite.length() > 0 ? "class='qmf'"
													: "");
							qmenu = qmenu
									.replace(
											"\u3ab2#ZJ\u3ab2",
											trace != null
													&& trace.T2Papers.length() > 0 ? "class='qmf'"
													: "");
							qmenu = qmenu
									.replace(
											"\u3ab2#XZ\u3ab2",
											trace != null
													&& trace.TDownload.length() > 0 ? "class='qmf'"
													: "");
							qmenu = qmenu
									.replace(
											"\u3ab2#LX\u3ab2",
											trace != null
													&& trace.TOffline.length() > 0 ? "class='qmf'"
													: "");
							sb.append(qmenu);
						}
						sb.append("</div><div class='clear'></div>");
					}
					sb.append("</div>");
				}
			} else if (item.equals("#笔记标题")) {
				if (StringHelper.IsEmpty(notes)) {
					sb.append("添加笔记");
				} else {
					sb.append("编辑笔记");
				}
			} else if (item.equals("#笔记")) {
				if (StringHelper.IsEmpty(notes)) {
					sb.append("");
				} else {
					sb.append(notes);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Newer report layout. It has a two-item icon menu, a listening button and per-group
	 * separators.
	 */
	public static String ReportHtmlNew(String[] template, Report report,
			Boolean hasMenu, String notes) {
		int no = 0;
		StringBuilder sb = new StringBuilder(65536);
		DTraces dtrace = new DTraces(Helper.Global().User.UserID);
		for (String item : template) {
			if (!item.startsWith("#")) {
				sb.append(item);
				continue;
			}
			if (item.equals("#试卷名")) {
				// 报告中不输出试卷名
			} else if (item.equals("#试题列表")) {
				for (KeyVString<List<Ques>> gp : report.QuesGroup) {
					sb.append("<div class='rpt_gtitle'><div style='margin:5px'>"
							+ gp.Value + "</div></div>");
					sb.append("<div>");
					// i restarts for each group to spot its last question. A group of three gets
					// clear_report, clear_report, then clear.
					int i = 0;
					for (Ques q : gp.Key) {
						i++;
						no++;
						Traces trace = dtrace.Get(q.QID.toString(),
								Traces.Type_Ques);
						String sques = "ShowQues('" + q.QID.toString() + "','"
								+ report.Subject.EName + "', true)";
						sb.append("<div class='quesborder'>");
						// EnglishVoice must be non-null here, since equals is called on it
						// directly.
						if (!q.EnglishVoice.equals("")) {
							sb.append("<img onclick=\"PlayEnglishVoice(this,'"
									+ q.EnglishVoice
									+ "')\" width='18' height='17' "
									+ "src=\"file:///android_asset/HLayout/res/img/pronunciation_prohibit.png\"/>");
						}
						sb.append("<fieldset quespk='" + q.QID.toString()
								+ "' onclick=\"" + sques + "\">");
						if (q.QT_Is_Choice()) {
							sb.append("<div class='pt1'><span class='qseq'>"
									+ no
									+ "．</span>"
									+ Regex.Replace(
											q.Content,
											"（　<opsed class='answerop'>"
													+ q.OptionsAnswerLetter()
													+ "</opsed>　）",
											"（\\s*）")
									+ "</div>");
							sb.append(OptionsHtml(q.Options, null));
						} else {
							sb.append("<div class='pt1'><span class='qseq'>"
									+ no + "．</span>" + q.Content + "</div>");
						}
						sb.append("<div class='answerbox'>");
						for (String answer : q.Answers) {
							sb.append("<answer>" + answer + "</answer>");
						}
						sb.append("</div>");
						sb.append("<div class='quesxishu'>");
						sb.append("<label>收藏：<em>" + q.FavoriteNum
								+ "</em></label>");
						sb.append("<label>组卷：<em>" + q.ZuJuanNum
								+ "</em></label>");
						sb.append("<label>真题：<em>" + q.ZhenTiNum
								+ "</em></label>");
						sb.append("<label>难度：" + q.DegreeStarHtml()
								+ "</label>");
						sb.append("</div>");
						sb.append("</fieldset>");
						if (hasMenu) {
							String qmenu = "<div class='pt8'><ul>"
									+ "<li style=\"width:50%\" \u3ab2#SC\u3ab2 onclick=\"QMAction('fav','{0}','{1}',this)\">"
									+ "<img src='file:///android_asset/HLayout/res/img/fav_\u3ab2#SHOUCANG\u3ab2.png' width='16' height='14' align='absmiddle'>"
									+ "&nbsp;&nbsp;收藏</li>"
									+ "<li style=\"width:50%\" \u3ab2#LX\u3ab2 onclick=\"QMAction('offline','{0}','{1}',this)\">"
									+ "<img src='file:///android_asset/HLayout/res/img/offline_\u3ab2#LIXIAN\u3ab2.png' width='16' height='14' align='absmiddle'>"
									+ "&nbsp;&nbsp;离线</li>"
									+ "</ul></div>";
							qmenu = qmenu.replace("{0}", q.QID.toString())
									.replace("{1}", q.Subject.EName);
							qmenu = qmenu
									.replace(
											"\u3ab2#SC\u3ab2",
											trace != null
													&& trace.TFavorite.length() > 0 ? "class='qmf'"
													: "");
							// SHOUCANG and LIXIAN pick the on or off icon, while SC and LX add the
							// qmf class. Both come from the same trace fields.
							qmenu = qmenu
									.replace(
											"\u3ab2#SHOUCANG\u3ab2",
											trace != null
													&& trace.TFavorite.length() > 0 ? "on"
													: "off");
							qmenu = qmenu
									.replace(
											"\u3ab2#LX\u3ab2",
											trace != null
													&& trace.TOffline.length() > 0 ? "class='qmf'"
													: "");
							qmenu = qmenu
									.replace(
											"\u3ab2#LIXIAN\u3ab2",
											trace != null
													&& trace.TOffline.length() > 0 ? "on"
													: "off");
							sb.append(qmenu);
						}
						sb.append("</div>");
						if (i != gp.Key.size())
							sb.append("<div class='clear_report'></div>");
						else
							sb.append("<div class='clear'></div>");
					}
					sb.append("</div>");
				}
			} else if (item.equals("#笔记标题")) {
				if (StringHelper.IsEmpty(notes)) {
					sb.append("添加笔记");
				} else {
					sb.append("编辑笔记");
				}
			} else if (item.equals("#笔记")) {
				if (StringHelper.IsEmpty(notes)) {
					sb.append("");
				} else {
					sb.append(notes);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Turns a JSON list of comments into table rows. Empty or null input gives "". Parse errors
	 * from CreateFromJsonList are passed on to the caller.
	 */
	public static String DiscussHtml(String dstr) throws Exception {
		if (TextUtils.isEmpty(dstr))
			return "";

		String html = "<tr>"
				+ "<td><img src='￥头像￥' class='discuss_photo'></td>"
				+ "<td><h2><span class='discuss_fllt'>￥等级￥￥用户￥</span><span class='discuss_flrt'>￥日期￥</span></h2>"
				+ "<p class='discuss_body'>￥内容￥</p></td></tr>";
		StringBuilder sb = new StringBuilder();
		List<UserComment> list = UserComment.CreateFromJsonList(dstr);
		for (UserComment uc : list) {
			// The row is cut on ￥, and any piece that equals a field name is replaced. Photo, name
			// and the level image path are HTML-encoded. Content goes through HtmlParser with
			// copyQuesPic set, so its images get the cache handling.
			for (String hstr : html.split("￥")) {
				if (hstr.equals("头像")) {
					sb.append(TextUtils.htmlEncode(uc.Photo));
				} else if (hstr.equals("用户")) {
					sb.append(TextUtils.htmlEncode(uc.Name));
				} else if (hstr.equals("日期")) {
					sb.append(Helper.DiscussDateTime(uc.Date));
				} else if (hstr.equals("内容")) {
					sb.append(HtmlParser(uc.Content, true));
				} else if (hstr.equals("等级")) {
					// The level image is written only when TypeFile is non-empty, so TypeFile must
					// be non-null.
					if (uc.TypeFile.length() > 0) {
						sb.append("<img src=\"" + TextUtils.htmlEncode(uc.TypeFile) + "\">");
					}
				} else {
					sb.append(hstr);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Splits a report title into {year part, rest}. Without a match the result is {"", title}.
	 */
	public static String[] SplitReportTitle(String title) {
		String[] rv = new String[] { "", "" };
		rv[1] = title;
		// Finds the first run of digits and hyphens followed by an optional 学 and then 年.
		// "1-2学年期末" gives {"1-2学年", "期末"}. Every copy of the matched text is removed from the
		// rest.
		java.util.regex.Matcher match = Regex.Match(title, "[\\d\\-]+学?年");
		if (match.find()) {
			rv[0] = title.substring(match.start(), match.end());
			rv[1] = title.replace(rv[0], "");
		}
		return rv;

	}
}
