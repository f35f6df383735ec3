package com.albetor.sdk.proxy;

/**
 * An error of the proxy service; the error code tells which step failed.
 */
public class ProxyException extends Exception {
    private final int errorCode;

    public ProxyException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
