/*
 * Runs a timed practice exam: it loads an exam as JSON from the server or from the launch data,
 * builds one WebView page per question (plus section-heading pages in report mode) and a final
 * answer-card page, and shows them in a ViewPager. Each question's HTML is assembled from template
 * tokens when its page is selected. JavaScript in the pages reports chosen options back through
 * Choice, which stores them on the question's UserAnswers. A static handler driven by a one-second
 * Timer updates the elapsed-time label. Answers are saved with a pause header when the screen
 * pauses, and submitted on commit before moving on to the report screen.
 */
package zennelix.app.ystudy.exam;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.nightonke.boommenu.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zennelix.app.bill.Helper;
import zennelix.app.bill.HtmlBuilder;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.Exam;
import zennelix.app.entity.ExamArgs;
import zennelix.app.entity.KeyValue;
import zennelix.app.entity.Ques;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.PaintPopupWindow;
import zennelix.app.widget.ToolTipView;
import zennelix.app.ystudy.ActWebViewBase;
import zennelix.app.ystudy.R;
import zennelix.tools.CalculatorActivity;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
@SuppressWarnings("deprecation")
public class ExamTrainActivity extends ActWebViewBase implements
		android.view.View.OnClickListener, ToolTipView.OnCheckTextViewClickListener {
	/**
	 * Menu labels and their icons are kept as parallel lists; onClick(int) maps a button index
	 * back to its label through stringList.
	 */
	private ArrayList<String> stringList = new ArrayList<>();
	private ArrayList<Integer> drawableList = new ArrayList<>();
	private Exam exam;
	/**
	 * finished is set once a submit starts, and stays set after success; while set, Choice ignores
	 * input, onPause skips saving and back exits without asking.
	 */
	private boolean isExamReport, finished;
	private boolean isInit;
	public static final String HOME_WORK = "homeWork";
	public static final String EXAM_REPORT = "exam_report";

	private RelativeLayout examTrainLayout;
	private LinearLayout examToolbarLayout;
	private ImageView mClose, mDraft, mCal, mACard;
	private ToolTipView mMenu;
	/**
	 * Static so the static handler can reach the label; onDestroy clears it only if it still
	 * belongs to this instance.
	 */
	private static CheckedTextView textTime;
	private Timer timer;
	/**
	 * Elapsed milliseconds, shared by the handler and bindData, which resets it to zero for each
	 * exam.
	 */
	private static int time;
	private static final int msgType_Timer = 0x01;

	/**
	 * Each timer tick adds 1000 ms and shows the total as mm:ss, so after 65 ticks time is 65000
	 * and the label reads 01:05.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case msgType_Timer:
					time += 1000;
					Date date = new Date(time);
					if (textTime != null)
						textTime.setText(StringHelper.DateToString(date, "mm:ss"));
					break;
			}
		}
	};
	private ExamArgs where;
	private View answerView;
	private TextView answerTitle, page;
	private LinearLayout answerMore;
	private Button answerCommit;
	/**
	 * Pages in ViewPager order: one WebView per question, tagged with its Ques, and in report mode
	 * one per section, tagged with the section name; the answer card sits at index size(), one
	 * past the end.
	 */
	private ArrayList<WebView> dataResource;
	/**
	 * Answer-card cells for choice questions only; onPageSelected recolours them from their
	 * questions' UserAnswers.
	 */
	private List<TextView> answerTexts;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_train);
		Slidr.attachConfig(this);
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nothing is saved after a submit has started, or before an exam has loaded.
		if (finished || exam == null) {
			return;
		}
		// A save is sent only if at least one question has an answer.
		Boolean needSave = false;
		for (Ques item : exam.GetQues()) {
			if (item.UserAnswers.size() > 0) {
				needSave = true;
				break;
			}
		}
		if (needSave) {
			WebClient.Post(
					"http://api.study-host.example/" + exam.Subject.EName + "/ExamNew/Save",
					new WebClientAction<String>() {
						@Override
						public String onStart(WebClient http) {
							try {
								JSONObject sd = exam.SubmitData();
								// The Pause header sets this request apart from the final submit,
								// which posts the same data to the same address without it.
								http.SetHeaders.put("Pause", "1");
								http.SetParams.put("d", sd.toString());
								Helper.RequestAuz(http);
								return http.Download2String();
							} catch (Exception e) {
								LogHelper.Debug("训练暂存", e);
							}
							return "";
						}

						@Override
						public void onFinish(String value) {
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// A newer instance of this activity may already have set the static label to its own view;
		// clearing it only when it still points at ours leaves the newer timer display working.
		if (textTime == findViewById(R.id.text_time)) {
			handler.removeMessages(msgType_Timer);
			textTime = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (finished) {
			super.onBackPressed();
		} else {
			// Until the exam is submitted, back asks for confirmation; confirming just finishes,
			// with no submit.
			Alert("退出训练", "确定要退出训练？退出后可在训练历史记录中找回", "确定", "取消", true, true,
					new IActionListener<Dialog>() {
						@Override
						public void doAction(View view, Dialog model, Object args) {
							model.dismiss();
							finish();
						}
					},
					new IActionListener<Dialog>() {
						@Override
						public void doAction(View view, Dialog model, Object args) {
							model.dismiss();
						}
					});
		}
	}

	@SuppressWarnings("ResourceAsColor")
	@Override
	protected void setSkin() {
		super.setSkin();
		// Each view gets its day or night background; answerView is included because it is
		// inflated separately and is not part of the content layout.
		setBackgroundResourse(examTrainLayout, R.drawable.app_default_bg,
				R.drawable.app_default_bg_night);
		setBackgroundResourse(examToolbarLayout, R.drawable.toolbar_bg,
				R.drawable.toolbar_bg_night);
		setBackgroundResourse(answerView, R.drawable.app_default_bg,
				R.drawable.app_default_bg_night);
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The menu is built once, on the first focus change, because initBoom appends to the label
		// lists and would add duplicates on later calls.
		if (!isInit)
			initBoom();
		isInit = true;
	}

	private void initBoom() {
		stringList.add("字体加");
		drawableList.add(R.drawable.tools_font_add);
		stringList.add("字体减");
		drawableList.add(R.drawable.tools_font_sub);
		stringList.add("分享");
		drawableList.add(R.drawable.tools_share);
		final int number = stringList.size();
		int[] drawables = new int[number];
		for (int i = 0; i < number; i++)
			drawables[i] = drawableList.get(i);
		String[] buttonTexts1 = new String[number];
		for (int i = 0; i < number; i++) {
			buttonTexts1[i] = stringList.get(i);
		}
		// The three buttons appear in list order, so onClick(int) gets index 0 for larger font, 1
		// for smaller and 2 for share.
		new ToolTipView.Builder().subButtons(drawables, null, buttonTexts1).onButtonClick(this)
				.init(mMenu);
	}

	@Override
	public void onClick(int buttonIndex) {
		String text = stringList.get(buttonIndex);
		switch (text) {
			case "字体加":
				// The index check keeps the answer-card page, whose position equals
				// dataResource.size(), away from the zoom call.
				if (viewPager.getCurrentItem() < dataResource.size()) {
					WebView view = dataResource.get(viewPager.getCurrentItem());
					if (view instanceof WebView) {
						// Calls the page's PageZoom script with +2 to enlarge the text.
						WebviewInstrumentation.loadUrl((WebView) view, "javascript:PageZoom(2)");
					} else {
						view.loadUrl("javascript:PageZoom(2)");
					}
				}
				break;
			case "字体减":
				if (viewPager.getCurrentItem() < dataResource.size()) {
					WebView view = dataResource.get(viewPager.getCurrentItem());
					if (view instanceof WebView) {
						// Calls the page's PageZoom script with -2 to shrink the text.
						WebviewInstrumentation.loadUrl((WebView) view, "javascript:PageZoom(-2)");
					} else {
						view.loadUrl("javascript:PageZoom(-2)");
					}
				}
				break;
			case "分享":
				// 仅在试题页分享
				if (viewPager.getCurrentItem() < dataResource.size()
						&& dataResource.get(viewPager.getCurrentItem()).getTag() instanceof Ques) {
					// The share text is built from the question's subject EName and QID.
					Ques ques = (Ques) dataResource.get(viewPager.getCurrentItem()).getTag();
					DeviceHelper.Share(superthis, "试题分享", "【题库网】http://m.study-host.example/"
							+ ques.Subject.EName + "/ques/detail/" + ques.QID.toString());
				}
				break;
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		examTrainLayout = (RelativeLayout) findViewById(R.id.exam_train_layout);
		examToolbarLayout = (LinearLayout) findViewById(R.id.exam_toolbar_layout);
		mClose = (ImageView) findViewById(R.id.exam_toolbar_close);
		mDraft = (ImageView) findViewById(R.id.exam_toolbar_draft);
		mCal = (ImageView) findViewById(R.id.exam_toolbar_cal);
		mACard = (ImageView) findViewById(R.id.exam_toolbar_answercard);
		mMenu = (ToolTipView) findViewById(R.id.exam_toolbar_menu);
		textTime = (CheckedTextView) findViewById(R.id.text_time);
		page = (TextView) findViewById(R.id.exam_train_page);
		// 答题卡
		answerView = getLayoutInflater().inflate(R.layout.view_answer_card, null);
		answerTitle = (TextView) answerView.findViewById(R.id.answer_title);
		answerMore = (LinearLayout) answerView.findViewById(R.id.answer_more);
		answerCommit = (Button) answerView.findViewById(R.id.answer_commit);
		//事件
		mClose.setOnClickListener(onClickListener);
		mDraft.setOnClickListener(onClickListener);
		mCal.setOnClickListener(onClickListener);
		mACard.setOnClickListener(onClickListener);
		answerCommit.setOnClickListener(onClickListener);
		//加载数据
		String url = "";
		// Report mode adds section-heading pages in bindData.
		isExamReport = pdata.containsKey(EXAM_REPORT);
		// The exam comes from one of three launch sources: query arguments under ea, a subject and
		// id pair, or inline exam JSON under HOME_WORK, which is bound at once without a request.
		if (pdata.containsKey("ea")) {
			where = ExamArgs.CreateFromJson(pdata.getString("ea"));
			where.q2 = "0";
			where.q3 = "0";
			if (where.tp.equals("4") || where.tp.equals("5")) {
				where.q1 = "0";
				where.q2 = "0";
				where.q3 = "0";
			}
			url = "http://api.study-host.example/v1/" + where.subject + "/exam?" + where.toString();
		} else if (pdata.containsKey("subjecten")) {
			url = "http://api.study-host.example/v1/" + pdata.getString("subjecten") + "/exam?id=" + pdata.getString("id");
		} else if (pdata.containsKey(HOME_WORK)) {
			try {
				// The return skips getExam, because the exam data is already in hand.
				bindData(pdata.getString(HOME_WORK));
				return;
			} catch (Exception e) {
				ShowToast("亲亲！数据加载失败，请刷新重试");
				LogHelper.Debug("获取训练试题", e);
				return;
			}
		}
		getExam(url);
	}

	private void getExam(final String url) {
		// The loading dialog is dismissed in onFinish whether or not the data binds.
		Loading("", "正在出题请稍等", true);
		WebClient.Get(url, new WebClientAction<String>() {
			@Override
			public String onStart(WebClient http) {
				try {
					Helper.RequestAuz(http);
					return http.Download2String();
				} catch (Exception e) {
					LogHelper.Debug("获取训练试题", e, new String[]{"调用地址=" + url});
					// A failed download hands an empty string to onFinish, so bindData fails there
					// and the user sees the reload toast.
					return "";
				}
			}

			@Override
			public void onFinish(String value) {
				LoadingDismiss();
				try {
					bindData(value);
				} catch (Exception e) {
					ShowToast("亲亲！数据加载失败，请刷新重试");
					LogHelper.Debug("获取训练试题", e);
				}
			}
		});
	}

	@JavascriptInterface
	public void Choice(String v) {
		// After submit starts, taps in the page no longer change answers.
		if (finished)
			return;
		// The answer is stored on whatever page is current, so this relies on the page that called
		// it being the selected one.
		Ques ques = (Ques) dataResource.get(viewPager.getCurrentItem()).getTag();
		// An empty value clears the answer; otherwise the comma-separated option indexes are
		// split, after Regex.Replace is applied with a pattern for one trailing comma or
		// whitespace character.
		if (TextUtils.isEmpty(v))
			ques.UserAnswers = new ArrayList<>();
		else {
			ques.UserAnswers = Arrays.asList(Regex.Replace(v, "", "[,\\s]$").split(","));
			// Single-answer questions move on to the next page 300 ms after a choice;
			// multiple-answer questions wait for the user to swipe.
			if (ques.Answers.size() < 2) {
				viewPager.postDelayed(new Runnable() {
					@Override
					public void run() {
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					}
				}, 300);
			}
		}
	}

	private void submit() {
		if (finished)
			return;
		for (Ques ques : exam.GetQues()) {
			// Every choice question must have an answer before submitting; other question types
			// can be left blank.
			if (ques.QT_Is_Choice() && ques.UserAnswers.isEmpty()) {
				ShowLongToast("亲，试题不做完是不给交卷的哦");
				return;
			}
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Setting finished before the request blocks a second submit and further answer changes
		// while the post is running.
		finished = true;
		Loading("", "正在提交...", true);
		WebClient.Post(
				"http://api.study-host.example/" + exam.Subject.EName + "/ExamNew/Save",
				new WebClientAction<String>() {
					@Override
					public String onStart(WebClient http) {
						try {
							http.SetParams.put("d", exam.SubmitData().toString());
							Helper.RequestAuz(http);
							return http.Download2String();
						} catch (Exception e) {
							LogHelper.Debug("训练提交失败", e);
							return "";
						}
					}

					@Override
					public void onFinish(String value) {
						LoadingDismiss();
						try {
							// The reply is parsed only to check that it is JSON; if it is not, the
							// catch clears finished so the user can submit again.
							new JSONObject(value);
							//提交成功,进入报告分析页面
							Bundle bundle = new Bundle();
							bundle.putString("ExamResult", value);
							bundle.putBoolean(EXAM_REPORT, true);
							SwitchView(ExamReportActivity.class, bundle);
							if (pdata.containsKey("subjecten")) {
								// Only exams opened by subject and id return result code 100 with
								// changeStates 8 to the caller.
								setResult(100, getIntent().putExtra("changeStates", 8));
							}
							finish();
						} catch (Exception e) {
							finished = false;
							LogHelper.Debug("训练提交失败", e);
							ShowToast("训练提交失败，请重新提交");
						}
					}
				});
	}

	private void bindData(String json) throws JSONException {
		exam = Exam.CreateFromJson(json);
		// An exam with no questions closes the screen at once, after a toast and a log of its
		// query or its ID and subject.
		if (exam.GetQues().size() < 1) {
			ShowLongToast("抱歉，当前考点、试卷无可训练的试题");
			LogHelper.Debug("未能获取到可训练的试题", where != null ? where.toString() : exam.ID
					+ "；" + exam.Subject.EName);
			finish();
			return;
		}
		answerTitle.setText(exam.Title);
		dataResource = new ArrayList<>();
		answerTexts = new ArrayList<>();
		// Room for five 40 dp cells per row, with each cell getting this margin on both sides: at
		// 1080 px wide and 120 px per 40 dp, (1080 - 600) / 10 = 48, and 5 × (120 + 2 × 48) =
		// 1080.
		int padding = (int) ((windowW - Util.getInstance().dp2px(40.0F) * 5.0F) / 10.0F);
		answerTitle.setPadding(padding, 0, padding, 0);
		for (KeyValue<String, List<Ques>> keyValue : exam.QuesGroup) {
			if (isExamReport) {
				WebView webView = new WebView(this);
				webView.setTag(keyValue.Key);
				//初始化WebView
				initWebView(webView);
				dataResource.add(webView);
			}
			TextView textView = new TextView(this);
			textView.setTextColor(0xFF999999);
			textView.setTextSize(14);
			textView.setPadding(padding, padding, padding, 0);
			textView.setText(keyValue.Key);
			answerMore.addView(textView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			LinearLayout linearLayout = null;
			for (int i = 0; i < keyValue.Value.size(); i++) {
				WebView webView = new WebView(this);
				final Ques ques = keyValue.Value.get(i);
				webView.setTag(ques);
				initWebView(webView);
				dataResource.add(webView);
				// A new row starts every five questions, so the first question of each section
				// always creates one before any cell is added.
				if (i % 5 == 0) {
					linearLayout = new LinearLayout(this);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					answerMore.addView(linearLayout, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				TextView radioButton = new TextView(this);
				radioButton.setTextSize(14);
				// The cell's tag is the pager position of the question just added, which
				// onClick(View) and onPageSelected use.
				radioButton.setTag(dataResource.size() - 1);
				radioButton.setGravity(Gravity.CENTER);
				radioButton.setText("" + (i + 1));
				if (ques.QT_Is_Choice()) {
					radioButton.setTextColor(0xFF02C7AF);
					answerTexts.add(radioButton);
				} else {
					radioButton.setTextColor(0xFF999999);
				}
				radioButton.setOnClickListener(this);
				radioButton.setBackgroundResource(R.drawable.btn_not_answer);
				LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
						(int) Util.getInstance().dp2px(40.0F), (int) Util.getInstance().dp2px(40.0F));
				linearLayoutParams.leftMargin = padding;
				linearLayoutParams.rightMargin = padding;
				linearLayoutParams.topMargin = padding;
				linearLayout.addView(radioButton, linearLayoutParams);
			}
		}
		initViewPager();

		time = 0;
		timer = new Timer();
		// The first tick fires one second after binding, then one each second, until submit or
		// onDestroy cancels the timer.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.obtainMessage(msgType_Timer).sendToTarget();
			}
		}, 1000, 1000);
	}

	@Override
	@com.growingio.android.sdk.instrumentation.Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Jumps to the page whose index is stored in the answer-card cell's tag.
		viewPager.setCurrentItem((Integer) v.getTag());
	}

	private void showQues(WebView webView) {
		// Stores the page as the current WebView in the base class, so later page work goes to
		// this page.
		wv = webView;
		// Section pages, tagged with a String, show only the heading rendered from the ExamTitle
		// template, under a new GUID, and hide the page counter.
		if (webView.getTag() instanceof String) {
			loadQuesHtml(webView, HtmlBuilder.ExamTitle(
					global.Htmlayout.ExamTitle, (String) webView.getTag()),
					StringHelper.NewGuid());
			page.setVisibility(View.GONE);
		} else if (webView.getTag() instanceof Ques) {
			Ques ques = (Ques) webView.getTag();
			page.setVisibility(View.VISIBLE);
			// The counter shows the question's place among all questions, for example 3/20, with
			// the number highlighted.
			page.setText(Html.fromHtml("<font color='#02C7AF'>" + (exam.GetQues().indexOf(ques) + 1) + "</font>/" + exam.GetQues().size()));
			StringBuilder sb = new StringBuilder(4096);
			// The ExamPage template is a list of pieces: pieces without a leading # are copied as
			// they are, and # tokens are replaced with this question's data.
			for (String t : global.Htmlayout.ExamPage) {
				if (!t.startsWith("#")) {
					sb.append(t);
					continue;
				}
				if (t.equals("#QID")) {
					sb.append(ques.QID.toString());
					continue;
				}
				if (t.equals("#题干")) {
					String c = ques.Label + ques.Content;
					// For choice questions the empty bracket in the stem is replaced with a marked
					// bracket showing the question's OptionsAnswerLetter.
					if (ques.QT_Is_Choice())
						c = Regex.Replace(c,
								"（　<opsed class='answerop'>"
										+ ques.OptionsAnswerLetter()
										+ "</opsed>　）", "（\\s*）");
					sb.append(c);
					continue;
				}
				if (t.equals("#选择题")) {
					if (!ques.QT_Is_Choice())
						sb.append("display:none");
					continue;
				}
				if (t.equals("#听力")) {
					// The listening button appears only for subjects whose EName contains english
					// and only when the question has a voice file.
					if (ques.Subject.EName.indexOf("english") == -1)
						continue;
					if (!ques.EnglishVoice.equals(""))
						sb.append("<img onclick=\"PlayEnglishVoice(this,'"
								+ ques.EnglishVoice
								+ "')\" width='18' height='17' src=\"file:///android_asset/HLayout/res/img/pronunciation_prohibit.png\"/>");
					continue;
				}
				if (t.equals("#选择项")) {
					if (!ques.QT_Is_Choice())
						continue;
					// Rows are lettered A, B, C and so on, and each row's onclick passes its
					// zero-based index, which is the value that comes back through Choice.
					char opc = 'A';
					int i = 0;
					for (String item : ques.Options) {
						String str;
						// The class marks the option as single or multiple and as chosen or not;
						// chosen ones are found by searching the joined user answers for the
						// option index.
						if (ques.Answers.size() > 1)
							str = "exam_optionmn";
						else
							str = "exam_optionsn";
						if (ques.UserAnswers.size() > 0) {
							int index = StringHelper.Join(ques.UserAnswers, ",")
									.indexOf(i + "");

							if (index != -1)
								if (ques.Answers.size() > 1)
									str = "exam_optionmc";
								else
									str = "exam_optionsc";
						}
						sb.append("<tr onclick='ChoiceAnswer(this," + i + ")'>");
						sb.append("<td><div value='" + i + "' class='" + str
								+ "'>" + opc + "</div></td>");
						sb.append("<td>" + item + "</td>");
						sb.append("</tr>");
						i++;
						opc += 1;
					}
					continue;
				}
				if (t.equals("#不作答提示")) {
					// Non-choice questions get a note that they can't be answered here;
					// multiple-answer questions get a note to swipe on after answering.
					if (!ques.QT_Is_Choice()) {
						sb.append("<div class=\"exam_tips\">本题不支持在线作答，请滑动屏幕到下一题</div>");
					} else if (ques.Answers.size() > 1) {
						sb.append("<div class=\"exam_tips\">本题为多选题，请答完后滑动屏幕到下一题</div>");
					}
					continue;
				}
				if (t.equals("#答案")) {
					for (String answer : ques.Answers)
						sb.append("<answer>" + answer + "</answer>");
				}
			}
			// The question's QID is passed along with the HTML when the page is loaded.
			loadQuesHtml(webView, sb.toString(), ques.QID.toString());
		}
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.exam_train_view_pager);
		//设置预加载的数量
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(new ReportPageAdapter());
		viewPager.addOnPageChangeListener(onPageChangeListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		@com.growingio.android.sdk.instrumentation.Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
				case R.id.exam_toolbar_close:
					onBackPressed();
					break;
				case R.id.exam_toolbar_draft:
					PaintPopupWindow paintPopupWindow = new PaintPopupWindow(ExamTrainActivity.this);
					paintPopupWindow.show();
					break;
				case R.id.exam_toolbar_cal:
					SwitchView(CalculatorActivity.class, null, true);
					break;
				case R.id.exam_toolbar_answercard:
					// The answer card is always the last page, at index dataResource.size().
					viewPager.setCurrentItem(dataResource.size());
					break;
				case R.id.answer_commit:
					submit();
					break;
			}
		}

	};
	private boolean isFirst = true;
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			// On the answer card every choice-question cell is refreshed: answered cells are
			// filled, unanswered ones are outlined.
			if (position == dataResource.size()) {
				for (TextView textView : answerTexts) {
					Ques ques = (Ques) dataResource.get((int) textView.getTag()).getTag();
					if (ques == null || ques.UserAnswers.isEmpty()) {
						textView.setBackgroundResource(R.drawable.btn_not_answer);
						textView.setTextColor(0xFF02C7AF);
					} else {
						textView.setBackgroundResource(R.drawable.btn_answer);
						textView.setTextColor(0xFFFFFFFF);
					}
				}
				page.setVisibility(View.GONE);
			} else {
				// Question HTML is rebuilt each time a page is selected, so it picks up answers
				// made since it was last shown.
				showQues(dataResource.get(position));
			}
		}
	};

	class ReportPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One page per WebView plus one more for the answer card.
			return dataResource.size() + 1;//添加答题卡
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
								Object object) {
			if (position == dataResource.size()) {
				container.removeView(answerView);
			} else {
				container.removeView(dataResource.get(position));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (position == dataResource.size()) {
				container.addView(answerView);
				return answerView;
			} else {
				//首次创建页面时显示该页试题
				if (isFirst) {
					isFirst = false;
					showQues(dataResource.get(position));
				}
				container.addView(dataResource.get(position));
				return dataResource.get(position);
			}
		}
	}
}
