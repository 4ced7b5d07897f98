/*
 * GCM task handler that logs a timestamp on each run and posts a one-shot job to the main thread.
 * That job starts the firmware presenter and the app auto-download. onRunTask returns without
 * waiting for the job to run.
 */
package com.ralsadex.ota.jobs;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.ralsadex.ota.aota.AotaDownloadManager;
import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

public class GCMNetworkService extends GcmTaskService {

    @Override
    public int onRunTask(final TaskParams taskParams) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
        String dateString = sdf.format(new Date(System.currentTimeMillis()));
        Logger.info("GCMNetworkService", "onStartJob " + dateString);
        final Scheduler.Worker onFinishSubscription = AndroidSchedulers.mainThread().createWorker();
        // The worker unsubscribes itself at the end of its own action, releasing it after the
        // single run.
        onFinishSubscription.schedule(() -> {
            FirmwarePresenter.getInstance().start();
            AotaDownloadManager.getInstance().startAutoDownload();
            onFinishSubscription.unsubscribe();
        });
        Logger.debug("GCMNetworkService", "tag: " + taskParams.getTag() + " Extras " + taskParams.getExtras());
        // Zero is GcmNetworkManager.RESULT_SUCCESS, and it is returned before the scheduled
        // main-thread work has run.
        return 0;
    }

}
