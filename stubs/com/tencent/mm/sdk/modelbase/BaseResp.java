// Stand-in for the WeChat SDK (not served by any registry): the WeChat client's answer.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;

    /**
     * The SDK's ErrCode has more codes, such as ERR_AUTH_DENIED.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }
}
