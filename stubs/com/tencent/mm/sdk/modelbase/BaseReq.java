// Stand-in for the WeChat SDK (not served by any registry): a request to the WeChat client.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
