/*
 * Resumes a firmware download when the device is not in idle mode. On each broadcast it asks
 * PowerManager whether the device is idle and, if not, lets FirmwarePresenter restart the download
 * when the task's pause reason and the current network allow it. Nothing happens without a
 * download task or outside the DOWNLOADING, PAUSED and CHECKED states.
 */
package com.ralsadex.ota.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

public class IdleStatReceiver extends BroadcastReceiver {

    public static final String TAG = IdleStatReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean idle = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isDeviceIdleMode();
        if (!idle) {
            resumeDownloadIfAllowed(context);
        }
        Logger.info(TAG, "action : " + action + " idle " + idle);
    }

    final private void resumeDownloadIfAllowed(Context context) {
        FirmwarePresenter presenter = FirmwarePresenter.getInstance();
        DownloadTask downloadTask = presenter.getDownloadTask();
        if (downloadTask == null) {
            return;
        }
        Ota.State state = presenter.currentState();
        if (state == Ota.State.DOWNLOADING || state == Ota.State.PAUSED || state == Ota.State.CHECKED) {
            int pauseReason = downloadTask.getPausedReason();
            int networkType = OtaUtils.getNetworkType(context);
            Logger.info(TAG, "pauseReason : " + pauseReason + " networkType " + networkType);
            // On mobile, only pause reason 1 restarts the download. On Wi-Fi, any reason but 3
            // restarts it, provided isMobileDownloadAllowed is true. Other network types do
            // nothing. For example, reason 6 on Wi-Fi with that permission restarts the download,
            // while reason 6 on mobile does not.
            switch (networkType) {
                case OtaUtils.NETWORK_MOBILE:
                    if (pauseReason == 1) {
                        presenter.startDownload();
                    }
                    break;
                case OtaUtils.NETWORK_WIFI:
                    if (pauseReason != 3) {
                        // Checked against the application instance from OtaApp rather than the
                        // receiver's context.
                        if (OtaUtils.isMobileDownloadAllowed(OtaApp.getInstance())) {
                            presenter.startDownload();
                        }
                    }
                    break;
            }
        }
    }
}
