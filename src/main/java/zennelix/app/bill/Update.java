/*
 * Fetches an XML update descriptor, stores its values in public fields, then decides whether to
 * update and downloads, verifies and installs the newer APK. Checking() gets a parser from the
 * network, or Checking(parser) takes one directly, and XmlParse fills Version, MinVersion,
 * ApkName, ApkUrl, ApkCRC32 and the rest. NeedUpdate and MustUpdate compare those values with the
 * installed version code. DownloadApk and InstallAPK depend on the fields a successful check
 * filled. HasApk's CRC test decides whether a file on disk is complete. RequestStatus and
 * RequestMessage report how the last check ended.
 */
package zennelix.app.bill;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

import zennelix.app.util.DeviceHelper;
import zennelix.app.util.FileHelper;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 版本更新处理类
 */
public class Update
{
    /**
     * 请求版本更新状态
     */
    public enum Status
    {
        /**
         * 默认
         */
        Zero,
        /**
         * 网络异常
         */
        NetErr,
        /**
         * 数据异常
         */
        XmlErr,
        /**
         * 加载成功
         */
        Success
    }

    /**
     * StringHelper.GetFileNameNoEx(ApkName) plus this suffix names the partial download file. It
     * is renamed to ApkName once complete, and it is the one file RemoveExpiredFile keeps.
     */
    final String apktex = ".t";
    /**
     * Used for the connectivity checks, the installed version lookup and starting the installer.
     */
    Context context = null;
    /**
     * APP最新版本号
     */
    public int Version = 0;
    /**
     * APP最低版本号
     */
    public int MinVersion = 0;
    /**
     * APP最新版本名称
     */
    public String VersionName = "";
    /**
     * APP版本更新信息说明
     */
    public String Description = "";
    /**
     * APP最新APK下载地址
     */
    public String ApkUrl = "";
    /**
     * APP最新APK文件名
     */
    public String ApkName = "";
    /**
     * APP最新APK的CRC校验码
     */
    public String ApkCRC32 = "";
    /**
     * 离线更新内容
     */
    public JSONObject OfflineUpdate = null;
    /**
     * 请求返回的消息
     */
    public String RequestMessage = "";
    /**
     * 请求状态
     */
    public Status RequestStatus = Status.Zero;
    /**
     * 是否已经提醒
     */
    public boolean HasRemind = false;
    /**
     * 是否正在下载
     */
    public boolean Downloading = false;

    public static String getUrl()
    {
        // A fresh random UUID as the r value makes every request URL different, so a cache keyed
        // on the URL cannot hand back an older descriptor.
        return "http://app.studyhub.example/android/update/ystudy.xml?r=" + UUID.randomUUID();
    }

    public Update(Context context)
    {
        this.context = context;
    }

    /**
     * Parses a parser supplied by the caller instead of downloading. No connectivity check is
     * made, and only XmlParse sets RequestStatus.
     */
    public boolean Checking(XmlPullParser xml)
    {
        return XmlParse(xml);
    }

    public boolean Checking()
    {
        // Without a connection the check stops here with NetErr, and XmlParse is never called.
        if (!DeviceHelper.NetworkConnected(context))
        {
            RequestStatus = Status.NetErr;
            RequestMessage = "当前无网络";
            return false;
        }
        XmlPullParser xml = null;
        try
        {
            WebClient wc = new WebClient(getUrl());
            xml = wc.Download2XML("utf-8");
        }
        catch (Exception ex)
        {
            RequestStatus = Status.NetErr;
            RequestMessage = ex.getMessage();
        }
        // After a download failure xml is still null, so XmlParse returns false at once and the
        // NetErr status and exception message stay in place.
        return XmlParse(xml);
    }

