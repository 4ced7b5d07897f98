/*
 * Drives the firmware update flow end to end under Robolectric. Each test starts the
 * StubServerRule server, triggers a check through the presenter, the update screen or a
 * notification broadcast, and advances the main looper until the state machine reaches the
 * expected Ota.State. A dynamic-proxy FirmwareStateListener records the names of the states
 * entered into a shared synchronized list, which waitForState reads together with the presenter's
 * current state. FreshApp replaces the firmware singletons before OtaApp starts, and setUp
 * rewrites the server's index so the sample package matches this device's version. Services the
 * app starts are only queued by Robolectric, so runStartedServices must be called before
 * verification and install can proceed.
 */
package com.ralsadex.ota.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.telephony.TelephonyManager;
import android.app.AlarmManager;
import android.support.v7.app.AlertDialog;
import android.content.ComponentName;
import android.widget.TextView;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.R;
import com.ralsadex.ota.RemindDialogActivity;
import com.ralsadex.ota.SystemUpdatesActivity;
import com.ralsadex.ota.receiver.DownloadReceiver;
import com.ralsadex.ota.common.FlagStore;
import com.ralsadex.ota.common.prefs.impl.SharedPrefsKeyValueStore;
import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.firmware.statemachine.FirmwareStateMachine;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.service.FotaUpdateService;
import com.ralsadex.ota.testing.StubServerRule;
import com.ralsadex.ota.utils.OtaUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.shadows.ShadowRecoverySystem;

