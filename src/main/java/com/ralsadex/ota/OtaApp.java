/*
 * Application entry point that sets up process-wide state for the update client. onCreate does the
 * short main-thread work: logging setup, lifecycle tracking, component enablement and the idle
 * receiver. It then runs initMisc on an I/O thread, which loads updateMode and the default
 * settings, makes sure the periodic jobs are scheduled, and registers the broadcast receivers.
 * updateMode is a static shared with the rest of the app; loadDefaultSettings writes it, and the
 * registrations that follow use it to choose what to set up. The activity lifecycle callbacks keep
 * systemUpdatesVisible in step with whether a SystemUpdatesActivity is started.
 */
package com.ralsadex.ota;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewConfiguration;

import com.ralsadex.ota.aota.AotaDownloadManager;
import com.ralsadex.ota.common.AutoResumeWorkReceiver;
import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.jobs.NetworkMonitorService;
import com.ralsadex.ota.jobs.OtaJobService;
import com.ralsadex.ota.library.SystemPropertiesUtils;
import com.ralsadex.ota.receiver.ActionReceiver;
import com.ralsadex.ota.receiver.AotaNotificationReceiver;
import com.ralsadex.ota.receiver.DownloadReceiver;
import com.ralsadex.ota.receiver.IdleStatReceiver;
import com.ralsadex.ota.receiver.PackageIntentReceiver;
import com.ralsadex.ota.receiver.RemovebleStorageStatReceiver;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

import com.ralsadex.mibc.library.TclPusher;

import java.lang.reflect.Field;
import java.util.List;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Class comment: Application class
 *
 */
public class OtaApp extends Application implements Application.ActivityLifecycleCallbacks {
    public static final String TAG= OtaApp.class.getSimpleName();

    /**
     * Set in onCreate after onPreCreate. getInstance and getAppContext return it, so they can only
     * be used once onCreate has run.
     */
    private static OtaApp instance;

    /**
     * Read across the app. A value of 2 turns off the AOTA setup in initMisc and
     * registerConnectivityReceiver, and a value of 1 turns off the firmware callback. It stays 0
     * until loadDefaultSettings runs on the I/O thread.
     */
    public static int updateMode;

    /**
     * True only between onActivityStarted and onActivityStopped of a SystemUpdatesActivity.
     */
    private boolean systemUpdatesVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before instance is assigned, so code reached from here can't rely on getInstance.
        onPreCreate();
        instance = this;
        this.systemUpdatesVisible = false;
        Logger.sensitiveText = OtaUtils.getSensitiveText(this);
        registerActivityLifecycleCallbacks(this);
        disablePermanentMenuKey();
        AppLifecycleHelper.getInstance().init(this);
        IntentFilter idleFilter = new IntentFilter();
        idleFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        idleFilter.addAction("android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED");

