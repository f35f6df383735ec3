package com.albetor.sdk.instrumentation;

import com.albetor.sdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Called by the app in place of URL.openStream(): opens the stream the same way and records the
 * request with its status and time in the log.
 */
public final class HttpInstrumentation {
    private static final String TAG = Logger.tag("Http");

    private HttpInstrumentation() {
    }

    public static InputStream openStream(URL url) throws IOException {
        long start = System.nanoTime();
        URLConnection connection = url.openConnection();
        try {
            InputStream in = connection.getInputStream();
            int code = connection instanceof HttpURLConnection ? ((HttpURLConnection) connection).getResponseCode() : -1;
            Logger.debug(TAG, "GET %s -> %d in %d ms", url, code, (System.nanoTime() - start) / 1000000L);
            return in;
        } catch (IOException e) {
            Logger.warn(TAG, "GET %s failed in %d ms: %s", url, (System.nanoTime() - start) / 1000000L, e);
            throw e;
        }
    }
}