/** The firmware jobs through the app's own classes against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FirmwareUpdateTest.FreshApp.class)
public class FirmwareUpdateTest {
    /**
     * Serves files from server.data(). Tests edit those files before calling server.start() and
     * read server.log() to see which requests were answered.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * Set in setUp from RuntimeEnvironment, so every helper works on the FreshApp instance.
     */
    Application app;

    /**
     * The app, with fresh firmware singletons: they outlive a test in Robolectric's shared class
     * loader, and OtaApp's start registers the presenter's network callback.
     */
    public static class FreshApp extends OtaApp {
        @Override
        public void onCreate() {
            // Every static is replaced before super.onCreate. That way the network callback OtaApp
            // registers goes to the new presenter rather than one left over from an earlier test.
            try {
                setStatic(OtaApp.class.getName(), "instance", this);
                // Given a SharedPreferences-backed store so flags written during a test are kept
                // for the rest of it.
                FlagStore.store = new SharedPrefsKeyValueStore(this);
                // Nulled rather than replaced, so no instance bound to an earlier test's app is
                // reused.
                setStatic("com.ralsadex.ota.utils.UpdatePreferences", "instance", null);
                // Reset to false so an error shown in an earlier test does not affect ErrorState
                // here.
                setStatic("com.ralsadex.ota.firmware.statemachine.ErrorState", "SHOWED_BEFORE", false);
                // Built through reflection by class name, which also reaches a constructor that is
                // not public.
                setStatic("com.ralsadex.ota.firmware.download.FirmwareRepositoryHolder", "instance",
                        newInstance("com.ralsadex.ota.firmware.download.FirmwareRepositoryImpl"));
                setStatic("com.ralsadex.ota.firmware.statemachine.StateMachineHolder", "instance",
                        newInstance("com.ralsadex.ota.firmware.statemachine.FirmwareStateMachine"));
                setStatic("com.ralsadex.ota.firmware.presentation.FirmwarePresenterHolder", "instance",
                        new FirmwarePresenter());
            } catch (Exception e) {
                // Any reflective failure, such as a renamed field, aborts application start and so
                // fails every test in the class.
                throw new RuntimeException(e);
            }
            super.onCreate();
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted on the shadow application so permission checks for this custom permission pass
        // during the test.
        shadowOf(app).grantPermissions("android.permission.ACCESS_OTA_DATA");
        // Emptied so install assertions see only the recovery installs made by this test.
        ShadowRecoverySystem.installed().clear();
        // The defaults are Wi-Fi and an 80 percent battery, which let a download and install go
        // ahead. Tests switch to mobile data or 10 percent to hold them back.
        network(ConnectivityManager.TYPE_WIFI);
        battery(80);
        // The sample package updates from the version this device reports.
        Path index = server.data().resolve("index.properties");
        String text = new String(Files.readAllBytes(index), StandardCharsets.UTF_8);
        // replace only matches the exact text fw.a.fv=1.0.0, so an index without that line is
        // written back unchanged. Otherwise the line becomes fw.a.fv= followed by the version
        // OtaUtils reports.
        Files.write(index, text.replace("fw.a.fv=1.0.0", "fw.a.fv=" + OtaUtils.getFirmwareVersion())
                .getBytes(StandardCharsets.UTF_8));
    }

    static Object newInstance(String name) throws Exception {
        // Looks up the no-argument constructor by class name and makes it accessible even when it
        // is not public. Any lookup or construction exception propagates to FreshApp.onCreate.
        java.lang.reflect.Constructor<?> c = Class.forName(name).getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    static void setStatic(String cls, String name, Object value) throws Exception {
        // Writes a static field by class and field name. f.set(null, value) only works on static
        // fields, and a boolean field receives the boxed value unboxed.
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no network, which makes the active NetworkInfo null;
        // checkWithoutUpdateOrNetwork uses this as network(-1). Any other value reports a
        // connected network of that ConnectivityManager type.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    void battery(int level) {
        // Sent sticky, so a later registerReceiver for ACTION_BATTERY_CHANGED gets this level at
        // once. With a scale of 100 the level is the percentage: for example, 10 gives 10/100 = 10
        // percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
    }

    static FirmwarePresenter presenter() {
        return FirmwarePresenter.getInstance();
    }

    /** Runs the main looper until the condition holds (background work goes on meanwhile). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20000 ms. Each pass sleeps 20 ms so background threads can work, then
        // idles the main looper so results they posted are handled. The timeout message names what
        // was awaited.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads only the notification with id 1. It returns null once that notification is
        // cancelled, which remindLaterAndNotificationActions asserts after snoozing.
        return shadowOf(nm).getNotification(1);
    }

    static String text(SystemUpdatesActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The states the state machine passes through, in order. */
    final List<String> states = Collections.synchronizedList(new ArrayList<>());

    void recordStates() {
        FirmwareStateListener recorder = (FirmwareStateListener) Proxy.newProxyInstance(
                FirmwareStateListener.class.getClassLoader(), new Class<?>[] {FirmwareStateListener.class},
                (proxy, m, args) -> {
                    // A method named onVerified is recorded as VERIFIED: the "on" prefix is
                    // dropped and the rest is upper-cased, which matches the Ota.State names that
                    // waitForState compares.
                    if (m.getName().startsWith("on")) states.add(m.getName().substring(2).toUpperCase());
                    // Object methods on the proxy need answers. hashCode returns 0 and equals
                    // compares identity, so the listener can be stored and found in collections;
                    // every other call returns null.
                    return m.getName().equals("hashCode") ? 0 : m.getName().equals("equals") ? proxy == args[0] : null;
                });
        FirmwareStateMachine.getInstance().addHandler("test", recorder);
    }

    void waitForState(Ota.State state) throws InterruptedException {
        // Both conditions are needed. The list shows the state was entered at least once, and
        // currentState shows the machine is still in it. For example, VERIFYING recorded while the
        // machine is already back at CHECKED keeps the loop waiting.
        waitFor(state.name() + " in " + states, () -> states.contains(state.name()) && presenter().currentState() == state);
    }

    /** Starts the services the app started, as the system would (FotaUpdateService here). */
    void runStartedServices() {
        Intent intent;
        // Drains every queued start, but only FotaUpdateService is built and run; other started
        // services are dropped from the queue.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (FotaUpdateService.class.getName().equals(intent.getComponent().getClassName())) {
                // startCommand(0, 1) passes flags 0 and start id 1, and runs the service's command
                // handling directly on the test thread.
                Robolectric.buildService(FotaUpdateService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    void broadcast(String action) {
        // Limiting the intent to the app's package delivers it to the app's own receivers. Idling
        // afterwards runs onReceive before the caller asserts.
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A checked, downloaded and verified package. */
    void verified() throws Exception {
        server.start();
        recordStates();
        // With the Wi-Fi and battery defaults, the check leads straight into a download and
        // VERIFYING. Verification itself only runs once runStartedServices builds the service.
        presenter().checkUpdate(app, false);
        waitForState(Ota.State.VERIFYING);
        runStartedServices();
        waitForState(Ota.State.VERIFIED);
    }

    String serverLog() {
        try {
            // Wraps the checked IOException so the log can be read inside a BooleanSupplier
            // lambda.
            return server.log();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Prefix for the notification action strings; tests append names such as ACTION_PAUSE.
     */
    static final String ACTIONS = "com.ralsadex.ota.firmware.presentation.FirmwareNotifications.";

    @Test
    public void checkShowsNewerPackage() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE); // no download starts on its own
        server.start();
        recordStates();
        // opening the screen checks, as the check button does (which a running check then serves)
        SystemUpdatesActivity activity = Robolectric.buildActivity(SystemUpdatesActivity.class).setup().get();
        activity.findViewById(R.id.tv_update).performClick();
        waitForState(Ota.State.CHECKED);
        // 2.0.0 is the target version named by the sample package update-1.0.0-2.0.0.zip. The
        // reported size must equal that zip's exact byte size.
        assertEquals("2.0.0", presenter().getFirmwareVersion());
        assertEquals(Files.size(server.data().resolve("update-1.0.0-2.0.0.zip")), presenter().getFirmwareSize());
        assertTrue(text(activity, R.id.tv_system_version), text(activity, R.id.tv_system_version).contains("2.0.0"));
        // The extra line shows the size in kilobytes, so only the unit is checked, not the figure.
        assertTrue(text(activity, R.id.tv_state_message_extra), text(activity, R.id.tv_state_message_extra).contains("KB"));
        assertEquals(app.getString(R.string.notification_update_checked_title),
                notification().extras.getString(Notification.EXTRA_TITLE));
        // The check also reached download_request_new.php on the server.
        assertTrue(server.log().contains("download_request_new.php"));
    }

    @Test
    public void checkWithoutUpdateOrNetwork() throws Exception {
        server.start();
        // no package for this version: back to IDLE, "up to date"
        Path index = server.data().resolve("index.properties");
        String text = new String(Files.readAllBytes(index), StandardCharsets.UTF_8);
        // Prefixing 0 turns the line fw.a.fv=X into fw.a.fv=0X, so the index's version no longer
        // equals the device's and no package is offered.
        Files.write(index, text.replace("fw.a.fv=", "fw.a.fv=0").getBytes(StandardCharsets.UTF_8));
        recordStates();
        SystemUpdatesActivity activity = Robolectric.buildActivity(SystemUpdatesActivity.class).setup().get();
        activity.findViewById(R.id.tv_update).performClick();
        // CHECKING must also have been recorded, because the machine is already IDLE before the
        // click.
        waitFor("check done", () -> states.contains("CHECKING") && presenter().currentState() == Ota.State.IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3)); // the text fades in
        assertEquals(app.getString(R.string.text_idle_title), text(activity, R.id.tv_state_message));
        // A check that finds nothing still stores a positive last-check time.
        assertTrue(presenter().getLastCheckTime() > 0);
        // no network
        network(-1);
        activity.findViewById(R.id.tv_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.text_no_internet_title), text(activity, R.id.tv_state_message_extra));
    }

    @Test
    public void downloadPausesAndResumesFromBytesWritten() throws Exception {
        // a slow download of a bigger package, to pause halfway
        Path index = server.data().resolve("index.properties");
        // Appending the delay setting slows the server's answers so the transfer can be caught
        // partway through.
        Files.write(index, "download.delay.ms=100\n".getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
        Path pkg = server.data().resolve("update-1.0.0-2.0.0.zip");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(Files.newOutputStream(pkg))) {
            out.putNextEntry(new java.util.zip.ZipEntry("payload.bin"));
            // Two million seeded random bytes barely compress, so the zip stays near 2 MB and the
            // slowed transfer lasts long enough to pause. Seed 1 gives the same content on every
            // run.
            byte[] payload = new byte[2_000_000];
            new java.util.Random(1).nextBytes(payload);
            out.write(payload);
        }
        // A check on mobile data stops at CHECKED. Switching to Wi-Fi before the screen opens lets
        // the click start the download.
        network(ConnectivityManager.TYPE_MOBILE);
        server.start();
        recordStates();
        presenter().checkUpdate(app, false);
        waitForState(Ota.State.CHECKED);
        network(ConnectivityManager.TYPE_WIFI);
        SystemUpdatesActivity activity = Robolectric.buildActivity(SystemUpdatesActivity.class).setup().get();
        waitFor("some bytes", () -> {
            // (again when a check the app started meanwhile put the task back to CHECKED)
            if (presenter().currentState() == Ota.State.CHECKED) activity.findViewById(R.id.tv_update).performClick();
            return presenter().getFirmwareDownloadedSize() > 0;
        });
        // The pause action is handled within broadcast(), so PAUSED and the recorded reason 3 are
        // visible immediately afterwards.
        broadcast(ACTIONS + "ACTION_PAUSE");
        assertEquals(Ota.State.PAUSED, presenter().currentState());
        assertEquals(3, presenter().getDownloadTask().getPausedReason());
        long written = presenter().getFirmwareDownloadedSize();
        // After 500 ms with no growth in the downloaded size, the transfer is known to have
        // stopped.
        Thread.sleep(500);
        assertEquals("the pause stops the transfer", written, presenter().getFirmwareDownloadedSize());
        assertTrue(written < Files.size(pkg));
        broadcast(ACTIONS + "ACTION_DOWNLOAD");
        waitForState(Ota.State.VERIFYING);
        // the server logs a request when its answer is sent
        waitFor("a range from " + written, () -> serverLog().contains("update-1.0.0-2.0.0.zip bytes " + written + "-"));
        // Byte-for-byte equality shows the resumed part was appended at the right offset, with no
        // gap and no repeated bytes.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(pkg), Files.readAllBytes(OtaUtils.getUpdateFile().toPath())));
    }

    @Test
    public void lowStorageAndLowBatteryStopTheDownload() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        server.start();
        recordStates();
        presenter().checkUpdate(app, false);
        waitForState(Ota.State.CHECKED);
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_check_update", false).commit();
        // a package bigger than any storage; opening the screen on Wi-Fi resumes the download, which finds no room
        long size = presenter().getFirmwareSize();
        // 1L << 50 is 2^50 bytes, about one petabyte, far more than any free space, so the storage
        // check on resume fails. The test expects this stop to record reason 5.
        presenter().getDownloadTask().setTotalBytes(1L << 50);
        network(ConnectivityManager.TYPE_WIFI);
        SystemUpdatesActivity activity = Robolectric.buildActivity(SystemUpdatesActivity.class).setup().get();
        waitFor("paused for storage", () -> presenter().currentState() == Ota.State.PAUSED);
        assertEquals(5, presenter().getDownloadTask().getPausedReason());
        assertEquals(app.getString(R.string.download_failed_title), text(activity, R.id.tv_state_message_extra));
        // the download button checks the storage first
        activity.findViewById(R.id.tv_update).performClick();
        assertEquals(app.getString(R.string.text_storage_is_full_msg), text(activity, R.id.tv_state_message_extra));
        // low battery (code 5): the button shows the screen's attention dialog and starts nothing
        presenter().getDownloadTask().setTotalBytes(size);
        battery(10);
        // Cleared so only the states entered after this click are examined.
        states.clear();
        activity.findViewById(R.id.tv_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(states.contains("DOWNLOADING"));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.text_systemui_mos_attention_to_backup_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void unwritableUpdateFileStopsForStorage() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        server.start();
        recordStates();
        presenter().checkUpdate(app, false);
        waitForState(Ota.State.CHECKED);
        // the update file can't be opened for writing: a folder takes its place
        assertTrue(new File(app.getFilesDir(), "update.zip").mkdirs());
        presenter().startDownload();
        waitForState(Ota.State.PAUSED);
        assertEquals(5, presenter().getDownloadTask().getPausedReason());
    }

    @Test
    public void resumeWithoutTaskStartsNothing() {
        // the network drops before any check: paused, with no task
        presenter().pauseDownload(1);
        assertEquals(Ota.State.PAUSED, presenter().currentState());
        // startDownload returns null when there is no task to resume.
        assertEquals(null, presenter().startDownload());
    }

    @Test
    public void verifyingAndInstallingAreNotified() throws Exception {
        server.start();
        recordStates();
        presenter().checkUpdate(app, false);
        waitForState(Ota.State.VERIFYING);
        // The verify notification appears as soon as the machine enters VERIFYING, before the
        // verification service has run.
        assertEquals(app.getString(R.string.ota_install_verify_in_progress), notification().extras.getString(Notification.EXTRA_TEXT));
        runStartedServices();
        waitForState(Ota.State.VERIFIED);
        presenter().install();
        // install() updates the notification text without any looper idle in between.
        assertEquals(app.getString(R.string.system_in_rebooting), notification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void verifyAndInstallThroughRecovery() throws Exception {
        verified();
        File pkg = OtaUtils.getUpdateFile();
        // a call: the install waits
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        presenter().install();
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
        // With a call off-hook, the machine stays in VERIFIED even after the started service has
        // run.
        assertEquals(Ota.State.VERIFIED, presenter().currentState());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // low battery: the install waits
        battery(10);
        presenter().install();
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
        // At 10 percent battery, no package reaches the recovery shadow.
        assertTrue(ShadowRecoverySystem.installed().isEmpty());
        battery(80);
        presenter().install();
        runStartedServices();
        waitFor("recovery install", () -> !ShadowRecoverySystem.installed().isEmpty());
        // Canonical files are compared, so different relative or linked paths to the same update
        // file still match.
        assertEquals(pkg.getCanonicalFile(), ShadowRecoverySystem.installed().get(0).getCanonicalFile());
        assertEquals(Ota.State.INSTALLING, presenter().currentState());
        // reboot: recovery left its result
        File result = new File(Environment.getDownloadCacheDirectory(), "recovery/last_install");
        result.getParentFile().mkdirs();
        // Recovery's log with result 999 is read at boot. The test expects IDLE, the success title
        // and the log deleted; in contrast, verifyFailureAndInstallResults expects result 7 to
        // give ERROR.
        Files.write(result.toPath(), "package install kind:full\npackage install result:999\n".getBytes(StandardCharsets.UTF_8));
        // Addressed explicitly to DownloadReceiver, so only that receiver handles this boot.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(new ComponentName(app, DownloadReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Ota.State.IDLE, presenter().currentState());
        assertEquals(app.getString(R.string.notification_upgrade_success_title), notification().extras.getString(Notification.EXTRA_TITLE));
        assertFalse(result.exists());
    }

    @Test
    public void verifyFailureAndInstallResults() throws Exception {
        server.start();
        recordStates();
        presenter().checkUpdate(app, false);
        waitForState(Ota.State.VERIFYING);
        // Overwriting the downloaded file with three bytes makes verification fail once the
        // service runs, which returns the machine to IDLE.
        Files.write(OtaUtils.getUpdateFile().toPath(), new byte[] {1, 2, 3});
        runStartedServices();
        waitFor("verify failed", () -> states.contains("IDLE"));
        // a failed install result reports the error
        FirmwareStateMachine.getInstance().transitionTo(Ota.State.INSTALLING);
        // A temporary file holds the result line, so this case does not touch the cache directory
        // read at boot.
        File result = File.createTempFile("last_install", "");
        Files.write(result.toPath(), "package install result:7\n".getBytes(StandardCharsets.UTF_8));
        presenter().verifyUpgradeResult(result);
        assertEquals(Ota.State.ERROR, presenter().currentState());
    }

    @Test
    public void remindLaterAndNotificationActions() throws Exception {
        verified();
        assertEquals(app.getString(R.string.notification_update_verified_title), notification().extras.getString(Notification.EXTRA_TITLE));
        broadcast(ACTIONS + "ACTION_LATER");
        // The later action starts RemindDialogActivity, whose intent is then used to build it.
        Intent remind = shadowOf(app).getNextStartedActivity();
        assertEquals(RemindDialogActivity.class.getName(), remind.getComponent().getClassName());
        RemindDialogActivity activity = Robolectric.buildActivity(RemindDialogActivity.class, remind).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0); // 1 hour
        // before is taken ahead of the confirm click. The alarm must fall between before + 3600000
        // ms (one hour) and before + 3700000 ms, allowing 100 seconds of slack.
        long before = System.currentTimeMillis();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Snoozing cancels the notification until the alarm fires.
        assertEquals(null, notification());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 3600000L && alarm.getTriggerAtMs() < before + 3700000L);
        // Firing the alarm's PendingIntent by hand brings the verified notification back.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.notification_update_verified_title), notification().extras.getString(Notification.EXTRA_TITLE));
        // install from the notification opens the screen, which asks to install
        broadcast(ACTIONS + "ACTION_INSTALL");
        Intent open = shadowOf(app).getNextStartedActivity();
        // The screen opens with EXTRA_INSTALL_TRIGGER_NAME set to 1. The default of -1 makes a
        // missing extra fail the test.
        assertEquals(1, open.getIntExtra("EXTRA_INSTALL_TRIGGER_NAME", -1));
    }

    @Test
    public void setupWizardMessages() throws Exception {
        // the server allows updates in the setup wizard (zero-day setting)
        Files.write(server.data().resolve("index.properties"), "spop.15={\"enable\":true}\n".getBytes(StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.APPEND);
        server.start();
        recordStates();
        List<Integer> replies = Collections.synchronizedList(new ArrayList<>());
        // the wizard's messenger (in another process on a device, so it gets its own copy)
        Messenger client = new Messenger(new android.os.IMessenger.Stub() {
            @Override
            public void send(Message msg) {
                // Only the what codes are kept. The list is synchronized because replies may
                // arrive on another thread.
                replies.add(msg.what);
            }
        });
        // The binder from onBind is wrapped in a Messenger, so send() reaches the service's
        // handler just as the wizard's messages would.
        Messenger service = new Messenger(Robolectric.buildService(BootupdateService.class).create().get().onBind(new Intent()));
        // The test sends message codes 0, 1, 2, 11 and 15 and waits for reply codes 3, 6 and 10.
        // runStartedServices runs inside the wait for 6 because verification needs the started
        // service.
        send(service, 0, client);
        waitFor("update found " + replies, () -> replies.contains(3));
        send(service, 1, client);
        waitFor("verified " + replies, () -> {
            runStartedServices();
            return replies.contains(6);
        });
        assertTrue(replies.contains(10));
        send(service, 2, client);
        runStartedServices();
        waitFor("recovery install", () -> !ShadowRecoverySystem.installed().isEmpty());
        send(service, 11, client);
        send(service, 15, client);
        // After messages 11 and 15, the presenter is expected to have left setup-wizard mode.
        assertFalse(presenter().isSetupWizard);
    }

    static void send(Messenger to, int what, Messenger replyTo) throws Exception {
        // Each message carries the client Messenger as replyTo so the service can answer. Idling
        // the looper afterwards lets the service handle it before the next send.
        Message m = Message.obtain(null, what);
        m.replyTo = replyTo;
        to.send(m);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
