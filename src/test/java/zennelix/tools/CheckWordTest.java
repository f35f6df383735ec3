/*
 * Tests English word lookup from the home tools. Typing a prefix lists matching words, tapping one
 * fetches its entry from the dictionary endpoint, the more button shows its examples, and the
 * correction dialog posts a suggestion. Screen.texts reads everything visible, so the assertions
 * pick entries by position or by containment.
 */
package zennelix.tools;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 67: English word lookup from the home screen's tools. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class CheckWordTest extends ToolScreens {

    @Test
    public void typedLettersListTheWordsAPickedOneShowsItsEntryAndExamplesAndACorrectionIsSent() {
        server.answer("GET", "/AppTag/EnglishDict/apple", 200, "{\"Word\":\"apple\",\"VoiceE\":\"ˈæpl\",\"VoiceA\":\"ˈæpəl\","
                + "\"Trans\":[[\"n\",\"苹果\"]],\"Examples\":[[\"An apple a day.\",\"一天一个苹果。\"]]}");
        server.answer("POST", "/AppTag/Suggest", 200, "1");
        CheckWordActivity words = fromHome("单词查询", CheckWordActivity.class);
        ((EditText) words.findViewById(R.id.word_search_searchView)).setText("app");
        Screen.settle(200);
        List<String> listed = Screen.texts(words);
        // The last two texts on screen are the first match and its translation, written as part of
        // speech, a dot, then the meaning.
        assertEquals("apple", listed.get(listed.size() - 2));
        assertEquals("n. 苹果", listed.get(listed.size() - 1));

        shadowOf((ListView) words.findViewById(R.id.wordListview)).performItemClick(0);
        Screen.settle(800);
        List<String> entry = Screen.texts(words);
        // The entry labels the two phonetics 英 and 美 in brackets and ends each translation with a
        // semicolon.
        assertTrue(entry.containsAll(Arrays.asList("纠错", "英 [ˈæpl]", "美 [ˈæpəl]", "n. 苹果;")));
        words.findViewById(R.id.more).performClick();
        Screen.settle(100);
        // An example and its translation share one view, separated by a newline.
        assertTrue(Screen.texts(words).contains("An apple a day.\n一天一个苹果。"));

        assertTrue(Screen.click(words.getWindow().getDecorView(), "纠错"));
        Dialog correction = ShadowDialog.getLatestDialog();
        ((EditText) correction.findViewById(R.id.content_ed)).setText("美音音标有误");
        correction.findViewById(R.id.submit).performClick();
        Screen.settle(800);
        assertEquals("提交成功，感谢你的指正！", ShadowToast.getTextOfLatestToast());
        // The suggestion body b joins the word and the typed text as two labelled lines.
        assertEquals("纠错单词：apple\n纠错内容：美音音标有误", server.lastRequest("/AppTag/Suggest").form.get("b"));
    }
}
