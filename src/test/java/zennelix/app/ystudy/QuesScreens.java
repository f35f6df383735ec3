/*
 * Shared base for question and paper screen tests. It holds fixed JSON for question Q1 and paper
 * R1, whose single group contains Q1, a helper that answers Q1's page fetch and opens the question
 * page, and gestures for choice dialogs, for-result screens, stage tabs, subject pagers and
 * network state. forResult and returnTo work as a pair: forResult peeks at the queued for-result
 * intent so a test can follow it, and returnTo later removes that entry and hands the child's
 * result code and intent to the parent.
 */
package zennelix.app.ystudy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import zennelix.app.start.Screen;

import static org.robolectric.Shadows.shadowOf;

/** A question and a paper the server stand-in serves, and the gestures of the question and paper screens. */
public abstract class QuesScreens extends StudyScreens {
    /**
     * Q1's id is reused in request paths and queries, in the note and history tables, and in the
     * note list answer.
     */
    protected static final String Q1 = "aaaaaaaa-0000-0000-0000-000000000001";
    /**
     * A single-choice question in subject 20 with four options. Its Points pair is what becomes
     * the ShowKnowledge('p111','math',1) link on the page.
     */
    protected static final String QJ = "{\"ID\":\"" + Q1 + "\",\"Subject\":20,\"Cate\":1,\"Content\":\"下列各数中，负数是（　）\","
            + "\"Options\":[\"1\",\"-1\",\"0\",\"2\"],\"Answers\":[\"1\"],\"Points\":[[\"p111\",\"负数\"]],\"Analyse\":\"小于0的数是负数\"}";
    protected static final String R1 = "bbbbbbbb-0000-0000-0000-000000000001";
    /**
     * Embeds QJ whole as the only question of its one group.
     */
    protected static final String RJ = "{\"ID\":\"" + R1 + "\",\"Subject\":20,\"Title\":\"2020年北京市中考数学试卷\","
            + "\"Groups\":[{\"Key\":\"一、选择题\",\"Value\":[" + QJ + "]}]}";

    /** Q1 as the question page fetches it: two discussions and one paper it is in. */
    protected void serveQuestion() {
        // CCount 2 is what DCount later reports, and the Report entry is what becomes the
        // related-paper link to R1.
        server.answer("GET", "/math/AppTag/GetQues/" + Q1, 200, "{\"Ques\":" + QJ
                + ",\"FID\":\"\",\"Notes\":\"\",\"CCount\":2,\"Report\":[{\"Title\":\"2020年北京中考\",\"Subject\":20,\"ID\":\"" + R1 + "\"}]}");
    }

    /** The question page of Q1, as a list's ShowQues opens it, with its tool panel built. */
    protected QuesShow question() {
        serveQuestion();
        QuesShow page = open(QuesShow.class, new Intent().putExtra("ques_id", Q1).putExtra("subject_ename", "math"));
        page.onWindowFocusChanged(true);  // the window focus a device gives; the page builds its tools then
        return page;
    }

    protected static WebView questionWeb(QuesShow page) {
        // The pager's first child is the question's WebView; the cast fails if the pager holds
        // anything else there.
        return (WebView) ((ViewPager) page.findViewById(R.id.view_pager)).getChildAt(0);
    }

    /** Opens the field's choice dialog and taps the row that shows text. */
    protected static void pick(View field, String text) {
        field.performClick();
        // Rows are built from the adapter instead of the list's drawn children, so rows outside
        // the window are reached too.
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.exam_question_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (Screen.click(rows.getAdapter().getView(i, null, rows), text)) {
                Screen.settle(300);
                return;
            }
        }
        // Reached only when no row's view shows the text.
        throw new AssertionError("no row " + text);
    }

    /** The screen started for a result, left in the queue for returnTo. */
    protected static Intent forResult(Activity screen) {
        // Peeking leaves the entry in the queue, which returnTo relies on; it gives null when
        // nothing was started for a result.
        ShadowActivity.IntentForResult started = shadowOf(screen).peekNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    /** Hands what the finished child set as its result to the screen that started it. */
    protected static void returnTo(Activity parent, Activity child) {
        // Takes the oldest for-result entry, so the child must be the first screen still queued
        // for this parent.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Screen.settle(300);
    }

    /** Picks a school stage on a screen with a tab per subject. */
    protected static void stage(Activity screen, String name) {
        if (!Screen.click(screen.getWindow().getDecorView(), name)) throw new AssertionError("no stage " + name);
        Screen.settle(500);
    }

    /** The fragment at a tab of a subject pager. */
    protected static Fragment tab(Activity screen, int pagerId, int position) {
        // Gives whatever the adapter's getItem returns for the position; NotesTest uses it as the
        // tab's fragment and reads its view.
        return ((FragmentPagerAdapter) ((ViewPager) screen.findViewById(pagerId)).getAdapter()).getItem(position);
    }

    protected static void network(Activity screen, boolean up) {
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Up sets a connected Wi-Fi network; down sets a null active network, which is how the
        // platform reports no connection.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
