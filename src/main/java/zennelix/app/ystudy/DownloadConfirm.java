/*
 * Shows a confirmation screen for downloading one resource, identified by the id, type and subject
 * in the launch bundle. On creation, init asks the server for download info, parses it into a
 * DInfo and fills the labels and button text from it. The submit handler reads that shared dInfo,
 * checks quotas and points, then starts a second request that fetches the file bytes and saves
 * them into the download folder. Trace writes the bought state of the resource into the local
 * DTraces store whenever info or a file arrives.
 */
package zennelix.app.ystudy;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.Date;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.buy.PayChooseActivity;
import zennelix.app.datebase.DTraces;
import zennelix.app.entity.KeyValue;
import zennelix.app.entity.Traces;
import zennelix.app.util.FileHelper;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.user.DownloadedActivity;

import org.json.JSONObject;

/**
 * @ClassName DownloadConfirm
 * @Description 下载确认
 */
public class DownloadConfirm extends ActivityBase {
	private TitleView titleView;
	private TextView ftitle, needYD, haveYD, dmsg, hint;
	private Button submit;

	/**
	 * init must run after setContentView, because findViews inside it looks up views from this
	 * layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_confirm);
		init();
	}

	private void findViews() {
		titleView = (TitleView) findViewById(R.id.download_confirm_title_view);
		titleView.setTitleText("下载确认");
		setSupportActionBar(titleView);
		titleView.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				finish();
			}
		});
		titleView.getRightText().setText("我的下载");
		// Opens the downloaded-files list, passing on the current subject.
		titleView.getRightText().setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				edata = new Bundle();
				edata.putString("subject", subject);
				SwitchView(DownloadedActivity.class, edata);
			}
		});

		ftitle = (TextView) findViewById(R.id.dconfirm_dtitle);
		needYD = (TextView) findViewById(R.id.dconfirm_nyp);
		haveYD = (TextView) findViewById(R.id.dconfirm_myp);
		dmsg = (TextView) findViewById(R.id.dconfirm_dmsg);
		hint = (TextView) findViewById(R.id.dconfirm_hint);
		submit = (Button) findViewById(R.id.dconfirm_submit);
		hint.setText(StringHelper.SuperSpanString("<font b='1'>温馨提示：</font>\n"
				+ "1、一个月内重复下载免费；\n" + "2、下载的文件存储在您手机卡的<font color='#d4145a'>Study/Download</font>目录中；\n"
				+ "3、若下载后无法打开文档，请将文档的后缀名改为.doc；\n" + "4、务必使用微软办公软件Word打开文件，以免格式混乱；\n" + "5、其它问题请联系客服400-555-0100。"));

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				// dInfo stays null until the info request's onFinish assigns it, so a tap before
				// the answer arrives stops here.
				if (dInfo == null) {
					ShowToast("系统异常，请您稍后再试");
					return;
				}

				// Quota checks apply only to resources not already bought; for example, DayMax 3
				// with DayCount 3 gives 3 <= 3 and blocks the download.
				if (!dInfo.HasBuy && dInfo.DayMax <= dInfo.DayCount) {
					ShowToast("亲亲！您今天的下载次数已用完，改天再来吧");
					return;
				}

				if (!dInfo.HasBuy && dInfo.MonthMax <= dInfo.MonthCount) {
					ShowToast("亲亲！您本月的下载次数已用完，改天再来吧");
					return;
				}

				// Too few points sends the user to the payment screen instead of downloading; for
				// example, MyPoints 4 against NeedPoints 5.
				if (!dInfo.HasBuy && dInfo.MyPoints < dInfo.NeedPoints) {
					SwitchView(PayChooseActivity.class);
					return;
				}

				WebClient.Get("http://api.study.example/Download/File",
						new WebClientAction<KeyValue<WebClient, byte[]>>() {
							// Sends the same four parameters as the info request and returns the
							// client together with the bytes, so onFinish can read response
							// headers; the bytes stay null if anything throws.
							@Override
							public KeyValue<WebClient, byte[]> onStart(
									WebClient http) {
								KeyValue<WebClient, byte[]> rv = new KeyValue<WebClient, byte[]>(
										http, null);
								try {
									Helper.RequestAuz(http);
									http.SetParams.put("id", did);
									http.SetParams.put("s", subject);
									http.SetParams.put("t", dtype);
									http.SetParams.put("m", 1);

									rv.Value = http.Download2Byte(5120);
								} catch (Exception e) {
									LogHelper.Debug("资源下载", e);
								}
								return rv;
							}

							@Override
							public void onFinish(
									final KeyValue<WebClient, byte[]> data) {
								try {
									// Only a non-empty body whose content type matches msword is
									// written; any other answer is dropped without a message.
									if (data.Value != null
											&& data.Value.length >= 1
											&& Regex.IsMatch(
													data.Key.ContentType,
													"msword")) {
										Trace("1");

										// Keeps only the last path component of the name from the
										// response, so directory parts are discarded; an empty,
										// "." or ".." name becomes a timestamp in yyyyMMddHHmmss
										// form plus ".doc".
										String fn = new File(data.Key.FileName("UTF-8")).getName();
										if (fn.length() < 1 || fn.equals(".")
												|| fn.equals(".."))
											fn = StringHelper.DateToString(
													new Date(),
													"yyyyMMddHHmmss") + ".doc";
										FileHelper.Byte2File(global.Setting.SP_Download
												+ File.separator + fn,
												data.Value);
									}
								} catch (Exception e) {
									LogHelper.Debug("资源下载", e);
									ShowToast("文件保存失败，请您稍后再试");
								}
							}
						});
				// This toast and the closing of the screen run as soon as the request is started,
				// before onFinish has saved anything.
				ShowLongToast("菁菁搬文件去啰(#^.^#)");
				onBackPressed();
			}
		});
	}

	/**
	 * Every close, including the navigation button and back, plays the slide-out-to-bottom
	 * animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_no_anim,
				R.anim.push_bottom_out);
	}

	/**
	 * did, subject and dtype come from the launch bundle and are sent with both server requests;
	 * Trace also reads dtype.
	 */
	private String did, subject;
	private Integer dtype;
	private DInfo dInfo;

