/*
 * On each start, this job schedules update work on the main thread and reports itself finished at
 * once. The main-thread run starts the firmware presenter and/or the app auto-download depending
 * on OtaApp.updateMode. It then launches LogReportService if the report provider returns any rows,
 * and finally releases its worker.
 */
package com.ralsadex.ota.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.database.Cursor;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.aota.AotaDownloadManager;
import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.service.LogReportService;
import com.ralsadex.ota.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

public class NetworkMonitorService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
        String dateString = sdf.format(new Date(System.currentTimeMillis()));
        Logger.info("NetworkMonitorService", "onStartJob " + dateString);
        final Scheduler.Worker onFinishSubscription = AndroidSchedulers.mainThread().createWorker();
        onFinishSubscription.schedule(() -> {
            runUpdateTasks(onFinishSubscription);
        });
        // jobFinished with false and the false return both tell the scheduler that no work is
        // pending and no reschedule is wanted. The job does not wait for runUpdateTasks.
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // The work was already handed to the main thread, so there is nothing to stop. Returning
        // false asks for no reschedule.
        return false;
    }

    void runUpdateTasks(Scheduler.Worker onFinishedSubscription) {
        // With updateMode 1 only the app auto-download runs; with 2 only the firmware presenter
        // starts; any other value, such as 0, runs both.
        if (OtaApp.updateMode != 1) {
            FirmwarePresenter.getInstance().start();
        }
        if (OtaApp.updateMode != 2) {
            AotaDownloadManager.getInstance().startAutoDownload();
        }
        // The cursor is closed by try-with-resources. A failing query is caught and printed, so
        // the worker is still unsubscribed afterwards.
        try (Cursor cursor = NetworkMonitorService.this.getContentResolver().query(Ota.Report.CONTENT_URI, null, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                Intent logReportIntent = new Intent(NetworkMonitorService.this, LogReportService.class);
                NetworkMonitorService.this.startService(logReportIntent);
                Logger.info("TEST", "startLogReportService~~~");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onFinishedSubscription.unsubscribe();
    }

}
