// Stand-in for the WeChat SDK (not served by any registry): no WeChat client is installed, so
// nothing can be paid. Only a test's own call may pretend a client is there and choose its answer.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    // Extra that carries the client's answer to <package>.wxapi.WXPayEntryActivity.
    static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private static boolean installed = false;
    private static int payAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;

    // For tests only: pretends a WeChat client is installed that answers every payment with errCode.
    public static void setInstalledClientForTest(boolean isInstalled, int errCode) {
        installed = isInstalled;
        payAnswer = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored; the SDK uses it to verify the WeChat client's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return installed;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return installed;
        }

        // The client answers by starting the app's WXPayEntryActivity, as the real one does.
        @Override
        public boolean sendReq(BaseReq req) {
            // Every request type is answered with payAnswer; the WeChat client's answer depends on
            // the request and the user.
            if (!installed) {
                return false;
            }
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
            intent.putExtra(EXTRA_ERR_CODE, payAnswer);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only errCode is carried, unlike the SDK's full response.
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }
}
