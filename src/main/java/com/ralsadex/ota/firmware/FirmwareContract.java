/*
 * Declares the operations the firmware presenter offers its view: checking, downloading, pausing,
 * clearing, installing, and reading the current state, version, sizes and last check time.
 * checkUpdate and startDownload return Rx subscriptions the caller can cancel.
 */
package com.ralsadex.ota.firmware;

import android.content.Context;

import com.ralsadex.ota.ViewPresenter;
import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.provider.Ota;

/**
 * Specifies the contract between the view and the presenter of Firmware
 * control.
 */
public interface FirmwareContract extends ViewPresenter {
    /**
     * Checks for firmware updates.
     *
     * @param context the context object for the activity.
     * @param automatic if the check was initiated by user <code>false</code> else <code>true</code>
     */
    rx.Subscription checkUpdate(Context context, boolean automatic);
    
    /**
     * Clears or removes the firmware package.
     */
    void clear(int type);

    rx.Subscription startDownload();

    /**
     * type is a caller-chosen reason code; SetupMessageHandler passes 3 for a setup wizard pause.
     */
    void pauseDownload(int type);

    void install();

    Ota.State currentState();

    /**
     * @return firmware version
     */
    String getFirmwareVersion();

    DownloadTask getDownloadTask();

    void notifyVerifySuccess();

    long getFirmwareSize();

    long getFirmwareDownloadedSize();

    long getLastCheckTime();

}
