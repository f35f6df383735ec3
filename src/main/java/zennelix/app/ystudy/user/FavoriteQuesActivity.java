/*
 * Shows one subject's favorited questions, page by page, in a WebView, with a title spinner for
 * choosing the favorite group. The spinner selection, the page-number dialog and the page's own
 * JavaScript callbacks (ShowMore, QuesAction) all start a RequestTask with a flag: 1 replaces the
 * page, 2 appends the next page and 3 deletes one favorite. setParams builds the request URL from
 * the shared pat_select, pageIndex and numberShow fields. binding then renders the JSON reply and
 * updates the page counters. canLoad is false while a request is running, so ShowMore and the page
 * dialog ignore input until onPostExecute sets it back.
 */
package zennelix.app.ystudy.user;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import zennelix.app.bill.Helper;
import zennelix.app.bill.HtmlBuilder;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DTraces;
import zennelix.app.entity.KeyVString;
import zennelix.app.entity.KeyValue;
import zennelix.app.entity.Ques;
import zennelix.app.entity.Subject;
import zennelix.app.entity.Traces;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.ViewHelper;
import zennelix.app.util.WebClient;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActWebViewBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.quesfilter.ADP_PagerFilter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏
 */
@Instrumented
public class FavoriteQuesActivity extends ActWebViewBase implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	private Subject subject;
	/**
	 * Spinner entries keyed by group id, with the display text as value.
	 */
	private List<KeyVString<String>> pat_group;
	/**
	 * Id of the selected group, sent as the fid query parameter.
	 */
	private String pat_select;
	private TextView page;

	private TitleView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ques_fav);
		init();
	}

	private void init() {
		titleView = (TitleView) findViewById(R.id.ques_fav_title_view);
		titleView.setTitleText("");
		setSupportActionBar(titleView);
		titleSpinner = titleView.getTitleSpinner();
		titleSpinner.setOnItemSelectedListener(this);

		titleView.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			@com.growingio.android.sdk.instrumentation.Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});

		page = (TextView) findViewById(R.id.fav_ques_page);
		page.setOnClickListener(this);

		wv = initWebView(R.id.ques_fav_webview);

		String[] adata = pdata.getStringArray("subject");
		pat_select = pdata.getString("select");
		// The "subject" extra holds an integer and two strings; the subject's EName later forms
		// part of every request path.
		subject = new Subject(Integer.parseInt(adata[0]), adata[1], adata[2]);

		int index = 0, selectedIndex = -1;
		pat_group = new ArrayList<KeyVString<String>>();
		KeyVString<String> item;
		for (String s : pdata.getStringArrayList("group")) {
			// Each group string is split on "|" into id, name and a third field. For example
			// "12|Math|3" becomes key "12" with text "Math(3)", and "12|Math|0" becomes plain
			// "Math".
			adata = s.split("\\|");
			if (adata[2].equals("0")) {
				item = new KeyVString<String>(adata[0], adata[1]);
			} else {
				item = new KeyVString<String>(adata[0], adata[1] + "("
						+ adata[2] + ")");
			}
			pat_group.add(item);
			// selectedIndex stays -1 if no group id equals the "select" extra.
			if (adata[0].equals(pat_select)) {
				selectedIndex = index;
			}
			index++;
		}
		ViewHelper.FillSpinner(this, titleSpinner, pat_group, selectedIndex,
				true);
	}

	@Override
	protected void setSkin() {
		super.setSkin();
		this.setBackgroundResourse(findViewById(R.id.ques_fav_layout),
				R.drawable.app_default_bg, R.drawable.app_default_bg_night);
	}

	@Override
	@com.growingio.android.sdk.instrumentation.Instrumented
	public void onItemSelected(AdapterView<?> parent, View itemView,
			int position, long id) {
		VdsAgent.onItemSelected(this, parent, itemView, position, id);
		this.setColor((TextView) itemView,
				getResources().getColorStateList(R.color.selector_index_btn_text_color),
				getResources().getColorStateList(R.color.selector_index_btn_text_color_night));
		KeyVString<String> itemChoose = (KeyVString<String>) titleSpinner
				.getSelectedItem();
		// A new group always restarts at page 1 and replaces the whole page with flag "1".
		pat_select = itemChoose.Key;
		pageIndex = 1;
		Loading("", "请稍候", true);
		new RequestTask().execute("1");
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	@com.growingio.android.sdk.instrumentation.Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.fav_ques_page:
			final List<Integer> list = new ArrayList<Integer>();
			// The list offers pages from about 10 before the current page up to 19 after it,
			// capped at pageCount. For example pageIndex 5 with pageCount 8 gives 1..8, and
			// pageIndex 15 with pageCount 40 gives 5..34.
			if (pageIndex <= 10) {
				for (int i = 1; i < pageIndex + 20; i++) {
					if (i <= pageCount) {
						list.add(i);
					}
				}
			} else {
				for (int i = pageIndex - 10; i < pageIndex + 20; i++) {
					if (i <= pageCount) {
						list.add(i);
					}
				}
			}
			this.showFilterDialog(list);
			break;
		}
	}

	@Override
	@JavascriptInterface
	public void Ques_Paper(final String qid, String subject,
			IActionListener<KeyValue<Boolean, String>> call) {
		// The parent's result is wrapped: on success the page toggles the colour of the element
		// "<qid>_paper", and otherwise the returned message is shown as a toast.
		super.Ques_Paper(qid, subject, new IActionListener<KeyValue<Boolean, String>>() {
			@Override
			public void doAction(View view, KeyValue<Boolean, String> model, Object args) {
				if (model.Key) {
					WebView webView = wv;
					String url = "javascript:QMToggleColor('" + qid + "_paper')";
					if (!(webView instanceof WebView)) {
						webView.loadUrl(url);
					} else {
						WebviewInstrumentation.loadUrl((WebView) webView, url);
					}
				} else {
					ShowToast(model.Value);
				}
			}
		});
	}

	private String moreHtml = "";

	@JavascriptInterface
	public String MoreHtml() {
		return HtmlBuilder.HtmlParser(moreHtml, false);
	}

	@JavascriptInterface
	public void ShowMore() {
		// JavaScript callbacks do not arrive on the UI thread, so the page step and the WebView
		// calls are posted to the main thread.
		titleView.post(new Runnable() {
			@Override
			public void run() {
				if (canLoad) {
					if (pageIndex < pageCount) {
						pageIndex++;
						new RequestTask().execute("2");
					} else {
						ShowToast("木有下一页了！");
						WebView webView = wv;
						if (!(webView instanceof WebView)) {
							webView.loadUrl("javascript:NoMore()");
						} else {
							WebviewInstrumentation.loadUrl((WebView) webView, "javascript:NoMore()");
						}
					}
				}
			}
		});
	}

	@JavascriptInterface
	public void QuesAction(String ac, String id, String qid, String subject) {
		// Only id is used; it reaches setParams as arg[1] of the delete request.
		new RequestTask().execute("3", id);
	}

	private void showFilterDialog(final List<Integer> list) {
		final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dialog_exam_lx, null);
		ListView lv = (ListView) layout.findViewById(R.id.exam_list_lx);
		ADP_PagerFilter adpl = new ADP_PagerFilter(this, list,
				new IActionListener<Integer>() {
					@Override
					public void doAction(View view, Integer model, Object args) {
						dialog.dismiss();
						// A chosen page reloads the whole view with flag "1", unless a request is
						// still running.
						if (canLoad) {
							pageIndex = (Integer) model;
							Loading("", "请稍候...", true);
							new RequestTask().execute("1");
						}
					}
				});
		lv.setAdapter(adpl);
		this.setBackgroundResourse(layout, R.drawable.selector_index_bg,
				R.drawable.selector_index_bg_night);
		dialog.setContentView(layout);
		dialog.getWindow().setGravity(Gravity.CENTER);
		if (!(dialog instanceof Dialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog(dialog);
		}
	}

	private void binding(final String data, int bt) throws Exception {
		JSONObject json = new JSONObject(data);
		// The reply carries the total count in C, the page count in Pc and the page index in Pi.
		// The server's Pi overwrites pageIndex, and the label shows it as, for example, "3/7".
		recordCount = json.getInt("C");
		pageCount = json.getInt("Pc");
		pageIndex = json.getInt("Pi");
		page.setText(pageIndex + "/" + pageCount);
		if (recordCount < 1) {
			titleView.setTitleText("");
			ShowNotFound(wv, "亲!你还没有收藏试题喔");
			page.setVisibility(View.GONE);
		} else {
			HiddenNotFound(wv);
			List<Ques> list = new ArrayList<Ques>();
			JSONArray jsona = json.getJSONArray("Q");
			Ques ques;
			DTraces dtrace = new DTraces(global.User.UserID);
			for (int i = 0; i < jsona.length(); i++) {
				json = jsona.getJSONObject(i);
				ques = Ques.CreateFromJson(json);
				// RID must parse as a UUID; otherwise the exception reaches onPostExecute, which
				// shows the load-failure toast.
				ques.QID = UUID.fromString(json.optString("RID", ""));
				list.add(ques);
				dtrace.UpdateSC(ques.QID.toString(), Traces.Type_Ques, json.optString("ID"));
			}
			if (bt == 2) {
				// Numbering continues across pages: with numberShow 10, page 3 starts at 21.
				moreHtml = QuesHtml(list, numberShow * (pageIndex - 1) + 1);
				// AppendMore makes the page call MoreHtml, so moreHtml must be set before the
				// script runs.
				wv.post(new Runnable() {
					@Override
					public void run() {
						WebView webView = wv;
						if (!(webView instanceof WebView)) {
							webView.loadUrl("javascript:AppendMore()");
						} else {
							WebviewInstrumentation.loadUrl((WebView) webView, "javascript:AppendMore()");
						}
						WebViewScrollTo(wv);
					}
				});
			} else {
				StringBuilder sb = new StringBuilder();
				// Template lines starting with "#" are placeholders, filled with the question HTML
				// or the page count; other "#" lines are dropped.
				for (String s : global.Htmlayout.QSearch) {
					if (!s.startsWith("#")) {
						sb.append(s);
					} else {
						if (s.equals("#绑定")) {
							sb.append(QuesHtml(list, numberShow * (pageIndex - 1) + 1));
						} else if (s.equals("#页数")) {
							sb.append(pageCount);
						}
					}
				}
				titleView.setTitleText("共" + recordCount + "条记录");
				loadHtml(wv, sb.toString(), false);
			}
		}
	}

	private String QuesHtml(List<Ques> list, int beginSN) {
		return HtmlBuilder.QuesListHtmlNew(list, beginSN, true, false, true);
	}

	private boolean canLoad = true;
	private int recordCount = 0;
	private int pageCount = 0;
	private int pageIndex = 1;
	private int numberShow = 10;

	private void setParams(WebClient wc, int ec, String... arg) {
		switch (ec) {
		case execflag_GetList:
		// List and more requests use the same URL; only binding's bt argument decides whether the
		// page is replaced or extended.
		case execflag_GetMore:
			wc.UrlString = "http://api.studyapp.example/" + subject.EName
					+ "/Favorite/GetQuesList?fid=" + pat_select + "&pi="
					+ pageIndex + "&ps=" + numberShow;
			break;
		case execflag_DelData:
			wc.UrlString = "http://api.studyapp.example/" + subject.EName
					+ "/Favorite/Delete?id=" + arg[1];
			break;
		}
	}

	private final int execflag_GetList = 1, execflag_GetMore = 2,
			execflag_DelData = 3;

	@Override
	protected void onPageFinish(WebView view) {
		super.onPageFinish(view);
		// Once the last page is loaded, the page is told that no more pages remain.
		if (pageIndex >= pageCount) {
			if (!(view instanceof WebView)) {
				view.loadUrl("javascript:NoMore()");
			} else {
				WebviewInstrumentation.loadUrl((WebView) view, "javascript:NoMore()");
			}
		}
	}
	
	class RequestTask extends
			AsyncTask<String, Integer, KeyValue<Integer, String>> {
		@Override
		protected void onPreExecute() {
			canLoad = false;
		}

		@Override
		protected KeyValue<Integer, String> doInBackground(String... arg) {
			// On failure the error is only logged and Value stays "", so parsing in onPostExecute
			// throws and the user sees the failure toast.
			canLoad = false;
			KeyValue<Integer, String> rv = new KeyValue<Integer, String>(
					Integer.parseInt(arg[0]), "");
			try {
				WebClient wc = new WebClient();
				setParams(wc, rv.Key, arg);
				Helper.RequestAuz(wc);
				rv.Value = wc.Download2String();
			} catch (Exception e) {
				LogHelper.Debug("FavoriteQues", e);
			}
			return rv;
		}

		@Override
		protected void onPostExecute(KeyValue<Integer, String> result) {
			// canLoad is reset before parsing, so a failed reply does not block later requests.
			canLoad = true;
			LoadingDismiss();
			try {
				JSONObject json;
				switch (result.Key) {
				case execflag_GetList:
				case execflag_GetMore:
					binding(result.Value, result.Key);
					break;
				case execflag_DelData:
					json = new JSONObject(result.Value);
					// A successful delete only lowers the count shown in the title; the page is
					// not reloaded here.
					if (json.getInt("S") == 1) {
						titleView.setTitleText("共"
								+ (--recordCount) + "条记录");
					} else {
						ShowToast(json.getString("Msg"));
					}
					break;
				}
			} catch (Exception e) {
				ShowToast("亲亲！数据加载失败，请刷新重试");
				LogHelper.Debug("FavoriteQues", e);
			}
		}
	}
}
