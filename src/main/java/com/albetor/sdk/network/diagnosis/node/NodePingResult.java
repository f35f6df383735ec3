package com.albetor.sdk.network.diagnosis.node;

/**
 * A backend of the acceleration: the proxy prefix and address a proxied request went through.
 */
public final class NodePingResult extends com.albetor.sdk.network.diagnosis.model.NodePingResult {
    public String prefix;
    public String ip;
}
