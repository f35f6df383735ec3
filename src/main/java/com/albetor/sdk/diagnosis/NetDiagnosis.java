/*
 * Starts a background network diagnosis and forwards its outcome to a proxy-level listener.
 * start() launches a DiagnosisThread and handles only its completion callback. reportResult may
 * then run an extra host diagnosis that writes into options.result before passing options.result
 * to the listener. The remaining static methods are generic list and string helpers.
 */
package com.albetor.sdk.diagnosis;

import android.content.Context;
import android.text.TextUtils;

import com.albetor.sdk.cache.EventRecord;
import com.albetor.sdk.data.NetInfo;
import com.albetor.sdk.proxy.Proxy;

import java.util.ArrayList;
import java.util.List;

public class NetDiagnosis {

    private static String SEPARATOR = ",";

    private final Context context;
    private final Proxy.NetDiagnosisListener listener;
    private final NetInfo netInfo;

    private final ArrayUtils options;

    private NetDiagnosis() {
        throw new AssertionError();
    }

    public NetDiagnosis(Context context, Proxy.NetDiagnosisListener listener, NetInfo netInfo) {
        this.context = context;
        this.listener = listener;

        this.netInfo = netInfo;

        // Built once and shared with the thread, so the diagnosis run and the follow-up host check
        // use the same proxy, log file and result object.
        options = ArrayUtils.create(context, false);
    }

    /**
     * Appends elements not already present and returns how many were added, e.g. [a, b] with [b,
     * c, c] adds c once and returns 1.
     */
    private static <V> int addMissing(List<V> list, final List<V> elements) {
        if (list == null || isNullOrEmpty(elements))
            return 0;

        final int oldSize = list.size();
        for (V value : elements) {
            if (!list.contains(value)) {
                list.add(value);
            }
        }

        return list.size() - oldSize;
    }

    private static String joinChars(final List<String> list, final char c) {
        return join(list, new String(new char[]{c}));
    }

    public static String join(final List<String> list, final String separator) {
        return list == null ? "" : TextUtils.join(separator, list);
    }

    /**
     * Runs on the diagnosis thread; a null result skips the host check and the listener callback.
     */
    private void reportResult(PingConfig pingConfig) {
        if (pingConfig == null)
            return;

        // The host diagnosis runs synchronously, so the listener receives options.result only
        // after it completes.
        if (pingConfig.needsHostDiagnosis(options.result)) {
            String host = pingConfig.host;
            diagnoseHost(host);
        }

        if (listener != null) {
            listener.onCompleted(options.result);// 回调诊断结果
        }
    }

    private void diagnoseHost(String host) {
        new HostDiagnoser(host).diagnose(options.result, options.logFile, options.proxy);
    }

    @SuppressWarnings(value = {"ForLoopReplaceableByForEach", "SuspiciousMethodCalls"})
    private static <V> boolean listsEqual(final ArrayList<V> l1, final ArrayList<V> l2) {
        if (l1 == null)
            return l2 == null;

        if (l2 == null)
            return false;

        if (l1.size() != l2.size())
            return false;

        for (int i = 0; i < l1.size(); ++i) {
            if (!ArrayUtils.objectsEqual(l1.get(i), l2.get(i))) {
                return false;
            }
        }

        return true;
    }

    public static <V> boolean isNullOrEmpty(final List<V> list) {
        return list == null || list.size() == 0;
    }

    private static <V> boolean addUnique(List<V> list, final V v) {
        return (list != null && !list.contains(v)) && list.add(v);
    }

    private static <V> int sizeOrZero(final List<V> list) {
        return list == null ? 0 : list.size();
    }

    private static <V> boolean addNonNull(final List<V> list, final V v) {
        return (list != null && v != null) && list.add(v);
    }

    private static <V> V findElement(final List<V> list, final V element) {
        return list != null ? (V) EventRecord.previous(list.toArray(), element, null, true) : null;
    }

    private static String joinComma(List<String> l) {
        return join(l, SEPARATOR);
    }

    /**
     * Removes later duplicates while keeping first occurrences in order and returns the count
     * removed, e.g. [a, b, a, a] becomes [a, b] and returns 2; j steps back after a removal
     * because the next element shifts into position j.
     */
    private static <V> int removeDuplicates(final List<V> list) {
        if (isNullOrEmpty(list))
            return 0;

        final int oldSize = list.size();
        for (int i = 0, k = list.size(); i < k; ++i) {
            for (int j = i + 1; j < k; ++j) {
                if (list.get(i).equals(list.get(j))) {
                    list.remove(j);
                    k = list.size();
                    --j;
                }
            }
        }

        return oldSize - list.size();
    }

    private static <V> V findBound(List<V> list, final V element) {
        return list != null ? (V) EventRecord.next(list.toArray(), element, null, true) : null;
    }

    /**
     * Returns a new reversed list, except that null or empty input is returned as is.
     */
    private static <V> List<V> reversed(final List<V> list) {
        if (isNullOrEmpty(list))
            return list;

        final List<V> reversedDomain = new ArrayList<V>(list.size());
        for (int i = list.size() - 1; i >= 0; --i)
            reversedDomain.add(list.get(i));

        return reversedDomain;
    }

    public final void start() {
        // Only completion is acted on; stage, progress and environment updates are ignored.
        new DiagnosisThread(context, new DiagnosisListener() {
            @Override
            public final void onStage(PingConfig pingConfig) {
            }

            @Override
            public final void onProgress(PingConfig pingConfig) {
            }

            @Override
            public final void onCompleted(PingConfig pingConfig) {
                reportResult(pingConfig);
            }

            @Override
            public final void onEnvironment(PingConfig pingConfig) {
            }
        }, netInfo, options).start();
    }
}
