/*
 * A clickable row showing a title, the text of the selected entry and an optional divider. It
 * holds a list of key/value entries and the index of the chosen one. Callers fill the list with
 * setDataList, pick an entry with setContent and read its key with getKey.
 */
package zennelix.app.ystudy.exam;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.entity.KeyValue;
import zennelix.app.ystudy.R;

public class ExamItemView extends RelativeLayout {

	private TextView title, content;
	private View line;
	private String titleText;
	private int titleColor = 0xFF4D4D4D, mBackground;
	private int padding;
	/**
	 * The list object is shared with the caller, and clear empties it in place.
	 */
	private List<KeyValue<String, String>> dataList = new ArrayList<KeyValue<String, String>>();
	/**
	 * Index into dataList. It stays 0 until a valid setContent call and is not reset by clear.
	 */
	private int position = 0;
	private boolean showLine=true;

	public void setDataList(List<KeyValue<String, String>> dataList) {
		this.dataList = dataList;
	}

	public List<KeyValue<String, String>> getDataList() {
		return dataList;
	}

	public ExamItemView(Context context) {
		super(context);
		init(context, null);
	}

	public ExamItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExamItemView, 0, 0);

		if (a != null) {
			try {
				// styleable indices: 0 title text, 1 title color, 2 show divider line
				titleText = a.getString(0);
				titleColor = a.getColor(1, titleColor);
				showLine=a.getBoolean(2, true);
			} finally {
				a.recycle();
			}
		}

		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources()
				.getDisplayMetrics());

		setPadding(padding, 0, padding, 0);

		LayoutInflater inflater = LayoutInflater.from(context);

		View view = inflater.inflate(R.layout.exam_item_view, ExamItemView.this, true);

		title = (TextView) view.findViewById(R.id.exam_item_name);
		content = (TextView) view.findViewById(R.id.exam_item_content);
		line = view.findViewById(R.id.exam_item_line);
		
		line.setVisibility(showLine?View.VISIBLE:View.GONE);

		if (!TextUtils.isEmpty(titleText)) {
			title.setText(titleText);
		}
		title.setTextColor(titleColor);

		TypedValue typedValue = new TypedValue();
		// Uses the theme's selectable background so the row shows touch feedback.
		context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
		mBackground = typedValue.resourceId;
		setBackgroundResource(mBackground);
	}

	/**
	 * Out-of-range positions, including any position on an empty list, are ignored and leave the
	 * previous selection and text unchanged.
	 */
	public void setContent(int position) {
		if (dataList != null && (position >= 0 && position < dataList.size())) {
			this.position = position;
			content.setText(dataList.get(position).toString());
		}
	}

	public void clear() {
		dataList.clear();
		content.setText("");
	}

	/**
	 * Hides the row whatever hide is, then empties the list and the text.
	 */
	public void clear(boolean hide) {
		setVisibility(GONE);
		clear();
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Returns an empty string when the position does not index the list, for example after clear,
	 * so callers that parse keys as numbers need a filled list.
	 */
	public String getKey() {
		String key = "";
		if (dataList != null && (position >= 0 && position < dataList.size())) {
			key = dataList.get(position).Key;
		}
		return key;
	}

	public void setTitle(String titleText) {
		if (!TextUtils.isEmpty(titleText)) {
			title.setText(titleText);
		}
	}
}
