/*
 * Posts a byte buffer as UTF-8 plain text through ReportClient. The property is read on every
 * call, so changing it affects the next report; the outcome goes to the given callback.
 */
package com.albetor.sdk.cache;

import com.albetor.sdk.report.ReportClient;

/**
 * Sends stored event lines to the event-log endpoint. The system property "albetor.report.url"
 * overrides the endpoint.
 */
public final class Reporter {
    private static final String REPORT_URL = "http://log.albetor.example/eventlog";

    public final void report(byte[] buffer, ReportClient.ReportCallback callback) {
        String url = System.getProperty("albetor.report.url", REPORT_URL);
        new ReportClient(url).post(buffer, "text/plain; charset=utf-8", callback);
    }
}
