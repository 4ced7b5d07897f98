/*
 * Coordinates the firmware over-the-air update flow: update checks and downloads run as RxJava
 * observables from the repository, and verification and installation run as FotaUpdateService
 * actions. Every phase change goes through the shared FirmwareStateMachine, which has the
 * notifications object registered as a handler and the attached view registered as its main
 * handler. The presenter keeps the current DownloadTask and the active check and download
 * subscriptions, and reuses a live subscription instead of starting a second one. While
 * isSetupWizard is set, progress and outcomes are also posted as integer messages to the Handler
 * passed in by the caller. Construction runs init, which moves a legacy download id into the new
 * stores and then loads the saved task.
 */
package com.ralsadex.ota.firmware.presentation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.TypedCallback;
import com.ralsadex.ota.common.FlagStore;
import com.ralsadex.ota.common.NetworkStateListener;
import com.ralsadex.ota.firmware.FirmwareContract;
import com.ralsadex.ota.firmware.FirmwareView;
import com.ralsadex.ota.firmware.InstallResultParser;
import com.ralsadex.ota.firmware.LauncherIconHelper;
import com.ralsadex.ota.firmware.UpdateConditions;
import com.ralsadex.ota.firmware.download.FirmwareRepository;
import com.ralsadex.ota.firmware.download.FirmwareRepositoryProvider;
import com.ralsadex.ota.firmware.download.RequestParams;
import com.ralsadex.ota.firmware.statemachine.FirmwareStateMachine;
import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.service.FotaUpdateService;
import com.ralsadex.ota.service.UpdateErrorListener;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;
import com.ralsadex.ota.utils.ReportUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;

public class FirmwarePresenter implements FirmwareContract, UpdateErrorListener {
    public static final String TAG = FirmwarePresenter.class.getSimpleName();

    public static FirmwarePresenter getInstance() {
        return FirmwarePresenterHolder.instance;
    }

    /**
     * Weak reference of the view, avoiding memory leak.
     */
    WeakReference<FirmwareView> viewRef;
    /**
     * Source of the check, download and task-loading observables, and of the stored task state
     * that changeState resets.
     */
    private FirmwareRepository repository;
    /**
     * Registered with the state machine under "notification_handler" in init, and also called
     * directly for pause, error and success notices.
     */
    FirmwareNotifications notifications;
    private FirmwareStateMachine fsm;
    private Context mContext;

    /**
     * Java runs field initializers before the constructor body, so checkUpdateObserver,
     * downloadObserver and callback already exist when init runs.
     */
    public FirmwarePresenter() {
        init();
    }

    /**
     * Reused by checkUpdate when the default observer is passed again while this subscription is
     * still live.
     */
    private Subscription checkUpdateSubscription;

    /**
     * Live download; startDownload returns it instead of starting another, pauseDownload
     * unsubscribes it, and start treats a missing or finished one in DOWNLOADING as a stalled
     * download.
     */
    Subscription downloadSubscription;
    /**
     * Current update task; null means nothing to download, and the size and version getters then
     * fall back to fixed values.
     */
    DownloadTask mTask;
    /**
     * Receiver for setup-wizard messages; each overload that takes a Handler replaces it, and
     * sendMsg does nothing while it is null.
     */
    private Handler mHandler;

    /**
     * The outcome paths that send messages 5, 7, 8 and 9 reset this flag to false; messages 12, 13
     * and 14 leave it set.
     */
    public boolean isSetupWizard;
    boolean isQuiet;

    /**
     * The state machine must be set before initRel3DownloadId, because the migration may
     * transition or call verify. The notifications handler is registered only afterwards, so it is
     * not yet attached during those migration transitions.
     */
    private void init() {
        repository = FirmwareRepositoryProvider.getRepository();

        // init state machine
        fsm = FirmwareStateMachine.getInstance();

        initRel3DownloadId();

        // notifications
        notifications = FirmwareNotifications.newInstance(OtaApp.getInstance());
        fsm.addHandler("notification_handler", notifications);

        repository.loadTask().subscribe(new CleanupSubscriber(this));
    }

