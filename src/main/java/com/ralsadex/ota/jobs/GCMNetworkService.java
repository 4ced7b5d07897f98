package com.ralsadex.ota.jobs;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.ralsadex.ota.aota.AotaDownloadManager;
import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import rx.android.schedulers.a;
import rx.l;

public class GCMNetworkService extends GcmTaskService {

    @Override
    public int onRunTask(final TaskParams taskParams) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
        String dateString = sdf.format(new Date(System.currentTimeMillis()));
        Logger.info("GCMNetworkService", "onStartJob " + dateString);
        final l onFinishSubscription = a.a().a();
        // After starting the firmware presenter and the automatic download, the block unsubscribes
        // itself.
        onFinishSubscription.b(() -> {
            FirmwarePresenter.getInstance().start();
            AotaDownloadManager.getInstance().startAutoDownload();
            onFinishSubscription.unsubscribe();
        });
        Logger.debug("GCMNetworkService", "tag: " + taskParams.getTag() + " Extras " + taskParams.getExtras());
        return 0;
    }

}
