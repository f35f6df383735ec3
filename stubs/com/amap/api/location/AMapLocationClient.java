// Stand-in for the AMap location SDK (com.amap.api.location, not served by any registry): there is
// no positioning here; a started client reports the location a caller fed with feedLocation, or
// error 13 (no fix) when none was fed. A once-client reports one result; others also report each
// later feed until stopped.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapLocationClient {
    private static final int ERROR_NO_FIX = 13;
    private static volatile AMapLocation fed;
    private static final List<AMapLocationClient> running = new CopyOnWriteArrayList<AMapLocationClient>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    // Sets where the device is and tells every running client.
    public static void feedLocation(AMapLocation location) {
        fed = location;
        for (AMapLocationClient client : running) {
            client.report();
        }
    }

    /**
     * The context is ignored, while the SDK's client uses it to reach the device's location
     * services.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (!running.contains(this)) running.add(this);
        report();
    }

    public void stopLocation() {
        running.remove(this);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report() {
        final AMapLocation location = fed != null ? fed : new AMapLocation(ERROR_NO_FIX);
        if (option.isOnceLocation()) stopLocation();
        handler.post(new Runnable() {
            @Override
            public void run() {
                AMapLocationListener l = listener;
                if (l != null) l.onLocationChanged(location);
            }
        });
    }
}
