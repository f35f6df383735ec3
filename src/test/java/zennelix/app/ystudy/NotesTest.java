/*
 * Follows a note on question Q1 from the question page, through the notes editor and back, and
 * then into the bag's note list and its delete. Each step first registers the server answer it
 * will fetch, then checks the request the app sent through lastRequest and what the screens show.
 * A picture tag in the stored body is kept out of the edit box but appended again on submit. The
 * note id is saved in the local trace table under Q1.
 */
package zennelix.app.ystudy;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import zennelix.app.bill.AppEntity;
import zennelix.app.datebase.DTraces;
import zennelix.app.entity.Traces;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.user.MyNoteActivity;
import zennelix.app.ystudy.user.MyNoteFragment;
import zennelix.app.ystudy.user.PCenterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 33: a note on a question, shown back on the question and listed, per subject, in the bag's notes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class NotesTest extends QuesScreens {

    @Test
    public void aNoteKeepsItsPictureReachesTheQuestionAndIsListedAndDeletedInMyNotes() throws Exception {
        QuesShow page = question();
        // ENotes starts the editor for a result; forResult only peeks at it, which leaves the
        // entry queued for returnTo to deliver the editor's result later.
        page.ENotes();
        server.answer("GET", "/AppTag/NotesGet", 200, "{\"ID\":\"n1\",\"Body\":\"旧笔记<pic>http://img.example/n.png</pic>\"}");
        NotesQues notes = follow(forResult(page));
        // rq=1, then the question id and the subject name that the page was opened with.
        assertEquals("rq=1&rqid=" + Q1 + "&s=math", server.lastRequest("/AppTag/NotesGet").rawQuery);
        EditText box = notes.findViewById(R.id.notesques_content);
        // The stored body holds text plus a picture tag; the box shows only the text part.
        assertEquals("旧笔记", box.getText().toString());
        box.setText("负数小于零");
        server.answer("POST", "/AppTag/NotesAdd", 200, "{\"Succ\":1,\"NID\":\"n1\",\"Body\":\"负数小于零<img src='http://img.example/n.png'>\"}");
        tap(notes, "提交");
        // Sent as form field b: the typed text followed by the picture tag carried over from the
        // old body.
        assertEquals("负数小于零<pic>http://img.example/n.png</pic>", server.lastRequest("/AppTag/NotesAdd").form.get("b"));
        returnTo(page, notes);
        // The returned body's img tag comes back onto the question with a ViewQuesPic click
        // handler added.
        assertTrue(page.Notes().startsWith("负数小于零<img onclick=\"ViewQuesPic(arguments,this)\""));
        assertEquals("n1", new DTraces(7).Get(Q1, Traces.Type_Ques).TNotes);

        server.answer("GET", "/AppTag/NotesList", 200, "{\"PC\":1,\"List\":[{\"ID\":\"n1\",\"Subject\":20,\"FKey\":\"" + Q1
                + "\",\"Body\":\"负数小于零\",\"MDate\":\"2020-01-02 10:00:00\",\"Ques\":" + QJ + "}]}");
        // The note item of the personal centre starts MyNoteActivity, which fetches NotesList,
        // answered above with Q1's full question JSON.
        MyNoteActivity mine = follow(tap(open(PCenterActivity.class, null), R.id.pcenter_item1_note));
        stage(mine, "初中");
        // Tab 0 of the subject pager is the one holding subject 20, the maths note shown here.
        MyNoteFragment maths = (MyNoteFragment) tab(mine, R.id.video_download_pager, 0);
        String html = html((WebView) maths.getView().findViewById(R.id.my_note_webview));
        assertTrue(html.contains("负数小于零") && html.contains("下列各数中，负数是"));

        server.answer("GET", "/AppTag/NotesRemove", 200, "{\"Succ\":1}");
        maths.Delete("n1", "2");
        // Delete only asks for confirmation; the remove request is sent after the positive button
        // is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.settle(1000);
        assertEquals("id=n1", server.lastRequest("/AppTag/NotesRemove").rawQuery);
        // With its only note removed, the subject shows its empty-list message.
        assertTrue(Screen.texts(mine).contains("该科目下还没有笔记哦~"));
    }
}
