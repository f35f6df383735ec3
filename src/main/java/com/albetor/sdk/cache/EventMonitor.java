/*
 * Records SDK failures as tab-separated event lines in a per-device file and uploads that file on
 * request. init must run first: it resolves the application context, device id and network info,
 * creates the store under the app's files directory and obtains the ProxyManager. Until then,
 * recordError and flush return without doing anything. recordError turns a throwable into an
 * EventRecord, writes a matching line through ProxyManager and appends the serialized record to
 * the store. flush reads the store, hands the bytes to Reporter and clears the store only when the
 * report callback signals success.
 */
package com.albetor.sdk.cache;

import android.content.Context;
import android.os.Build;

import com.albetor.sdk.log.Logger;
import com.albetor.sdk.report.ReportClient;
import com.albetor.sdk.device.DeviceInfo;
import com.albetor.sdk.proxy.ProxyException;
import com.albetor.sdk.proxy.ProxyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public final class EventMonitor {
    private static final String TAG = Logger.createTag("EventMonitor");

    //region Singleton Holder
    static final class SingletonHolder {
        private static EventMonitor INSTANCE = new EventMonitor();

        private SingletonHolder() {
        }
    }

    public static EventMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }
    //endregion

    private Context context;
    /**
     * Set as the last step of init, after the store and proxy manager exist, and checked by every
     * public method before those fields are used.
     */
    private boolean initialized = false;
    /**
     * networkInfo is captured once in init and stamped as the tag on every recorded event, so
     * later network changes are not reflected.
     */
    private String deviceId, networkInfo;
    private EventStore store;
    private ProxyManager proxyManager;

    /**
     * 初始化事件监视器
     *
     * @param context 调用上下文
     */
    public final void init(Context context) {
        // Later calls are ignored, so the context passed on the first call is the one kept.
        if (initialized) {
            return;
        }

        this.context = DeviceInfo.applicationContext(context);

        deviceId = DeviceInfo.deviceId(this.context);
        networkInfo = DeviceInfo.networkInfo(this.context);
        // Without this fallback, the %s format below would put the text "null" into the file name.
        if (deviceId == null) {
            deviceId = "unknown";
        }

        final File root = new File(this.context.getFilesDir(), "com.maa.sdk");
        root.mkdirs();
        // Example: device id "abc" gives files/com.maa.sdk/event_abc.log, so each device id writes
        // to its own store file.
        final File storeFile = new File(root, String.format(Locale.US, "event_%s.log", deviceId));

        Logger.info(TAG, "Event store file: %s", new Object[]{storeFile.getAbsolutePath()});

        proxyManager = ProxyManager.getInstance(this.context);

        store = new EventStore(storeFile);
        initialized = true;
    }

    /**
     * 记录错误事件
     *
     * @param throwable 异常对象
     */
    public final void recordError(Throwable throwable) {
        if (!initialized) {
            return;
        }

        final EventRecord.Builder builder;
        // A ProxyException's error code selects a specific type and message; any other throwable
        // is recorded with code 1, type -1 and its raw message, which may be null until build
        // replaces it with "".
        if (throwable instanceof ProxyException) {
            builder = buildErrorRecord(((ProxyException) throwable));
        } else {
            String message = throwable.getMessage();
            int type = -1;

            builder = new EventRecord.Builder()
                    .setCode(1)
                    .setType(type)
                    .setMessage(message);

            proxyManager.logError(String.format(Locale.US, "Unknown error(%s)", message));
        }

        // Both branches meet here, so the tag is added to the builder after the type-specific
        // fields are set.
        builder.setTag(networkInfo);
        // Append to event store.
        EventRecord record = builder.build();
        String text = record.serialize();
        store.append(text);
    }

    /**
     * Maps the exception's error code to a type and message, writes one log line through
     * ProxyManager and returns the unbuilt builder so recordError can add the tag. Codes -5, -4,
     * -2, -7, -8, -10 and -11 give types 1 to 7 in that order, and -6 gives -1. Any other code
     * becomes the type itself; for example, code -3 with message "x" gives type -3 and the log
     * "Unknown error(-3;x)".
     */
    private EventRecord.Builder buildErrorRecord(ProxyException e) {
        final String message;
        final int type;
        final String log;

        switch (e.getErrorCode()) {
            case -5:
                // For this code the message is the platform SDK level, not the exception text.
                message = String.valueOf(Build.VERSION.SDK_INT);
                type = 1;
                log = "Android bleow 2.2, current is " + message;
                break;

            case -4:
                message = "";
                type = 2;
                log = "Network is 3gwap";
                break;

            case -2:
                message = e.getMessage();
                type = 3;
                log = "Load libcom.maa.wspxld.so error(" + message + ")";
                break;

            case -7:
                message = e.getMessage();
                type = 4;
                log = "Wspx start failure(" + message + ")";
                break;

            case -8:
                message = "";
                type = 5;
                log = "Wspx start timeout";
                break;

            case -10:
                message = e.getMessage();
                type = 6;
                log = "Wspx native method error(" + message + ")";
                break;

            case -11:
                // For this code the message comes from the hosts file rather than from the
                // exception.
                message = readLocalhostEntries();
                type = 7;
                log = "Invalid localhost(" + message + ")";
                break;

            case -6:
                message = e.getMessage();
                type = -1;
                log = "Unknown error(" + message + ")";
                break;

            default:
                message = e.getMessage();
                int errorCode = e.getErrorCode();
                type = errorCode;
                log = "Unknown error(" + errorCode + ";" + message + ")";
                break;
        }

        proxyManager.logError(log);

        return new EventRecord.Builder()
                .setCode(1)
                .setType(type)
                .setMessage(message);
    }

    private static String readLocalhostEntries() {
        final FileReader fileReader;
        BufferedReader bufferedReader = null;
        String result = "";
        try {
            fileReader = new FileReader("/system/etc/hosts");
            bufferedReader = new BufferedReader(fileReader, 1024);
            String tmp;
            StringBuilder stringBuilder = new StringBuilder("");
            while ((tmp = bufferedReader.readLine()) != null) {
                if (tmp.contains("localhost")) {
                    stringBuilder.append(tmp).append("|");
                }
            }
            result = stringBuilder.toString();
        } catch (Exception ignored) {
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps; the null check
            // covers the case where the FileReader constructor threw first.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
        }

        return result;
    }

    /**
     * 上报事件记录
     */
    public final void flush() {
        if (!initialized) {
            return;
        }

        final byte[] buffer = store.readAll();
        if (buffer == null) {
            return;
        }

        // On success the store is cleared so the same records are not sent again; onError leaves
        // the store untouched, so the next flush sends those records again.
        final EventMonitor monitor = this;
        new Reporter().report(buffer, new ReportClient.ReportCallback() {
            @Override
            public final void onSuccess() {
                monitor.store.clear();
                Logger.debug(TAG, "Eventlog report success");
            }

            @Override
            public final void onError() {
                Logger.error(TAG, "Eventlog report error");
            }
        });
    }
}
