package com.albetor.sdk.network.diagnosis.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Ping statistics of one node: the loss in percent, the mean round trip in ms (-1 when nothing
 * answered) and the round trip of each answer.
 */
public class PingNode {
    public final String host;
    public int lossPercent;
    public float latency = -1;
    public final List<Float> samples = new ArrayList<Float>();

    public PingNode(String host) {
        this.host = host;
    }

    /**
     * Mean difference between consecutive round trips, 0 with fewer than two answers.
     */
    public float getJitter() {
        if (samples.size() < 2) {
            return 0f;
        }
        float sum = 0f;
        for (int i = 1; i < samples.size(); i++) {
            sum += Math.abs(samples.get(i) - samples.get(i - 1));
        }
        return sum / (samples.size() - 1);
    }
}
