/*
 * Reacts to network changes for a pending download. Losing the network pauses it, mobile data that
 * is not allowed raises notifications, and Wi-Fi resumes it. Every branch first needs a download
 * task on the presenter. The pause reason written by onDisconnected is read back by the other two
 * callbacks.
 */
package com.ralsadex.ota.firmware.presentation;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.ralsadex.ota.MobileDataWarningActivity;
import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.common.NetworkStateListener;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

final class DownloadNetworkCallback implements NetworkStateListener {
    final FirmwarePresenter presenter;

    @Override
    public void onDisconnected(boolean checkSwitch) {
        if (this.presenter.getDownloadTask() != null) {
            if (this.presenter.currentState() == Ota.State.DOWNLOADING || this.presenter.currentState() == Ota.State.PAUSED) {
                // The pause reason depends on checkSwitch: 1 when it is set, 6 otherwise.
                if (checkSwitch) {
                    this.presenter.pauseDownload(1);
                } else {
                    this.presenter.pauseDownload(6);
                }
            }
        }
    }

    @Override
    public void onMobileConnected(boolean allowed, Context context) {
        // Acts only when mobile data is not allowed. A CHECKED task gets the checked notification
        // and a PAUSED one gets the paused notification.
        if (!allowed && this.presenter.getDownloadTask() != null) {
            if (this.presenter.currentState() != Ota.State.CHECKED) {
                if (this.presenter.currentState() == Ota.State.PAUSED && !OtaUtils.shouldSkipPausedNotification(context)) {
                    // Android 7.x only notifies once the device is provisioned
                    if ((Build.VERSION.SDK_INT != Build.VERSION_CODES.N && Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1)
                            || Settings.Global.getInt(OtaApp.getInstance().getContentResolver(), "device_provisioned", 0) != 0) {
                        FirmwareNotifications.newInstance(context).onPaused();
                        // Reason 1 is the one onDisconnected sets when checkSwitch is true, and
                        // only then does the warning screen open.
                        if (this.presenter.getDownloadTask().getPausedReason() == 1) {
                            Intent intent = new Intent(context, MobileDataWarningActivity.class);
                            // Needed because the context passed in need not be an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }
            } else {
                FirmwareNotifications.newInstance(context).onChecked();
            }
        }
    }

    @Override
    public void onWifiConnected() {
        if (this.presenter.getDownloadTask() == null) {
            return;
        }
        // Resumes a downloading or paused task, or a checked one when auto-download is on. A task
        // paused with reason 3 is left alone, so Wi-Fi by itself never undoes that pause.
        if ((this.presenter.currentState() == Ota.State.DOWNLOADING || this.presenter.currentState() == Ota.State.PAUSED || (this.presenter.currentState() == Ota.State.CHECKED && OtaUtils.isAutoDownloadEnabled(OtaApp.getInstance()))) && this.presenter.getDownloadTask().getPausedReason() != 3) {
            Logger.info(FirmwarePresenter.TAG, "startDownload:PAUSED_REASON_USER");
            this.presenter.startDownload();
        }
    }

    DownloadNetworkCallback(FirmwarePresenter presenter) {
        this.presenter = presenter;
    }
}
