/*
 * Base activity that hosts a WebView page and links it with native features in both directions.
 * initWebView turns on JavaScript, registers this activity as the "zennelix" bridge object and
 * routes page alerts and confirms to native dialogs. The page calls the @JavascriptInterface
 * methods to look up dictionary words, play pronunciations, open question, knowledge, store and
 * picture screens, and save or favorite questions. Native code answers by injecting "javascript:"
 * calls such as QMToggleColor, ShowImg, StopEnglishVoice and ChangeSkin. Subclasses must assign
 * wv, because those answers go to wv and are skipped while it is null.
 */
package zennelix.app.ystudy;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.EnglishDictHelper;
import zennelix.app.bill.Helper;
import zennelix.app.bill.HtmlBuilder;
import zennelix.app.bill.LogHelper;
import zennelix.app.buy.PayChooseActivity;
import zennelix.app.datebase.DQues;
import zennelix.app.datebase.DReport;
import zennelix.app.datebase.DTraces;
import zennelix.app.entity.EnglishDict;
import zennelix.app.entity.KeyValue;
import zennelix.app.entity.Ques;
import zennelix.app.entity.SPLite;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.entity.Traces;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.ystudy.user.YoudianRecordActivity;
import zennelix.app.ystudy.video.TPointActivity;
import zennelix.tools.Player;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
@Instrumented
public class ActWebViewBase extends ActivityBase
{
	protected Dialog	dialogPicView;

