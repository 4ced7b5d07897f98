/*
 * Combines the state callbacks with presenter injection through TypedCallback, and adds
 * user-facing messages for check failures, pause causes, storage shortage, size changes,
 * verification and battery.
 */
package com.ralsadex.ota.firmware;

import com.ralsadex.ota.TypedCallback;

/**
 * Interface of view defines firmware view behavior.
 */
public interface FirmwareView extends FirmwareStateListener, TypedCallback<FirmwareContract> {
    void showToastWhenCalling();
    void showSDCardRemoved(boolean sdCardSelected);

    void showCheckFailedByNoInternet();
    void showCheckFailedByNoUpdate();

    void showPauseByWifiDisconnected();
    void showPauseByNetwork();
    void showPauseBySocketTimeout();

    void showNotEnoughStorage(boolean sdCardSelected);
    void showNewDownloadSize(long oldSize, long length);
    void showVerifyFailed();
    void showBatteryNotEnough();
}
