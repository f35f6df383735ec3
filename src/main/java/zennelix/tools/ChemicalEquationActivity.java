/*
 * Shows a searchable list of chemical equations in a WebView, backed by a local DChemicalEQ store
 * that is filled from the server whenever it holds fewer than 100 rows. Tapping a listed item
 * calls ShowEQ through the JavaScript bridge, which opens a detail dialog for favouriting or
 * reporting a correction, while the title's right text opens a dialog for proposing a new equation
 * with a symbol keypad. All network work goes through ServerRequest: its first string parameter is
 * an execFlag value, setParams chooses the endpoint and form fields from it, and onPostExecute
 * chooses the follow-up UI. The shared dialog field always holds the dialog opened most recently,
 * and onPostExecute looks up its submit button there.
 */
package zennelix.tools;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DChemicalEQ;
import zennelix.app.entity.Dictionary;
import zennelix.app.entity.KeyValue;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.widget.SearchView;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActWebViewBase;
import zennelix.app.ystudy.R;

import org.json.JSONArray;

public class ChemicalEquationActivity extends ActWebViewBase {
	private LinearLayout chemicalLayout;
	private DChemicalEQ dcqe;
	private SearchView searchView;
	private TitleView titleView;
	private Dialog dialog;
	/**
	 * These flags travel as strings in params[0]; setParams and onPostExecute switch on the
	 * literals 1, 2 and 3, so both must change together with them.
	 */
	private final int execFlag_Get = 1;
	private final int execFlag_New = 2;
	private final int execFlag_Bug = 3;
	/**
	 * searching always resets this to 1, so the offset it computes is (1 - 1) * 1000 = 0 and a
	 * search returns at most the first 1000 matches.
	 */
	private int pageIndex = 0;
	private int numberShow = 1000;
	private List<ChemicalEQ> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chemical_equation);
		Slidr.attach(this);

		// Runs after setContentView because findViews looks up views in that layout.
		init();
	}

	@Override
	protected void setSkin() {
		super.setSkin();
		// Chooses the day or night drawable for the page background; the title view then applies
		// its own skin.
		setBackgroundResourse(chemicalLayout, R.drawable.app_default_bg,
				R.drawable.app_default_bg_night);

		this.titleView.setSkin();
	}

	private void findViews() {
		this.chemicalLayout = (LinearLayout) this
				.findViewById(R.id.chemical_equation_layout);

		// wv is the WebView that binding later fills through loadHtml.
		this.wv = this.initWebView(R.id.chemical_equation_webview);

		// title
		this.titleView = (TitleView) this
				.findViewById(R.id.chemical_equation_title_view);
		this.titleView.setTitleText("化学方程式");
		this.setSupportActionBar(this.titleView);

		this.titleView.setNavigationOnClickListener(new OnClickListener() {
			@Override @Instrumented public void onClick(View v) { VdsAgent.onClick(this, v); ChemicalEquationActivity.this.finish(); }
		});

		// 新增
		this.titleView.getRightText().setText("新增");
		this.titleView.getRightText().setOnClickListener(new OnClickListener() {
			@Override @Instrumented public void onClick(View v) { VdsAgent.onClick(this, v); ChemicalEquationActivity.this.addChemicalDialog(); }
		});

		// 搜索
		this.searchView = (SearchView) findViewById(R.id.chemical_equation_search_view);
		this.searchView.setHint("请输入化学式查询");
		this.searchView.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				String s = searchView.getText().toString();
				// Plus signs and both comma forms become spaces before splitting, so "H2+O2，H2O"
				// yields the keywords "H2", "O2" and "H2O".
				s = Regex.Replace(s.replace("+", " "), " ", "[,，]");
				String[] kw = Regex.Split(s, "\\s+");
				searching(kw);
			}
		});
	}

	private void init() {
		findViews();

		this.dcqe = new DChemicalEQ();
		// Fewer than 100 stored rows is treated as not yet synced: a loading prompt is shown and
		// the full list is fetched with execFlag_Get. Otherwise the user's favourites are shown,
		// or the first 100 rows when there are none.
		final int dcc = this.dcqe.Count();
		if (dcc < 100) {
			this.Loading("", "正在同步化学式，请稍候", true);

			ServerRequest s = new ServerRequest();
			s.execute(new String[] { String.valueOf(execFlag_Get) });
		} else {
			this.items = this.dcqe.FavList(this.global.User.UserID);
			if (this.items.size() < 1)
				this.items = this.dcqe.GetList(0, 100);

			this.binding(this.items);
		}
	}

	private void searching(String[] kw) {
		this.pageIndex = 1;
		// Offset and limit for the store query, filtered by every keyword in kw.
		this.items = this.dcqe.GetList(
			(this.pageIndex - 1) * this.numberShow, this.numberShow, kw);
		if (this.items.isEmpty()) {
			this.ShowToast("抱歉，没有找到与您查询相关的化学式");
		} else {
			this.binding(this.items);
		}
	}

	// 绑定原件
	private void binding(List<ChemicalEQ> data) {
		StringBuilder sb = new StringBuilder();
		// Lines of the CEQList template are copied verbatim unless they start with "#"; the "#化学式"
		// line is replaced by one paragraph per equation, and any other "#" line is dropped.
		for (String str : this.global.Htmlayout.CEQList) {
			if (!str.startsWith("#")) {
				sb.append(str);
			} else if (str.equals("#化学式")) {
				for (ChemicalEQ ceq : data) {
					// The ID embedded here comes back as the argument of ShowEQ, where
					// Integer.parseInt reads it, so it must be numeric.
					sb.append("<p onclick=\"ShowEQ('" + ceq.ID + "')\">"
							+ this.ceqHtml(ceq) + "</p>");
				}
			}
		}
		this.loadHtml(wv, sb.toString(), false);
	}

	private void addChemicalDialog() {
		// Symbols offered in the keypad grid; each tap inserts the chosen string at the edit box's
		// cursor through doAction.
		final String[] symbolList = new String[] { "=", "+", "A", "a", "B",
				"C", "e", "F", "g", "H", "I", "i", "K", "L", "M", "N", "O",
				"P", "r", "S", "T", "u", "Z", "0", "1", "2", "3", "4", "5",
				"6", "7", "8", "9", "(", ")", "[", "]", "•", "↑", "↓", "¯", "，" };
		this.dialog = new Dialog(this, R.style.myDialogTheme);
		this.dialog.setContentView(R.layout.dialog_chemical_new);
		final EditText editText = (EditText) this.dialog
				.findViewById(R.id.chemical_new_edit);
		final Button newEQ = (Button) this.dialog
				.findViewById(R.id.chemical_new_submit);
		final Button clearEQ = (Button) this.dialog
				.findViewById(R.id.chemical_new_clear);
		final GridView gridView = (GridView) this.dialog
				.findViewById(R.id.chemical_new_gridview);

		setBackgroundResourse(this.dialog.findViewById(R.id.chemical_new_layout),
				R.drawable.selector_app_round_rectangle_default_bg,
				R.drawable.selector_app_round_rectangle_default_bg_night);

		setBackgroundResourse(newEQ, R.drawable.app_bnt_radius_bg,
				R.drawable.app_bnt_radius_bg_night);
		setColor(newEQ, getResources()
				.getColorStateList(R.color.app_wtite_text_color), getResources()
						.getColorStateList(R.color.app_night_text_color));
		
		setBackgroundResourse(clearEQ, R.drawable.app_bnt_radius_bg,
				R.drawable.app_bnt_radius_bg_night);
		setColor(clearEQ, getResources()
				.getColorStateList(R.color.app_wtite_text_color), getResources()
						.getColorStateList(R.color.app_night_text_color));

		setBackgroundResourse(editText, R.drawable.app_edit_text_bg,
				R.drawable.app_edit_text_bg_night);
		setColor(editText, getResources()
				.getColorStateList(R.color.app_black_text_color), getResources()
						.getColorStateList(R.color.selector_app_text_color_night));

		ADP_Search_Symbol adapter = new ADP_Search_Symbol(24, this, symbolList,
				new IActionListener<String>() {
					@Override public void doAction(View v, String model, Object args) { editText.getText().insert(editText.getSelectionStart(), model); }
				});
		gridView.setAdapter(adapter);

		newEQ.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// When LinkOffline returns true the click stops here and nothing is sent.
				if (ChemicalEquationActivity.this.LinkOffline()) return;

				String eqc = editText.getText().toString();
				// All whitespace is removed before the length check, so "H2 + O2" becomes "H2+O2"
				// (5 chars) and is rejected, while "2H2+O2=2H2O" (11 chars) is sent.
				eqc = Regex.Replace(eqc, "", "\\s");
				if (eqc.length() < 6) {
					ChemicalEquationActivity.this.ShowToast("亲！你这是神马方程式，再改改吧");
				} else {
					// Disabled to block repeated submits; onPostExecute re-enables it only when
					// the request fails and dismisses the dialog when it succeeds.
					newEQ.setEnabled(false);
					ServerRequest request = new ServerRequest();
					request.execute(new String[] {
							String.valueOf(execFlag_New), eqc });
				}
			}
		});

		clearEQ.setOnClickListener(new OnClickListener() {
			@Override @Instrumented public void onClick(View v) { VdsAgent.onClick(this, v); editText.setText(""); }
		});

		WindowManager.LayoutParams params = this.dialog.getWindow().getAttributes();
		// Dialog size is 90% of windowW by 80% of windowH; on a 1080 by 1920 window that is 972 by
		// 1536.
		params.width = (int) (this.windowW * 0.9);
		params.height = (int) (this.windowH * 0.8);
		this.dialog.getWindow().setAttributes(params);
		if (!(this.dialog instanceof Dialog)) this.dialog.show(); else VdsAgent.showDialog(dialog);
	}

	@JavascriptInterface
	public void ShowEQ(final String id) {
		// The page calls this on the bridge thread; the dialog is built and shown on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showEQ(id);
			}
		});
	}

	private void showEQ(final String id) {
		// Integer.parseInt throws if the page passes a non-numeric id; when Get returns null no
		// dialog opens.
		final ChemicalEQ ceq = this.dcqe.Get(Integer.parseInt(id));
		if (ceq != null) {
			this.dialog = new Dialog(this, R.style.myDialogTheme);
			this.dialog.setContentView(R.layout.dialog_chemical_show);
			final Button bntCorrect = (Button) this.dialog
					.findViewById(R.id.chemical_show_submit);
			final Button bntFav = (Button) this.dialog
					.findViewById(R.id.chemical_show_fav);
			final TextView tvEquation = (TextView) this.dialog
					.findViewById(R.id.chemical_show_equation);
			final TextView tvCondittion = (TextView) this.dialog
					.findViewById(R.id.chemical_show_condittion);
			final TextView tvType = (TextView) this.dialog
					.findViewById(R.id.chemical_show_type);
			final TextView tvTrim = (TextView) this.dialog
					.findViewById(R.id.chemical_show_trim);
			final TextView tvUse = (TextView) this.dialog
					.findViewById(R.id.chemical_show_use);
			final TextView tvPhenomenon = (TextView) this.dialog
					.findViewById(R.id.chemical_show_phenomenon);
			final EditText etDiscuss = (EditText) this.dialog
					.findViewById(R.id.chemical_show_discuss);

			setBackgroundResourse(this.dialog.findViewById(R.id.chemical_show_layout),
					R.drawable.selector_app_round_rectangle_default_bg,
					R.drawable.selector_app_round_rectangle_default_bg_night);

			setBackgroundResourse(bntCorrect, R.drawable.app_bnt_radius_bg,
					R.drawable.app_bnt_radius_bg_night);
			setColor(bntCorrect, getResources()
					.getColorStateList(R.color.selector_index_btn_text_color),
					getResources().getColorStateList(R.color.selector_index_btn_text_color_night));
			
			setBackgroundResourse(etDiscuss, R.drawable.app_edit_text_bg,
					R.drawable.app_edit_text_bg_night);
			setColor(etDiscuss, getResources()
					.getColorStateList(R.color.selector_app_text_color),
					getResources().getColorStateList(R.color.selector_app_text_color_night));
			
			setColor(tvEquation, getResources()
					.getColorStateList(R.color.app_black_text_color), getResources()
					.getColorStateList(R.color.app_night_text_color));

			// Favourites are keyed by SID rather than ID, so an equation with SID below 1 gets no
			// favourite button.
			if (ceq.SID.intValue() < 1) {
				bntFav.setVisibility(View.GONE);
			} else {
				final Dictionary dict = this.dcqe.GetFav(global.User.UserID,
						ceq.SID);
				int favID = dict != null ? dict.ID : 0;

				if (favID < 1) {
					// The tag records the current favourite state, "0" for not saved and "1" for
					// saved; the click handler reads it to decide which way to toggle.
					bntFav.setTag("0");
					bntFav.setText("点击收藏");
					setBackgroundResourse(bntFav, R.drawable.bnt_rborder_blue_green,
							R.drawable.app_bnt_radius_bg_night);
				} else {
					bntFav.setTag("1");
					bntFav.setText("取消收藏");
					setBackgroundResourse(bntFav, R.drawable.bnt_rborder_red_blue,
							R.drawable.app_bnt_radius_bg_night);
				}
				setColor(bntFav, getResources().getColorStateList(R.color.app_wtite_text_color),
						getResources().getColorStateList(R.color.app_night_text_color));
			}
			
			final String equation = ceq.Reactant + ceq.JoinChar + ceq.Product;
			// Digits following a lowercase letter or a closing bracket are wrapped as subscripts,
			// e.g. "Cl2" becomes "Cl<font sub=''>2</font>" and "Ca(OH)2" gets its final 2 wrapped;
			// StringHelper.SuperSpanString then turns the markup into the displayed text.
			final String str = Regex.Replace(equation,
					"$1<font sub=''>$2</font>", "([a-z\\)）])(\\d+)");
			tvEquation.setText(StringHelper.SuperSpanString(str));
			// An equation longer than 24 characters is left-aligned instead of using the layout's
			// gravity.
			if (equation.length() > 24) tvEquation.setGravity(android.view.Gravity.LEFT);

			tvCondittion.setText(ceq.Condittion);
			tvType.setText(ceq.Type);
			tvTrim.setText(ceq.Trim);
			tvUse.setText(ceq.Use);
			tvPhenomenon.setText(Html
					.fromHtml("<font color=\"#02C7AF\">现象：</font>"
							+ ceq.Phenomenon));

			bntCorrect.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// Keeps only whitespace, word characters and characters in the U+4E00 to
					// U+9FA5 range, then requires at least 5 characters, so "!!ok!!" becomes "ok"
					// and is rejected.
					String discuss = Regex
							.Replace(etDiscuss.getText().toString().trim(), "",
									"[^\\s\\w\\u4e00-\\u9fa5]").trim();
					if (ChemicalEquationActivity.this.LinkOffline()) return;
					
					if (discuss.length() < 5) {
						ChemicalEquationActivity.this.ShowToast("亲！内容太少了，再戳几个字把");
					} else {
						bntCorrect.setEnabled(false);
						ServerRequest request = new ServerRequest();
						// equation and discuss become params[1] and params[2], which setParams
						// case 3 puts into the report body.
						request.execute(new String[] {
								String.valueOf(execFlag_Bug), equation, discuss });
					}
				}
			});

			bntFav.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// The toggle writes straight to the local store through SetFav or DeleteFav;
					// no server request is made.
					if (bntFav.getTag().toString().equals("0")) {
						bntFav.setTag("1");
						bntFav.setText("取消收藏");
						ChemicalEquationActivity.this.dcqe.SetFav(
							global.User.UserID, ceq.SID);
						// In night mode both states share one background, so only the button text
						// tells them apart.
						if (AppEntity.statusNightMode) {
							bntFav.setBackgroundResource(R.drawable.app_bnt_radius_bg_night);
						}else {
							bntFav.setBackgroundResource(R.drawable.bnt_rborder_red_blue);
						}
					} else {
						bntFav.setTag("0");
						bntFav.setText("点击收藏");
						ChemicalEquationActivity.this.dcqe.DeleteFav(
							global.User.UserID, ceq.SID.intValue());
						if (AppEntity.statusNightMode) {
							bntFav.setBackgroundResource(R.drawable.app_bnt_radius_bg_night);
						}else {
							bntFav.setBackgroundResource(R.drawable.bnt_rborder_blue_green);
						}
					}
				}
			});

			WindowManager.LayoutParams params = this.dialog.getWindow().getAttributes();
			params.width = (int) (this.windowW * 0.9);
			params.height = (int) (this.windowH * 0.8);
			this.dialog.getWindow().setAttributes(params);
			if (!(this.dialog instanceof Dialog)) this.dialog.show(); else VdsAgent.showDialog(dialog);
		}
	}

	/**
	 * The equation is HTML-encoded first so its own characters can't form markup, and the <b> tags
	 * added afterwards survive; "Cl2" becomes "Cl<b>2</b>", while a leading coefficient such as
	 * the 2 in "2Mg" stays plain.
	 */
	String ceqHtml(ChemicalEQ ceq) {
		return Regex.Replace(
				TextUtils.htmlEncode(ceq.Reactant + ceq.JoinChar + ceq.Product),
				"$1<b>$2</b>", "([a-z\\)）])(\\d+)");
	}

	/**
	 * params is the full array given to ServerRequest, with the flag at index 0. Case 1 only sets
	 * the list URL and leaves Method as WebClient sets it; cases 2 and 3 POST to the same
	 * suggestion endpoint with a label in "a", the message body in "b" and a fixed "28" in "c".
	 */
	private void setParams(WebClient wc, Integer requestType, String... params) {
		try {
			String str = null;
			switch (requestType) {
				case 1:
					wc.UrlString = "http://api.quiz-tools.example/AppTag/ChemicalFormula";
					break;
				case 2:
					str = "新增化学式：\n" + params[1];
					wc.UrlString = "http://api.quiz-tools.example/AppTag/Suggest";
					wc.SetParams.put("a", "安卓手机：新增化学式");
					wc.SetParams.put("b", str);
					wc.SetParams.put("c", "28");
					wc.Method = "POST";
					break;
				case 3:
					str = "化学式纠错\n化学式：" + params[1] + "\n评论内容：" + params[2];
					wc.UrlString = "http://api.quiz-tools.example/AppTag/Suggest";
					wc.SetParams.put("a", "安卓手机：化学式纠错");
					wc.SetParams.put("b", str);
					wc.SetParams.put("c", "28");
					wc.Method = "POST";
					break;
				default:
					break;
			}
		} catch (Exception e) {
		}
	}

	class ServerRequest extends
		AsyncTask<String, Void, KeyValue<Integer, String>> {

		@Override
		protected KeyValue<Integer, String> doInBackground(String... params) {
			// The key carries the request flag through to onPostExecute; the value starts empty
			// and is replaced by the response body, or by null when any step throws, which later
			// signals a failed request.
			KeyValue<Integer, String> result = new KeyValue<Integer, String>(
				Integer.parseInt(params[0]), "");
			try {
				WebClient wc = new WebClient();
				ChemicalEquationActivity.this.setParams(wc, result.Key, params);
				// Helper.RequestAuz is applied to the client before the download starts.
				Helper.RequestAuz(wc);
				result.Value = wc.Download2String();
			} catch (Exception e) {
				result.Value = null;
				LogHelper.Debug("方程式纠错异常", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(KeyValue<Integer, String> result) {
			// The loading prompt is dismissed for every flag, although only init shows one, with
			// execFlag_Get.
			ChemicalEquationActivity.this.LoadingDismiss();
			if (ChemicalEquationActivity.this.LinkOffline()) return;
			
			switch (result.Key.intValue()) {
				case 1:
					JSONArray json = null;
					try {
						// Each element of the JSON array is turned into a ChemicalEQ and stored
						// with Add(clist, true); the first 100 stored rows, with no keywords, are
						// then rendered.
						json = new JSONArray(result.Value);

						List<ChemicalEQ> clist = new ArrayList<ChemicalEQ>();
						for (int i = 0; i < json.length(); i++)
							clist.add(ChemicalEQ.CreateFromJson(json
								.getJSONObject(i)));
						ChemicalEquationActivity.this.dcqe.Add(clist, true);
						ChemicalEquationActivity.this.binding(ChemicalEquationActivity.this.dcqe.GetList(0, 100, new String[0]));
						ChemicalEquationActivity.this.ShowToast("吼吼！化学式同步成功，请尽情享用吧");
					} catch (Exception e) {
						// a parsed array means the failure came from storing, otherwise the download failed
						if (json != null)
							ChemicalEquationActivity.this
									.ShowToast("化学式同步失败，请检查您的存储卡是否可用");
						else
							ChemicalEquationActivity.this
									.ShowToast("化学式同步失败，请检查您的网路");
					}
					break;
				case 2:
					if (result.Value == null) {
						ChemicalEquationActivity.this.ShowToast("数据提交失败，请检查您的网路");
						// The button is looked up in whichever dialog is current when the response
						// arrives; findViewById can return null if another dialog has replaced it,
						// hence the check.
						View submit = ChemicalEquationActivity.this.dialog.findViewById(R.id.chemical_new_submit);
						if (submit != null) submit.setEnabled(true);
						break;
					}
					ChemicalEquationActivity.this.ShowToast("数据提交成功");
					// On success the dialog is closed, so its disabled button never needs
					// re-enabling.
					ChemicalEquationActivity.this.dialog.dismiss();
					break;
				case 3:
					if (result.Value == null) {
						ChemicalEquationActivity.this.ShowToast("数据提交失败，请检查您的网路");
						// Same recovery as case 2, but for the correction button in the detail
						// dialog.
						View submit = ChemicalEquationActivity.this.dialog.findViewById(R.id.chemical_show_submit);
						if (submit != null) submit.setEnabled(true);
						break;
					}
					ChemicalEquationActivity.this.ShowToast("数据提交成功");
					ChemicalEquationActivity.this.dialog.dismiss();
					break;
			}
		}
	}

}
