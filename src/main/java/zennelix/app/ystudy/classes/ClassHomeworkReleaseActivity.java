/*
 * Lets the user set a homework's name, start date and end date, then publish it either to one
 * class passed in the launch extras or to classes picked from a list loaded from the server. When
 * no class ID arrives, onCreate fetches the user's classes, and parseResult inflates one row with
 * a switch for each class. Those switches add or remove their class IDs in a semicolon-separated
 * builder. The publish button sends the fixed ID or the builder's text, along with the rid, the
 * title and both dates, to a subject-specific endpoint, and on success opens the list of published
 * homework. The two calendars are shared by the date pickers, the labels and the request, so the
 * dates sent are whatever the pickers last set, or the defaults from initView.
 */
package zennelix.app.ystudy.classes;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import zennelix.app.bill.Helper;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.CircleTransformation;
import zennelix.app.widget.ShSwitchView;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassHomeworkReleaseActivity extends ActivityBase {
    /**
     * Passed through unchanged as the rid request parameter.
     */
    private String rid;
    private String subjectEname;
    /**
     * When non-empty, publishing targets this one class and the class list is never loaded.
     */
    private String classId;
    private String homeworkName;
    private SimpleDateFormat simpleDateFormat;
    /**
     * Start and end dates; only their year, month and day are shown and sent, through
     * simpleDateFormat.
     */
    private Calendar bCalendar, eCalendar;

    private TypedValue typedValue;
    private int mBackground;
    private int avatarSize;

    private TitleView class_homework_release_title_view;
    private EditText class_homework_release_name;
    private TextView class_homework_release_btime, class_homework_release_etime;
    private Button class_homework_release_btn;
    private LinearLayout class_homework_release_btime_layout, class_homework_release_etime_layout, class_homework_release_classes;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.class_homework_release_btime_layout:
                    DatePickerDialog bDatePickerDialog = new DatePickerDialog(ClassHomeworkReleaseActivity.this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Calendar months are zero-based, matching the picker's monthOfYear.
                            // The time of day set in initView is kept, but only the date is
                            // formatted.
                            bCalendar.set(year, monthOfYear, dayOfMonth);
                            class_homework_release_btime.setText(simpleDateFormat.format(bCalendar.getTime()));
                        }
                    }, bCalendar.get(Calendar.YEAR),
                            bCalendar.get(Calendar.MONTH),
                            bCalendar.get(Calendar.DAY_OF_MONTH));
                    if (!(bDatePickerDialog instanceof DatePickerDialog)) {
                        bDatePickerDialog.show();
                    } else {
                        VdsAgent.showDialog(bDatePickerDialog);
                    }
                    break;
                case R.id.class_homework_release_etime_layout:
                    DatePickerDialog eDatePickerDialog = new DatePickerDialog(ClassHomeworkReleaseActivity.this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            eCalendar.set(year, monthOfYear, dayOfMonth);
                            class_homework_release_etime.setText(simpleDateFormat.format(eCalendar.getTime()));
                        }
                    }, eCalendar.get(Calendar.YEAR),
                            eCalendar.get(Calendar.MONTH),
                            eCalendar.get(Calendar.DAY_OF_MONTH));
                    if (!(eDatePickerDialog instanceof DatePickerDialog)) {
                        eDatePickerDialog.show();
                    } else {
                        VdsAgent.showDialog(eDatePickerDialog);
                    }
                    break;
                case R.id.class_homework_release_btn:
                    // With no fixed class, the IDs toggled on in the class list are sent, for
                    // example "12;3;" with its trailing separator. An empty builder makes publish
                    // show a toast and stop.
                    if (TextUtils.isEmpty(classId)) {
                        publish(stringBuilder.toString());
                    } else {
                        publish(classId);
                    }
                    break;
            }
        }
    };

    /**
     * Holds the selected class IDs, each followed by a semicolon, in the order their switches were
     * turned on.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    ShSwitchView.OnSwitchStateChangeListener onSwitchStateChangeListener = new ShSwitchView.OnSwitchStateChangeListener() {
        @Override
        public void onSwitchStateChange(View view, boolean isOn) {
            // The tag is the class ID stored in parseResult; adding the semicolon makes each entry
            // self-delimiting.
            String s = view.getTag().toString() + ";";
            if (isOn) {
                stringBuilder.append(s);
            } else {
                // Turning a switch off deletes the first whole "ID;" entry; a missing entry is ignored.
                int index = (";" + stringBuilder).indexOf(";" + s);
                if (index != -1)
                    stringBuilder.delete(index, s.length() + index);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_homework_release);
        Slidr.attach(this);

        // The extras must be present, and homeworkName must be non-null, because initView calls
        // length() on it to place the cursor after the prefilled name.
        Bundle bundle = getIntent().getExtras();
        rid = bundle.getString("rid");
        subjectEname = bundle.getString("subject");
        classId = bundle.getString("ClassId");
        homeworkName = bundle.getString("homeworkName");

        // initView must run first: it creates the calendars, the formatter and the class container
        // that the list request's callback fills.
        initView();
        if (TextUtils.isEmpty(classId)) {
            // The loading state is cleared in myClassList's onFinish whether or not parsing
            // succeeds.
            showLoading();
            myClassList();
        }
    }


    private void initView() {
        // 60 dp converted to pixels for the current screen density; each class logo is resized to
        // a square of this size.
        avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        bCalendar = Calendar.getInstance(Locale.CHINA);
        eCalendar = Calendar.getInstance(Locale.CHINA);
        bCalendar.setTime(new Date());
        // The end date defaults to 72 hours after now: 60*60*72*1000 = 259,200,000 ms, which fits
        // in an int before being added to the long timestamp.
        eCalendar.setTime(new Date(new Date().getTime() + 60 * 60 * 72 * 1000));

        typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        // The theme's selectable-item background gives the two date rows touch feedback when
        // tapped.
        mBackground = typedValue.resourceId;

        class_homework_release_title_view = findViewById(R.id.class_homework_release_title_view);
        class_homework_release_title_view.setTitleText("布置作业");
        setSupportActionBar(class_homework_release_title_view);
        class_homework_release_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        class_homework_release_name = findViewById(R.id.class_homework_release_name);
        class_homework_release_btime = findViewById(R.id.class_homework_release_btime);
        class_homework_release_etime = findViewById(R.id.class_homework_release_etime);
        class_homework_release_btn = findViewById(R.id.class_homework_release_btn);
        class_homework_release_btime_layout = findViewById(R.id.class_homework_release_btime_layout);
        class_homework_release_etime_layout = findViewById(R.id.class_homework_release_etime_layout);
        class_homework_release_classes = findViewById(R.id.class_homework_release_classes);

        class_homework_release_btime_layout.setBackgroundResource(mBackground);
        class_homework_release_etime_layout.setBackgroundResource(mBackground);
        class_homework_release_btime_layout.setOnClickListener(onClickListener);
        class_homework_release_etime_layout.setOnClickListener(onClickListener);

        class_homework_release_name.setText(homeworkName);
        class_homework_release_name.setSelection(homeworkName.length());
        class_homework_release_btime.setText(simpleDateFormat.format(bCalendar.getTime()));
        class_homework_release_etime.setText(simpleDateFormat.format(eCalendar.getTime()));

        class_homework_release_btn.setOnClickListener(onClickListener);
    }

    private void publish(final String classId) {
        // Empty here means there is neither a fixed class nor any switched-on class.
        if (TextUtils.isEmpty(classId)) {
            ShowToast("请选择班级！");
            return;
        }
        Loading("", "正在发布...", true);
        // The subject name goes directly into the URL path, so each subject posts to its own
        // endpoint.
        WebClient.Post("https://api.homework.example/" + subjectEname + "/Homework/Publish", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                String data = "";
                try {
                    http.SetParams.put("title", class_homework_release_name.getText().toString());
                    http.SetParams.put("s", "1");
                    http.SetParams.put("rid", rid);
                    http.SetParams.put("cid", classId);
                    http.SetParams.put("bd", simpleDateFormat.format(bCalendar.getTime()));
                    http.SetParams.put("ed", simpleDateFormat.format(eCalendar.getTime()));
                    // Called after every parameter is set and just before the response is
                    // downloaded.
                    Helper.RequestAuz(http);
                    data = http.Download2String();
                } catch (Exception e) {
                }

                // Any exception leaves data empty. new JSONObject then throws in onFinish, so the
                // failure is only printed and no toast appears.
                return data;
            }

            @Override
            public void onFinish(String value) {
                LoadingDismiss();
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    // Only S equal to 1 counts as success; a missing S reads as 0 through optInt.
                    // When the server's Msg is non-empty, it replaces the default failure toast.
                    if (jsonObject.optInt("S") == 1) {
                        Bundle bundle = new Bundle();
                        // classId here is the parameter, so after a multi-class publish the next
                        // screen receives the semicolon-separated list.
                        bundle.putString("ClassId", classId);
                        bundle.putString("subject", subjectEname);
                        SwitchView(ClassHomeworkMyPublishActivity.class, bundle, true);
                    } else {
                        ShowToast(TextUtils.isEmpty(jsonObject.optString("Msg")) ? "作业发布失败！" : jsonObject.optString("Msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void myClassList() {
        WebClient.Get("https://api.homework.example/WeClass/MyClassList", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                String data = "";
                try {
                    Helper.RequestAuz(http);
                    data = http.Download2String();
                } catch (Exception e) {
                }

                return data;
            }

            @Override
            public void onFinish(String value) {
                showNormal();
                try {
                    // A body that is not a JSON array, including the empty string left by a failed
                    // request, throws before any row is removed, so the list stays as it was.
                    parseResult(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void parseResult(String result) throws JSONException {
        JSONArray jsonArray = new JSONArray(result);
        // Clearing first keeps repeated loads from stacking duplicate rows.
        class_homework_release_classes.removeAllViews();
        for (int i = 0; i < jsonArray.length(); i++) {
            ClassBean classBean = ClassBean.CreateFromJson(jsonArray.optJSONObject(i));
            View view = LayoutInflater.from(this).inflate(R.layout.class_homework_release_item_view, null);
            ImageView class_homework_release_item_icon = view.findViewById(R.id.class_homework_release_item_icon);
            TextView class_homework_release_item_name = view.findViewById(R.id.class_homework_release_item_name);
            ShSwitchView class_homework_release_switch = view.findViewById(R.id.class_homework_release_switch);
            // All switches share one listener; the tag is what tells the listener which class a
            // switch belongs to.
            class_homework_release_switch.setOnSwitchStateChangeListener(onSwitchStateChangeListener);
            class_homework_release_switch.setTag(classBean.ID);
            class_homework_release_item_name.setText(classBean.Name);
            // Logos load asynchronously, are cropped to an avatarSize square and made circular,
            // and show a placeholder until loaded.
            Picasso.with(this)
                    .load(classBean.Logo)
                    .placeholder(R.drawable.img_circle_placeholder)
                    .resize(avatarSize, avatarSize)
                    .centerCrop()
                    .transform(new CircleTransformation())
                    .into(class_homework_release_item_icon);
            class_homework_release_classes.addView(view);
        }
    }

}
