/*
 * Tests ExchangeVipActivity, opened from the home screen, against three endpoints: ExcVip_info
 * gives the counts PC, MC and HC as strings plus the user's exchange records, ExcVip_Cash takes
 * the chosen exchange as form field s, and ExcVip_List gives the latest exchanges. The exchange
 * dialog is an AlertDialog whose radio buttons pick a stage and whose subject row opens a
 * PopupWindow holding a ListView.
 */
package zennelix.app.ystudy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.user.UserScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: accepted answers exchanged for a subject's VIP, and the exchange records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class ExchangeVipTest extends UserScreens {

    @Test
    public void countsShowWhatIsMissingAndTheChosenSubjectIsExchangedAndListed() throws Exception {
        server.answer("GET", "/QAA/ExcVip_info", 200, "{\"PC\":\"3\",\"MC\":\"25\",\"HC\":\"10\",\"List\":["
                + "{\"Subject\":\"初中数学\",\"Count\":20,\"Months\":1,\"CDate\":\"2026-12-01T10:00:00\",\"Status\":\"已通过\"}]}");
        server.answer("POST", "/QAA/ExcVip_Cash", 200, "{\"S\":1}");
        server.answer("GET", "/QAA/ExcVip_List", 200, "{\"List\":[{\"UserName\":\"小红\",\"Subject\":\"高中物理\",\"CDate\":\"2026-12-10T10:00:00\"}]}");
        ExchangeVipActivity exchange = open(tap(home(), "VIP兑换"));
        // The three counts 3, 25 and 10 must show beside 27, 0 and 5; containsAll ignores where on
        // screen each appears.
        assertTrue(Screen.texts(exchange).containsAll(Arrays.asList("3", "27", "25", "0", "10", "5")));

        tap(exchange, R.id.exchanged_vip_now);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) dialog.findViewById(R.id.exchange_radiobtn2)).setChecked(true);
        assertEquals("25", ((TextView) dialog.findViewById(R.id.exchange_num_dialog)).getText().toString());
        dialog.findViewById(R.id.exchange_spinner_relative).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        assertEquals("初中物理", ((TextView) dialog.findViewById(R.id.exchange_spinner_tv)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.settle(800);
        assertEquals("兑换成功", toast());
        // The chosen subject goes to the server as s, here "21".
        assertEquals("21", server.lastRequest("/QAA/ExcVip_Cash").form.get("s"));

        ExchangeRecordActivity records = open(tap(exchange, R.id.exchange_vip_record));
        // Joining the texts with "|" lets one check fix the order: the records table's headings
        // and row, then the latest-exchange table's headings and row, with the time part of each
        // CDate dropped and Months shown with a unit.
        String table = String.join("|", Screen.texts(records));
        assertTrue(table, table.contains("学科|数量|VIP月数|兑换时间|状态|初中数学|20|1个月|2026-12-01|已通过|"
                + "最新兑换|用户|学科|时间|小红|高中物理|2026-12-10"));
        // The latest list asks for 5 entries per page.
        assertEquals("5", server.lastRequest("/QAA/ExcVip_List").query.get("ps"));
    }

    @Test
    public void aCountTheServerLeavesOutShowsZeroAndItsStageCanStillBeChosen() throws Exception {
        // MC is missing from this answer: it shows as "0" with "20" beside it, and the dialog
        // still opens with that stage and a default subject.
        server.answer("GET", "/QAA/ExcVip_info", 200, "{\"PC\":\"3\",\"HC\":\"10\",\"List\":[]}");
        ExchangeVipActivity exchange = open(tap(home(), "VIP兑换"));
        assertEquals("0", ((TextView) exchange.findViewById(R.id.exchange_mc)).getText().toString());
        assertEquals("20", ((TextView) exchange.findViewById(R.id.exchange_mc1)).getText().toString());

        tap(exchange, R.id.exchanged_vip_now);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) dialog.findViewById(R.id.exchange_radiobtn2)).setChecked(true);
        assertEquals("0", ((TextView) dialog.findViewById(R.id.exchange_num_dialog)).getText().toString());
        assertEquals("20", ((TextView) dialog.findViewById(R.id.exchange_num_dialog1)).getText().toString());
        assertEquals("初中数学", ((TextView) dialog.findViewById(R.id.exchange_spinner_tv)).getText().toString());
    }
}
