/*
 * Each callback receives a PingConfig, from which a listener reads the collected results and
 * counters such as progress and stage.
 */
package com.albetor.sdk.diagnosis;

/**
 * Follows a DiagnosisThread: environment collected, each request host probed (progress), each
 * node pinged (stage), and the end.
 */
public interface DiagnosisListener {
    void onStage(PingConfig pingConfig);

    void onProgress(PingConfig pingConfig);

    void onCompleted(PingConfig pingConfig);

    void onEnvironment(PingConfig pingConfig);
}
