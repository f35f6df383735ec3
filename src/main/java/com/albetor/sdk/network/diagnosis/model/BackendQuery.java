package com.albetor.sdk.network.diagnosis.model;

import com.albetor.sdk.diagnosis.DiagnosisThread;
import com.albetor.sdk.diagnosis.PingRules;
import com.albetor.sdk.diagnosis.ping.result.ProbeResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;

/**
 * Probes one request host for a diagnosis, directly or through the diagnosis' proxy, and writes
 * the access-log line of the probe to the diagnosis' log.
 */
public final class BackendQuery {
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;
    private static final int MAX_BODY = 512 * 1024;

    private final DiagnosisThread thread;
    private final String host;
    private final boolean viaProxy;

    public BackendQuery(DiagnosisThread thread, String host, boolean viaProxy) {
        this.thread = thread;
        this.host = host;
        this.viaProxy = viaProxy;
    }

    public final BackendInfo execute() {
        String url = urlOf(host);
        String proxy = viaProxy ? thread.getOptions().proxy : null;
        BackendInfo info = new BackendInfo();
        probe(info, url, proxy);
        if (info.statusCode != -1) {
            info.flags = proxy != null ? "P" : "D";
        }
        info.ip = info.address;
        info.prefix = proxy != null ? proxy : host;
        PingRules.log(thread.getOptions().id, String.format(Locale.US,
                "%s %s flags=%s ip=%s status=%d resolve=%d rtt=%d latency=%d speed=%d%s",
                proxy != null ? "proxy" : "direct", url, info.flags, info.ip, info.statusCode,
                info.resolveTime, info.rtt, info.latency, info.speed,
                info.error == null ? "" : " error=" + info.error));
        return info;
    }

    /**
     * A request host as a URL: kept when it has a scheme, else fetched as "http://host/".
     */
    public static String urlOf(String host) {
        return host.contains("://") ? host : "http://" + host + "/";
    }

    private static int elapsed(long start) {
        return (int) ((System.nanoTime() - start) / 1000000L);
    }

    /**
     * Fetches url, directly or through proxy ("host:port"), and fills r: the name of the server
     * connected to is resolved, a TCP connect is timed, then the GET (redirects not followed)
     * until the status line and the body (up to 512 KB) for the speed.
     */
    public static void probe(ProbeResult r, String url, String proxy) {
        r.url = url;
        long start = System.nanoTime();
        try {
            URL u = new URL(url);
            String name;
            int port;
            if (proxy != null) {
                int colon = proxy.lastIndexOf(':');
                name = proxy.substring(0, colon);
                port = Integer.parseInt(proxy.substring(colon + 1));
                if (name.startsWith("[") && name.endsWith("]")) {
                    name = name.substring(1, name.length() - 1);
                }
            } else {
                name = u.getHost();
                port = u.getPort() != -1 ? u.getPort() : u.getDefaultPort();
            }

            long t = System.nanoTime();
            InetAddress address = InetAddress.getByName(name);
            r.resolveTime = elapsed(t);
            r.address = address.getHostAddress();

            InetSocketAddress endpoint = new InetSocketAddress(address, port);
            Socket socket = new Socket();
            try {
                t = System.nanoTime();
                socket.connect(endpoint, CONNECT_TIMEOUT);
                r.rtt = elapsed(t);
            } finally {
                socket.close();
            }

            HttpURLConnection connection = (HttpURLConnection) u.openConnection(
                    proxy != null ? new Proxy(Proxy.Type.HTTP, endpoint) : Proxy.NO_PROXY);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            try {
                t = System.nanoTime();
                r.statusCode = connection.getResponseCode();
                r.latency = elapsed(t);
                InputStream in = r.statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                long bytes = 0;
                if (in != null) {
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while (bytes < MAX_BODY && (n = in.read(buffer)) != -1) {
                            bytes += n;
                        }
                    } finally {
                        in.close();
                    }
                }
                r.speed = (int) (bytes * 1000L / 1024L / Math.max(1, elapsed(t)));
            } finally {
                connection.disconnect();
            }
        } catch (SocketTimeoutException e) {
            // No answer in time: the latency is missing unless the status line had come.
            if (r.statusCode == -1) {
                r.latency = -1;
            }
            r.error = e.toString();
        } catch (IOException | RuntimeException e) {
            if (r.latency == -1) {
                r.latency = elapsed(start);
            }
            r.error = e.toString();
        }
    }
}
