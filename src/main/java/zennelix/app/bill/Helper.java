/*
 * Connects the app's shared AppEntity singleton, reached through Global(), to its HTTP API and
 * local storage. Login builds an encrypted credential string and posts it, stores the returned
 * token and cookies on Global().User, then fetches the profile through GetUser. Question, profile
 * and favorite requests pass their WebClient through RequestAuz. RequestAuz falls back to
 * AutoLogin when no token is held, then adds device headers via SetHeadersMore plus Authorization
 * and Cookie. The remaining methods resolve per-user and cache paths under Global().Setting,
 * download question images, save questions offline and start favorite removal, reporting outcomes
 * through IActionListener codes.
 */
package zennelix.app.bill;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import zennelix.app.datebase.DQues;
import zennelix.app.datebase.DTraces;
import zennelix.app.entity.KeyValue;
import zennelix.app.entity.Ques;
import zennelix.app.entity.SubjectBase;
import zennelix.app.entity.SuccMsg;
import zennelix.app.entity.Traces;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.DateHelper;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.FileHelper;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.RQFavoriteActivity;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/**
 * Holds no instance state; Version, VersionName and FINGERPRINT act as lazily filled caches shared
 * by every call to SetHeadersMore.
 */
public class Helper {
    public static final String AdvertXML = "http://app.quizhost.example/advert.xml";
    public static final String ApiDomain = "http://api.quizhost.example/";
    public static final String ApiUrl = ApiDomain + "v1/";
    private static final String LoginUrl = "https://api.quizhost.example/Profile/Login?id=";
    public static final String WapDomain = "http://m.quizhost.example/";
    public static final String AssetsFilePath = "file:///android_asset/";
    /**
     * Separator placed between the partner id, password, device id and account when building the
     * login string, in that order, in both Login and AutoLogin.
     */
    public static final String LGJoinChar = "#@@#";
    /**
     * 服务请求电话
     */
    public static final String ServiceCall = "400-000-0000";
    /**
     * -1 means not yet read; SetHeadersMore fills it on first use and reuses it after that, and
     * VersionName and FINGERPRINT use the empty string the same way.
     */
    static int Version = -1;
    static String VersionName = "";
    static String FINGERPRINT = "";
    public static final String XunfeiID = "YOUR_XUNFEI_APP_ID";
    /**
     * First segment of every login string built by Login and AutoLogin.
     */
    public static final String Partner = "88888888-8888-8888-8888-888888888888";

    /**
     * Every helper here reads and writes user, setting and habit state through this singleton, so
     * a change made by one method is seen by the next.
     */
    public static AppEntity Global() {
        return AppEntity.getInstance();
    }

