/*
 * Drives the apps page and the download, install and queue engines end to end under Robolectric,
 * against the server run by StubServerRule and the shadowed package manager, connectivity and
 * install sessions. Each test starts from device(), which grants the data permission, sets an
 * active Wi-Fi connection, empties the app table and replaces the process-wide engine singletons,
 * so no state carries over from an earlier test. A test then seeds rows or installed packages,
 * starts the server, opens or drives the page, and uses idleUntil to pump the main looper until
 * background work has written its result into the provider or the views. The helpers at the end
 * read rows back by id, collect shown views by id, and answer the install and uninstall requests
 * the app makes.
 */
package com.ralsadex.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsadex.ota.aota.AppDetailFragment;
import com.ralsadex.ota.downloadengine.AppDownloadManager;
import com.ralsadex.ota.downloadengine.AppForceInstallManager;
import com.ralsadex.ota.library.PackageInstallerHelper;
import com.ralsadex.ota.model.AppDetail;
import com.ralsadex.ota.model.AppTaskQueue;
import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.testing.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.shadows.ShadowInstallSession;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The apps page as the user drives it, against the stand-in app server and the device's installer. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdatesTest {

    /**
     * A new rule per test: data() is the directory the server serves files from, so tests may add,
     * copy or delete files there before start(), and log() returns its request log afterwards.
     */
    @Rule public final StubServerRule server = new StubServerRule();
    /**
     * The same Application that the activities, the provider and the engines use, so shadows set
     * up on it here reach the code under test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // Without this permission the provider queries below would not be granted.
        shadowOf(app).grantPermissions("android.permission.ACCESS_OTA_DATA");
        // as built for the device (the manifest in src/main carries no version yet)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        // Connected Wi-Fi by default; listErrorsShowTheirMessages later clears it to reach the
        // no-network path, and auto update (reconnectionResumesTheQueueInOrder) is set to run on
        // Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Deleting with a null selection removes every row, so each test sees only the rows it
        // stores itself.
        app.getContentResolver().delete(Ota.App.CONTENT_URI, null, null); // the process-wide database outlives a test
        freshEngine();
    }

    /** The engines and caches are process-wide and keep the first test's context and packages: a new process's. */
    public static void freshEngine() {
        // Each engine class has a private no-argument constructor and a static field named
        // instance; a fresh object is built reflectively and written into that field, so the next
        // getInstance-style call sees no queue or context from an earlier test.
        try {
            for (Class<?> c : new Class<?>[] {AppDownloadManager.class, AppForceInstallManager.class}) {
                java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
                k.setAccessible(true);
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, k.newInstance());
            }
            // The static task the download manager is working on is cleared as well, or a new test
            // would see a running download it never started.
            Field current = AppDownloadManager.class.getDeclaredField("currentTaskInfo");
            current.setAccessible(true);
            current.set(null, null);
            // Nulling the cached instance lets the next lookup build it again against this test's
            // package manager and its installed packages.
            Field packages = InstalledPackageManager.class.getDeclaredField("instance");
            packages.setAccessible(true);
            packages.set(null, null);
            // Reset so the list's taps open the detail sheet again in rowTapOpensDetailSheet and
            // the sheet test after it.
            AppFragment.detailVisible = false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // init runs last, after every static field has been replaced, so it works on the new
        // instances and this test's Application.
        AppDownloadManager.init(RuntimeEnvironment.getApplication());
    }

    /** Refresh asks checkNewList and merges its answer into the page. */
    @Test
    public void refreshMergesTheServerListIntoThePage() throws Exception {
        // Installed at version 5 so the list answer's removal of this package has something to
        // uninstall.
        installed("com.example.weather", 5); // the server lists it for removal
        stored(102, "com.example.weather", "Weather", "5");
        stored(103, "com.example.old", "Old", "1"); // the server no longer lists it
        server.start();
        AppFragment page = openAppsPage();
        // Before a refresh the page shows only stored rows, in this order; both disappear once the
        // server's list is merged.
        assertEquals(list("Old", "Weather"), texts(page.getView(), R.id.app_name_text));

        refresh(page);
        assertEquals(list("Notes"), texts(page.getView(), R.id.app_name_text));
        // The one shown header is the new-app header, because Notes is listed but not installed.
        assertEquals(list(app.getString(R.string.new_app_header_title)), texts(page.getView(), R.id.header_title));
        // The table now holds only the server's entry: id 101 at versionCode "2", with both
        // earlier rows dropped.
        try (Cursor c = app.getContentResolver().query(Ota.App.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(101, c.getLong(c.getColumnIndex("id")));
            assertEquals("2", c.getString(c.getColumnIndex("versionCode")));
        }
        // the listed removal leaves the phone
        answerUninstall("com.example.weather");
        assertTrue(app.getPackageManager().getInstalledPackages(0).stream().noneMatch(p -> p.packageName.equals("com.example.weather")));
        String log = server.log();
        assertTrue(log, log.contains("GET https://updates.example/api/app/checkNewList"));
        // The server's log line sums up the answer it sent: one app to publish and one to
        // uninstall.
        assertTrue(log, log.contains("-> 200  1 to publish, 1 to uninstall"));
    }

    /** The refresh's error paths: a server error, and no network. */
    @Test
    public void listErrorsShowTheirMessages() throws Exception {
        // Without its index file the server answers checkNewList with 500, which the page must
        // show as check_error_msg2.
        java.nio.file.Files.delete(server.data().resolve("index.properties")); // the server answers 500
        server.start();
        AppFragment page = openAppsPage();
        refresh(page);
        assertEquals(list(app.getString(R.string.check_error_msg2)), texts(page.getView(), R.id.message_text));
        // A null active network makes the next refresh take the disconnected path instead of
        // calling the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        refresh(page);
        assertEquals(list(app.getString(R.string.disconnect_msg)), texts(page.getView(), R.id.message_text));
    }

    /** The row's button downloads (Range, 206), installs through the installer, and the row ends installed. */
    @Test
    public void rowButtonDownloadsAndInstalls() throws Exception {
        server.start();
        AppFragment page = openAppsPage();
        refresh(page);
        // row() waits past the list's one-second tap guard before the button is clicked.
        row(page, "Notes").findViewById(R.id.app_update_button).performClick();
        answerInstall(PackageInstaller.STATUS_SUCCESS);
        // Status 200 on row 101 is the end state after the install answer; the loop polls the
        // provider because the download and install run off the main thread.
        idleUntil(() -> status(101) == 200);
        installed("com.example.notes", 2);
        // The package is installed on the shadow first, and the broadcast then tells the app as a
        // real install would, before onResume reloads the page.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        idle();
        page.onResume();
        idleUntil(() -> !page.loading);
        assertEquals(list(app.getString(R.string.installed_app_header_title)), texts(page.getView(), R.id.header_title));
        // The 206 in the log shows the download was made as a ranged request.
        assertTrue(server.log().contains("notes-2.apk  -> 206"));
    }

    /** Update all from the app-update notification: the screen gets the list (action 3) and installs it. */
    @Test
    public void updateAllFromTheNotificationInstallsTheListedApps() throws Exception {
        server.start();
        AppFragment page = openAppsPage();
        refresh(page);
        // The app-update notification is read back from the shadow NotificationManager by its id
        // 36, and its first action is fired as the user's Update all.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(36);
        n.actions[0].actionIntent.send();
        idle();
        // delivered to the open screen as a phone does
        screen.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();
        answerInstall(PackageInstaller.STATUS_SUCCESS);
        idleUntil(() -> status(101) == 200);
        // Matching "-> 20" accepts either a 200 or a 206 answer for the APK.
        assertTrue(server.log().contains("notes-2.apk  -> 20"));
    }

    /** A row tap opens the detail sheet from appDetail; its button starts what the row's would. */
    @Test
    public void rowTapOpensDetailSheet() throws Exception {
        server.start();
        AppFragment page = openAppsPage();
        refresh(page);
        // Tapping the row body rather than its button opens the detail sheet.
        row(page, "Notes").findViewById(R.id.app_item).performClick();
        idle();
        // The sheet is a dialog fragment added under the tag "tag"; its content lives in the
        // dialog's window, hence getRootView from one of its views.
        AppDetailFragment sheet = (AppDetailFragment) page.getActivity().getSupportFragmentManager().findFragmentByTag("tag");
        View root = sheet.getDialog().findViewById(R.id.detail_name).getRootView();
        ViewGroup screenshots = root.findViewById(R.id.detail_screenshots);
        // Description and screenshots arrive from a later appDetail request, so the loop waits
        // until both the section is shown and at least one screenshot view exists.
        idleUntil(() -> root.findViewById(R.id.detail_description_section).isShown() && screenshots.getChildCount() > 0);
        assertEquals("Take notes and keep lists.", sectionText(root, R.id.detail_description_section));
        assertEquals("New: checklists.", sectionText(root, R.id.detail_whats_new_section));
        assertEquals(1, screenshots.getChildCount());

        root.findViewById(R.id.app_update_button).performClick();
        // A conflict answer ends the row at 493, and the sheet's button then offers a retry.
        answerInstall(PackageInstaller.STATUS_FAILURE_CONFLICT);
        idleUntil(() -> status(101) == 493);
        assertEquals(list(app.getString(R.string.app_retry)), texts(root, R.id.app_update_button));
    }

    /** The sheet of an app listed without a size and unknown to the server (404): it opens and shows the network error. */
    @Test
    public void detailSheetOfAnAppWithoutSizeOrDetail() throws Exception {
        // The row is stored with the helper's size 1000 and then updated to 0 to reach the
        // listed-without-size case.
        stored(104, "com.example.nosize", "No size", "1");
        ContentValues v = new ContentValues();
        v.put("appSize", 0);
        app.getContentResolver().update(Ota.App.CONTENT_URI, v, "id=104", null);
        server.start();
        AppFragment page = openAppsPage();
        row(page, "No size").findViewById(R.id.app_item).performClick();
        idle();
        AppDetailFragment sheet = (AppDetailFragment) page.getActivity().getSupportFragmentManager().findFragmentByTag("tag");
        View root = sheet.getDialog().findViewById(R.id.detail_name).getRootView();
        // The loading text hides once the failed detail request is handled; the 404 shows as a
        // network_error toast and the description stays hidden.
        idleUntil(() -> !root.findViewById(R.id.detail_loading_text).isShown());
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(root.findViewById(R.id.detail_description_section).isShown());
    }

    /** An app detail without screenshots goes through a parcel and leaves what follows it intact. */
    @Test
    public void detailWithoutScreenshotsParcels() {
        AppDetail detail = new AppDetail();
        detail.setDescription("Take notes and keep lists.");
        Parcel parcel = Parcel.obtain();
        detail.writeToParcel(parcel, 0);
        // A string written after the detail checks that reading it back consumes exactly the bytes
        // it wrote, with no screenshot list in it.
        parcel.writeString("next");
        // Rewinding to 0 makes the read start where the write began.
        parcel.setDataPosition(0);
        assertEquals("Take notes and keep lists.", AppDetail.CREATOR.createFromParcel(parcel).getDescription());
        assertEquals("next", parcel.readString());
    }

    /**
     * Reconnection resumes the stored queue: the row that was downloading first, from the bytes it
     * wrote (Range, 206), then the paused and failed rows by name; a user pause stays paused, and the
     * forced install (installFlag 1) runs without the user.
     */
    @Test
    public void reconnectionResumesTheQueueInOrder() throws Exception {
        // Five copies of the same APK, one per queued row, each 158 bytes as the range lines below
        // show.
        for (String f : new String[] {"a.apk", "b.apk", "c.apk", "d.apk", "e.apk"}) {
            java.nio.file.Files.copy(server.data().resolve("notes-2.apk"), server.data().resolve(f));
        }
        // The partial file keeps B's first 50 bytes, matching the 50 stored in download_size, so
        // the resumed request asks for bytes 50-157 of 158.
        java.io.File part = new java.io.File(app.getCacheDir(), "b.part");
        java.nio.file.Files.write(part.toPath(), java.util.Arrays.copyOf(
                java.nio.file.Files.readAllBytes(server.data().resolve("b.apk")), 50));
        server.start();
        // Value "1" in auto_update_apps turns on auto update over Wi-Fi, which onWifiConnected
        // below checks.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("auto_update_apps", "1").apply(); // auto update on Wi-Fi
        queued(1, "A", 193, 30, 0, "", 0);     // paused by network loss
        queued(2, "B", 192, -1, 50, part.getPath(), 0); // was downloading: 50 bytes written
        queued(3, "C", 193, 32, 0, "", 0);     // paused by the user
        queued(4, "D", 493, 0, 0, "", 0);      // install failed
        queued(5, "E", 190, 0, 0, "", 1);      // forced install
        // The same reconnection the app handles when Wi-Fi comes back, called directly.
        com.ralsadex.ota.aota.AotaDownloadManager.getInstance().onWifiConnected();
        // Four answers for A, B, D and E; C is left paused by the user and never installs.
        for (int i = 0; i < 4; i++) answerInstall(PackageInstaller.STATUS_SUCCESS);
        idleUntil(() -> status(1) == 200 && status(2) == 200 && status(4) == 200 && status(5) == 200);
        assertEquals(193, status(3));
        String log = log();
        assertTrue(log, log.contains("b.apk bytes 50-157/158"));
        // The indexOf order proves B, the row that was downloading, went first, then A, then D.
        assertTrue(log, log.indexOf("b.apk bytes") < log.indexOf("a.apk bytes") && log.indexOf("a.apk bytes") < log.indexOf("d.apk bytes"));
        // E downloads from byte 0 with no user action because its installFlag is 1, and C is never
        // requested at all.
        assertTrue(log, log.contains("e.apk bytes 0-157/158") && !log.contains("c.apk"));
    }

    /** Pause and cancel codes of queued rows, network loss of the running one, and a failed checksum. */
    @Test
    public void pauseCancelNetworkLossAndChecksum() throws Exception {
        java.nio.file.Path big = server.data().resolve("a.apk");
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(big.toFile(), "rw")) {
            // 64 << 20 is 67,108,864 bytes, large enough that A is still downloading when it is
            // paused.
            f.setLength(64 << 20);
        }
        java.nio.file.Files.copy(server.data().resolve("notes-2.apk"), server.data().resolve("b.apk"));
        java.nio.file.Files.copy(server.data().resolve("notes-2.apk"), server.data().resolve("c.apk"));
        server.start();
        queued(1, "A", 190, 0, 0, "", 0);
        queued(2, "B", 190, 0, 0, "", 0);
        queued(3, "C", 190, 0, 0, "", 0);
        com.ralsadex.ota.aota.AotaDownloadManager manager = com.ralsadex.ota.aota.AotaDownloadManager.getInstance();
        // update all: A runs, B and C wait
        manager.addDownloadTask(list(info(1), info(2), info(3)));
        idleUntil(() -> status(1) == 192);
        // A runs at 192, B and C wait at 194, as the update-all comment above says.
        assertEquals(list(192, 194, 194), list(status(1), status(2), status(3)));
        manager.cancelDownloadTask(info(2));
        manager.cancelDownloadTaskByUser(info(3));
        // A plain cancel leaves a waiting row 193/32 and the user's cancel 197/32; the slash form
        // is codes().
        assertEquals(list("193/32", "197/32"), list(codes(2), codes(3)));
        idleUntil(() -> downloaded(1) > 0); // progress reaches the row
        // Network loss of the running download parks A at 193/30 with its written bytes kept in
        // download_size.
        manager.onDisconnected(false);
        idle();
        assertEquals("193/30", codes(1));
        long written = downloaded(1);
        assertTrue(written > 0 && written < (64 << 20));

        // B again, with a checksum the file does not match: paused 193/492 for a retry
        ContentValues v = new ContentValues();
        // A checksum the downloaded file does not match, set before B is queued again.
        v.put("md5", "0000");
        app.getContentResolver().update(Ota.App.CONTENT_URI, v, "id=2", null);
        manager.addDownloadTask(info(2));
        idleUntil(() -> codes(2).equals("193/492"));
        // A's first request started at byte 0, which the log still holds.
        assertTrue(log().contains("a.apk bytes 0-"));
    }

    /** A cancel of a row neither queued nor running leaves the running download; the user's cancel of the running one stops it. */
    @Test
    public void cancelsStopOnlyTheirOwnDownload() throws Exception {
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(server.data().resolve("a.apk").toFile(), "rw")) {
            f.setLength(64 << 20);
        }
        java.nio.file.Files.copy(server.data().resolve("notes-2.apk"), server.data().resolve("c.apk"));
        server.start();
        queued(1, "A", 190, 0, 0, "", 0);
        queued(2, "Notes-2", 190, 0, 0, "", 0);
        queued(3, "C", 190, 0, 0, "", 0);
        com.ralsadex.ota.aota.AotaDownloadManager manager = com.ralsadex.ota.aota.AotaDownloadManager.getInstance();
        manager.addDownloadTask(info(1));
        idleUntil(() -> status(1) == 192);
        // B is neither queued nor running, so this cancel must leave A's download going.
        manager.cancelDownloadTask(info(2)); // A goes on
        manager.addDownloadTask(info(3));    // and C waits for it
        // C was queued behind A, so stopping A lets C run and install.
        manager.cancelDownloadTaskByUser(info(1));
        answerInstall(PackageInstaller.STATUS_SUCCESS);
        idleUntil(() -> status(3) == 200);
        // Both A, stopped while running, and B, never started, end at 193/32.
        assertEquals(list("193/32", "193/32"), list(codes(1), codes(2)));
    }

    /** A forced app already at the listed version: its downloaded APK is removed and the row ends installed. */
    @Test
    public void forcedAppAlreadyCurrentLosesItsApk() throws Exception {
        java.io.File apk = new java.io.File(app.getCacheDir(), "e.apk");
        java.nio.file.Files.copy(server.data().resolve("notes-2.apk"), apk.toPath());
        // Package com.example.5 at versionCode "2", with its APK already at the given path and
        // installFlag 1; installed() below puts the same version on the device.
        queued(5, "Notes-2", 199, 0, 0, apk.getPath(), 1);
        installed("com.example.5", 2);
        AppForceInstallManager.getDonwloadManger().startAutoDownload();
        // startAutoDownload finishes synchronously here: no looper idling is needed before reading
        // the status.
        assertEquals(200, status(5));
        assertFalse(apk.exists());
    }

    /** Two installs through one installer helper: each waits for the device's answer to it. */
    @Test
    public void installerHelperWaitsForEachInstall() throws Exception {
        Uri apk = Uri.fromFile(server.data().resolve("notes-2.apk").toFile());
        PackageInstallerHelper helper = new PackageInstallerHelper(app.getPackageManager());
        // One worker thread, because installApk blocks until the session is answered while the
        // main thread answers it.
        java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();
        java.util.concurrent.Future<Bundle> first = worker.submit(() -> helper.installApk(apk));
        answerInstall(PackageInstaller.STATUS_FAILURE_CONFLICT);
        idleUntil(first::isDone);
        java.util.concurrent.Future<Bundle> second = worker.submit(() -> helper.installApk(apk));
        answerInstall(PackageInstaller.STATUS_SUCCESS);
        idleUntil(second::isDone);
        // The conflict answer maps to result 493 and success to 200, each returned to its own
        // call.
        assertEquals(list(493, 200), list(first.get().getInt("result"), second.get().getInt("result")));
    }

    /** A head insert waits while another thread holds the queue, as an enQueue does. */
    @Test
    public void queueHeadInsertWaitsForTheQueue() throws Exception {
        AppTaskQueue queue = new AppTaskQueue();
        Thread head = new Thread(() -> queue.addAtFirst(new AppUpdateInfo()));
        // Holding the queue's monitor blocks addAtFirst, so after 500 ms the queue is still empty;
        // once the block ends the insert goes through.
        synchronized (queue) {
            head.start();
            head.join(500);
            assertEquals(0, queue.QueueLength());
        }
        head.join();
        assertEquals(1, queue.QueueLength());
    }

    // ------------------------------------------------------------------ the device and the page

    /** A stored row for <id>: package com.example.<id>, file <name lower case>.apk of the stand-in. */
    void queued(long id, String name, int status, int cancel, long written, String path, int installFlag) throws Exception {
        // The file name comes from the name, for example "Notes-2" becomes notes-2.apk, which must
        // already exist in the server's data directory.
        String file = name.toLowerCase() + ".apk";
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("apkPackName", "com.example." + id);
        v.put("appName", name);
        v.put("versionCode", "2");
        // appSize is the file's real length, so a full download matches the stored size.
        v.put("appSize", java.nio.file.Files.size(server.data().resolve(file)));
        v.put("appUrl", "https://updates.example/files/" + file);
        v.put("update_status", status);
        v.put("cancel_status", cancel);
        v.put("download_size", written);
        v.put("data", path);
        v.put("installFlag", installFlag);
        app.getContentResolver().insert(Ota.App.CONTENT_URI, v);
    }

    /**
     * Reads the row back through the app's own cursor conversion, so codes() and downloaded() see
     * what the engines would see; the row must exist.
     */
    com.ralsadex.ota.model.AppUpdateInfo info(long id) {
        try (Cursor c = app.getContentResolver().query(Ota.App.CONTENT_URI, null, "id=?", new String[] {"" + id}, null)) {
            c.moveToFirst();
            return com.ralsadex.ota.aota.AppUpdateManager.cursorToAppInfo(c);
        }
    }

    String codes(long id) {
        com.ralsadex.ota.model.AppUpdateInfo i = info(id);
        return i.getUpdateStatus() + "/" + i.getCancelStatus();
    }

    long downloaded(long id) {
        return info(id).getDownloadSize();
    }


    /**
     * Kept so a test can drive the running activity's lifecycle after openAppsPage.
     */
    org.robolectric.android.controller.ActivityController<SystemUpdatesActivity> screen;

    AppFragment openAppsPage() {
        // setup() takes the activity through create, start and resume, as a launch would.
        screen = Robolectric.buildActivity(SystemUpdatesActivity.class).setup();
        SystemUpdatesActivity activity = screen.get();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppFragment) {
                // The page's first load runs off the main thread; it is returned only once loading
                // is false.
                idleUntil(() -> !((AppFragment) f).loading);
                return (AppFragment) f;
            }
        }
        throw new AssertionError("no apps page");
    }

    /** The pull-to-refresh gesture's listener, as the SwipeRefreshLayout calls it. */
    void refresh(AppFragment page) {
        try {
            // The listener is read from SwipeRefreshLayout's private field and called directly,
            // the same call a pull gesture ends in.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(page.getView().findViewById(R.id.layout_refresh_icon))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idleUntil(() -> !page.loading);
    }

    /** The row showing the app, a moment later (the list ignores taps within a second of its making). */
    View row(AppFragment page, String name) throws InterruptedException {
        // 1100 ms clears the list's one-second tap guard.
        Thread.sleep(1100);
        for (TextView t : views(page.getView(), R.id.app_name_text)) {
            if (t.getText().toString().equals(name)) {
                // Climbs from the name text to the app_item view and returns that view's parent,
                // from which callers find app_item or the update button.
                for (View v = t; ; v = (View) v.getParent()) {
                    if (v.getId() == R.id.app_item) return (View) v.getParent();
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Registers the package on the shadow package manager only; no broadcast is sent.
     */
    void installed(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * A plain listed row at status 190 with size 1000 and no URL, download state or file.
     */
    void stored(long id, String pkg, String name, String versionCode) {
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("apkPackName", pkg);
        v.put("appName", name);
        v.put("versionCode", versionCode);
        v.put("appSize", 1000);
        v.put("update_status", 190);
        app.getContentResolver().insert(Ota.App.CONTENT_URI, v);
    }

    int status(long id) {
        try (Cursor c = app.getContentResolver().query(Ota.App.CONTENT_URI, null, "id=?", new String[] {"" + id}, null)) {
            // Gives -1 when no row has the id, so a wait on a particular status keeps polling
            // rather than failing.
            return c.moveToFirst() ? c.getInt(c.getColumnIndex("update_status")) : -1;
        }
    }

    /** The device's answer to the install session the app commits. */
    void answerInstall(int status) throws Exception {
        // Waits for the app to commit a session before answering it.
        idleUntil(() -> ShadowInstallSession.pending() > 0);
        // The package name is always com.example.notes, whatever was installed.
        ShadowInstallSession.answer(status, "com.example.notes");
    }

    /** The system removes the package the app asked to delete and answers it. */
    void answerUninstall(String pkg) throws Exception {
        // Each poll runs pending uninstall callbacks, so the app's delete request is answered as
        // soon as it has been made.
        idleUntil(() -> {
            shadowOf(app.getPackageManager()).doPendingUninstallCallbacks();
            return shadowOf(app.getPackageManager()).getDeletedPackages().contains(pkg);
        });
        // One more idle lets the app handle the uninstall answer.
        idle();
    }

    /**
     * Wraps the server log's IOException so lambdas and assertions can call it.
     */
    String log() {
        try {
            return server.log();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        // Runs every task posted to the main looper so far, including results posted back from
        // background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleUntil(BooleanSupplier done) {
        // Twenty seconds in all, polled every 20 ms, so roughly 1000 checks before the test fails
        // with "timed out".
        long end = System.currentTimeMillis() + 20000;
        // The looper is idled before each check, so work posted between checks is always run
        // before done is asked again.
        for (idle(); !done.getAsBoolean(); idle()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static List<TextView> views(View root, int id) {
        List<TextView> out = new ArrayList<>();
        // Only views that are shown count, so hidden headers or messages are left out of texts().
        if (root.getId() == id && root instanceof TextView && root.isShown()) out.add((TextView) root);
        if (root instanceof ViewGroup) {
            // Depth-first in child order, so the returned list follows the on-screen order of the
            // rows.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        for (TextView t : views(root, id)) out.add(t.getText().toString());
        return out;
    }

    /** The text an ExpandableTextView section shows. */
    static String sectionText(View root, int section) {
        // The section's text holder is a ViewGroup whose first child is the TextView that is read.
        return ((TextView) ((ViewGroup) root.findViewById(section).findViewById(R.id.section_text)).getChildAt(0)).getText().toString();
    }

    /**
     * Arrays.asList gives a fixed-size list whose equals compares elements, which is what
     * assertEquals relies on.
     */
    @SafeVarargs
    static <T> List<T> list(T... s) {
        return java.util.Arrays.asList(s);
    }
}
