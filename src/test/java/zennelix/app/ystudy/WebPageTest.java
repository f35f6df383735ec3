package zennelix.app.ystudy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.reportfilter.ReportShow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 51: web pages, from the left menu and from a ystudy://proxy link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class, qualifiers = "w360dp-h1400dp")
public class WebPageTest extends StudyScreens {

    @Test
    public void theTipsRowShowsTheSitesPageUnderItsName() throws Exception {
        HomeActivity home = open(HomeActivity.class, new Intent().putExtra("isRunning", true));
        HtmlShow page = follow(tap(home, "实用小技巧"));
        assertTrue(Screen.texts(page).contains("实用小技巧"));
        assertEquals(Helper.WapDomain + "Skill", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aProxyLinkOpensThePaperItNamesThroughTheStart() throws Exception {
        Activity proxy = open(WebProxy.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ystudy://proxy?type=ReportShow&id=r-1&subject=20")));
        assertTrue(proxy.isFinishing());
        Activity welcome = follow(started(proxy));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity home = follow(shadowOf(welcome).getNextStartedActivity());
        Intent paper = shadowOf(home).getNextStartedActivity();
        assertStarted(ReportShow.class, paper);
        assertEquals("r-1", paper.getStringExtra("id"));
        assertEquals(20, paper.getIntExtra("sid", 0));
    }
}
