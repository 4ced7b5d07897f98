/*
 * Single point the UI calls for the app update list and for app downloads. loadAppList observes
 * AppUpdateManager's list on the main thread and hands success and failure to DownloadResultAction
 * and DownloadErrorAction, built with force and this manager. Download, cancel and listener calls
 * go straight to the engine. As a NetworkStateListener, it resumes auto download on any connection
 * and tells both the download and force-install managers when the network drops.
 */
package com.ralsadex.ota.aota;

import android.content.Context;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.common.NetworkStateListener;
import com.ralsadex.ota.downloadengine.AppDownloadManager;
import com.ralsadex.ota.downloadengine.AppForceInstallManager;
import com.ralsadex.ota.downloadengine.AppStatusChangeListener;
import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Facade for the app list and app downloads: loads the list through AppUpdateManager and hands
 * download work to downloadengine.AppDownloadManager, which init must have set up.
 */
public class AotaDownloadManager implements NetworkStateListener {

    private static final String TAG = "AotaDownloadManager";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final AotaDownloadManager sInstance = new AotaDownloadManager();

    /**
     * The callback of the latest loadAppList; the result and error actions capture only the
     * manager.
     */
    private AppUpdateCallback callback;

    public static AotaDownloadManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        AppDownloadManager.init(context);
    }

    private AppDownloadManager engine() {
        // Looked up on each call rather than cached, so calls follow whatever instance the engine
        // holds at that moment.
        return AppDownloadManager.getDonwloadManger();
    }

    /**
     * true asks the server and merges its list into the stored rows; false reads the stored rows.
     * The result or status reaches the callback on the main thread.
     */
    public void loadAppList(boolean force, AppUpdateCallback callback) {
        // Each load replaces the stored callback, so a result from an earlier load still in flight
        // reaches the newest callback.
        this.callback = callback;
        AppUpdateManager.getInstance().getUpdateList(force)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DownloadResultAction(force, this), new DownloadErrorAction(force, this));
    }

    void onDownloadResult(boolean force, ArrayList list) {
        if (callback != null) {
            // The second argument is !force: a forced load passes false, and a stored-rows load
            // passes true.
            callback.onResult(list, !force);
        }
    }

    /**
     * Status 0 when there is no network, else 3 (check error).
     */
    void onDownloadError(boolean force, Throwable error) {
        Logger.warn(TAG, "loadAppList error " + error);
        if (callback != null) {
            // force plays no part; the status depends only on connectivity when the error arrives.
            callback.onStatus(OtaUtils.isNetworkConnected(OtaApp.getInstance()) ? 3 : 0);
        }
    }

    /**
     * Apps the server lists for removal are uninstalled when they are installed.
     */
    public void removeUninstalled(ArrayList<AppUpdateInfo> list) {
        // list must be non-null; entries that are not installed are skipped.
        for (AppUpdateInfo info : list) {
            if (isInstalled(info.getPackageName())) {
                engine().startUnInstall(info);
            }
        }
    }

    private static boolean isInstalled(String packageName) {
        try {
            // Throws when the package is absent; any exception here counts as not installed.
            OtaApp.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setAppStateChangeListener(AppStatusChangeListener listener) {
        engine().setAppStateChangeListener(listener);
    }

    public void removeStatusChangeListner() {
        engine().removeStatusChangeListner();
    }

    public void addDownloadTask(AppUpdateInfo info) {
        engine().addDownloadTask(info);
    }

    public void addDownloadTask(List<AppUpdateInfo> list) {
        engine().addDownloadTask(list);
    }

    public void cancelDownloadTask(AppUpdateInfo info) {
        engine().cancelDownloadTask(info);
    }

    public void cancelDownloadTask(List<AppUpdateInfo> list) {
        // A null list is ignored here, while the other overloads forward their argument as given.
        if (list != null) {
            engine().cancelDownloadTask(list);
        }
    }

    public void cancelDownloadTaskByUser(AppUpdateInfo info) {
        engine().cancelDownloadTaskByUser(info);
    }

    public void startAutoDownload() {
        engine().startAutoDownload();
    }

    /**
     * Pauses the running and queued downloads; startAutoDownload resumes them later.
     */
    public void onShutdown() {
        engine().cancelAll();
    }

    @Override
    public void onWifiConnected() {
        startAutoDownload();
    }

    @Override
    public void onMobileConnected(boolean isRoaming, Context context) {
        // The roaming flag and context are not consulted; mobile resumes downloads just like
        // Wi-Fi.
        startAutoDownload();
    }

    @Override
    public void onDisconnected(boolean isMobile) {
        // The pause reason records which network was lost and goes to both the download and
        // force-install managers, so each pauses with the same cause.
        int cause = isMobile ? Ota.App.PAUSE_REASON_BY_NETWORK_MOBILE : Ota.App.PAUSE_REASON_BY_NETWORK_WIFI;
        engine().networkDisconnected(cause);
        AppForceInstallManager.getDonwloadManger().networkDisconnected(cause);
    }

    /**
     * Selection on the app id column for the given ids, e.g. "id IN (?,?)".
     */
    public static String buildIdSelection(long[] appIds) {
        // For {7, 9} the loop gives "id IN (?,?)"; an empty array gives "id IN ()".
        StringBuilder selection = new StringBuilder("id IN (");
        for (int i = 0; i < appIds.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
        }
        return selection.append(")").toString();
    }

    public static String[] buildIdSelectionArgs(long[] appIds) {
        String[] args = new String[appIds.length];
        for (int i = 0; i < appIds.length; i++) {
            // Arguments follow the array order, so they line up with the placeholders from
            // buildIdSelection, e.g. {"7", "9"}.
            args[i] = String.valueOf(appIds[i]);
        }
        return args;
    }
}
