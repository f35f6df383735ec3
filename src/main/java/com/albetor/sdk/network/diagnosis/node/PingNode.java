package com.albetor.sdk.network.diagnosis.node;

/**
 * A pinged node with the address and port its probes went to (address null when the name did not
 * resolve).
 */
public final class PingNode extends com.albetor.sdk.network.diagnosis.model.PingNode {
    public String address;
    public int port;

    public PingNode(String host) {
        super(host);
    }
}
