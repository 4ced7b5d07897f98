/*
 * Runs app update downloads one at a time from an in-memory queue and records every state change
 * in the rows behind Ota.App.CONTENT_URI. Work enters through startAutoDownload or
 * addDownloadTask, and each row is marked queued. startNextJob then dequeues a row, skips it if
 * the installed version is already current, chooses a save path and submits an AppDownloadTask to
 * the thread pool. The task reports back through the listener methods here; a verified completion
 * submits an AppInstallTask, and onInstallComplete or a pause releases the slot and starts the
 * next job. The static currentTaskInfo is the single busy marker, and init must run before
 * getDonwloadManger returns anything.
 */
package com.ralsadex.ota.downloadengine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.ota.InstalledPackageManager;
import com.ralsadex.ota.NotificationHelper;
import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.aota.AppUpdateManager;
import com.ralsadex.ota.model.AppTaskQueue;
import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;
import com.ralsadex.ota.utils.ReportUtil;
import com.ralsadex.ota.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The manager passes itself as the callback listener to the download, install and uninstall tasks
 * it submits, so every status change comes back through the methods below.
 */
public class AppDownloadManager implements IAppDownloadManger, DownloadStatusChangeListener, AppInstallStatusListener {

	private static final String TAG = AppDownloadManager.class.getSimpleName();
	private Context context;
	/**
	 * Created eagerly, but its context stays null until init, and getDonwloadManger returns null
	 * until then.
	 */
	private static AppDownloadManager instance = new AppDownloadManager();
	/**
	 * Downloads, installs and uninstalls share this one pool of two threads.
	 */
	private ExecutorService threadPool;
	/**
	 * Holds the download task and its Future from startNextJob until that app pauses, its install
	 * completes, or networkDisconnected runs. While it is non-null, startNextJob returns at once,
	 * and that is what keeps downloads serial.
	 */
	private static DownloadInfor currentTaskInfo;
	private AppTaskQueue taskQueue;
	/**
	 * Both selection strings are built on first use and then cached for the life of the process.
	 */
	private static String resumeSelection = null;
	private static String followingSelection = null;
	/**
	 * Collects successful installs for the batch notification, and startNextJob clears it whenever
	 * the queue is found empty.
	 */
	private List<AppUpdateInfo> installedApps = new ArrayList<AppUpdateInfo>();
	private AppStatusChangeListener statusChangeListener;
	private AppForceInstallManager forceInstallManager;
	private ArrayList<PackageInfo> mAllAppsInPhone = null;

	private ContentResolver cr;
	private String appLastVersionName;

	private AppDownloadManager() {
		super();
		threadPool = Executors.newFixedThreadPool(2);
		taskQueue = new AppTaskQueue();
	}

	/**
	 * Only the first call takes effect; later calls keep the first context and do not
	 * re-initialise AppForceInstallManager.
	 */
	public final static synchronized void init(Context context) {
		if (instance.context == null) {
			instance.context = context;
			instance.cr = instance.context.getContentResolver();

			AppForceInstallManager.init(instance.context);
			instance.forceInstallManager = AppForceInstallManager.getDonwloadManger();
		}
	}

	@Override
	public void startAutoDownload() {
		// The force-install manager depends only on canautoForceDownload. The normal queue needs
		// both the user's auto-download mode and OtaApp.updateMode not equal to 2.
		boolean autoDownload = canAutoDownload();
		boolean needeAutoForceDownload = canautoForceDownload();

		Log.e(TAG,
				"startAutoDownload:" + autoDownload + "\n" + "neeeAutoForceDownload:" + needeAutoForceDownload);
		if (needeAutoForceDownload) {
			forceInstallManager.startAutoDownload();
		}
		if (autoDownload && OtaApp.updateMode != 2) {
			// Followed apps are enqueued first because resumeQueueStatus ends by starting a job if
			// none is running, so they are picked up in the same pass.
			addFollowApps();
			resumeQueueStatus();
		}
	}

	private void checkResumeSelection() {
		if (TextUtils.isEmpty(resumeSelection)) {
			// Matches rows that are queued, downloading, install-failed, or paused for any reason
			// other than the user, and skips rows with installFlag 1.
			resumeSelection = new StringBuilder("(").append("update_status").append(" = ")
					.append(Ota.App.STATUS_QUEUED).append(" OR ").append("update_status")
					.append(" = ").append(Ota.App.STATUS_DOWNLOADING).append(" OR ")
					.append("update_status").append(" = ").append(Ota.App.STATUS_INSTALL_FAIL).append(
							" OR (").append("update_status").append(" = ")
							.append(Ota.App.STATUS_PAUSED).append(" AND ").append("cancel_status")
							.append(" != ").append(Ota.App.PAUSE_REASON_BY_USER).append(" )) ").append(" AND ").append(
							"installFlag").append(" != ").append(1)
							.toString();
		}
	}