	protected WebView	wv	= null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Records the night-mode flag the page was built with, so setSkin can tell when it later
		// changes.
		lastNightModeState = AppEntity.statusNightMode;
	}

	// Looks the view up by id and applies the same setup as the WebView overload; a missing id
	// gives null, which that overload skips.
	protected WebView initWebView(int id)
	{
		WebView rv = (WebView) findViewById(id);
		initWebView(rv);
		return rv;
	}

	protected void initWebView(WebView wview)
	{
		if (wview != null)
		{
			wview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			// A fully transparent background lets the activity's own background show through the
			// page.
			wview.setBackgroundColor(0x00000000);
			wview.getSettings().setJavaScriptEnabled(true);
			// Cached resources are used whenever present, even when stale, and the network is used
			// only on a cache miss.
			wview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			wview.getSettings().setDefaultTextEncodingName("utf-8");
			// question pictures are cached as files (off by default from target SDK 30)
			wview.getSettings().setAllowFileAccess(true);
			// Every @JavascriptInterface method of the superthis object becomes callable from the
			// page as zennelix.<name>(...).
			wview.addJavascriptInterface(superthis, "zennelix");

			WebChromeClient chromeClient = new WebChromeClient()
			{
				@Override
				public void onProgressChanged(WebView view, int newProgress)
				{
					// Progress reaches 100 only when loading completes, so this is where the
					// onPageFinish hook fires.
					if (newProgress > 99)
					{
						onPageFinish(view);
					}
				}

				@Override
				public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
				{
					// The dialog cannot be cancelled and its only button confirms, so the JsResult
					// is always resolved and the page script does not stay blocked.
					AlertDialog dialog = new AlertDialog.Builder(superthis).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							result.confirm();
						}
					}).setCancelable(false).create();
					dialog.show();
					// Returning true tells the WebView the alert was handled here, so it does not
					// show its own.
					return true;
				}

				@Override
				public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
				{
					// The confirm button maps to result.confirm() and the cancel button to
					// result.cancel(), so the page's confirm() returns true or false accordingly.
					AlertDialog dialog = new AlertDialog.Builder(superthis).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							result.confirm();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							result.cancel();
						}
					}).setCancelable(false).create();
					dialog.show();
					return true;
				}
			};

			wview.setWebChromeClient(chromeClient);
		}
	}

	// Empty hook for subclasses, called from onProgressChanged once loading reaches 100.
	protected void onPageFinish(WebView view)
	{

	}

	// Scrolls down by one visible height after 200 ms; for example, a view 800 px tall scrolled to
	// 300 targets 1100.
	protected void WebViewScrollTo(WebView wview)
	{
		WebViewScrollTo(wview, wview.getHeight() + wview.getScrollY(), 200);
	}

	protected void WebViewScrollTo(final WebView wview, final int to, long waiting)
	{
		wview.postDelayed(new Runnable()
		{
			@SuppressLint("NewApi")
			@Override
			public void run()
			{
				// From API 11 the scroll is animated over 1000 ms from the current scrollY; older
				// versions jump straight to the target.
				if (android.os.Build.VERSION.SDK_INT > 10)
				{
					ObjectAnimator anim = ObjectAnimator.ofInt(wview, "scrollY", wview.getScrollY(), to);
					anim.setDuration(1000).start();
				}
				else
				{
					wview.scrollTo(0, to);
				}
			}
		}, waiting);
	}

	@JavascriptInterface
	public void ShowWebViewHtml(final String html)
	{
	}

	// Pronunciation player, fetched lazily from Player.getInstance() and released in onPause.
	public Player						player;
	private View						view;								// 英语词典界面
	private TimerTask					task;								// 延时任务
	private boolean						lastNightModeState;
	// flag chooses which image pair the handler resets: 0 means voiceA_Pro/voiceB_Pro, 1 means
	// voiceA_pro/voiceB_pro.
	public ImageView					voiceA_Pro, voiceA_pro, voiceB_Pro, voiceB_pro;
	private Timer						timer	= new Timer();
	public int							flag	= 0;

	@JavascriptInterface
	public void PlayEnglishVoice(final String audiourl)
	{
		// Bridge calls arrive on a WebView background thread, so playback and listener setup move
		// to the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (player == null)
					player = Player.getInstance();
				player.playUrl(audiourl);
				player.setOnProgressListener(new Player.OnProgressListener()
				{
					@Override
					public void onPlayFinish()
					{
						// When playback ends, the page is told to reset its voice controls.
						WebviewInstrumentation.loadUrl(wv, "javascript:StopEnglishVoice()");
					}
				});
			}
		});
	}

	@JavascriptInterface
	public void ShowEnglishDict(String word)
	{
		EnglishDictHelper.getInstance();
		// A null result means the word was not found, and then no dialog is shown.
		final EnglishDict einfo = EnglishDictHelper.GetEnglishInfo(superthis, word.toString());
		if (einfo != null)
		{
			LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = factory.inflate(R.layout.check_word_dialog, null);
			TextView wordTV = (TextView) view.findViewById(R.id.word);
			TextView voiceA = (TextView) view.findViewById(R.id.VoiceA);
			TextView voiceB = (TextView) view.findViewById(R.id.VoiceB);
			TextView tenses = (TextView) view.findViewById(R.id.tenses);
			voiceA_Pro = (ImageView) view.findViewById(R.id.voiceA_pro);
			voiceB_Pro = (ImageView) view.findViewById(R.id.voiceB_pro);
			// Each speaker icon requests a pronunciation ("uk" for the 英 line, "en" for the 美
			// line) and shows an animated icon until the handler resets it. Nothing happens while
			// LinkOffline() is true.
			voiceA_Pro.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!LinkOffline())
					{
						flag = 0;
						getPronunciation(einfo.Word, "uk");
						Glide.with(getApplicationContext()).load(R.drawable.pronunciation_gif2).into(voiceA_Pro);
					}
				}
			});
			voiceB_Pro.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!LinkOffline())
					{
						flag = 0;
						getPronunciation(einfo.Word, "en");
						Glide.with(getApplicationContext()).load(R.drawable.pronunciation_gif2).into(voiceB_Pro);
					}
				}
			});
			wordTV.setText(einfo.Word);
			String VA = "<font color=\"#333333\">英  </font>";
			String VB = "<font color=\"#333333\">美  </font>";
			String VC = "<font color=\"#666666\">" + einfo.VoiceE + "</font>";
			String VD = "<font color=\"#666666\">" + einfo.VoiceA + "</font>";
			voiceA.setText(Html.fromHtml(VA + VC));
			voiceB.setText(Html.fromHtml(VB + VD));
			// i starts at -1, so a <br/> goes before every entry except the first. For example,
			// Trans [["n","书"],["v","预订"]] builds "n. 书;<br/>v. 预订;" with the part of speech in
			// grey.
			int i = -1;
			StringBuilder sb = new StringBuilder();
			for (String[] item : einfo.Trans)
			{
				if (++i > 0)
				{
					sb.append("<br/>");
				}
				sb.append("<font color='#b3b3b3'>" + item[0] + ".</font>   " + item[1] + ";");
			}
			tenses.setText(Html.fromHtml(sb.toString()));

			// The dialog is built and shown through the handler so it is created on the main
			// thread rather than on the bridge thread.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(ActWebViewBase.this).setView(view);
					boolean xg = builder instanceof AlertDialog.Builder;
					if (!xg)
					{
						builder.show();
					}
					else
					{
						VdsAgent.showAlertDialogBuilder(builder);
					}
				}
			});
		}
	}

	public void getPronunciation(final String text, final String lan)
	{
		// Fetches a voice URL from the service for the word and language code; the reply is JSON
		// whose Msg holds the audio URL when S is "1".
		String url = "http://api.studyapp.example/AppTag/EnglishDictVoice?text=" + text + "&lan=" + lan;
		WebClient.Get(url, new WebClientAction<String>()
		{
			@Override
			public String onStart(WebClient http)
			{
				String rv = "";
				Helper.RequestAuz(http);
				try
				{
					rv = http.Download2String();
				}
				catch (Exception e)
				{
					// When the download fails, both speaker icons switch to the prohibited image
					// on the UI thread, and rv stays "".
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Glide.with(getApplicationContext()).load(R.drawable.pronunciation_prohibit).into(voiceA_Pro);
							Glide.with(getApplicationContext()).load(R.drawable.pronunciation_prohibit).into(voiceB_Pro);
						}
					});
					e.printStackTrace();
				}
				return rv;
			}

			@Override
			public void onFinish(String value)
			{
				try
				{
					// An empty or non-JSON body throws here and is only logged, so nothing plays.
					JSONObject jsonObject = new JSONObject(value);
					if (jsonObject.getString("S").equals("1"))
					{
						String WORD_pronunciation = jsonObject.getString("Msg");
						player = Player.getInstance();
						player.playUrl(WORD_pronunciation);
						// Two seconds after playback starts, message 1 makes the handler reset the
						// speaker icons. The audio is not monitored; the delay is fixed.
						task = new TimerTask()
						{
							@Override
							public void run()
							{
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							}
						};
						timer.schedule(task, 2000);
					}
					else
					{
						ShowToast(jsonObject.getString("Msg"));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	// The handler is bound to the thread that constructs the activity, so the TimerTask's messages
	// land on the main thread, where the Glide calls are made.
	@SuppressLint("HandlerLeak")
	final Handler	handler	= new Handler()
							{
								@Override
								public void handleMessage(Message msg)
								{
									if (msg.what == 1)
									{
										// Cancels the task that sent this message, which has
										// already run, so later schedules start clean.
										if (task != null)
										{
											task.cancel();
										}
										if (flag == 0)
										{
											Glide.with(getApplicationContext()).load(R.drawable.pronunciation_prohibit).into(voiceA_Pro);
											Glide.with(getApplicationContext()).load(R.drawable.pronunciation_prohibit).into(voiceB_Pro);
										}
										else if (flag == 1)
										{
											Glide.with(getApplicationContext()).load(R.drawable.pronunciation_prohibit).into(voiceA_pro);
											Glide.with(getApplicationContext()).load(R.drawable.pronunciation_prohibit).into(voiceB_pro);
										}
									}
									super.handleMessage(msg);
								}
							};
	@JavascriptInterface
	public void EntryYoudianAct()
	{
		SwitchView(YoudianRecordActivity.class);
	}

	// pdata is an inherited field that is reused across calls, so earlier "return" and "params"
	// values stay unless they are overwritten.
	@JavascriptInterface
	public void EntryStores(String view, String args)
	{
		if (pdata == null)
		{
			pdata = new Bundle();
		}
		if (!StringHelper.IsEmpty(view))
		{
			pdata.putString("return", view);
		}
		// args is kept only if it begins with "{" and parses as a JSON object; otherwise it is
		// dropped without any message.
		if (!StringHelper.IsEmpty(args) && args.startsWith("{"))
		{
			try
			{
				@SuppressWarnings("unused")
				JSONObject json = new JSONObject(args);
				pdata.putString("params", args);
			}
			catch (Exception e)
			{
			}
		}

		SwitchView(PayChooseActivity.class, pdata);
	}

	@JavascriptInterface
	public void ShowKnowledge(final String kno, final String subject, int cate)
	{
		Bundle edata = new Bundle();
		edata.putString("no", kno);
		edata.putString("s", subject);
		SwitchView(TPointActivity.class, edata);
	}

	@JavascriptInterface
	public void ShowQues(final String qid, final String subject, final String ids)
	{
		Bundle edata = new Bundle();
		edata.putString("ques_id", qid);
		edata.putString("subject_ename", subject);
		// A list is passed on only when ids contains a comma, after StringHelper.TrimEnd with ",";
		// a single id with no comma adds no "ques_list".
		if (!TextUtils.isEmpty(ids) && ids.indexOf(",") != -1)
		{
			edata.putString("ques_list", StringHelper.TrimEnd(ids, ","));
		}

		SwitchView(QuesShow.class, edata);
	}

	@JavascriptInterface
	public void ShowPageNumber(WebView web, int pi, int ps)
	{
		// Does nothing for a page index below 1 or a page size below 2; for example, pi=3 and
		// ps=10 load "javascript:ShowPageNumber(3,10)".
		if (web == null || pi < 1 || ps < 2)
		{
			return;
		}
		String s = "javascript:ShowPageNumber(" + pi + "," + ps + ")";
		WebviewInstrumentation.loadUrl(web, s);
	}

	@JavascriptInterface
	public void Ques_Offline(final String qid, final String subject)
	{
		// Clears the loading field so Loading shows a new indicator for this request.
		loading = null;
		Loading("", "请稍候", true);
		Helper.OfflineQues(superthis, global.User.UserID, qid, subject, new IActionListener<Ques>()
		{

			@Override
			public void doAction(View btn, Ques model, Object args)
			{
				LoadingDismiss();
				if (wv == null || model == null || !(args instanceof Integer))
				{
					return;
				}
				// An args value of 2 marks the question with 1, and any other Integer with 0. For
				// example, qid "123" and args 2 give QMToggleColor("123_offline",1); quote makes
				// the id a safe JS string literal.
				final String script = "javascript:QMToggleColor(" + JSONObject.quote(qid + "_offline") + "," + (((Integer) args).equals(2) ? "1" : "0") + ")";
				wv.post(new Runnable()
				{
					@Override
					public void run()
					{
						WebviewInstrumentation.loadUrl(wv, script);
					}
				});
			}
		});
	}

	@JavascriptInterface
	public void Ques_Favorite(final String qid, final String subject)
	{
		// The stored favorite state from the local trace, or "" when no trace exists, is passed to
		// RQFavorite.
		Traces tobj = new DTraces(global.User.UserID).Get(qid, Traces.Type_Ques.intValue());
		Helper.RQFavorite(superthis, qid, 0, subject, tobj == null ? "" : tobj.TFavorite, new IActionListener<Intent>()
		{
			@Override
			public void doAction(View v, final Intent model, Object args)
			{
				if (wv == null || !(args instanceof Integer))
				{
					return;
				}
				// Result 1 toggles the page's favorite marker, 2 opens the returned Intent with
				// request code 1, and any other value is ignored.
				switch ((Integer) args)
				{
					case 1:
						wv.post(new Runnable()
						{
							@Override
							public void run()
							{
								WebviewInstrumentation.loadUrl(wv, "javascript:QMToggleColor(" + JSONObject.quote(qid + "_fav") + ")");
							}
						});
						break;
					case 2:
						wv.post(new Runnable()
						{
							@Override
							public void run()
							{
								startActivityForResult(model, 1);
								overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_anim);
							}
						});
						break;
					default:
						break;
				}
			}
		});
	}

	@JavascriptInterface
	public void Ques_Paper(final String qid, final String subject, final IActionListener<KeyValue<Boolean, String>> call)
	{
		final Subject sobj = SubjectBase.GetSubject(subject);
		if (StringHelper.IsEmpty(qid) || subject == null)
		{
			return;
		}
		Loading("", "请稍候", true);
		// The URL is filled in inside onStart, after the authorization step, from the subject's
		// EName and the question id.
		WebClient.Get("", new WebClientAction<String>()
		{

			@Override
			public String onStart(WebClient http)
			{
				String rvString = "";
				try
				{
					Helper.RequestAuz(http);
					http.UrlString = "http://api.studyapp.example/" + sobj.EName + "/PaperMaker/AddQ/" + qid;
					rvString = http.Download2String();
				}
				catch (Exception e)
				{
					LogHelper.Debug("试题添加到试题篮", e);
				}
				return rvString;
			}

			@Override
			public void onFinish(String value)
			{
				LoadingDismiss();
				int succ = 0;
				String msg = "";
				try
				{
					// An empty body from a failed request throws here, so the user sees a toast
					// and call receives (false, "").
					JSONObject json = new JSONObject(value);
					succ = json.optInt("S", 0);
					int over = json.optInt("Max", 0);
					msg = json.optString("Msg", "");
					// For example, {"S":0} with no Msg gives the default failure text, and call
					// receives (false, "添加到试题篮失败").
					if (succ != 1 && StringHelper.IsEmpty(msg))
					{
						msg = "添加到试题篮失败";
					}
					// When Max is 1, the alert offers to open PaperEdit for the subject, and the
					// method returns without calling call.
					if (over == 1)
					{
						Alert("组卷超量", msg, "取消", "查看", true, true, new IActionListener<Dialog>()
						{
							@Override
							public void doAction(View btn, Dialog model, Object args)
							{
								model.dismiss();
							}
						}, new IActionListener<Dialog>()
						{
							@Override
							public void doAction(View btn, Dialog model, Object args)
							{
								edata = new Bundle();
								edata.putString("subject", sobj.EName);
								SwitchView(PaperEdit.class, edata);
								model.dismiss();
							}
						});
						return;
					}
				}
				catch (JSONException e)
				{
					ShowToast("添加到试题篮失败");
					LogHelper.Debug("试题添加到试题篮", e);
				}

				if (call != null)
				{
					call.doAction(null, new KeyValue<Boolean, String>(succ > 0, msg), null);
				}
			}
		});
	}

	// Opens DownloadConfirm with extras id, s, t=dtype and m=1 under request code 1, the same code
	// the favorite flow uses.
	protected void DownloadConfirm(int dtype, String id, String subject)
	{
		Bundle pdata = new Bundle();
		pdata.putString("id", id);
		pdata.putString("s", subject);
		pdata.putInt("t", dtype);
		pdata.putInt("m", 1);
		Intent intent = new Intent(superthis, DownloadConfirm.class);
		intent.putExtras(pdata);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_anim);
	}

	@JavascriptInterface
	public void Ques_DownloadConfirm(String qid, String subject)
	{
		// Questions use download type 1.
		DownloadConfirm(1, qid, subject);
	}

	@Override
	protected void ChangeWebSkin()
	{
	}

	@Override
	protected void setSkin()
	{
		super.setSkin();
		// ChangeSkin is injected only when the night-mode flag differs from the last value seen,
		// so repeated setSkin calls do not restyle the page.
		if (wv != null && lastNightModeState != AppEntity.statusNightMode)
		{
			lastNightModeState = AppEntity.statusNightMode;
			WebviewInstrumentation.loadUrl(wv, "javascript:ChangeSkin()");
		}
	}

	protected void loadQuesHtml(WebView wview, String html, String quesID)
	{
		// Pictures are copied only when the question already has a local DQues record for the
		// current user.
		DQues ques = new DQues(global.User.UserID);
		loadHtml(wview, html, ques.Get(quesID) != null);
	}

	protected void loadReportHtml(WebView wview, String html, String reportID)
	{
		DReport report = new DReport(global.User.UserID);
		loadHtml(wview, html, report.Get(reportID) != null);
	}

	@JavascriptInterface
	public void WebFontSize(String fontSize)
	{
		// The global layout is reloaded only when setWebFontSize returns true.
		if (new SPLite(this).setWebFontSize(fontSize))
		{
			global.Htmlayout.Reload();
		}
	}

	protected void loadHtml(WebView wview, String html, boolean copyQuesPic)
	{
		// In night mode, the stylesheet name and the nightMode marker in the template are switched
		// by the two Regex.Replace calls that follow.
		html = HtmlBuilder.HtmlParser(html, copyQuesPic);
		if (AppEntity.statusNightMode)
		{
			html = Regex.Replace(html, "global_night.css", "global.css");
			html = Regex.Replace(html, "nightMode = true", "\\s*///nightMode");
		}
		if (wview != null && !StringHelper.IsEmpty(html))
		{
			// The base URL is null and the HTML is passed directly; empty HTML or a null view
			// loads nothing.
			WebviewInstrumentation.loadDataWithBaseURL(wview, null, html, "text/html", "utf-8", null);
		}
	}

	@JavascriptInterface
	public void DownloadWebFile(String[] wfs)
	{
		// Does nothing when the list is empty or when XGNoImage reports the no-image setting for
		// this context.
		if (wfs == null || wfs.length < 1 || global.Habit.XGNoImage(superthis))
		{
			return;
		}

		for (String item : wfs)
		{
			if (StringHelper.IsEmpty(item))
			{
				continue;
			}

			DownloadWebFile(item, null);
		}
	}

	// finfo must hold at least three ';'-separated parts: args[0], the md5 at args[1], and a flag
	// at args[2] that is "1" for true.
	public void DownloadWebFile(String finfo, String loadingHint)
	{
		final String[] args = finfo.split(";");
		if (!StringHelper.IsEmpty(loadingHint))
		{
			Loading("", loadingHint, true);
		}

		WebClient.Get("", new WebClientAction<String[]>()
		{

			@Override
			public String[] onStart(WebClient wc)
			{
				String md5 = args[1];
				// The third element marks success: "1" when OfflineQuesPic returned a non-empty
				// path, otherwise "0".
				String str = Helper.OfflineQuesPic(wc, md5, args[0], args[2].equals("1"));
				if(StringHelper.IsEmpty(str)){
					return new String[] { str, md5, "0" };
				}else{
					return new String[] { str, md5, "1" };
				}
			}

			@Override
			public void onFinish(String[] result)
			{
				if (!StringHelper.IsEmpty(loadingHint))
				{
					LoadingDismiss();
				}
				if (wv == null || result == null || result.length != 3 || !result[2].equals("1"))
				{
					return;
				}
				String fp = "file://" + result[0];
				String md5 = result[1];
				WebviewInstrumentation.loadUrl(wv, "javascript:ShowImg(" + JSONObject.quote(fp) + "," + JSONObject.quote(md5) + ")");
			}
		});
	}

	@JavascriptInterface
	public void ViewQuesPic(String src, String info)
	{
		loading = null;
		// fp is the local path tested on disk below.
		String fp = Regex.Replace(src, "", "^file://");
		File pf = new File(fp);
		// Web URLs open PhotoScale by URL. Local files that exist open PhotoScale if they decode,
		// or show a toast if they do not. Anything else is downloaded with a loading hint, using
		// info as the ';' triple.
		if (!TextUtils.isEmpty(src) && src.startsWith("http"))
		{
			Intent intent = new Intent(this, PhotoScale.class);
			intent.putExtra("photo_url", src);
			this.startActivity(intent);
		}
		else if (pf.exists() && pf.isFile())
		{
			try
			{ // 本地原图文件,用于解析图片
				if (BitmapFactory.decodeFile(fp) == null)
				{
					ShowToast("此图无法预览");
				}
				else
				{
					Intent intent = new Intent(this, PhotoScale.class);
					intent.putExtra("src", src);
					intent.putExtra("info", info);
					this.startActivity(intent);
				}
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			DownloadWebFile(info, "正在加载图片...");
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Leaving the screen stops any pronunciation and tells the page to reset its voice
		// controls.
		if (player != null)
		{
			player.release();
			if (wv != null)
			{
				WebviewInstrumentation.loadUrl(wv, "javascript:StopEnglishVoice()");
			}
		}
	}
}
