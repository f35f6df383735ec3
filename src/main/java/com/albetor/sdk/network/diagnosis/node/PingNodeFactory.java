package com.albetor.sdk.network.diagnosis.node;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * Pings a node with TCP connects, which need no privileges: a connect that is accepted or refused
 * is an answer from the node, a timeout or an unreachable network is a lost probe.
 */
public final class PingNodeFactory {
    private static final int COUNT = 4;
    private static final int TIMEOUT = 2000;
    private static final int DEFAULT_PORT = 80;

    private PingNodeFactory() {
    }

    /**
     * @param host a host name or address, or "host:port" ("[v6]:port" for IPv6)
     */
    public static PingNode create(String host) {
        PingNode node = new PingNode(host);
        String name = host;
        int port = DEFAULT_PORT;
        int colon = host.lastIndexOf(':');
        if (colon > 0 && (host.indexOf(':') == colon || host.startsWith("["))) {
            try {
                port = Integer.parseInt(host.substring(colon + 1));
                name = host.substring(0, colon);
            } catch (NumberFormatException ignored) {
            }
        }
        if (name.startsWith("[") && name.endsWith("]")) {
            name = name.substring(1, name.length() - 1);
        }
        node.port = port;

        InetAddress address;
        try {
            address = InetAddress.getByName(name);
        } catch (UnknownHostException e) {
            node.lossPercent = 100;
            return node;
        }
        node.address = address.getHostAddress();

        int lost = 0;
        float sum = 0f;
        for (int i = 0; i < COUNT; i++) {
            long start = System.nanoTime();
            Socket socket = new Socket();
            boolean answered;
            try {
                socket.connect(new InetSocketAddress(address, port), TIMEOUT);
                answered = true;
            } catch (ConnectException e) {
                String message = e.getMessage();
                answered = message != null && message.toLowerCase(Locale.US).contains("refused");
            } catch (IOException e) {
                answered = false;
            }
            float rtt = (System.nanoTime() - start) / 1000000f;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            if (!answered) {
                lost++;
                continue;
            }
            node.samples.add(rtt);
            sum += rtt;
        }
        node.lossPercent = lost * 100 / COUNT;
        if (!node.samples.isEmpty()) {
            node.latency = sum / node.samples.size();
        }
        return node;
    }
}
