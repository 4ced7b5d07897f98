/*
 * Exercises the app's handling of platform broadcasts by sending them to the application and
 * checking the presenter's state, notifications, preferences, content-provider rows and the server
 * log. The broadcasts cover boot, shutdown, doze changes, media removal, package install,
 * connectivity, device policy, reset and the app's own actions. setUp waits until job 65281 is
 * pending, gives the shared FirmwarePresenter a new DownloadTask with id fw-1 and empties the App
 * and Report tables. tearDown undoes this, because the presenter, database and installed-package
 * list are shared by every test in the process. The state helper sets the presenter's state and
 * the task's paused reason together, so each case starts from a known point.
 */
package com.ralsadex.ota.firmware.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.app.admin.SystemUpdatePolicy;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.ralsadex.ota.DialogActivity;
import com.ralsadex.ota.common.FlagStore;
import com.ralsadex.ota.common.prefs.KeyValueStore;
import com.ralsadex.ota.common.prefs.impl.SharedPrefsKeyValueStore;
import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.receiver.FotaResetReceiver;
import com.ralsadex.ota.service.LogReportService;
import com.ralsadex.ota.testing.StubServerRule;
import com.ralsadex.ota.utils.OtaUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * System broadcasts as the platform sends them, to the receivers of the manifest and those OtaApp
 * registers. In the presenter's package to give it a download task, as a check would.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
    /**
     * Started only in actionBroadcasts, which reads its request log.
     */
    @Rule public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same process-wide object for every test, which is why setUp and tearDown reset its task
     * and state.
     */
    private final FirmwarePresenter presenter = FirmwarePresenter.getInstance();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCESS_OTA_DATA");
        // OtaApp registers its receivers on its io thread
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Polls up to 200 times, 50 ms apart with the looper idled around each sleep, so about 10
        // seconds at most. The loop ends silently if the job never appears.
        for (int i = 0; i < 200 && jobs.getPendingJob(65281) == null; i++) idle(50);
        // Tests read and write mTask directly, which sharing the presenter's package allows.
        presenter.mTask = new DownloadTask();
        presenter.mTask.setId("fw-1");
        // no screen here: drop a page an earlier test left attached
        presenter.detachView();
        // DbHelper is a process singleton: the database outlives a test
        app.getContentResolver().delete(Ota.App.CONTENT_URI, null, null);
        app.getContentResolver().delete(Ota.Report.CONTENT_URI, null, null);
    }

    @After
    public void tearDown() {
        // Cleared before moving to IDLE, so the next test's setUp builds its own task.
        presenter.mTask = null;
        presenter.transitionTo(Ota.State.IDLE);
        // InstalledPackageManager is a process singleton too: reload its list without the test's package
        com.ralsadex.ota.InstalledPackageManager.getInstance(app).resetPackageStatus("com.example.notes");
        app.getContentResolver().delete(Ota.App.CONTENT_URI, null, null);
        app.getContentResolver().delete(Ota.Report.CONTENT_URI, null, null);
    }

    private static void idle(long ms) throws InterruptedException {
        // Idles before and after the sleep: first to run work already posted, then to run what
        // background threads posted meanwhile. idle(0) simply idles twice.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(Intent intent) throws InterruptedException {
        app.sendBroadcast(intent);
        idle(0);
    }

    private void network(int type) {
        // Always a connected network; this helper has no no-network case.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private void state(Ota.State state, int pausedReason) {
        // The state is set first, then the reason; -1 is passed where a case needs no particular
        // reason.
        presenter.transitionTo(state);
        presenter.mTask.updatePausedReason(pausedReason);
    }

    private String notificationTitles() {
        StringBuilder titles = new StringBuilder();
        // Titles are joined with '|' so the assertion message lists every notification present.
        for (android.app.Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            titles.append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)).append('|');
        }
        return titles.toString();
    }

    @Test
    public void bootFollowsTheStoredState() throws Exception {
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // An appCount of 5 must read 0 after the boot broadcast.
        app.getSharedPreferences("installedAppCount", 0).edit().putInt("appCount", 5).commit();
        state(Ota.State.CHECKED, -1);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        jobs.cancelAll();
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(notificationTitles(), notificationTitles().contains(app.getString(com.ralsadex.ota.R.string.notification_update_checked_title)));
        assertNotNull(jobs.getPendingJob(65280)); // OtaUtils.onBootCompleted schedules again
        assertEquals(0, app.getSharedPreferences("installedAppCount", 0).getInt("appCount", -1));

        state(Ota.State.INSTALLING, -1); // still installing after a reboot: the install failed
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Ota.State.ERROR, presenter.currentState());
    }

    @Test
    public void shutdownAndDozeAndStorageRemoval() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        state(Ota.State.DOWNLOADING, -1);
        // On Wi-Fi the shutdown pause records reason 6; on mobile data, reason 1. The network type
        // at shutdown therefore chooses the reason.
        send(new Intent(Intent.ACTION_SHUTDOWN));
        assertEquals(Ota.State.PAUSED, presenter.currentState());
        assertEquals(6, presenter.mTask.getPausedReason());
        network(ConnectivityManager.TYPE_MOBILE);
        state(Ota.State.DOWNLOADING, -1);
        send(new Intent(Intent.ACTION_SHUTDOWN));
        assertEquals(1, presenter.mTask.getPausedReason());

        // Leaving doze on mobile data resumes a download paused for the network, not one the user paused.
        state(Ota.State.PAUSED, 3);
        // Cleared so any subscription present after the broadcast was created by it.
        presenter.downloadSubscription = null;
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsDeviceIdleMode(false);
        send(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        // With reason 3 the doze exit leaves the download stopped. After the reason is set to 1,
        // the same broadcast resumes it.
        assertNull(presenter.downloadSubscription);
        presenter.mTask.setPausedReason(1);
        send(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        assertNotNull(presenter.downloadSubscription); // the download was resumed
        // Unsubscribed so the resumed download stops, and a new task replaces the one it used.
        presenter.downloadSubscription.unsubscribe();
        presenter.mTask = new DownloadTask();
        presenter.mTask.setId("fw-1");

        // The card holding the package goes away (MEDIA_UNMOUNTED carries a file: URI).
        File card = new File(app.getCacheDir(), "sdcard1");
        // FlagStore keeps nothing under JUnit (RuntimeDetector); give it the device's store
        KeyValueStore noOp = FlagStore.store;
        // The earlier store is kept in noOp and restored at the end, so later tests get the store
        // they had before.
        FlagStore.store = new SharedPrefsKeyValueStore(app);
        FlagStore.store.putString("download_id", "fw-1");
        // The saved package path lies under the card directory named by the unmount URI. The
        // presenter is expected to pause with reason 8.
        FlagStore.store.putString("path_saving_update_package", new File(card, "update.zip").getPath());
        state(Ota.State.DOWNLOADING, -1);
        send(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(card)));
        assertEquals(Ota.State.PAUSED, presenter.currentState());
        assertEquals(8, presenter.mTask.getPausedReason());
        FlagStore.store = noOp;
    }

    @Test
    public void packageAddedAndConnectivity() throws Exception {
        ContentValues row = new ContentValues();
        row.put("id", 101);
        row.put("apkPackName", "com.example.notes");
        row.put("appName", "Notes");
        row.put("versionCode", "2");
        row.put("versionName", "2.0");
        // The row describes com.example.notes version 2 with status 199. After the install
        // broadcast its status must be 200, its apk file deleted and appCount reset to 0.
        row.put("update_status", 199);
        row.put("installFlag", 1);
        app.getContentResolver().insert(Ota.App.CONTENT_URI, row);
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.notes";
        pkg.versionCode = 2;
        pkg.versionName = "2.0";
        // Installing the matching PackageInfo makes the package manager report version 2 for
        // com.example.notes.
        shadowOf(app.getPackageManager()).installPackage(pkg);
        File apk = OtaUtils.getApkFile(app, "com.example.notes");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        app.getSharedPreferences("installedAppCount", 0).edit().putInt("appCount", 5).commit();

        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"));
        send(added);
        // Robolectric leaves the manifest filter's data scheme out when it delivers; the system does not
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, added);
        }
        try (Cursor c = app.getContentResolver().query(Ota.App.CONTENT_URI, null, "id=101", null, null)) {
            c.moveToFirst();
            assertEquals(200, c.getInt(c.getColumnIndexOrThrow("update_status")));
        }
        assertFalse(apk.exists());
        assertEquals(0, app.getSharedPreferences("installedAppCount", 0).getInt("appCount", -1));
        String report = null;
        // The report is written off the test thread, so the Report table is polled up to 50 times,
        // 100 ms apart, taking the last row's param.
        for (int i = 0; i < 50 && report == null; i++) {
            try (Cursor c = app.getContentResolver().query(Ota.Report.CONTENT_URI, null, null, null, null)) {
                if (c.moveToLast()) report = c.getString(c.getColumnIndexOrThrow("param"));
            }
            Thread.sleep(100);
        }
        // The report JSON must name the package and carry status 3.
        assertTrue(report, report.contains("\"packageName\":\"com.example.notes\"") && report.contains("\"status\":3"));

        // A connection with reports waiting starts the uploader.
        while (shadowOf(app).getNextStartedService() != null) { }
        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        connected.putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        send(connected);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LogReportService.class.getName(), started.getComponent().getClassName());
        Intent wifi = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifi.putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        send(wifi);
        // After a connected Wi-Fi state change, OtaUtils.networkType is expected to be 3.
        assertEquals(3, OtaUtils.networkType);
    }

    @Test
    public void policyAndReset() throws Exception {
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setSystemUpdatePolicy(SystemUpdatePolicy.createWindowedInstallPolicy(120, 240));
        send(new Intent(DevicePolicyManager.ACTION_SYSTEM_UPDATE_POLICY_CHANGED));
        // The policy type and the window's end are copied into the fotasystempolicy preferences.
        assertEquals(SystemUpdatePolicy.TYPE_INSTALL_WINDOWED, app.getSharedPreferences("fotasystempolicy", 0).getInt("policytype", 0));
        assertEquals(240, app.getSharedPreferences("fotasystempolicy", 0).getInt("installwindowendtime", 0));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("auto_update_apps", "2").commit();
        int[] result = new int[1];
        // Sent ordered so the final receiver reads the result code FotaResetReceiver left. A
        // change from the initial code 0 to 1 shows the receiver ran.
        app.sendOrderedBroadcast(new Intent(app, FotaResetReceiver.class), null, new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                result[0] = getResultCode();
            }
        }, null, 0, null, null);
        idle(0);
        assertEquals(1, result[0]);
        // The reset removes auto_update_apps and leaves the machine in IDLE.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("auto_update_apps"));
        assertEquals(Ota.State.IDLE, presenter.currentState());
    }

    @Test
    public void actionBroadcasts() throws Exception {
        // POSTPONE opens DialogActivity with extra_dialog_type 2.
        send(new Intent("com.ralsadex.ota.action.POSTPONE"));
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(2, dialog.getIntExtra("extra_dialog_type", 0));

        server.start();
        // Longitude and latitude travel as strings. The check request the server logs must contain
        // lat = 48.85.
        send(new Intent("com.ralsadex.ota.action.LOCATION_INFO").putExtra("Longitude", "2.35").putExtra("Latitude", "48.85"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Polled up to 100 times, 100 ms apart, until pref_first_time_send_location turns false.
        for (int i = 0; i < 100 && prefs.getBoolean("pref_first_time_send_location", true); i++) idle(100);
        assertTrue(server.log(), server.log().contains("/check.php?") && server.log().contains("lat = 48.85"));
        assertFalse(prefs.getBoolean("pref_first_time_send_location", true));

        presenter.transitionTo(Ota.State.IDLE);
        // Unsubscribed when present, so the AUTO_CHECK broadcast has to issue its own request to
        // check_new.php.
        rx.Subscription earlier = ReflectionHelpers.getField(presenter, "checkUpdateSubscription"); // an earlier test's check
        if (earlier != null) earlier.unsubscribe();
        send(new Intent("com.ralsadex.ota.action.AUTO_CHECK"));
        for (int i = 0; i < 100 && !server.log().contains("check_new.php"); i++) idle(100);
        assertTrue(server.log(), server.log().contains("check_new.php"));
    }
}