        // The property falls back to -1 when it is absent, so any device whose ecid is not 544,
        // including one with no ecid, takes the branch below.
        int ecid = SystemPropertiesUtils.getIntProperty("ro.ecid", -1);
        if (ecid != 544) {
            ComponentName name = new ComponentName(getApplicationContext(),
                    "com.ralsadex.ota.SystemUpdatesForSprint");

            // Reading the current setting first avoids rewriting a component that is already
            // disabled. DONT_KILL_APP keeps this process alive while the change is made.
            if (getPackageManager().getComponentEnabledSetting(name)
                    != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                Log.i(TAG, "disable------");
                getPackageManager().setComponentEnabledSetting(name,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        }

        registerReceiver(new IdleStatReceiver(), idleFilter);

        // initMisc runs on the I/O scheduler so that preference, resource and job-scheduler work
        // stays off the main thread. The result is delivered on the main thread but not used.
        Single
                .just(true)
                .map(this::startInit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();


    }

    /**
     * Adapter that lets initMisc fit Single.map; the incoming value is ignored.
     */
    Boolean startInit(Boolean startInit) {
        return initMisc();
    }

    /**
     * Miscellaneous initialization
     */
    private boolean initMisc() {
        Logger.info(TAG, "initMisc ++++");
        if (updateMode != 2) {
            AotaDownloadManager.getInstance().init(this);
        }
        // With readAgain set to false, the XML defaults are applied once, and only to keys that
        // have no value yet.
        PreferenceManager.setDefaultValues(getApplicationContext(), R.xml.hawkeye_pref, false);
        // Must come before the registrations below, because it sets updateMode, which decides
        // which of them are made.
        loadDefaultSettings();
        // JobScheduler exists only from Lollipop on, so older releases skip periodic job setup.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            checkJobScheduler();
        }

        this.systemUpdatesVisible = false;

        if (updateMode != 2) {
            AotaDownloadManager.getInstance().init(this);
        }

        registerConnectivityReceiver();
        registerMessageReceiver();
        registerPackageListener();
        if (updateMode != 2) {
            registerAotaNotificationReceiver();
        }
        registerWifiChangeReceiver();
        registerRemovableStorageReceiver();
        registerActionReceiver();

        return true;
    }

    /**
     * Registers ActionReceiver at runtime for the app's own actions, so it receives them only
     * while this process is alive.
     */
    private void registerActionReceiver(){
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.ralsadex.ota.action.AUTO_CHECK");
        actionFilter.addAction("com.ralsadex.ota.action.POSTPONE");
        actionFilter.addAction("com.ralsadex.ota.action.AUTO_REGISTER");
        actionFilter.addAction("com.ralsadex.ota.action.AUTO_UPDATE");
        actionFilter.addAction("com.ralsadex.ota.action.NEW_VERSION");
        actionFilter.addAction("com.ralsadex.ota.action.LOCATION_INFO");
        registerReceiver(new ActionReceiver(), actionFilter);
        Logger.info(TAG, "regiestActionReceiver");
    }

    /**
     * The "file" data scheme is required because unmount broadcasts carry the mount point as a
     * file URI; a filter without the scheme would not match them.
     */
    private void registerRemovableStorageReceiver() {
        IntentFilter filterExternal = new IntentFilter();
        filterExternal.addAction("android.intent.action.MEDIA_UNMOUNTED");
        filterExternal.addDataScheme("file");
        registerReceiver(new RemovebleStorageStatReceiver(), filterExternal);
        Logger.info(TAG, "registRemovebleStorageStatReceiver");
    }

    /**
     * DownloadReceiver is notified both of Wi-Fi being switched on or off and of Wi-Fi connection
     * changes.
     */
    private void registerWifiChangeReceiver() {
        IntentFilter filterWifi = new IntentFilter();
        filterWifi.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filterWifi.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(new DownloadReceiver(), filterWifi);
        Logger.info(TAG, "registWifiChangeReceiver");
    }

    private void registerAotaNotificationReceiver() {
        AotaNotificationReceiver aotaNotificationReceiver = new AotaNotificationReceiver();
        IntentFilter aotaFilter = new IntentFilter();
        aotaFilter.addAction("com.ralsadex.ota.aota.notification");
        registerReceiver(aotaNotificationReceiver, aotaFilter);
        Logger.info(TAG, "registAotaNotificationReceiver");
    }

    /**
     * Package broadcasts carry a package: URI, so the "package" scheme must be set for this filter
     * to match.
     */
    private void registerPackageListener() {
        IntentFilter filterPkg = new IntentFilter();
        filterPkg.addAction(Intent.ACTION_PACKAGE_ADDED);
        filterPkg.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filterPkg.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filterPkg.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filterPkg.addDataScheme("package");

        registerReceiver(new PackageIntentReceiver(), filterPkg);
        Logger.info(TAG, "registPackageListener");
    }

    /**
     * A LocalBroadcastManager receiver gets only the ACTION_MESSAGE intents sent within this
     * process, not system-wide broadcasts.
     */
    private void registerMessageReceiver() {
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(new FcmMessageReceiver(this),
                        new IntentFilter("ACTION_MESSAGE"));
    }

    /**
     * A single AutoResumeWorkReceiver passes each connectivity change to its listeners. The AOTA
     * download manager is added unless updateMode is 2, and the firmware presenter's callback
     * unless updateMode is 1; any other mode adds both.
     */
    private void registerConnectivityReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        AutoResumeWorkReceiver connectivityReceiver = new AutoResumeWorkReceiver();
        if (updateMode != 2) {
            connectivityReceiver.addListener(AotaDownloadManager.getInstance());
        }

        if (updateMode != 1) {
            connectivityReceiver.addListener(FirmwarePresenter.getInstance().getCallback());
        }

        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded by the time application code needs them.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * check if job scheduler is register,if not register ,register it
     */
    public void checkJobScheduler() {

        // Looks for the pending update job by its id, 65280, and keeps it in oldJobInfo. The rest
        // of the method decides whether to register that job again together with the network
        // monitor job.
        boolean hasBeenScheduled = false;

        JobScheduler mJobScheduler =
                (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

        List<JobInfo> allPendingJobs = mJobScheduler.getAllPendingJobs();
        allPendingJobs.size();

        JobInfo oldJobInfo = null;

        for (JobInfo jobInfo : allPendingJobs) {

            if (jobInfo.getId() == 65280) {
                hasBeenScheduled = true;
                oldJobInfo = jobInfo;
                break;
            }
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored interval is treated as seconds and scaled to milliseconds; for example, 86400
        // gives 86,400,000 ms. When the preference is missing, OtaUtils.getCheckInterval supplies
        // the value.
        long updateFrequency = sharedPreferences.getInt("pref_update_check_interval",
                OtaUtils.getCheckInterval(instance)) * 1000L;


        Logger.info(TAG,"updateFrequency "+updateFrequency);

        boolean testMode = sharedPreferences.getBoolean("key_test_mode", false);

        Logger.info(TAG, "testMode" + testMode + "\nregisterd:" + hasBeenScheduled);

        // In test mode the job is always cancelled and scheduled again, so a changed test interval
        // takes effect right away.
        if (testMode) {

            String interval = sharedPreferences.getString("key_test_interval", "0");

            // An empty string counts as 0; a non-numeric string makes Integer.valueOf throw
            // NumberFormatException.
            int testInterval = Integer.valueOf(TextUtils.isEmpty(interval) ? "0" : interval);

            if (testInterval > 0) {
                // The test interval is given in minutes and overrides the normal period; for
                // example, "30" gives 30 * 60 * 1000 = 1,800,000 ms. A value of 0 or less keeps
                // the regular frequency.
                updateFrequency = testInterval * 60 * 1000;
            }

            if (hasBeenScheduled) {
                mJobScheduler.cancel(65280);
            }

            registerUpdateJob(mJobScheduler, updateFrequency);
            registerNetworkMonitorJob(mJobScheduler);
        } else {

            // Outside test mode an existing job is left alone, and an interval of zero means
            // nothing is scheduled.
            if (!hasBeenScheduled && updateFrequency > 0) {
                registerUpdateJob(mJobScheduler, updateFrequency);
                registerNetworkMonitorJob(mJobScheduler);
            }
        }

        // A job found pending but not persisted would not survive a reboot, so it is replaced by
        // the persisted job that registerUpdateJob builds.
        if (oldJobInfo != null && !oldJobInfo.isPersisted()) {
            if (hasBeenScheduled) {
                mJobScheduler.cancel(65280);
            }
            registerUpdateJob(mJobScheduler, updateFrequency);
            registerNetworkMonitorJob(mJobScheduler);
            Logger.info(TAG, "resetNewJobscheduler");

        }

    }

    private void registerUpdateJob(JobScheduler mJobScheduler, long periodic) {

        ComponentName serviceName = new ComponentName(this, OtaJobService.class);

        // Job 65280 runs on any network; scheduling with an id that is already in use replaces
        // that job.
        JobInfo.Builder builderInfo = new JobInfo.Builder(65280, serviceName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // Persisted jobs survive a reboot; JobScheduler allows this only when the app holds
        // RECEIVE_BOOT_COMPLETED.
        builderInfo.setPersisted(true);
        Logger.info(TAG, "setPersisted ");

        // config period, API >= 24 is different
        if (android.os.Build.VERSION.SDK_INT > 23) {
            // set flex time 1/2 of the delay, limited by API,
            builderInfo.setPeriodic(periodic, periodic / 2);
        } else {
            // Below API 24 only the period is set. From API 24 on, the flex window is half the
            // period; for example, 86,400,000 ms gives 43,200,000 ms, so each run falls in the
            // second half of its period.
            builderInfo.setPeriodic(periodic);
        }

        // schedule returns RESULT_SUCCESS or RESULT_FAILURE; the result is only logged.
        int registerID = mJobScheduler.schedule(builderInfo.build());
        Logger.info(TAG, "doRegistJobInfor " + registerID);
    }

    /**
     * Schedules the daily network monitor job (unmetered network, while charging).
     */
    public void registerNetworkMonitorJob(JobScheduler mJobScheduler) {
        // Job 65281 runs at most once a day, only on an unmetered network and while the device is
        // charging, and it survives a reboot.
        ComponentName serviceName = new ComponentName(this, NetworkMonitorService.class);

        JobInfo.Builder monitorBuilder =
                new JobInfo.Builder(65281, serviceName);
        monitorBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);

        // 24 hours
        long periodic = 86400000L;
        monitorBuilder.setPeriodic(periodic);
        monitorBuilder.setPersisted(true);
        monitorBuilder.setRequiresCharging(true);
        JobInfo monitorJosInfo = monitorBuilder.build();
        int registMonitor = mJobScheduler.schedule(monitorJosInfo);
        Logger.info(TAG, "doRegistNetworkMonitor " + registMonitor);

    }


    /**
     * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so menus
     * behave as on devices without a hardware menu key. Any exception leaves the platform default
     * in place.
     */
    private void disablePermanentMenuKey() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * get instance
     */
    public static OtaApp getInstance() {
        return instance;
    }

    /**
     * Dereferences instance, so it throws NullPointerException if called before onCreate has run.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    private void onPreCreate() {
        TclPusher.init(this);
    }

    private void loadDefaultSettings() {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        Resources res = getResources();

        // load default update mode
        updateMode = res.getInteger(R.integer.default_update_mode);

        // A non-negative rss_update_mode overrides the default. For example, a default of 0 with
        // an rss value of -1 stays 0, while an rss value of 2 makes updateMode 2.
        int updateModeFromRss = res.getInteger(R.integer.rss_update_mode);

        // if rss mode is setting and valid, then override update mode
        if (updateModeFromRss > -1) {
            updateMode = updateModeFromRss;
        }

        // -1 means postponetimes has never been stored; this branch only logs that case.
        int posPreTimes = sharedPreferences.getInt("postponetimes", -1);

        if (posPreTimes == -1) {
            Logger.debug(TAG, "init postponetimes from sdm");
        }

        // auto_check_update is turned on whenever it is false or missing.
        if (!sharedPreferences.getBoolean("auto_check_update", false)) {
            sharedPreferences.edit().putBoolean("auto_check_update", true).apply();
        }

        // An interval of zero is replaced by 86400, which checkJobScheduler turns into a one-day
        // period.
        if (OtaUtils.getCheckInterval(this) == 0) {
            OtaUtils.setCheckInterval(this, 86400);
        }

        // The lines from here on only log resource defaults and change no settings.
        Logger.debug(TAG, "defSettings def_jrdfota_auto_check_interval:" +
                res.getString(R.string.def_jrdfota_auto_check_interval));
        Logger.debug(TAG, "defSettings def_jrdfota_is_auto_download_on_wifi:" +
                res.getBoolean(R.bool.def_jrdfota_is_auto_download_on_wifi));

        Logger.debug(TAG, "defSettings def_jrdfota_is_auto_install:" +
                res.getBoolean(R.bool.def_jrdfota_is_auto_install));

        Logger.debug(TAG, "defSettings def_jrdfota_is_clear_status:" +
                res.getBoolean(R.bool.def_jrdfota_is_clear_status));

        Logger.debug(TAG, "defSettings def_jrdfota_threshold_download_size_need_wifi:" +
                res.getInteger(R.integer.def_jrdfota_threshold_download_size_need_wifi));

        Logger.debug(TAG, "defSettings def_jrdfota_root_upgrade:" +
                res.getBoolean(R.bool.def_jrdfota_root_upgrade));

        Logger.debug(TAG, "defSettings def_jrdfota_auto_update_type:" +
                res.getString(R.string.def_jrdfota_auto_update_type));

        Logger.debug(TAG, "defSettings def_jrdfota_for_rooted_deviced_help:" +
                res.getBoolean(R.bool.def_jrdfota_for_rooted_deviced_help));
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

        // Visibility is tracked from start to stop, not from resume to pause, so a partly covered
        // SystemUpdatesActivity still counts as visible.
        if (activity instanceof SystemUpdatesActivity) {
            this.systemUpdatesVisible = true;
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

        if (activity instanceof SystemUpdatesActivity) {
            this.systemUpdatesVisible = false;
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
