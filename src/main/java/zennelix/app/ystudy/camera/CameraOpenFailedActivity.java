/*
 * Builds the camera-failure screen. The title's left button closes it. The settings button tries
 * three steps in order: the system page for this app, then the general settings screen, and a
 * toast when neither can be started.
 */
package zennelix.app.ystudy.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

/**
 * Shown when the camera could not be opened: explains the likely causes and leads to this app's
 * page in the system settings, where the camera permission is granted.
 */
public class CameraOpenFailedActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_open_failed);

        // findTitleView fills titleMiddle and titleLeft from the given layout, so it must run
        // before the two lines that use them.
        findTitleView(this, (LinearLayout) findViewById(R.id.camera_open_failed_title), true);
        titleMiddle.setText("无法拍照");
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        // The layout must contain this button; the cast expects a Button.
        Button setting = (Button) findViewById(R.id.camera_open_failed_setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                openSettings();
            }
        });
    }

    private void openSettings() {
        try {
            // ACTION_APPLICATION_DETAILS_SETTINGS needs a "package:" URI naming the app, built
            // here from this app's own package name.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception ex) {
            // Some systems have no per-app page; the general settings screen is the fallback.
            try {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            } catch (Exception e) {
                // Reached only when even the general settings screen cannot start. The toast asks
                // the user to allow camera use in the system settings.
                ShowToast("请在系统设置中允许本应用使用相机");
            }
        }
    }
}
