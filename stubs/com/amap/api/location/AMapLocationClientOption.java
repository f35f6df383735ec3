// Stand-in for the AMap location SDK (com.amap.api.location, not served by any registry): how a client locates.
package com.amap.api.location;

public class AMapLocationClientOption {
    private boolean onceLocation;
    private AMapLocationMode mode = AMapLocationMode.Battery_Saving;

    /**
     * Only Battery_Saving here, while the SDK's mode enum also has Hight_Accuracy and
     * Device_Sensors.
     */
    public enum AMapLocationMode {
        Battery_Saving
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
        return this;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }
}
