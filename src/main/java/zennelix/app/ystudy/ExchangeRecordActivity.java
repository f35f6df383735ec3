/*
 * Shows exchange records in two lists under header rows whose columns are sized from the screen
 * width. The first list is bound at creation to the static record list held by
 * ExchangeVipActivity. The second list is filled only after a fixed server request returns and its
 * "List" array is parsed into ExchangeVipRecord1 items. The title's left button closes the screen.
 */
package zennelix.app.ystudy;

import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

import zennelix.app.bill.Helper;
import zennelix.app.entity.ExchangeVipRecord1;
import zennelix.app.ui.adapter.ExchangeRecordAdapter;
import zennelix.app.ui.adapter.ExchangeRecordAdapter1;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.WholeListView;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRecordActivity extends ActWebViewBase {
	private LinearLayout linearLayout1, linearLayout2, linearLayout3,
			linearLayout4, linearLayout5, linearLayout6, linearLayout7,
			linearLayout8;
	private int width;
	private Display display;
	private WholeListView listView;
	private WholeListView listView1;
	private ArrayList<ExchangeVipRecord1> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_record);
		initView();
		getExcVipRecord();
	}

	// 初始化视图
	protected void initView() {
		LinearLayout exchange_record_title = (LinearLayout) findViewById(R.id.exchange_record_title);
		findTitleView(ExchangeRecordActivity.this, exchange_record_title, true);

		// The shared listener below handles only the left title button.
		titleLeft.setOnClickListener(onClickListener);

		titleItem.setVisibility(View.VISIBLE);
		titleMiddle.setText("兑换记录");

		titleImg.clearAnimation();
		titleImg.setVisibility(View.GONE);
		titleRight.setVisibility(View.GONE);

		listView = (WholeListView) findViewById(R.id.mycourse_listview);
		listView1 = (WholeListView) findViewById(R.id.mycourse_listview1);

		linearLayout1 = (LinearLayout) findViewById(R.id.mycourse_linear1);
		linearLayout2 = (LinearLayout) findViewById(R.id.mycourse_linear2);
		linearLayout3 = (LinearLayout) findViewById(R.id.mycourse_linear3);
		linearLayout4 = (LinearLayout) findViewById(R.id.mycourse_linear4);
		linearLayout5 = (LinearLayout) findViewById(R.id.mycourse_linear5);
		linearLayout6 = (LinearLayout) findViewById(R.id.mycourse_linear11);
		linearLayout7 = (LinearLayout) findViewById(R.id.mycourse_linear21);
		linearLayout8 = (LinearLayout) findViewById(R.id.mycourse_linear31);

		// Column widths are fractions of the full display width in pixels, and integer division
		// truncates them.
		display = this.getWindowManager().getDefaultDisplay();
		width = display.getWidth();

		// The first row uses 11, 9, 9, 12 and 7.5 fiftieths, or 97% of the width; at 1080 px this
		// gives 237, 194, 194, 259 and 162, each 100 px high.
		linearLayout1
				.setLayoutParams(new LinearLayout.LayoutParams(width * 11 / 50,
						100));
		linearLayout2
				.setLayoutParams(new LinearLayout.LayoutParams(width * 9 / 50,
						100));
		linearLayout3
				.setLayoutParams(new LinearLayout.LayoutParams(width * 9 / 50,
						100));
		linearLayout4
				.setLayoutParams(new LinearLayout.LayoutParams(width * 12 / 50,
						100));
		linearLayout5.setLayoutParams(new LinearLayout.LayoutParams(
				width * 75 / 500, 100));
		// The second row uses 98, 96 and 97 three-hundredths, also 97% in total; at 1080 px this
		// gives 352, 345 and 349.
		linearLayout6
				.setLayoutParams(new LinearLayout.LayoutParams(width * 98 / 300,
						100));
		linearLayout7
				.setLayoutParams(new LinearLayout.LayoutParams(width * 96 / 300,
						100));
		linearLayout8
				.setLayoutParams(new LinearLayout.LayoutParams(width * 97 / 300,
						100));

		// This adapter takes whatever ExchangeVipActivity.exchangeVipRecords holds when this
		// screen is created; it is not refreshed by the request below.
		listView.setAdapter(new ExchangeRecordAdapter(
				ExchangeRecordActivity.this,
				ExchangeVipActivity.exchangeVipRecords));
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			// Any other view id that uses this listener is ignored.
			switch (v.getId()) {
			case R.id.titleL:
				ExchangeRecordActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	private void getExcVipRecord() {
		Loading("", "正在拼命加载...", true);
		// The query parameters are fixed in the request address, so this screen only ever shows
		// that one set of records.
		WebClient.Get("http://api.study.example/QAA/ExcVip_List?pi=1&ps=5",
				new WebClientAction<String>() {

					@Override
					public String onStart(WebClient http) {
						// A failed download returns the empty string; the JSONObject constructor
						// then throws JSONException, which onFinish catches, so listView1 stays
						// without an adapter.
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
							// The dialog is dismissed first, so it closes even when parsing fails
							// further down.
							LoadingDismiss();
							Log.e("valueRecord", value);
							JSONObject jsonObject = new JSONObject(value);
							// getJSONArray throws if "List" is missing, which ends up in the same
							// catch and leaves the second list empty.
							list = ExchangeVipRecord1.createFromJson(jsonObject
									.getJSONArray("List"));
							listView1.setAdapter(new ExchangeRecordAdapter1(
									ExchangeRecordActivity.this, list));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
