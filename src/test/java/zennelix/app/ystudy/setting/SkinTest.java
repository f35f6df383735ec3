/*
 * Checks that a wallpaper picked on the skin screen, from the online tab or from files on the
 * device, is copied to index_bg.jpg in the wallpaper folder and drawn by the home screen. The
 * screen holds two fragments, local at index 0 and online at index 1, each with a skin_grid
 * GridView. Tiles are found by position, or by the file path behind them where the order is not
 * fixed. The local grid ends with an add tile that leads through a gallery screen and then a crop
 * screen.
 */
package zennelix.app.ystudy.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.HomeActivity;
import zennelix.app.ystudy.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: wallpapers chosen in 个性皮肤 become the home screen's background. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class SkinTest extends SettingScreens {
    /**
     * One online wallpaper; tapping its tile downloads the picture from the Url path /w/Sea.jpg.
     */
    private static final String WALLPAPERS = "[{\"Name\":\"海边\",\"Size\":1200,\"Url\":\"http://img.studyapp.example/w/Sea.jpg\","
            + "\"TUrl\":\"http://img.studyapp.example/w/sea_t.jpg\"}]";

    private static File wallpaper(String name) {
        return new File(AppEntity.getInstance().Setting.SP_Skin_Wallpaper, name);
    }

    private static GridView grid(SkinActivity skins, int tab) {
        // The index follows the fragment manager's list, in which the local tab comes first.
        Fragment fragment = skins.getSupportFragmentManager().getFragments().get(tab);
        return (GridView) fragment.getView().findViewById(R.id.skin_grid);
    }

    private static int position(GridView grid, File file) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Tiles are matched on the absolute path held in their SkinLocalBean.
            if (file.getAbsolutePath().equals(((SkinLocalBean) grid.getAdapter().getItem(i)).path)) {
                return i;
            }
        }
        throw new AssertionError("no tile for " + file);
    }

    @Test
    public void anOnlineWallpaperIsDownloadedOnASecondTryAndShownOnHome() throws Exception {
        server.answer("GET", "/AppTag/Thems_Wallpaper", 200, WALLPAPERS);
        HomeActivity home = home();
        SettingActivity settings = open(menu(home, "设置"));
        SkinActivity skins = open(row(settings, "个性皮肤"));
        tap(skins, "在线壁纸");
        GridView online = grid(skins, 1);
        assertEquals(1, online.getChildCount());

        online.getChildAt(0).performClick(); // the picture is not on the server yet
        Screen.settle(1000);
        // With no answer for the picture, the download fails and the screen stays open, so the tap
        // can be retried.
        assertFalse(skins.isFinishing());
        byte[] picture = jpeg(0xFF2060C0);
        server.answer("GET", "/w/Sea.jpg", 200, picture).header("Content-Type", "image/jpeg");
        online.getChildAt(0).performClick();
        Screen.settle(1000);
        assertEquals("壁纸设置成功", toast());
        assertTrue(skins.isFinishing());
        assertArrayEquals(picture, Files.readAllBytes(wallpaper("index_bg.jpg").toPath()));

        // Pausing and resuming the same home activity makes it load the new background, so no
        // fresh home screen is needed.
        homeController.pause().resume();
        Bitmap shown = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.home_wallpaper)).getDrawable()).getBitmap();
        int pixel = shown.getPixel(5, 5);
        // The tile colour 0xFF2060C0 has blue 0xC0 and red 0x20. JPEG compression shifts pixels
        // slightly, so the check uses margins instead of exact values.
        assertTrue(Color.blue(pixel) > 0xA0 && Color.red(pixel) < 0x40);
    }

    @Test
    public void aLocalWallpaperIsAppliedACroppedOneAddedAndDeletingTheAppliedOneClearsTheBackground() throws Exception {
        byte[] mine = jpeg(0xFF30A050);
        wallpaper("").mkdirs();
        // A file with no extension still counts as a wallpaper and is listed in the local grid.
        Files.write(wallpaper("mine").toPath(), mine);
        SkinActivity skins = open(new Intent(RuntimeEnvironment.getApplication(), SkinActivity.class));
        GridView local = grid(skins, 0);
        assertEquals(2, local.getAdapter().getCount()); // the saved wallpaper and the add tile
        local.getChildAt(0).performClick();
        // Applying a local wallpaper copies it to index_bg.jpg and closes the screen at once, with
        // no download.
        assertTrue(skins.isFinishing());
        assertArrayEquals(mine, Files.readAllBytes(wallpaper("index_bg.jpg").toPath()));

        skins = open(new Intent(RuntimeEnvironment.getApplication(), SkinActivity.class));
        local = grid(skins, 0);
        assertEquals(2, local.getAdapter().getCount()); // index_bg.jpg is not listed
        local.getChildAt(1).performClick(); // add one from the gallery, cropped to 9:16
        Intent gallery = shadowOf(skins).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery result carries only a content URI, and the screen then starts a crop screen
        // with it.
        shadowOf(skins).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(skins).getNextStartedActivity();
        // The crop width is 720, and the crop screen writes to the EXTRA_OUTPUT file, which the
        // test fills with a red JPEG before returning.
        assertEquals(720, crop.getIntExtra("outputX", 0));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), jpeg(0xFFC03030));
        shadowOf(skins).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The cropped file becomes a third tile.
        assertEquals(3, local.getAdapter().getCount());
        // Lets the grid lay out its new children, since getChildAt reads views, not adapter items.
        Screen.settle(0);
        // The grid's order after adding is not pinned, so the tile for mine is looked up by its
        // path.
        local.getChildAt(position(local, wallpaper("mine"))).performLongClick();
        Screen.click(dialog().getWindow().getDecorView(), "确定");
        assertEquals(2, local.getAdapter().getCount());
        assertFalse(wallpaper("mine").exists());
        // Deleting the wallpaper that was applied also deletes index_bg.jpg, which clears the home
        // background.
        assertFalse(wallpaper("index_bg.jpg").exists());
        assertNull(dialog());
    }
}