    /**
     * 登录
     *
     * @param un 账号
     * @param pw 口令
     * @return SuccMsg Msg:登录时返回Token
     */
    public static SuccMsg Login(String un, String pw) {
        // Succ 1 means both the login post and the follow-up profile fetch worked. Succ 0 after a
        // server success means GetUser failed and the session was cleared again. Succ -1 carries
        // the exception message, and any other value comes straight from the server reply.
        WebClient wc = null;
        AppEntity global = Global();
        StringBuilder sb = new StringBuilder();
        SuccMsg rv = new SuccMsg();
        try {
            String sn = DeviceHelper.GetDeviceID(global);
            // Before encryption, account a and password p give Partner#@@#p#@@#deviceId#@@#a.
            String url = Partner + Helper.LGJoinChar + pw + Helper.LGJoinChar + sn + Helper.LGJoinChar + un;
            // The joined string is encrypted with SEncryptionEC and then URL-encoded so it can
            // travel in the id query parameter of LoginUrl.
            url = URLEncoder.encode(StringHelper.SEncryptionEC(url), "utf-8");
            wc = new WebClient(LoginUrl + url);
            // Only version and device headers are sent here, because no token exists yet for
            // RequestAuz to add.
            SetHeadersMore(wc);
            wc.Method = "post";
            String str = wc.Download2String();
            rv = SuccMsg.CreateFromJson(str);
            if (rv.Succ == 1) {
                List<Cookie> cookies = wc.Cookies;
                // Cookies are flattened into name=value; pairs so RequestAuz can send them back as
                // a single Cookie header.
                for (Cookie cookie : cookies)
                    sb.append(cookie.getName() + "=" + cookie.getValue() + ";");
                Global().User.Email = un;
                // The password is kept only in SEncryptionEC form; AutoLogin reverses it with
                // SEncryptionDC to rebuild the login string.
                Global().User.Password = StringHelper.SEncryptionEC(pw);
                // On success the server's Msg is the token, which RequestAuz later sends as Token
                // <value>.
                Global().User.Token = rv.Msg;
                Global().User.Cookie = sb.toString();
                Global().User.DeviceID = sn;
                // GetUser must run after Token and Cookie are set, because it authorizes its own
                // request through RequestAuz.
                if (GetUser()) {
                    rv.Succ = 1;
                } else {
                    rv.Succ = 0;
                    // Clearing password, token and cookie makes DNLogin false, so AutoLogin will
                    // not retry with these credentials.
                    Loginout();
                }
            }
        } catch (Exception ex) {
            rv.Succ = -1;
            rv.Msg = ex.getMessage();
            LogHelper.Debug("Login", ex, "帐号=" + un);
            if (wc != null)
                try {
                    wc.Close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return rv;
    }

    /**
     * 登录用户自动登录--在登录验证有效性
     */
    public static void AutoLogin() {
        // Runs only when an account and stored password exist. It refreshes Token and Cookie but,
        // unlike Login, does not reload the profile.
        if (DNLogin()) {
            String url = "";
            String qs = "";
            WebClient wc = null;
            AppEntity global = Global();
            try {
                if (global.User == null)
                    return;
                if (!TextUtils.isEmpty(global.User.Email) && !TextUtils.isEmpty(global.User.Password)) {
                    // Same segment order as Login: partner, decrypted password, stored device id,
                    // account.
                    qs = Partner + Helper.LGJoinChar + StringHelper.SEncryptionDC(global.User.Password) + Helper.LGJoinChar + global.User.DeviceID + Helper.LGJoinChar + global.User.Email;
                }
                qs = URLEncoder.encode(StringHelper.SEncryptionEC(qs), "utf-8");
                url = LoginUrl + qs;
                wc = new WebClient(url, "post");
                String str = wc.Download2String();
                SuccMsg succMsg = SuccMsg.CreateFromJson(str);
                // Only a Succ of 1 updates the session; any other reply leaves the previous token
                // and cookie in place.
                if (succMsg.Succ == 1) {
                    StringBuilder sb = new StringBuilder();
                    List<Cookie> cookies = wc.Cookies;
                    for (Cookie cookie : cookies)
                        sb.append(cookie.getName() + "=" + cookie.getValue() + ";");
                    global.User.Token = succMsg.Msg;
                    global.User.Cookie = sb.toString();
                }
            } catch (Exception ex) {
                // An IOException keeps the stored credentials so a later call can try again; any
                // other exception logs the user out.
                if (!(ex instanceof IOException))
                    Loginout();
                LogHelper.Debug("AutoLogin", ex, true, url);
            }

            // Unlike Login, the client is closed on both the success and the error path, after the
            // try block.
            if (wc != null) {
                try {
                    wc.Close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 退出登录
     */
    public static void Loginout() {
        // The email stays set while the password is cleared, which is enough for DNLogin to return
        // false; SaveAccount is then called with the cleared values.
        AppEntity global = Global();
        global.User.Password = "";
        global.User.Token = "";
        global.User.Cookie = "";
        global.Setting.SaveAccount();
    }

    /**
     * 是否登录--登录账号不为空就为已登录
     */
    public static boolean DNLogin() {
        // Both the account and the stored password must be non-empty, so Loginout, which only
        // clears the password, turns this false.
        AppEntity global = Global();
        return !StringHelper.IsEmpty(global.User.Email) && !StringHelper.IsEmpty(global.User.Password);
    }

    /**
     * 获取用户信息
     */
    public static boolean GetUser(String udata) {
        // Returns false only when udata is not valid JSON. Missing fields fall back to the opt
        // defaults ("", 0, false), and failed date parses are logged and skipped, so the result is
        // otherwise true.
        boolean z = true;
        AppEntity global = Global();
        JSONObject json;
        try {
            json = new JSONObject(udata);
        } catch (Exception e) {
            return false;
        }
        global.User.UserGID = json.optString("ID");
        global.User.UserID = json.optInt("No");
        global.User.Email = json.optString("Email");
        global.User.NickName = json.optString("Name");
        global.User.YouDian = json.optInt("Points");
        global.User.Phone = json.optString("Phone");
        global.User.AbodeID = json.optString("Abode");
        global.User.QQ = json.optString("QQ");
        global.User.Sex = json.optBoolean("Sex");
        global.User.SchoolID = json.optString("SchoolID");
        global.User.SchoolName = json.optString("SchoolName");
        global.User.SchoolRID = json.optString("SchoolRID");
        global.User.Signature = json.optString("Signature");
        global.User.Grade = json.optInt("GradeID");
        // Habit.UserID is kept in step with User.UserID.
        global.Habit.UserID = global.User.UserID;
        global.User.VipType = json.optInt("Vip");
        global.User.Type = json.optInt("Type");
        try {
            // The T between date and time is replaced by a space before StringToDate parses it; a
            // missing key makes getString throw, which is logged and leaves VipValid unchanged.
            global.User.VipValid = StringHelper.StringToDate(json.getString("DateOfVIP").replace("T", " "));
        } catch (Exception e) {
            LogHelper.Debug("获取用户信息VIP日期转换异常", e, "返回信息=" + udata);
        }
        try {
            global.User.Birthday = StringHelper.StringToDate(json.getString("Birthday").replace("T", " "));
        } catch (Exception e) {
            LogHelper.Debug("获取用户信息Birthday日期转换异常", e, "返回信息=" + udata);
        }
        //自动生成用户本地目录
        File upath = new File(global.Setting.SP_User + "/" + global.User.UserID);
        if (!upath.exists())
            upath.mkdirs();
        global.Setting.SaveAccount();
        return z;
    }

    public static boolean GetUser() {
        // Posts to Profile/Info with authorization. Only a 200 reply is parsed into Global().User;
        // any other status or any exception returns false.
        boolean z = false;
        String rv = "";
        try {
            WebClient wc = new WebClient(ApiDomain + "Profile/Info", "post");
            RequestAuz(wc);
            rv = wc.Download2String();
            if (wc.StatusCode == 200) {
                z = GetUser(rv);
            }
        } catch (Exception e) {
            LogHelper.Debug("获取用户信息异常", e, "返回信息=" + rv);
        }
        return z;
    }

    /**
     * 广告图片
     */
    public static File AdPicFile(String id) {
        // Only the per-ad directory is created, not photo.png itself, so the returned path may not
        // exist yet.
        String pp = Global().Setting.SP_Home_Ad + "/" + id;
        File pf = new File(pp);
        if (!pf.exists())
            pf.mkdirs();
        return new File(pp + "/photo.png");
    }

    /**
     * 用户头像本地文件路径
     *
     * @param uid 用户ID
     */
    public static File UserPhotoFile(Integer uid) {
        // Creates SP_User/<uid> if needed and returns its photo.png path, which may not exist yet.
        String pp = Global().Setting.SP_User + "/" + uid;
        File pf = new File(pp);
        if (!pf.exists())
            pf.mkdirs();
        return new File(pp + "/photo.png");
    }

    public static File UserPhotoBakFile(Integer uid) {
        // Same directory as UserPhotoFile, with photo.bak as the file name.
        String pp = Global().Setting.SP_User + "/" + uid;
        File pf = new File(pp);
        if (!pf.exists())
            pf.mkdirs();
        return new File(pp + "/photo.bak");
    }

    public static byte[] UserPhoto(Context context, Integer uid, boolean girl) {
        // Reads the saved avatar if present, otherwise the bundled girl or boy drawable. Any read
        // error is swallowed and null is returned; the stream is closed in every case.
        InputStream stream = null;
        byte[] rv = null;
        try {
            File photo = UserPhotoFile(uid);
            if (photo.exists()) {
                stream = new FileInputStream(photo.getAbsolutePath());
            } else {
                int i = girl ? R.drawable.girl : R.drawable.boy;
                stream = context.getResources().openRawResource(i);
            }
            rv = FileHelper.Stream2Byte(stream, 10 * 1024);
        } catch (Exception ex) {
        } finally {
            if (stream != null)
                try {
                    stream.close();
                } catch (Exception ex) {
                }
        }
        return rv;
    }

    public static void ChangePhoto(byte[] photo, int uid) {
        // A null or empty photo returns without touching disk. Otherwise the new avatar is written
        // locally and a cached file for the profile photo URL is deleted.
        try {
            if (photo == null || photo.length < 1)
                return;
            FileHelper.Byte2File(UserPhotoFile(uid).getAbsolutePath(), photo);
            String purl = Helper.ApiDomain + "Profile/Photo/" + uid;
            // The cache file name is the CRC32 of the lower-cased Profile/Photo/<uid> URL, so it
            // must be computed exactly this way to hit the same entry.
            purl = StringHelper.CRC32(purl.toLowerCase(Locale.ENGLISH));
            new File(Global().Setting.SP_Cache_Ask + File.separator + purl).delete();
        } catch (Exception e) {
        }
    }

    /**
     * 请求中添加授权
     */
    public static boolean RequestAuz(WebClient wc) {
        // Returns true only when a token already existed or AutoLogin obtained one. On false the
        // client gets no headers at all, not even SetHeadersMore's, and callers such as
        // RequestQiuz still send the request.
        boolean z = false;
        if (wc != null) {
            if (StringHelper.IsEmpty(Global().User.Token))
                AutoLogin();//尝试登录获取Token
            if (!StringHelper.IsEmpty(Global().User.Token)) {
                Helper.SetHeadersMore(wc);
                AppEntity global = Global();
                // Double quotes are stripped from the header value, so a token stored as "abc" is
                // sent as Token abc.
                String val = "Token " + global.User.Token;
                wc.SetHeaders.put("Authorization", val.replace("\"", ""));
                wc.SetHeaders.put("Cookie", global.User.Cookie);
                z = true;
            }
        }
        return z;
    }

    /**
     * 请求头中添加版本、设备等信息
     */
    public static boolean SetHeadersMore(WebClient webClient) {
        // Returns true for any non-null client, even if reading device data threw part-way.
        // Headers added before the failure stay set, and FINGERPRINT is added last, possibly
        // empty.
        boolean z = false;
        if (webClient != null) {
            AppEntity global = Global();
            try {
                if (Version < 0)
                    Version = DeviceHelper.AppVersionCode(global);
                if (VersionName.length() < 1)
                    VersionName = DeviceHelper.AppVersionName(global);
                webClient.SetHeaders.put("Version", "" + Version);
                webClient.SetHeaders.put("VersionName", VersionName);
                webClient.SetHeaders.put("Package", global.getPackageName());
                webClient.SetHeaders.put("Platform", "2");
                webClient.SetHeaders.put("PlatformName", "AndroidPhone");
                webClient.SetHeaders.put("DeviceID", DeviceHelper.GetDeviceID(global));
                String mac = DeviceHelper.GetMac(global);
                String imei = DeviceHelper.GetIMEI(global);
                webClient.SetHeaders.put("Mac", mac == null ? "" : mac);
                webClient.SetHeaders.put("IMEI", imei == null ? "" : imei);
                if (FINGERPRINT.length() < 1) {
                    // FINGERPRINT is found by scanning Build's declared fields by name. Until a
                    // non-empty value is found, the scan repeats on each call.
                    Field[] fields = Build.class.getDeclaredFields();
                    for (Field field : fields) {
                        try {
                            field.setAccessible(true);
                            if (field.getName().equalsIgnoreCase("FINGERPRINT")) {
                                FINGERPRINT = field.get(null).toString();
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception ex) {
            }
            webClient.SetHeaders.put("FINGERPRINT", FINGERPRINT);
            z = true;
        }
        return z;
    }

    /**
     * 检查搜索关键字
     */
    public static boolean VerifySearchInput(String str) {
        // Null or empty input returns false before the regex runs; otherwise the result is
        // whatever Regex.IsMatch gives for digits, lower-case Latin letters and CJK ideographs
        // U+4E00 to U+9FA5.
        boolean rv = false;
        if (!StringHelper.IsEmpty(str))
            rv = Regex.IsMatch(str, "[0-9a-z\\u4E00-\\u9FA5]", 2);
        return rv;
    }

    /**
     * 试题图片文件是否存下在本地缓存或文件中
     */
    public static String QuesImageExists(String fn) {
        return QuesImageExists(fn, false);
    }

    /**
     * 试题图片文件是否存下在本地缓存或文件中
     */
    public static String QuesImageExists(String fn, boolean copy) {
        // Returns the SP_Files copy first, then the SP_Cache_Ques copy, else an empty string; fn
        // must be non-null because its length is read. With copy true a cache hit is also copied
        // into SP_Files, yet the cache path is what is returned.
        String rv = "";
        if (fn.length() > 0) {
            String cp = Global().Setting.SP_Cache_Ques + File.separator + fn;
            String fp = Global().Setting.SP_Files + File.separator + fn;
            File cfile = new File(cp);
            File ffile = new File(fp);
            if (ffile.exists())
                rv = ffile.getAbsolutePath();
            else if (cfile.exists()) {
                if (copy)
                    FileHelper.CopyTo(cp, fp);
                rv = cfile.getAbsolutePath();
            }
        }
        return rv;
    }

    public static String DiscussDateTime(Date time) {
        // Null gives an empty string. Times from today, yesterday or the day before get a prefix
        // plus H:mm with the minute padded to two digits, so hour 9 and minute 5 give 今天 9:05.
        // Older times show only year-month-day, unpadded and without the time.
        String rv = "";
        String s;
        if (time == null) {
            s = "";
        } else {
            DateHelper dh = new DateHelper(time);
            rv += dh.Hour + ":" + StringHelper.PadLeft(dh.Minute + "", 2, "0");
            if (dh.IsToday()) {
                s = "今天 " + rv;
            } else if (dh.IsYesterday()) {
                s = "昨天 " + rv;
            } else if (dh.IsBeforeYesterda()) {
                s = "前天 " + rv;
            } else {
                s = dh.Year + "-" + dh.Month + "-" + dh.Day;
            }
        }
        return s;
    }

    /**
     * 缓存目录新建唯一文件名
     *
     * @param fex 文件拓展名
     */
    public static String NewCacheImageFile(String fex) {
        // Makes sure SP_Cache_Temp exists and returns a random UUID name in it. fex is appended
        // verbatim, so a caller passing .jpg gets <uuid>.jpg.
        String file = Global().Setting.SP_Cache_Temp;
        FileHelper.MKFolder(file);
        file += File.separator + UUID.randomUUID().toString() + fex;
        return file;
    }

    /**
     * 请求习题
     *
     * @param id      试题id
     * @param subject 学科code
     */
    public static Ques RequestQiuz(String id, String subject) {
        // Returns null when id is empty, when SubjectBase does not map the subject to a
        // non-negative Id, or on any request or parse error.
        Ques quiz = null;
        if (!StringHelper.IsEmpty(id) && SubjectBase.GetSubject(subject).Id >= 0) {
            try {
                WebClient wc = new WebClient(ApiUrl + subject + "/ques/" + id);
                Helper.RequestAuz(wc);
                String json = wc.Download2String();
                quiz = Ques.CreateFromJson(json);
            } catch (Exception e) {
                LogHelper.Debug("RequestQiuz", e, "试题id=" + id, "学科=" + subject);
                quiz = null;
            }
        }
        return quiz;
    }

    /**
     * 图片处理方式
     *
     * @param wc      WebClient
     * @param md5     md5
     * @param url     url
     */
    public static String OfflineQuesPic(WebClient wc, String md5, String url, boolean copyto) {
        // Returns the local path of the image named md5. The path is an existing copy found by
        // QuesImageExists or a fresh download, and any failure yields an empty string.
        byte[] data;
        String savePath;
        try {
            savePath = Helper.QuesImageExists(md5, copyto);
            if (savePath.length() <= 0) {
                // The given WebClient is reused by setting UrlString before GetResponse. Only
                // content types starting with image or containing msmetafile or octet are saved;
                // the rest close the client and return empty.
                wc.UrlString = url;
                wc.GetResponse();
                if (wc.ContentType.startsWith("image")
                        || wc.ContentType.indexOf("msmetafile") >= 0
                        || wc.ContentType.indexOf("octet") >= 0) {
                    data = wc.Download2Byte(4096);
                    savePath = Global().Setting.SP_Cache_Ques + File.separator + md5;
                    // With copyto set, the download goes straight to SP_Files instead of the
                    // cache, which is where QuesImageExists looks first.
                    if (copyto)
                        savePath = Global().Setting.SP_Files + File.separator + md5;
                    FileHelper.Byte2File(savePath, data);
                } else {
                    wc.Close();
                    savePath = "";
                }
            }
        } catch (Exception e) {
            wc.Close();
            savePath = "";
            LogHelper.Debug("WV图片下载失败", e, true, url);
        }
        return savePath;
    }

    /**
     * 试题离线
     *
     * @param context  上下文
     * @param uid      用户ID
     * @param qid      试题ID
     * @param subject  学科
     * @param iAListen 返回事件；Succ=0保存失败，1已从试题篮删除，2保存成功，3非VIP会员超过200道，4VIP试题
     */
    public static void OfflineQues(Context context, int uid, String qid, String subject, final IActionListener<Ques> iAListen) {
        // Works as a toggle. A question already in DQues is deleted, its LX trace cleared and code
        // 1 reported. Otherwise a non-VIP user whose count is above 200 is refused with code 3, so
        // a user holding exactly 200 can still add one. Otherwise the question is fetched.
        final DQues dques = new DQues(uid);
        Ques ques = dques.Get(qid);
        if (ques != null) {
            dques.Delete(ques.QID.toString());
            new DTraces(uid).UpdateLX(ques.QID.toString(),
                    Traces.Type_Ques, "");
            iAListen.doAction(null, ques, 1);
        } else if (!Global().User.IsVIP() && dques.Count(-1, false) > 200) {
            Toast toast = Toast.makeText(context, "抱歉，非VIP会员只能下载200道试题", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
            // ques is null on this branch, so the listener receives no question with code 3.
            iAListen.doAction(null, ques, 3);
        } else {
            WebClient.Get(ApiDomain + subject + "/AppTag/GetQues/"
                    + qid, new WebClientAction<Ques>() {
                @Override
                public Ques onStart(WebClient http) {
                    // Returns null if the request or JSON parsing fails, which onFinish reports as
                    // code 0.
                    Ques qobj = null;
                    try {
                        RequestAuz(http);
                        String qstr = http.Download2String();
                        // The reply wraps the question in a Ques object field.
                        qobj = Ques.CreateFromJson(new JSONObject(qstr)
                                .optJSONObject("Ques"));

                        // Each file listed by Files() is saved into SP_Files under its key through
                        // OfflineQuesPic with copyto true, each with a new WebClient.
                        for (KeyValue<String, String> pic : qobj.Files()) {
                            Helper.OfflineQuesPic(new WebClient(),
                                    pic.Key, pic.Value, true);
                        }
                    } catch (Exception ex) {
                        LogHelper.Debug("试题离线", ex);
                    }
                    return qobj;
                }

                @Override
                public void onFinish(Ques value) {
                    String msg;
                    if (value == null) {
                        msg = "试题离线保存失败，请稍后再试";
                        Toast toast = Toast.makeText(context, msg, 0);
                        VdsAgent.showToast(toast);
                        iAListen.doAction(null, null, 0);
                    } else if (value.VIP) {
                        msg = "抱歉，非VIP会员不能下载VIP试题";
                        Toast toast = Toast.makeText(context, msg, 0);
                        VdsAgent.showToast(toast);
                        iAListen.doAction(null, value, 4);
                    } else {
                        // Flag 0 and the current date are set before adding, and the LX trace
                        // marker is set to 1, the opposite of the empty marker written on
                        // deletion.
                        value.Flag = 0;
                        value.CDate = new Date();
                        dques.Add(value);
                        new DTraces(uid).UpdateLX(value.QID.toString(),
                                Traces.Type_Ques, "1");
                        iAListen.doAction(null, value, 2);
                    }
                }
            });
        }
    }

    public static void RQFavorite(final Context context,
                                  final String rqid, final int rqType, final String subject, String favID,
                                  final IActionListener<Intent> iAListen) {
        // rqType 0 means a question and any other value a report.
        final int ttype = rqType == 0 ? Traces.Type_Ques : Traces.Type_Report;
        // A favID of exactly 36 characters, the length of a UUID string, is treated as an existing
        // favorite and deleted on a new thread. The listener gets code 1 at once, before the
        // server replies. Otherwise it gets code 2 with an Intent for RQFavoriteActivity carrying
        // id, s and t extras.
        if (favID != null && favID.length() == 36) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WebClient wc = new WebClient(ApiDomain + subject + "/Favorite/Delete?id=" + favID);
                    RequestAuz(wc);
                    try {
                        JSONObject json = new JSONObject(wc.Download2String());
                        // The local SC trace marker is cleared only when the JSON S field is 1;
                        // otherwise the server's Msg is shown. Exceptions are dropped, so a failed
                        // request leaves the local marker unchanged.
                        if (json.getInt("S") == 1) {
                            new DTraces(Global().User.UserID).UpdateSC(rqid, ttype, "");
                        } else {
                            Toast toast = Toast.makeText(context, json.getString("Msg"), Toast.LENGTH_SHORT);
                            VdsAgent.showToast(toast);
                        }
                    } catch (Exception ex) {
                    }
                }
            }).start();
            iAListen.doAction(null, null, 1);
        } else {
            Bundle pdata = new Bundle();
            pdata.putString("id", rqid);
            pdata.putString("s", subject);
            pdata.putInt("t", rqType);
            Intent intent = new Intent(context, RQFavoriteActivity.class);
            intent.putExtras(pdata);
            iAListen.doAction(null, intent, 2);
        }
    }

}
