/*
 * Builds and sends one HTTP request through HttpURLConnection, then exposes the response as
 * status, headers, cookies and body. Callers fill Method, UrlString, SetHeaders, SetParams and
 * optional file parts, then call GetResponse or one of the Download2* methods. Send picks a query
 * string, a form body or a multipart body, opens the connection, and keeps it and its body stream
 * in conn and stream until Close. Download2Byte and the readers built on it always close after
 * reading, while Download2Stream leaves closing to the caller. The static Get and Post run a fresh
 * client on a shared daemon pool and hand the result to the main thread.
 */
package zennelix.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP 请求（HttpURLConnection）：GET 的参数进查询串，POST 的参数为表单，AddFile 后为 multipart
 */
public class WebClient {
    /** 系统属性：设置后所有请求发往 http://该主机，路径和查询不变 */
    private static final String HOST_PROPERTY = "zennelix.host";

    /**
     * Compared after trimming and upper-casing, so " post " means POST; null or blank means GET,
     * and any queued file forces POST whatever this holds.
     */
    public String Method = "get";
    public String UrlString = "";
    /**
     * Sent in insertion order; entries with a null key or value are skipped, and a Content-Type
     * given here replaces the generated body type.
     */
    public Map<String, String> SetHeaders = new LinkedHashMap<String, String>();
    /**
     * Goes to the query string for GET and to the body otherwise; values become text through
     * String.valueOf, and a null key or value is encoded as an empty string in form encoding.
     */
    public Map<String, Object> SetParams = new LinkedHashMap<String, Object>();
    /** 连接超时（毫秒） */
    public int CTimeOut = 10000;
    /** 读取超时（毫秒） */
    public int RTimeOut = 20000;

    /** 响应头（名称不区分大小写） */
    public Map<String, String> Headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Filled by Send from each Set-Cookie header and cleared at the start of every request.
     */
    public List<Cookie> Cookies = new ArrayList<Cookie>();
    /**
     * Stays 0 until a status line is read, so 0 after a failed GetResponse means no response
     * arrived.
     */
    public int StatusCode = 0;
    /**
     * Empty rather than null when the response has no Content-Type; ResponseCharset reads the
     * charset from it.
     */
    public String ContentType = "";

    /**
     * Filled by AddFile and never cleared, so every later request from the same instance uploads
     * these files again.
     */
    private final List<FilePart> files = new ArrayList<FilePart>();
    /**
     * Non-null from the start of Send until Close; GetResponse uses it to avoid sending twice.
     */
    private HttpURLConnection conn;
    private InputStream stream;
    /**
     * URL as requested, with the GET query appended but before host substitution and escaping;
     * ParseCookie and FileName read it.
     */
    private String requestUrl = "";

    /**
     * Matches a leading scheme, "://" and authority (host and port), so the text after the match
     * is path, query and fragment.
     */
    private static final Pattern SCHEME_HOST = Pattern.compile("^[A-Za-z][A-Za-z0-9+.\\-]*://[^/?#]*");
    /**
     * The cached pool creates threads on demand and reuses idle ones; daemon threads do not keep
     * the JVM alive.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "WebClient");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * One queued upload: form field name, file name put in the part header, MIME type (null means
     * application/octet-stream) and the file to read.
     */
    private static class FilePart {
        String field, name, mime;
        File file;
    }

    public WebClient() {
    }

    public WebClient(String url) {
        UrlString = url;
    }

    public WebClient(String url, String method) {
        UrlString = url;
        Method = method;
    }

    /**
     * 后台线程执行 action.onStart，UI 线程回调 action.onFinish
     */
    public static <T> void Get(String url, WebClientAction<T> action) {
        Run(new WebClient(url, "get"), action);
    }

    public static <T> void Post(String url, WebClientAction<T> action) {
        Run(new WebClient(url, "post"), action);
    }

