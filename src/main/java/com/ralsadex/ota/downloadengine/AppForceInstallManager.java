/*
 * Runs the download-then-install cycle for apps flagged for forced installation, one app at a
 * time. startAutoDownload reads qualifying rows from the Ota.App content provider, compares them
 * with the installed versions and queues what needs work. startNextJob takes the next entry and
 * runs an AppDownloadTask on a shared thread pool. The task's callbacks write status, size and
 * pause reason back to the provider and, on completion, start an AppInstallTask on the same pool.
 * currentDownload acts as a single busy slot from download start until the install finishes or is
 * skipped, and a pause or disconnection empties both the slot and the queue.
 */
package com.ralsadex.ota.downloadengine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.ota.aota.AppUpdateManager;
import com.ralsadex.ota.model.AppTaskQueue;
import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;
import com.ralsadex.ota.utils.ReportUtil;
import com.ralsadex.ota.utils.Utils;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manages the download tasks of force-installed apps.
 *
 */
public class AppForceInstallManager implements IAppDownloadManger,DownloadStatusChangeListener,AppInstallStatusListener {

    private static final String TAG = AppForceInstallManager.class.getSimpleName();

    /**
     * Shared by download and install tasks; only one download runs at a time because of
     * currentDownload.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(3);

    /**
     * The busy slot: non-null from startNextJob until install completion, a skipped install, a
     * pause callback or a disconnect. addDownloadTask and startNextJob start nothing while it is
     * set.
     */
    private AppDownloadTask currentDownload;

    /**
     * Created eagerly, but getDonwloadManger returns null until init supplies a context.
     */
    private static AppForceInstallManager instance = new AppForceInstallManager();
    
    private Context context;

    private ContentResolver cr;
    
    private AppTaskQueue taskQueue = new AppTaskQueue();

    private AppForceInstallManager() {

    }

