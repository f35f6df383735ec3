package com.albetor.sdk.util;

public final class NetworkTypeUtil {
    private NetworkTypeUtil() {
    }

    /**
     * Maps a network type name (as DeviceInfo.getNetworkType gives it) to 1 WIFI, 2 2G, 3 3G, 4 4G,
     * 0 for anything else.
     */
    public static int getType(String networkType) {
        if (networkType == null) {
            return 0;
        }
        switch (networkType) {
            case "WIFI":
                return 1;
            case "2G":
                return 2;
            case "3G":
                return 3;
            case "4G":
                return 4;
            default:
                return 0;
        }
    }
}