	/**
	 * Rows are read in appName order and the app already running is skipped. Only enQueue's return
	 * value decides whether a row is rewritten as queued; addAtFirst rows are always rewritten.
	 */
	private void resumeQueueStatus() {
		checkResumeSelection();
		StringBuilder orderBy = new StringBuilder("appName").append(" ASC");
		Cursor cursor = cr
				.query(Ota.App.CONTENT_URI, null, resumeSelection, null, orderBy.toString());
		if (cursor != null) {
			while (cursor.moveToNext()) {
				AppUpdateInfo info = AppUpdateManager.cursorToAppInfo(cursor);
				Log.e(TAG, "resumeQueueStatus " + info.toString());
				if (currentTaskInfo != null && currentTaskInfo.downloadTask != null
						&& info.getAppId() == currentTaskInfo.downloadTask.getAppID()) {
					continue;
				}
				// Tasks that were downloading go to the head of the queue.
				if (info.getUpdateStatus() == Ota.App.STATUS_DOWNLOADING) {
					// Each downloading row is pushed to the front, so two such rows, A and B read
					// in that order, end up with B ahead of A.
					taskQueue.addAtFirst(info);
					onAddQueued(info);
				} else {
					if (taskQueue.enQueue(info)) {
						onAddQueued(info);
					}
				}
			}
			cursor.close();
		}

		Logger.info(TAG, "STATUS_DOWNLOADING " + taskQueue.toString());

		if (currentTaskInfo == null) {
			startNextJob();
		}
	}

	private void checkFollowingSelection() {
		if (TextUtils.isEmpty(followingSelection)) {
			// Matches idle rows with is_follow 1 that the user has not paused and that lack
			// installFlag 1.
			followingSelection = new StringBuilder().append("update_status").append(" = ")
					.append(Ota.App.STATUS_IDLE).append(" AND ").append("is_follow")
					.append(" = ").append(1).append(" AND ").append("cancel_status")
					.append(" != ").append(Ota.App.PAUSE_REASON_BY_USER).append(" AND ").append("installFlag")
					.append(" != ").append(1).toString();
		}
	}

	/**
	 * Returns an empty list when the query yields no cursor.
	 */
	private ArrayList<AppUpdateInfo> getFollowingApp() {
		ArrayList<AppUpdateInfo> followingApps = new ArrayList<AppUpdateInfo>();
		checkFollowingSelection();
		StringBuilder orderBy = new StringBuilder("appName").append(" ASC");
		Cursor cursor = cr
				.query(Ota.App.CONTENT_URI, null, followingSelection, null, orderBy.toString());
		if (cursor != null) {
			// We have the following tasks.
			while (cursor.moveToNext()) {
				AppUpdateInfo info = AppUpdateManager.cursorToAppInfo(cursor);

				Log.e(TAG, "addFollowApps " + info.toString());

				followingApps.add(info);
			}
			cursor.close();
		}
		return followingApps;
	}

	/**
	 * Only enqueues and marks rows. It never starts a job, so its caller must follow with
	 * resumeQueueStatus or startNextJob.
	 */
	private void addFollowApps() {
		ArrayList<AppUpdateInfo> followApps =getFollowingApp();
		Log.e(TAG, "addFollowApps " + followApps.size());
		for(AppUpdateInfo appUpdateInfo :followApps)
		{
			if (currentTaskInfo != null && currentTaskInfo.downloadTask != null
					&& appUpdateInfo.getAppId() == currentTaskInfo.downloadTask.getAppID()) {
				continue;
			}
			if (taskQueue.enQueue(appUpdateInfo)) {
				onAddQueued(appUpdateInfo);
			}
		}
	}

	/**
	 * Returns null, with a warning, until init has supplied a context.
	 */
	public final static AppDownloadManager getDonwloadManger() {
		if (instance == null || instance.context == null) {
			Logger.warn(TAG, "NOT INITED!!!!");
			return null;
		}
		return instance;
	}