    /**
     * Migrates a download id kept in the "FotaPref" preferences. It copies the id to FlagStore and
     * looks up its task. If no package file exists and the task is not IDLE, it picks a save path
     * sized for the remaining bytes; for example, 500 MB total with 200 MB done asks for room for
     * 300 MB. The old state is then mapped into the new machine: PAUSING becomes PAUSED, and
     * RESUMING or STARTING becomes DOWNLOADING.
     */
    private void initRel3DownloadId() {
        SharedPreferences sp = OtaApp.getInstance().getSharedPreferences("FotaPref",
                Context.MODE_PRIVATE);
        String id = sp.getString("download_id", "");
        if (TextUtils.isEmpty(id)) {
            return;
        }

        // put download id to new sp
        FlagStore.store.putString("download_id", id);

        DownloadTask task = Ota.Firmware.findDownloadTaskById(OtaApp.getInstance()
                .getContentResolver(), id);
        Ota.State state = Ota.State.valueOf(task.getState());

        // update path saving update package
        if (!OtaUtils.getUpdatePackageFile().exists()
                && !state.equals(Ota.State.IDLE)) {
            long remainingSize = task.getTotalBytes() - task.getCurrentBytes();
            String path = OtaUtils.getPackageSavePath(OtaApp.getInstance(), remainingSize);
            FlagStore.store.putString("path_saving_update_package", path);
        }

        // remove old id
        sp.edit().remove("download_id").apply();

        // send old ota state to new state machine
        switch (state) {
            case PAUSING:
                state = Ota.State.PAUSED;
                break;
            case RESUMING:
            case STARTING:
                state = Ota.State.DOWNLOADING;
                break;
            case VERIFYING:
                // verify() moves to VERIFYING itself and starts the verification service, so this
                // returns instead of transitioning to the state again.
                verify();
                return;
            default:
                break;
        }
        transitionTo(state);
    }

