/*
 * Runs a one-shot network diagnosis on its own thread. run() first swaps in the configured proxy
 * address and registers an access-log writer, then gathers device and proxy environment details.
 * It then queries each request host through the proxy and directly, and finally builds ping nodes
 * for each node host plus the first proxy backend found. Every stage fills one shared PingConfig
 * result that is handed to the listener as work advances. finish() restores the earlier proxy
 * address and closes the log before the completion callback. A cancel flag is checked between
 * steps, and once it is set every later listener callback is suppressed.
 */
package com.albetor.sdk.diagnosis;

import android.content.Context;
import android.text.TextUtils;

import com.albetor.sdk.base.Logger;
import com.albetor.sdk.base.ProxyConfig;
import com.albetor.sdk.data.NetInfo;
import com.albetor.sdk.network.diagnosis.model.BackendInfo;
import com.albetor.sdk.network.diagnosis.model.BackendQuery;
import com.albetor.sdk.network.diagnosis.model.HostResult;
import com.albetor.sdk.network.diagnosis.node.NodePingResult;
import com.albetor.sdk.network.diagnosis.node.PingNode;
import com.albetor.sdk.network.diagnosis.node.PingNodeFactory;
import com.albetor.sdk.device.DeviceInfo;
import com.albetor.sdk.proxy.ProxyHub;
import com.albetor.sdk.proxy.ProxyManager;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DiagnosisThread extends Thread {

    private static final String tag = Logger.makeTag("DiagnosisImpl");
    private final Context context;
    private final DiagnosisListener listener;
    private final ArrayUtils options;
    /**
     * Set by cancel() from any thread and read before each stage, query and callback, so
     * cancelling stops work at the next check rather than interrupting a query already running.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private AccessLogWriter logger;
    private final NetInfo input;
    /**
     * Proxy address that was active before prepare() overwrote it; finish() writes it back.
     */
    private String previousProxy;
    /**
     * Created in prepare(), so no stage or callback may run before it; this one object is mutated
     * throughout and passed to every listener call.
     */
    private PingConfig result;

    public DiagnosisThread(Context context, DiagnosisListener listener, NetInfo netInfo, ArrayUtils options) {
        this.context = context;
        this.listener = listener;
        this.options = options;
        this.input = netInfo;
    }

    private void reportProgress(int progress) {
        // Progress is the 1-based count of request hosts finished so far, e.g. 2 after the second
        // of three hosts, compared against hostCount.
        if (listener != null && !cancelled.get()) {
            result.progress = progress;
            listener.onProgress(result);
        }
    }

    /**
     * Keeps only the first usable backend: the query must carry a P or p flag and a real IP, not
     * empty or "-", and the list must still be empty, so later hosts never replace it.
     */
    private void addBackend(BackendInfo backendInfo) {
        boolean viaProxy = backendInfo.flags.contains("P") || backendInfo.flags.contains("p");
        if (!viaProxy) {
            Logger.log(tag, "getBackendInfo: expect viaProxy, but bypass");
        } else {
            String ip = backendInfo.ip;
            if (!"-".equals(ip) && !TextUtils.isEmpty(ip) && result.backends.isEmpty()) {
                NodePingResult backend = new NodePingResult();
                backend.prefix = backendInfo.prefix;
                backend.ip = ip;
                result.backends.add(backend);
                Logger.logFormat(tag, "Add backend: prefix=%s, ip=%s", new Object[]{backend.prefix, backend.ip});
            }
        }
    }

    /**
     * Stage numbers count ping targets from 1; the proxy backend, when present, takes the number
     * after the last node host.
     */
    private void reportStage(int stage) {
        if (listener != null && !cancelled.get()) {
            result.stage = stage;
            listener.onStage(result);
        }
    }

    /**
     * Returns an empty string instead of null when localhost cannot be resolved, so the result
     * field gets a non-null value.
     */
    public static String getLocalhostAddress() {
        String localhostAddress = DeviceInfo.resolveAddress("localhost");
        if (localhostAddress == null)
            localhostAddress = "";

        return localhostAddress;
    }

    /**
     * Joins the addresses with ";", e.g. two addresses a and b give "a;b"; an empty list gives "".
     */
    public static String getInterfaceAddresses() {
        List<String> interfaceAddresses = DeviceInfo.getInterfaceAddresses();
        if (interfaceAddresses.isEmpty())
            return "";

        final StringBuilder addresses = new StringBuilder();
        for (int i = 0; i < interfaceAddresses.size(); ++i) {
            if (i > 0)
                addresses.append(";");
            addresses.append(interfaceAddresses.get(i));
        }

        return addresses.toString();
    }

    /**
     * Runs before the host checks so the listener receives device and proxy context once, through
     * onEnvironment, before any progress update.
     */
    private void collectEnvironment() {
        ProxyConfig proxyConfig = ProxyHub.getConfig();
        result.sdkVersion = proxyConfig.getSdkVersion();
        result.packageName = proxyConfig.getPackageName();
        result.proxyStatus = ProxyHub.getService().getStatus().getDescription();
        result.channel = proxyConfig.getChannel();
        result.networkType = DeviceInfo.getNetworkType(context);
        result.interfaceAddresses = getInterfaceAddresses();
        result.ifconfigOutput = getIfconfigOutput();
        result.localhostAddress = getLocalhostAddress();
        if (listener != null && !cancelled.get()) {
            listener.onEnvironment(result);
        }
    }

    /**
     * Runs the shell command ifconfig once per active interface and concatenates all output lines;
     * any failure, including in listing interfaces, is swallowed and returns whatever lines were
     * gathered, possibly none.
     */
    private static List<String> getIfconfigOutput() {

        List<String> ifconfigOutput = new ArrayList<String>();
        BufferedReader in = null;
        Process p = null;
        try {
            List<String> ifaces = listActiveInterfaces();
            for (int i = 0; i < ifaces.size(); ++i) {
                try {
                    p = Runtime.getRuntime().exec("ifconfig " + ifaces.get(i));
                    in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        ifconfigOutput.add(line);
                    }
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                    if (p != null) {
                        p.destroy();
                    }
                }
            }
        } catch (Throwable e) {
            // DO NOTHING
        }
        return ifconfigOutput;
    }

    private static List<String> listActiveInterfaces() throws IOException {

        final List<String> ifaces = new ArrayList<String>();
        Process p = Runtime.getRuntime().exec("netcfg");
        InputStream is = p.getInputStream();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        while ((line = br.readLine()) != null) {
            if (line.contains("UP") && !line.contains("0.0.0.0/0")) {
                String iface = line.split(" ")[0];
                ifaces.add(iface);
            }
        }
        br.close();

        p.destroy();
        return ifaces;
    }

    /**
     * For each request host this queries through the proxy when the proxy was enabled at prepare
     * time, then always directly, storing both answers in one HostResult.
     */
    private void runPingChecks() {
        if (cancelled.get()) {
            return;
        }

        List<String> input = this.input.requestHosts;
        List<HostResult> hosts = result.hostResults;
        boolean viaProxy = result.viaProxy;
        // hostCount is the progress total; progress reaches it only if no cancellation intervenes.
        result.hostCount = input.size();
        int index = 1;
        for (String host : input) {
            HostResult hostResult = new HostResult(host);
            if (viaProxy) {
                if (cancelled.get()) {
                    return;
                }
                BackendQuery backendQuery = new BackendQuery(this, host, true);
                hostResult.proxyInfo = backendQuery.execute();
                BackendInfo backendInfo = hostResult.proxyInfo;
                // Same backend selection rule as addBackend: proxied flag, valid IP, and only
                // while no backend is recorded yet.
                boolean viaProxy1 = backendInfo.flags.contains("P") || backendInfo.flags.contains("p");
                if (!viaProxy1) {
                    Logger.log(tag, "getBackendInfo: expect viaProxy, but bypass");
                } else {
                    String ip = backendInfo.ip;
                    if (!"-".equals(ip) && !TextUtils.isEmpty(ip) && result.backends.isEmpty()) {
                        NodePingResult backend = new NodePingResult();
                        backend.prefix = backendInfo.prefix;
                        backend.ip = ip;
                        result.backends.add(backend);
                        Logger.logFormat(tag, "Add backend: prefix=%s, ip=%s", new Object[]{backend.prefix, backend.ip});
                    }
                }
            }
            // A host cancelled between its two queries is dropped rather than added half-filled.
            if (cancelled.get()) {
                return;
            }
            BackendQuery backendQuery = new BackendQuery(this, host, false);
            hostResult.directInfo = backendQuery.execute();
            // A host is recorded only after both queries finish, and progress is reported after it
            // is added.
            hosts.add(hostResult);
            reportProgress(index++);
        }
    }

    /**
     * Creates a ping node for each node host, reporting a stage after each, then one more for the
     * recorded proxy backend.
     */
    private void runTracerouteChecks() {
        if (cancelled.get()) {
            return;
        }

        List<String> input = this.input.nodeHosts;
        List<PingNode> hops = result.pingNodes;
        // The backend slot is counted whenever the proxy is on, even if no backend was found, e.g.
        // 3 node hosts with the proxy on give 4 although only 3 stages may be reported.
        result.nodeCount = input.size();
        if (result.viaProxy) {
            result.nodeCount += 1;
        }
        int index = 1;
        for (String host : input) {
            if (cancelled.get()) {
                return;
            }
            hops.add(PingNodeFactory.create(host));
            reportStage(index++);
        }

        List<NodePingResult> backends = result.backends;

        if (result.viaProxy && !backends.isEmpty()) {
            NodePingResult backend = backends.get(0);
            // Reuses the index left by the loop, so with all node hosts done the backend is
            // reported as stage nodeCount.
            backend.node = PingNodeFactory.create(backend.ip);

            reportStage(index);
        }
    }

    /**
     * The old proxy address must be captured before it is overwritten, and the log writer is
     * registered under options.id before any query runs.
     */
    private void prepare() {
        previousProxy = ProxyHub.getService().getProxyAddress();
        ProxyHub.getService().setProxyAddress(options.proxy);
        logger = new AccessLogWriter(options);
        logger.register();

        result = new PingConfig();
        // Read after the new proxy address is set; it decides whether runPingChecks issues proxied
        // queries and whether a backend node is added.
        result.viaProxy = ProxyHub.getService().isProxyEnabled();
        if (!result.viaProxy) {
            // Reason stored in settings for not using the proxy, defaulting to an empty string
            // when absent.
            result.bypassReason = ProxyManager.getInstance(context).getString("bypass_reason", "");
        }
    }

    /**
     * Called from run()'s finally block, so the proxy is restored even after a stage error;
     * onCompleted sits in its own finally so it fires even if restoring or closing throws, unless
     * cancelled.
     */
    private void finish() {
        try {
            ProxyHub.getService().setProxyAddress(previousProxy);
            logger.close();
        } catch (Throwable t) {
            // DO NOTHING
        } finally {
            if (listener != null && !cancelled.get()) {
                listener.onCompleted(result);
            }
        }
    }

    /**
     * Only sets the flag; the thread runs on until its next check, and no completion callback
     * follows.
     */
    public final void cancel() {
        cancelled.set(true);
    }

    /**
     * Has no effect until prepare() has created the log writer, so listeners added before the
     * thread starts running are not kept.
     */
    public final void addListener(PingRules.Listener listener) {
        if (logger != null) {
            logger.addListener(listener);
        }
    }

    public final void removeListener(PingRules.Listener listener) {
        if (logger != null) {
            logger.removeListener(listener);
        }
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final ArrayUtils getOptions() {
        return options;
    }

    @Override
    public final void run() {
        // A thread cancelled before it starts does nothing at all, not even finish(), so the proxy
        // address is left untouched.
        if (cancelled.get()) {
            return;
        }
        try {
            prepare();
            collectEnvironment();
            runPingChecks();
            runTracerouteChecks();
        } catch (Throwable t) {
            Logger.logError(tag, "Do diagnosis error", t);
        } finally {
            finish();
        }
    }

    /**
     * Registered with PingRules under the diagnosis id, it forwards each log line to the added
     * listeners and appends it to options.logFile as UTF-8 text.
     */
    final static class AccessLogWriter implements PingRules.Listener {

        private final FileOutputStream output;
        private final AtomicBoolean closed;
        private final String logId;
        private final List<PingRules.Listener> listeners;

        public AccessLogWriter(ArrayUtils options) {
            this.logId = options.id;
            FileOutputStream output = null;
            try {
                // If the file cannot be opened, output stays null and writing becomes a no-op
                // while forwarding to listeners still works.
                output = new FileOutputStream(options.logFile);
            } catch (Exception e) {
                // DO NOTHING
            }
            this.output = output;
            this.closed = new AtomicBoolean(false);
            this.listeners = new LinkedList<PingRules.Listener>();
        }

        /**
         * 写入文件
         *
         * @param o 日志内容
         */
        private void writeLine(String o) {
            // Lines arriving after closeStream sets the closed flag are dropped; each entry is
            // followed by a newline.
            if (output != null && !closed.get()) {
                Logger.log(tag, "save accesslog to file");
                try {
                    output.write(o.getBytes("utf-8"));
                    output.write("\n".getBytes());
                } catch (IOException e) {
                    // DO NOTHING
                }
            }
        }

        /**
         * 关闭写入文件流
         */
        private void closeStream() {
            // The closed flag makes closing idempotent; a second call does nothing.
            if (output != null && !closed.get()) {
                closed.set(true);
                try {
                    output.close();
                } catch (IOException e) {
                    // DO NOTHING
                }
            }
        }

        /**
         * 注册监听器
         */
        public final void register() {
            PingRules.register(logId, this);
        }

        /**
         * 添加监听器
         *
         * @param listener 监听器
         */
        public final void addListener(PingRules.Listener listener) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        /**
         * 记录接入日志
         * <p> 调用已添加的{@link PingRules.Listener#log} </p>
         * <p> 将日志写入文件 {@link #writeLine}</p>
         *
         * @param log 日志
         */
        @Override
        public final void log(String log) {
            // Listeners are called while the list lock is held, so a listener must not add or
            // remove listeners from inside log().
            synchronized (listeners) {
                for (PingRules.Listener _listener : listeners) {
                    _listener.log(log);
                }
            }
            writeLine(log);
        }

        /**
         * 关闭记录对象
         * <p> 注销 {@link #logId} {@link PingRules#unregister} </p>
         * <p> 将写入锁定 {@link #closed} 设置为true，同时关闭文件输出流 {@link #output} </p>
         */
        public final void close() {
            PingRules.unregister(logId);
            closeStream();
        }

        /**
         * 移除监听器
         *
         * @param listener 监听器
         */
        public final void removeListener(PingRules.Listener listener) {
            synchronized (listeners) {
                Iterator<PingRules.Listener> iter = listeners.iterator();
                while (iter.hasNext()) {
                    // Compares by identity and removes only the first match, so a listener added
                    // twice needs two removals.
                    if (listener == iter.next()) {
                        iter.remove();
                        return;
                    }
                }
            }
        }
    }
}
