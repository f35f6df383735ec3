/*
 * Turns the probe results in a PingConfig into a list of readable warning strings about the four
 * portal sites and the other probed hosts. create picks one of two nested checkers from
 * config.accelerated. The plain one looks only at direct results; the accelerated one compares
 * accelerated and direct results for the same targets. Each checker splits config.pingPairs into
 * portal and non-portal results, condenses the portal results into PortalStats counts, then runs
 * its warning rules over them. getWarnings runs check lazily the first time it is called and
 * caches the filled list.
 */
package com.albetor.sdk.diagnosis.ping;

import android.net.Uri;

import com.albetor.sdk.diagnosis.PingConfig;
import com.albetor.sdk.diagnosis.PingRules;
import com.albetor.sdk.diagnosis.ping.result.ProbePair;
import com.albetor.sdk.diagnosis.ping.result.ProbeResult;
import com.albetor.sdk.util.Logger;
import com.albetor.sdk.util.NetworkUtils;
import com.albetor.sdk.util.OperatorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class PortalChecker {
    /**
     * Shared output list that only the subclasses' add* methods append to; getWarnings hands back
     * this same mutable list rather than a copy.
     */
    protected final List<String> warnings = new ArrayList<>();
    protected final PingConfig config;
    /**
     * Set only after check returns normally, so an exception from check leaves it false and the
     * next getWarnings call runs check again.
     */
    private boolean loaded = false;

    /**
     * Private, so only the nested subclasses in this class can extend it and create is the way in.
     */
    private PortalChecker(PingConfig config) {
        this.config = config;
    }

    public static PortalChecker create(PingConfig config) {
        return config.accelerated
                ? new AccelPortalChecker(config)
                : new PlainPortalChecker(config);
    }

    /**
     * Accepts 101 through 399, so 200 and 302 pass while 100, 400 and -1 do not.
     */
    public static boolean isSuccessCode(int code) {
        return code > 100 && code < 400;
    }

    /**
     * Despite the name, compares the whole url string with equals and returns the first match, or
     * null when no entry has that url.
     */
    private static ProbeResult findByHost(List<ProbeResult> entries, String url) {
        ProbeResult entry = null;
        for (ProbeResult e : entries) {
            if (e.url.equals(url)) {
                entry = e;
                break;
            }
        }
        return entry;
    }

    public final boolean hasNoWarnings() {
        return getWarnings().isEmpty();
    }

    /**
     * check runs once and its results are reused, so later changes to config are not seen.
     */
    public final List<String> getWarnings() {
        if (!loaded) {
            check();
            loaded = true;
        }
        return warnings;
    }

    protected abstract void check();

    // Reference speed by network type and mobile operator, -1 when unknown
    protected final int getStandardSpeed() {
        int operator = OperatorUtils.getOperatorType(config.simOperator);
        int ns = NetworkUtils.getNetworkType(config.networkInfo);
        switch (ns) {
            case 1:
                return 350;
            case 2:
                return 10;
            case 3:
                switch (operator) {
                    case 0:
                        return 56;
                    case 1:
                        return 160;
                    case 2:
                        return 70;
                    default:
                        return -1;
                }
            case 4:
                switch (operator) {
                    case 0:
                        return 310;
                    case 1:
                        return 490;
                    case 2:
                        return 460;
                    default:
                        return -1;
                }
            default:
                return -1;
        }
    }

    /**
     * Counts how many portal results fall into each failure or speed class, so the rules can ask
     * whether all, or none, of the portals share a condition.
     */
    static final class PortalStats {
        private static final String logTag = Logger.tag("PortalsIndex");
        final int total;
        private int okCount;
        final int errorCount;
        private int unknownCount;
        private int missingCount;
        final int noHostCount;
        final int noRttCount;
        private int slowCount;
        private int verySlowCount;
        final int averageSpeed;

        private PortalStats(int total, int okCount, int errorCount, int unknownCount,
                            int missingCount, int noHostCount, int noRttCount, int slowCount, int verySlowCount, int averageSpeed) {
            this.total = total;
            this.okCount = okCount;
            this.errorCount = errorCount;
            this.unknownCount = unknownCount;
            this.missingCount = missingCount;
            this.noHostCount = noHostCount;
            this.noRttCount = noRttCount;
            this.slowCount = slowCount;
            this.verySlowCount = verySlowCount;
            this.averageSpeed = averageSpeed;
        }

        /**
         * The list must be non-empty because the average divides by its size; both checkers only
         * call this after an isEmpty check.
         */
        public static PortalStats summarize(List<ProbeResult> entries, int standardSpeed) {
            int unknownCount = 0;
            int okCount = 0;
            int errorCount = 0;
            int missingCount = 0;
            int noHostCount = 0;
            int noRttCount = 0;
            int slowCount = 0;
            int verySlowCount = 0;
            int speedSum = 0;
            for (ProbeResult entry : entries) {
                int code = entry.statusCode;
                // Status -1 means unknown, 400 to 599 an error, 101 to 399 success; anything else,
                // such as 100 or 600, is logged and counted in none of the three, so allOk,
                // allErrors and allUnknown can all be false. For codes 200, 404, -1 and 100 the
                // result is one ok, one error and one unknown.
                if (code == -1) {
                    unknownCount++;
                } else if (code >= 400 && code < 600) {
                    errorCount++;
                } else if (isSuccessCode(code)) {
                    okCount++;
                } else {
                    Logger.warn(logTag, "Unknown code: %d", code);
                }
                // Each -1 sentinel is counted on its own, so a single result can be missing
                // latency, host resolution and rtt at once.
                if (entry.latency == -1) {
                    missingCount++;
                }
                if (entry.resolveTime == -1) {
                    noHostCount++;
                }
                if (entry.rtt == -1) {
                    noRttCount++;
                }
                // With a reference of 350 the thresholds are 175 and 280: a speed of 300 counts as
                // both slow and very slow, while 200 counts only as slow. When the reference is -1
                // neither counter moves, so noneSlow is true and allVerySlow is false.
                if (-1 != standardSpeed) {
                    float halfS = (float) (standardSpeed * 0.5);
                    float eightS = (float) (standardSpeed * 0.8);
                    if (entry.speed > halfS) {
                        slowCount++;
                    }
                    if (entry.speed > eightS) {
                        verySlowCount++;
                    }
                }
                speedSum += entry.speed;
            }
            // Integer division truncates, so a sum of 1001 over four entries gives 250.
            int averageSpeed = speedSum / entries.size();
            return new PortalStats(entries.size(), okCount, errorCount, unknownCount,
                    missingCount, noHostCount, noRttCount, slowCount, verySlowCount, averageSpeed);
        }

        public final boolean allOk() {
            return okCount == total;
        }

        public final boolean allErrors() {
            return errorCount == total;
        }

        public final boolean allUnknown() {
            return unknownCount == total;
        }

        public final boolean allMissing() {
            return missingCount == total;
        }

        public final boolean noneMissing() {
            return missingCount == 0;
        }

        public final boolean allNoHost() {
            return noHostCount == total;
        }

        public final boolean noneNoHost() {
            return noHostCount == 0;
        }

        public final boolean allNoRtt() {
            return noRttCount == total;
        }

        public final boolean allVerySlow() {
            return verySlowCount == total;
        }

        public final boolean noneSlow() {
            return slowCount == 0;
        }
    }

    /**
     * Checker for unaccelerated runs; it reads only the direct result of each pair.
     */
    static final class PlainPortalChecker extends PortalChecker {
        private static final String logTag = Logger.tag("");
        /**
         * Stays null when no pair targets a portal, and check then adds no warnings at all.
         */
        private PortalStats portals = null;
        /**
         * Direct results of non-portal targets, used by the per-host rules once the portals look
         * healthy.
         */
        private final List<ProbeResult> otherEntries = new ArrayList<>();
        private int standardSpeed;

        public PlainPortalChecker(PingConfig config) {
            super(config);
        }

        private boolean prepare() {
            List<ProbeResult> plainFourPortails = new ArrayList<>(PingRules.portals.length);
            standardSpeed = getStandardSpeed();
            Logger.info(logTag, "standardSpeed: %d", standardSpeed);
            for (ProbePair entry : config.pingPairs) {
                if (PingRules.isPortal(entry.target)) {
                    plainFourPortails.add(entry.direct);
                } else {
                    otherEntries.add(entry.direct);
                }
            }
            if (! plainFourPortails.isEmpty()) {
                this.portals = PortalStats.summarize(plainFourPortails, standardSpeed);
            } else {
                Logger.info(logTag, "No four portail found");
            }
            return this.portals != null;
        }

        private void addIndexWarnings() {
            // Both rules need every portal to have an unknown status; 3006 when none reported
            // latency, 3007 when all reported latency but none resolved a host.
            if (portals.allUnknown() && portals.allMissing()) {
                warnings.add(DiagnosisStrings.get(3006));
            }
            if (portals.allUnknown() && portals.noneMissing() && portals.allNoHost()) {
                warnings.add(DiagnosisStrings.get(3007));
            }
        }

        private void addSpeedWarning() {
            // The explicit -1 test is needed because an unknown reference leaves slowCount at
            // zero, which alone would make noneSlow true.
            if (standardSpeed != -1 && portals.allOk() && portals.noneSlow()) {
                warnings.add(String.format(Locale.US, DiagnosisStrings.get(3008), portals.averageSpeed));
            }
        }

        private void addBypassHostWarnings() {
            // Host failures are blamed on the host only when every portal answered with success.
            if (portals.allOk()) {
                for (ProbeResult entry : otherEntries) {
                    if (!isSuccessCode(entry.statusCode)) {
                        // Message 4005 receives the host part of the url and the entry's address,
                        // in that order.
                        warnings.add(String.format(Locale.US, DiagnosisStrings.get(4005), Uri.parse(entry.url).getHost(), entry.address));
                    }
                }
            }
        }

        private void addSlowHostWarnings() {
            // allVerySlow can only hold with a known reference, since with -1 verySlowCount stays
            // zero while total is at least one. A host then qualifies below half the reference,
            // for example below 175 when the reference is 350.
            if (portals.allOk() && portals.allVerySlow()) {
                float halfS = (float) (standardSpeed * 0.5);
                for (ProbeResult entry : otherEntries) {
                    if (isSuccessCode(entry.statusCode) && entry.speed < halfS) {
                        warnings.add(String.format(Locale.US, DiagnosisStrings.get(4006), Uri.parse(entry.url).getHost(), entry.address, entry.address));
                    }
                }
            }
        }

        @Override
        protected final void check() {
            // Portal results go to a local list; non-portal results go to the otherEntries field
            // that the per-host rules read later.
            List<ProbeResult> plainFourPortails = new ArrayList<>(PingRules.portals.length);
            standardSpeed = getStandardSpeed();
            Logger.info(logTag, "standardSpeed: %d", standardSpeed);
            for (ProbePair entry : config.pingPairs) {
                if (PingRules.isPortal(entry.target)) {
                    plainFourPortails.add(entry.direct);
                } else {
                    otherEntries.add(entry.direct);
                }
            }
            if (! plainFourPortails.isEmpty()) {
                this.portals = PortalStats.summarize(plainFourPortails, standardSpeed);
            } else {
                Logger.info(logTag, "No four portail found");
            }
            boolean initOk = this.portals != null;
            if (!initOk) {
                Logger.warn(logTag, "init error");
            } else {
                // All four rules read portals and standardSpeed, which is why they run only after
                // both are set above.
                addIndexWarnings();
                addSpeedWarning();
                addBypassHostWarnings();
                addSlowHostWarnings();
            }
        }
    }

    /**
     * Checker for accelerated runs; it keeps the accelerated and direct results apart and looks
     * for portals that fail or slow down only through the accelerated path.
     */
    static final class AccelPortalChecker extends PortalChecker {
        private static final String logTag = Logger.tag("");
        private final List<ProbeResult> acceleratedEntries = new ArrayList<>();
        private final List<ProbeResult> bypassEntries = new ArrayList<>();
        private final String carrierName;
        private PortalStats acceleratedPortals, bypassPortals;
        private int standardSpeed;

        public AccelPortalChecker(PingConfig config) {
            super(config);
            // Only the first carrier's name is used in messages, with "Unknown" when the list is
            // empty.
            carrierName = config.carriers.isEmpty() ? "Unknown" : config.carriers.get(0).name;
        }

        private boolean prepare() {
            List<ProbeResult> accFourPortails = new ArrayList<>(PingRules.portals.length);
            List<ProbeResult> byFourPortails = new ArrayList<>(PingRules.portals.length);
            standardSpeed = getStandardSpeed();
            Logger.info(logTag, "standardSpeed: %d", standardSpeed);
            for (ProbePair entry : config.pingPairs) {
                if (PingRules.isPortal(entry.target)) {
                    accFourPortails.add(entry.accelerated);
                    byFourPortails.add(entry.direct);
                } else {
                    acceleratedEntries.add(entry.accelerated);
                    bypassEntries.add(entry.direct);
                }
            }

            if (! accFourPortails.isEmpty()) {
                acceleratedPortals = PortalStats.summarize(accFourPortails, standardSpeed);
            }

            if (! byFourPortails.isEmpty()) {
                bypassPortals = PortalStats.summarize(byFourPortails, standardSpeed);
            }

            if (this.acceleratedEntries.size() != this.bypassEntries.size()) {
                Logger.warn(logTag, "Accelerate and bypass download urls not equal");
            }

            boolean initOk = this.acceleratedPortals != null && this.bypassPortals != null;
            if (!initOk) {
                Logger.warn(logTag, "Four portals is null");
            }
            return initOk;
        }

        private void addAcceleratedWarnings() {
            // Each rule here requires the direct portals to be all ok, except 3004, which needs
            // both paths to be all unknown with no latency.
            if (bypassPortals.allOk() && acceleratedPortals.errorCount == acceleratedPortals.total) {
                warnings.add(String.format(Locale.US, DiagnosisStrings.get(5003), carrierName));
            }

            if (bypassPortals.allOk() && acceleratedPortals.allUnknown() && acceleratedPortals.allMissing()) {
                warnings.add(DiagnosisStrings.get(5004));
            }

            if (bypassPortals.allOk() && acceleratedPortals.allUnknown() && acceleratedPortals.noneMissing() && acceleratedPortals.allNoHost()) {
                warnings.add(String.format(Locale.US, DiagnosisStrings.get(5005), carrierName));
            }

            if (!bypassPortals.allOk() && !acceleratedPortals.allOk() && bypassPortals.allUnknown()
                    && bypassPortals.allMissing() && acceleratedPortals.allUnknown() && acceleratedPortals.allMissing()) {
                warnings.add(DiagnosisStrings.get(3004));
            }
            // 5006 covers accelerated portals that have unknown status but reported latency and
            // resolved hosts, yet all lack an rtt; carrierName fills two placeholders.
            if (bypassPortals.allOk() && acceleratedPortals.allUnknown() && acceleratedPortals.noneMissing() && acceleratedPortals.noHostCount == 0 && acceleratedPortals.noRttCount == acceleratedPortals.total) {
                warnings.add(String.format(Locale.US, DiagnosisStrings.get(5006), carrierName, carrierName));
            }
        }

        private void addSpeedWarnings() {
            // Both speed rules use the slow counters, so they are skipped when the reference is
            // -1.
            if (standardSpeed != -1) {
                // With a reference of 350, 5007 fires when every direct portal is above 280 and
                // every accelerated portal is at or below 175; 3005 fires when both paths stay at
                // or below 175 and reports the direct average.
                if (bypassPortals.allOk() && acceleratedPortals.allOk() && bypassPortals.allVerySlow() && acceleratedPortals.noneSlow()) {
                    warnings.add(String.format(Locale.US, DiagnosisStrings.get(5007), carrierName));
                }

                if (bypassPortals.allOk() && acceleratedPortals.allOk() && bypassPortals.noneSlow() && acceleratedPortals.noneSlow()) {
                    warnings.add(String.format(Locale.US, DiagnosisStrings.get(3005), bypassPortals.averageSpeed));
                }
            }
        }

        private void addBypassWarnings() {
            // Runs only when both paths reach every portal; direct results are matched to
            // accelerated ones by identical url.
            if (bypassPortals.allOk() && acceleratedPortals.allOk()) {
                for (ProbeResult aEntry : this.bypassEntries) {
                    ProbeResult bEntry = findByHost(this.acceleratedEntries, aEntry.url);
                    if (bEntry == null) {
                        Logger.warn(logTag, "%s miss accelerate data", aEntry.url);
                    } else if (!isSuccessCode(bEntry.statusCode)) {
                        if (isSuccessCode(aEntry.statusCode)) {
                            warnings.add(String.format(Locale.US, DiagnosisStrings.get(6000),
                                    carrierName, Uri.parse(aEntry.url).getHost()));
                        } else {
                            warnings.add(String.format(Locale.US, DiagnosisStrings.get(4004), Uri.parse(aEntry.url).getHost()));
                        }
                    }
                }
            }
        }

        @Override
        protected final void check() {
            // Each portal pair adds to both portal lists at once, so the two lists are either both
            // empty or both filled.
            List<ProbeResult> accFourPortails = new ArrayList<>(PingRules.portals.length);
            List<ProbeResult> byFourPortails = new ArrayList<>(PingRules.portals.length);
            standardSpeed = getStandardSpeed();
            Logger.info(logTag, "standardSpeed: %d", standardSpeed);
            for (ProbePair entry : config.pingPairs) {
                if (PingRules.isPortal(entry.target)) {
                    accFourPortails.add(entry.accelerated);
                    byFourPortails.add(entry.direct);
                } else {
                    acceleratedEntries.add(entry.accelerated);
                    bypassEntries.add(entry.direct);
                }
            }

            if (! accFourPortails.isEmpty()) {
                this.acceleratedPortals = PortalStats.summarize(accFourPortails, standardSpeed);
            }

            if (! byFourPortails.isEmpty()) {
                this.bypassPortals = PortalStats.summarize(byFourPortails, standardSpeed);
            }

            if (this.acceleratedEntries.size() != this.bypassEntries.size()) {
                Logger.warn(logTag, "Accelerate and bypass download urls not equal");
            }

            // Every rule dereferences both stats objects, so they run only when both were built.
            boolean initOk = this.acceleratedPortals != null && this.bypassPortals != null;
            if (!initOk) {
                Logger.warn(logTag, "Four portals is null");
            }

            if (!initOk) {
                Logger.warn(logTag, "init error");
            } else {
                addAcceleratedWarnings();
                addSpeedWarnings();
                addBypassWarnings();
            }
        }
    }
}
