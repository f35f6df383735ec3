package com.albetor.sdk.proxy;

import org.json.JSONObject;

public final class Proxy {
    private static final String VERSION = "1.0.0";

    private Proxy() {
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Receives the report of a network diagnosis, on the diagnosis thread.
     */
    public interface NetDiagnosisListener {
        void onCompleted(JSONObject result);
    }
}