    /**
     * Only the first call stores the context and its resolver; later calls with another context
     * are ignored.
     */
    public static final synchronized void init(Context context) {
        if (instance.context == null) {
            instance.context = context;
            instance.cr = context.getContentResolver();
        }

    }
    
    
    @Override
    public void startAutoDownload(){
        
        // Selects rows flagged for forced install whose status is still below
        // STATUS_INSTALL_SUCCESS.
        StringBuilder builder = new StringBuilder("installFlag").append(" = ").append(1)
                .append(" AND ").append("update_status").append(" < ").append(Ota.App.STATUS_INSTALL_SUCCESS);
        try (Cursor cursor = cr.query(Ota.App.CONTENT_URI, null, builder.toString(), null, null)) {
            PackageManager pm  = context.getPackageManager();
            List<PackageInfo> packageInfos=pm.getInstalledPackages(0);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AppUpdateInfo app= AppUpdateManager.cursorToAppInfo(cursor);
                    // For an installed app, a lower local versionCode queues a download. An equal
                    // one while the row is still marked installing means the install already took
                    // effect, so the row is marked successful, its size is reset and its APK is
                    // removed.
                    if (hasAPP(packageInfos, app.getPackageName())) {
                        //app already installed
                        if (localVersion(pm, app.getPackageName()) < Integer.valueOf(app.getVersionCode())) {
                            //network version > local version 
                            addDownloadTask(app);
                            Logger.info(TAG, "localVersion < netVersion");
                            
                        } else if(localVersion(pm, app.getPackageName()) == Integer.valueOf(app.getVersionCode())
                                && app.getUpdateStatus()==Ota.App.STATUS_INSTALLING){
                            //network version = local version, installed version is already up to date
                            ReportUtil.sendNewAppLog(context, app,3, 1,"Force-startAutoDownload");
                            ContentValues values = new ContentValues();
                            values.put("update_status", Ota.App.STATUS_INSTALL_SUCCESS);
                            values.put("download_size", 0);
                            
                            File apk = new File(app.getDownloadPath());
                            if (apk!=null&&apk.exists()) {
                                apk.delete();
                            }
                            cr.update(app.getUri(), values, null, null);
                            Logger.info(TAG, "localVersion == netVersion");
                        }else{
                            Logger.info("startAutoDownload", "othererror~~~~~"+"localversion:"+localVersion(pm, app.getPackageName())+"\napp.getVersionCode():"+Integer.valueOf(app.getVersionCode()));
                        }
                    } else {
                        //app not installed yet, download it.
                        addDownloadTask(app);
                        Logger.info(TAG, "not has app");
                        
                    } 
                }
                Logger.info(TAG, "cursor.close()");
            }
        } catch (Exception e) {
            // Any failure, including a non-numeric version code passed to Integer.valueOf, ends
            // the scan of the remaining rows; startNextJob still runs for whatever was queued.
            e.printStackTrace();
        }
        startNextJob();
    }

    
    /**
     * Returns the installed versionCode, or -1 when the package is not installed, so any
     * non-negative remote code compares as newer.
     */
    private int localVersion(PackageManager pm,String pkg){
        int code=-1;
        try {
            code=pm.getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }
    
    private boolean hasAPP(List<PackageInfo> packageInfos,String packageName){
        Iterator<PackageInfo> it=packageInfos.iterator();
        while (it.hasNext()) {
            PackageInfo pack=it.next();
            if (pack.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * get the donwload manger
     */
    public static final AppForceInstallManager getDonwloadManger() {
    
        if (instance != null&&instance.context!=null ) {
            return instance;
        }
        Logger.warn(TAG, "NOT INITED!!!!");
        return null;
    }

    @Override
    public void addDownloadTask(AppUpdateInfo info) {
        // The app being downloaded is not queued again. The row is marked queued in the provider
        // only when enQueue reports that the entry was added.
        if (currentDownload != null && info.getAppId() == currentDownload.getAppID()) {
            return;//skip the running one.
        }
        
        if (this.taskQueue.enQueue(info)) {
            onAddQueued(info);
        }
        
        // Starts work immediately only when the slot is free; otherwise the entry waits until the
        // current job's install completes.
        if (this.currentDownload == null) {
            startNextJob();
        }
    }

    private void onAddQueued(AppUpdateInfo info) {
        ContentValues values=new ContentValues();
        info.setUpdateStatus(Ota.App.STATUS_QUEUED);
        values.put("update_status", info.getUpdateStatus());
        cr.update(info.getUri(), values, null, null);
    }

    @Override
    public void addDownloadTask(List<AppUpdateInfo> list) {
        Iterator<AppUpdateInfo> it = list.iterator();
        while (it.hasNext()) {
            AppUpdateInfo info = it.next();
            this.addDownloadTask(info);
        }
    }

    @Override
    public void cancelDownloadTask(List<AppUpdateInfo> ids) {

    }

    @Override
    public void cancelDownloadTask(AppUpdateInfo toCancel) {

    }
    
    @Override
    public void cancelDownloadTaskByUser(AppUpdateInfo app) {
        
    }
    
    @Override
    public void setAppStateChangeListener (AppStatusChangeListener listener){
        
    }
    
    @Override
    public void removeStatusChangeListner(){
        
    }
    

    private AppUpdateInfo next(){
        return this.taskQueue.deQueue();
    }


    private void startNextJob() {
        if (currentDownload != null) {
            return;
        }
        AppUpdateInfo info=next();
        if (info!=null) {
            // Assigns a download file when the row has none. If none can be obtained, the dequeued
            // entry is dropped and nothing starts until the next add or startAutoDownload.
            if (TextUtils.isEmpty(info.getDownloadPath())) {
                File file = OtaUtils.getDownloadFile(context, info.getPackageName());
                if (file == null) {
                    return;
                }
                info.setDownloadPath(file.getPath());
            }
            currentDownload = new AppDownloadTask(info, AppForceInstallManager.this);
            threadPool.submit(currentDownload);
        }
    }

    @Override
    public void onDownloadStarted(AppUpdateInfo info) {
        ContentValues values = new ContentValues();
        values.put("update_status", info.getUpdateStatus());
        values.put("data", info.getDownloadPath());
        cr.update(info.getUri(), values, null, null);
        //if newly download report
        try (Cursor cursor = cr.query(Ota.App.CONTENT_URI, new String[]{"isFirstDownload"}, "apkPackName=?", new String[]{info.getPackageName()}, null, null)) {
            // An isFirstDownload value of 0 means the app was never downloaded before: the first
            // start is reported once, and the column is set to 1 so later resumes are not
            // reported.
            if (cursor!=null) {
                while (cursor.moveToNext()) {
                    cursor.getInt(0);
                    if (cursor.getInt(0)==0) {//0: newly download ;1: downloaded before
                        //report
                        ReportUtil.sendNewAppLog(context, info, 8,1,"");
                        Logger.info(TAG, "ForceInstall:SendNewAppLog");
                        ContentValues firstDownloadValues=new ContentValues();
                        firstDownloadValues.put("isFirstDownload", 1);
                        cr.update(info.getUri(), firstDownloadValues, null, null);
                    }
                }
            }
        } catch (Exception e) {
            Logger.info(TAG, "cursor exception");
            e.getStackTrace();
        }
        
      
    }

    @Override
    public void onProgressUpdate(AppUpdateInfo info) {
        // Persists the resume point and pause reason, so a later task continues from this byte
        // count.
        ContentValues values = new ContentValues();
        values.put("download_size", info.downloadSize);
        values.put("cancel_status", info.getCancelStatus());
        cr.update(info.getUri(), values, null, null);     
    }

    @Override
    public void onDownloadComplete(AppUpdateInfo info) {
        // The slot stays occupied after a download finishes, so no other download begins during
        // installation; startInstall or onInstallComplete frees it.
        ContentValues values = new ContentValues();
        values.put("update_status", info.getUpdateStatus());
        values.put("download_size", info.downloadSize);
        values.put("cancel_status", info.getCancelStatus());
        cr.update(info.getUri(), values, null, null);
        ReportUtil.sendNewAppLog(context, info,9,1,"");
        startInstall(info);    
    }

    @Override
    public void onDownloadPaused(AppUpdateInfo info) {
        // Clears the whole queue as well as the slot; the remaining apps run again only after
        // being re-added, for example by startAutoDownload.
        this.currentDownload = null;
        this.taskQueue.clear();
    }

    @Override
    public void onDownloadError(AppUpdateInfo info, String msg) {
       this.onDownloadPaused(info);
    }

    @Override
    public void onInstallStarted(AppUpdateInfo info) {
        ContentValues values = new ContentValues();
        values.put("update_status", info.getUpdateStatus());
        cr.update(info.getUri(), values, null, null);
    }

    @Override
    public void onInstallComplete(AppUpdateInfo info,Bundle bundle) {
        ContentValues values = new ContentValues();
        values.put("update_status", info.getUpdateStatus());
        values.put("download_size", info.getDownloadSize());
        values.put("cancel_status", info.getCancelStatus());
        // The downloaded APK is deleted whatever the outcome, so a failed install needs a fresh
        // download.
        File file=new File(info.getDownloadPath());
        file.delete();
        cr.update(info.getUri(), values, null, null);
        
        if (info.getUpdateStatus()==Ota.App.STATUS_INSTALL_SUCCESS) {
            Utils.onInstallFinished(context, info);
        } else {
            if (bundle!=null) {
                // Failure details come from the bundle keys erro_code and erro_msg; with no
                // bundle, nothing is reported.
                int erroCode=bundle.getInt("erro_code");
                String erroMsg=bundle.getString("erro_msg","");
                ReportUtil.sendNewAppLog(context, info, 1, erroCode, erroMsg);
            }
        }
        currentDownload = null;
        startNextJob();
    }

	@Override
	public void onUninstallComplete(AppUpdateInfo info,Bundle bundle) {
	    
	}
	
	private void startInstall(AppUpdateInfo info){
	    PackageManager pm  = context.getPackageManager();
        try {
            // Installs only when the APK's versionCode is higher than the installed one, e.g.
            // local 12 against APK 13. An equal or lower code frees the slot and moves on, and a
            // package that is not installed is always installed.
            int localCode= pm.getPackageInfo(info.getPackageName(), 0).versionCode;
            int apkCode=Integer.parseInt(info.getVersionCode());
            if (localCode<apkCode) {
                //do the real installation
                AppInstallTask installTask=new AppInstallTask(info, this,pm);
                threadPool.submit(installTask);
            }else{
                //APP already installed, leave it alone;
                currentDownload = null;
                startNextJob();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            //APP not installed, do installation;
            AppInstallTask installTask=new AppInstallTask(info, this,pm);
            threadPool.submit(installTask);
        }
	}
	
    public void networkDisconnected(int pauseReason) {
        if (this.currentDownload != null ) {
            // The slot is cleared here because a task paused for a network reason returns from
            // run() without calling onDownloadPaused.
            this.currentDownload.pauseDownload(pauseReason);
            //reset
            this.currentDownload = null;
        }
        this.taskQueue.clear();   //clear queue
    }

}