	/**
	 * Reads the launch parameters, builds the views, then shows a loading dialog that the info
	 * request's onFinish dismisses.
	 */
	private void init() {
		if (this.LinkOffline()) {
			this.onBackPressed();
		}

		/* 参数： id：资源ID，t：资源type，s：学科 */
		did = pdata.getString("id");
		subject = pdata.getString("s");
		dtype = pdata.getInt("t");
		findViews();
		Loading("", "请稍候", true);
		WebClient.Get("http://api.study.example/Download/Info",
				new WebClientAction<String>() {
					@Override
					public String onStart(WebClient http) {
						// On failure the empty string goes on to CreateFromJson, which yields a
						// default DInfo with Success false, so the screen shows the generic
						// message and closes.
						String s = "";
						try {
							Helper.RequestAuz(http);
							http.SetParams.put("id", did);
							http.SetParams.put("s", subject);
							http.SetParams.put("t", dtype);
							http.SetParams.put("m", 1);
							s = http.Download2String();
						} catch (Exception e) {

						}
						return s;
					}

					@Override
					public void onFinish(String value) {
						LoadingDismiss();
						dInfo = DInfo.CreateFromJson(value);
						if (dInfo.Success) {
							ftitle.setText(dInfo.Title);
							needYD.setText(Html.fromHtml("下载所需优点：<font color='#FF701B'>"
									+ dInfo.NeedPoints.toString() + "</font>"));
							haveYD.setText(Html.fromHtml("您剩余的优点：<font color='#FF701B'>"
									+ dInfo.MyPoints.toString() + "</font>"));
							// The button text matches the submit handler, which routes to payment
							// when points fall short.
							if (dInfo.MyPoints < dInfo.NeedPoints) {
								submit.setText("立即充值");
							}
							if (dInfo.HasBuy) {
								// "1" records the resource as bought; the empty string below
								// records it as not bought.
								Trace("1");
								dmsg.setText(StringHelper
										.SuperSpanString("<font b='1'>您已经下载过该试卷，本次下载不会消耗您的优点。</font>"));
							} else {
								Trace("");
								if (dInfo.MyPoints < dInfo.NeedPoints) {
									dmsg.setText(StringHelper
											.SuperSpanString("您的优点余额不足，请充值后再下载。"));
								} else {
									dmsg.setText(StringHelper
											.SuperSpanString("本次下载将扣除您<font b='1' color='#FF701B'>"
													+ dInfo.NeedPoints
													+ "</font>个优点，您确定么？"));
								}
							}
						} else {
							if (StringHelper.IsEmpty(dInfo.Msg)) {
								dInfo.Msg = "系统异常，请您稍后再试";
							}
							ShowToast(dInfo.Msg);
							onBackPressed();
						}
					}
				});
	}

	/**
	 * Maps dtype to a trace type: 1 and 2 pass through, 5 becomes Traces.Types_Exam, and any other
	 * value leaves 0, so nothing is written; exceptions are swallowed so tracing never interrupts
	 * the screen.
	 */
	private void Trace(String value) {
		try {
			int tt = 0;
			switch (dtype) {
			case 1:
			case 2:
				tt = dtype;
				break;
			case 5:
				tt = Traces.Types_Exam;
				break;
			}
			if (tt > 0) {
				new DTraces(global.User.UserID).UpdateXZ(did, tt, value);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Holds the parsed info answer; every field keeps its default when a key is absent.
	 */
	static class DInfo {
		public boolean Success = false, HasBuy = false;
		public String Msg = "", Title = "";
		public Integer NeedPoints = 0, MyPoints = 0, DayCount = 0,
				MonthCount = 0, DayMax = 0, MonthMax = 0;
		public String Token = "";

		public static DInfo CreateFromJson(String jstr) {
			DInfo rv = new DInfo();
			try {
				JSONObject json = new JSONObject(jstr);

				// S greater than zero marks success, and only then are the other keys read;
				// otherwise only Msg is taken, and a parse failure leaves everything at its
				// defaults with Success false.
				rv.Success = json.optInt("S", 0) > 0;
				if (!rv.Success) {
					rv.Msg = json.optString("Msg", "");
				} else {
					rv.HasBuy = json.optInt("HD", 0) > 0;
					rv.Title = json.optString("Title", "");
					rv.NeedPoints = json.optInt("NP", 0);
					rv.MyPoints = json.optInt("MP", 0);
					rv.DayCount = json.optInt("DC", 0);
					rv.MonthCount = json.optInt("MC", 0);
					rv.DayMax = json.optInt("DCM", 0);
					rv.MonthMax = json.optInt("MCM", 0);
					rv.Token = json.optString("T", "");
				}
			} catch (Exception e) {

			}
			return rv;
		}
	}
}
