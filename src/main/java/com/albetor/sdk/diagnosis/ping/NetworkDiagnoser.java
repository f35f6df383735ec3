/*
 * Turns the ping measurements in a PingConfig into a list of diagnostic messages. The list is
 * built on the first getMessages call and cached after that. Configured nodes are split into those
 * whose host matches PingRules.primaryHosts and all others. The network and carrier types pick a
 * latency threshold, and the matched nodes are condensed into a Summary of loss, jitter and
 * over-threshold counts. Messages are added in this order: summary messages, then per-node
 * messages for the other nodes (skipped when the summary is severe with no loss), then messages
 * for the MAA node results when that feature is enabled.
 */
package com.albetor.sdk.diagnosis.ping;

import com.albetor.sdk.diagnosis.PingConfig;
import com.albetor.sdk.diagnosis.PingRules;
import com.albetor.sdk.network.diagnosis.model.NodePingResult;
import com.albetor.sdk.network.diagnosis.model.PingNode;
import com.albetor.sdk.util.Logger;
import com.albetor.sdk.util.NetworkTypeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class NetworkDiagnoser {
    private static final String logTag = Logger.tag("");
    private final PingConfig config;
    /**
     * Collects messages in the order they are produced; getMessages fills it once and then hands
     * back this same list on every call.
     */
    private final ArrayList<String> messages = new ArrayList<>(8);
    /**
     * Nodes whose host matches PingRules.primaryHosts; only these feed the Summary counts.
     */
    private final List<PingNode> matchedNodes = new ArrayList<>(4);
    /**
     * All remaining configured nodes, checked one by one for loss, latency and jitter.
     */
    private final List<PingNode> otherNodes = new ArrayList<>();
    /**
     * Set after the first full pass so getMessages does not append the same messages again.
     */
    private boolean resultReady = false;
    /**
     * Latency threshold from thresholdFor; -1 means the network/carrier pair has none, which turns
     * off every latency comparison.
     */
    private int pingThreshold = -1;
    /**
     * Null until the nodes are partitioned and summarised; every message step reads it, so it must
     * be computed first.
     */
    private Summary summary;
    /**
     * Becomes true only when no primary node lost packets and the summary is severe; it suppresses
     * the other-node checks but not the MAA node checks.
     */
    private boolean skipNodeChecks = false;

    public NetworkDiagnoser(PingConfig config) {
        this.config = config;
    }

    /**
     * Maps the network type to a threshold, with the carrier type used only for type 3. Type 2
     * gives 500, type 3 with carrier 0 gives 300, type 3 with carrier 1 or 2 gives 200, and types
     * 4 and 1 give 150. Any other pair, such as type 3 with carrier 5, yields -1.
     */
    private static int thresholdFor(int networkType, int carrierType) {
        int result;
        if (2 == networkType) {
            result = 500;
        } else if (carrierType == 0 && 3 == networkType) {
            result = 300;
        } else if ((carrierType == 1 || carrierType == 2) && 3 == networkType) {
            result = 200;
        } else if (4 == networkType || 1 == networkType) {
            result = 150;
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Adds at most one message for an MAA node result and ignores results without a node; it reads
     * summary and pingThreshold, so those must be set first. A loss-free node slower than 1.5
     * times the threshold gets 5002, but only when no primary node lost packets and the summary is
     * not severe; with threshold 150 that means latency above 225.
     */
    private void addNodeMessage(NodePingResult r) {
        PingNode node = r.node;
        if (node != null) {
            if (node.lossPercent == 0 && summary.lossyCount == 0 && !summary.severe
                    && pingThreshold != -1 && node.latency > 1.5f * pingThreshold) {
                messages.add(String.format(Locale.US, DiagnosisStrings.get(5002), node.host));
            } else {
                float jitter = node.getJitter();
                // Otherwise, high jitter on a loss-free node gives 5001, and any loss gives 5000
                // only when the primary nodes were loss-free.
                if (node.lossPercent == 0 && jitter > 50.0f) {
                    messages.add(String.format(Locale.US, DiagnosisStrings.get(5001), node.host));
                } else if (summary.lossyCount == 0 && node.lossPercent > 0) {
                    messages.add(String.format(Locale.US, DiagnosisStrings.get(5000), node.host));
                }
            }
        }
    }

    /**
     * True only when exactly 3 or 4 primary nodes exceeded the threshold, and the pair is one for
     * which thresholdFor returns a threshold. For example, network 3 with carrier 1 and count 3
     * gives true, while network 3 with carrier 3 and count 3 gives false.
     */
    private static boolean isSevere(int networkType, int carrierType, int severeCount) {
        boolean result = false;
        if (2 == networkType && (3 == severeCount || 4 == severeCount)) {
            result = true;
        } else if ((carrierType == 0 && 3 == networkType) && (3 == severeCount || 4 == severeCount)) {
            result = true;
        } else if ((carrierType == 1 || carrierType == 2) && 3 == networkType && (3 == severeCount || 4 == severeCount)) {
            result = true;
        } else if (4 == networkType && (3 == severeCount || 4 == severeCount)) {
            result = true;
        } else if (1 == networkType && (3 == severeCount || 4 == severeCount)) {
            result = true;
        }
        return result;
    }

    /**
     * Runs the same steps as the first getMessages call, in the same order: partition, threshold,
     * summary, summary messages, other-node messages, MAA node messages. It neither reads nor sets
     * resultReady.
     */
    private void analyze() {
        for (PingNode n : config.pingNodes) {
            if (PingRules.matches(PingRules.primaryHosts, n.host)) {
                matchedNodes.add(n);
            } else {
                otherNodes.add(n);
            }
        }
        int networkType = NetworkTypeUtil.getType(config.networkType);
        int carrierType = com.albetor.sdk.util.CarrierUtil.getType(config.carrier);
        pingThreshold = thresholdFor(networkType, carrierType);
        summary = Summary.fromNodes(matchedNodes, pingThreshold, networkType, carrierType);
        if (summary.lossyCount == 2 || summary.lossyCount == 3) {
            messages.add(DiagnosisStrings.get(3000));
        }
        if (summary.fullLossCount == 4) {
            messages.add(DiagnosisStrings.get(3001));
        }
        if (summary.lossyCount == 0) {
            if (summary.severe) {
                messages.add(DiagnosisStrings.get(3003));
            } else if (3 == summary.highJitterCount || 4 == summary.highJitterCount) {
                messages.add(DiagnosisStrings.get(3002));
            }
            skipNodeChecks = summary.severe;
        }
        if (!skipNodeChecks) {
            for (PingNode n : otherNodes) {
                if (summary.lossyCount == 0) {
                    if (n.lossPercent > 0 && n.lossPercent < 100) {
                        messages.add(String.format(Locale.US, DiagnosisStrings.get(4000), n.host));
                    } else if (n.lossPercent == 100) {
                        messages.add(String.format(Locale.US, DiagnosisStrings.get(4001), n.host, n.host));
                    } else if (pingThreshold != -1 && n.latency > pingThreshold * 1.5f && !summary.severe) {
                        messages.add(String.format(Locale.US, DiagnosisStrings.get(4003), n.host));
                        continue;
                    }
                }
                if (n.lossPercent == 0) {
                    float jitter = n.getJitter();
                    if (jitter > 50.0f) {
                        messages.add(String.format(Locale.US, DiagnosisStrings.get(4002), n.host));
                    }
                }
            }
        }
        // MAA ping node checks
        if (!config.maaEnabled) {
            Logger.info(logTag, "execute maa ping node disable");
        } else {
            List<NodePingResult> results = config.nodePingResults;
            if (results.isEmpty()) {
                Logger.debug(logTag, "No node ping data found");
            } else {
                for (NodePingResult r : results) {
                    addNodeMessage(r);
                }
            }
        }
    }

    /**
     * Other-node checks as a separate step; they need otherNodes, pingThreshold and summary
     * already set by computeSummary, and they honour skipNodeChecks from addSummaryMessages.
     */
    private void addOtherNodeMessages() {
        if (!skipNodeChecks) {
            for (PingNode n : otherNodes) {
                if (summary.lossyCount == 0) {
                    if (n.lossPercent > 0 && n.lossPercent < 100) {
                        messages.add(String.format(Locale.US, DiagnosisStrings.get(4000), n.host));
                    } else if (n.lossPercent == 100) {
                        messages.add(String.format(Locale.US, DiagnosisStrings.get(4001), n.host, n.host));
                    } else if (pingThreshold != -1 && n.latency > pingThreshold * 1.5f && !summary.severe) {
                        messages.add(String.format(Locale.US, DiagnosisStrings.get(4003), n.host));
                        continue;
                    }
                }
                if (n.lossPercent == 0) {
                    float jitter = n.getJitter();
                    if (jitter > 50.0f) {
                        messages.add(String.format(Locale.US, DiagnosisStrings.get(4002), n.host));
                    }
                }
            }
        }
    }

    /**
     * Applies the addNodeMessage rules to every entry of config.nodePingResults; it needs summary
     * and pingThreshold from computeSummary.
     */
    private void addPingNodeMessages() {
        if (!config.maaEnabled) {
            Logger.info(logTag, "execute maa ping node disable");
        } else {
            List<NodePingResult> results = config.nodePingResults;
            if (results.isEmpty()) {
                Logger.debug(logTag, "No node ping data found");
            } else {
                for (NodePingResult r : results) {
                    PingNode node = r.node;
                    if (node != null) {
                        if (node.lossPercent == 0 && summary.lossyCount == 0 && !summary.severe
                                && pingThreshold != -1 && node.latency > 1.5f * pingThreshold) {
                            messages.add(String.format(Locale.US, DiagnosisStrings.get(5002), node.host));
                        } else {
                            float jitter = node.getJitter();
                            if (node.lossPercent == 0 && jitter > 50.0f) {
                                messages.add(String.format(Locale.US, DiagnosisStrings.get(5001), node.host));
                            } else if (summary.lossyCount == 0 && node.lossPercent > 0) {
                                messages.add(String.format(Locale.US, DiagnosisStrings.get(5000), node.host));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the summary-level messages and sets skipNodeChecks, so it must run after computeSummary
     * and before addOtherNodeMessages for the skip to take effect.
     */
    private void addSummaryMessages() {
        if (summary.lossyCount == 2 || summary.lossyCount == 3) {
            messages.add(DiagnosisStrings.get(3000));
        }
        if (summary.fullLossCount == 4) {
            messages.add(DiagnosisStrings.get(3001));
        }
        if (summary.lossyCount == 0) {
            if (summary.severe) {
                messages.add(DiagnosisStrings.get(3003));
            } else if (3 == summary.highJitterCount || 4 == summary.highJitterCount) {
                messages.add(DiagnosisStrings.get(3002));
            }
            skipNodeChecks = summary.severe;
        }
    }

    /**
     * Partitions the nodes and sets pingThreshold and summary without adding any message.
     */
    private void computeSummary() {
        for (PingNode n : config.pingNodes) {
            if (PingRules.matches(PingRules.primaryHosts, n.host)) {
                matchedNodes.add(n);
            } else {
                otherNodes.add(n);
            }
        }
        int networkType = NetworkTypeUtil.getType(config.networkType);
        int carrierType = com.albetor.sdk.util.CarrierUtil.getType(config.carrier);
        pingThreshold = thresholdFor(networkType, carrierType);
        summary = Summary.fromNodes(matchedNodes, pingThreshold, networkType, carrierType);
    }

    /// 检测得知网络质量良好
    public final boolean isHealthy() {
        // Forces the message computation; healthy means not a single summary, other-node or MAA
        // message was produced.
        return getMessages().isEmpty();
    }

    /// 探测结果：诊断提示内容列表。
    public final List<String> getMessages() {
        // Config fields are read only during this first pass, so later changes to the config do
        // not alter the result.
        if (!resultReady) {
            // Computed once; later calls return the cached list
            for (PingNode n : config.pingNodes) {
                // A host matching PingRules.primaryHosts makes the node a primary one; only
                // primaries feed the Summary.
                if (PingRules.matches(PingRules.primaryHosts, n.host)) {
                    matchedNodes.add(n);
                } else {
                    otherNodes.add(n);
                }
            }
            // Raw network and carrier values are reduced to type codes before the threshold is
            // chosen.
            int networkType = NetworkTypeUtil.getType(config.networkType);
            int carrierType = com.albetor.sdk.util.CarrierUtil.getType(config.carrier);
            pingThreshold = thresholdFor(networkType, carrierType);
            summary = Summary.fromNodes(matchedNodes, pingThreshold, networkType, carrierType);
            // Two or three lossy primary nodes give 3000, and four fully lost ones give 3001. Full
            // loss also counts as loss, so four fully lost nodes make lossyCount at least 4 and
            // never add 3000.
            if (summary.lossyCount == 2 || summary.lossyCount == 3) {
                messages.add(DiagnosisStrings.get(3000));
            }
            if (summary.fullLossCount == 4) {
                messages.add(DiagnosisStrings.get(3001));
            }
            // Severity and jitter are judged only when no primary node lost packets; severe takes
            // precedence, so at most one of 3003 and 3002 is added.
            if (summary.lossyCount == 0) {
                if (summary.severe) {
                    messages.add(DiagnosisStrings.get(3003));
                } else if (3 == summary.highJitterCount || 4 == summary.highJitterCount) {
                    messages.add(DiagnosisStrings.get(3002));
                }
                skipNodeChecks = summary.severe;
            }
            if (!skipNodeChecks) {
                for (PingNode n : otherNodes) {
                    // With lossy primaries, the loss and latency messages for other nodes are
                    // skipped and only the jitter check below runs.
                    if (summary.lossyCount == 0) {
                        if (n.lossPercent > 0 && n.lossPercent < 100) {
                            messages.add(String.format(Locale.US, DiagnosisStrings.get(4000), n.host));
                        } else if (n.lossPercent == 100) {
                            // The 4001 text is formatted with the host passed twice.
                            messages.add(String.format(Locale.US, DiagnosisStrings.get(4001), n.host, n.host));
                        } else if (pingThreshold != -1 && n.latency > pingThreshold * 1.5f && !summary.severe) {
                            messages.add(String.format(Locale.US, DiagnosisStrings.get(4003), n.host));
                            continue;
                        }
                    }
                    // Nodes with any loss never get the jitter message.
                    if (n.lossPercent == 0) {
                        float jitter = n.getJitter();
                        if (jitter > 50.0f) {
                            messages.add(String.format(Locale.US, DiagnosisStrings.get(4002), n.host));
                        }
                    }
                }
            }
            // MAA ping node checks
            if (!config.maaEnabled) {
                Logger.info(logTag, "execute maa ping node disable");
            } else {
                // These results are checked even when skipNodeChecks is set.
                List<NodePingResult> results = config.nodePingResults;
                if (results.isEmpty()) {
                    Logger.debug(logTag, "No node ping data found");
                } else {
                    for (NodePingResult r : results) {
                        // Same rules as addNodeMessage: slow loss-free node gives 5002, otherwise
                        // high jitter gives 5001, otherwise loss with loss-free primaries gives
                        // 5000.
                        PingNode node = r.node;
                        if (node != null) {
                            if (node.lossPercent == 0 && summary.lossyCount == 0 && !summary.severe
                                    && pingThreshold != -1 && node.latency > 1.5f * pingThreshold) {
                                messages.add(String.format(Locale.US, DiagnosisStrings.get(5002), node.host));
                            } else {
                                float jitter = node.getJitter();
                                if (node.lossPercent == 0 && jitter > 50.0f) {
                                    messages.add(String.format(Locale.US, DiagnosisStrings.get(5001), node.host));
                                } else if (summary.lossyCount == 0 && node.lossPercent > 0) {
                                    messages.add(String.format(Locale.US, DiagnosisStrings.get(5000), node.host));
                                }
                            }
                        }
                    }
                }
            }
            // Set last, after every message step has run.
            resultReady = true;
        }
        return messages;
    }

    /**
     * Fixed counts over the primary nodes plus the severity flag, built by fromNodes.
     */
    static final class Summary {
        final int lossyCount;
        final int highJitterCount;
        final int fullLossCount;
        final boolean severe;

        /**
         * Parameter order is lossy, full-loss, jitter, severe, which differs from the field order;
         * fromNodes passes them in this order.
         */
        public Summary(int lossyCount, int fullLossCount, int highJitterCount, boolean severe) {
            this.lossyCount = lossyCount;
            this.highJitterCount = highJitterCount;
            this.fullLossCount = fullLossCount;
            this.severe = severe;
        }

        /**
         * Single pass in which one node can add to several tallies; for example, a fully lost node
         * raises both lossyCount and fullLossCount. Latency counts toward severity only when
         * strictly above a real threshold. With threshold 150, latencies 160, 200, 151 and 150
         * give severeCount 3, so the summary is severe.
         */
        public static Summary fromNodes(List<PingNode> nodes, int pingThreshold, int networkType, int carrierType) {
            int lossyCount = 0, highJitterCount = 0, fullLossCount = 0, severeCount = 0;
            for (PingNode n : nodes) {
                if (n.lossPercent > 0) lossyCount++;
                if (n.getJitter() > 50.0f) highJitterCount++;
                if (n.lossPercent == 100) fullLossCount++;
                if (pingThreshold != -1 && n.latency > pingThreshold) {
                    severeCount++;
                }
            }
            boolean isSevere = pingThreshold != -1 && NetworkDiagnoser.isSevere(networkType, carrierType, severeCount);
            return new Summary(lossyCount, fullLossCount, highJitterCount, isSevere);
        }
    }
}
