/*
 * Walks through creating a class from my classes. The create screen and the name screen are opened
 * from the requests their parents started for a result, and each result is handed back to its
 * parent. The school is returned by building the picker's result directly instead of opening the
 * school screen. Once created, the new class has to show up in the class list with its number.
 */
package zennelix.app.ystudy.classes;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import zennelix.app.ystudy.R;
import zennelix.app.ystudy.user.userinfo.SchoolActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 53: create a class from my classes, naming it and choosing its school. */
public class ClassCreateTest extends ClassScreens {

    @Test
    public void aNamedClassOfAChosenSchoolIsCreatedAndJoinsMyClasses() {
        // The wildcard gives every other class GET an empty list, so my classes start empty.
        server.answer("GET", "/WeClass/*", 200, "[]");
        server.answer("POST", "/WeClass/NewClass", 200, "{\"S\":1,\"Msg\":{\"ID\":\"c2\",\"No\":1002,\"Name\":\"初一三班\",\"Logo\":\"" + LOGO + "\"}}");
        ClassActivity classes = open(ClassActivity.class, new Intent());
        settle();
        tap(classes, "创建班级");
        ShadowActivity.IntentForResult createRequest = shadowOf(classes).getNextStartedActivityForResult();
        ClassCreateActivity create = open(ClassCreateActivity.class, createRequest.intent);

        tap(create, "创建");
        // With neither a name nor a school chosen, "创建" stops at the school check and shows its
        // toast.
        assertEquals("请选择学校!", toast());

        create.findViewById(R.id.class_create_class_name).performClick();
        ShadowActivity.IntentForResult nameRequest = shadowOf(create).getNextStartedActivityForResult();
        ClassNameActivity name = open(ClassNameActivity.class, nameRequest.intent);
        ((EditText) name.findViewById(R.id.class_name_edit)).setText("初一三班");
        tap(name, "保存");
        // Hands the name screen's result back to the create screen, which is how the typed name
        // reaches it.
        returnTo(create, nameRequest, name);

        create.findViewById(R.id.class_create_shcool_name).performClick();
        ShadowActivity.IntentForResult schoolRequest = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(SchoolActivity.class.getName(), schoolRequest.intent.getComponent().getClassName());
        assertTrue(schoolRequest.intent.hasExtra("returnResult"));
        // The result extras must use exactly the keys the create screen reads, spelled as they
        // stand here.
        shadowOf(create).receiveResult(schoolRequest.intent, Activity.RESULT_OK,
                new Intent().putExtra("schoolNmae", "实验中学").putExtra("schollId", "s9"));
        assertShows(create, "实验中学");

        tap(create, "创建");
        settle();
        // The create request sends only the name and the chosen school id.
        assertEquals("{name=初一三班, sid=s9}", server.lastRequest("/WeClass/NewClass").form.toString());
        // Handing the create screen's result back makes my classes list the new class and the `No`
        // from the server's answer.
        returnTo(classes, createRequest, create);
        assertShows(classes, "初一三班");
        assertShows(classes, "班级号：1002");
    }
}