    @Nullable
    public FirmwareView getView() {
        // Null when no view was attached, after detachView, or once the weakly held view is
        // collected.
        return viewRef != null ? viewRef.get() : null;
    }

    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }


    @Override
    public Ota.State currentState() {
        return fsm.getCurrentState();
    }

    /**
     * Package-private so the helper subscriber classes can drive the shared state machine through
     * the presenter.
     */
    void transitionTo(Ota.State state) {
        fsm.transitionTo(state);
    }

    @Override
    public long getLastCheckTime() {
        // -1 means no check has been recorded; saveLastCheckTime writes the value when a check
        // subscription starts.
        return FlagStore.store.getLong("last_check_time", -1L);
    }

    @Override
    public String getFirmwareVersion() {
        if (mTask != null) {
            return mTask.getUpdateInfo().mSvn;
        } else {
            return "";
        }
    }

    @Override
    public long getFirmwareSize() {
        // Defaults to 1 rather than 0, so a downloaded-to-total ratio with no task computes as 0/1
        // = 0.
        long total = 1;
        if (mTask != null) {
            total = mTask.getTotalBytes();
        }
        return total;
    }

    @Override
    public long getFirmwareDownloadedSize() {
        long current = 0;
        if (mTask != null) {
            current = mTask.getCurrentBytes();
        }

        return current;
    }

    @Override
    public DownloadTask getDownloadTask() {
        return mTask;
    }

    /**
     * Builds the query for an update check. Argument evaluation order matters: the "vk" value is
     * computed from the parameters present at that point in the chain (id, salt, curef, fv, type,
     * mode and cltp), so the ones added after it are not part of that input. "cktp" is "1" for
     * quiet checks and "2" otherwise.
     */
    private RequestParams buildCheckParams(Context context, boolean quiet) {
        RequestParams params = new RequestParams();
        try {
            boolean testMode = PreferenceManager.getDefaultSharedPreferences(OtaApp.getInstance()).getBoolean("key_test_mode", false);
            Logger.debug(TAG, "BuildConfig.DEBUG: false, testMode: " + testMode);

            params
                    .setAgent(OtaUtils.getUserAgent(context))
                    .addParam("id", OtaUtils.getDeviceId(context))
                    .addParam("salt", OtaUtils.getSalt())
                    .addParam("curef", OtaUtils.getCurrentRef())
                    .addParam("fv", OtaUtils.getFirmwareVersionCode())
                    .addParam("type", "Firmware")
                    .addParam("mode", "2")
                    .addParam("cltp", "10")
                    .addParam("vk", OtaUtils.computeVerifyKey(params.getParams()))
                    .addParam("cktp", quiet ? "1" : "2")
                    .addParam("rtd", OtaUtils.isRtdEnabled() ? "2" : "1")
                    .addParam("chnl", OtaUtils.isChannelEnabled(context) ? "2" : "1")
                    .addParam("osvs", Build.VERSION.RELEASE);

            // The setting holds "lng_lat"; for example, "12.5_41.9" sends lng 12.5 and lat 41.9. A
            // null value or "0_0" sends nothing, and the first-time preference defaults to true.
            String locationinfo = Settings.System.getString(context.getContentResolver(), "tcl_ota_locationinfo");
            boolean isFirstTime = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_first_time_send_location", true);
            Logger.debugIfEnabled(TAG, "locationinfo:" + locationinfo + ", isFirstTime:" + isFirstTime);
            if (locationinfo != null && !locationinfo.equals("0_0") && isFirstTime) {
                params.addParam("lng", locationinfo.split("_")[0]);
                params.addParam("lat", locationinfo.split("_")[1]);
            }
            // Devices that require it send "mnnc", using "0" when the value is null or empty.
            // Other devices send "ckot" instead, which is "2" only when OtaApp.updateMode is 2.
            if (OtaUtils.isMnncRequired()) {
                String mnnc = OtaUtils.getMnnc(context);
                if (mnnc != null && !TextUtils.isEmpty(mnnc)) {
                    params.addParam("mnnc", mnnc);
                } else {
                    params.addParam("mnnc", "0");
                }
            } else {
                params.addParam("ckot", OtaApp.updateMode == 2 ? "2" : "1");
            }
        } catch (Exception e) {
            Logger.debug(TAG, "locationinfo error");
            e.printStackTrace();
        }
        return params;
    }


    @Override
    public Subscription checkUpdate(Context context, boolean quiet) {
        return checkUpdate(context, quiet, checkUpdateObserver);
    }

    /**
     * Handler, wizard flag and context are kept on the singleton, so they also apply to later
     * calls that do not pass them.
     */
    public Subscription checkUpdate(Context context, boolean quiet, boolean setupWizard, Handler mHandler) {
        this.mHandler = mHandler;
        isSetupWizard = setupWizard;
        this.mContext = context;

        return checkUpdate(context, quiet, checkUpdateObserver);
    }

    /**
     * In setup wizard, clear(0) first resets to IDLE and wipes old update data. A non-quiet check
     * enters CHECKING even when an existing subscription is returned.
     */
    public Subscription checkUpdate(Context context, boolean quiet, Observer<DownloadTask> subscriber) {
        Logger.info(TAG, "checkUpdate-IsInSetupWizard:" + isSetupWizard);
        if(isSetupWizard){
            clear(0);//OTA clear
        }
        isQuiet = quiet;
        if (!isQuiet) {
            transitionTo(FirmwareStateMachine.CHECKING_STATE);
        }

        // The default observer is compared by identity: while its subscription is live, the same
        // subscription is returned and no new request is made. A different observer instead
        // cancels the previous check before starting a new one.
        if (checkUpdateObserver == subscriber) {
            if (checkUpdateSubscription != null && !checkUpdateSubscription.isUnsubscribed()) {
                return checkUpdateSubscription;
            }
        } else {
            if (checkUpdateSubscription != null) {
                checkUpdateSubscription.unsubscribe();
            }
        }

        RequestParams builder = buildCheckParams(context, quiet);
        // The check time is saved when the subscription starts, not when results arrive. The
        // network work runs on the io scheduler, and results are delivered on the main thread.
        checkUpdateSubscription = repository.checkAndDownload(builder)
                .doOnSubscribe(() -> saveLastCheckTime())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        return checkUpdateSubscription;
    }

    static void saveLastCheckTime() {
        FlagStore.store.putLong("last_check_time", System.currentTimeMillis());
    }


    /**
     * Default observer for checks; its identity decides whether checkUpdate may reuse a live
     * subscription.
     */
    Observer<DownloadTask> checkUpdateObserver = new CheckUpdateSubscriber(this);

    public Subscription startDownload(Handler mHandler) {
        this.mHandler = mHandler;
        return startDownload();
    }


    @Override
    public Subscription startDownload() {
        Logger.info(TAG, "startDownload ");

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            int value = Settings.Global.getInt(OtaApp.getInstance().getContentResolver(),
                    Settings.Global.DEVICE_PROVISIONED, 0);
            if (value == 0) {
                isSetupWizard = true;
            } else if (value == 1) {
                isSetupWizard = false;
            }
        }
        Logger.info(TAG, "startDownload-IsInSetupWizard:" + isSetupWizard);
        // With no task there is nothing to download and null is returned, so callers must accept
        // null. In setup wizard message 5 is sent first.
        if (isSetupWizard && mTask == null) {
            isSetupWizard = false;
            sendMsg(5);
            return null;
        }
        if (mTask == null) {
            return null;
        }

        // Reason 8 marks a removed SD card (see handlePausedReason). If the package file is also
        // gone, clear(1) resets to IDLE and clears update data before the download restarts.
        if (currentState() == Ota.State.PAUSED
                && mTask.getPausedReason() == 8
                && !OtaUtils.getUpdatePackageFile().exists()) {
            clear(1);
        }

        if (downloadSubscription != null && !downloadSubscription.isUnsubscribed()) {
            return downloadSubscription;
        }

        // The state moves to DOWNLOADING before subscribing, so handlers show downloading before
        // the first progress event arrives.
        transitionTo(FirmwareStateMachine.DOWNLOADING_STATE);

        downloadSubscription = repository.resumeDownload(mTask)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloadObserver);
        return downloadSubscription;
    }


    @Override
    public void pauseDownload(int pausedReason) {
        if (mTask != null && !mTask.updatePausedReason(pausedReason)) {
            return;
        }
        transitionTo(FirmwareStateMachine.PAUSED_STATE);
        Logger.info(TAG, "pauseDownload-IsInSetupWizard:" + isSetupWizard);
        if (isSetupWizard) {
            sendMsg(12);
        }

        handlePausedReason(pausedReason, true);

        if (downloadSubscription != null) {
            downloadSubscription.unsubscribe();
        }
    }

    /**
     * Stores the reason in FirmwareFragment.PAUSE_REASON and shows the matching view message and
     * notification. The show flag is passed on only for reasons 5 and 8; start passes false and
     * pauseDownload passes true. Reason 3 does nothing here, and unknown reasons are ignored.
     */
    private void handlePausedReason(int pausedReason, boolean show) {
        Logger.info(TAG, "pausedReason:" + pausedReason);
        FirmwareFragment.PAUSE_REASON = pausedReason;
        switch (pausedReason) {
            case 0:
            case 3:
                // Reason 0 means not paused. In VERIFYING, it restarts verification. In
                // INSTALLING, it checks the install result file, or treats the package as verified
                // when no file is found.
                if (pausedReason == 0 && FirmwareStateMachine.getInstance().getCurrentState() == Ota.State.VERIFYING) {
                    verify();
                }

                if (pausedReason == 0 && FirmwareStateMachine.getInstance().getCurrentState() == Ota.State.INSTALLING) {
                    Logger.info(TAG,"PAUSED_REASON_NOT_PAUSED: to install");
                    File resultFile = OtaUtils.getDownloadedPackage();
                    if (resultFile == null) {
                        notifyVerifySuccess();
                    } else {
                        // Goes through the singleton rather than this instance.
                        FirmwarePresenter.getInstance().verifyUpgradeResult(resultFile);
                    }
                }
                break;
            case 1:
                if (isViewAttached()) {
                    viewRef.get().showPauseByNetwork();
                }
                notifications.showPauseByNetwork();
                break;
            case 4:
            case 7:
                if (isViewAttached()) {
                    viewRef.get().showPauseBySocketTimeout();
                }
                notifications.showError();
                break;
            case 5:
                if (isViewAttached()) {
                    viewRef.get().showNotEnoughStorage(show);
                }
                notifications.showError();
                break;
            case 6:
                if (isViewAttached()) {
                    viewRef.get().showPauseByWifiDisconnected();
                }
                notifications.showPauseByWifiDisconnected();
                break;
            case 8: //sdcard remove
                if (isViewAttached()) {
                    viewRef.get().showSDCardRemoved(show);
                }
                notifications.showError();
                break;
            default:
                break;
        }
    }

    /**
     * The message "what" is msg_type. Type 3 carries totalSize, and type 10 carries totalSize and
     * currentSize; with no task these are 1 and 0.
     */
    public void sendMsg(int msg_type) {
        if (mHandler != null) {
            Log.e("jdoe", "sendMsg: " + msg_type);
            Message message = mHandler.obtainMessage(msg_type);
            switch (msg_type) {
                case 3:
                    Bundle bundle = new Bundle();
                    bundle.putLong("totalSize", getFirmwareSize());
                    message.setData(bundle);
                    break;
                case 10:
                    Bundle download_bundle = new Bundle();
                    download_bundle.putLong("totalSize", getFirmwareSize());
                    download_bundle.putLong("currentSize", getFirmwareDownloadedSize());
                    message.setData(download_bundle);
                    break;
                default:
                    break;
            }
            mHandler.sendMessage(message);
        }
    }

    /**
     * Receives download progress and results from resumeDownload on the main thread.
     */
    Observer<DownloadTask> downloadObserver = new DownloadSubscriber(this);

    /**
     * Also used by initRel3DownloadId and handlePausedReason to restart verification. The state is
     * set before the service starts.
     */
    public void verify() {
        Logger.info(TAG, "verify-IsInSetupWizard:" + isSetupWizard);
        transitionTo(FirmwareStateMachine.VERIFYING_STATE);

        Intent service = new Intent(OtaApp.getInstance(), FotaUpdateService.class);
        service.setAction("com.ralsadex.ota.action.VERIFY_PACKAGE");
        OtaApp.getInstance().startService(service);
    }

    @Override
    public void install() {
        Logger.info(TAG, "install-IsInSetupWizard:" + isSetupWizard);
        // The operation record is written before the state changes to INSTALLING and before the
        // DO_UPDATE service action starts.
        ReportUtil.recordOperation(OtaApp.getInstance(),
                "54",
                "999",
                mTask);
        transitionTo(FirmwareStateMachine.INSTALLING_STATE);

        Intent service = new Intent(OtaApp.getInstance(), FotaUpdateService.class);
        service.setAction("com.ralsadex.ota.action.DO_UPDATE");
        OtaApp.getInstance().startService(service);
    }

    public void install(Handler mHandler) {
        this.mHandler = mHandler;
        install();
    }

    /**
     * The state goes to IDLE before the data is cleared, and "type" is passed to the repository
     * unchanged.
     */
    @Override
    public void clear(int type) {
        transitionTo(FirmwareStateMachine.IDLE_STATE);
        OtaUtils.clearUpdateData();
        // The task kept in mTask is left as it is; callers such as notifyUpdateSuccess set it to
        // null themselves.
        repository.changeState(type);

        LauncherIconHelper.updateLauncherUnread(OtaApp.getInstance(), 0);
    }

    public void resetToChecked() {
    }

    public void resetToVerified() {
        transitionTo(FirmwareStateMachine.VERIFIED_STATE);
    }

    /**
     * Sends a reduced quiet check (cktp "1") without salt, vk, osvs, location, mnnc or ckot. It
     * calls repository.checkUpdate directly, without touching the state machine, the last check
     * time or checkUpdateSubscription.
     */
    public void resetSettings(Context context) {
        RequestParams builder = new RequestParams();
        builder.setAgent(OtaUtils.getUserAgent(context))
                .addParam("id", OtaUtils.getDeviceId(context))
                .addParam("curef", OtaUtils.getCurrentRef())
                .addParam("fv", OtaUtils.getFirmwareVersionCode())
                .addParam("mode", "2")
                .addParam("type", "Firmware")
                .addParam("cltp", "10")
                .addParam("cktp", "1")
                .addParam("rtd", OtaUtils.isRtdEnabled() ? "2" : "1")
                .addParam("chnl", OtaUtils.isChannelEnabled(context) ? "2" : "1");

        repository.checkUpdate(builder);
    }

    @Override
    public void start() {
        Logger.info(TAG, "start-IsInSetupWizard:" + isSetupWizard);
        Logger.info(TAG, "start: sync state of FSM.");
        transitionTo(fsm.getCurrentState());

        if (mTask == null) return;

        handlePausedReason(mTask.getPausedReason(), false);

        // Resumes automatically only when the reason is not 3, the state is PAUSED or CHECKED, the
        // network is ready and the channel is enabled. A DOWNLOADING state with no live
        // subscription is turned into a pause with reason 6.
        if (mTask != null && mTask.getPausedReason() != 3
                && (fsm.getCurrentState() == Ota.State.PAUSED || fsm.getCurrentState() == Ota.State.CHECKED)
                && (OtaUtils.isNetworkReady(OtaApp.getInstance())) && OtaUtils.isChannelEnabled(OtaApp.getInstance())) {
            startDownload();
        } else if (fsm.getCurrentState() == Ota.State.DOWNLOADING && (downloadSubscription == null || downloadSubscription.isUnsubscribed())) {
            pauseDownload(6);
        }
    }


    @Override
    public void attachView(TypedCallback view) {
        viewRef = new WeakReference<>((FirmwareView) view);

        fsm.addMainHandler(viewRef.get());
    }


    @Override
    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }

        fsm.clearMainHandler();
    }

    /**
     * clear(0) runs first, so the state is IDLE before the failure is reported to the wizard, the
     * view and the notification.
     */
    public void notifyVerifyFailed() {
        clear(0);
        Logger.info(TAG, "notifyVerifyFailed-IsInSetupWizard:" + isSetupWizard);
        if (isSetupWizard) {
            isSetupWizard = false;
            sendMsg(7); //fail
        }

        if (isViewAttached()) {
            viewRef.get().showVerifyFailed();
        }
        notifications.showError();
    }

    public void notifyBatteryNotEnough() {
        if (isViewAttached()) {
            viewRef.get().showBatteryNotEnough();
        }
        notifications.showError();
    }

    @Override
    public void notifyVerifySuccess() {
        transitionTo(FirmwareStateMachine.VERIFIED_STATE);
        if (UpdateConditions.checkBatteryLow(OtaApp.getInstance()) == 6 && isViewAttached()) {
            viewRef.get().showBatteryNotEnough();
            return;
        }
        Logger.info(TAG, "notifyVerifySuccess-IsInSetupWizard:" + isSetupWizard);
        if (OtaUtils.shouldAutoInstall(OtaApp.getInstance()) && !isSetupWizard) {
            install();
        } else if (isSetupWizard) {
            sendMsg(6);
        }
    }

    public void notifyUpdateSuccess() {
        Logger.info(TAG, "notifyUpdateSuccess-IsInSetupWizard:" + isSetupWizard);
        // The task is cleared before clear(0), so no stale task remains once the state is IDLE.
        mTask = null;
        clear(0);
        if(isSetupWizard){
            isSetupWizard = false;
            sendMsg(8);
        }
        FlagStore.disableFlag(4);
        notifications.showUpgradeSuccess();
    }

    /**
     * Moves to ERROR but keeps mTask, unlike the success path.
     */
    public void notifyUpdateFailed() {
        Logger.info(TAG, "notifyUpdateFailed-IsInSetupWizard:" + isSetupWizard);
        if (isSetupWizard) {
            isSetupWizard = false;
            sendMsg(9); //fail
        }
        transitionTo(FirmwareStateMachine.ERROR_STATE);
    }

    public void notifyNeedWaitForCallEnd(){
        // Returns to VERIFIED, so installation can be started again once the call ends.
        transitionTo(FirmwareStateMachine.VERIFIED_STATE);
        if (isViewAttached()) {
            viewRef.get().showToastWhenCalling();
        }
    }
    /**
     * Reads "key:value" lines, splitting at the first colon only; for example, "package install
     * result:0:x" gives result "0:x". Blank lines and lines without a colon after the first
     * character are skipped. The parsed flag 999 counts as success. If the key is missing, result
     * stays null and is passed to the parser as null.
     */
    public void verifyUpgradeResult(File resultFile) {
        if (resultFile == null) {
            return;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(resultFile));
            String line;
            String installKind = null;

            String result = null;
            line = br.readLine();
            // The first line is read before the loop, so an empty file passes through once with
            // null and then exits.
            while (true) {
                if (!TextUtils.isEmpty(line)) {
                    int index = line.indexOf(':');
                    if (index > 0) {
                        String[] datas = line.split(":", 2);
                        if (datas[0].equals("package install result")) {
                            result = datas[1];
                        } else if (datas[0].equals("package install kind")) {
                            installKind = datas[1];
                        } else {
                            Logger.warn(TAG, "wrong status file format : " + line);
                        }
                    }
                }

                line = br.readLine();
                if (line != null) {
                    continue;
                } else {
                    break;
                }
            }
            int resultFlag = InstallResultParser.parse(result);

            //report install result
            try {
                ReportUtil.recordOperation(OtaApp.getInstance(),
                        "2000",
                        String.valueOf(resultFlag),
                        FirmwarePresenter.getInstance().getDownloadTask());
            } catch (Exception e) {
                e.printStackTrace();
            }

            //judge upgrade result
            if (resultFlag == 999) {//success
                notifyUpdateSuccess();
            } else {
                notifyUpdateFailed();
            }
        } catch (Exception e) {
            // An unreadable file or a parsing error leads to IDLE rather than to a success or
            // failure notice.
            e.printStackTrace();
            transitionTo(Ota.State.IDLE);
        } finally {
            // Runs for every non-null file: it deletes the result file, cleans the update folder,
            // drops the task and resets the repository state, whatever the outcome.
            resultFile.delete();
            Logger.info(TAG, "clear the update folder and clear the cache and db date");
            // clear the update folder and clear the cache and db date
            OtaUtils.cleanUpdateFolder();
            mTask = null;
            repository.changeState(0);

            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    public NetworkStateListener getCallback() {
        return callback;
    }

    /**
     * Network listener bound to this presenter; getCallback exposes it so network changes can
     * reach it.
     */
    private NetworkStateListener callback = new DownloadNetworkCallback(this);

    @Override
    public void BatteryNotEnough() {
        Logger.info(TAG, "BatteryNotEnough-IsInSetupWizard:" + isSetupWizard);
        if(isSetupWizard){
            sendMsg(13);
        }
    }

    @Override
    public void InstallFailed() {
        Logger.info(TAG, "InstallFailed-IsInSetupWizard:" + isSetupWizard);
        if(isSetupWizard){
            sendMsg(14);
        }
    }
}
