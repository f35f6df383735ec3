package com.albetor.sdk.proxy;

import android.text.TextUtils;

import com.albetor.sdk.base.ProxyConfig;
import com.albetor.sdk.device.DeviceInfo;

/**
 * Where the SDK finds its configuration and the proxy service (the "host:port" address that
 * accelerated requests go through).
 */
public final class ProxyHub {
    private static final Service SERVICE = new Service();

    private ProxyHub() {
    }

    public static ProxyConfig getConfig() {
        return new ProxyConfig(DeviceInfo.applicationContext(null));
    }

    public static Service getService() {
        return SERVICE;
    }

    public enum Status {
        DISABLED("Proxy disabled: no proxy address"),
        INVALID("Proxy disabled: invalid proxy address"),
        ENABLED("Proxy enabled");

        private final String description;

        Status(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public static final class Service {
        private volatile String proxyAddress;

        private Service() {
        }

        public String getProxyAddress() {
            return proxyAddress;
        }

        public void setProxyAddress(String proxyAddress) {
            this.proxyAddress = proxyAddress;
        }

        public Status getStatus() {
            String address = proxyAddress;
            if (TextUtils.isEmpty(address)) {
                return Status.DISABLED;
            }
            int colon = address.lastIndexOf(':');
            if (colon <= 0) {
                return Status.INVALID;
            }
            try {
                int port = Integer.parseInt(address.substring(colon + 1));
                return port > 0 && port < 65536 ? Status.ENABLED : Status.INVALID;
            } catch (NumberFormatException e) {
                return Status.INVALID;
            }
        }

        public boolean isProxyEnabled() {
            return getStatus() == Status.ENABLED;
        }
    }
}
