package com.albetor.sdk.network.diagnosis.model;

/**
 * A node of the acceleration with its ping, null until pinged.
 */
public class NodePingResult {
    public PingNode node;
}
