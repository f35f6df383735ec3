/*
 * Shows a screen of exam paper analyses. onCreate wires every button, sets the title, then
 * downloads a JSON array of paper groups. The download handler splits these groups three ways: the
 * first three national groups go into quanguos, the group named "江苏卷" goes into jiangsulist, and
 * the rest stay in list, which feeds the list view adapter. Every tap ends in reportShow,
 * jiangsuShow or showlinianzhenti, which filter the loaded reports and open the first match in
 * another screen, or show a notice when nothing matches. The combined-subject buttons first store
 * their paper index in flag2 and open a picker dialog whose choices read flag2 back.
 */
package zennelix.app.ystudy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import zennelix.app.bill.Helper;
import zennelix.app.entity.GaokaoZhenti;
import zennelix.app.entity.GaokaoZhenti1;
import zennelix.app.entity.SubjectBase;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.WholeListView;
import zennelix.app.ystudy.reportfilter.ReportScanActivity;
import zennelix.app.ystudy.reportfilter.ReportShow;

import org.json.JSONArray;
import org.json.JSONException;

public class GaokaoZhentiActivity extends ActivityBase implements View.OnClickListener {
	private WholeListView listView;
	private Button quanguo1_mathwen, quanguo1_mathli, quanguo1_lizong, quanguo1_yuwen, quanguo1_yingyu, quanguo1_wenzong,
			quanguo2_mathwen, quanguo2_mathli, quanguo2_lizong, quanguo2_yuwen, quanguo2_yingyu, quanguo2_wenzong,
			quanguo3_mathwen, quanguo3_mathli, quanguo3_lizong, quanguo3_yuwen, quanguo3_yingyu, quanguo3_wenzong,
			gaokao_jiangsu_math, gaokao_jiangsu_wuli, gaokao_jiangsu_huaxue, gaokao_jiangsu_shengwu, jiangsu_yuwen,
			jiangsu_yingyu, jiangsu_dili, jiangsu_zhengzhi, jiangsu_lishi;
	private TextView textView1, textView2, textView3, textView4, textView5, textView6, content;
	private Button cancel;
	private View view;
	private LayoutInflater inflater;
	private Dialog dialog;
	/**
	 * Paper groups left after the three national groups and the Jiangsu group are taken out; the
	 * adapter receives this same instance, so an adapter row position is also an index into this
	 * list.
	 */
	private ArrayList<GaokaoZhenti> list = new ArrayList<GaokaoZhenti>();
	/**
	 * Scratch list for reportShow, cleared and refilled with the matching reports on each lookup.
	 */
	private ArrayList<GaokaoZhenti1> list1 = new ArrayList<GaokaoZhenti1>();
	/**
	 * Scratch list for jiangsuShow, cleared and refilled on each lookup.
	 */
	private ArrayList<GaokaoZhenti1> list2 = new ArrayList<GaokaoZhenti1>();
	private ArrayList<GaokaoZhenti1> jiangsulist = new ArrayList<GaokaoZhenti1>();
	/**
	 * Holds the first three groups of the download in their original order, read at index sort + 3
	 * by reportShow.
	 */
	private ArrayList<ArrayList<GaokaoZhenti1>> quanguos = new ArrayList<ArrayList<GaokaoZhenti1>>();
	/**
	 * One bundle reused for every ReportShow launch; each launch overwrites its "sid" and "id"
	 * keys.
	 */
	private Bundle nv = null;

