/*
 * Shows a full-width popup where the user picks one grade and one subject as a list filter, and
 * saves that choice. The constructor reads the last saved grade and subject names from the default
 * SharedPreferences, inflates rows of CheckedTextViews and checks the options whose text matches.
 * One click listener serves both the options and the OK button. Tapping an option clears its group
 * and checks the tapped one; OK writes both names back, calls the caller's listener and closes the
 * popup.
 */
package zennelix.app.ystudy.discuss;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.listener.IActionListener;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.R;

public class FilterPopupWindow extends PopupWindow {

	private View view;
	private LinearLayout ask_root;
	private LinearLayout ask_grade1;
	private Context context;
	private LinearLayout ask_grade2;
	private LinearLayout ask_grade3;
	private LinearLayout ask_grade4;
	private LinearLayout ask_subject1;
	private LinearLayout ask_subject2;
	private LinearLayout ask_subject3;
	private Button ask_ok;
	private SharedPreferences preferences;
	private IActionListener<String> callback;
	/**
	 * The current grade label. It starts from the saved value, is replaced by the text of each
	 * tapped grade option, and is written to preferences only when OK is pressed.
	 */
	private String gradeName;
	private String subjectName;

	public FilterPopupWindow(Context context, IActionListener<String> ok) {
		super(context);

		this.context = context;
		this.callback = ok;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Both names fall back to the same default label when nothing has been saved, so the
		// options showing that text start checked.
		gradeName = preferences.getString("gradeName_filter", "全部");
		subjectName = preferences.getString("subjectName_filter", "全部");

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.dialog_subject_filter, null);
		ask_root = (LinearLayout) view.findViewById(R.id.subject_filter_root);
		ask_grade1 = (LinearLayout) view.findViewById(R.id.subject_filter_grade1);
		ask_grade2 = (LinearLayout) view.findViewById(R.id.subject_filter_grade2);
		ask_grade3 = (LinearLayout) view.findViewById(R.id.subject_filter_grade3);
		ask_grade4 = (LinearLayout) view.findViewById(R.id.subject_filter_grade4);
		ask_subject1 = (LinearLayout) view.findViewById(R.id.subject_filter_subject1);
		ask_subject2 = (LinearLayout) view.findViewById(R.id.subject_filter_subject2);
		ask_subject3 = (LinearLayout) view.findViewById(R.id.subject_filter_subject3);
		ask_ok = (Button) view.findViewById(R.id.subject_filter_ok);
		// The OK button shares clickListener with the options. Its parent is not a grade or
		// subject row, so onClick runs only the save branch for it.
		ask_ok.setOnClickListener(clickListener);

		// Grade rows are matched against gradeName and subject rows against subjectName, so each
		// group shows its own saved choice.
		setListener(ask_grade1, gradeName);
		setListener(ask_grade2, gradeName);
		setListener(ask_grade3, gradeName);
		setListener(ask_grade4, gradeName);
		setListener(ask_subject1, subjectName);
		setListener(ask_subject2, subjectName);
		setListener(ask_subject3, subjectName);

		// 按菜单键时关闭弹窗
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if ((keyCode == KeyEvent.KEYCODE_MENU) && (isShowing()))
				{
					dismiss();
					return true;
				}
				return false;
			}
		});
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take key input, which the menu-key listener depends on.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AskPopupAnimation);
		// A color value of 0 is fully transparent, so the inflated layout's own look shows
		// through.
		ColorDrawable dw = new ColorDrawable(0x0);
		this.setBackgroundDrawable(dw);
	}

	/**
	 * Checks the option whose text equals select and attaches the click listener to each child
	 * with non-empty text. Every child of the row must be a CheckedTextView or the cast throws.
	 * Children with blank text get no listener, and if two children share the selected text, both
	 * start checked.
	 */
	private void setListener(LinearLayout linearLayout, String select) {
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			CheckedTextView ch = (CheckedTextView) linearLayout.getChildAt(i);
			if (select.equals(ch.getText().toString()))
				ch.setChecked(true);
			if (!StringHelper.IsEmpty(ch.getText().toString()))
				ch.setOnClickListener(clickListener);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View arg0) {
			VdsAgent.onClick(this, arg0);
			// Stays empty for the OK button, which is not a CheckedTextView.
			String text = "";
			if (arg0 instanceof CheckedTextView) {
				text = ((CheckedTextView) arg0).getText().toString();
			}
			// The parent row's id tells which group was tapped. For example, a tap inside
			// subject_filter_grade3 sets gradeName and clears all four grade rows, leaving the
			// subject checks untouched.
			int pid = ((View) arg0.getParent()).getId();
			if (pid == R.id.subject_filter_grade1 || pid == R.id.subject_filter_grade2 || pid == R.id.subject_filter_grade3 || pid == R.id.subject_filter_grade4) {
				gradeName = text;
				setCheckState(ask_grade1);
				setCheckState(ask_grade2);
				setCheckState(ask_grade3);
				setCheckState(ask_grade4);
			} else if (pid == R.id.subject_filter_subject1 || pid == R.id.subject_filter_subject2 || pid == R.id.subject_filter_subject3) {
				subjectName = text;
				setCheckState(ask_subject1);
				setCheckState(ask_subject2);
				setCheckState(ask_subject3);
			}
			// The tapped option is checked only after its group has been cleared; in the other
			// order it would be unchecked straight away.
			if (arg0 instanceof CheckedTextView) {
				((CheckedTextView) arg0).setChecked(true);
			}
			if (arg0.getId() == R.id.subject_filter_ok) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("gradeName_filter", gradeName);
				editor.putString("subjectName_filter", subjectName);
				// commit writes synchronously, so the new values are already stored when the
				// callback runs.
				editor.commit();
				callback.doAction(null, "", "");
				dismiss();
			}
		}
	};

	/**
	 * Unchecks every option in one row. The caller runs it on all rows of a group, so only the
	 * tapped option stays checked afterwards.
	 */
	private void setCheckState(LinearLayout linearLayout) {
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			CheckedTextView ch = (CheckedTextView) linearLayout.getChildAt(i);
			if (ch.isChecked())
				ch.setChecked(false);
		}
	}
}
