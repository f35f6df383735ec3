/*
 * Opens the periodic table from the home screen and checks several things. The first cells'
 * symbols must be on screen, and tapping Na must open a dialog whose first six texts are number,
 * name, symbol and English name. The menu's search must find iron by its Chinese name, and the
 * halogen category must list five elements, each tagged (卤素). menu taps the settings button and
 * then a row of the popup that opens, and returns the newest popup laid out. The tests rely on
 * each tap replacing which popup is latest.
 */
package zennelix.tools.chemistry;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.R;
import zennelix.tools.ToolScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 65: the periodic table from the home screen's tools, its cells in view, an element's detail and the table's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class ChemistryTest extends ToolScreens {

    @Test
    public void aCellShowsItsElementTheMenuFindsOneByNameAndListsAGroup() {
        ChemistryActivity table = fromHome("元素周期表", ChemistryActivity.class);
        List<String> shown = Screen.texts(table);
        // shown.toString() is the failure message, so a miss lists every text that was found.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("H", "Li", "Be", "Na", "Mg")));
        assertTrue(Screen.click(table.getWindow().getDecorView(), "Na"));
        List<String> sodium = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Labels and values alternate in tree order, which is why the sodium entries and their
        // labels interleave in the expected list.
        assertEquals(Arrays.asList("11号元素", "钠", "元素符号", "Na", "英文名称", "Sodium"), sodium.subList(0, 6));

        View search = menu(table, R.id.chemistry_search);
        ((EditText) search.findViewById(R.id.chemistry_search_text)).setText("铁");
        search.findViewById(R.id.chemistry_search_ok).performClick();
        // The search opens a new dialog, so the latest one is now iron's.
        Dialog iron = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("26号元素", "铁", "元素符号", "Fe"), texts(iron.getWindow().getDecorView()).subList(0, 4));

        assertTrue(Screen.click(menu(table, R.id.chemistry_category), "卤素"));
        List<String> halogens = texts(latestPopup().getContentView());
        for (String name : new String[]{"氟", "氯", "溴", "碘", "砹"}) {
            assertTrue(name, halogens.contains(name));
        }
        // The tag must appear exactly five times, once per halogen, with no other row carrying it.
        assertEquals(5, Collections.frequency(halogens, "(卤素)"));
    }

    /** Opens the table's menu, taps one of its rows and gives the popup that row opened. */
    private static View menu(ChemistryActivity table, int row) {
        // The settings button opens the menu popup first; tapping its row then opens another
        // popup, which latestPopup then returns.
        table.findViewById(R.id.chemistry_setting).performClick();
        latestPopup().getContentView().findViewById(row).performClick();
        View opened = latestPopup().getContentView();
        // Called only for its layout, so the popup's list rows exist before the caller looks them
        // up.
        texts(opened); // lays its list out
        return opened;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
