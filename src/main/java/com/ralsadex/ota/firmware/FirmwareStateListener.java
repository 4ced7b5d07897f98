/*
 * Callbacks for each firmware phase: idle, checking, downloading with pause and resume, verifying,
 * installing, and error.
 */
package com.ralsadex.ota.firmware;

/**
 * Notification callbacks of firmware state.
 */
public interface FirmwareStateListener {
    void onIdle();

    void onChecking();
    void onChecked();

    void onStarting();
    void onDownloading();
    void onPausing();
    void onPaused();
    void onResuming();
    void onDownloaded();

    void onVerifying();
    void onVerified();

    void onInstalling();
    void onError();
}