    public boolean NeedUpdate()
    {
        try
        {
            // True only when the installed code is strictly below Version: installed 12 with
            // Version 13 gives true, while 13 with 13 gives false. A failure reading the installed
            // version counts as no update.
            return DeviceHelper.AppVersionCode(context) < Version;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public boolean MustUpdate()
    {
        try
        {
            // Uses <=, so an installed code equal to MinVersion also forces the update: MinVersion
            // 12 with installed 12 gives true, installed 13 gives false.
            return DeviceHelper.AppVersionCode(context) <= MinVersion;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public boolean HasApk()
    {
        boolean result = false;
        String apkPath = AppEntity.getInstance().Setting.SP_Update;
        File apk = new File(apkPath + File.separator + ApkName);
        if (apk.exists())
        {
            String crcdf = FileHelper.GetCRC32(apk);
            // The file's CRC32 only has to occur somewhere inside ApkCRC32, compared
            // case-insensitively, so that field may hold more than one accepted checksum. A file
            // whose checksum is not found is deleted, so the next download starts from nothing.
            if (ApkCRC32.toLowerCase().indexOf(crcdf.toLowerCase()) < 0)
            {
                apk.delete();
                LogHelper.Debug("下载更新ApkCRC不匹配", ApkCRC32 + ":" + crcdf);
            }
            else
            {
                result = true;
            }
        }
        return result;
    }

    public boolean DownloadApk(boolean autoInstall)
    {
        // An ApkName shorter than five characters after trimming, or no network, ends the call
        // before any file work.
        if (ApkName.trim().length() < 5 || !DeviceHelper.NetworkConnected(context))
        {
            return false;
        }
        // An already verified APK counts as success even while a download is flagged, which is why
        // this test comes before the Downloading test.
        if (HasApk())
        {
            return true;
        }
        // Keeps a second call from appending to the same partial file at the same time.
        if (Downloading)
        {
            return false;
        }
        Downloading = true;
        try
        {
            // Deletes every other file in the update directory and keeps only this APK's partial
            // file, so an interrupted download can be resumed.
            RemoveExpiredFile();
            String apkPath = AppEntity.getInstance().Setting.SP_Update;
            apkPath = apkPath + File.separator + StringHelper.GetFileNameNoEx(ApkName) + apktex;
            File apk = new File(apkPath);
            WebClient wc = new WebClient(ApkUrl);
            // A leftover partial file means resuming. The Range header asks for bytes starting at
            // the count available() reports on a fresh stream of that file, and the body is
            // appended below.
            if (apk.exists())
            {
                // 断点续传：从已下载的长度处继续
                FileInputStream ifstream = new FileInputStream(apk);
                wc.SetHeaders.put("Range", "bytes=" + ifstream.available() + "-");
                ifstream.close();
            }
            InputStream istream = wc.Download2Stream();
            if (istream != null)
            {
                // Append mode puts resumed bytes after the existing ones. With no partial file,
                // this simply creates one.
                FileOutputStream ofstream = new FileOutputStream(apk, true);
                byte[] buff = new byte[10 * 512];
                int cp = 0;
                while ((cp = istream.read(buff)) != -1)
                {
                    ofstream.write(buff, 0, cp);
                }
                ofstream.flush();
                ofstream.close();
                istream.close();
                wc.Close();
                // The partial file is renamed to ApkName only after the whole body is written, and
                // ApkName is the file HasApk and InstallAPK look for.
                apk.renameTo(new File(AppEntity.getInstance().Setting.SP_Update + File.separator + ApkName));
                // HasApk checks the CRC again, so a corrupt download is deleted rather than
                // installed.
                if (autoInstall && HasApk())
                {
                    InstallAPK();
                }
                Downloading = false;
                return true;
            }
        }
        catch (Exception ex)
        {
            Downloading = false;
            return false;
        }
        return false;
    }

    public boolean InstallAPK()
    {
        // Hands the completed APK to the system package installer through ACTION_VIEW with the APK
        // MIME type. Returns false when no file named ApkName exists.
        File file = new File(AppEntity.getInstance().Setting.SP_Update + File.separator + ApkName);
        if (file.exists())
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Needed because the stored Context need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    void RemoveExpiredFile()
    {
        // Both names are lowercased in Locale.US, so a case difference still matches the partial
        // file and that file survives.
        String apkTNA = (StringHelper.GetFileNameNoEx(ApkName) + apktex).toLowerCase(Locale.US);
        File dir = new File(AppEntity.getInstance().Setting.SP_Update);
        File[] flist = dir.listFiles();
        for (File cf : flist)
        {
            String apkTNB = cf.getName().toLowerCase(Locale.US);
            if (!apkTNA.equals(apkTNB))
            {
                cf.delete();
            }
        }
    }

    boolean XmlParse(XmlPullParser parser)
    {
        if (parser != null)
        {
            try
            {
                // Walks the events once, matching element names case-insensitively and reading
                // each known element's text with nextText(). nextText() leaves the parser on that
                // element's end tag while eventType still says START_TAG, so the END_TAG check
                // below only sees end tags reached through next(), such as the root's closing tag,
                // and that ends parsing with Success.
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    if (eventType == XmlPullParser.START_TAG)
                    {
                        switch (parser.getName().toLowerCase(Locale.ENGLISH))
                        {
                            case "version":
                                // Non-numeric text throws NumberFormatException, which the outer
                                // catch turns into XmlErr.
                                Version = Integer.parseInt(parser.nextText().trim());
                                break;
                            case "mversion":
                                MinVersion = Integer.parseInt(parser.nextText().trim());
                                break;
                            case "vname":
                                VersionName = parser.nextText().trim();
                                break;
                            case "des":
                                // Each backslash followed by n in the text becomes a real line
                                // break, and the description always ends with one newline. For
                                // example, a backslash-n between "Fix A" and "Fix B" yields two
                                // lines plus a trailing break.
                                Description = parser.nextText().trim().replace("\\n", "\n") + "\n";
                                break;
                            case "url":
                                ApkUrl = parser.nextText().trim();
                                break;
                            case "apk":
                                ApkName = parser.nextText().trim();
                                break;
                            case "crcs":
                                ApkCRC32 = parser.nextText().trim();
                                break;
                            case "offline":
                                // Invalid JSON here is logged and skipped, so the other elements
                                // still load. OfflineUpdate keeps its previous value.
                                try
                                {
                                    String ud = parser.nextText().trim();
                                    OfflineUpdate = new JSONObject(ud);
                                }
                                catch (Exception ex)
                                {
                                    LogHelper.Debug("更新配置文件中的offline字段异常", parser.getText());
                                }
                                break;
                        }
                    }
                    if (eventType == XmlPullParser.END_TAG)
                    {
                        RequestStatus = Status.Success;
                        return true;
                    }
                    eventType = parser.next();
                }
                // Reaching END_DOCUMENT without such an end tag returns false and leaves
                // RequestStatus unchanged.
                return false;
            }
            catch (Exception ex)
            {
                RequestStatus = Status.XmlErr;
                RequestMessage = ex.getMessage();
            }
        }
        return false;
    }
}
