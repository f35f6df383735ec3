package com.albetor.sdk.util;

public final class CarrierUtil {
    private CarrierUtil() {
    }

    /**
     * Type of the carrier whose network the device is registered on, from its operator code.
     */
    public static int getType(String carrier) {
        return OperatorUtils.getOperatorType(carrier);
    }
}
