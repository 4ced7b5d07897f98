/*
 * Android service that checks the firmware package and then starts the install. VERIFY_PACKAGE
 * runs verifyPackage on an io thread and reports the outcome on the main thread. DO_UPDATE runs
 * doUpdate, which stops early during a call or on low battery, and otherwise reaches the install
 * through DownloadObserver or InstallAction. The call state and battery level are first read in
 * onCreate, where CallStateListener and BatteryLevelReceiver are registered with this service;
 * onDestroy removes both.
 */
package com.ralsadex.ota.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RecoverySystem;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

import java.io.File;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Verifies the downloaded package (VERIFY_PACKAGE) and installs it through recovery (DO_UPDATE).
 * Before installing it waits for a call to end and for enough battery, and asks the server once
 * more whether the package is still the latest (DownloadObserver).
 */
public class FotaUpdateService extends Service {
    public static final String TAG = FotaUpdateService.class.getSimpleName();
    public static final String ACTION_VERIFY_PACKAGE = "com.ralsadex.ota.action.VERIFY_PACKAGE";
    public static final String ACTION_DO_UPDATE = "com.ralsadex.ota.action.DO_UPDATE";
    /** the lowest battery level an install starts at */
    static final int MIN_BATTERY_LEVEL = 30;

    final Handler handler = new Handler(Looper.getMainLooper());
    UpdateErrorListener installListener;
    /**
     * These flags are package-private state, shared with the listener and action objects that are
     * built with a reference to this service.
     */
    boolean callActive;
    boolean showUpdateOnCallEnd;
    /** unknown until the first battery broadcast, which then sets it */
    int batteryLevel = 100;
    boolean batteryAlertPending;

    private BatteryLevelReceiver batteryReceiver;
    private CallStateListener callStateListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        installListener = FirmwarePresenter.getInstance();
        batteryReceiver = new BatteryLevelReceiver(this);
        // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last battery intent at
        // once and the level is known before any broadcast arrives. When no intent comes back, the
        // level stays at 100.
        Intent battery = registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            batteryLevel = battery.getIntExtra("level", batteryLevel);
        }
        callStateListener = new CallStateListener(this);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Any state other than idle, whether ringing or off-hook, counts as an active call.
            callActive = tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
            tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        Logger.info(TAG, "onStartCommand " + action);
        if (ACTION_VERIFY_PACKAGE.equals(action)) {
            // verifyPackage reads the whole package, so it runs off the main thread. The value 1
            // only triggers the subscription.
            Single.just(1).observeOn(Schedulers.io()).subscribe(count -> verifyPackage());
        } else if (ACTION_DO_UPDATE.equals(action)) {
            doUpdate();
        }
        // The service is not sticky: if the process is killed, the system does not restart the
        // service to repeat a verify or an update.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onCreate, so no callback reaches a destroyed service.
        unregisterReceiver(batteryReceiver);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    /** Checks the package signature against the device's OTA certificates. */
    void verifyPackage() {
        File file = OtaUtils.getUpdateFile();
        try {
            // Any exception, whether a missing file or a bad signature, is reported as a verify
            // failure.
            RecoverySystem.verifyPackage(file,
                    progress -> Logger.debug(TAG, "verify progress " + progress), null);
            Logger.info(TAG, "verify success " + file);
            onMainThread(new VerifySuccessAction(this));
        } catch (Exception e) {
            Logger.warn(TAG, "verify failed " + file + " : " + e);
            onMainThread(new VerifyFailedAction(this));
        }
    }

    void doUpdate() {
        // The call check comes first, so during a call neither the battery nor the server is
        // checked.
        if (callActive) {
            // CallStateListener opens the update screen when the call ends.
            showUpdateOnCallEnd = true;
            onMainThread(new WaitCallEndAction(this));
            return;
        }
        // For example, a batteryLevel of 25 is below 30, so the install waits; a level of exactly
        // 30 is enough.
        if (batteryLevel < MIN_BATTERY_LEVEL) {
            // BatteryLevelReceiver opens the update screen once the level is enough.
            batteryAlertPending = true;
            installListener.BatteryNotEnough();
            onMainThread(new BatteryLowAction(this));
            return;
        }
        File file = OtaUtils.getUpdateFile();
        DownloadObserver observer = new DownloadObserver(this, file);
        // In the setup wizard the install starts right away on an io thread; otherwise the check
        // result delivered to the observer decides.
        if (FirmwarePresenter.getInstance().isSetupWizard) {
            // A check in the setup wizard starts by clearing the download, so the package is
            // installed without asking the server again.
            Single.just(1).observeOn(Schedulers.io()).subscribe(new InstallAction(observer, file));
            return;
        }
        // The server is asked once more: a newer version cancels the install (onNext), no newer
        // version (an error) installs the package (onError).
        FirmwarePresenter.getInstance().checkUpdate(this, true, observer);
    }

    /** installPackage failed: the install is reported as failed. */
    void onInstallFailed() {
        // Tells the presenter first, then shows the failure on the main thread.
        installListener.InstallFailed();
        onMainThread(new UpdateFailedAction(this));
    }

    private void onMainThread(Action1<Integer> action) {
        // Every UI step goes through this method, so it runs on the main thread even when called
        // from the io thread of verifyPackage or of an install.
        Single.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(action);
    }
}
