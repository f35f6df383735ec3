package com.albetor.sdk.report;

import com.albetor.sdk.log.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a body to a URL on a background thread; a 2xx answer is a success.
 */
public final class ReportClient {
    private static final String TAG = Logger.createTag("ReportClient");
    private static final int TIMEOUT = 15000;

    private final String url;

    public ReportClient(String url) {
        this.url = url;
    }

    public final void post(final byte[] body, final String contentType, final ReportCallback callback) {
        new Thread("albetor-report") {
            @Override
            public void run() {
                boolean ok = send(body, contentType);
                if (callback != null) {
                    if (ok) {
                        callback.onSuccess();
                    } else {
                        callback.onError();
                    }
                }
            }
        }.start();
    }

    private boolean send(byte[] body, String contentType) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                while (in.read(buffer) != -1) {
                    // The answer is drained so the connection can be reused.
                }
                in.close();
            }
            Logger.debug(TAG, "POST %s -> %d", url, code);
            return code >= 200 && code < 300;
        } catch (Exception e) {
            Logger.error(TAG, "POST %s failed: %s", url, e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface ReportCallback {
        void onSuccess();

        void onError();
    }
}
