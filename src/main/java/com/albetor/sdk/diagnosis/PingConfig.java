/*
 * Acts as the shared record of one diagnosis run: its public fields and lists are filled during
 * the run, listeners read them, and needsHostDiagnosis turns them into a JSON report. The
 * constructor reads carrier and active network from the context DeviceInfo remembered, so
 * DeviceInfo.applicationContext must have been given a context before, or those stay empty.
 * needsHostDiagnosis first derives pingPairs, nodePingResults and the two flags, then hands this
 * object to NetworkDiagnoser and PortalChecker, picks the failed host and writes the report; it
 * can be called again because the derived lists are rebuilt.
 */
package com.albetor.sdk.diagnosis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.albetor.sdk.device.DeviceInfo;
import com.albetor.sdk.diagnosis.ping.NetworkDiagnoser;
import com.albetor.sdk.diagnosis.ping.PortalChecker;
import com.albetor.sdk.diagnosis.ping.result.ProbePair;
import com.albetor.sdk.diagnosis.ping.result.ProbeResult;
import com.albetor.sdk.network.diagnosis.model.BackendInfo;
import com.albetor.sdk.network.diagnosis.model.HostResult;
import com.albetor.sdk.network.diagnosis.node.NodePingResult;
import com.albetor.sdk.network.diagnosis.node.PingNode;
import com.albetor.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What one diagnosis run collected: the environment, the probes of the request hosts, the pings of
 * the nodes and of the proxy backend. The device's carrier and network are read when it is made.
 */
public final class PingConfig {
    private static final String TAG = Logger.tag("PingConfig");

    public int progress;
    public int stage;
    public int hostCount;
    public int nodeCount;

    /**
     * Backend ping results; only those with a node also land in nodePingResults.
     */
    public final List<NodePingResult> backends = new ArrayList<NodePingResult>();
    public final List<HostResult> hostResults = new ArrayList<HostResult>();
    public final List<PingNode> pingNodes = new ArrayList<PingNode>();
    /**
     * Derived from backends by needsHostDiagnosis; since elements of backends are added here, the
     * node package's NodePingResult is a subtype of this model class.
     */
    public final List<com.albetor.sdk.network.diagnosis.model.NodePingResult> nodePingResults =
            new ArrayList<com.albetor.sdk.network.diagnosis.model.NodePingResult>();
    /**
     * Rebuilt from hostResults on every needsHostDiagnosis call, one pair per host.
     */
    public final List<ProbePair> pingPairs = new ArrayList<ProbePair>();
    public final List<Carrier> carriers = new ArrayList<Carrier>();
    public List<String> ifconfigOutput = new ArrayList<String>();

    public String sdkVersion;
    public String packageName;
    public String proxyStatus;
    public String channel;
    public String interfaceAddresses;
    public String localhostAddress;
    public String bypassReason;
    /** The request host picked for the detailed host diagnosis. */
    public String host;

    public String networkType;
    /** Operator code of the network the device is registered on. */
    public String carrier;
    /** Operator code of the SIM. */
    public String simOperator;
    public NetworkInfo networkInfo;

    public boolean viaProxy;
    /** The acceleration is on, so its backend nodes are checked. */
    public boolean maaEnabled;
    /** Every request host was also probed through the proxy. */
    public boolean accelerated;

    public PingConfig() {
        // No context is passed: the one DeviceInfo remembered is used, and with none readDevice
        // returns at once, leaving carrier, simOperator and networkInfo null.
        readDevice(DeviceInfo.applicationContext(null));
    }

