package com.albetor.sdk.diagnosis.ping.result;

/**
 * The probes of one target: direct, and through the proxy (null when not accelerated).
 */
public final class ProbePair {
    public final String target;
    public final ProbeResult direct;
    public final ProbeResult accelerated;

    public ProbePair(String target, ProbeResult direct, ProbeResult accelerated) {
        this.target = target;
        this.direct = direct;
        this.accelerated = accelerated;
    }
}