	/**
	 * Index of the paper a subject picker belongs to: -3, -2 or -1 for the national papers, or an
	 * adapter position for the other groups. It must be set before the picker opens, since the
	 * picker's choices pass it to reportShow when tapped.
	 */
	private int flag2=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gaokaozhenti);
		Slidr.attach(this);
		findViewById();
		nv = new Bundle();
		initView();
		// Runs after findViewById so that listView is already assigned when the download handler
		// sets its adapter.
		getGaokaoZhenti();
	}

	/**
	 * Looks up every fixed button and text view and routes all their taps to onClick; the list
	 * view's row buttons get their listeners in the adapter instead.
	 */
	protected void findViewById() {
		quanguo1_mathwen = (Button) findViewById(R.id.quanguo1_mathwen);
		quanguo1_mathli = (Button) findViewById(R.id.quanguo1_mathli);
		quanguo1_lizong = (Button) findViewById(R.id.quanguo1_lizong);
		quanguo1_mathwen.setOnClickListener(this);
		quanguo1_mathli.setOnClickListener(this);
		quanguo1_lizong.setOnClickListener(this);

		quanguo1_yuwen = (Button) findViewById(R.id.quanguo1_yuwen);
		quanguo1_yingyu = (Button) findViewById(R.id.quanguo1_yingyu);
		quanguo1_wenzong = (Button) findViewById(R.id.quanguo1_wenzong);
		quanguo1_yuwen.setOnClickListener(this);
		quanguo1_yingyu.setOnClickListener(this);
		quanguo1_wenzong.setOnClickListener(this);

		quanguo2_mathwen = (Button) findViewById(R.id.quanguo2_mathwen);
		quanguo2_mathli = (Button) findViewById(R.id.quanguo2_mathli);
		quanguo2_lizong = (Button) findViewById(R.id.quanguo2_lizong);
		quanguo2_mathwen.setOnClickListener(this);
		quanguo2_mathli.setOnClickListener(this);
		quanguo2_lizong.setOnClickListener(this);

		quanguo2_yuwen = (Button) findViewById(R.id.quanguo2_yuwen);
		quanguo2_yingyu = (Button) findViewById(R.id.quanguo2_yingyu);
		quanguo2_wenzong = (Button) findViewById(R.id.quanguo2_wenzong);
		quanguo2_yuwen.setOnClickListener(this);
		quanguo2_yingyu.setOnClickListener(this);
		quanguo2_wenzong.setOnClickListener(this);

		quanguo3_mathwen = (Button) findViewById(R.id.quanguo3_mathwen);
		quanguo3_mathli = (Button) findViewById(R.id.quanguo3_mathli);
		quanguo3_lizong = (Button) findViewById(R.id.quanguo3_lizong);
		quanguo3_mathwen.setOnClickListener(this);
		quanguo3_mathli.setOnClickListener(this);
		quanguo3_lizong.setOnClickListener(this);

		quanguo3_yuwen = (Button) findViewById(R.id.quanguo3_yuwen);
		quanguo3_yingyu = (Button) findViewById(R.id.quanguo3_yingyu);
		quanguo3_wenzong = (Button) findViewById(R.id.quanguo3_wenzong);
		quanguo3_yuwen.setOnClickListener(this);
		quanguo3_yingyu.setOnClickListener(this);
		quanguo3_wenzong.setOnClickListener(this);

		listView = (WholeListView) findViewById(R.id.gaokaozhenti_listview);

		gaokao_jiangsu_math = (Button) findViewById(R.id.gaokao_jiangsu_math);
		gaokao_jiangsu_wuli = (Button) findViewById(R.id.gaokao_jiangsu_wuli);
		gaokao_jiangsu_huaxue = (Button) findViewById(R.id.gaokao_jiangsu_huaxue);
		gaokao_jiangsu_shengwu = (Button) findViewById(R.id.gaokao_jiangsu_shengwu);
		gaokao_jiangsu_math.setOnClickListener(this);
		gaokao_jiangsu_wuli.setOnClickListener(this);
		gaokao_jiangsu_huaxue.setOnClickListener(this);
		gaokao_jiangsu_shengwu.setOnClickListener(this);

		jiangsu_yuwen = (Button) findViewById(R.id.gaokao_jiangsu_yuwen);
		jiangsu_yingyu = (Button) findViewById(R.id.gaokao_jiangsu_yingyu);
		jiangsu_dili = (Button) findViewById(R.id.gaokao_jiangsu_dili);
		jiangsu_zhengzhi = (Button) findViewById(R.id.gaokao_jiangsu_zhengzhi);
		jiangsu_lishi = (Button) findViewById(R.id.gaokao_jiangsu_lishi);
		jiangsu_yuwen.setOnClickListener(this);
		jiangsu_yingyu.setOnClickListener(this);
		jiangsu_dili.setOnClickListener(this);
		jiangsu_zhengzhi.setOnClickListener(this);
		jiangsu_lishi.setOnClickListener(this);

		textView1 = (TextView) findViewById(R.id.linianzhenti_tv1);
		textView2 = (TextView) findViewById(R.id.linianzhenti_tv2);
		textView3 = (TextView) findViewById(R.id.linianzhenti_tv3);
		textView4 = (TextView) findViewById(R.id.linianzhenti_tv4);
		textView5 = (TextView) findViewById(R.id.linianzhenti_tv5);
		textView6 = (TextView) findViewById(R.id.linianzhenti_tv6);
		textView1.setOnClickListener(this);
		textView2.setOnClickListener(this);
		textView3.setOnClickListener(this);
		textView4.setOnClickListener(this);
		textView5.setOnClickListener(this);
		textView6.setOnClickListener(this);

	}

	protected void initView() {
		findTitleView(this, (LinearLayout) findViewById(R.id.gaokaozhenti_title), true);
		titleLeft.setOnClickListener(this);
		titleItem.setVisibility(View.VISIBLE);
		titleMiddle.setText("2016高考真题解析");
		titleImg.clearAnimation();
		titleImg.setVisibility(View.GONE);
		titleRight.setVisibility(View.GONE);
	}

	private void getGaokaoZhenti() {
		// The indicator stays up until onFinish dismisses it.
		Loading("", "正在拼命加载...", true);
		WebClient.Get("http://api.zhenti.example/AppTag/BiyeReportZL?ss=h", new WebClientAction<String>() {
			@Override
			public String onStart(WebClient http) {
				// Starts empty so a failed download returns "" rather than null; onFinish then
				// fails to parse it, catches the JSONException and leaves every list empty, so
				// later taps show the load failure toast.
				String rv = "";
				Helper.RequestAuz(http);
				try {
					rv = http.Download2String();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return rv;
			}

			@Override
			public void onFinish(String value) {
				try {
					LoadingDismiss();
					Log.e("value", value);
					list = GaokaoZhenti.createfromJson(new JSONArray(value));
					// the first three entries are the national papers
					for (int j = 0; j < 3; j++) {
						// Always reads and removes index 0, so the three passes move entries 0, 1
						// and 2 into quanguos in their original order.
						quanguos.add(list.get(0).Reports);
						list.remove(0);
					}
					// Takes the "江苏卷" group out of list so it gets no adapter row; its reports are
					// served by jiangsuShow instead.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).Name.equals("江苏卷")) {
							jiangsulist = list.get(i).Reports;
							list.remove(i);
						}
					}
					listView.setFocusable(false);
					// Passes list itself rather than a copy, so row positions match the indexes
					// reportShow uses.
					listView.setAdapter(new GaokaoZhentiAdapter(GaokaoZhentiActivity.this, list));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds a fresh notice dialog on each call and reuses the view, content, cancel and dialog
	 * fields; the cancel listener dismisses whatever dialog the field holds when tapped, which is
	 * the one assigned below.
	 */
	protected void showNozhentiDialog() {
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// LayoutInflater是用来找layout下xml布局文件，并且实例化
		view = inflater.inflate(R.layout.gaokao_nozhenti_dialog, null);
		content = (TextView) view.findViewById(R.id.login_dialog_mess);
		content.setText("亲亲，老师正在飞速制作该试卷解析哦~");
		cancel = (Button) view.findViewById(R.id.login_dialog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog = new Dialog(GaokaoZhentiActivity.this, R.style.dialog);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Size and offset scale with the screen. On a 1080 by 1920 display, for example, the
		// dialog is 864 wide and 1344 tall, with a y offset of 1248.
		p.height = (int) (d.getHeight() * 0.7); // 高度设置为屏幕的0.7
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		p.y = (int) (d.getHeight() * 0.65);
		dialogWindow.setAttributes(p);
		dialog.show();
	}

	/**
	 * Jiangsu lookups match on subject id alone, with no type check. An empty jiangsulist means
	 * nothing was loaded, so a toast is shown instead of the notice dialog.
	 */
	protected void jiangsuShow(int subjectId) {
		if (jiangsulist.size() > 0) {
			list2.clear();
			for (int i = 0; i < jiangsulist.size(); i++) {
				if (subjectId == jiangsulist.get(i).SubjectId) {
					list2.add(jiangsulist.get(i));
				}
			}
			if (list2.size() > 0) {
				// Only the first match is opened, even if several reports share the subject id.
				nv.putInt("sid", list2.get(0).SubjectId);
				nv.putString("id", list2.get(0).reportId.toString());
				SwitchView(ReportShow.class, nv);
			} else {
				showNozhentiDialog();
			}
		} else {
			ShowToast("数据加载失败。。。");
		}
	}

	/**
	 * sort picks the group. The values -3, -2 and -1 map through sort + 3 to quanguos indexes 0, 1
	 * and 2, while 0 and above index list directly. A report matches when both its type and
	 * SubjectId equal the arguments; the first match opens in ReportShow, and no match shows the
	 * notice dialog. For example, reportShow(-2, 2, 30) scans quanguos.get(1) for type 2 and
	 * subject 30.
	 */
	protected void reportShow(int sort, int type, int subjectId) {
		int sort1 = sort + 3;
		if (sort < 0) {
			// The national branch checks list before reading quanguos; after a failed load both
			// are empty, so this toasts instead of indexing an empty quanguos.
			if (list.size() > 0) {
				if (quanguos.get(sort1).size() > 0) {
					list1.clear();
					for (int j = 0; j < quanguos.get(sort1).size(); j++) {
						if (type == quanguos.get(sort1).get(j).type
								&& subjectId == quanguos.get(sort1).get(j).SubjectId) {
							list1.add(quanguos.get(sort1).get(j));
						}
					}
					if (list1.size() > 0) {
						nv.putInt("sid", list1.get(0).SubjectId);
						nv.putString("id", list1.get(0).reportId.toString());
						SwitchView(ReportShow.class, nv);
					} else {
						showNozhentiDialog();
					}
				} else {
					ShowToast("数据加载失败。。。");
				}
			} else {
				ShowToast("数据加载失败。。。");
			}
		} else if (list.size() > 0) {
			if (list.get(sort).Reports.size() > 0) {
				list1.clear();
				for (int j = 0; j < list.get(sort).Reports.size(); j++) {
					if (type == list.get(sort).Reports.get(j).type && subjectId == list.get(sort).Reports.get(j).SubjectId) {
						list1.add(list.get(sort).Reports.get(j));
					}
				}
				if (list1.size() > 0) {
					nv.putInt("sid", list1.get(0).SubjectId);
					nv.putString("id", list1.get(0).reportId.toString());
					SwitchView(ReportShow.class, nv);
				} else {
					showNozhentiDialog();
				}
			} else {
				// A loaded group with no reports gets its own message rather than the load failure
				// toast.
				ShowToast("真题解析还没上线。。。");
			}
		} else {
			ShowToast("数据加载失败。。。");
		}
	}

	@Override
	public void onClick(View v) {
		// National buttons pass paper -3, -2 or -1, with type 1 or 2 for the two maths buttons and
		// type 0 for the language buttons. Jiangsu buttons pass only a subject id, and the six
		// past-year texts pass a year and a subject id.
		switch (v.getId()) {
		case R.id.quanguo1_mathwen:
			reportShow(-3, 1, 30);
			break;
		case R.id.quanguo1_mathli:
			reportShow(-3, 2, 30);
			break;
		case R.id.quanguo1_lizong:
			// flag2 is written before the picker opens because the picker's choices only read it
			// back later.
			flag2=-3;
			showAlertDialog();
			break;
		case R.id.quanguo1_yuwen:
			reportShow(-3, 0, 36);
			break;
		case R.id.quanguo1_yingyu:
			reportShow(-3, 0, 37);
			break;
		case R.id.quanguo1_wenzong:
			flag2=-3;
			showAlertDialog1();
			break;

		case R.id.quanguo2_mathwen:
			reportShow(-2, 1, 30);
			break;
		case R.id.quanguo2_mathli:
			reportShow(-2, 2, 30);
			break;
		case R.id.quanguo2_lizong:
			flag2=-2;
			showAlertDialog();
			break;
		case R.id.quanguo2_yuwen:
			reportShow(-2, 0, 36);
			break;
		case R.id.quanguo2_yingyu:
			reportShow(-2, 0, 37);
			break;
		case R.id.quanguo2_wenzong:
			flag2=-2;
			showAlertDialog1();
			break;

		case R.id.quanguo3_mathwen:
			reportShow(-1, 1, 30);
			break;
		case R.id.quanguo3_mathli:
			reportShow(-1, 2, 30);
			break;
		case R.id.quanguo3_lizong:
			flag2=-1;
			showAlertDialog();
			break;
		case R.id.quanguo3_yuwen:
			reportShow(-1, 0, 36);
			break;
		case R.id.quanguo3_yingyu:
			reportShow(-1, 0, 37);
			break;
		case R.id.quanguo3_wenzong:
			flag2=-1;
			showAlertDialog1();
			break;

		case R.id.gaokao_jiangsu_math:
			jiangsuShow(30);
			break;
		case R.id.gaokao_jiangsu_wuli:
			jiangsuShow(31);
			break;
		case R.id.gaokao_jiangsu_huaxue:
			jiangsuShow(32);
			break;
		case R.id.gaokao_jiangsu_shengwu:
			jiangsuShow(33);
			break;

		case R.id.gaokao_jiangsu_yuwen:
			jiangsuShow(36);
			break;
		case R.id.gaokao_jiangsu_yingyu:
			jiangsuShow(37);
			break;
		case R.id.gaokao_jiangsu_dili:
			jiangsuShow(35);
			break;
		case R.id.gaokao_jiangsu_zhengzhi:
			jiangsuShow(38);
			break;
		case R.id.gaokao_jiangsu_lishi:
			jiangsuShow(39);
			break;

		case R.id.linianzhenti_tv1:
			showlinianzhenti(2015, 30);
			break;
		case R.id.linianzhenti_tv2:
			showlinianzhenti(2015, 31);
			break;
		case R.id.linianzhenti_tv3:
			showlinianzhenti(2015, 32);
			break;
		case R.id.linianzhenti_tv4:
			showlinianzhenti(2014, 30);
			break;
		case R.id.linianzhenti_tv5:
			showlinianzhenti(2014, 31);
			break;
		case R.id.linianzhenti_tv6:
			showlinianzhenti(2014, 32);
			break;

		// These three ids come from the picker built by showAlertDialog, which routes its choices
		// here. They use the paper stored in flag2 with type 4.
		case R.id.gaokao_dialog_wuli:
			reportShow(flag2, 4, 31);
			break;
		case R.id.gaokao_dialog_huaxue:
			reportShow(flag2, 4, 32);
			break;
		case R.id.gaokao_dialog_shengwu:
			reportShow(flag2, 4, 33);
			break;

		case R.id.titleL:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Opens the past-paper browser for one year and subject. Every other filter key is fixed to 0
	 * or empty, and the subject is passed as its English name from SubjectBase.
	 */
	private void showlinianzhenti(int year, int subjectId){
		// Replaces the inherited pdata bundle on each call, so no key from an earlier call carries
		// over.
		pdata = new Bundle();
		pdata.putInt("s", 1);
		pdata.putString("b", "");
		pdata.putInt("g", 0);
		pdata.putInt("t", 0);
		pdata.putInt("e", 0);
		pdata.putString("r", "");
		pdata.putInt("y", year);
		pdata.putString("x", "");
		pdata.putString("sub", SubjectBase.GetSubject(subjectId).EName);
		SwitchView(ReportScanActivity.class, pdata);
	}

	/**
	 * Caches a row's views on the row itself so a recycled row skips the findViewById calls.
	 */
	class ViewHolder {
		TextView name;
		Button mathwen, mathli, lizong, yuwen, yingyu, wenzong;
	}

	/**
	 * Each row shows a group name and six buttons that open that group's reports through the
	 * enclosing activity's methods.
	 */
	public class GaokaoZhentiAdapter extends BaseAdapter {
		private ArrayList<GaokaoZhenti> list = new ArrayList<GaokaoZhenti>();
		private Activity activity = null;

		public GaokaoZhentiAdapter(Activity activity, ArrayList<GaokaoZhenti> list) {
			this.activity = activity;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.gaokaozhenti_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.gaokaozhenti_name);
				// These row buttons share ids with the fixed first national row, but they get
				// their own listeners below, so their taps never reach the activity's onClick.
				holder.mathwen = (Button) convertView.findViewById(R.id.quanguo1_mathwen);
				holder.mathli = (Button) convertView.findViewById(R.id.quanguo1_mathli);
				holder.lizong = (Button) convertView.findViewById(R.id.quanguo1_lizong);
				holder.yuwen = (Button) convertView.findViewById(R.id.quanguo1_yuwen);
				holder.yingyu = (Button) convertView.findViewById(R.id.quanguo1_yingyu);
				holder.wenzong = (Button) convertView.findViewById(R.id.quanguo1_wenzong);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).Name);

			// Listeners are set on every call, not only when the row is inflated, because a
			// recycled row must act on its new position.
			holder.mathwen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportShow(position, 1, 30);
				}
			});
			holder.mathli.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportShow(position, 2, 30);
				}
			});
			holder.lizong.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores the row position as the paper index, so the picker's choices later
					// call reportShow with a non-negative sort that indexes list.
					flag2=position;
					showAlertDialog();
				}
			});
			holder.yuwen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportShow(position, 0, 36);
				}
			});
			holder.yingyu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportShow(position, 0, 37);
				}
			});
			holder.wenzong.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flag2=position;
					showAlertDialog1();
				}
			});
			return convertView;
		}
	}

	/**
	 * Inflates a new three-choice picker on each call; its choices go to the activity's onClick,
	 * which reads flag2 for the paper.
	 */
	private void showAlertDialog() {
		int index=flag2+3;
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.gaokaozhenti_dialog, null);
		TextView wuli = (TextView) view.findViewById(R.id.gaokao_dialog_wuli);
		TextView huaxue = (TextView) view.findViewById(R.id.gaokao_dialog_huaxue);
		TextView shengwu = (TextView) view.findViewById(R.id.gaokao_dialog_shengwu);
		wuli.setOnClickListener(this);
		huaxue.setOnClickListener(this);
		shengwu.setOnClickListener(this);
		new AlertDialog.Builder(GaokaoZhentiActivity.this).setView(view)
				.show();
	}

	/**
	 * Uses the same layout but relabels the three choices and gives them their own listeners.
	 * These pass type 3 with subjects 35, 38 and 39 instead of going through onClick.
	 */
	private void showAlertDialog1() {
		int index1=flag2+3;
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.gaokaozhenti_dialog, null);
		TextView wuli = (TextView) view.findViewById(R.id.gaokao_dialog_wuli);
		TextView huaxue = (TextView) view.findViewById(R.id.gaokao_dialog_huaxue);
		TextView shengwu = (TextView) view.findViewById(R.id.gaokao_dialog_shengwu);
		wuli.setText("地理");
		huaxue.setText("政治");
		shengwu.setText("历史");
		wuli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportShow(flag2,3,35);
			}
		});
		huaxue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportShow(flag2,3,38);
			}
		});
		shengwu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportShow(flag2,3,39);
			}
		});
		new AlertDialog.Builder(GaokaoZhentiActivity.this).setView(view).show();
	}

}
