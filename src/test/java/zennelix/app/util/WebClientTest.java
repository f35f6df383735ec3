/*
 * Checks WebClient against the StubServer inherited from ServerTest, which matches answers by
 * method and path whatever host the URL names. Each test registers an answer, drives a WebClient,
 * then reads back through lastRequest or requests() what the server received, checking the request
 * side (query, form, headers, method) and the response side (body, StatusCode, Headers, Cookies).
 */
package zennelix.app.util;

import zennelix.app.start.ServerTest;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules every request rests on: the host setting, parameters, headers and cookies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class WebClientTest extends ServerTest {

    @Test
    public void getGoesToTheHostSettingWithPathQueryAndParamsKept() throws Exception {
        server.answer("GET", "/math/AppTag/List", 200, "ok");
        // The URL's https scheme, host and port 8443 are all swapped for the host setting, yet its
        // path and own query p=1 survive; SetParams on a GET are added to the query, so the server
        // sees p, k and n, with the integer 5 arriving as the text "5" and the Chinese keyword
        // intact.
        WebClient wc = new WebClient("https://api.somewhere.example:8443/math/AppTag/List?p=1", "GET");
        wc.SetParams.put("k", "二次函数");
        wc.SetParams.put("n", 5);
        assertEquals("ok", wc.Download2String());
        StubServer.Request rq = server.lastRequest("/math/AppTag/List");
        assertEquals("1", rq.query.get("p"));
        assertEquals("二次函数", rq.query.get("k"));
        assertEquals("5", rq.query.get("n"));
    }

    @Test
    public void postSendsFormAndHeadersAndReadsStatusHeadersAndCookies() throws Exception {
        server.answer("POST", "/Profile/Login", 200, "{\"Succ\":1}").header("VLT", "3").cookie("sid=abc; Path=/");
        // The method is given as "Post" and arrives as POST, so its case does not matter.
        WebClient wc = new WebClient("http://user.example/Profile/Login", "Post");
        wc.SetHeaders.put("Token", "t1");
        // A space and an ampersand in the value must be form-encoded for pwd to arrive whole as
        // one field.
        wc.SetParams.put("pwd", "a b&c");
        assertEquals("{\"Succ\":1}", wc.Download2String());
        assertEquals(200, wc.StatusCode);
        assertEquals("3", wc.Headers.get("VLT"));
        // The Set-Cookie value "sid=abc; Path=/" is parsed into a cookie named sid whose value is
        // only abc, without its attributes.
        assertEquals("sid", wc.Cookies.get(0).getName());
        assertEquals("abc", wc.Cookies.get(0).getValue());
        StubServer.Request rq = server.lastRequest("/Profile/Login");
        assertEquals("POST", rq.method);
        assertEquals("a b&c", rq.form.get("pwd"));
        assertEquals("t1", rq.header("Token"));
    }

    @Test
    public void staticGetRunsOnStartInTheBackgroundAndOnFinishOnTheUiThread() {
        server.answer("GET", "/android/update/ystudy.xml", 200, "<update/>");
        final AtomicReference<Thread> started = new AtomicReference<Thread>();
        final AtomicReference<String> finished = new AtomicReference<String>();
        // Get returns at once; onStart runs on another thread and its return value is passed to
        // onFinish on the main looper, and Screen.settle(1000) gives both time to run before the
        // checks.
        WebClient.Get("http://app.example/android/update/ystudy.xml", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                started.set(Thread.currentThread());
                try {
                    return http.Download2String();
                } catch (Exception e) {
                    return "error " + e;
                }
            }

            @Override
            public void onFinish(String result) {
                // A failure here is thrown on the main thread; finished then stays null and the
                // check after settle fails instead.
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                finished.set(result);
            }
        });
        Screen.settle(1000);
        assertNotSame(Looper.getMainLooper().getThread(), started.get());
        assertEquals("<update/>", finished.get());
    }

    @Test
    public void unknownPathGives404Status() throws Exception {
        // No answer is registered for this path, so the server replies 404.
        WebClient wc = new WebClient("http://x.example/none");
        try {
            wc.Download2String();
        } catch (Exception expected) {
            // a failed status may throw; the status is kept either way
        }
        assertEquals(404, wc.StatusCode);
        // Exactly one request proves a failed status is not retried.
        assertTrue(server.requests().size() == 1);
    }
}