    @SuppressWarnings("deprecation")
    private void readDevice(Context context) {
        if (context == null) {
            return;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                carrier = tm.getNetworkOperator();
                simOperator = tm.getSimOperator();
                String networkName = tm.getNetworkOperatorName();
                String simName = tm.getSimOperatorName();
                if (!TextUtils.isEmpty(networkName)) {
                    carriers.add(new Carrier(networkName));
                }
                // The SIM name is added only when it differs from the network's: names "X" and "X"
                // give one Carrier, "X" and "Y" give two.
                if (!TextUtils.isEmpty(simName) && !simName.equals(networkName)) {
                    carriers.add(new Carrier(simName));
                }
            }
        } catch (RuntimeException e) {
            Logger.warn(TAG, "No telephony info: %s", e);
        }
        // Telephony and connectivity are read in separate try blocks, so a failure of one still
        // leaves the other's values.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        } catch (RuntimeException e) {
            Logger.warn(TAG, "No network info: %s", e);
        }
    }

    /**
     * Analyses what was collected and writes the whole outcome into report: environment, host
     * probes, node pings, the messages of NetworkDiagnoser and the warnings of PortalChecker.
     * Returns true when a request host failed; the first such host is then set as host.
     */
    public final boolean needsHostDiagnosis(JSONObject report) {
        // Cleared first so a second call does not duplicate the derived entries.
        pingPairs.clear();
        nodePingResults.clear();
        // True only with the proxy in use, at least one host and a proxied probe for every host;
        // two hosts with the second lacking proxyInfo give false.
        boolean allProxied = viaProxy && !hostResults.isEmpty();
        for (HostResult h : hostResults) {
            pingPairs.add(new ProbePair(h.host, h.directInfo, h.proxyInfo));
            if (h.proxyInfo == null) {
                allProxied = false;
            }
        }
        for (NodePingResult backend : backends) {
            if (backend.node != null) {
                nodePingResults.add(backend);
            }
        }
        // The flags are set before NetworkDiagnoser and PortalChecker receive this object, so both
        // see the values derived above.
        maaEnabled = viaProxy;
        accelerated = allProxied;

        List<String> messages = new NetworkDiagnoser(this).getMessages();
        List<String> warnings = PortalChecker.create(this).getWarnings();

        host = null;
        for (HostResult h : hostResults) {
            // directInfo is dereferenced, so every HostResult must carry a direct probe; a missing
            // proxy probe does not count as a failure.
            boolean directFailed = !PortalChecker.isSuccessCode(h.directInfo.statusCode);
            boolean proxyFailed = h.proxyInfo != null && !PortalChecker.isSuccessCode(h.proxyInfo.statusCode);
            if (directFailed || proxyFailed) {
                host = h.host;
                // Only the first failing host is kept: A ok, B failing directly, C failing through
                // the proxy sets host to B.
                break;
            }
        }

        try {
            writeReport(report, messages, warnings);
        } catch (JSONException e) {
            Logger.warn(TAG, "Report not written: %s", e);
        }
        // Depends only on host, so it is still true when writing the report failed.
        return host != null;
    }

    private void writeReport(JSONObject report, List<String> messages, List<String> warnings) throws JSONException {
        JSONObject environment = new JSONObject();
        environment.put("sdkVersion", sdkVersion);
        environment.put("packageName", packageName);
        environment.put("channel", channel);
        environment.put("proxyStatus", proxyStatus);
        environment.put("viaProxy", viaProxy);
        environment.put("bypassReason", bypassReason);
        environment.put("networkType", networkType);
        environment.put("carrier", carrier);
        environment.put("simOperator", simOperator);
        JSONArray carrierNames = new JSONArray();
        for (Carrier c : carriers) {
            carrierNames.put(c.name);
        }
        environment.put("carriers", carrierNames);
        // org.json removes a key put with null, so missing values such as an absent network info
        // leave their key out instead of writing null.
        environment.put("networkInfo", networkInfo == null ? null : String.valueOf(networkInfo));
        environment.put("interfaceAddresses", interfaceAddresses);
        environment.put("localhostAddress", localhostAddress);
        environment.put("ifconfig", new JSONArray(ifconfigOutput));
        report.put("environment", environment);

        JSONArray hosts = new JSONArray();
        for (HostResult h : hostResults) {
            JSONObject item = new JSONObject();
            item.put("host", h.host);
            item.put("direct", probeJson(h.directInfo));
            if (h.proxyInfo != null) {
                item.put("proxy", probeJson(h.proxyInfo));
            }
            hosts.put(item);
        }
        report.put("hosts", hosts);

        JSONArray nodes = new JSONArray();
        for (PingNode n : pingNodes) {
            nodes.put(nodeJson(n));
        }
        report.put("nodes", nodes);

        JSONArray backendItems = new JSONArray();
        for (NodePingResult b : backends) {
            JSONObject item = new JSONObject();
            item.put("prefix", b.prefix);
            item.put("ip", b.ip);
            if (b.node != null) {
                item.put("node", nodeJson(b.node));
            }
            backendItems.put(item);
        }
        report.put("backends", backendItems);

        report.put("messages", new JSONArray(messages));
        report.put("warnings", new JSONArray(warnings));
        // Healthy only with no messages, no warnings and no failing host.
        report.put("healthy", messages.isEmpty() && warnings.isEmpty() && host == null);
        // With no failing host the key is left out, since put with null removes it.
        report.put("failedHost", host);
    }

    /**
     * Package-private so HostDiagnoser writes its fetch results in the same shape as the entries
     * of "hosts".
     */
    static JSONObject probeJson(ProbeResult r) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("url", r.url);
        o.put("address", r.address);
        o.put("statusCode", r.statusCode);
        o.put("resolveTime", r.resolveTime);
        o.put("rtt", r.rtt);
        o.put("latency", r.latency);
        o.put("speed", r.speed);
        if (r.error != null) {
            o.put("error", r.error);
        }
        // BackendInfo probes also carry their backend's flags, ip and prefix.
        if (r instanceof BackendInfo) {
            BackendInfo b = (BackendInfo) r;
            o.put("flags", b.flags);
            o.put("ip", b.ip);
            o.put("prefix", b.prefix);
        }
        return o;
    }

    /**
     * Takes the model type so both pingNodes and the nodes of backends fit; address and port are
     * written only for the node package's PingNode.
     */
    static JSONObject nodeJson(com.albetor.sdk.network.diagnosis.model.PingNode n) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("host", n.host);
        if (n instanceof PingNode) {
            o.put("address", ((PingNode) n).address);
            o.put("port", ((PingNode) n).port);
        }
        o.put("lossPercent", n.lossPercent);
        // Latency and jitter are written as doubles whatever numeric type the node holds.
        o.put("latency", (double) n.latency);
        o.put("jitter", (double) n.getJitter());
        return o;
    }

    /**
     * Holds only an operator name for the "carriers" array.
     */
    public static final class Carrier {
        public final String name;

        public Carrier(String name) {
            this.name = name;
        }
    }
}
