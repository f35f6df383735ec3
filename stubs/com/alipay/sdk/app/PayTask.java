// Stand-in for the Alipay SDK (not served by any registry): no Alipay client is present, so every
// payment answers "6001" (not paid). Only a test's own call may choose another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String resultStatus = "6001";

    // For tests only: the resultStatus every later pay() answers with (null restores "6001").
    public static void setResultStatusForTest(String status) {
        resultStatus = status == null ? "6001" : status;
    }

    public PayTask(Activity activity) {
    }

    // Answers in the SDK's result format: resultStatus={..};memo={..};result={..}
    public String pay(String orderInfo) {
        String status = resultStatus;
        String memo = "9000".equals(status) ? "" : "支付未完成";
        // orderInfo is never read; Alipay's PayTask runs the payment for the order and reports how
        // it ended.
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
