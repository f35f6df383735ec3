package com.albetor.sdk.instrumentation;

import android.webkit.WebView;

import com.albetor.sdk.util.Logger;

/**
 * Called by the app in place of WebView's own load methods: the load is done on the WebView and
 * recorded in the log.
 */
public final class WebviewInstrumentation {
    private static final String TAG = Logger.tag("Webview");
    private static final int MAX_LOGGED = 120;

    private WebviewInstrumentation() {
    }

    private static String shorten(String text) {
        if (text == null) {
            return "null";
        }
        return text.length() <= MAX_LOGGED ? text : text.substring(0, MAX_LOGGED) + "...";
    }

    public static void loadUrl(WebView webView, String url) {
        Logger.debug(TAG, "loadUrl %s", shorten(url));
        webView.loadUrl(url);
    }

    public static void loadDataWithBaseURL(WebView webView, String baseUrl, String data, String mimeType,
                                           String encoding, String historyUrl) {
        Logger.debug(TAG, "loadDataWithBaseURL base=%s type=%s length=%d", baseUrl, mimeType,
                data == null ? 0 : data.length());
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
