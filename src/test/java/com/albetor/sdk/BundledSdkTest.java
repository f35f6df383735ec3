/*
 * Robolectric tests that call the bundled network SDK against a local StubServer, covering a
 * network diagnosis, the error event log, and the HTTP and WebView wrappers. Each test gets a
 * fresh server in up(), and down() clears the report URL property so the event log never posts to
 * another test's server. Results that arrive on other threads are waited for, either through a
 * queue or by polling the server's recorded requests.
 */
package com.albetor.sdk;

import android.webkit.WebView;

import com.albetor.sdk.cache.EventMonitor;
import com.albetor.sdk.data.NetInfo;
import com.albetor.sdk.diagnosis.NetDiagnosis;
import com.albetor.sdk.instrumentation.HttpInstrumentation;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.albetor.sdk.proxy.Proxy;
import com.albetor.sdk.proxy.ProxyException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import zennelix.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 72-74: the bundled network SDK, called as the README's example calls it, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class BundledSdkTest {
    private StubServer server;
    private String base;

    @Before
    public void up() throws Exception {
        // Port 0 is passed, and the port actually in use is read back with getPort to build base.
        server = new StubServer(0);
        base = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void down() {
        server.stop();
        // The event-log test points reports at the stub through this property, so it is cleared
        // after every test.
        System.clearProperty("albetor.report.url");
    }

    @Test
    public void aDiagnosisProbesEveryHostAndNodeAndLooksCloserAtTheHostThatFails() throws Exception {
        // Only /ok is answered. /missing is expected to come back 404, which makes the diagnosis
        // unhealthy.
        server.answer("GET", "/ok", 200, "fine");
        NetInfo info = new NetInfo();
        info.requestHosts.add(base + "/ok");
        info.requestHosts.add(base + "/missing");
        info.nodeHosts.add("127.0.0.1:" + server.getPort());
        // The report arrives on a listener callback, so it is handed over through a queue. If it
        // does not come within 60 seconds, poll returns null and the first assert fails with a
        // NullPointerException.
        final BlockingQueue<JSONObject> reports = new LinkedBlockingQueue<JSONObject>();
        new NetDiagnosis(RuntimeEnvironment.getApplication(), new Proxy.NetDiagnosisListener() {
            @Override
            public void onCompleted(JSONObject report) {
                reports.add(report);
            }
        }, info).start();

        JSONObject report = reports.poll(60, TimeUnit.SECONDS);
        assertEquals(200, report.getJSONArray("hosts").getJSONObject(0).getJSONObject("direct").getInt("statusCode"));
        assertEquals(404, report.getJSONArray("hosts").getJSONObject(1).getJSONObject("direct").getInt("statusCode"));
        assertEquals(0, report.getJSONArray("nodes").getJSONObject(0).getInt("lossPercent"));
        assertFalse(report.getBoolean("healthy"));
        assertEquals(base + "/missing", report.getString("failedHost"));
        // The failing host is probed again, and its result is kept under hostDiagnosis.
        assertEquals(404, report.getJSONObject("hostDiagnosis").getJSONObject("direct").getInt("statusCode"));
    }

    @Test
    public void recordedErrorsAreSentOnFlushOncePerEventAndKeptUntilAReportSucceeds() throws Exception {
        // The first report is refused with 500, so the recorded events must survive a failed send.
        server.answer("POST", "/eventlog", 500, "");
        System.setProperty("albetor.report.url", base + "/eventlog");
        EventMonitor monitor = EventMonitor.getInstance();
        monitor.init(RuntimeEnvironment.getApplication());
        // Two identical errors and one ProxyException yield a report of two lines, because the
        // duplicates share the first line.
        monitor.recordError(new IllegalStateException("boom"));
        monitor.recordError(new IllegalStateException("boom"));
        monitor.recordError(new ProxyException(-4, "3gwap"));
        monitor.flush();
        String[] lines = reported(1).split("\n");
        assertEquals(2, lines.length);
        // Each line is tab-separated. The patterns fix its first four fields and leave the rest
        // free.
        assertTrue(lines[0], lines[0].matches("\\d+\t1\t-1\t\"boom\"\t.*"));
        assertTrue(lines[1], lines[1].matches("\\d+\t1\t2\t\"\"\t.*"));

        // Once the server accepts, the next flush resends exactly the lines of the failed report,
        // in the same order, each ending in a newline.
        server.answer("POST", "/eventlog", 200, "");
        monitor.flush();
        assertEquals(lines[0] + "\n" + lines[1] + "\n", reported(2));
    }

    @Test
    public void wrappedLoadsDoWhatTheWrappedCallsDo() throws Exception {
        server.answer("GET", "/logo.png", 200, "PNG");
        // For a 200 answer the wrapper returns the body, as URL.openStream does.
        InputStream in = HttpInstrumentation.openStream(new URL(base + "/logo.png"));
        assertEquals("PNG", new String(in.readAllBytes(), "UTF-8"));
        in.close();
        try {
            // A path with no answer must throw FileNotFoundException, as URL.openStream does for a
            // 404.
            HttpInstrumentation.openStream(new URL(base + "/none.png"));
            fail();
        } catch (FileNotFoundException expected) {
        }

        WebView web = new WebView(RuntimeEnvironment.getApplication());
        WebviewInstrumentation.loadUrl(web, base + "/page.html");
        // Robolectric's WebView shadow records what reached the view, which shows the wrapper
        // passed each call on.
        assertEquals(base + "/page.html", shadowOf(web).getLastLoadedUrl());
        WebviewInstrumentation.loadDataWithBaseURL(web, null, "<p>hi</p>", "text/html", "utf-8", null);
        assertEquals("<p>hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /** The body of the n-th report the server got, once it came. */
    private String reported(int n) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart (about five seconds), because the report may be
        // posted after flush returns.
        for (int i = 0; i < 200; i++) {
            List<StubServer.Request> posts = new ArrayList<StubServer.Request>();
            for (StubServer.Request r : server.requests()) {
                // Only posts to the event-log path are counted. n is 1-based.
                if (r.path.equals("/eventlog")) {
                    posts.add(r);
                }
            }
            if (posts.size() >= n) {
                return posts.get(n - 1).bodyText();
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no report " + n);
    }
}
