package zennelix.app.ystudy;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.growingio.android.sdk.agent.VdsAgent;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import zennelix.app.widget.TitleView;

@Instrumented
public class HtmlShow extends ActivityBase {

	private TitleView titleView;
	private WebView webView;
	private String url = "", title = "d";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_htmlshow);
		url = pdata.getString("url");
		title = pdata.getString("title");
		findViews();
	}

	protected void findViews() {
		titleView = (TitleView) findViewById(R.id.ques_show_title_view);
		titleView.setTitleText(title);
		this.setSupportActionBar((TitleView) titleView);
		titleView.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			@com.growingio.android.sdk.instrumentation.Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
		try {
			url = URLDecoder.decode(url, "utf-8");
		} catch (UnsupportedEncodingException ex) {
		}
		webView = (WebView) findViewById(R.id.webView);
		loadFlash();
	}

	public void loadFlash() {
		WebSettings webSetting = webView.getSettings();
		webSetting.setAllowFileAccess(true);
		webSetting.setAllowFileAccessFromFileURLs(false);
		webSetting.setAllowUniversalAccessFromFileURLs(false);
		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

		webSetting.setLoadsImagesAutomatically(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setSupportZoom(true);
		webSetting.setPluginState(WebSettings.PluginState.ON);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDefaultTextEncodingName("utf-8");
		if (!(webView instanceof WebView)) {
			webView.loadUrl(url);
		} else {
			WebviewInstrumentation.loadUrl(webView, url);
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!(view instanceof WebView)) {
					view.loadUrl(url);
				} else {
					WebviewInstrumentation.loadUrl((WebView) view, url);
				}
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	protected void onPause() {
		webView.onPause();
		webView.stopLoading();
		super.onPause();
	}
}
