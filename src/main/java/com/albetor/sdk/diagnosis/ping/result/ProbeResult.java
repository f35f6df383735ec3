package com.albetor.sdk.diagnosis.ping.result;

/**
 * One HTTP probe. Times are in ms, speed in KB/s. -1 marks what was not had: statusCode without
 * an answer, resolveTime when the name did not resolve, rtt when the TCP connect failed, latency
 * when the probe timed out.
 */
public class ProbeResult {
    public String url;
    /** The address connected to (the proxy's when the probe went through it), "-" if none. */
    public String address = "-";
    public int statusCode = -1;
    public int latency = -1;
    public int resolveTime = -1;
    public int rtt = -1;
    public int speed;
    /** Why the probe failed, null when it got an answer. */
    public String error;
}
