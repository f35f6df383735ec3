package com.albetor.sdk.network.diagnosis.model;

/**
 * The probes of one request host: through the proxy (null when not used) and direct.
 */
public final class HostResult {
    public final String host;
    public BackendInfo proxyInfo;
    public BackendInfo directInfo;

    public HostResult(String host) {
        this.host = host;
    }
}
