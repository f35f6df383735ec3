/*
 * Builds a search screen where a keyword is typed, picked from a symbol grid or dictated, then
 * sent by ExecSearchRQ either as a question search with flag 1 or a report search with flag 2.
 * init looks up the views and wires the listeners. Pressing the ripple background starts speech
 * recognition and releasing it stops listening. recognizerListener gathers result fragments in the
 * shared text field and inserts them at the cursor on the last one. The symbol grid and the voice
 * layout take turns on screen, and statistics sends an analytics event on entry and for each
 * action.
 */
package zennelix.app.ystudy.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.DeviceHelper;
import zennelix.app.widget.RippleBackground;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.tools.ADP_Search_Symbol;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 搜索
 */
public class SearchActivity extends ActivityBase implements OnClickListener {

	private EditText kwInpu;// 搜索关键字输入框
	private CheckedTextView quesSubmit;// 搜索题目按钮
	private CheckedTextView reportSubmit;// 搜索试题按钮
	private LinearLayout searchVoiceLayout;// 语音搜索背景
	private RelativeLayout search_layout;// 搜索布局
	private ImageView search_arrow;// 返回按钮
	private TextView search_hink;// 语音动作提示
	private SpeechRecognizer speechRecognizer;// 语音识别对象
	private RippleBackground rippleBackground;// 语音识别背景
	private ImageView voiceImage;// 语音识别图片
	private Animation animation;// 语音识别动画
	/**
	 * Dictation buffer: cleared in onBeginOfSpeech, grown by each onResult and written into the
	 * input only when isLast is true.
	 */
	private String text;
	private TextView searchSymbol;//特殊字符
	private GridView symbolGridView;//特殊字符列表
	private ADP_Search_Symbol symbolAdapter;//字符适配器
	/**
	 * Starts false, so the first tap on the symbol button shows the grid; each tap flips it and
	 * picks which panel to show.
	 */
	private boolean isSymbolVisible;//隐藏/显示特殊字符
	/**
	 * Shared by both slide-in animations in onClick.
	 */
	private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		Slidr.attach(this);// 滑动窗口
		// Must run after setContentView, because every findViewById in init needs the inflated
		// layout.
		init();// 初始化
	}

	/**
	 * Each call pairs a day resource with a night resource; both search buttons get the same
	 * rounded background and text colours.
	 */
	@Override
	protected void setSkin() {
		super.setSkin();
		setBackgroundResourse(kwInpu, R.drawable.selector_search_edittext_bg,
				R.drawable.selector_search_edittext_bg_night);
		setColor(kwInpu, getResources().getColorStateList(
				R.color.app_black_text_color),
				getResources().getColorStateList(R.color.app_night_text_color));
		setColor(quesSubmit,getResources().getColorStateList(R.color.app_wtite_text_color),getResources().getColorStateList(R.color.app_night_text_color));
		setBackgroundResourse(reportSubmit, R.drawable.app_bnt_radius_bg,
				R.drawable.app_bnt_radius_bg_night);
		setColor(reportSubmit,getResources().getColorStateList(R.color.app_wtite_text_color),getResources().getColorStateList(R.color.app_night_text_color));
		setBackgroundResourse(quesSubmit, R.drawable.app_bnt_radius_bg,
				R.drawable.app_bnt_radius_bg_night);
	}

	/**
	 * 初始化
	 */
	private void init() {
		//搜索历史
        TextView search_history = (TextView)findViewById(R.id.search_history);
        // Opens the history screen through SwitchView.
        search_history.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                SwitchView(SearchHistoryActivity.class);
            }
        });

		// 搜索布局(题库)
		search_layout = (RelativeLayout) findViewById(R.id.search_layout);

		search_arrow = (ImageView) findViewById(R.id.search_arrow);
		search_arrow.setOnClickListener(new OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				SearchActivity.this.finish();

			}
		});

		kwInpu = (EditText) findViewById(R.id.search_kwInput);
		quesSubmit = (CheckedTextView) findViewById(R.id.search_bnt_Ques);
		reportSubmit = (CheckedTextView) findViewById(R.id.search_bnt_Report);

		//特殊字符
		searchSymbol = (TextView) findViewById(R.id.search_symbol);
		
		// 事件
		quesSubmit.setOnClickListener(this);
		reportSubmit.setOnClickListener(this);
		searchSymbol.setOnClickListener(this);

		// 语音搜索布局
		searchVoiceLayout = (LinearLayout) findViewById(R.id.search_voice_layout);
		
		//初始化特殊字符GridView
		symbolGridView = (GridView) findViewById(R.id.gv_search_symbol);
		// Array order is grid order; entries such as "sin" or "f(x)" are inserted as whole
		// strings, not single characters.
		String[] symbolList=new String[] { "²", "³", 
				"0", "1", "2","3","4","5","6","7","8","9",
				"(", ")", "{", "}", "[", "]",
				"+", "-", "×", "÷", "±", "=", "≠",
				"＜", "＞", "≤", "≥", "≡","≌","≈","|","～","∽","∵","∴",
				"∞", "°", "′", "″", "℃", "℉", "!", "∝","%","•",
				"π","α","β","γ", "θ", "λ","ρ","ξ","\u025b","φ", "ω", "ϖ","μ","η", 
				"∫", "Ω","∑", 
				"⊥","∥", "∠", "⊙", "⊕", "⊗", "Φ", "∅", "∩", "∪", 
				"⊂", "⊃", "⊄", "⊅", "⊆", "⊇","￢",
				"∃", "∀", "∧",  "∈", "∉", "△", "□", "√", "═",  
				"←", "→", "↑", "↓", "⇐", "⇒", "⇔", "⇌", 
				"f(x)", "g(x)", "sin", "cos", "tan", "ln","log" };
		symbolAdapter = new ADP_Search_Symbol(20,
				this, symbolList, new IActionListener<String>() {

					@Override
					public void doAction(View view, String model, Object args) {
						// Inserts the tapped entry at the selection start, so selected text stays
						// and the symbol goes before it.
						kwInpu.getText().insert(
								kwInpu.getSelectionStart(), model);
					}
				});
		symbolGridView.setAdapter(symbolAdapter);

		rippleBackground = (RippleBackground) findViewById(R.id.search_ripple_background);

		voiceImage = (ImageView) findViewById(R.id.search_voice_image);
		// Network is checked once here; if offline at creation, the voice area never gets its
		// touch listener on this screen.
		if (DeviceHelper.NetworkConnected(SearchActivity.this))
			rippleBackground.setOnTouchListener(onTouchListener);

		search_hink = (TextView) findViewById(R.id.search_hink);

		// 语音识别动画
		animation = AnimationUtils.loadAnimation(this, R.anim.rotate);

		// Records the page-entry event.
		statistics("SearchActivity");
	}

	@Override
	public void finish() {
		// The transition is set after super.finish so the closing screen slides out to the bottom.
		super.finish();
		// 切换动画
		overridePendingTransition(R.anim.push_no_anim, R.anim.push_bottom_out);
	}

	/**
	 * 统计
	 * 
	 * @param value
	 *            事件的属性值
	 */
	private void statistics(String value) {
		// Every event carries Type=SearchActivity; the event id is the value passed in.
		Map<String, String> evMap = new HashMap<String, String>();
		evMap.put("Type", "SearchActivity");
		MobclickAgent.onEventValue(this, value, evMap,
				Integer.parseInt("F80B", 16));
	}

	/********************************************************************************/
	// 以下是事件处理函数

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.search_symbol://特殊字符
			if(!isSymbolVisible){//显示特殊字符
				isSymbolVisible=true;
				// Puts the grid one own height below its place, then animates it up to 0; if it
				// has never been laid out, getHeight is 0 and it just appears.
				ViewHelper.setTranslationY(symbolGridView,
						symbolGridView.getHeight());
				symbolGridView.setVisibility(View.VISIBLE);
				searchVoiceLayout.setVisibility(View.GONE);
				// 从底部滑入
				ViewPropertyAnimator.animate(symbolGridView)
						.translationY(0).setDuration(300)
						.setInterpolator(INTERPOLATOR);
			}else{//隐藏特殊字符
				isSymbolVisible=false;
				// Mirror of the branch above: the voice layout slides in while the grid is hidden.
				ViewHelper.setTranslationY(searchVoiceLayout,
						searchVoiceLayout.getHeight());
				symbolGridView.setVisibility(View.GONE);
				searchVoiceLayout.setVisibility(View.VISIBLE);
				// 从底部滑入
				ViewPropertyAnimator.animate(searchVoiceLayout)
						.translationY(0).setDuration(300)
						.setInterpolator(INTERPOLATOR);
			}
			statistics("SearchActivity_symbol");
			break;
		case R.id.search_bnt_Report:
			// 搜索试题
			Class<ReportSearchActivity> c = ReportSearchActivity.class;
			// The keyword is trimmed; an empty string is still passed on to ExecSearchRQ.
			String kw = kwInpu.getText().toString().trim();
			// Flag 2 selects the report search; the question branch below passes 1.
			this.ExecSearchRQ(c, kw, global.User.UserID, 2);
			statistics("SearchActivity_Report");
			break;
		case R.id.search_bnt_Ques:
			// 搜索题目
			Class<QuesSearchActivity> cls = QuesSearchActivity.class;
			String kw1 = kwInpu.getText().toString().trim();
			this.ExecSearchRQ(cls, kw1, global.User.UserID, 1);
			statistics("SearchActivity_Ques");
			break;
		}

	}

	// 语音识别
	// 初始化识别对象
	private void speechRecognition() {
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		speechRecognizer = SpeechRecognizer.createRecognizer(
				SearchActivity.this, null);
		// 设置参数
		// 设置听写引擎
		speechRecognizer.setParameter("domain", "iat");
		// 设置语言
		speechRecognizer.setParameter("language", "zh_cn");
		// 设置口音
		speechRecognizer.setParameter("accent", "mandarin ");

		// asr_ptt:设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		speechRecognizer.setParameter("asr_ptt", "0");

		// A non-zero return means listening did not start, and the code is shown in a toast;
		// otherwise recognizerListener drives the UI.
		int ret = speechRecognizer.startListening(recognizerListener);
		if (ret != 0) {
			ShowToast("听写失败,错误码：" + ret);
		}
	}

	/**
	 * 语音动作触屏监听
	 */
	OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Starts only when no recognizer exists yet or it is not listening, so extra presses
			// during a session do not start a new one; each start builds a fresh recognizer.
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& (speechRecognizer == null || !speechRecognizer
							.isListening())) {
				statistics("SearchActivity_speech");
				speechRecognition();
			} else if (event.getAction() == MotionEvent.ACTION_UP
					&& speechRecognizer.isListening()) {
				rippleBackground.setShowAnim(false);
				speechRecognizer.stopListening();
				voiceImage.post(new Runnable() {
					public void run() {
						voiceImage.setImageResource(R.drawable.search_voice_think);
						search_hink.setText("正在识别");
						if (animation != null)
							voiceImage.startAnimation(animation);
					}
				});

			}

			// Consuming every event keeps ACTION_UP coming to this listener after ACTION_DOWN.
			return true;
		}
	};

	/**
	 * 识别回调监听
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			// Clears fragments left from a previous session.
			text = "";
			rippleBackground.setShowAnim(true);

			// View updates are posted so they run on the UI thread.
			rippleBackground.post(new Runnable() {

				@Override
				public void run() {
					voiceImage.setImageResource(R.drawable.search_voice_press);
					search_hink.setText("跳过数理化公式符号，只读题干中10~15个汉字搜索更准确");
				}
			});
		}

		@Override
		public void onEndOfSpeech() {

		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {

			// Each partial result is parsed to plain words and appended to the buffer.
			String temp = parseIatResult(results.getResultString());
			text += temp;
			if (isLast) {
				// With asr_ptt set to "0" the engine gives no punctuation, so spoken names are
				// swapped for marks, e.g. "你好逗号" becomes "你好，".
				text = text.replace("逗号", "，").replace("句号", "。")
						.replace("分号", "；").replace("冒号", "：").replace("顿号", "、")
						.replace("感叹号", "!").replace("问号", "？");
				int index = kwInpu.getSelectionStart();// 获取光标所在的位置
				Editable edit = kwInpu.getEditableText();// 获取EditText的文字
				// With an empty field the index 0 equals length 0, so the text is appended; a
				// cursor inside the text gets an insert there.
				if (index < 0 || index >= edit.length()) {
					edit.append(text);
				} else {
					edit.insert(index, text);// 光标所在位置插入文字
				}

				// Stops the ripple and rotation and, via the posted task, puts back the idle icon
				// and the press-to-talk hint.
				rippleBackground.setShowAnim(false);
				voiceImage.clearAnimation();
				voiceImage.post(new Runnable() {
					public void run() {
						voiceImage.setImageResource(R.drawable.search_voice_normal);
						search_hink.setText("按住说话");
					}
				});
			}
		}

		@Override
		public void onVolumeChanged(int volume) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {
		}

		@Override
		public void onError(SpeechError error) {

			// Error code 20006 gets a long toast asking the user to enable microphone permission.
			if (error.getErrorCode() == 20006) {
				Toast toast= Toast.makeText(SearchActivity.this, "读题失败，请打开麦克风权限哦!",
						Toast.LENGTH_LONG);
				if(!(toast instanceof Toast)){
					toast.show();
				}else{
					VdsAgent.showToast(toast);
				}
			}
			// Every error, including 20006, resets the ripple, rotation, icon and hint.
			rippleBackground.setShowAnim(false);
			voiceImage.clearAnimation();
			voiceImage.post(new Runnable() {
				public void run() {
					voiceImage
							.setImageResource(R.drawable.search_voice_normal);
					// Shows the engine's error description, or a generic retry message when that
					// is empty.
					search_hink
							.setText(TextUtils.isEmpty(error
									.getErrorDescription()) ? "抱歉！识别失败，请再试一次吧"
									: error.getErrorDescription());
				}
			});
		}

	};

	// 解析语音json
	public static String parseIatResult(String json) {
		// Expects an object with a "ws" array, each entry holding a "cw" array, and takes the
		// first candidate's "w": {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} gives "你好".
		StringBuffer ret = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);

			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// 转写结果词，默认使用第一个结果
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);

				ret.append(obj.getString("w"));
			}
		} catch (Exception e) {
			// On any parse failure the words collected so far are returned, which may be an empty
			// string.
			e.printStackTrace();
		}
		return ret.toString();
	}

	@Override
	protected void onDestroy() {
		// 销毁识别对象，释放识别资源
		if (null != speechRecognizer) {
			// speechRecognizer stays null if voice was never used; otherwise cancel ends any
			// running session before the activity goes away.
			speechRecognizer.cancel();
		}
		super.onDestroy();
	}

}
