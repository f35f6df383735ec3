/*
 * Holds two kinds of shared static state: the portal host rules tested by isPortal and matches,
 * and a map from diagnosis id to listener that log consults. A listener stays registered until
 * unregister removes its id.
 */
package com.albetor.sdk.diagnosis;

import android.net.Uri;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Which hosts are the reference portals (their results tell whether the network as a whole
 * works), and where access-log lines of a diagnosis go: to the listener registered under its id.
 * A rule is a host name or "*.domain" for the domain and its subdomains.
 */
public final class PingRules {
    public static String[] portals = {
            "www.portal-a.example", "www.portal-b.example", "www.portal-c.example", "www.portal-d.example"};
    /**
     * primaryHosts refers to the same array as portals, so changing an element changes both, while
     * assigning a new array to portals leaves primaryHosts on the old one.
     */
    public static String[] primaryHosts = portals;

    private static final Map<String, Listener> LISTENERS = new HashMap<String, Listener>();

    private PingRules() {
    }

    public interface Listener {
        void log(String log);
    }

    public static void register(String id, Listener listener) {
        synchronized (LISTENERS) {
            // A second register under the same id replaces the earlier listener.
            LISTENERS.put(id, listener);
        }
    }

    public static void unregister(String id) {
        synchronized (LISTENERS) {
            LISTENERS.remove(id);
        }
    }

    /**
     * Hands an access-log line to the listener registered under id; dropped when there is none.
     */
    public static void log(String id, String line) {
        Listener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.get(id);
        }
        // The listener runs outside the lock, so other threads can register, unregister or log
        // while it works.
        if (listener != null) {
            listener.log(line);
        }
    }

    /**
     * The host part of a URL, "host:port" or host, lower-cased.
     */
    private static String hostOf(String target) {
        String host = target.contains("://") ? Uri.parse(target).getHost() : target;
        if (host == null) {
            return "";
        }
        int slash = host.indexOf('/');
        if (slash >= 0) {
            host = host.substring(0, slash);
        }
        int colon = host.lastIndexOf(':');
        // The port is cut only when there is exactly one colon, so an IPv6 literal such as "::1"
        // stays whole; "Example.COM:8080/x" gives "example.com".
        if (colon > 0 && host.indexOf(':') == colon) {
            host = host.substring(0, colon);
        }
        return host.toLowerCase(Locale.US);
    }

    public static boolean matches(String[] rules, String target) {
        if (rules == null || target == null) {
            return false;
        }
        String host = hostOf(target);
        for (String rule : rules) {
            String r = rule.toLowerCase(Locale.US);
            if (r.startsWith("*.")) {
                String domain = r.substring(2);
                // The dot in the suffix test keeps look-alikes out: "*.portal.example" matches
                // "portal.example" and "m.portal.example" but not "xportal.example".
                if (host.equals(domain) || host.endsWith("." + domain)) {
                    return true;
                }
            } else if (host.equals(r)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPortal(String target) {
        return matches(portals, target);
    }
}
