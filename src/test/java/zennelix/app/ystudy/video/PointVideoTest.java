/*
 * Checks knowledge-point pages: browsing the point tree to a point, playing its video from a URL
 * the server hands back, moving to practice and to the next point, and keeping a point and its
 * video for offline use. serveVideo() answers the three requests a point page with a video makes.
 * playing() reads the path the shadow VideoPlayView was given. The second test expects the
 * download under Setting.SP_Video, named from subject, title and video id, and then finds it
 * through the bag.
 */
package zennelix.app.ystudy.video;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.widget.VideoPlayView;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.StudyScreens;
import zennelix.app.ystudy.quesfilter.QuesScanActivity;
import zennelix.app.ystudy.user.PCenterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 47, knowledge-point videos, and job 48, points kept offline and videos downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class, qualifiers = "w360dp-h1400dp")
public class PointVideoTest extends StudyScreens {
    /**
     * Point P1.1.1 of subject 20 with a single video v1. Its name and video title are the texts
     * the page and the bag show.
     */
    static final String POINT = "{\"No\":\"P1.1.1\",\"Subject\":20,\"Name\":\"正数和负数\",\"Desc\":\"大于0的数叫正数\",\"Videos\":[{\"VideoId\":\"v1\",\"VideoTitle\":\"正数和负数讲解\"}]}";

    private void serveVideo() {
        server.answer("GET", "/v1/math/Point/getPoint", 200, POINT);
        // The play URL points back at this server's own port, so the same server also serves the
        // file under /files.
        server.answer("GET", "/AppTag/PointVideoPlay/v1", 200, "{\"S\":1,\"Msg\":\"http://127.0.0.1:" + server.getPort() + "/files/v1.mp4\"}");
        // 4096 zero bytes, the length the downloaded file must end with.
        server.answer("GET", "/files/v1.mp4", 200, new byte[4096]);
    }

    private static String playing(Activity point) {
        return shadowOf((VideoPlayView) point.findViewById(R.id.video_paly_view)).getVideoPath();
    }

    @Test
    public void aPointOfTheTreeShowsItsVideoAndLeadsOn() throws Exception {
        server.answer("GET", "/v1/math/point", 200, "[{\"No\":\"P1\",\"Name\":\"数与式\",\"Children\":[{\"No\":\"P1.1\",\"Name\":\"有理数\",\"Children\":["
                + "{\"No\":\"P1.1.1\",\"Name\":\"正数和负数\",\"Children\":[]},{\"No\":\"P1.1.2\",\"Name\":\"数轴\",\"Children\":[]}]}]}]");
        serveVideo();
        HomeActivity home = open(HomeActivity.class, new Intent().putExtra("isRunning", true));
        Activity points = follow(tap(follow(tap(home, "考点视频")), "初中数学"));
        tap(points, "数与式");
        tap(points, "有理数");
        // Tapping a leaf passes its own number and its sibling's, joined by a semicolon. That list
        // is what lets the next button later move to P1.1.2.
        Intent opened = tap(points, "正数和负数");
        assertEquals("P1.1.1;P1.1.2", opened.getStringExtra("no"));
        TPointActivity point = follow(opened);
        assertEquals("P1.1.1", server.lastRequest("/v1/math/Point/getPoint").query.get("no"));
        assertTrue(Screen.texts(point).containsAll(java.util.Arrays.asList("正数和负数", "正数和负数讲解")));

        tap(point, R.id.video_play);
        // Play asks for confirmation in a dialog, and the player gets its path only after 播放 is
        // tapped.
        tapDialog(point, "播放");
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/v1.mp4", playing(point));

        Intent practise = tap(point, R.id.ques_point_exam);
        assertStarted(QuesScanActivity.class, practise);
        // The practice intent carries a JSON filter in where, with the point's number as p3.
        assertEquals("P1.1.1", new JSONObject(practise.getStringExtra("where")).getString("p3"));
        assertEquals("P1.1.2", tap(point, R.id.ques_point_next).getStringExtra("no"));
    }

    @Test
    public void aPointKeptOfflineAndItsDownloadedVideoAreInTheBag() throws Exception {
        serveVideo();
        TPointActivity point = open(TPointActivity.class, new Intent().putExtra("no", "P1.1.1").putExtra("s", "math"));
        tap(point, R.id.ques_point_offline);
        assertEquals("已离线", ((TextView) point.findViewById(R.id.ques_point_offline)).getText().toString());
        tap(point, R.id.point_video_download);
        Screen.settle(1000);
        File video = new File(AppEntity.getInstance().Setting.SP_Video, "math\u3ab2正数和负数讲解\u3ab2v1.mp4");
        assertEquals(4096, video.length());

        // The bag lists kept points and downloaded videos separately. A point opens by its number,
        // a video by its file URI.
        Activity bag = open(PCenterActivity.class, new Intent());
        Activity offline = follow(tap(bag, "考点离线"));
        assertEquals("P1.1.1", tap(offline, "正数和负数").getStringExtra("no"));
        Activity downloads = follow(tap(bag, "考点视频"));
        Intent watch = tap(downloads, "正数和负数讲解");
        assertEquals(uri(video), watch.getData().toString());

        // the point's page now finds the download: its button deletes it and play uses it
        TPointActivity again = open(TPointActivity.class, new Intent().putExtra("no", "P1.1.1").putExtra("s", "math"));
        assertEquals("删除", ((TextView) again.findViewById(R.id.point_video_download)).getText().toString());
        tap(again, R.id.video_play);
        assertEquals(uri(video), playing(again));
    }

    private static String uri(File file) {
        return "file://" + file.getAbsolutePath();
    }
}
