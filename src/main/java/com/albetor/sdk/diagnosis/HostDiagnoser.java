/*
 * Probes one host, building a JSON result and a list of text lines side by side. The URL is parsed
 * for name and port, the name is resolved, up to four addresses get a TCP connect, and the URL is
 * fetched with BackendQuery directly and, when a proxy is given, through it. The JSON reaches the
 * caller's report only at the end, while the text lines are appended to the log file in any case.
 * Every step blocks, so it belongs on a worker thread.
 */
package com.albetor.sdk.diagnosis;

import com.albetor.sdk.diagnosis.ping.result.ProbeResult;
import com.albetor.sdk.network.diagnosis.model.BackendQuery;
import com.albetor.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks closer at one failing host: every address its name resolves to, a TCP connect to each,
 * and the fetch directly and through the proxy. The outcome goes into the report as
 * "hostDiagnosis" and is appended to the diagnosis' log file.
 */
public final class HostDiagnoser {
    private static final String TAG = Logger.tag("HostDiagnoser");
    /**
     * Caps the TCP connects; with CONNECT_TIMEOUT of 3000 ms, four unreachable addresses take
     * about 12 seconds.
     */
    private static final int MAX_ADDRESSES = 4;
    private static final int CONNECT_TIMEOUT = 3000;

    private final String host;

    public HostDiagnoser(String host) {
        this.host = host;
    }

    public final void diagnose(JSONObject report, File logFile, String proxy) {
        List<String> lines = new ArrayList<String>();
        JSONObject result = new JSONObject();
        try {
            String url = BackendQuery.urlOf(host);
            result.put("host", host);
            result.put("url", url);

            String name = null;
            int port = 80;
            try {
                URL u = new URL(url);
                name = u.getHost();
                port = u.getPort() != -1 ? u.getPort() : u.getDefaultPort();
            } catch (IOException e) {
                // MalformedURLException is an IOException; name then stays null, so resolving and
                // connecting are skipped but both fetches still run.
                lines.add("bad url " + url + ": " + e);
            }

            JSONArray addresses = new JSONArray();
            if (name != null) {
                long start = System.nanoTime();
                try {
                    InetAddress[] all = InetAddress.getAllByName(name);
                    // Elapsed nanoseconds are cut to whole milliseconds, e.g. 2,500,000 ns gives
                    // 2.
                    int resolveTime = (int) ((System.nanoTime() - start) / 1000000L);
                    result.put("resolveTime", resolveTime);
                    lines.add(String.format(Locale.US, "resolve %s: %d address(es) in %d ms", name, all.length, resolveTime));
                    for (int i = 0; i < all.length && i < MAX_ADDRESSES; i++) {
                        addresses.put(connect(all[i], port, lines));
                    }
                } catch (IOException e) {
                    // -1 marks a failed lookup, as rtt -1 does for a failed connect;
                    // UnknownHostException lands here.
                    result.put("resolveTime", -1);
                    result.put("resolveError", e.toString());
                    lines.add("resolve " + name + " failed: " + e);
                }
            }
            // addresses is always written, empty when the URL did not parse or the name did not
            // resolve.
            result.put("addresses", addresses);

            ProbeResult direct = new ProbeResult();
            BackendQuery.probe(direct, url, null);
            result.put("direct", PingConfig.probeJson(direct));
            lines.add(describe("direct", direct));
            // The proxied fetch runs only when a proxy address was given, so the "proxy" key is
            // absent otherwise.
            if (proxy != null) {
                ProbeResult proxied = new ProbeResult();
                BackendQuery.probe(proxied, url, proxy);
                result.put("proxy", PingConfig.probeJson(proxied));
                lines.add(describe("proxy " + proxy, proxied));
            }
            // Added last, so a JSONException anywhere leaves the report without "hostDiagnosis"
            // while the lines gathered so far still reach the log file below.
            report.put("hostDiagnosis", result);
        } catch (JSONException e) {
            Logger.warn(TAG, "Host diagnosis not written: %s", e);
        }
        append(logFile, lines);
    }

    /**
     * Connects once with a fresh socket and records address, port and rtt in ms, or rtt -1 with
     * the error; the socket is closed either way.
     */
    private static JSONObject connect(InetAddress address, int port, List<String> lines) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("address", address.getHostAddress());
        item.put("port", port);
        Socket socket = new Socket();
        long start = System.nanoTime();
        try {
            socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
            int rtt = (int) ((System.nanoTime() - start) / 1000000L);
            item.put("rtt", rtt);
            lines.add(String.format(Locale.US, "connect %s:%d in %d ms", address.getHostAddress(), port, rtt));
        } catch (IOException e) {
            item.put("rtt", -1);
            item.put("error", e.toString());
            lines.add(String.format(Locale.US, "connect %s:%d failed: %s", address.getHostAddress(), port, e));
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        return item;
    }

    /**
     * One log line per fetch; the error text is added only when the probe recorded one.
     */
    private static String describe(String how, ProbeResult r) {
        return String.format(Locale.US, "fetch %s %s: status=%d resolve=%d rtt=%d latency=%d speed=%d%s",
                how, r.url, r.statusCode, r.resolveTime, r.rtt, r.latency, r.speed,
                r.error == null ? "" : " error=" + r.error);
    }

    private static void append(File logFile, List<String> lines) {
        if (logFile == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            // Append mode keeps the earlier content of the log file and puts these lines after it,
            // each ended by a newline.
            out = new FileOutputStream(logFile, true);
            for (String line : lines) {
                out.write(line.getBytes("utf-8"));
                out.write('\n');
            }
        } catch (IOException e) {
            Logger.warn(TAG, "Log not written: %s", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
