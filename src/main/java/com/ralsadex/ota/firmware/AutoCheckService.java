package com.ralsadex.ota.firmware;

import android.app.IntentService;
import android.content.Intent;

import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.utils.Logger;

import rx.android.schedulers.a;
import rx.l;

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

        l subscription = a.a().a();
        subscription.b(()->runAutoCheck(subscription));
    }

    void runAutoCheck(l subscription){
        FirmwarePresenter.getInstance().checkUpdate(this, true );
        FirmwarePresenter.getInstance().start();
        subscription.unsubscribe();
    }
}
