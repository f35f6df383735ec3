package com.albetor.sdk.network.diagnosis.model;

import com.albetor.sdk.diagnosis.ping.result.ProbeResult;

/**
 * A probe of one request host, with what it tells about the backend that answered: flags "P" when
 * the answer came through the proxy, "D" when it came directly, "" without an answer; ip is the
 * address that answered ("-" if none), prefix the proxy address or the host it was asked of.
 */
public final class BackendInfo extends ProbeResult {
    public String flags = "";
    public String ip = "-";
    public String prefix = "";
}
