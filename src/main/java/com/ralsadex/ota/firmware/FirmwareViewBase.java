/*
 * Gives every FirmwareView callback an empty body so a concrete view overrides only the events it
 * shows. showToastWhenCalling and showSDCardRemoved are left unimplemented, which keeps the class
 * abstract; every subclass must supply those two.
 */
package com.ralsadex.ota.firmware;

import android.support.annotation.NonNull;

/**
 * Dummy implementation of view callbacks.
 */
public abstract class FirmwareViewBase implements FirmwareView {
    @Override
    public void onIdle() {
    }

    @Override
    public void onChecking() {
    }

    @Override
    public void onChecked() {
    }

    @Override
    public void onStarting() {
    }

    @Override
    public void onDownloading() {
    }

    @Override
    public void onPausing() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onResuming() {
    }

    @Override
    public void onDownloaded() {
    }

    @Override
    public void onVerifying() {
    }

    @Override
    public void onVerified() {
    }

    @Override
    public void onInstalling() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void showCheckFailedByNoInternet() {
    }

    @Override
    public void showCheckFailedByNoUpdate() {
    }

    @Override
    public void showPauseByWifiDisconnected() {
    }

    @Override
    public void showPauseByNetwork() {
    }

    @Override
    public void showNewDownloadSize(long lastSize, long newSize) {
    }

    @Override
    public void showVerifyFailed() {
    }

    @Override
    public void showBatteryNotEnough() {
    }

    /**
     * showPauseByNoInternet, showDownloadFailed and showWarningDeviceRoot are not declared by
     * FirmwareView, so callers can reach them only through a FirmwareViewBase reference.
     */
    public void showPauseByNoInternet(){}

    @Override
    public void showPauseBySocketTimeout() {

    }

    public void showDownloadFailed(int cause) {}

    public void showWarningDeviceRoot(){}

    @Override
    public void showNotEnoughStorage(boolean isSdcard){}

    /**
     * The presenter is discarded here; a subclass that needs to call it must override this and
     * keep the reference.
     */
    @Override
    public void setPresenter(@NonNull FirmwareContract presenter){}
}
