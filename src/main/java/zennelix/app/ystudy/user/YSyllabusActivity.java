/*
 * Shows and edits a weekly class timetable: a header row of day names plus morning, forenoon,
 * noon, afternoon and evening sections, each a grid of cells seven to a row. onCreate loads the
 * Syllabus saved locally for the user, builds the grid with bindCourse and initViews, and fetches
 * the user's own copy from the cloud when online and the local one is empty. Cell taps open a
 * picker that writes straight into the Syllabus lists; the title menu opens dialogs for display
 * settings, importing another user's timetable by code, clearing and sharing. All edits are kept
 * in memory until onBackPressed, which saves the result locally and then changes or deletes the
 * cloud copy.
 */
package zennelix.app.ystudy.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DDictionary;
import zennelix.app.entity.Dictionary;
import zennelix.app.entity.Syllabus;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.CoursePopupWindow;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.Welcome;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YSyllabusActivity extends ActivityBase {
	/**
	 * Filled by initViews, in build order, with every editable cell of the morning, forenoon,
	 * afternoon and evening sections; setSkin and the clear dialog use the index into this list as
	 * the cell position.
	 */
	List<CheckedTextView> slist;
	/**
	 * Header-row cells, in build order; index 0 is the first day column.
	 */
	List<CheckedTextView> weekList;
	/**
	 * The label cell at the left of each section, one per initViews call, so six per build:
	 * header, morning, forenoon, noon, afternoon, evening.
	 */
	List<TextView> courseList;

	/**
	 * Each label is also the key initViews compares titles against to decide how a section is laid
	 * out, so two labels must never be equal; week is replaced with the month text in onCreate
	 * before the first build.
	 */
	String week = "星期\n节次";
	String morning = "早读";
	String am = "上午";
	String pm = "下午";
	String night = "晚自习";
    /**
     * Type codes for setItemBackGround; setSkin passes the literal 2 for WEEK_LIST.
     */
    final int WEEK_LIST = 2;
    final int COURSE_LIST = 3;
    final int SYLLABUS_LIST = 4;
    /**
     * The noon cell; initViews keeps the last cell built for the section with an empty title, and
     * setSkin styles it apart from the other cells.
     */
    private CheckedTextView wx;
    /**
     * Cells per grid row; the list of each section is cut into rows of this size, and the settings
     * only hide columns or rows within it.
     */
    public static final int ROW_NUMBER = 7;
	DDictionary ddict;
	/**
	 * The stored row for this user under key 12, or null when none exists yet; onBackPressed uses
	 * this to choose between adding and updating.
	 */
	Dictionary dictionary;
	Dialog settingDialog;
	/**
	 * Sent as the type parameter with every cloud fetch, change and delete call.
	 */
	final int ysType = 1;
	// 内容容器
	LinearLayout moreSubject;
	LinearLayout moreWeek;
	LinearLayout rootView;
	/**
	 * The timetable being shown; its lists are the same objects the cells point at, so cell edits
	 * land here without copying.
	 */
	Syllabus mCourseBean;

	/**
	 * Handles only the title bar's more button, opening the action menu.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
				case R.id.titleMore:
					showMorePopupWindow();
					break;
			}
		}
	};

	/**
	 * Saves before leaving: a new dictionary row is added when none was loaded, otherwise the
	 * existing row's string is updated, both under the user ID and key 12.
	 */
	@Override
	public void onBackPressed() {
		// Serialised once so the local save and the cloud call send the same text.
		final String cbJStr = mCourseBean.ToJson().toString();
		if (dictionary == null) {
			dictionary = new Dictionary();
			dictionary.StringValue = cbJStr;
			ddict.Add(global.User.UserID, 12, dictionary);
		} else {
			ddict.UpdateStringValue(dictionary.ID, cbJStr);
		}

        // 同步到云
        if (!LinkOffline(false))
            WebClient.Post("", new WebClientAction<String>() {
                @Override
                public String onStart(WebClient http) {
                    // A timetable with values replaces the cloud copy; an empty one, for example
                    // after the clear dialog, deletes the user's cloud copy instead.
                    if (mCourseBean.HasValue()) {
                        http.UrlString = "https://api.edu-app.example/AppTag/UDCloud_Change";
                        http.SetParams.put("type", ysType);
                        http.SetParams.put("data", cbJStr);
                        http.SetParams.put("only", true);
                    } else {
                        http.UrlString = "https://api.edu-app.example/AppTag/UDCloud_DeleteBy_UT";
                        http.SetParams.put("uid", global.User.UserID);
                        http.SetParams.put("type", ysType);
                    }
                    // A failed request is only logged and yields an empty string, and onFinish
                    // ignores the result, so leaving never waits on or reports the sync.
                    try {
                        Helper.RequestAuz(http);
                        return http.Download2String();
                    } catch (Exception e) {
                        LogHelper.Debug("更新课程表失败", e);
                    }
                    return "";
                }

                @Override
                public void onFinish( final String value) {
                }
            });
		// Runs after the request is queued, so the activity closes whether or not the cloud call
		// succeeds.
		super.onBackPressed();
	}

	/**
	 * Builds the grid once from the locally stored timetable; the cloud is asked only when there
	 * is nothing stored locally.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Slidr.attach(this);
		// A start from the home-screen shortcut, which sends the shortcut extra, also changes how
		// the title bar's left button behaves in findViews.
		if (pdata != null && pdata.containsKey("shortcut")) {
			sphelper.setExit(false);
		}
		setContentView(R.layout.activity_ysyllabus);

		findViews();
		ddict = new DDictionary();
		// Unparsable stored JSON is treated like a missing row and gives an empty Syllabus, so the
		// grid always has a bean to bind.
		dictionary = ddict.GetFirst(global.User.UserID, 12);
		if (dictionary == null)
			mCourseBean = new Syllabus();
		else
			try {
				mCourseBean = Syllabus.CreateFromJson(new JSONObject(
						dictionary.StringValue));
			} catch (Exception je) {
				mCourseBean = new Syllabus();
			}
        // Calendar.MONTH counts from 0 and the sum is done before the string join, so in March 2 +
        // 1 gives "3月\n"; this must run before bindCourse because initViews finds the header
        // section by comparing against week.
        week = Calendar.getInstance().get(Calendar.MONTH) + 1 + "月\n";
		bindCourse(mCourseBean);

		// An empty local timetable is filled from the cloud under the user's own ID, with no
		// dialog, so an empty result shows no message.
		if (!LinkOffline(false)) {
			if (!mCourseBean.HasValue()) {
				getCourse( String.valueOf(global.User.UserID), null);
			}
		}
	}

	/**
	 * Fetches the timetable stored under uid. dialog is null for the user's own load at start-up
	 * and is the add dialog when uid is a code another user shared; only in that case is an empty
	 * result reported as a wrong code.
	 */
	void getCourse(final String uid, final Dialog dialog) {
		// The loading indicator is cleared first thing in onFinish, on every outcome.
		Loading("", "正在努力加载...", true);

        // 从云端获取
        WebClient.Post("https://api.edu-app.example/AppTag/UDCloud_GetBy_UT", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                http.SetParams.put("uid", uid);
                http.SetParams.put("type", ysType);
                Helper.RequestAuz(http);
                try {
                    return http.Download2String();
                } catch (Exception e) {
                    LogHelper.Debug("获取课程表失败", e);
                }
                return "";
            }

            @Override
            public void onFinish(final String value) {
                LoadingDismiss();
                JSONArray jsonA;
                // A reply that is not a JSON array, which includes the empty string returned on a
                // failed request, shows a toast and returns, leaving the add dialog open for
                // another try.
                try {
                    jsonA = new JSONArray(value);
                } catch (JSONException je) {
                    ShowToast("同步课程表失败，请稍后再试");
                    return;
                }
                if (jsonA.length() < 1) {
                    if (dialog != null)
                        ShowToast("亲，私密暗号错了哦");
                } else {
                    try {
                        // Only the first element's Data field is read; a missing field gives an
                        // empty string.
                        String jdata = jsonA.getJSONObject(0).optString("Data", "");
                        // A code typed in the add dialog replaces mCourseBean with that schedule
                        // when it has values; an empty one is ignored.
                        // The next back press then saves it under the current user's key and syncs
                        // it as theirs.
                        Syllabus parsed = Syllabus.CreateFromJson(jdata);
                        if (parsed != null && parsed.HasValue()) {
                            mCourseBean = parsed;
                            reBindCourse();
                        }
                    }catch (Exception e){
                        LogHelper.Debug("解析课程表失败", e, value);
                    }
                    // The add dialog closes whenever the reply held at least one element, even
                    // when parsing failed or the schedule was empty and nothing changed.
                    if (dialog != null)
                        dialog.dismiss();
                }
            }
        });
	}

	/**
	 * Needed after any change that affects layout, because row heights and hidden rows and columns
	 * are computed only while views are built. Clearing both containers first stops bindCourse
	 * from adding a second copy of every section, and setSkin must follow because the new cells
	 * have no backgrounds yet.
	 */
	void reBindCourse() {
		moreWeek.removeAllViews();
		moreSubject.removeAllViews();
		bindCourse(mCourseBean);
		setSkin();
	}

	/**
	 * Settings dialog for how many day columns (5 to 7), evening rows (0, 2 or 3), forenoon rows
	 * and afternoon rows (3 to 5) are shown.
	 */
	void showDialog() {
		settingDialog = new Dialog(this, R.style.myDialogTheme);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.view_setting_dialog, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.setting_title);
		TextView day = (TextView) view.findViewById(R.id.setting_day);
		TextView sClass = (TextView) view.findViewById(R.id.setting_class);
		TextView sAm = (TextView) view.findViewById(R.id.setting_am);
		TextView sPm = (TextView) view.findViewById(R.id.setting_pm);
		final RadioButton five = (RadioButton) view.findViewById(R.id.setting_five_day);
		final RadioButton six = (RadioButton) view.findViewById(R.id.setting_six_day);
		final RadioButton seven = (RadioButton) view.findViewById(R.id.setting_seven_day);
		final RadioButton threeAm = (RadioButton) view.findViewById(R.id.setting_three_am);
		final RadioButton foreAm = (RadioButton) view.findViewById(R.id.setting_fore_am);
		final RadioButton fiveAm = (RadioButton) view.findViewById(R.id.setting_five_am);
		final RadioButton threePm = (RadioButton) view.findViewById(R.id.setting_three_pm);
		final RadioButton forePm = (RadioButton) view.findViewById(R.id.setting_fore_pm);
		final RadioButton fivePm = (RadioButton) view.findViewById(R.id.setting_five_pm);
		final RadioButton zero = (RadioButton) view.findViewById(R.id.setting_zero_class);
		final RadioButton two = (RadioButton) view.findViewById(R.id.setting_two_class);
		final RadioButton three = (RadioButton) view.findViewById(R.id.setting_three_class);
		Button ok = (Button) view.findViewById(R.id.setting_ok);
		Button cansel = (Button) view.findViewById(R.id.setting_cancel);

		// Each radio button starts checked only if it matches the current value; a stored value
		// outside the offered choices leaves that group with none checked.
		five.setChecked(mCourseBean.showRowNumber == 5);
		six.setChecked(mCourseBean.showRowNumber == 6);
		seven.setChecked(mCourseBean.showRowNumber == 7);
		zero.setChecked(mCourseBean.showSelfStudyNumber == 0);
		two.setChecked(mCourseBean.showSelfStudyNumber == 2);
		three.setChecked(mCourseBean.showSelfStudyNumber == 3);
		threeAm.setChecked(mCourseBean.showAmNumber == 3);
		foreAm.setChecked(mCourseBean.showAmNumber == 4);
		fiveAm.setChecked(mCourseBean.showAmNumber == 5);
		threePm.setChecked(mCourseBean.showPmNumber == 3);
		forePm.setChecked(mCourseBean.showPmNumber == 4);
		fivePm.setChecked(mCourseBean.showPmNumber == 5);

		setBackgroundResourse(view, R.drawable.selector_index_bg, R.drawable.selector_index_bg_night);
		setBackgroundResourse(tvTitle, R.drawable.selector_dialog_title_bg, R.drawable.selector_dialog_title_bg_night);
		setColor(tvTitle, getResources().getColorStateList(R.color.selector_app_text_color), getResources().getColorStateList(R.color.selector_app_text_color_night));
		setColor(day, getResources().getColorStateList(R.color.selector_app_text_color), getResources().getColorStateList(R.color.selector_app_text_color_night));
		setColor(sClass, getResources().getColorStateList(R.color.selector_app_text_color), getResources().getColorStateList(R.color.selector_app_text_color_night));
		setColor(sAm, getResources().getColorStateList(R.color.selector_app_text_color), getResources().getColorStateList(R.color.selector_app_text_color_night));
		setColor(sPm, getResources().getColorStateList(R.color.selector_app_text_color), getResources().getColorStateList(R.color.selector_app_text_color_night));
		setBackgroundResourse(ok, R.drawable.selector_course_rbnt_radius_bg, R.drawable.selector_course_rbnt_radius_bg_night);
		setColor(ok, getResources().getColorStateList(R.color.selector_index_btn_text_color), getResources().getColorStateList(R.color.selector_index_btn_text_color_night));
		setBackgroundResourse(cansel, R.drawable.selector_course_lbnt_radius_bg, R.drawable.selector_course_lbnt_radius_bg_night);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				// In each group a value is written only when one of its buttons is checked, so a
				// group with none checked keeps its old value.
				if (five.isChecked())
					mCourseBean.showRowNumber = 5;
				else if (six.isChecked())
					mCourseBean.showRowNumber = 6;
				else if (seven.isChecked())
					mCourseBean.showRowNumber = 7;

				if (zero.isChecked())
					mCourseBean.showSelfStudyNumber = 0;
				else if (two.isChecked())
					mCourseBean.showSelfStudyNumber = 2;
				else if (three.isChecked())
					mCourseBean.showSelfStudyNumber = 3;

				if (threeAm.isChecked())
					mCourseBean.showAmNumber = 3;
				else if (foreAm.isChecked())
					mCourseBean.showAmNumber = 4;
				else if (fiveAm.isChecked())
					mCourseBean.showAmNumber = 5;

				if (threePm.isChecked())
					mCourseBean.showPmNumber = 3;
				else if (forePm.isChecked())
					mCourseBean.showPmNumber = 4;
				else if (fivePm.isChecked())
					mCourseBean.showPmNumber = 5;
				// Rebuilds the grid so the new counts take effect, then closes the dialog; cancel
				// closes without touching the timetable.
				reBindCourse();
				settingDialog.dismiss();
			}
		});

		cansel.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				settingDialog.dismiss();
			}
		});
		settingDialog.setContentView(view);
		settingDialog.getWindow().setGravity(Gravity.CENTER);
		VdsAgent.showDialog(settingDialog);
	}

	/**
	 * Import dialog: the code typed is used as the user ID to fetch, matching the user ID that
	 * doShare sends as the code.
	 */
	void showAddDialog() {
		final Dialog addDialog = new Dialog(this, R.style.myDialogTheme);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.view_ysyllabus_add, null);
		final EditText edtAdd = (EditText) view.findViewById(R.id.course_add_input);
		TextView tvTitle = (TextView) view.findViewById(R.id.course_add_title);
		Button btnOk = (Button) view.findViewById(R.id.course_add_ok);
		Button btnCancel = (Button) view.findViewById(R.id.course_add_cancel);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				String uid = edtAdd.getText().toString();
				// An empty code only shows a toast; the dialog stays open.
				if (StringHelper.IsEmpty(uid))
					ShowToast("请输入小伙伴给你的私密暗号哦");
				else
					getCourse(uid, addDialog);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				addDialog.dismiss();
			}
		});

		setBackgroundResourse(view, R.drawable.selector_index_bg, R.drawable.selector_index_bg_night);
		setBackgroundResourse(tvTitle, R.drawable.selector_dialog_title_bg, R.drawable.selector_dialog_title_bg_night);
		setColor(tvTitle, getResources().getColorStateList(R.color.selector_app_text_color), getResources().getColorStateList(R.color.selector_app_text_color_night));
		setBackgroundResourse(edtAdd, R.drawable.app_edit_text_bg, R.drawable.app_edit_text_bg_night);
		setColor(edtAdd, getResources().getColorStateList(R.color.selector_app_edit_text_color), getResources().getColorStateList(R.color.selector_app_edit_text_color_night));
		setBackgroundResourse(btnOk, R.drawable.selector_course_rbnt_radius_bg, R.drawable.selector_course_rbnt_radius_bg_night);
		setColor(btnOk, getResources().getColorStateList(R.color.selector_index_btn_text_color), getResources().getColorStateList(R.color.selector_index_btn_text_color_night));
		setBackgroundResourse(btnCancel, R.drawable.selector_course_lbnt_radius_bg, R.drawable.selector_course_lbnt_radius_bg_night);

		addDialog.setContentView(view);
		addDialog.getWindow().setGravity(Gravity.CENTER);
		VdsAgent.showDialog(addDialog);
	}

	/**
	 * Clear dialog; the cleared timetable is only in memory until onBackPressed saves it and
	 * removes the cloud copy.
	 */
	void showDeleteDialog() {
		final Dialog deleteDialog = new Dialog(this, R.style.myDialogTheme);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.view_ysyllabus_delete, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.course_delete_title);
		Button btnOk = (Button) view.findViewById(R.id.course_delete_ok);
		Button btnCancel = (Button) view.findViewById(R.id.course_delete_cancel);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				// Clears the bean first; the loop then blanks only cells that still show text and
				// restyles them, since empty cells already have the empty style.
				mCourseBean.clear();

				for (int i = 0; i < slist.size(); i++) {
					CheckedTextView ctv = slist.get(i);
					if(!StringHelper.IsEmpty(ctv.getText().toString())){
						ctv.setText("");
						setItemBackGround(SYLLABUS_LIST, ctv, i);
					}
				}
				deleteDialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				deleteDialog.dismiss();
			}
		});

		setBackgroundResourse(view, R.drawable.selector_index_bg, R.drawable.selector_index_bg_night);
		setBackgroundResourse(tvTitle, R.drawable.selector_dialog_title_bg, R.drawable.selector_dialog_title_bg_night);
		setColor(tvTitle, getResources().getColorStateList(R.color.selector_app_text_color), getResources().getColorStateList(R.color.selector_app_text_color_night));
		setBackgroundResourse(btnOk, R.drawable.selector_course_rbnt_radius_bg, R.drawable.selector_course_rbnt_radius_bg_night);
		setColor(btnOk, getResources().getColorStateList(R.color.selector_index_btn_text_color), getResources().getColorStateList(R.color.selector_index_btn_text_color_night));
		setBackgroundResourse(btnCancel, R.drawable.selector_course_lbnt_radius_bg, R.drawable.selector_course_lbnt_radius_bg_night);

		deleteDialog.setContentView(view);
		deleteDialog.getWindow().setGravity(Gravity.CENTER);
		VdsAgent.showDialog(deleteDialog);
	}

	/**
	 * Finds the containers and title bar views and sets up the title bar, including the
	 * left-button behaviour that depends on how the screen was started.
	 */
	void findViews() {
		rootView = (LinearLayout) findViewById(R.id.ysyllabus_root);
		moreWeek = (LinearLayout) findViewById(R.id.more_weeks);
		moreSubject = (LinearLayout) findViewById(R.id.more_subjects);
		this.findTitleView(this, (LinearLayout) findViewById(R.id.course_title), true);
		titleMiddle.setText("优课程表");
		titleMore.setVisibility(View.VISIBLE);
		titleMore.setOnClickListener(clickListener);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				// A shortcut start goes to the home screen with SwitchView instead of
				// onBackPressed, so that path skips the local save and the cloud sync.
				if(pdata != null && pdata.containsKey("shortcut")){
					SwitchView(HomeActivity.class);
				}else{
					onBackPressed();
				}
			}
		});
	}

	// 更多的对话框
	void showMorePopupWindow() {
		// Each menu entry opens one of the dialogs or actions of this screen.
		YSyllabusPopupWindow popupWindow = new YSyllabusPopupWindow(this, new YSyllabusPopupWindow.DoActionCallback() {
			@Override
			public void doShare() {
                // The share text carries the user's ID, which is the code another user types into
                // the import dialog.
                DeviceHelper.Share(superthis, "优课程表分享", "【示例学堂】北鼻！欧弟优课程表暗号是：" + global.User.UserID + "，就靠你去发扬光大了^_^");
			}

			@Override
			public void doAdd() {
				showAddDialog();
			}

			@Override
			public void doSeting() {
				showDialog();
			}

			@Override
			public void doClear() {
				showDeleteDialog();
			}

			@Override
			public void doAddShortCut() {
				addShortCut();
			}
		});
		VdsAgent.showAsDropDown(popupWindow, titleItem);
	}

	// 绑定课程数据
	void bindCourse(Syllabus cb) {
		// Fresh lists are made on every build so that, after reBindCourse, the lists hold only the
		// new views; the header section goes into moreWeek and all others into moreSubject.
		if (cb != null) {
			slist = new ArrayList<CheckedTextView>();
			weekList = new ArrayList<CheckedTextView>();
			courseList = new ArrayList<TextView>();

			initViews(moreWeek, cb.Week, week);
			initViews(moreSubject, cb.Morning, morning);
			initViews(moreSubject, cb.AM, am);
			// The empty title marks the noon section: its cells are not editable and the last one
			// becomes wx.
			initViews(moreSubject, cb.Noon, "");
			initViews(moreSubject, cb.PM, pm);
			initViews(moreSubject, cb.Night, night);

		}
	}

	/**
	 * Builds one section: a label cell, then the subjects list cut into horizontal rows of
	 * ROW_NUMBER cells. Cell i goes in row i / 7 and column i % 7, for example i = 9 lands in row
	 * 1, column 2. An empty list gives a label with no rows.
	 */
	void initViews(LinearLayout moreLayout, ArrayList<String> subjects, String title) {
		LayoutInflater from = LayoutInflater.from(this);
        LinearLayout view = (LinearLayout) from.inflate(R.layout.view_subject_item_more, null);
		TextView courseTime = (TextView) view.findViewById(R.id.subject_time);
		// Only the header label uses wider line spacing.
		if (week.equals(title))
			courseTime.setLineSpacing(0, (float) 1.2);
		courseTime.setText(title);
		courseList.add(courseTime);
		LinearLayout subjectMoreItem = (LinearLayout) view.findViewById(R.id.subject_more_item);
		LinearLayout linearLayout = null;
		for (int i = 0; i < subjects.size(); i++) {
			// A new row starts every ROW_NUMBER items; i = 0 always starts one, so linearLayout is
			// never null when a cell is added.
			if (i % ROW_NUMBER == 0) {
				linearLayout = new LinearLayout(this);
				if (title.equals(week)) {
					// Header rows are 40 dp high. Other rows share six sevenths of the window
					// width among showRowNumber rows, in integer steps: windowW 1080 and
					// showRowNumber 7 give 1080 * 6 / 7 = 925, then 925 / 7 = 132 px.
					linearLayout.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, DeviceHelper.Dip2Px(this, 40)));
                } else
					linearLayout.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, windowW * (ROW_NUMBER -1) / ROW_NUMBER / mCourseBean.showRowNumber));
				// Rows past the chosen count are hidden but still built, so their data survives a
				// later change of the setting; with showSelfStudyNumber 2, the row starting at i =
				// 14 and every later one are hidden.
				if (title.equals(night) && i >= mCourseBean.showSelfStudyNumber * ROW_NUMBER)
					linearLayout.setVisibility(View.GONE);
                if (title.equals(am) && i >= mCourseBean.showAmNumber * ROW_NUMBER)
                    linearLayout.setVisibility(View.GONE);
                if (title.equals(pm) && i >= mCourseBean.showPmNumber * ROW_NUMBER)
                    linearLayout.setVisibility(View.GONE);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				subjectMoreItem.addView(linearLayout);
            }
            // Each cell gets weight 1, so the visible cells of a row share its width equally.
            CheckedTextView textView = (CheckedTextView) LayoutInflater.from(this).inflate(R.layout.view_subject_item, null);
            textView
                    .setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
			textView.setText(subjects.get(i));

            if (title.equals(week)) {
                textView.setTextSize(12);
                textView.setLineSpacing(0, (float) 1.2);
                // Columns from showRowNumber onward are hidden; with 5, columns 5 and 6 of every
                // row are gone.
                if(i % ROW_NUMBER >= mCourseBean.showRowNumber)
                    textView.setVisibility(View.GONE);
                weekList.add(textView);
            } else if (title.equals("")) {
                // Overwritten on each cell of the noon section, so wx ends as its last cell.
                wx = textView;
            } else {
                if (i % ROW_NUMBER >= mCourseBean.showRowNumber)
                    textView.setVisibility(View.GONE);
                slist.add(textView);
                // The tag keeps the section's own list and the cell's index in it, so the picker
                // can write the choice back into mCourseBean.
                textView.setTag(new CCourseBean(subjects, i));
                textView.setOnClickListener(onClickListener);
            }
            // Outside the header row, column hiding is applied only to the editable sections; noon
            // cells are never hidden.
            linearLayout.addView(textView);
        }
        moreLayout.addView(view);
	}

	/**
	 * Applies the day/night style to every cell; it reads the cell lists, so it needs bindCourse
	 * to have run first.
	 */
	@Override
	protected void setSkin() {
		super.setSkin();
        // Positions here are indexes into slist, which runs across all editable sections in build
        // order.
        for (int i = 0; i < slist.size(); i++) {
            setItemBackGround(SYLLABUS_LIST, slist.get(i), i);
        }
        for (int i = 0; i < weekList.size(); i++) {
            setItemBackGround(2, weekList.get(i), i);
        }
        for (int i = 0; i < courseList.size(); i++) {
            setItemBackGround(COURSE_LIST, courseList.get(i), i);
        }
        // wx is styled directly because it is in none of the lists.
        setColor(wx, getResources().getColorStateList(R.color.text_syllabus_color), getResources().getColorStateList(R.color.text_syllabus_color_night));
        setBackgroundResourse(wx, R.drawable.selector_course_even_week_bg, R.drawable.selector_course_even_week_bg_night);

        setBackgroundResourse(rootView, R.drawable.selector_app_default_bg, R.drawable.selector_app_default_bg_night);
    }

    /**
     * Returns Calendar.DAY_OF_WEEK for now, which runs from 1 for Sunday to 7 for Saturday.
     */
    int getCurrentWeekByDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int day = cal.get(Calendar.DAY_OF_WEEK);
        return day;
    }

    /**
     * 设置背景
     */
    void setItemBackGround(int type, TextView v, int position) {
        // position is whatever index the caller passes: setSkin and the clear dialog pass the
        // index in slist, while the cell picker passes the index within the cell's own section
        // list.
        if (SYLLABUS_LIST == type) {
            setColor(v, getResources().getColorStateList(R.color.selector_index_btn_text_color), getResources().getColorStateList(R.color.selector_ysyllabus_text_color_night));
            if(StringHelper.IsEmpty(v.getText().toString())){
                // Empty cells stripe by row: ((position + 7) / 7) is the row number plus one, so
                // row 0 gives 1 and the plain style, row 1 gives 2 and the even style.
                if (((position + ROW_NUMBER) / ROW_NUMBER) % 2 == 0) {
                    setBackgroundResourse(v, R.drawable.selector_course_even_item_bg, R.drawable.selector_course_even_item_bg_night);
                } else {
                    setBackgroundResourse(v, R.drawable.selector_course_item_bg, R.drawable.selector_course_item_bg_night);
                }
			}else{
				// A filled cell takes one of seven backgrounds chosen by its column, position % 7.
				if(position % ROW_NUMBER == 0){
                    setBackgroundResourse(v, R.drawable.selector_course_item_bg1, R.drawable.selector_course_item_bg1_night);
                }else if(position % ROW_NUMBER == 1){
                    setBackgroundResourse(v, R.drawable.selector_course_item_bg2, R.drawable.selector_course_item_bg2_night);
                }else if(position % ROW_NUMBER == 2){
                    setBackgroundResourse(v, R.drawable.selector_course_item_bg3, R.drawable.selector_course_item_bg3_night);
                }else if(position % ROW_NUMBER == 3){
                    setBackgroundResourse(v, R.drawable.selector_course_item_bg4, R.drawable.selector_course_item_bg4_night);
                }else if(position % ROW_NUMBER == 4){
                    setBackgroundResourse(v, R.drawable.selector_course_item_bg5, R.drawable.selector_course_item_bg5_night);
                }else if(position % ROW_NUMBER == 5){
                    setBackgroundResourse(v, R.drawable.selector_course_item_bg6, R.drawable.selector_course_item_bg6_night);
                }else if(position % ROW_NUMBER == 6){
                    setBackgroundResourse(v, R.drawable.selector_course_item_bg7, R.drawable.selector_course_item_bg7_night);
                }
			}
        } else if (COURSE_LIST == type) {
            setColor(v, getResources().getColorStateList(R.color.text_syllabus_color), getResources().getColorStateList(R.color.text_syllabus_color_night));
            // Section labels alternate by their index in courseList.
            if (position % 2 == 0) {
                setBackgroundResourse(v, R.drawable.selector_course_week_bg, R.drawable.selector_course_week_bg_night);
            } else {
                setBackgroundResourse(v, R.drawable.selector_course_even_week_bg, R.drawable.selector_course_even_week_bg_night);
            }
		} else if (WEEK_LIST == type) {
			setColor(v, getResources().getColorStateList(R.color.text_syllabus_color), getResources().getColorStateList(R.color.text_syllabus_color_night));
			// The header cell whose index plus 2 equals the current day value is marked; index 0
			// lines up with Monday, which Calendar numbers 2.
			if (position + 2 == getCurrentWeekByDay()) {
				setBackgroundResourse(v, R.drawable.selector_course_even_week_bg, R.drawable.selector_course_even_week_bg_night);
			} else {
				setBackgroundResourse(v, R.drawable.selector_course_week_bg, R.drawable.selector_course_week_bg_night);
			}
		}
	}

	/**
	 * Opens the subject picker for a tapped cell, kept checked while the picker is open.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(final View v) {
			VdsAgent.onClick(this, v);
			((CheckedTextView) v).setChecked(true);
			final CoursePopupWindow popupWindow = new CoursePopupWindow(
					YSyllabusActivity.this, new CoursePopupWindow.ActionCallback() {
						@Override
						public void doSelect(String result) {
							// Writes the choice into the section list shared with mCourseBean,
							// then updates and restyles the cell; nothing is saved until
							// onBackPressed.
							int position = ((CCourseBean) v.getTag()).position;
							ArrayList<String> list = ((CCourseBean) v.getTag()).selectList;
							list.set(position, result);
							((CheckedTextView) v).setText(result);
                            setItemBackGround(SYLLABUS_LIST, ((CheckedTextView) v), position);
						}
					});

			// Clears the checked state whatever way the picker closes.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					 ((CheckedTextView) v).setChecked(false);
				}
			});
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			Rect anchorRect = new Rect(location[0], location[1], location[0] + v.getWidth(), location[1]
					+ v.getHeight());
			// The picker is centred across the window and placed above the cell; if its height is
			// more than the space above the cell less 80 px it goes below instead, for example top
			// 300 and height 250 give 250 > 220, so it opens at the cell's bottom.
			int xPos = (windowW - popupWindow.getWidth()) / 2;
			int yPos = anchorRect.top - popupWindow.getHeight();
			if (popupWindow.getHeight() > anchorRect.top - 80) {
				yPos = anchorRect.bottom;
			}
            VdsAgent.showAtLocation(popupWindow, v, Gravity.NO_GRAVITY, xPos, yPos);
        }
    };

	/**
	 * 发送广播在桌面上添加快捷方式
	 */
    private void addShortCut() {
        // Asks the launcher through a broadcast to add a home-screen icon for this screen.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.course_name));
        ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
                getApplicationContext(), R.drawable.course);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconRes);
        // The duplicate extra set to false asks the launcher not to add a second icon.
        shortcut.putExtra("duplicate", false); // 不允许重复创建
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.course);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// The icon opens Welcome, not this activity, and passes the shortcut flag and this class
		// name in the proxy extra.
		Intent _Intent = new Intent("android.intent.action.MAIN");
		_Intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		_Intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		_Intent.addCategory("android.intent.category.LAUNCHER");
		_Intent.putExtra("shortcut", true);
		_Intent.putExtra("proxy", "zennelix.app.ystudy.user.YSyllabusActivity");
		_Intent.setClass(this, Welcome.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, _Intent);

		sendBroadcast(shortcut);
	}

	/**
	 * Tag for an editable cell: selectList is the same list object as the section in mCourseBean,
	 * not a copy, and position is the cell's index in it, so list.set in the picker changes the
	 * timetable directly.
	 */
	class CCourseBean {
		ArrayList<String> selectList;
		int position;

		public CCourseBean(ArrayList<String> selectList, int position) {
			this.selectList = selectList;
			this.position = position;
		}
	}
}
