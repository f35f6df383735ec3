// Stand-in for the app's server (its real hosts are placeholders): an HTTP server on 127.0.0.1 that
// answers only what its caller put in, and keeps every request it receives.
package zennelix.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Usage: {@code StubServer s = new StubServer(0); s.answer("POST", "/Profile/Login", 200, "{...}").cookie("a=b; Path=/");}
 * A path ending in "*" answers every path that starts with what comes before it. Unknown paths answer 404.
 */
public class StubServer {

    /** What one method and path answer with. */
    public static class Answer {
        final int status;
        final byte[] body;
        final List<String[]> headers = new CopyOnWriteArrayList<>();

        Answer(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        public Answer header(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }

        /** One Set-Cookie value, e.g. "auth=abc; Path=/". */
        public Answer cookie(String setCookie) {
            return header("Set-Cookie", setCookie);
        }
    }

    /** An uploaded file of a multipart body. */
    public static class UploadedFile {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        UploadedFile(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One received request. Header names are looked up ignoring case. */
    public static class Request {
        public final String method;
        public final String path;
        public final String rawQuery;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        /** Fields of a url-encoded or multipart body. */
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, UploadedFile> files = new LinkedHashMap<>();
        public final byte[] body;

        Request(String method, String path, String rawQuery, Headers h, byte[] body) {
            this.method = method;
            this.path = path;
            this.rawQuery = rawQuery;
            this.query = parseUrlEncoded(rawQuery);
            Map<String, List<String>> copy = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> e : h.entrySet()) copy.put(e.getKey(), new ArrayList<>(e.getValue()));
            this.headers = Collections.unmodifiableMap(copy);
            this.body = body;
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + path + (rawQuery == null ? "" : "?" + rawQuery) + " form=" + form.keySet() + " files=" + files.keySet();
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    /** Starts listening on 127.0.0.1:port; port 0 takes any free port. */
    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public Answer answer(String method, String path, int status, String body) {
        return answer(method, path, status, body.getBytes(StandardCharsets.UTF_8));
    }

    public Answer answer(String method, String path, int status, byte[] body) {
        Answer a = new Answer(status, body);
        answers.put(method.toUpperCase() + " " + path, a);
        return a;
    }

    /** Every request received so far, oldest first. */
    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The latest request to this path (any method), or null. */
    public Request lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) return requests.get(i);
        }
        return null;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getPath();
            // a path sent with a doubled slash ("//Admin/x") is parsed as an authority; keep it as sent
            if (ex.getRequestURI().getRawAuthority() != null)
                path = "//" + ex.getRequestURI().getRawAuthority() + path;
            Request req = new Request(method, path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), readAll(ex.getRequestBody()));
            parseBody(req);
            requests.add(req);

            Answer a = find(method, path);
            byte[] body = a == null ? ("no answer for " + method + " " + path).getBytes(StandardCharsets.UTF_8) : a.body;
            Headers out = ex.getResponseHeaders();
            out.set("Content-Type", "text/plain; charset=utf-8");
            if (a != null) {
                for (String[] h : a.headers) {
                    if (h[0].equalsIgnoreCase("Content-Type")) out.set(h[0], h[1]);
                    else out.add(h[0], h[1]);
                }
            }
            boolean noBody = method.equals("HEAD") || body.length == 0;
            ex.sendResponseHeaders(a == null ? 404 : a.status, noBody ? -1 : body.length);
            if (!noBody) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Answer find(String method, String path) {
        Answer exact = answers.get(method + " " + path);
        if (exact != null) return exact;
        for (Map.Entry<String, Answer> e : answers.entrySet()) {
            String key = e.getKey();
            if (key.endsWith("*") && (method + " " + path).startsWith(key.substring(0, key.length() - 1))) return e.getValue();
        }
        return null;
    }

    private static void parseBody(Request req) {
        String type = req.header("Content-Type");
        if (type == null) return;
        String lower = type.toLowerCase();
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            req.form.putAll(parseUrlEncoded(req.bodyText()));
        } else if (lower.startsWith("multipart/form-data")) {
            String boundary = param(type, "boundary");
            if (boundary != null) parseMultipart(req, boundary);
        }
    }

    // Parts are separated by "--boundary"; each has headers, a blank line, then its content.
    private static void parseMultipart(Request req, String boundary) {
        byte[] body = req.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') break;
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd < 0 || headerEnd > next) break;
            String partHeaders = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            int contentEnd = Math.max(headerEnd + 4, next - 2); // CRLF before the next delimiter
            byte[] content = new byte[contentEnd - headerEnd - 4];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);

            String disposition = null, contentType = null;
            for (String line : partHeaders.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String name = line.substring(0, colon).trim();
                if (name.equalsIgnoreCase("Content-Disposition")) disposition = line.substring(colon + 1);
                if (name.equalsIgnoreCase("Content-Type")) contentType = line.substring(colon + 1).trim();
            }
            String name = disposition == null ? null : param(disposition, "name");
            String fileName = disposition == null ? null : param(disposition, "filename");
            if (name != null) {
                if (fileName != null) req.files.put(name, new UploadedFile(fileName, contentType, content));
                else req.form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    // The value of name=value or name="value" in a header such as Content-Type or Content-Disposition.
    private static String param(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.regionMatches(true, 0, name + "=", 0, name.length() + 1)) {
                String v = p.substring(name.length() + 1).trim();
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static Map<String, String> parseUrlEncoded(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
