/*
 * Shows the user's promotion code and lets the user share a campaign page to QQ or WeChat. On
 * create it puts the user ID in the code field and starts RequestTask, which fetches the title,
 * message, link and logo. The share panel uses those four fields and skips a share until all four
 * are non-empty. The back key closes an open share panel before it can leave the screen. Activity
 * results are passed on to UMShareAPI so the sharing SDK gets the replies from the platform apps.
 */
package zennelix.app.ystudy.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.widget.ShareView;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONObject;

/**
 * 推广界面
 */
public class SpreadActivity extends ActivityBase {
    private TitleView titleView;
    private TextView spreada_code;

    private ShareView shareView;

    private String title;
    private String content;
    private String link;
    private String logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spreada);
        /**
         * 滑动返回,首先在 setContentView 后面添加以下代码:
         */
        Slidr.attach(this);

        titleView = (TitleView) findViewById(R.id.spreada_title_view);
        titleView.setTitleText("活动详情");

        setSupportActionBar(titleView);
        titleView.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        spreada_code = (TextView) findViewById(R.id.spreada_code);
        // The promotion code shown is the logged-in user's ID as text.
        spreada_code.setText(global.User.UserID+"");

        shareView = new ShareView(SpreadActivity.this);
        // Both branches build the same share and differ only in platform. Before the request
        // returns, or if it fails, the fields are still empty and a tap does nothing.
        shareView.setShareClickListener(new ShareView.ShareClickListener() {
            @Override
            public void shareClick(ShareView.ShareEnum shareType) {
                switch (shareType) {
                    case QQ:
                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(link) && !TextUtils.isEmpty(logo)) {
                            new ShareAction(SpreadActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                                    .withText(content)
                                    .withTitle(title)
                                    .withMedia(new UMImage(SpreadActivity.this, logo))
                                    .withTargetUrl(link)
                                    .share();
                        }
                        break;
                    case WEIXIN:
                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(link) && !TextUtils.isEmpty(logo)) {
                            new ShareAction(SpreadActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                                    .withText(content)
                                    .withTitle(title)
                                    .withMedia(new UMImage(SpreadActivity.this, logo))
                                    .withTargetUrl(link)
                                    .share();
                        }
                        break;
                }
            }
        });

        Button spread_ok = (Button) findViewById(R.id.spread_ok);
        spread_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The button only opens the panel; the share itself starts from the panel's click
                // listener.
                shareView.show();
            }
        });

        RequestTask task = new RequestTask();
        task.execute();
    }

    /**
     * Loads the share data off the main thread, then fills the fields on the main thread in
     * onPostExecute.
     */
    class RequestTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Stays empty if the request throws, so onPostExecute fails to parse it and shows the
            // error toast.
            String rv = "";
            try {
                WebClient wc = new WebClient("https://api.studyapp.example/AppTag/GetIFMessage", "get");
                Helper.RequestAuz(wc);

                rv = wc.Download2String();

            } catch (Exception ex) {
                LogHelper.Debug("分享", ex, "返回值" + rv);
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);
                // An S below 1, including a missing key that optInt reads as 0, means the server
                // refused, and its Msg is shown as a toast. The fields are assigned from the reply
                // either way.
                int succ = json.optInt("S");
                content = json.optString("Msg");
                link = json.optString("Link");
                title = json.optString("Title");
                logo = json.optString("Logo");

                if (succ < 1) {
                    ShowToast(content);
                }
            } catch (Exception ex) {
                ShowToast("亲亲！数据加载失败，请刷新重试");
                LogHelper.Debug("分享", ex);
            }
        }
    }

    /**
     * The callbacks are empty, so share results are not acted on.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is consumed only while the panel is showing; otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && shareView != null && shareView.isShow()) {
            shareView.hide();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UMShareAPI so the sharing SDK can handle replies from the
        // platform apps.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
