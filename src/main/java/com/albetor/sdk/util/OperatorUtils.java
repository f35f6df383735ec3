package com.albetor.sdk.util;

import android.text.TextUtils;

public final class OperatorUtils {
    private OperatorUtils() {
    }

    /**
     * Maps an operator code (MCC + MNC, e.g. "46001") to the operator type 0, 1 or 2 used by the
     * speed and latency tables; -1 when the code is empty or not one of the three.
     */
    public static int getOperatorType(String operator) {
        if (TextUtils.isEmpty(operator) || operator.length() < 5 || !operator.startsWith("460")) {
            return -1;
        }
        String mnc = operator.substring(3);
        switch (mnc) {
            case "00":
            case "02":
            case "04":
            case "07":
            case "08":
                return 0;
            case "01":
            case "06":
            case "09":
                return 1;
            case "03":
            case "05":
            case "11":
                return 2;
            default:
                return -1;
        }
    }
}
