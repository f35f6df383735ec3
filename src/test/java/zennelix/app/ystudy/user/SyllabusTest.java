/*
 * Drives the course schedule opened from home. A cell is filled through its popup, a friend's
 * schedule is loaded by user code from the cloud endpoint, and leaving uploads the schedule and
 * keeps it locally. cells() collects the clickable CheckedTextView cells in layout order. popup()
 * returns the last popup Robolectric recorded, which both the cell picker and the title menu use.
 */
package zennelix.app.ystudy.user;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.datebase.DDictionary;
import zennelix.app.entity.Syllabus;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.R;
import zennelix.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the course schedule from home, its cell picker and its menu, kept locally and in the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class SyllabusTest extends UserScreens {

    /**
     * Walks depth first with children in index order, so list positions follow the layout.
     * Clickable CheckedTextViews are the only views collected, and the caller's list is filled and
     * returned.
     */
    private static List<CheckedTextView> cells(View view, List<CheckedTextView> out) {
        if (view instanceof CheckedTextView && view.isClickable())
            out.add((CheckedTextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                cells(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aCellIsFilledAFriendsScheduleTakenByItsCodeAndTheScheduleKeptOnLeaving() throws Exception {
        // An empty cloud array means no schedule is stored yet, so the grid starts blank.
        server.answer("POST", "/AppTag/UDCloud_GetBy_UT", 200, "[]");
        server.answer("POST", "/AppTag/UDCloud_Change", 200, "1");
        YSyllabusActivity schedule = open(tap(home(), "课程表"));
        assertEquals("7", server.lastRequest("/AppTag/UDCloud_GetBy_UT").form.get("uid"));
        List<CheckedTextView> cells = cells(schedule.findViewById(R.id.more_subjects), new ArrayList<CheckedTextView>());
        // 98 cells form a 7 by 14 grid, and the index arithmetic below relies on that size.
        assertEquals(7 * 14, cells.size());
        cells.get(8).performClick();
        Screen.click(popup().getContentView(), "数学");
        assertEquals("数学", cells.get(8).getText().toString());

        Syllabus friends = new Syllabus();
        friends.PM.set(0, "物理");
        // The friend's schedule is a Syllabus with PM slot 0 set to 物理, serialised into the Data
        // field of the cloud reply.
        server.answer("POST", "/AppTag/UDCloud_GetBy_UT", 200,
                new JSONArray().put(new JSONObject().put("Data", friends.ToJson().toString())).toString());
        schedule.findViewById(R.id.titleMore).performClick();
        Screen.click(popup().getContentView(), "添加好友课程表");
        Dialog add = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) add.findViewById(R.id.course_add_input)).setText("42");
        add.findViewById(R.id.course_add_ok).performClick();
        Screen.settle(800);
        assertFalse(add.isShowing());
        // Entering 42 requests with uid 42. The loaded schedule replaces the grid, clearing cell 8
        // and putting PM slot 0 at index 42, that is 7 × 6.
        assertEquals("42", server.lastRequest("/AppTag/UDCloud_GetBy_UT").form.get("uid"));
        cells = cells(schedule.findViewById(R.id.more_subjects), new ArrayList<CheckedTextView>());
        assertEquals("", cells.get(8).getText().toString());
        assertEquals("物理", cells.get(7 * 6).getText().toString());

        // Leaving posts the whole schedule as data and stores the same string in DDictionary under
        // 7 and 12. Reopening then sends no request, because the kept copy is used.
        schedule.onBackPressed();
        Screen.settle(800);
        StubServer.Request sync = server.lastRequest("/AppTag/UDCloud_Change");
        assertEquals("物理", Syllabus.CreateFromJson(sync.form.get("data")).PM.get(0));
        assertEquals(sync.form.get("data"), new DDictionary().GetFirst(7, 12).StringValue);
        int asked = server.requests().size();
        open(YSyllabusActivity.class, null);
        assertEquals("a kept schedule is not fetched again", asked, server.requests().size());
    }
}
