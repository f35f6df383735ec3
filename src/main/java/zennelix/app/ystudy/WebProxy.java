/*
 * Handles a link opened from outside the app by splitting its query into lower-cased keys with
 * URL-decoded values. For type QuesShow or ReportShow, it copies the id and subject into a bundle
 * and opens Welcome with the target class name under "proxy". Without a type it closes at once;
 * any other type starts nothing.
 */
package zennelix.app.ystudy;

import android.net.Uri;
import android.os.Bundle;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;

import zennelix.app.bill.Helper;
import zennelix.app.ystudy.login.Login;

public class WebProxy extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_proxy);

        Uri uri = getIntent().getData();
        HashMap<String, String> nvlist = new HashMap<String, String>();
        String[] ss = uri.getQuery().split("&");
        for (String s : ss) {
            String[] args = s.split("=");
            // Pairs without exactly one value are dropped: "a=b=c", "a=" and a bare "flag" are all
            // ignored. A later duplicate key overwrites an earlier one.
            if (args != null && args.length == 2) {
                String key = args[0].trim().toLowerCase(Locale.ENGLISH);
                String val;
                try {
                    // A value that fails to decode is kept as it was.
                    val = URLDecoder.decode(args[1], "utf-8");
                } catch (Exception e) {
                    val = args[1];
                }
                nvlist.put(key, val);
            }
        }
        if (!nvlist.containsKey("type")) {
            finish();
            return;
        }
        if (!Helper.DNLogin()) {
            ShowLongToast("亲亲，登录后才能查看哦");
            SwitchView(Login.class);
        }
        edata = new Bundle();
        String type = nvlist.get("type");
        if (type.equalsIgnoreCase("QuesShow")) {
            edata.putString("proxy", "zennelix.app.ystudy.QuesShow");
            putString(edata, "ques_id", nvlist, "id");
            putString(edata, "subject_ename", nvlist, "subject");
            SwitchView(Welcome.class, edata);
            finish();
        } else if (type.equalsIgnoreCase("ReportShow")) {
            edata.putString("proxy", "zennelix.app.ystudy.reportfilter.ReportShow");
            putString(edata, "id", nvlist, "id");
            // Integer.parseInt throws NumberFormatException on a non-numeric subject.
            putInt(edata, "sid", nvlist, "subject");
            SwitchView(Welcome.class, edata);
            finish();
        }
    }

    /**
     * Copies only keys that are present, so a missing parameter leaves the bundle key absent.
     */
    void putString(Bundle bundle, String bkey, HashMap<String, String> nvlist, String key) {
        if (nvlist.containsKey(key))
            bundle.putString(bkey, nvlist.get(key));
    }

    void putInt(Bundle bundle, String bkey, HashMap<String, String> nvlist, String key) {
        if (nvlist.containsKey(key))
            bundle.putInt(bkey, Integer.parseInt(nvlist.get(key)));
    }
}
