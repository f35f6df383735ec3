/*
 * Scientific calculator screen with its own key pad. initButtons maps each key's view id to the
 * text it inserts, registers this activity as the click handler for all of them and keeps the
 * system keyboard hidden. onClick edits the expression at the cursor; on equals it checks
 * parentheses, evaluates with JMath and formats the value. A Timer then posts to the handler every
 * 50 ms, and the handler enlarges the result text until it passes 30 sp. Any other key clears the
 * result and shrinks it back to 10 sp.
 */
package zennelix.tools;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import zennelix.app.bill.LogHelper;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;
import zennelix.app.widget.ExpressEditText;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.tools.calculator.JMath;

public class CalculatorActivity extends ActivityBase implements
        View.OnClickListener {
    private TitleView titleView;
    LinearLayout calRoot;
    ExpressEditText expressText;
    TextView eqResult;
    SparseArray<String> cbuttons;
    Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cal);
        //启用Slidr
        Slidr.attach(this);
        initButtons();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
    }

    private void initButtons() {
        titleView = (TitleView) findViewById(R.id.cal_title_view);
        titleView.setTitleText("计算器");
        if (Build.VERSION.SDK_INT >= 21)
            titleView.setElevation(0);
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        calRoot = (LinearLayout) findViewById(R.id.cal_root);
        eqResult = (TextView) findViewById(R.id.express_result);
        expressText = (ExpressEditText) findViewById(R.id.express_edit_text);

        //不弹出系统Keyboard,屏蔽系统软键盘
        if (Build.VERSION.SDK_INT <= 10) {
            // On old releases, removing the input type stops the keyboard from opening. Newer ones
            // keep the input type and call setShowSoftInputOnFocus through reflection, so the
            // cursor stays usable while the keyboard stays hidden.
            expressText.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // If the reflective call fails, the error is only printed and the window flag above is
            // left to keep the keyboard down.
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(expressText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        cbuttons = new SparseArray<String>();
        cbuttons.put(R.id.add, "+");
        cbuttons.put(R.id.sub, "-");
        cbuttons.put(R.id.multiply, "×");
        cbuttons.put(R.id.divide, "÷");
        cbuttons.put(R.id.point, ".");
        cbuttons.put(R.id.sin, "sin");
        cbuttons.put(R.id.cos, "cos");
        cbuttons.put(R.id.tan, "tan");
        cbuttons.put(R.id.cot, "cot");
        cbuttons.put(R.id.sec, "sec");
        cbuttons.put(R.id.csc, "csc");
        cbuttons.put(R.id.pi, "π");
        cbuttons.put(R.id.sqrt, "√");
        cbuttons.put(R.id.power, "^");
        cbuttons.put(R.id.rparenthesis, ")");
        cbuttons.put(R.id.lparenthesis, "(");
        cbuttons.put(R.id.log, "log");
        cbuttons.put(R.id.num0, "0");
        cbuttons.put(R.id.num1, "1");
        cbuttons.put(R.id.num2, "2");
        cbuttons.put(R.id.num3, "3");
        cbuttons.put(R.id.num4, "4");
        cbuttons.put(R.id.num5, "5");
        cbuttons.put(R.id.num6, "6");
        cbuttons.put(R.id.num7, "7");
        cbuttons.put(R.id.num8, "8");
        cbuttons.put(R.id.num9, "9");

        // Delete, clear and equals map to empty text so the registration loop still covers them,
        // while the default branch in onClick inserts nothing for them.
        cbuttons.put(R.id.del, "");
        cbuttons.put(R.id.clear, "");
        cbuttons.put(R.id.equals, "");
        for (int i = 0; i < cbuttons.size(); i++)
            findViewById(cbuttons.keyAt(i)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Editable Text = expressText.getText();
        int pos = expressText.getSelectionStart();

        if (id != R.id.equals) {
            // Any key other than equals wipes the old answer and resets its size to 10, so the
            // next growth animation starts small.
            if (eqResult.getText().length() > 0) {
                eqResult.setText("");
                eqResult.setTextSize(10);
            }
        }

        switch (id) {
            case R.id.equals:
                String eqstr = expressText.getText().toString();
                if (StringHelper.IsEmpty(eqstr)) {
                    eqResult.setText("");
                } else {
                    // bc counts opening minus closing parentheses. For "(1+2" it ends at 1, so a
                    // toast asks the user to close it and the expression is not evaluated.
                    int bc = 0;
                    for (int i = 0; i < eqstr.length(); i++) {
                        switch (eqstr.charAt(i)) {
                            case '(':
                                bc++;
                                break;
                            case ')':
                                bc--;
                                break;
                        }
                    }
                    if (bc > 0) {
                        ShowLongToast("亲，好事成双，括号也理应如此");
                    } else {
                        JMath jm = new JMath(eqstr);
                        double value = jm.GetValue();
                        String rv;
                        if (Double.isInfinite(value)) {
                            if (value < 0D)
                                rv = "负的无穷大";
                            else
                                rv = "正的无穷大";
                        } else if (Double.isNaN(value)) {
                            rv = "错误";
                            LogHelper.Debug("计算器异常", "算式：" + eqstr);
                        } else {
                            // The pattern groups thousands and keeps up to nine decimals, so
                            // 1234.5 becomes "1,234.5".
                            DecimalFormat df = new DecimalFormat(
                                    "#,###.#########");
                            rv = df.format(value);
                            rv = Regex.Replace(rv, "", "\\.0$");//去掉结尾的 .0
                        }

                        eqResult.setText(Html
                                .fromHtml("<font color=\"#FFFFFF\">=" + rv
                                        + "</font>"));
                        // 光标移动到最后
                        expressText.setSelection(Text.length());
                        // 展示答案
                        if (timer != null)
                            timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // A TimerTask runs off the main thread, so it only posts a message
                                // and leaves the view change to the handler.
                                handler.obtainMessage().sendToTarget();
                            }
                        }, 0, 50);
                    }
                }
                break;
            case R.id.del:
                String tmpstr = expressText.getText().toString();
                // When the text holds a "\n=" marker, one press removes everything from the marker
                // to the end. Otherwise it removes the character before the cursor, and does
                // nothing when the cursor is at the start.
                if (tmpstr.indexOf("\n=") != -1) {
                    Text.delete(tmpstr.indexOf("\n="), tmpstr.length());
                } else {
                    if (pos > 0) {
                        Text.delete(pos - 1, pos);
                    }
                }
                break;
            case R.id.clear:
                Text.clear();
                break;
            default:
                // Empty mappings and ids missing from cbuttons insert nothing.
                if (!StringHelper.IsEmpty(cbuttons.get(id))) {
                    Text.insert(pos, cbuttons.get(id));
                }
        }
    }

    // 逐步放大结果文字，超过 30sp 后停止
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Starting from 10 sp after a reset, the ticks raise the size to about 15, 20, 25, 30
            // and 35. The sixth tick sees more than 30 and cancels the timer.
            float fs = DeviceHelper.px2sp(superthis, eqResult.getTextSize());
            if (fs > 30)
                timer.cancel();
            else {
                fs = fs + 5;
                eqResult.setTextSize(fs);
            }
        }
    };
}
