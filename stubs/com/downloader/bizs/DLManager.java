// Stand-in for the com.downloader library (not served by any registry): downloads a URL to a file
// over HTTP on a thread of its own, reporting percent progress, the finished file, or the error.
package com.downloader.bizs;

import android.content.Context;

import com.downloader.interfaces.DLTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DLManager {
    private static DLManager instance;
    // URLs being downloaded; starting one again while it runs does nothing.
    private final Set<String> running = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized DLManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLManager();
        }
        return instance;
    }

    public void dlStart(final String url, final String dirPath, final String fileName,
                        final Map<String, String> headers, final DLTaskListener listener) {
        if (!running.add(url)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(dirPath, fileName);
                try {
                    download(url, headers, file, listener);
                    if (listener != null) listener.onFinish(file);
                } catch (IOException e) {
                    file.delete();
                    if (listener != null) listener.onError(e.toString());
                } finally {
                    running.remove(url);
                }
            }
        }, "DLManager").start();
    }

    private void download(String url, Map<String, String> headers, File file, DLTaskListener listener) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        try {
            int code = conn.getResponseCode();
            if (code / 100 != 2) throw new IOException("HTTP " + code + " for " + url);
            long total = conn.getContentLengthLong();
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (percent != lastPercent && percent >= 0 && listener != null) {
                        lastPercent = percent;
                        listener.onProgress(percent);
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
    }
}
