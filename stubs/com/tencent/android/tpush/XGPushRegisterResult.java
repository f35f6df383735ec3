// Stand-in for the XG push SDK (com.tencent.android.tpush, not served by any registry): the outcome of registering.
package com.tencent.android.tpush;

/**
 * Has no getToken, unlike the SDK's.
 */
public class XGPushRegisterResult {
    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
