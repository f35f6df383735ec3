/*
 * Lets the user pick year, grade, term, paper type and province or city filters for a subject,
 * then opens ReportScanActivity with the chosen keys and saves the picks. Each filter is an
 * ExamItemView whose click opens a list dialog. Choosing a province refills the city list, and
 * choosing a grade rebuilds the type list. Saved picks are list positions, stored as JSON in a
 * per-user, per-subject DDictionary record and restored by position on the next launch. The type
 * list is read from an offline cache and is fetched over the network only when reading or binding
 * that cache throws.
 */
package zennelix.app.ystudy.reportfilter;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import zennelix.app.slidr.Slidr;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.exam.ExamItemLayout;
import zennelix.app.ystudy.exam.ExamItemView;
import zennelix.app.ystudy.exam.ExamQuestionAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportFilterActivity extends ActivityBase implements View.OnClickListener
{
	private TitleView         titleView;
	private ExamItemView      year, grade, term, type, regon1, regon2;
	private Button            submitBtn;
	private ExamItemLayout    report_filter_item_layout;
	/**
	 * Holds list positions restored from storage, not keys; Type is zeroed after its first use in
	 * bindType.
	 */
	private CacheFilter cacheFilter;
	/**
	 * Null when no stored record exists, which makes saveFilter add a record instead of updating
	 * one.
	 */
	private Dictionary        cacheFilterDict;
	private String            subjectEN   = "";
	private Integer           subjectID   = 0;
	private DOffline_ReportType offline_RType;
	/**
	 * Raw JSON array of type entries, each with a Key and a Value, from the offline cache or the
	 * web request.
	 */
	private String typeJsonStr;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_report_filter);
		Slidr.attach(this);
		init();
	}

	@Override
	protected void setSkin()
	{
		super.setSkin();
	}

	private void init()
	{
		titleView = (TitleView) findViewById(R.id.report_filter_title_view);
		titleView.setTitleText("试卷筛选");
		setSupportActionBar(titleView);
		titleView.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			@Instrumented
			public void onClick(View v)
			{
				VdsAgent.onClick(this, v);
				finish();
			}
		});

		report_filter_item_layout = (ExamItemLayout) findViewById(R.id.report_filter_item_layout);
		report_filter_item_layout.setMul(0f);

		year = (ExamItemView) findViewById(R.id.report_filter_year);
		grade = (ExamItemView) findViewById(R.id.report_filter_grade);
		term = (ExamItemView) findViewById(R.id.report_filter_term);
		type = (ExamItemView) findViewById(R.id.report_filter_type);
		regon1 = (ExamItemView) findViewById(R.id.report_filter_regon1);
		regon2 = (ExamItemView) findViewById(R.id.report_filter_regon2);


		year.setOnClickListener(onClickListener);
		grade.setOnClickListener(onClickListener);
		term.setOnClickListener(onClickListener);
		type.setOnClickListener(onClickListener);
		regon1.setOnClickListener(onClickListener);
		regon2.setOnClickListener(onClickListener);

		submitBtn = (Button) findViewById(R.id.report_filter_btn);
		submitBtn.setOnClickListener(this);

		// An empty subject name falls back to math with ID 20, replacing whatever subjectID the
		// extras held.
		subjectEN = pdata.getString("subject");
		subjectID = pdata.getInt("subjectID");
		if (StringHelper.IsEmpty(subjectEN))
		{
			subjectEN = "math";
			subjectID = 20;
		}
		// Must run before the setContent calls below, because they read cacheFilter.
		this.loadFilter();
		
		year.setDataList(getYearList());
		grade.setDataList(getGradeList());
		term.setDataList(getTermList());
		regon1.setDataList(getRegion1());
		
		// Contents are selected by list position, and grade must be selected before bindType runs,
		// because bindType parses grade.getKey().
		this.year.setContent(this.cacheFilter.Year);
		this.grade.setContent(this.cacheFilter.Grade);
		this.term.setContent(this.cacheFilter.Term);
		this.regon1.setContent(this.cacheFilter.RL1);

		offline_RType = new DOffline_ReportType(global.User.UserID);
		// If reading or binding the cached type list throws, a loading indicator is shown and the
		// list is requested for the subject name.
		try
		{
			typeJsonStr = offline_RType.GetType(subjectID);
			bindType();
		}
		catch (Exception e)
		{
			Loading("","请稍候",true);
			new ExecRequestData().execute(subjectEN);
		}
	}
	
	private void showFilterDialog(final ExamItemView examItemView)
	{
		// An empty list opens no dialog.
		if(examItemView.getDataList().isEmpty())
			return;

		final Dialog dialog = new Dialog(this,R.style.myDialogTheme);
		LinearLayout view = (LinearLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_exam_question, null);
		ListView listView = (ListView)view.findViewById(R.id.exam_question_list);
		ExamQuestionAdapter examQuestionAdapter = new ExamQuestionAdapter(this,examItemView.getPosition(),examItemView.getDataList(),new IActionListener<KeyValue<String, String>>() {
			@Override
			public void doAction(View v, KeyValue<String, String> t, Object args) {

				dialog.dismiss();
				// args carries the picked row position as text.
				examItemView.setContent(Integer.parseInt(args.toString()));
				switch (examItemView.getId()){
					case R.id.report_filter_regon1:
						// The city list is cleared first so goFilter cannot send a city from an
						// earlier province; picking the "all" province, whose key is empty, leaves
						// it cleared.
						regon2.clear(true);
						if(!TextUtils.isEmpty(regon1.getKey())){
							regon2.setDataList(region2(regon1.getKey()));
							regon2.setContent(0);
							regon2.setVisibility(View.VISIBLE);
						}
						break;
					// The allowed types depend on the grade, so the type list is rebuilt; a JSON
					// error keeps the previous list.
					case R.id.report_filter_grade: //年级
						try {
							bindType();
						} catch (JSONException ignore) {
						}
						break;

				}
			}
		});
		listView.setAdapter(examQuestionAdapter);
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.CENTER);

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// With more than 10 rows the dialog height is fixed at 340dp so the list scrolls; shorter
		// lists wrap their content.
		if(examItemView.getDataList().size()>10) {
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = (int) Util.getInstance().dp2px(340);
		}else {
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		dialog.getWindow().setAttributes(params);
		VdsAgent.showDialog(dialog);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			// Only filter views react; other views fall through silently.
			if(v instanceof ExamItemView){
				showFilterDialog((ExamItemView)v);
			}
		}
	};
	

	@Override
	@Instrumented
	public void onClick(View v)
	{
		VdsAgent.onClick(this, v);
		switch (v.getId())
		{
		case R.id.report_filter_btn:
			goFilter();
			break;
		}
	}



	private void loadFilter()
	{
		DDictionary ddc = new DDictionary();
		// Reads this user's records of kind 3 for the subject; only the first match is used.
		List<Dictionary> qfs = ddc.Get(global.User.UserID, 3, subjectID);
		if (qfs.size() > 0)
		{
			cacheFilterDict = qfs.get(0);
			cacheFilter = CacheFilter.createFromJson(cacheFilterDict.StringValue);
		}
		else
			cacheFilter = new CacheFilter();
	}

	/**
	 * Rebuilds the type list from typeJsonStr behind a leading "0" all entry. Keys above 19 are
	 * always dropped, and keys below 6 are kept only when the grade key is 6, 9 or 12. Example:
	 * with grade key 7, an entry with Key 3 is dropped, Key 8 is kept and Key 25 is dropped.
	 */
	private void bindType() throws JSONException {

			JSONArray json = new JSONArray(typeJsonStr);
			List<KeyValue<String, String>> list = new ArrayList<KeyValue<String, String>>();
			list.add(new KeyValue<String, String>("0", "全部"));

			int gradekey = Integer.parseInt(grade.getKey());
			for (int i = 0; i < json.length(); i++)
			{
				JSONObject j = json.getJSONObject(i);
				int k = j.optInt("Key");
				String v = j.getString("Value");
				
				if (k > 19)
					continue;
				
				if (k < 6 && (gradekey != 6 && gradekey != 9 && gradekey != 12))
					continue;
				list.add(new KeyValue<String, String>(k + "", v));
			}
			type.setDataList(list);
		// The saved type position is applied once; zeroing it makes later rebuilds after a grade
		// change start at position 0.
		this.type.setContent(this.cacheFilter.Type);
		this.cacheFilter.Type = 0;
	}



	private void goFilter()
	{
		// The city key wins when set; otherwise the province key is sent, which is empty for
		// "all".
		String rl = regon2.getKey();
		if (TextUtils.isEmpty(rl))
			rl = regon1.getKey();

		// An empty type key is sent as 0.
		int type_ = TextUtils.isEmpty(type.getKey()) ? 0 : Integer.parseInt(type.getKey());
		int grade_ = Integer.parseInt(grade.getKey());
		int term_ = Integer.parseInt(term.getKey());
		// Types 1 to 5 send grade and term as 0. Example: type 3 with grade 7 and term 1 sends g=0
		// and t=0.
		if (type_ > 0 && type_ < 6)
		{
			grade_ = 0;
			term_ = 0;
		}

		Bundle data = new Bundle();
		data.putInt("s", type_);
		data.putString("b", "");
		data.putInt("g", grade_);
		data.putInt("t", term_);
		data.putInt("e", 0);
		data.putString("r", rl);
		data.putInt("y", Integer.parseInt(year.getKey()));
		data.putString("x", "");
		data.putString("sub", subjectEN);
		SwitchView(ReportScanActivity.class, data);
		// The picks are saved after the next screen is started, and only on submit.
		this.saveFilter();
	}

	/**
	 * Stores view positions rather than keys, matching how init restores them with setContent. Any
	 * failure is only logged.
	 */
	private void saveFilter()
	{
		try
		{
			JSONObject json = new JSONObject();
			DDictionary ddc = new DDictionary();
			json.put("Year", this.year.getPosition());
			json.put("RL1", this.regon1.getPosition());
			json.put("RL2", this.regon2.getPosition());
			json.put("Grade", this.grade.getPosition());
			json.put("Term", this.term.getPosition());
			json.put("Type", this.type.getPosition());

			// Updates the record read by loadFilter, or adds one keyed by subjectID when none was
			// found.
			if (cacheFilterDict != null)
			{
				ddc.UpdateStringValue(cacheFilterDict.ID, json.toString());
			}
			else
			{
				Dictionary dict = new Dictionary();
				dict.NumKey = subjectID;
				dict.StringValue = json.toString();
				ddc.Add(global.User.UserID, 3, dict);
			}
		}
		catch (Exception e)
		{
			LogHelper.Debug("保存考点筛选设置", e);
		}
	}

	/**
	 * Builds the year list from the current year back over 14 years: for current year Y the list
	 * is "0" for all, then Y down to Y-13, 15 entries in total.
	 */
	private List<KeyValue<String, String>> getYearList()
	{
		ArrayList<KeyValue<String, String>> dataList = new ArrayList<>();
		dataList.add(new KeyValue<String, String>("0", "全部"));
		Integer end = Calendar.getInstance().get(Calendar.YEAR);
		for (int x = end; end - x < 14; x--)
		{
			dataList.add(new KeyValue<String, String>("" + x, "" + x));
		}
		return dataList;
	}

	private List<KeyValue<String, String>> getTermList()
	{
		ArrayList<KeyValue<String, String>> dataList = new ArrayList<>();
		dataList.add(new KeyValue<String, String>("0", "全部"));
		dataList.add(new KeyValue<String, String>("1", "上学期"));
		dataList.add(new KeyValue<String, String>("2", "下学期"));
		return dataList;
	}

	/**
	 * Has no "all" entry, so each key is a grade ID that goFilter and bindType can parse as an
	 * int.
	 */
	private List<KeyValue<String, String>> getGradeList()
	{
		ArrayList<KeyValue<String, String>> dataList = new ArrayList<>();
		for (Grade grade : SubjectBase.GradeBySubject(subjectID))
		{
			dataList.add(new KeyValue<String, String>("" + grade.Id, grade.Name));
		}
		return dataList;
	}

	/**
	 * The "all" province has an empty key, which goFilter and the province dialog treat as no
	 * region.
	 */
	private List<KeyValue<String, String>> getRegion1()
	{
		ArrayList<KeyValue<String, String>> dataList = new ArrayList<>();
		dataList.add(new KeyValue<String, String>("", "全部"));
		List<Region> prov = new DRegion().Province();
		for (Region r : prov)
			dataList.add(new KeyValue<String, String>(r.ID, r.SName));
		return dataList;
	}

	/**
	 * Same layout as the province list: an empty-key "all" entry, then the cities of the province
	 * pid.
	 */
	private List<KeyValue<String, String>> region2(String pid)
	{
		ArrayList<KeyValue<String, String>> dataList = new ArrayList<>();
		List<Region> city = new DRegion().City(pid);
		dataList.add(new KeyValue<String, String>("", "全部"));
		for (Region r : city)
			dataList.add(new KeyValue<String, String>(r.ID, r.SName));
		return dataList;
	}

	/**
	 * Saved list positions for each filter, parsed from the stored JSON.
	 */
	static class CacheFilter
	{
		public int Year;
		public int RL1;
		public int RL2;
		public int Grade;
		public int Term;
		public int Type;
		/**
		 * Missing keys read as 0 and negative values are clamped to 0; JSON that fails to parse
		 * yields a filter with every field 0.
		 */
		public static CacheFilter createFromJson(String json)
		{
			CacheFilter filter = null;
			try
			{
				filter = new CacheFilter();
				JSONObject obj = new JSONObject(json);
				filter.Year = obj.optInt("Year");
				filter.RL1 = obj.optInt("RL1");
				filter.RL2 = obj.optInt("RL2");
				filter.Grade = obj.optInt("Grade");
				filter.Term = obj.optInt("Term");
				filter.Type = obj.optInt("Type");

				filter.Year = filter.Year > 0 ? filter.Year : 0;
				filter.RL1 = filter.RL1 > 0 ? filter.RL1 : 0;
				filter.RL2 = filter.RL2 > 0 ? filter.RL2 : 0;
				filter.Grade = filter.Grade > 0 ? filter.Grade : 0;
				filter.Term = filter.Term > 0 ? filter.Term : 0;
				filter.Type = filter.Type > 0 ? filter.Type : 0;
			}
			catch (Exception e)
			{
				// 解析异常
				filter = new CacheFilter();
			}
			return filter;
		}
	}

	/**
	 * Fetches the type list when the offline copy cannot be used, then binds it on the UI thread
	 * and stores it in the cache.
	 */
	class ExecRequestData extends AsyncTask<String, Integer, String>
	{

		@Override
		protected String doInBackground(String... params)
		{
			String str = "";
			String url = "";
			WebClient client = null;
			try
			{
				// The subject name is a path segment of the request.
				url = "http://api.exam-service.example/v1/" + params[0] + "/common?tp=2&pd=&g=";
				client = new WebClient(url);
				Helper.RequestAuz(client);
				str = client.Download2String();
			}
			catch (Exception e)
			{
				LogHelper.Debug("试卷筛选", e, "请求地址=" + url);
				// A failed request returns an empty string, which fails the JSON parse in bindType
				// and leads to the toast in onPostExecute.
				str = "";
			}
			return str;
		}
		@Override
		protected void onPostExecute(String result)
		{
			// The loading indicator is dismissed before parsing, so it closes on success and on
			// failure alike.
			ReportFilterActivity.this.LoadingDismiss();
			try
			{
				typeJsonStr = result;
				bindType();
				// The response is cached only after bindType has parsed it, so a bad response is
				// not stored.
				offline_RType.Add(subjectID,result);
			}
			catch (Exception e)
			{
				ReportFilterActivity.this.ShowToast("亲亲！数据加载失败，请刷新重试");
				LogHelper.Debug("试卷筛选", e,"请求返回内容="+result);
			}
			
		}
	}

	

}
