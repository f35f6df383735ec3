/*
 * Base fragment that the app's screens extend. onCreate captures the host activity, preferences,
 * global state, the argument bundle and the screen size; the helpers below rely on those fields.
 * It also supplies activity navigation, alert and feedback dialogs, a shared loading dialog, a
 * "not found" panel and WebView setup. Its @JavascriptInterface methods are exposed to page
 * scripts under the name "zennelix", so HTML question content can show toasts and images. Question
 * pictures are downloaded and then pushed back to the page through the webview field, which
 * subclasses must assign.
 */
package zennelix.app.ystudy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.bill.HtmlBuilder;
import zennelix.app.entity.SPLite;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;

@Instrumented
@com.maa.android.agent.instrumentation.Instrumented
public class FragmentBase extends Fragment {

	/**
	 * Root layout of the subclass. ShowNotFound, HiddenNotFound and showLoading look up their
	 * child views in it, so it must be set before those are called.
	 */
	protected View baseView;
	protected boolean IsNightMode;
	public View loadingView;
	protected SPLite sphelper;
	protected FragmentActivity superThis;
	protected AppEntity global;
	/**
	 * After onCreate, pdata is never null; an absent argument bundle is replaced by an empty one.
	 */
	protected Bundle pdata, edata;
	protected final String linkLose = "亲亲！断...断网了", linkError = "亲亲！数据加载失败，请刷新重试";
	protected final String searchHint = "请输入试题或试卷的查询关键字";
	protected int windowH = 0;
	protected int windowW = 0;
	protected Dialog loading;
	protected WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		superThis = getActivity();
		sphelper = new SPLite(superThis);
		global = Helper.Global();
		pdata = getArguments();
		if (pdata == null) pdata = new Bundle();

