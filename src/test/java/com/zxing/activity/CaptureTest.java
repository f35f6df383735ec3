/*
 * Drives the QR scan screen with fake camera frames and follows the decoded text into the result
 * screen. It gets the activity to open a camera by reporting the preview surface as created. It
 * then feeds a blank frame and a frame holding a ZXing-built QR code, and checks that only the
 * second one starts ResultActivity. Finally it checks that ResultActivity offers open and copy
 * actions on that text. The frame helper builds the NV21 bytes the preview callback delivers.
 */
package com.zxing.activity;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.text.ClipboardManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

import zennelix.app.bill.AppEntity;
import zennelix.app.start.Screen;
import zennelix.app.ystudy.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 68: the floating menu's QR scan reads the camera's preview frames and shows the code it finds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class CaptureTest {
    private static final String LINK = "https://example.com/app";

    @Test
    public void framesAreReadUntilOneHoldsACodeWhoseTextIsShownToOpenAndCopy() throws Exception {
        // Without the permission and a registered camera, the shadow Camera has nothing to open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Intent fromMenu = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, fromMenu).setup().get();
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.capture_preview);
        // Robolectric never creates the preview surface by itself, so every registered callback is
        // told the surface was created. That is what makes the activity open the camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The camera instance is read by reflection from the private field camera, because the
        // shadow's preview callback must be invoked on that instance.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan);
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A frame with no code must start nothing; this is checked after letting pending work run
        // for 500 ms.
        shadowOf(camera).invokePreviewCallback(frame(size, null));
        Screen.settle(500);
        assertNull(shadowOf(scan).getNextStartedActivity());
        shadowOf(camera).invokePreviewCallback(frame(size, LINK));
        Intent found = null;
        // The decoded result arrives later, so the started activity is polled up to 100 times, 50
        // ms apart.
        for (int i = 0; i < 100 && found == null; i++) {
            Screen.settle(50);
            found = shadowOf(scan).getNextStartedActivity();
        }
        assertEquals(LINK, found.getStringExtra("result"));
        // After a result, the scan screen finishes and releases the camera.
        assertTrue(scan.isFinishing());
        assertTrue(shadowOf(camera).isReleased());

        // The intent the scan screen started is reused to build the result screen directly.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, found).setup().get();
        assertTrue(Screen.texts(result).containsAll(Arrays.asList("扫描结果", LINK, "分享", "复制", "打开")));
        result.findViewById(R.id.barcode_result_open).performClick();
        Intent opened = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(LINK, opened.getDataString());
        result.findViewById(R.id.barcode_result_copy).performClick();
        // The copy button must leave the text in the system clipboard.
        assertEquals(LINK, ((ClipboardManager) result.getSystemService(ClipboardManager.class)).getText().toString());
    }

    /** A preview frame (NV21) of a white page, with a QR code of text in its corner unless text is null. */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // NV21 is a full-size luma plane followed by a half-size plane of interleaved chroma, so
        // the length is width·height·3/2. For 640×480 that is 460800 bytes, 307200 of them luma.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 128, the neutral chroma value, so the image has no colour. The luma
        // plane is then set to 255, which is white.
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
        if (text != null) {
            // The code is a square as large as the shorter side, drawn in the top-left corner. For
            // 640×480 it is a 480×480 square.
            int side = Math.min(size.width, size.height);
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        // Dark modules set luma to 0. Row y of the luma plane starts at y·width,
                        // so the square stays aligned even when width exceeds side.
                        nv21[y * size.width + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }
}
