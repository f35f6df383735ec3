/*
 * Drives the unit converter opened from the home screen's tools. Typing into the input must fill
 * each row of the current tab's list with the converted value. Tapping a tab's label switches the
 * unit set, and tapping a row must make that unit the input unit and carry its value into the
 * input. row and position find a unit's row by building each adapter view afresh and matching its
 * unit text, so they read what the adapter produces, not what is drawn.
 */
package zennelix.tools;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 64: the unit converter from the home screen's tools. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class ConvertTest extends ToolScreens {

    @Test
    public void aTypedValueFillsEveryUnitOfTheTabAndATappedUnitBecomesTheInput() {
        ConvertActivity convert = fromHome("单位换算", ConvertActivity.class);
        // The unit the converter starts with on its first tab.
        assertEquals("千米 (km)", ((TextView) convert.findViewById(R.id.convert_unit_name)).getText().toString());
        type(convert, "1.5");
        // 1.5 km gives 1500 m, and the 3 expected for lǐ puts one lǐ at 500 m.
        assertEquals("1500", row(convert, "m"));
        assertEquals("3", row(convert, "lǐ"));

        assertTrue(Screen.click(convert.getWindow().getDecorView(), "温度"));
        type(convert, "100");
        // 100 on the temperature tab gives 212 °F (100 × 9 / 5 + 32) and 373.15 K (100 + 273.15).
        assertEquals("212", row(convert, "°F"));
        assertEquals("373.15", row(convert, "K"));
        ListView list = (ListView) convert.findViewById(R.id.convert_list);
        // The row is chosen by its unit text, and the click passes no view and id 0.
        list.performItemClick(null, position(list, "K"), 0);
        assertEquals("开氏度 (K)", ((TextView) convert.findViewById(R.id.convert_unit_name)).getText().toString());
        // The tapped row's value, 373.15, becomes the input text.
        assertEquals("373.15", ((EditText) convert.findViewById(R.id.convert_input)).getText().toString());
        type(convert, "0");
        // 0 now means 0 K, which gives −273.15 °C, proving the input unit changed.
        assertEquals("-273.15", row(convert, "°C"));

        assertTrue(Screen.click(convert.getWindow().getDecorView(), "速度"));
        type(convert, "1");
        // The expected 3600 fixes the factor between the speed tab's starting unit and km/h.
        assertEquals("3600", row(convert, "km/h"));
    }

    private static void type(ConvertActivity convert, String text) {
        ((EditText) convert.findViewById(R.id.convert_input)).setText(text);
    }

    private static int position(ListView list, String unit) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView gets a null convertView, so every row is inflated fresh; a row without a
            // unit view is skipped.
            TextView shown = (TextView) adapter.getView(i, null, list).findViewById(R.id.convert_item_unit);
            if (shown != null && unit.contentEquals(shown.getText())) {
                return i;
            }
        }
        // A unit no row shows fails the test with its name.
        throw new AssertionError("no row " + unit);
    }

    /** The value the row of a unit shows. */
    private static String row(ConvertActivity convert, String unit) {
        // Rebuilds the row found by position and reads its value view, not the unit view.
        ListView list = (ListView) convert.findViewById(R.id.convert_list);
        return ((TextView) list.getAdapter().getView(position(list, unit), null, list)
                .findViewById(R.id.convert_item_value)).getText().toString();
    }
}
