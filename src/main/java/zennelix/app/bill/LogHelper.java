/*
 * Builds diagnostic reports and sends them to a remote log service on background threads. The
 * Error and Debug overloads choose a tag and pass everything to WriteLog. The exception variant
 * turns a stack trace into text, may drop network errors, and hands the lines to the string
 * variant. The string variant prepends the account, appends device details from CollectDeviceInfo,
 * and starts a thread running a LogHelper whose run posts the title and message. DebugV posts
 * straight to a separate endpoint, and a static counter limits how many reports WriteLog sends per
 * process.
 */
package zennelix.app.bill;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class LogHelper implements java.lang.Runnable {

    final static String tagDebug = "debug";
    final static String tagError = "error";
    /**
     * Shared by every thread that calls WriteLog; it is incremented once per sent report and is
     * never reset here.
     */
    static Integer writeCount = 0;
    /**
     * WriteLog stops once writeCount exceeds this value, so counts 0 through 10 pass and at most
     * 11 reports are sent.
     */
    final static Integer maxCount = 10;
    /**
     * Set once by the constructor and read by run on the worker thread; Title holds "tag_title".
     */
    String Title, Message;

    public LogHelper(String title, String msg) {
        Title = title;
        Message = msg;
    }

    // Exception
    static void WriteLog(String tag, String title, Exception ex, boolean filterException, String... args) {
        // There is nothing to report with neither an exception nor an extra line; an empty args
        // array with a non-null exception still goes ahead.
        if (ex == null && args.length < 1)
            return;
        String exMsg = "";
        List<String> stel = new ArrayList<String>();
        if (ex != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // The full trace, causes included, is captured as one string so it can be searched and
            // sent as a single line.
            ex.printStackTrace(pw);
            pw.flush();
            pw.close();
            exMsg = sw.toString();
            stel.add(exMsg);
        }
        // With no exception exMsg stays empty, so the filter only applies to traces mentioning
        // "zennelix". Network-type exceptions from those are then not logged at all.
        if (filterException && exMsg.indexOf("zennelix") != -1) {
            // 网络连接类异常不记录
            if (ex instanceof ConnectTimeoutException || ex instanceof SocketException
                    || ex instanceof SocketTimeoutException || ex instanceof UnknownHostException) {
                return;
            }
        }
        // Blank arguments are dropped. Each kept argument is inserted at index 0, so args a, b
        // become [b, a, trace], and the string overload reverses them again, giving trace, a, b in
        // the final message.
        for (String str : args) {
            if (str.trim().length() > 0) {
                stel.add(0, str);
            }
        }
        WriteLog(tag, title, stel.toArray(new String[stel.size()]));
    }

    // args must not be empty
    static void WriteLog(String tag, String title, String... args) {
        // The check comes before the increment, so a refused call is not counted.
        if (writeCount.intValue() > maxCount.intValue() || args.length < 1)
            return;
        // Replaces a null title so the tag concatenation below never yields "tag_null".
        if (StringHelper.IsEmpty(title))
            title = "";
        writeCount++;
        StringBuilder sb = CollectDeviceInfo();
        for (String str : args) {
            // Each line is pushed to the front, which reverses the order: args x, y produce
            // "\ny\nx" followed by the device lines.
            sb.insert(0, "\n" + str);
        }
        try {
            // The account line goes first of all; if the app entity or user is unavailable, the
            // exception is printed and the report is sent without that line.
            sb.insert(0, "帐号=" + AppEntity.getInstance().User.Email);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The network call runs on its own thread, so callers, including UI code, never wait on
        // logging.
        Thread thread = new Thread(new LogHelper(tag + "_" + title, sb.toString()));
        thread.start();
    }

    public static void Error(String title, String... args) {
        WriteLog(LogHelper.tagError, title, args);
    }

    public static void Error(String title, List<String> args) {
        WriteLog(LogHelper.tagError, title, List2Array(args));
    }

    public static void Error(String title, Exception ex, String... args) {
        WriteLog(LogHelper.tagError, title, ex, false, args);
    }

    public static void Error(String title, Exception ex, boolean filterException, String... args) {
        WriteLog(LogHelper.tagError, title, ex, filterException, args);
    }

    public static void Error(String title, Exception ex, List<String> args) {
        WriteLog(LogHelper.tagError, title, ex, false, List2Array(args));
    }

    public static void Debug(String title, String... args) {
        WriteLog(LogHelper.tagDebug, title, args);
    }

    public static void Debug(String title, List<String> args) {
        WriteLog(LogHelper.tagDebug, title, List2Array(args));
    }

    public static void Debug(String title, Exception ex, String... args) {
        WriteLog(LogHelper.tagDebug, title, ex, false, args);
    }

    public static void Debug(String title, Exception ex, boolean filterException, String... args) {
        WriteLog(LogHelper.tagDebug, title, ex, filterException, args);
    }

    public static void Debug(String title, Exception ex, List<String> args) {
        WriteLog(LogHelper.tagDebug, title, ex, false, List2Array(args));
    }

    /**
     * Skips the counter and WriteLog and posts to a separate endpoint. msg must be non-null
     * because it is trimmed. Lines are pushed to the front as in WriteLog, so the trace comes
     * before msg.
     */
    public static void DebugV(final String title, String msg, Exception ex) {
        if (StringHelper.IsEmpty(title))
            return;
        final List<String> stel = new ArrayList<String>();
        if (msg.trim().length() > 0)
            stel.add(msg);
        if (ex != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            pw.flush();
            pw.close();
            stel.add(sw.toString());
        }
        StringBuilder sb = CollectDeviceInfo();
        for (String str : stel) {
            sb.insert(0, "\n" + str);
        }
        final String emsg = sb.toString();
        // Any failure of the post is swallowed, so sending this report cannot crash the app.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WebClient wc;
                    wc = new WebClient("https://www.edu-site.example/home/suggestpost", "POST");
                    wc.SetParams.put("b", title);
                    wc.SetParams.put("c", emsg);
                    wc.SetParams.put("d", 28);
                    wc.Download2String();
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Turns a null or empty list into an empty array, which makes the string-only WriteLog return
     * without sending.
     */
    static String[] List2Array(List<String> args) {
        return args == null || args.isEmpty() ? new String[0]
                : args.toArray(new String[args.size()]);
    }

    /**
     * Returns a builder instead of a string so callers can insert lines in front of the device
     * block.
     */
    static StringBuilder CollectDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        try {
            PackageManager pm = AppEntity.getInstance().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(AppEntity.getInstance().getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is written as the text "null" instead of failing.
                String s = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                sb.append("\nversionName=" + s);
                sb.append("\nversionCode=" + versionCode);
            }
        } catch (Exception e) {

        }

        // Build fields are found by reflection and matched by name, ignoring case. A field that
        // cannot be read, or whose null value throws on toString, is skipped by the catch for that
        // field.
        String[] needDF = new String[]{"FINGERPRINT", "DEVICE", "DISPLAY", "SERIAL"};
        Field[] fields = Build.class.getDeclaredFields();

        for (Field field : fields) {
            try {
                field.setAccessible(true);
                for (String ndf : needDF) {
                    if (field.getName().equalsIgnoreCase(ndf)) {
                        sb.append("\n" + field.getName() + "=" + field.get(null).toString());
                    }
                }
            } catch (Exception e) {

            }
        }
        return sb;
    }

    @Override
    public void run() {
        try {
            // The JSON body, with keys Title and ExData, goes under an empty parameter name.
            // Helper.RequestAuz is applied to the client before sending, and any failure is
            // ignored.
            String url = "https://log.edu-site.example/v1/applog";
            WebClient wc = new WebClient(url);
            wc.Method = "POST";
            JSONObject json = new JSONObject();
            json.put("Title", Title);
            json.put("ExData", Message);
            wc.SetParams.put("", json.toString());
            Helper.RequestAuz(wc);
            wc.Download2String();
        } catch (Exception e) {
        }
    }
}