    /**
     * Always closes the client after onStart, so a result that still reads from the connection is
     * unusable in onFinish. A RuntimeException from onStart is logged and onFinish receives null.
     */
    private static <T> void Run(final WebClient http, final WebClientAction<T> action) {
        // Bound to the main looper, so onFinish runs on the UI thread whichever thread called Get
        // or Post.
        final Handler ui = new Handler(Looper.getMainLooper());
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                T rv = null;
                try {
                    rv = action.onStart(http);
                } catch (RuntimeException e) {
                    Log.w("WebClient", "onStart " + http.UrlString, e);
                } finally {
                    http.Close();
                }
                // Copied to a final local so the inner Runnable can capture it.
                final T value = rv;
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        action.onFinish(value);
                    }
                });
            }
        });
    }

    /**
     * 设置了 zennelix.host 时把协议和主机（含端口）换成 http://该主机
     */
    static String HostUrl(String url) {
        // Replaces exactly the part matched by SCHEME_HOST, so path, query and fragment are kept
        // and even an https input is sent as http. A blank property returns the URL untouched; a
        // URL without a scheme comes back only trimmed.
        String host = System.getProperty(HOST_PROPERTY);
        if (url == null || host == null || host.trim().length() == 0)
            return url;
        url = url.trim();
        Matcher m = SCHEME_HOST.matcher(url);
        return m.find() ? "http://" + host.trim() + url.substring(m.end()) : url;
    }

    /** 把 URL 中不合法的字符（空格、中文等）按 UTF-8 转义，已有的 %XX 保持不变 */
    private static String EscapeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        // Works on UTF-8 bytes, so a character needing three bytes becomes three %XX escapes and a
        // space becomes %20; '%' is below the range and not listed, which is why existing escapes
        // survive.
        byte[] bytes = url.getBytes(Charset.forName("UTF-8"));
        for (byte b : bytes) {
            int c = b & 0xff;
            // Escapes control bytes, space, DEL, every byte of a non-ASCII character and the
            // listed punctuation; reserved characters such as / ? & = # stay as they are, keeping
            // the URL's structure.
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0)
                sb.append(String.format(Locale.US, "%%%02X", c));
            else
                sb.append((char) c);
        }
        return sb.toString();
    }

    /**
     * The file is only opened when the body is built, so a missing file fails at send time, not
     * here.
     */
    public void AddFile(String field, File file, String name, String mime) {
        FilePart fp = new FilePart();
        fp.field = field;
        fp.file = file;
        fp.name = name;
        fp.mime = mime;
        files.add(fp);
    }

    /**
     * Joins key=value pairs with '&' in insertion order; e.g. {a: "x y", b: null} gives
     * "a=x+y&b=", since URLEncoder turns a space into '+'. Used for both the GET query and the
     * form body.
     */
    private String FormBody() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> kv : SetParams.entrySet()) {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(URLEncoder.encode(kv.getKey() == null ? "" : kv.getKey(), "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(kv.getValue() == null ? "" : String.valueOf(kv.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Builds the whole body in memory: one text part per parameter, one part per file with its
     * bytes copied in, then the closing boundary. Each file is read fully, so the body is as large
     * as all files together.
     */
    private byte[] MultipartBody(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> kv : SetParams.entrySet()) {
            String part = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + kv.getKey()
                    + "\"\r\n\r\n" + (kv.getValue() == null ? "" : String.valueOf(kv.getValue())) + "\r\n";
            out.write(part.getBytes("UTF-8"));
        }
        for (FilePart fp : files) {
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fp.field
                    + "\"; filename=\"" + fp.name + "\"\r\nContent-Type: "
                    + (fp.mime == null ? "application/octet-stream" : fp.mime) + "\r\n\r\n";
            out.write(head.getBytes("UTF-8"));
            InputStream in = new FileInputStream(fp.file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1)
                    out.write(buf, 0, n);
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The final delimiter ends with "--", which marks the end of the last part.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    /**
     * 发送请求并读取状态、响应头、Cookie 与 ContentType；之后的 Download2* 读取同一响应
     */
    public void GetResponse() throws Exception {
        // Returns at once while a connection is open, so later Download2* calls read the first
        // response instead of sending again.
        if (conn != null)
            return;
        try {
            Send();
        } catch (Exception e) {
            // Releases whatever Send opened before rethrowing, leaving conn null so a later call
            // sends afresh.
            Close();
            throw e;
        }
    }

    private void Send() throws Exception {
        // Response fields are reset first so values from an earlier request never mix with this
        // one.
        Headers.clear();
        Cookies.clear();
        StatusCode = 0;
        ContentType = "";

        String method = Method == null || Method.trim().length() == 0 ? "GET" : Method.trim().toUpperCase(Locale.US);
        if (!files.isEmpty())
            method = "POST";
        String url = UrlString == null ? "" : UrlString.trim();
        byte[] body = null;
        String bodyType = null;
        if (method.equals("GET")) {
            String q = FormBody();
            if (q.length() > 0)
                url += (url.indexOf('?') < 0 ? "?" : "&") + q;
        } else if (files.isEmpty()) {
            body = FormBody().getBytes("UTF-8");
            bodyType = "application/x-www-form-urlencoded; charset=utf-8";
        } else {
            // "----WebClient" followed by 32 hex digits of a random UUID, making it very unlikely
            // to appear inside file data.
            String boundary = "----WebClient" + UUID.randomUUID().toString().replace("-", "");
            body = MultipartBody(boundary);
            bodyType = "multipart/form-data; boundary=" + boundary;
        }
        requestUrl = url;

        // Host substitution and escaping apply only to the connection's URL; requestUrl keeps the
        // unescaped form.
        HttpURLConnection c = (HttpURLConnection) new URL(EscapeUrl(HostUrl(url))).openConnection();
        // Stored before anything else can fail, so Close in GetResponse can disconnect it.
        conn = c;
        c.setConnectTimeout(CTimeOut);
        c.setReadTimeout(RTimeOut);
        c.setUseCaches(false);
        c.setRequestMethod(method);
        boolean hasType = false;
        for (Map.Entry<String, String> h : SetHeaders.entrySet()) {
            if (h.getKey() == null || h.getValue() == null)
                continue;
            // Remembered so the caller's Content-Type is not overwritten below.
            if (h.getKey().equalsIgnoreCase("Content-Type"))
                hasType = true;
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        // Only non-GET requests carry a body; headers must all be set before the output stream is
        // opened.
        if (body != null) {
            c.setDoOutput(true);
            if (!hasType)
                c.setRequestProperty("Content-Type", bodyType);
            OutputStream os = c.getOutputStream();
            try {
                os.write(body);
                os.flush();
            } finally {
                os.close();
            }
        }

        // Blocks until the status line arrives, sending the request first if no body was written.
        StatusCode = c.getResponseCode();
        // 按响应中的顺序读取头（同名的头以 ", " 连接）
        for (int i = 0; ; i++) {
            String key = c.getHeaderFieldKey(i);
            String value = c.getHeaderField(i);
            // Both null marks the end of the list; index 0 usually carries the status line with a
            // null key and is skipped by the next check.
            if (key == null && value == null)
                break;
            if (key == null || value == null)
                continue;
            String old = Headers.get(key);
            // Headers ignores case, so "set-cookie" and "Set-Cookie" lines join into one entry.
            Headers.put(key, old == null ? value : old + ", " + value);
            // Each line is parsed on its own because joined cookie values cannot be split back
            // reliably.
            if (key.equalsIgnoreCase("Set-Cookie"))
                ParseCookie(value);
        }
        ContentType = c.getContentType() == null ? "" : c.getContentType();
        // An error status keeps its body on the error stream; getInputStream throws for such
        // statuses.
        InputStream in = StatusCode >= 400 ? c.getErrorStream() : c.getInputStream();
        // An empty stream stands in for a missing body, so readers need no null check.
        stream = in == null ? new ByteArrayInputStream(new byte[0]) : in;
    }

    /**
     * Converts one Set-Cookie value into Apache cookies; a missing domain defaults to the
     * requested host, a missing path to "/".
     */
    private void ParseCookie(String header) {
        String host = "";
        // A malformed requestUrl leaves the host empty instead of failing.
        try {
            host = new URL(requestUrl).getHost();
        } catch (Exception e) {
        }
        try {
            for (HttpCookie hc : HttpCookie.parse(header)) {
                BasicClientCookie ck = new BasicClientCookie(hc.getName(), hc.getValue());
                ck.setDomain(hc.getDomain() != null ? hc.getDomain() : host);
                ck.setPath(hc.getPath() != null ? hc.getPath() : "/");
                // HttpCookie reports -1 when no lifetime was given, and then no expiry is set;
                // e.g. max-age 3600 gives now plus one hour.
                if (hc.getMaxAge() >= 0)
                    ck.setExpiryDate(new Date(System.currentTimeMillis() + hc.getMaxAge() * 1000L));
                ck.setSecure(hc.getSecure());
                ck.setVersion(hc.getVersion());
                Cookies.add(ck);
            }
        } catch (IllegalArgumentException e) {
            Log.w("WebClient", "Set-Cookie: " + header);
        }
    }

    /**
     * The caller owns the stream and must call Close when done; nothing else here closes it.
     */
    public InputStream Download2Stream() throws Exception {
        GetResponse();
        return stream;
    }

    /**
     * Closes in every case, even on failure, so the response cannot be read a second time; a
     * non-positive bufferSize falls back to 4096.
     */
    public byte[] Download2Byte(int bufferSize) throws Exception {
        try {
            GetResponse();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[bufferSize > 0 ? bufferSize : 4096];
            int n;
            while ((n = stream.read(buf)) != -1)
                out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            Close();
        }
    }

    public String Download2String() throws Exception {
        byte[] data = Download2Byte(4096);
        // Uses the charset the response declares, or UTF-8 when none is declared or Java does not
        // support it.
        return new String(data, ResponseCharset("UTF-8"));
    }

    /**
     * 整个文档先读入内存，返回的解析器可在请求结束后使用
     */
    public XmlPullParser Download2XML(String charset) throws Exception {
        byte[] data = Download2Byte(4096);
        XmlPullParser parser = Xml.newPullParser();
        // A null charset lets the parser detect the encoding from the document.
        parser.setInput(new ByteArrayInputStream(data), charset);
        return parser;
    }

    public Bitmap Download2Bitmap(Context context) throws Exception {
        byte[] data = Download2Byte(4096);
        // decodeByteArray returns null for data it cannot decode; context is not used.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private String ResponseCharset(String def) {
        // e.g. a Content-Type of text/html; charset="GBK" yields GBK; an illegal or unsupported
        // name falls back to def.
        Matcher m = Pattern.compile("charset\\s*=\\s*[\"']?([\\w.\\-:]+)", Pattern.CASE_INSENSITIVE).matcher(ContentType);
        if (m.find()) {
            try {
                if (Charset.isSupported(m.group(1)))
                    return m.group(1);
            } catch (Exception e) {
            }
        }
        return def;
    }

    /**
     * 响应的文件名：Content-Disposition 的 filename，否则取 URL 路径的最后一段
     */
    public String FileName(String charset) {
        // Reads Headers and requestUrl, so it gives the server's name only after a response has
        // been received.
        String name = "";
        String cd = Headers.get("Content-Disposition");
        if (cd != null) {
            // filename* wins over filename: the text before the first quote names the charset and
            // the text after the second is the percent-encoded name, e.g. UTF-8''a%20b.txt gives
            // "a b.txt".
            Matcher m = Pattern.compile("filename\\*\\s*=\\s*([^']*)'[^']*'([^;]+)", Pattern.CASE_INSENSITIVE).matcher(cd);
            if (m.find()) {
                name = Decode(m.group(2).trim(), m.group(1).length() > 0 ? m.group(1) : charset);
            } else {
                // A quoted value is taken without its quotes; an unquoted one runs to the next
                // ';'.
                m = Pattern.compile("filename\\s*=\\s*(\"([^\"]*)\"|[^;]+)", Pattern.CASE_INSENSITIVE).matcher(cd);
                if (m.find())
                    name = Decode((m.group(2) != null ? m.group(2) : m.group(1)).trim(), charset);
            }
        }
        if (name.length() < 1) {
            // Falls back to UrlString when nothing was sent; scheme, host, query and fragment are
            // cut, so a path ending "/dir/a%20b.pdf?x=1" gives "a b.pdf", and one ending in '/'
            // gives an empty name.
            String path = requestUrl.length() > 0 ? requestUrl : (UrlString == null ? "" : UrlString);
            Matcher m = SCHEME_HOST.matcher(path.trim());
            path = (m.find() ? path.trim().substring(m.end()) : path).replaceFirst("[?#].*$", "");
            name = Decode(path.substring(path.lastIndexOf('/') + 1), charset);
        }
        return name;
    }

    private static String Decode(String s, String charset) {
        try {
            // '+' is protected as %2B so it stays a plus instead of becoming a space; an unknown
            // charset or bad escape returns the input unchanged.
            return URLDecoder.decode(s.replace("+", "%2B"), charset == null ? "UTF-8" : charset);
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * Can be called more than once: after the first call both fields are null and are skipped, and
     * errors while closing are ignored.
     */
    public void Close() {
        try {
            if (stream != null)
                stream.close();
        } catch (Exception e) {
        }
        try {
            if (conn != null)
                conn.disconnect();
        } catch (Exception e) {
        }
        stream = null;
        conn = null;
    }
}
