/*
 * Asks the user to solve an image challenge that resets a limit identified by the VLT value. On
 * create it reads VLT and closes itself if the value is below 1; otherwise it fetches the
 * challenge image. The VLK response header of that fetch supplies the key that must go with the
 * answer. Submitting posts the key and the typed answer: success finishes the activity, and any
 * failure fetches a new image and clears the input. key is shared state: GetPic empties it before
 * each fetch, and while it is empty, submit refetches instead of posting.
 */
package zennelix.app.ystudy;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.SuccMsg;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;

public class AddEnergy extends ActivityBase implements
        View.OnClickListener {

    /**
     * Limit type sent as the t query parameter on both requests; values below 1 close the
     * activity.
     */
    int vlt = 0;
    /**
     * Challenge key taken from the VLK response header; empty until an image fetch succeeds.
     */
    String key = "";
    ImageView vcPic = null;
    EditText vcInput = null;
    Button gosubmit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_energy);
        // A missing VLT defaults to 0, which closes the activity.
        vlt = pdata.getInt("VLT", 0);
        if (vlt < 1) {
            finish();
        } else {
            findviews();
        }
    }

    void findviews() {
        findTitleView(this, (LinearLayout) findViewById(R.id.addEnergy_title), true);
        titleLeft.setOnClickListener(this);

        vcPic = (ImageView) findViewById(R.id.addEnergy_vcodeShow);
        vcInput = (EditText) findViewById(R.id.addEnergy_vcodeInput);
        gosubmit = (Button) findViewById(R.id.addEnergy_submitS);
        gosubmit.setOnClickListener(this);
        titleMiddle.setText("访问验证");

        GetPic();
    }

    void GetPic() {
        Loading("", "请稍候", true);
        WebClient.Get("https://api.quizapp.example/AppTag/CaptchaLimit?t=" + vlt, new WebClientAction<Bitmap>() {
            @Override
            public Bitmap onStart(WebClient http) {
                // Cleared first so that a failed fetch leaves no stale key from an earlier image.
                key = "";
                Bitmap rv = null;
                try {
                    Helper.RequestAuz(http);
                    rv = http.Download2Bitmap(AddEnergy.this);
                    if (http.Headers.containsKey("VLK")) {
                        key = http.Headers.get("VLK");
                    }
                } catch (Exception e) {
                    LogHelper.Debug("获取VL验证码", e);
                }
                return rv;
            }

            @Override
            public void onFinish(Bitmap value) {
                LoadingDismiss();
                // Both the image and the key are required. If either is missing, the fetch counts
                // as failed and the previous image stays shown.
                if (value == null || key.length() < 1) {
                    ShowToast("验证码获取失败，请刷新重试");
                } else {
                    try {
                        vcPic.setImageBitmap(value);
                    } catch (Exception e) {
                        LogHelper.Debug("获取VL验证码", e);
                    }
                }
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.titleL:
                finish();
                break;
            case R.id.addEnergy_submitS:
                // Declared final because the anonymous request callback below captures it.
                final String value = vcInput.getText().toString().trim();
                // Without a key the image is fetched again, instead of submitting an answer that
                // has no key to go with it.
                if (key.length() < 1) {
                    GetPic();
                } else if (value.length() < 1) {
                    ShowToast("请输入有效的计算结果");
                } else {
                    // Disabled to block duplicate submissions; onFinish enables it again.
                    gosubmit.setEnabled(false);
                    Loading("", "请稍候", true);
                    WebClient.Post("https://api.quizapp.example/AppTag/ResetLimit?t=" + vlt, new WebClientAction<String>() {
                        @Override
                        public String onStart(WebClient http) {
                            String rv = "";
                            try {
                                http.SetParams.put("k", key);
                                http.SetParams.put("v", value);
                                Helper.RequestAuz(http);
                                rv = http.Download2String();
                            } catch (Exception e) {
                                // On failure the still-empty rv is passed on to onFinish.
                                LogHelper.Debug("VL验证码校验", e, new String[]{rv});
                            }
                            return rv;
                        }

                        @Override
                        public void onFinish(String value) {
                            LoadingDismiss();
                            gosubmit.setEnabled(true);

                            // Any Succ other than 1 counts as failure: a fresh image and key are
                            // fetched and the input is cleared.
                            SuccMsg rv = SuccMsg.CreateFromJson(value, "计算结果输入错误");
                            if (rv.Succ == 1) {
                                finish();
                            } else {
                                GetPic();
                                vcInput.setText("");
                                // A non-null Exception gets a generic toast; otherwise the
                                // server's Msg is shown.
                                if (rv.Exception != null) {
                                    ShowToast("系统异常请您刷新重试");
                                } else {
                                    if (rv.Succ != 1) {
                                        ShowToast(rv.Msg);
                                    }
                                }
                            }
                        }
                    });
                }
                break;
        }
    }

}