		// The display size is captured once here. The dialogs size themselves from windowW, e.g. a
		// width of 1080 px gives (int)(1080 * .88) = 950 px.
		DisplayMetrics dm = new DisplayMetrics();
		superThis.getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowW = dm.widthPixels;
		windowH = dm.heightPixels;
	}

	@Override
	public void onPause() {
		// Page start and end analytics are keyed by the runtime class name, so each subclass is
		// reported as its own page.
		VdsAgent.onFragmentPause(this);
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}

	@Override
	public void onResume() {
		VdsAgent.onFragmentResume(this);
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
	}

	/**
	 * Extras are attached only when the bundle has entries. With anim set, the fade/hold
	 * transition replaces the default activity animation.
	 */
	private void SwitchView(Intent intent, Bundle data, boolean anim) {
		if (data != null && !data.isEmpty()) intent.putExtras(data);
		startActivity(intent);
		if (anim) getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	protected void SwitchView(String action, Bundle data, boolean anim) {
		Intent intent = new Intent();
		// action is used as a class name inside this app's package, not as an intent action
		// string.
		intent.setClassName(getActivity(), action);
		SwitchView(intent, data, anim);
	}

	protected void SwitchView(String action, Bundle data) {
		SwitchView(action, data, false);
	}

	protected void SwitchView(String action) {
		SwitchView(action, null, false);
	}

	protected void SwitchView(Class<?> target, Bundle data, boolean anim) {
		SwitchView(new Intent(getActivity(), target), data, anim);
	}

	protected void SwitchView(Class<?> target, Bundle data) {
		SwitchView(target, data, false);
	}

	protected void SwitchView(Class<?> target) {
		SwitchView(target, null, false);
	}

	/**
	 * Builds a two-button message dialog. The title row is hidden when the title is empty. Clicks
	 * do not dismiss the dialog themselves; each listener receives the dialog and a null text.
	 * Both listeners are called without a null check, so passing null fails on click. With isShow
	 * false, the dialog is returned unshown for the caller to show later.
	 */
	protected Dialog Alert(String title, String content, String btnLeft, String btnRight, boolean isShow, boolean cancelable,
			final IActionListener<Dialog> leftEvent, final IActionListener<Dialog> rightEvent) {
		final Dialog dialog = new Dialog(getActivity(), R.style.myDialogTheme);
		dialog.setCancelable(cancelable);
		dialog.setContentView(R.layout.dialog_alert);
		WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
		attr.width = (int) (windowW * .88);
		dialog.getWindow().setAttributes(attr);

		final LinearLayout dialogLayout = (LinearLayout) dialog.findViewById(R.id.ll_dialog_alert_root_view);
		TextView bntLeft = (TextView) dialog.findViewById(R.id.dalert_bntleft);
		bntLeft.setText(btnLeft);
		TextView bntRight = (TextView) dialog.findViewById(R.id.dalert_bntright);
		bntRight.setText(btnRight);

		// Resolves the theme's selectableItemBackground resource id so both buttons get the
		// platform touch feedback.
		TypedValue typedValue = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
		int mBackground = typedValue.resourceId;
		bntLeft.setBackgroundResource(mBackground);
		bntRight.setBackgroundResource(mBackground);

		final TextView bntTitle = (TextView) dialog.findViewById(R.id.dalert_title);
		bntTitle.setText(title);
		final TextView bntContent = (TextView) dialog.findViewById(R.id.dalert_content);
		bntContent.setText(content);

		if (StringHelper.IsEmpty(title)) {
			bntTitle.setVisibility(View.GONE);
		} else {
			bntTitle.setVisibility(View.VISIBLE);
		}

		// ActivityBase chooses between the paired normal and night resources for each view.
		ActivityBase.setBackgroundResourse(dialogLayout, R.drawable.selector_index_bg, R.drawable.selector_index_bg_night);

		ActivityBase.setColor(bntLeft, getResources().getColorStateList(R.color.selector_dialog_btn_text_color),
				getResources().getColorStateList(R.color.selector_dialog_btn_text_color_night));
		ActivityBase.setColor(bntRight, getResources().getColorStateList(R.color.selector_dialog_btn_text_color),
				getResources().getColorStateList(R.color.selector_dialog_btn_text_color_night));
		ActivityBase.setColor(bntContent, getResources().getColorStateList(R.color.app_gray_text_color),
				getResources().getColorStateList(R.color.app_night_text_color));

		bntLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				leftEvent.doAction(v, dialog, null);
			}
		});

		bntRight.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				rightEvent.doAction(v, dialog, null);
			}
		});
		if (isShow) {
			VdsAgent.showDialog(dialog);
		}
		return dialog;
	}

	/**
	 * Same structure as Alert, but with a text input. Both listeners receive the current input
	 * text as the third argument. The hint is trimmed and is only set when it is non-null. An
	 * empty title hides the whole title row, not just the text.
	 */
	protected Dialog Feedback(String title, String hiht, String btnLeft, String btnRight, boolean isShow, boolean cancelable,
			final IActionListener<Dialog> leftEvent, final IActionListener<Dialog> rightEvent) {
		final Dialog dialog = new Dialog(getActivity(), R.style.myDialogTheme);
		dialog.setCancelable(cancelable);
		dialog.setContentView(R.layout.dialog_feedback);
		WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
		attr.width = (int) (windowW * .88);
		dialog.getWindow().setAttributes(attr);

		final LinearLayout titleRoot = (LinearLayout) dialog.findViewById(R.id.dfeedback_title_root);
		TextView bntLeft = (TextView) dialog.findViewById(R.id.feedback_bntleft);
		bntLeft.setText(btnLeft);
		TextView bntRight = (TextView) dialog.findViewById(R.id.feedback_bntright);
		bntRight.setText(btnRight);

		TextView v = (TextView) dialog.findViewById(R.id.dfeedback_title);
		v.setText(title);

		final TextView c = (TextView) dialog.findViewById(R.id.feedback_content);
		if (hiht != null) {
			c.setHint(hiht.trim());
		}

		if (StringHelper.IsEmpty(title)) {
			titleRoot.setVisibility(View.GONE);
		} else {
			titleRoot.setVisibility(View.VISIBLE);
		}

		ActivityBase.setBackgroundResourse(v, R.drawable.selector_dialog_update_title_bg, R.drawable.selector_dialog_update_title_bg_night);
		ActivityBase.setBackgroundResourse(c, R.drawable.selector_index_bg, R.drawable.selector_index_bg_night);

		ActivityBase.setBackgroundResourse(dialog.findViewById(R.id.view_top_divide_line), R.drawable.selector_app_dividing_line_bg,
				R.drawable.selector_app_dividing_line_bg_night);
		ActivityBase.setBackgroundResourse(dialog.findViewById(R.id.view_middle_divide_line), R.drawable.selector_app_dividing_line_bg,
				R.drawable.selector_app_dividing_line_bg_night);
		ActivityBase.setBackgroundResourse(dialog.findViewById(R.id.view_bottom_divide_line), R.drawable.selector_app_dividing_line_bg,
				R.drawable.selector_app_dividing_line_bg_night);
		ActivityBase.setBackgroundResourse(bntLeft, R.drawable.selector_dialog_btn_left_bg, R.drawable.selector_dialog_btn_left_bg_night);
		ActivityBase.setBackgroundResourse(bntRight, R.drawable.selector_dialog_btn_right_bg, R.drawable.selector_dialog_btn_right_bg_night);

		ActivityBase.setColor(bntLeft, getResources().getColorStateList(R.color.selector_dialog_btn_text_color),
				getResources().getColorStateList(R.color.selector_dialog_btn_text_color_night));
		ActivityBase.setColor(bntRight, getResources().getColorStateList(R.color.selector_dialog_btn_text_color),
				getResources().getColorStateList(R.color.selector_dialog_btn_text_color_night));
		ActivityBase.setColor(c, getResources().getColorStateList(R.color.selector_app_text_color),
				getResources().getColorStateList(R.color.selector_app_text_color_night));

		bntLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// The text is read at click time, so the listener gets what the user typed up to
				// that moment.
				leftEvent.doAction(v, dialog, c.getText().toString());
			}
		});

		bntRight.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				rightEvent.doAction(v, dialog, c.getText().toString());
			}
		});
		if (isShow) {
			VdsAgent.showDialog(dialog);
		}
		return dialog;
	}

	@JavascriptInterface
	public void ShowToast(String info) {
		// Empty or null messages are ignored. These two toast methods are also callable from page
		// JavaScript.
		if (!StringHelper.IsEmpty(info)) {
			Toast toast = Toast.makeText(superThis, info, Toast.LENGTH_SHORT);
			VdsAgent.showToast(toast);
		}
	}

	@JavascriptInterface
	public void ShowLongToast(String info) {
		if (!StringHelper.IsEmpty(info)) {
			Toast toast = Toast.makeText(superThis, info, Toast.LENGTH_LONG);
			VdsAgent.showToast(toast);
		}
	}

	protected boolean LinkOffline() {
		return LinkOffline(true);
	}

	/**
	 * Returns true when no network connection is reported. It shows the linkLose toast unless
	 * isTip is false.
	 */
	protected boolean LinkOffline(boolean isTip) {
		boolean linklost = false;
		if (!DeviceHelper.NetworkConnected(superThis)) {
			linklost = true;
			if (isTip == true) ShowToast(linkLose);
		}
		return linklost;
	}

	/**
	 * Reuses one shared loading dialog. If none exists, it builds a non-cancelable one through the
	 * four-argument overload. Otherwise it only re-shows the existing dialog when it is hidden and
	 * isShow is true.
	 */
	protected void Loading(String title, String content, boolean isShow) {
		if (loading == null) {
			Loading("", content, isShow, false);
		} else if (!loading.isShowing() && isShow) {
			VdsAgent.showDialog(loading);
		}
	}

	/**
	 * Always replaces the loading field with a new dialog, showing content in white text with a
	 * white progress animation.
	 */
	protected void Loading(String title, String content, boolean isShow, boolean cancelable) {
		loading = new Dialog(superThis, R.style.myDialogThemeYouDian);
		LayoutInflater inflater = (LayoutInflater) superThis.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.view_alert_dialog_you_dian, null);
		final TextView message = (TextView) view.findViewById(R.id.alert_dialog_waiting_message);
		message.setText(content + "");
		final ProgressBar ani = (ProgressBar) view.findViewById(R.id.alert_dialog_waiting_ani);
		message.setTextColor(Color.WHITE);
		ani.setIndeterminateDrawable(getResources().getDrawable(R.drawable.common_alert_waiting_anim_white));
		loading.setCancelable(cancelable);
		loading.setContentView(view);
		loading.getWindow().setGravity(Gravity.CENTER);
		loading.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back dismisses the dialog and clears the field. Returning false still lets the
				// dialog's default back handling run.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					LoadingDismiss();
				}
				return false;
			}
		});
		if (isShow) {
			VdsAgent.showDialog(loading);
		}
	}

	@JavascriptInterface
	public void LoadingDismiss() {
		try {
			// The field is cleared only when the dialog was showing, so the next Loading call
			// builds a fresh dialog.
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
				loading = null;
			}
		} catch (Exception e) {}
	}

	/**
	 * Shows the notfound_root panel with the given text and hides the optional content view. It
	 * returns the text view so callers can adjust it further.
	 */
	protected TextView ShowNotFound(View hviewID, String info) {
		LinearLayout nfroot = (LinearLayout) baseView.findViewById(R.id.notfound_root);
		TextView nftext = (TextView) baseView.findViewById(R.id.notfound_text);
		nftext.setText(info);
		nfroot.setVisibility(View.VISIBLE);
		if (hviewID != null) hviewID.setVisibility(View.GONE);
		return nftext;
	}

	/**
	 * Reverses ShowNotFound. A layout without notfound_root is tolerated.
	 */
	protected void HiddenNotFound(View vviewID) {
		LinearLayout nfroot = (LinearLayout) baseView.findViewById(R.id.notfound_root);
		if (nfroot != null) nfroot.setVisibility(View.GONE);
		if (vviewID != null) vviewID.setVisibility(View.VISIBLE);
	}

	/**
	 * Configures a WebView for question HTML: JavaScript on, cache preferred over network, and a
	 * transparent background (colour 0). A null view is ignored. This method does not assign the
	 * webview field used by DownloadWebFile.
	 */
	protected void initWebView(WebView wview) {
		if (wview != null) {
			wview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			wview.setBackgroundColor(0);
			wview.getSettings().setJavaScriptEnabled(true);
			wview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			wview.getSettings().setDefaultTextEncodingName("utf-8");
			// question pictures are cached as files (off by default from target SDK 30)
			wview.getSettings().setAllowFileAccess(true);
			// Registers this fragment as the "zennelix" script object, exposing every
			// @JavascriptInterface method here to loaded pages.
			wview.addJavascriptInterface(this, "zennelix");

			final WebChromeClient chromeClient = new WebChromeClient() {
				public void onProgressChanged(WebView view, int newProgress) {
					// Only a progress value of 100 triggers the onPageFinish hook.
					if (newProgress > 99) {
						onPageFinish(view);
					}
				}

				// Replaces the page's alert with a native non-cancelable dialog whose single
				// button confirms the JsResult. Returning true tells the WebView the alert is
				// handled.
				public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
					VdsAgent.showDialog(new AlertDialog.Builder(FragmentBase.this.superThis).setMessage(message).setPositiveButton("确定", new AlertDialog.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(DialogInterface dialog, int which) {
							VdsAgent.onClick(this, dialog, which);
							result.confirm();
						}
					}).setCancelable(false).create());
					return true;
				};

				// Confirm maps the positive button to result.confirm() and the negative one to
				// result.cancel(). Because the dialog is non-cancelable, one of them always
				// resolves the JsResult.
				public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
					VdsAgent.showDialog(new AlertDialog.Builder(FragmentBase.this.superThis).setMessage(message).setPositiveButton("确定", new AlertDialog.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(DialogInterface dialog, int which) {
							VdsAgent.onClick(this, dialog, which);
							result.confirm();
						}
					}).setNegativeButton("取消", new AlertDialog.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(DialogInterface dialog, int which) {
							VdsAgent.onClick(this, dialog, which);
							result.cancel();
						}
					}).setCancelable(false).create());
					return true;
				}
			};
			VdsAgent.setWebChromeClient(wview, chromeClient);
		}
	}

	/**
	 * Hook for subclasses that runs when the page reports 100% progress; it does nothing by
	 * default.
	 */
	protected void onPageFinish(WebView view) {};

	protected void loadHtml(WebView wview, String html, boolean ispad) {
		// The HTML is run through HtmlBuilder with the pad flag first, and nothing is loaded if
		// the result is empty or the view is null.
		html = HtmlBuilder.HtmlParser(html, ispad);
		if (wview != null && !StringHelper.IsEmpty(html)) {
			WebviewInstrumentation.loadDataWithBaseURL(wview, null, html, "text/html", "utf-8", null);
		}
	}

	@JavascriptInterface
	public void DownloadWebFile(final String[] wfs) {
		// Does nothing for a null or empty array, or when the global habit setting XGNoImage is
		// true. Each non-empty entry is fetched without a loading hint.
		if (wfs == null || wfs.length < 1 || global.Habit.XGNoImage(this.getActivity())) return;
		for (String item : wfs) {
			if (!StringHelper.IsEmpty(item)) {
				this.DownloadWebFile(item, null);
			}
		}
	}

	/**
	 * finfo holds ';'-separated fields: field 0 is passed to Helper.OfflineQuesPic, field 1 is the
	 * md5 key, and field 2 equal to "1" sets its flag. For example, "x;abc;1" gives md5 "abc" and
	 * flag true. Fewer than three fields throws inside onStart.
	 */
	public void DownloadWebFile(final String finfo, final String loadingHint) {
		final String[] args = finfo.split(";");
		if (!StringHelper.IsEmpty(loadingHint)) this.Loading("", loadingHint, true);
		WebClient.Get("", new WebClientAction<String[]>() {
			public String[] onStart(WebClient wc) {
				final String md5 = args[1];
				// An empty path from OfflineQuesPic marks the result as failed ("0"). Otherwise
				// the returned path is the local picture file.
				String dp = Helper.OfflineQuesPic(wc, md5, args[0], args[2].equals("1"));
				if (StringHelper.IsEmpty(dp)) {
					return new String[] { dp, md5, "0" };
				} else {
					return new String[] { dp, md5, "1" };
				}
			}

			@Override
			public void onFinish(String[] result) {

				if (!StringHelper.IsEmpty(loadingHint)) {
					FragmentBase.this.LoadingDismiss();
				}

				// The page is updated only for a three-element result marked "1" and only when the
				// webview field is set. It calls the page's ShowImg with the file URL and the md5
				// so the page can match the picture.
				if (FragmentBase.this.webview != null && result != null && result.length == 3 && result[2].equals("1")) {
					final String fp = "file://" + result[0], md5 = result[1];
					WebviewInstrumentation.loadUrl(FragmentBase.this.webview, "javascript:ShowImg('" + jsString(fp) + "','" + jsString(md5) + "')");
				}
			}
		});
	}

	private static String jsString(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '/' || ch == '.' || ch == '_' || ch == '-') {
				sb.append(ch);
			} else {
				sb.append(String.format("\\u%04x", (int) ch));
			}
		}
		return sb.toString();
	}

	/**
	 * 查看试题里面的图片
	 */
	@JavascriptInterface
	public void ViewQuesPic(String src, String info) {
		// Drops the reference to the shared loading dialog without dismissing it.
		this.loading = null;
		File pf = new File(Regex.Replace(src, "", "^file://"));
		// There are three cases. An http(s) source opens PhotoScale by URL. An existing local file
		// opens PhotoScale only if it decodes as a bitmap. Anything else is downloaded, with info
		// used as the ';'-separated descriptor.
		if (!TextUtils.isEmpty(src) && src.startsWith("http")) {
			Intent intent = new Intent(getActivity(), PhotoScale.class);
			intent.putExtra("photo_url", src);
			startActivity(intent);
		} else if (pf.exists() && pf.isFile()) {
			try {
				// 尝试解析
				Bitmap bitmap = BitmapFactory.decodeFile(Regex.Replace(src, "", "^file://"));
				if (bitmap == null) {
					ShowToast("此图无法预览");
				} else {
					Intent intent = new Intent(getActivity(), PhotoScale.class);
					intent.putExtra("src", src);
					intent.putExtra("info", info);
					startActivity(intent);
				}
			} catch (Exception e) {}
		} else {
			DownloadWebFile(info, "正在加载图片...");
		}
	}

	@JavascriptInterface
	public void ShowWebViewHtml(String html) {

	}

	/**
	 * A ViewStub can inflate only once, so the first call inflates it (which makes it visible) and
	 * caches the result. Later calls just toggle its visibility.
	 */
	public void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			ViewStub viewStub = (ViewStub) baseView.findViewById(R.id.loading_layout);
			loadingView = viewStub.inflate();
		}
	}

	/**
	 * Before the first showLoading there is no view to hide, so this does nothing.
	 */
	public void showNormal() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}

}
