/*
 * Opens the floating assistive menu as an overlay window and checks that three of its grid rows
 * each start the expected activity, with the exit row also carrying an exit flag. The menu is not
 * part of any activity, so the test takes its root view from Robolectric's window-manager shadow.
 * clickRow then builds each adapter row, clicks the one whose text matches the label and reads the
 * next activity the application started.
 */
package zennelix.app.assistive;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.start.ServerTest;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.user.HistoryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadow.api.Shadow.extract;

/** Job 3: the floating menu's rows open their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class AssistiveMenuTest extends ServerTest {

    @Test
    public void rowsOpenHistoryHomeAndExit() {
        AssistiveMenuView menu = new AssistiveMenuView(RuntimeEnvironment.getApplication(), null);
        menu.show(0.5f, 0.5f);
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        // The menu is taken as the first view added to the window manager, so index 0 holds only
        // while nothing else was added earlier in this test.
        View layout = ((ShadowWindowManagerImpl) extract(wm)).getViews().get(0);
        GridView grid = (GridView) layout.findViewById(R.id.assistive_menu_gridview);

        assertEquals(HistoryActivity.class.getName(), clickRow(grid, "浏览记录").getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), clickRow(grid, "主页").getComponent().getClassName());
        // Exit also targets the home activity; only the exit_app extra tells it apart from the
        // home row.
        Intent exit = clickRow(grid, "退出");
        assertEquals(HomeActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("exit_app", false));
    }

    private static Intent clickRow(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter with no convert view rather than read from the
            // grid's children, so the search does not depend on the grid having laid its children
            // out.
            View row = grid.getAdapter().getView(i, null, grid);
            if (Screen.click(row, name)) {
                // Settling 400 ms lets a delayed start run before the intent is read; if nothing
                // started, null is returned and the caller's getComponent throws.
                Screen.settle(400);
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        // Reached when no row shows the name, or when clicking the match ran no click handler.
        throw new AssertionError("no row " + name);
    }
}
