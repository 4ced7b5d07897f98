/*
 * Runs an automatic firmware check when its intent is delivered, unless
 * UpdateConditions.checkAutoUpdateBlock returns any non-zero block code. The check is posted to
 * the main thread, where the FirmwarePresenter singleton checks with automatic set to true and is
 * then started.
 */
package com.ralsadex.ota.firmware;

import android.app.IntentService;
import android.content.Intent;

import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.utils.Logger;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Service that checks for updated firmware packages automatically.
 */
public class AutoCheckService extends IntentService {
    private static final String TAG = AutoCheckService.class.getSimpleName();

    public AutoCheckService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.info(TAG, "start auto check firmware.");

        /* if conditions are not meet, skip this update;  */
        if(UpdateConditions.checkAutoUpdateBlock(this) != 0){
            Logger.info(TAG, "need not to update");
            return;
        }

        // onHandleIntent runs on the IntentService background thread, so the presenter calls are
        // scheduled on the main looper; the worker unsubscribes itself after runAutoCheck
        // completes.
        Scheduler.Worker worker = AndroidSchedulers.mainThread().createWorker();
        worker.schedule(()->runAutoCheck(worker));
    }

    void runAutoCheck(Scheduler.Worker worker){
        FirmwarePresenter.getInstance().checkUpdate(this, true );
        FirmwarePresenter.getInstance().start();
        worker.unsubscribe();
    }
}
