/*
 * Runs a unit converter screen. Each tab swaps in a fresh unit table (a ConvertBase), and
 * ConvertAdapter shows that table's rows in a ListView. Tapping a unit row calls select(), which
 * makes that row the input row and copies its value into the input box. Typing in the box writes
 * the text into the selected row, asks the table to convert it and refreshes the list. The
 * settingInput flag links the two paths, so text set by select() is not taken as typing. Rows with
 * an empty eName are headings: they cannot be selected and use their own layout.
 */
package zennelix.tools;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;

import zennelix.app.slidr.Slidr;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.tools.unitconverter.ConvertBase;
import zennelix.tools.unitconverter.ConvertBean;
import zennelix.tools.unitconverter.UCLength;
import zennelix.tools.unitconverter.UCPressure;
import zennelix.tools.unitconverter.UCSpeed;
import zennelix.tools.unitconverter.UCStorage;
import zennelix.tools.unitconverter.UCTemperature;
import zennelix.tools.unitconverter.UCTime;
import zennelix.tools.unitconverter.UCVolume;
import zennelix.tools.unitconverter.UCWeight;

/**
 * Unit converter: a tab per quantity; a tap on a unit makes it the input unit, and what is typed
 * in the input box is converted into every unit of the table.
 */
public class ConvertActivity extends ActivityBase {
    /**
     * Tab titles. Their order must match the cases in show(), because the tab position alone picks
     * the table.
     */
    private static final String[] TITLES = {"长度", "重量", "体积", "时间", "温度", "速度", "存储", "压强"};

    private TitleView titleView;
    private TextView unitName;
    private EditText input;
    private ListView listView;
    private ConvertAdapter adapter;
    /**
     * The table of the current tab. It is replaced on every tab change and is null only until the
     * first show().
     */
    private ConvertBase converter;
    /**
     * The row being typed into. getView compares it by identity to colour its value, and while it
     * is null typing is ignored.
     */
    private ConvertBean selected;
    // true while the input box is set from code, so its watcher does not convert again
    private boolean settingInput;

    /**
     * A value for a row: up to ten significant digits without trailing zeros, in scientific
     * notation when very large or very small.
     */
    public static String DoubleToString(double value) {
        // NaN and the infinities are returned as Java prints them, because BigDecimal cannot hold
        // them and would throw.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        // Zero is handled first so it never reaches the range test below, where 0 < 1e-9 would
        // print it in scientific form.
        if (value == 0) {
            return "0";
        }
        double abs = Math.abs(value);
        // Magnitudes from 1e-9 up to, but not including, 1e15 print as plain digits. Outside that
        // range the result is a mantissa of up to ten significant digits plus an exponent; for
        // example 2.5e20 gives 2.5E20.
        if (abs >= 1e15 || abs < 1e-9) {
            return new DecimalFormat("0.#########E0").format(value);
        }
        // new BigDecimal(double) holds the exact binary value, so rounding to ten significant
        // digits is what removes the noise: 0.1 is 0.1000000000000000055..., which rounds to
        // 0.1000000000 and strips to 0.1. toPlainString keeps a stripped 100 from showing as 1E+2.
        return new BigDecimal(value).round(new MathContext(10)).stripTrailingZeros().toPlainString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert);
        Slidr.attachConfig(this);

        titleView = (TitleView) findViewById(R.id.convert_title_view);
        titleView.setTitleText("单位换算");
        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        unitName = (TextView) findViewById(R.id.convert_unit_name);
        input = (EditText) findViewById(R.id.convert_input);
        listView = (ListView) findViewById(R.id.convert_list);
        // The adapter is attached before any table exists, which is why getCount checks converter
        // for null.
        adapter = new ConvertAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConvertBean bean = converter.list.get(position);
                // Headings have an empty eName, so this check keeps select() off them even though
                // isEnabled already reports them disabled.
                if (bean.eName.length() > 0) {
                    select(bean);
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips text written by select(), and skips typing while no row is selected.
                if (settingInput || selected == null) {
                    return;
                }
                // The raw text is stored in the selected row, then convert() refills every row of
                // the table from it, and the refresh shows the new values.
                selected.value = s.toString();
                converter.convert(selected);
                adapter.notifyDataSetChanged();
            }
        });

        TabLayout tabs = (TabLayout) findViewById(R.id.convert_tabs);
        for (String title : TITLES) {
            tabs.addTab(tabs.newTab().setText(title));
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                show(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first tab is already selected when the listener is added, so onTabSelected never
        // fires for it and the first table is loaded directly.
        show(0);
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        // titleView is null until onCreate has found it, so a call before then only reskins the
        // base class.
        if (titleView != null) {
            titleView.setSkin();
        }
    }

    /**
     * Builds the table for a tab position. Any position above 6 falls to the default case and gets
     * the last table.
     */
    private void show(int index) {
        switch (index) {
            case 0:
                converter = new UCLength();
                break;
            case 1:
                converter = new UCWeight();
                break;
            case 2:
                converter = new UCVolume();
                break;
            case 3:
                converter = new UCTime();
                break;
            case 4:
                converter = new UCTemperature();
                break;
            case 5:
                converter = new UCSpeed();
                break;
            case 6:
                converter = new UCStorage();
                break;
            default:
                converter = new UCPressure();
                break;
        }
        // Cleared first, so a table with no unit row leaves nothing selected and the watcher
        // ignores typing.
        selected = null;
        // the first unit (the row after the first heading) is the input unit to begin with
        for (ConvertBean bean : converter.list) {
            if (bean.eName.length() > 0) {
                select(bean);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        // Scrolls the new table back to its top.
        listView.setSelection(0);
    }

    /**
     * The order matters. settingInput is raised around setText so the watcher does not store the
     * shown value back and convert again. No new conversion is needed, because the row's value was
     * already filled by the last convert().
     */
    private void select(ConvertBean bean) {
        selected = bean;
        unitName.setText(bean.name + " (" + bean.eName + ")");
        settingInput = true;
        input.setText(bean.value);
        // Puts the caret after the text so that typing continues the value.
        input.setSelection(input.getText().length());
        settingInput = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * Serves headings and unit rows of converter in one list, using two row layouts.
     */
    private class ConvertAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // 0 while no table is loaded.
            return converter == null ? 0 : converter.list.size();
        }

        @Override
        public Object getItem(int position) {
            return converter.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep recycled views within one layout, so getView receives a heading
            // view only for a heading. Type 0 is a heading (empty eName) and type 1 is a unit.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return converter.list.get(position).eName.length() == 0 ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabled headings get no click or press highlight from the list.
            return getItemViewType(position) == 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConvertBean bean = converter.list.get(position);
            if (bean.eName.length() == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(ConvertActivity.this).inflate(R.layout.adp_convert_group, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.convert_group_name)).setText(bean.name);
                return convertView;
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(ConvertActivity.this).inflate(R.layout.adp_convert, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.convert_item_name)).setText(bean.name);
            ((TextView) convertView.findViewById(R.id.convert_item_unit)).setText(bean.eName);
            TextView value = (TextView) convertView.findViewById(R.id.convert_item_value);
            value.setText(bean.value);
            // Only the selected row's value takes the highlight colour; every other row gets the
            // default one.
            value.setTextColor(bean == selected ? 0xFF02C7AF : 0xFF333333);
            return convertView;
        }
    }
}
