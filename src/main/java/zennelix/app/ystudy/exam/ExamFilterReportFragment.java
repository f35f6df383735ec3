/*
 * Builds the filter screen for exam reports of one subject. It has six selector rows: year, grade,
 * term, report type and a two-level region, and each row opens a list dialog. Choices are restored
 * from a per-user, per-subject dictionary row whose JSON holds list positions. They are written
 * back there when goFilter launches ReportScanActivity with the selected keys. The report-type
 * list comes from a local offline cache or, if that fails, from a web request, and it is rebuilt
 * whenever the grade changes because the grade key decides which types are offered.
 */
package zennelix.app.ystudy.exam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nightonke.boommenu.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DDictionary;
import zennelix.app.datebase.DOffline_ReportType;
import zennelix.app.datebase.DRegion;
import zennelix.app.entity.Dictionary;
import zennelix.app.entity.Grade;
import zennelix.app.entity.KeyValue;
import zennelix.app.entity.Region;
import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.WebClient;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.reportfilter.ReportScanActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamFilterReportFragment extends FragmentBase {

	private ExamItemLayout exam_report_item_layout;
	private ExamItemView year, grade, term, type, regon1, regon2;
	private String subjectEN = "";
	private Integer subjectID = 0;

	private View view;
	private DOffline_ReportType offline_RType;
	/**
	 * Top-level keys of the stored JSON: FilterType is written as 2, and ByReport holds the saved
	 * positions that CacheFilter parses.
	 */
	private static final String filterTypeKey = "FilterType";
	private static final String reportFilterKey = "ByReport";

	/**
	 * Raw JSON array of report types, kept so bindType can rebuild the type list after a grade
	 * change without loading it again.
	 */
	private String typeJsonStr;
	/**
	 * Horizontal fraction read from the arguments and handed to ExamItemLayout to place its top
	 * arrow.
	 */
	private float mul;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_exam_report, null);
		init();
		setSkin();
		return view;
	}

	public void setSkin() {
	}

	public void init() {
		exam_report_item_layout = (ExamItemLayout) view.findViewById(R.id.exam_report_item_layout);

		year = (ExamItemView) view.findViewById(R.id.exam_report_year);
		grade = (ExamItemView) view.findViewById(R.id.exam_report_grade);
		term = (ExamItemView) view.findViewById(R.id.exam_report_term);
		type = (ExamItemView) view.findViewById(R.id.exam_report_type);
		regon1 = (ExamItemView) view.findViewById(R.id.exam_report_regon1);
		regon2 = (ExamItemView) view.findViewById(R.id.exam_report_regon2);

		year.setOnClickListener(onClickListener);
		grade.setOnClickListener(onClickListener);
		term.setOnClickListener(onClickListener);
		type.setOnClickListener(onClickListener);
		regon1.setOnClickListener(onClickListener);
		regon2.setOnClickListener(onClickListener);

		regon2.setVisibility(View.GONE);

		// Both arguments must be supplied; subjectID is then looked up from the subject code and
		// keys both the dictionary row and the type cache.
		subjectEN = getArguments().getString("subject_en");
		mul = getArguments().getFloat("mul");

		subjectID = SubjectBase.GetSubject(subjectEN).Id;

		exam_report_item_layout.setMul(mul);

		// Must run before the setContent calls below and before bindType, because both read the
		// restored positions in cacheFilter.
		loadFilter();

		// The grade list has to be in place before bindType, which reads grade.getKey() to decide
		// which types to keep.
		year.setDataList(getYearList());
		grade.setDataList(getGradeList());
		term.setDataList(getTermList());
		regon1.setDataList(getRegion1());

		// setContent ignores positions outside the list, so a stale stored position leaves the row
		// at position 0 with no text shown.
		year.setContent(cacheFilter.year);
		grade.setContent(cacheFilter.grade);
		term.setContent(cacheFilter.term);
		regon1.setContent(cacheFilter.level1);

		offline_RType = new DOffline_ReportType(global.User.UserID);
		// Any exception from reading or parsing the cached type list falls back to
		// ExecRequestData, with a loading indicator shown until onPostExecute dismisses it.
		try {
			typeJsonStr = offline_RType.GetType(subjectID);
			bindType(typeJsonStr);
		} catch (Exception e) {
			Loading("", "请稍候", true);
			ExecRequestData erd = new ExecRequestData();
			erd.execute(subjectEN);
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			if (v instanceof ExamItemView) {
				showFilterDialog((ExamItemView) v);
			}
		}
	};

	private void showFilterDialog(final ExamItemView examItemView) {
		// Rows with no entries, such as the type row before its list arrives or a cleared city
		// row, open no dialog.
		if (examItemView.getDataList().isEmpty()) {
			return;
		}
		final Dialog dialog = new Dialog(getActivity(), R.style.myDialogTheme);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_exam_question, null);

		ListView list = (ListView) layout.findViewById(R.id.exam_question_list);

		ExamQuestionAdapter examQuestionAdapter = new ExamQuestionAdapter(getActivity(), examItemView.getPosition(),
				examItemView.getDataList(), new IActionListener<KeyValue<String, String>>() {

					@Override
					public void doAction(View view, KeyValue<String, String> model, Object result) {
						dialog.dismiss();

						// The adapter reports the chosen list position as result, and setContent
						// moves the row to it.
						examItemView.setContent(Integer.parseInt(result.toString()));

						switch (examItemView.getId()) {
						// A new grade can change which report types pass the rule in bindType, so
						// the type list is rebuilt from the kept JSON.
						case R.id.exam_report_grade:
							try {
								bindType(typeJsonStr);
							} catch (JSONException e) {

							}
							break;
						case R.id.exam_report_regon1:
							// Any previous city list is dropped and the row hidden. It is refilled
							// and shown only when a real province is picked, since the 'all' entry
							// has an empty key.
							regon2.clear(true);
							if (!TextUtils.isEmpty(regon1.getKey())) {
								regon2.setDataList(region2(regon1.getKey()));
								regon2.setContent(0);
								regon2.setVisibility(View.VISIBLE);
							}
							break;
						default:
							break;
						}
					}
				});

		list.setAdapter(examQuestionAdapter);

		dialog.setContentView(layout);
		dialog.getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Lists longer than 10 entries get a fixed 340dp height so the dialog scrolls instead of
		// growing with the list.
		if (examItemView.getDataList().size() > 10) {
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = (int) Util.getInstance().dp2px(340f);
		} else {
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}

		dialog.getWindow().setAttributes(lp);

		VdsAgent.showDialog(dialog);
	}

	private CacheFilter cacheFilter;
	private Dictionary cacheFilterDict;

	/**
	 * Reads the first dictionary row of category 15 for this user and subject. A missing row,
	 * unparsable JSON or absent ByReport object each fall back to a CacheFilter of zeros.
	 */
	private void loadFilter() {
		DDictionary dbDict = new DDictionary();
		List<Dictionary> list = dbDict.Get(global.User.UserID, 15, subjectID);
		if (list.size() > 0) {
			try {
				cacheFilterDict = list.get(0);
				JSONObject jo = new JSONObject(cacheFilterDict.StringValue);
				cacheFilter = CacheFilter.createFromJson(jo.getJSONObject(reportFilterKey));
			} catch (Exception ignored) {
				cacheFilter = new CacheFilter();
			}
		} else {
			cacheFilter = new CacheFilter();
		}
	}

	/**
	 * Rebuilds the type list: a leading '0' entry for all types, then each Key/Value pair from the
	 * JSON array that passes the grade rule. Throws JSONException on a malformed array or a
	 * missing Value.
	 */
	private void bindType(String result) throws JSONException {
		JSONArray ja;
		ja = new JSONArray(result);

		List<KeyValue<String, String>> dataList = new ArrayList<KeyValue<String, String>>();
		dataList.add(new KeyValue<String, String>("0", "全部"));
		int gKey = Integer.parseInt(grade.getKey());
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			int key = jo.optInt("Key");
			String value = jo.getString("Value");
			// Keys above 19 are always dropped, and keys below 6 are kept only when the grade key
			// is 6, 9 or 12. Example: grade 9 keeps key 3, grade 7 drops it, and key 8 is kept for
			// any grade.
			if (key <= 19 && (key >= 6 || gKey == 6 || gKey == 9 || gKey == 12)) {
				dataList.add(new KeyValue<String, String>(key + "", value));
			}
		}
		type.setDataList(dataList);
		type.setContent(cacheFilter.type);
		// The stored type position applies only on the first bind; later rebinds after a grade
		// change start at position 0.
		cacheFilter.type = 0;
	}

	public void goFilter() {
		// The city key wins when one is chosen; otherwise the province key is used, which is empty
		// when 'all' is selected.
		String r = regon2.getKey();
		r = TextUtils.isEmpty(r) ? regon1.getKey() : r;

		int t = Integer.parseInt(type.getKey());
		int g = Integer.parseInt(grade.getKey());
		int term = Integer.parseInt(this.term.getKey());

		// Type keys 1 through 5 ignore grade and term, so both are sent as 0. Example: type 3,
		// grade 9, term 1 sends g=0 and t=0, while type 7 sends them unchanged.
		if (t > 0 && t < 6) {
			g = 0;
			term = 0;
		}

		Bundle bundle = new Bundle();
		bundle.putInt("s", t);
		bundle.putString("b", "");
		bundle.putInt("g", g);
		bundle.putInt("t", term);
		bundle.putInt("e", 0);
		bundle.putString("r", r);
		bundle.putInt("y", Integer.parseInt(year.getKey()));
		bundle.putString("x", "");

		bundle.putString("sub", subjectEN);
		bundle.putBoolean("isExam", true);

		Intent intent = new Intent(getActivity(), ReportScanActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);

		// Positions are saved after the activity starts, so the same choices are restored the next
		// time this screen opens.
		saveFilter();
	}

	/**
	 * Merges into the existing dictionary row: other top-level keys survive, while FilterType and
	 * ByReport are replaced. If the stored JSON cannot be parsed, the row is overwritten with only
	 * the new keys.
	 */
	private void saveFilter() {
		DDictionary dbDict = new DDictionary();

		List<Dictionary> list = dbDict.Get(global.User.UserID, 15, subjectID);
		JSONObject jo = new JSONObject();
		if (list.size() > 0) {
			cacheFilterDict = list.get(0);
			try {
				jo = new JSONObject(cacheFilterDict.StringValue);
				jo.remove(reportFilterKey);
				jo.remove(filterTypeKey);
			} catch (Exception ignored) {
			}
		}
		try {
			JSONObject jo_report_filter = new JSONObject();
			// Positions, not keys, are stored, so they index into the lists as they are built at
			// the next load.
			jo_report_filter.put(CacheFilter.yearKey, year.getPosition());
			jo_report_filter.put(CacheFilter.level1Key, regon1.getPosition());
			jo_report_filter.put(CacheFilter.level2Key, regon2.getPosition());
			jo_report_filter.put(CacheFilter.gradeKey, grade.getPosition());
			jo_report_filter.put(CacheFilter.termKey, term.getPosition());
			jo_report_filter.put(CacheFilter.typeKey, type.getPosition());

			jo.put(filterTypeKey, 2);
			jo.putOpt(reportFilterKey, jo_report_filter);

			// cacheFilterDict is set here or by loadFilter. With no row it stays null, and a new
			// row is added under category 15.
			if (cacheFilterDict != null) {
				dbDict.UpdateStringValue(cacheFilterDict.ID, jo.toString());
			} else {
				Dictionary dict = new Dictionary();
				dict.NumKey = subjectID;
				dict.StringValue = jo.toString();

				dbDict.Add(global.User.UserID, 15, dict);
			}

		} catch (Exception e) {
			LogHelper.Debug("保存考点筛选设置", e);
		}
	}

	/**
	 * Returns the 'all' entry with key '0', followed by 14 years counting down from the current
	 * one. For a current year Y, the keys run Y, Y-1, ..., Y-13.
	 */
	private List<KeyValue<String, String>> getYearList() {
		List<KeyValue<String, String>> list = new ArrayList<KeyValue<String, String>>();
		list.add(new KeyValue<String, String>("0", "全部"));
		Integer currentYear = Calendar.getInstance().get(Calendar.YEAR);
		Integer year = currentYear;
		while (currentYear - year < 14) {
			list.add(new KeyValue<String, String>(year + "", year + ""));
			year--;
		}

		return list;
	}

	private List<KeyValue<String, String>> getTermList() {
		List<KeyValue<String, String>> list = new ArrayList<KeyValue<String, String>>();
		list.add(new KeyValue<String, String>("0", "全部"));
		list.add(new KeyValue<String, String>("1", "上学期"));
		list.add(new KeyValue<String, String>("2", "下学期"));

		return list;
	}

	/**
	 * No 'all' entry here, so position 0 is the subject's first grade.
	 */
	private List<KeyValue<String, String>> getGradeList() {
		List<KeyValue<String, String>> list = new ArrayList<KeyValue<String, String>>();

		List<Grade> gradeList = SubjectBase.GradeBySubject(subjectID);
		for (Grade grade : gradeList) {
			list.add(new KeyValue<String, String>(grade.Id + "", grade.Name));
		}

		return list;
	}

	private List<KeyValue<String, String>> getRegion1() {
		List<KeyValue<String, String>> list = new ArrayList<KeyValue<String, String>>();
		// Region lists use string IDs, and the empty key of this 'all' entry is what the dialog
		// handler and goFilter test for.
		list.add(new KeyValue<String, String>("", "全部"));

		DRegion regionDB = new DRegion();
		List<Region> regionList = regionDB.Province();
		for (Region region : regionList) {
			list.add(new KeyValue<String, String>(region.ID, region.SName));
		}

		return list;
	}

	private List<KeyValue<String, String>> region2(String key) {
		List<KeyValue<String, String>> list = new ArrayList<KeyValue<String, String>>();

		DRegion regionDB = new DRegion();
		List<Region> regionList = regionDB.City(key);

		list.add(new KeyValue<String, String>("", "全部"));
		for (Region region : regionList) {
			list.add(new KeyValue<String, String>(region.ID, region.SName));
		}

		return list;
	}

	/**
	 * Saved row positions for each selector. Missing keys read as 0 through optInt.
	 */
	static class CacheFilter {

		public static final String yearKey = "Year";
		public static final String level1Key = "RL1";
		public static final String level2Key = "RL2";
		public static final String gradeKey = "Grade";
		public static final String termKey = "Term";
		public static final String typeKey = "Type";

		public int year;
		public int level1;
		public int level2;
		public int grade;
		public int term;
		public int type;

		public static CacheFilter createFromJson(JSONObject json) {
			CacheFilter cacheFilter = new CacheFilter();

			cacheFilter.year = json.optInt(yearKey);
			cacheFilter.level1 = json.optInt(level1Key);
			cacheFilter.level2 = json.optInt(level2Key);
			cacheFilter.grade = json.optInt(gradeKey);
			cacheFilter.term = json.optInt(termKey);
			cacheFilter.type = json.optInt(typeKey);

			// Negative values are clamped to 0 so they still index the first entry.
			cacheFilter.year = (cacheFilter.year > 0 ? cacheFilter.year : 0);
			cacheFilter.level1 = (cacheFilter.level1 > 0 ? cacheFilter.level1 : 0);
			cacheFilter.level2 = (cacheFilter.level2 > 0 ? cacheFilter.level2 : 0);
			cacheFilter.grade = (cacheFilter.grade > 0 ? cacheFilter.grade : 0);
			cacheFilter.term = (cacheFilter.term > 0 ? cacheFilter.term : 0);
			cacheFilter.type = (cacheFilter.type > 0 ? cacheFilter.type : 0);

			return cacheFilter;
		}
	}

	/**
	 * Fetches the report-type JSON for the subject code passed to execute. Any failure is logged
	 * and returns an empty string, which then fails to parse in onPostExecute.
	 */
	class ExecRequestData extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... key) {
			String result = "";
			String url = "";
			try {
				url = "http://api.study.example/v1/" + key[0] + "/common?tp=2&pd=&g=";
				WebClient wc = new WebClient(url);
				Helper.RequestAuz(wc);
				result = wc.Download2String();

			} catch (Exception e) {
				LogHelper.Debug("试卷筛选", e, new String[] { "请求地址=" + url });
			}
			return result;
		}

		protected void onPostExecute(String result) {
			LoadingDismiss();
			try {
				// Only a result that parses is saved to the offline cache; on failure the user
				// gets a toast and the response is logged.
				typeJsonStr = result;
				bindType(result);
				offline_RType.Add(subjectID, result);
			} catch (Exception e) {
				ShowToast(linkError);
				LogHelper.Debug("试卷筛选", e, new String[] { "请求返回内容=" + result });
			}

		}
	}

	private static final String linkError = "亲！系统出错啦，请刷新重试";
}
