package zennelix.app.ystudy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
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

/** Job 51: web pages, from the home banner, the left menu and a ystudy://proxy link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class, qualifiers = "w360dp-h1400dp")
public class WebPageTest extends StudyScreens {

    @Test
    public void theHomeBannerShowsTheServersAdsAndATapOpensTheAdsScreen() throws Exception {
        // The first ad's `Action` names the web page screen with a `url` parameter followed by
        // `&flag`; the second is a plain link. Only the first ad is shown and clicked in this
        // test.
        server.answer("POST", "/ad/GetByPosition", 200, "[{\"ID\":\"a1\",\"Title\":\"暑期课程\",\"Picture\":\"http://127.0.0.1/ad1.png\","
                + "\"Action\":\"zennelix.app.ystudy.HtmlShow?url=http://www.studyapp.example/summer&flag\"},"
                + "{\"ID\":\"a2\",\"Title\":\"新版上线\",\"Picture\":\"http://127.0.0.1/ad2.png\",\"Action\":\"http://www.studyapp.example/new\"}]");
        server.answer("POST", "/ad/ActionLogShow", 200, "1");
        server.answer("POST", "/ad/ActionLogClick", 200, "1");
        HomeActivity home = open(HomeActivity.class, new Intent().putExtra("isRunning", true));
        ViewPager banner = (ViewPager) home.findViewById(R.id.home_banner).findViewById(R.id.viewPager);
        assertTrue(banner.isShown());
        assertEquals(2, banner.getAdapter().getCount());
        // Showing the first ad sends its id, a1, to the show log.
        assertEquals("a1", server.lastRequest("/ad/ActionLogShow").query.get("id"));

        // Clicks the page of the banner that is showing, which is the first ad.
        banner.getChildAt(banner.getCurrentItem()).performClick();
        HtmlShow page = follow(started(home));
        assertTrue(Screen.texts(page).contains("暑期课程"));
        // The loaded URL is the `url` parameter with the trailing `&flag` removed, and the title
        // above comes from the ad's `Title`.
        assertEquals("http://www.studyapp.example/summer", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("a1", server.lastRequest("/ad/ActionLogClick").query.get("id"));
    }

    @Test
    public void theTipsRowShowsTheSitesPageUnderItsName() throws Exception {
        HomeActivity home = open(HomeActivity.class, new Intent().putExtra("isRunning", true));
        HtmlShow page = follow(tap(home, "实用小技巧"));
        assertTrue(Screen.texts(page).contains("实用小技巧"));
        // The tips page is the site's `WapDomain` with "Skill" appended.
        assertEquals(Helper.WapDomain + "Skill", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aProxyLinkOpensThePaperItNamesThroughTheStart() throws Exception {
        // The link names the report screen as its type and carries `id` and `subject` as query
        // parameters.
        Activity proxy = open(WebProxy.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ystudy://proxy?type=ReportShow&id=r-1&subject=20")));
        // The proxy finishes at once and hands the link on to the start screens.
        assertTrue(proxy.isFinishing());
        Activity welcome = follow(started(proxy));
        // Runs the main looper for 3 seconds so the welcome screen's delayed step can start home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity home = follow(shadowOf(welcome).getNextStartedActivity());
        Intent paper = shadowOf(home).getNextStartedActivity();
        assertStarted(ReportShow.class, paper);
        assertEquals("r-1", paper.getStringExtra("id"));
        // The `subject` query parameter arrives as the int extra `sid`; a missing extra would read
        // as the default 0.
        assertEquals(20, paper.getIntExtra("sid", 0));
    }
}
