/*
 * Plain holder: both lists start empty and are public and mutable, so callers fill them directly
 * before a diagnosis.
 */
package com.albetor.sdk.data;

import java.util.ArrayList;
import java.util.List;

/**
 * What a diagnosis probes: requestHosts are fetched over HTTP (a host, "host:port" or a full URL),
 * nodeHosts are pinged (a host or "host:port", port 80 by default).
 */
public class NetInfo {
    public List<String> requestHosts = new ArrayList<String>();
    public List<String> nodeHosts = new ArrayList<String>();
}