	@Override
	public void addDownloadTask(AppUpdateInfo info) {

		// A request for the app that is already downloading is ignored. Unlike the other enqueue
		// paths, onAddQueued runs even when enQueue refuses the item, so the row is still written
		// as queued.
		if (currentTaskInfo != null && currentTaskInfo.downloadTask != null
				&& info.getAppId() == currentTaskInfo.downloadTask.getAppID())
			return;
		taskQueue.enQueue(info);
		onAddQueued(info);
		if (currentTaskInfo == null)
			startNextJob();
	}

	/**
	 * Re-reads the app's row by its content URI when the object has a row id, or else by the "id"
	 * column. It returns the argument unchanged when there is no cursor or no row, and the sizes
	 * it reads are only logged.
	 */
	private AppUpdateInfo getNewApp(AppUpdateInfo olderObject) {
		Cursor cursor;
		if (olderObject.getId() != 0L) {
			cursor = cr.query(olderObject.getUri(), null, null, null, null);
		} else {
			long appId = olderObject.getAppId();
			cursor = cr.query(Ota.App.CONTENT_URI, null,
					"id = " + appId, null, null);
		}
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				AppUpdateInfo newerApp = AppUpdateManager.cursorToAppInfo(cursor);
				long latestSize = newerApp.getDownloadSize();
				long olderSize = olderObject.getDownloadSize();
				Log.e(TAG, "is latest ? latest Downloadsize: " + latestSize + " older size: " + olderSize);
				cursor.close();
				return newerApp;
			} else {
				Log.e(TAG, "not found !!!" + olderObject.getPackageName());
				cursor.close();
			}
		}
		return olderObject;
	}

	/**
	 * Sets the object to queued, writes update_status with notify 1, and then tells the listener.
	 */
	private void onAddQueued(AppUpdateInfo info) {
		ContentValues values = new ContentValues();
		info.setUpdateStatus(Ota.App.STATUS_QUEUED);
		values.put("update_status", info.getUpdateStatus());
		values.put("notify", 1);
		cr.update(info.getUri(), values, null, null);
		Logger.warn(TAG, "onAddQueued " + info.getName() + " id " + info.getAppId());
		if (statusChangeListener != null)
			statusChangeListener.onAppUpdate(info);
	}

	@Override
	public void addDownloadTask(List<AppUpdateInfo> datas) {
		for (AppUpdateInfo appUpdateInfo : datas) {
			addDownloadTask(appUpdateInfo);
		}
	}

	@Override
	public void cancelDownloadTask(List<AppUpdateInfo> datas) {
		ArrayList<AppUpdateInfo> toPause = new ArrayList<AppUpdateInfo>();
		for (AppUpdateInfo appUpdateInfo : datas) {
			if (removeFromQuene(appUpdateInfo, Ota.App.STATUS_CANCELED) == false) {
				toPause.add(appUpdateInfo);
			}
		}
		for (AppUpdateInfo appUpdateInfo : toPause) {
			cancelDownloadTask(appUpdateInfo);
		}
	}

	/**
	 * The cancel status is set to paused-by-user on the object even when the item was not queued,
	 * but the row is written only when removal succeeded.
	 */
	private boolean removeFromQuene(AppUpdateInfo info, int status) {
		boolean result = taskQueue.removeItem(info);
		info.setCancelStatus(Ota.App.PAUSE_REASON_BY_USER);
		if (result)
			onRemoveFromQueue(info, status);
		return result;
	}

	@Override
	public void cancelDownloadTask(AppUpdateInfo info) {
		boolean result = removeFromQuene(info, Ota.App.STATUS_PAUSED);
		NotificationHelper.updateNotification(6, info, context);
		if (result) {
			Logger.info(TAG, "cancelDownloadTask " + info.getName() + " id " + info.getAppId());
			return;
		} else {
			if (currentTaskInfo != null && currentTaskInfo.downloadTask != null) {
				AppUpdateInfo currentInfo = currentTaskInfo.downloadTask.getmInfo();
				Logger.info(TAG, "cancelDownloadTask currentTaskInfo " + currentInfo.getName() + " id "
						+ currentInfo.getAppId());
				if (info.getAppId() == currentTaskInfo.downloadTask.getAppID() && currentTaskInfo.call != null) {
					// We are currently downloading .
					currentTaskInfo.downloadTask.pauseDownload(Ota.App.PAUSE_REASON_BY_USER);
					// cancel(false) does not interrupt the worker thread; the download itself is
					// stopped through pauseDownload above.
					currentTaskInfo.call.cancel(false);
					info.setUpdateStatus(Ota.App.STATUS_PAUSED);
					info.setCancelStatus(Ota.App.PAUSE_REASON_BY_USER);
					onDownloadPaused(info);
					// onDownloadPaused has already called startNextJob for the paused-by-user
					// reason. This call returns at once if that call started a job.
					startNextJob();
					return;
				}
			}
		}
		info.setUpdateStatus(Ota.App.STATUS_PAUSED);
		info.setCancelStatus(Ota.App.PAUSE_REASON_BY_USER);
		onDownloadPaused(info);
	}

	@Override
	public void cancelDownloadTaskByUser(AppUpdateInfo info) {
		// A queued item becomes canceled. An item that is neither queued nor running only gets its
		// notification updated, and its row is left as it was.
		boolean result = removeFromQuene(info, Ota.App.STATUS_CANCELED);
		NotificationHelper.updateNotification(6, info, context);
		if (result) {
			Logger.info(TAG, "cancelDownloadTask " + info.getName() + " id " + info.getAppId());
			return;
		}
		// Not queued: the one downloading now is stopped as cancelDownloadTask stops it.
		if (currentTaskInfo != null && currentTaskInfo.downloadTask != null
				&& info.getAppId() == currentTaskInfo.downloadTask.getAppID()) {
			// Inside cancelDownloadTask the queue removal fails again, so control reaches the
			// running-download branch.
			cancelDownloadTask(info);
		}
	}

	/**
	 * Writes the new status together with the cancel status already set by removeFromQuene, and
	 * flags the row with notify 1.
	 */
	private void onRemoveFromQueue(AppUpdateInfo info, int status) {
		ContentValues values = new ContentValues();
		info.setUpdateStatus(status);
		Log.e(TAG, "onRemoveFromQueue " + info.getName() + " id " + info.getAppId());
		values.put("update_status", info.getUpdateStatus());
		values.put("cancel_status", info.getCancelStatus());
		values.put("notify", 1);
		cr.update(info.getUri(), values, null, null);
		if (statusChangeListener != null)
			statusChangeListener.onAppUpdate(info);
	}

	private AppUpdateInfo next() {
		return taskQueue.deQueue();
	}

	/**
	 * Synchronized so that callbacks from pool threads cannot both pass the busy check. Each skip
	 * path dequeues one item before it recurses, so the recursion depth never exceeds the queue
	 * length.
	 */
	private synchronized void startNextJob() {
		if (currentTaskInfo != null) {
			return;
		}
		AppUpdateInfo head = next();
		if (head == null) {
			installedApps.clear();
		} else {
			head = isUptodate(head);
			// Already installed at this version or newer: mark it and skip to the next one.
			if (head.getUpdateStatus() == Ota.App.STATUS_INSTALL_SUCCESS) {
				// The row is located by its "id" column rather than by URI, and its status is
				// written as install-success so it is not resumed again.
				ContentValues values = new ContentValues();
				values.put("update_status", Ota.App.STATUS_INSTALL_SUCCESS);
				StringBuilder selection = new StringBuilder("id").append(" = ").append(head.getAppId());
				int rows = context.getContentResolver().update(Ota.App.CONTENT_URI,
						values, selection.toString(), null);
				Logger.info(TAG, "wrong app not download " + rows + selection.toString());
				startNextJob();
				return;
			}
			String downloadPath = head.getDownloadPath();
			// An empty stored path means a fresh file location is needed. A null result from
			// getDownloadFile is treated as lack of space: the app is paused with that reason and
			// the queue moves on.
			if (TextUtils.isEmpty(downloadPath)) {
				File toSave = OtaUtils.getDownloadFile(context, head.getPackageName());
				if (toSave == null) {
					head.setUpdateStatus(Ota.App.STATUS_PAUSED);
					head.setCancelStatus(Ota.App.STATUS_INSUFFICIENT_SPACE_ERROR);
					onDownloadPaused(head);
					startNextJob();
					return;
				}
				downloadPath = toSave.getPath();
			} else {
				// When neither the stored path nor the package's .apk path under it exists and
				// sf.mkdir() fails, the download falls back to a new file from getDownloadFile.
				// Otherwise the stored path is kept.
				String storagePath = OtaUtils.joinPath(downloadPath,
						head.getPackageName() + ".apk");
				File tf = new File(downloadPath);
				File sf = new File(storagePath);
				if (tf.exists() == false && sf.exists() == false) {
					if (sf.mkdir() == false) {
						File toSave = OtaUtils.getDownloadFile(context, head.getPackageName());
						if (toSave == null) {
							head.setUpdateStatus(Ota.App.STATUS_PAUSED);
							head.setCancelStatus(Ota.App.STATUS_INSUFFICIENT_SPACE_ERROR);
							onDownloadPaused(head);
							startNextJob();
							return;
						}
						downloadPath = toSave.getPath();
					}
				}
			}
			// The task is built from the freshly read row, so it starts from the stored download
			// progress. The path chosen above replaces whatever path that row held.
			AppUpdateInfo latest = getNewApp(head);
			latest.setDownloadPath(downloadPath);
			currentTaskInfo = new DownloadInfor();
			// Whether the network is mobile is sampled once here and passed to the task. It is not
			// re-checked while the download runs.
			boolean isMobile = isMobileData();
			currentTaskInfo.downloadTask = new AppDownloadTask(latest, this, isMobile);
			// The Future is kept so that the cancel and disconnect paths can cancel it.
			currentTaskInfo.call = threadPool.submit(currentTaskInfo.downloadTask);
		}
	}

	private AppUpdateInfo isUptodate(AppUpdateInfo head) {
		// Re-reads the installed package list on every call. isFollowing is set to 1 only when the
		// package is installed.
		mAllAppsInPhone = InstalledPackageManager.getInstance(context)
				.getInstalledPackages();
		Logger.info(TAG, "mAllAppsInPhone count" + mAllAppsInPhone.size());
		head.setIsFollowing(0);

		for(PackageInfo packageInfo : mAllAppsInPhone){
			if (packageInfo.packageName.equals(head.getPackageName())) {
				Log.i(TAG,head.getPackageName()+" LOCAL VERSION " + packageInfo.versionCode +
						" NEW VERSION " + head.getVersionCode());
				head.setIsFollowing(1);
				// For example, installed versionCode 120 against a head version of "118" marks the
				// app install-success and it is skipped. A non-numeric version string makes
				// parseInt throw.
				if(packageInfo.versionCode >= Integer.parseInt(head.getVersionCode())){
					head.setUpdateStatus(Ota.App.STATUS_INSTALL_SUCCESS);
				}
				break;
			}
		}
		return head;

	}

	/**
	 * return: if can download return true, others false;
	 */
	public boolean canAutoDownload() {
		// Applies the user's stored auto-download mode to the current network.
		return canDownload(OtaUtils.getAutoDownloadMode(context));
	}

	/**
	 * No active network counts as mobile. Otherwise the result is true only for TYPE_MOBILE.
	 */
	private boolean isMobileData() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null)
			return true;
		int type = info.getType();
		info.isRoaming();
		return (type == ConnectivityManager.TYPE_MOBILE) ? true : false;
	}

	/**
	 * Mode 1 allows both mobile and Wi-Fi, any other non-zero mode allows Wi-Fi only, and mode 0
	 * allows nothing. For example, mode 2 returns true on Wi-Fi and false on mobile, and any other
	 * network type returns false.
	 */
	public boolean canDownload(int userMode) {
		boolean autoDownload = false;
		int curNetwork = OtaUtils.getNetworkType(context);
		Logger.info("NETWORK TYPE " + curNetwork + " state " + userMode);
		switch (curNetwork) {
		case OtaUtils.NETWORK_MOBILE: {
			autoDownload = (userMode == 1) ? true
					: false;
			break;
		}
		case OtaUtils.NETWORK_WIFI: {
			autoDownload = (userMode != 0) ? true : false;
			break;
		}
		default:
			break;
		}
		return autoDownload;
	}

	/**
	 * Unlike canDownload, Wi-Fi always returns true whatever the mode; mobile still requires mode
	 * 1.
	 */
	public boolean canautoForceDownload() {
		boolean autoDownload = false;
		int userMode = OtaUtils.getAutoDownloadMode(context);
		int curNetwork = OtaUtils.getNetworkType(context);

		Logger.info("NETWORK TYPE " + curNetwork + " state " + userMode);
		switch (curNetwork) {
		case OtaUtils.NETWORK_MOBILE: {
			autoDownload = (userMode == 1) ? true
					: false;
			break;
		}
		case OtaUtils.NETWORK_WIFI: {
			autoDownload = true;
			break;
		}
		default:
			break;
		}
		return autoDownload;
	}

	@Override
	public void onDownloadStarted(AppUpdateInfo info) {
		NotificationHelper.updateNotification(1, info, context);
		ContentValues values = new ContentValues();
		values.put("notify", 1);
		values.put("update_status", info.getUpdateStatus());
		values.put("data", info.getDownloadPath());
		values.put("cancel_status", info.getCancelStatus());
		cr.update(info.getUri(), values, null, null);

		 Cursor c = null;
        try {
            // The rows are matched by package name. When isFirstDownload is 0, report type 8 is
            // sent and the flag is set to 1, so restarting a download does not report again.
            c = cr.query(Ota.App.CONTENT_URI,
                    new String[] { "isFirstDownload" }, "apkPackName=?",
                    new String[] {info.getPackageName()}, null);
            if (c != null) {
                while (c.moveToNext()) {
                    int firstDownload = c.getInt(0);
                    Logger.info(TAG, "AppDownloadManager:isFirstDownload---" + firstDownload);
                    if(c.getInt(0) == 0){
                        ReportUtil.sendNewAppLog(context, info, 8,1,"");
                        Logger.info(TAG, "APPdownload:SendNewAppLog---BEGIN_DOWNLOAD");
                        ContentValues value = new ContentValues();
                        value.put("isFirstDownload", 1);
                        cr.update(info.getUri(), value, null, null);
                    }
                }
            }
        } catch (Exception e) {
            Logger.info(TAG, "cours exception:");
            e.getStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

		Logger.warn(TAG, "onDownloadStarted " + info.getName() + " id " + info.getAppId());
		if (statusChangeListener != null)
			statusChangeListener.onAppUpdate(info);
	}

	@Override
	public void onProgressUpdate(AppUpdateInfo info) {
		NotificationHelper.updateNotification(1, info, context);
		ContentValues values = new ContentValues();
		values.put("download_size", info.downloadSize);
		values.put("cancel_status", info.getCancelStatus());
		int ret = cr.update(info.getUri(), values, null, null);
		Logger.warn(TAG, "onProgressUpdate " + info.getAppId() + info.getName() + " downloadSize "
				+ info.downloadSize + " update " + ret);
		if (statusChangeListener != null)
			statusChangeListener.onAppUpdate(info);
	}

    /**
     * The file passes when the stored getMd5 value is empty or equals the file's SHA-1, ignoring
     * case. A mismatch sends report type 7.
     */
    private boolean verifyApp(AppUpdateInfo info){
        boolean verifyApp = false;
        File file = new File(info.getDownloadPath());
        String sh1 = OtaUtils.getFileSha1(file);
        Logger.warn(TAG, "verifyPackage " + info.getPackageName() + " File sha1:" + sh1+"/origin SH1 "+
                info.getMd5());
        if (!TextUtils.isEmpty(info.getMd5()) && !info.getMd5()
                .equalsIgnoreCase(sh1)){
            ReportUtil.sendNewAppLog(context, info, 7, 0, "");
        }else{
            verifyApp = true;
        }
        return verifyApp;
    }

	@Override
	public void onDownloadComplete(AppUpdateInfo info) {
		if(!verifyApp(info) ){

			info.setCancelStatus(Ota.App.STATUS_FILE_ERROR);
			info.setUpdateStatus(Ota.App.STATUS_PAUSED);
			info.setDownloadSize(0L);
			info.setDownloadPath("");
			onDownloadPaused(info);
		} else {
			ReportUtil.sendNewAppLog(context, info, 9,1,"");
			ContentValues values = new ContentValues();
			values.put("update_status", info.getUpdateStatus());
			values.put("download_size", info.downloadSize);
			values.put("notify", 1);
			values.put("cancel_status", info.getCancelStatus());
			cr.update(info.getUri(), values, null, null);
			if (statusChangeListener != null)
				statusChangeListener.onAppUpdate(info);
			startInstall(info);
		}

	}

	@Override
	public void onDownloadError(AppUpdateInfo info, String cause) {
		onDownloadPaused(info);

	}

	@Override
	public void onDownloadPaused(AppUpdateInfo info) {
		int cancelStatus = info.getCancelStatus();
		// User and network reasons show notification 6, and every other reason shows notification
		// 5.
		if (cancelStatus == Ota.App.PAUSE_REASON_BY_USER
				|| cancelStatus == Ota.App.PAUSE_REASON_BY_NETWORK_MOBILE
				|| cancelStatus == Ota.App.PAUSE_REASON_BY_NETWORK_WIFI
				|| cancelStatus == Ota.App.STATUS_NETWORK_ERROR) {
			NotificationHelper.updateNotification(6, info, context);
		} else {
			NotificationHelper.updateNotification(5, info, context);
		}
		ContentValues values = new ContentValues();
		values.put("update_status", info.getUpdateStatus());
		values.put("download_size", info.downloadSize);
		values.put("cancel_status", info.getCancelStatus());
		values.put("notify", 1);
		cr.update(info.getUri(), values, null, null);
		// Only the running download's own pause releases it; another app's leaves it running.
		if (currentTaskInfo != null && currentTaskInfo.downloadTask != null
				&& info.getAppId() == currentTaskInfo.downloadTask.getAppID()) {
			currentTaskInfo.clear();
			currentTaskInfo = null;
		}
		Logger.warn(TAG, "onDownloadPaused " + info.getName() + " id " + info.getAppId()
				+ " cancelStat " + cancelStatus);
		switch (cancelStatus) {
		// Wi-Fi, mobile and SD-card-removed pauses leave the queue idle without starting another
		// job. User and error reasons move on to the next job.
		case Ota.App.PAUSE_REASON_BY_NETWORK_WIFI:
		case Ota.App.PAUSE_REASON_BY_NETWORK_MOBILE:
		case Ota.App.STATUS_SDCARD_REMOVED_ERROR: {
			if (statusChangeListener != null)
				statusChangeListener.onAppUpdate(info);
			break;
		}
		case Ota.App.PAUSE_REASON_BY_USER:
		case Ota.App.STATUS_UNKNOWN_ERROR:
		case Ota.App.STATUS_UNHANDLED_HTTP_CODE:
		case Ota.App.STATUS_HTTP_TIMEOUT_EXCEPTION: {
			if (statusChangeListener != null)
				statusChangeListener.onAppUpdate(info);
			startNextJob();
			break;
		}
		default: {
			Logger.info(TAG, "cancelStat : default");
			if (statusChangeListener != null)
				statusChangeListener.onAppUpdate(info);
			startNextJob();
			break;
		}
		}
	}

	@Override
	public void onInstallStarted(AppUpdateInfo info) {
		appLastVersionName = Utils.getVersionName(context, info.getPackageName());
		NotificationHelper.updateNotification(2, info, context);
		ContentValues values = new ContentValues();
		values.put("update_status", info.getUpdateStatus());
		values.put("notify", 1);
		cr.update(info.getUri(), values, null, null);
		Logger.warn(TAG, "onInstallStarted " + info.getName() + " id " + info.getAppId());
		if (statusChangeListener != null)
			statusChangeListener.onAppUpdate(info);
	}

	/**
	 * Returns rows in the given follow group, excluding the three listed update_status codes and
	 * rows with installFlag 1, sorted by appName.
	 */
	private ArrayList<AppUpdateInfo> getNotInstalledApps(int followFlag) {
        StringBuilder sortOrder = new StringBuilder("appName").append(" ASC");
		Cursor cursor = cr.query(Ota.App.CONTENT_URI, null,
				"update_status != 200 AND "
						+ "update_status != 192 AND "
                        + "update_status != 194 AND "
						+ "is_follow = " + followFlag +
						" AND installFlag != 1",
                null, sortOrder.toString());
		ArrayList<AppUpdateInfo> apps = new ArrayList<AppUpdateInfo>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				apps.add(AppUpdateManager.cursorToAppInfo(cursor));
			}
			cursor.close();
		}
		return apps;
	}

	@Override
	public void onInstallComplete(AppUpdateInfo info, Bundle extra) {
		int msgType = 1;
		NotificationHelper.updateNotification(4, info, context);
		ContentValues values = new ContentValues();
		values.put("update_status", info.getUpdateStatus());
		values.put("download_size", info.getDownloadSize());
		values.put("cancel_status", info.getCancelStatus());
		new File(info.getDownloadPath()).delete();
		values.put("notify", 1);
		cr.update(info.getUri(), values, null, null);
		if (info.getUpdateStatus() == Ota.App.STATUS_INSTALL_SUCCESS) {
			installedApps.add(info);
			ArrayList<AppUpdateInfo> tempInfoList = new ArrayList<AppUpdateInfo>();
			// The batch notification receives a copy that lists every install since the queue last
			// ran empty.
			tempInfoList.addAll(installedApps);
			NotificationHelper.showBatchNotification(context, tempInfoList);
			Utils.recordInstalledApp(context, info);

			boolean isFollow = info.getIsFollowing() == 1;
			// The active notification is rebuilt from this app's follow group, minus the app that
			// just finished.
			ArrayList<AppUpdateInfo> waitingApp = getNotInstalledApps(info.getIsFollowing());
			ArrayList<AppUpdateInfo> temp = new ArrayList<AppUpdateInfo>();
			for (AppUpdateInfo appUpdateInfo : waitingApp) {
				if (appUpdateInfo.getAppId() != info.getAppId()) {
					temp.add(appUpdateInfo);
				}

			}

			NotificationHelper.updateActiveNotification(temp, context, isFollow);

			msgType = info.getIsFollowing() == 1 ? 3
					: 2;
		}

		// A report is sent only when the installer supplied an extras bundle.
		if (extra != null) {
			int errCode = extra.getInt("erro_code");
			String msg = extra.getString("erro_msg", "");
			ReportUtil.sendNewAppLog(context, info, msgType, errCode, msg);
		}
		// Clearing the busy marker here is what lets startNextJob below begin the next download.
		if (currentTaskInfo != null) {
			currentTaskInfo.clear();
			currentTaskInfo = null;
		}
		Logger.warn(TAG, "onInstallComplete " + info.getName() + " id " + info.getAppId());
		if (statusChangeListener != null)
			statusChangeListener.onAppUpdate(info);
		startNextJob();
	}

	@Override
	public void onUninstallComplete(AppUpdateInfo info, Bundle extra) {
		Logger.info(TAG, "Complete Uninstall App:" + info.getPackageName() + ","
				+ info.getVersionName());

		int msgType = info.getUpdateStatus() == 200
				? 5
				: 6;
		if (extra != null) {
			int errCode = extra.getInt("erro_code");
			Logger.info(TAG, "Complete Uninstall App:" + errCode + "," + msgType);
			ReportUtil.sendNewAppLog(context, info, msgType, errCode, "");
		}
	}

	private void startInstall(AppUpdateInfo info) {
		// The install runs on the pool. For this app's own package, the currently installed
		// versionName is saved under "appLastVersion" in the default preferences.
		PackageManager pm = context.getPackageManager();
		AppInstallTask installTask = new AppInstallTask(info, this, pm);
		threadPool.submit(installTask);

		// When updating this app itself, record the currently installed version name.
		if(TextUtils.equals(info.getPackageName(), context.getPackageName())){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			try {
				PackageInfo packageInfo = pm.getPackageInfo(info.getPackageName(), PackageManager.GET_META_DATA);
				sp.edit().putString("appLastVersion", packageInfo.versionName).apply();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Submits an uninstall task to the same pool; its result returns through onUninstallComplete.
	 */
	public void startUnInstall(AppUpdateInfo info) {
		PackageManager pm = context.getPackageManager();
		AppUninstallTask uninstallTask = new AppUninstallTask(info, this, pm);
		threadPool.submit(uninstallTask);
	}

	@Override
	public void setAppStateChangeListener(AppStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	@Override
	public void removeStatusChangeListner() {
		statusChangeListener = null;
	}

	public void networkDisconnected(int cause) {
		// The running task is paused with the cause, and then every queued item is dequeued and
		// written as paused with the same cause.
		if (currentTaskInfo != null) {
			AppUpdateInfo info = currentTaskInfo.downloadTask.getmInfo();
			info.setUpdateStatus(Ota.App.STATUS_PAUSED);
			info.setCancelStatus(cause);
			currentTaskInfo.downloadTask.pauseDownload(cause);
			currentTaskInfo.call.cancel(false);
			onDownloadPaused(info);
		}
		int taskNum = taskQueue.QueueLength();
		// The loop count is read once. A cause outside the network and SD-card cases makes
		// onDownloadPaused start queued jobs during the loop, which can leave next() returning
		// null.
		for (int i = 0; i < taskNum; i++) {
			AppUpdateInfo info = next();
			if (info != null) {
				info.setUpdateStatus(Ota.App.STATUS_PAUSED);
				info.setCancelStatus(cause);
				onDownloadPaused(info);
			}
		}
	}

	public void cancelAll() {
		// The Wi-Fi reason is one that onDownloadPaused handles without starting another job, so
		// the queue is left empty and idle.
		networkDisconnected(Ota.App.PAUSE_REASON_BY_NETWORK_WIFI);
	}

}
