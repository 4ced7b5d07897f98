/*
 * Drives the push library through the entry points Android itself uses: broadcasts, alarms, the
 * Firebase messaging and instance-id service wrappers, and notification intents. Each test starts
 * the server rule, triggers one entry point and then polls with await. It polls until the server
 * log, the stored preferences, the shadow notification and alarm managers or the started
 * activities show the expected effect. Helpers simulate a new process, a differently signed
 * settings app, a chosen local hour and message delivery; count matches literal request lines in
 * the server log.
 */
package com.ralsadex.mibc.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.app.AlertDialog;
import android.widget.TextView;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.ralsadex.faext.TransprentDialogActivity;
import com.ralsadex.mibc.library.fcmwrapper.FirebaseInstanceIdServiceWrapper;
import com.ralsadex.mibc.library.fcmwrapper.FirebaseMessagingServiceWrapper;
import com.ralsadex.mibc.library.internal.InitService;
import com.ralsadex.mibc.library.util.PushReporter;
import com.ralsadex.mibc.library.view.PushTimeChangeBroadcastReceiver;
import com.ralsadex.mibc.library.view.WebActivity;
import com.ralsadex.mibc.library.view.entity.Message;
import com.ralsadex.ota.InformedConsentActivity;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.service.FotaPushService;
import com.ralsadex.ota.testing.StubServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The push library's jobs, run as the system runs them, against the stand-in push server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushJobsTest {
    /**
     * Request lines as they appear in the server log; count searches for them literally, so each
     * occurrence is one request.
     */
    static final String REGISTER = "POST https://push.example/api/v1/push/registration/save";
    static final String CONFIG = "GET https://push.example/api/v1/app/config";
    static final String GATEWAY = "POST https://push-log.example/api/log";

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initFetchesOptionsAndRegistersTokenOncePerChangeAndOnLocaleAndRefresh() throws Exception {
        // At app start OtaApp ran TclPusher.init: the minute tick receiver and the 12-hour alarm are set.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof PushTimeChangeBroadcastReceiver));
        assertNotNull(alarm("com.ralsadex.mibc.library.log_active"));
        // newProcess clears what the start-up init left behind, so this init fetches options and
        // registers anew.
        server.start();
        newProcess();
        TclPusher.init(app);
        // Polled, since the registration arrives asynchronously; once it is logged, the options
        // from the config response can be loaded from storage.
        await(() -> count(REGISTER) == 1);
        assertEquals("100000000042", InitService.loadOptions(app).getGcmSenderId());
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString(TclPusher.FIREBASE_TOKEN, "");
        // The token posted must be the one stored under FIREBASE_TOKEN, matched as a JSON field in
        // the logged body.
        assertTrue(server.log().contains("\"token\":\"" + token + "\""));
        // The next start sends nothing new: the stored hash matches.
        newProcess();
        TclPusher.init(app);
        // A second logged config fetch shows this init ran, and the sleep then leaves time for a
        // registration that must not come.
        await(() -> count(CONFIG) == 2);
        Thread.sleep(1500);
        assertEquals(1, count(REGISTER));
        // A locale change (SupportOReceiver gets it once) and a token refresh register again.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_LOCALE_CHANGED)).size());
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        await(() -> count(REGISTER) == 2);
        // A token refresh arrives as the instance-id event started on the wrapper service.
        Robolectric.buildService(FirebaseInstanceIdServiceWrapper.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        await(() -> count(REGISTER) == 3);
    }

    @Test
    public void messagesShowByTypeAtTheirTimesAndAppMessagesReachTheApp() throws Exception {
        server.start();
        // Expected template per messageType: 1 uses BigTextStyle, 2 uses BigPictureStyle, and 0
        // and 3 use no style; protocolVersion alternates 1 and 2 so both versions are covered.
        String[] templates = {null, "BigTextStyle", "BigPictureStyle", null};
        for (int type = 0; type < 4; type++) {
            // Ids run from 200 to 203; only type 2 gets an image, given as a path on the push
            // host.
            deliver(new JSONObject().put("id", 200 + type).put("protocolVersion", 1 + type % 2).put("title", "T" + type)
                    .put("content", "Body " + type).put("messageType", type)
                    .put("imgUrl", type == 2 ? "/files/notes.png" : ""));
        }
        for (int type = 0; type < 4; type++) {
            Notification n = awaitNotification(200 + type);
            String template = n.extras.getString(Notification.EXTRA_TEMPLATE);
            // Without an expected style the template may be absent or any non-style one; with one,
            // it must end with that style's name. Only type 3 gets a full-screen intent.
            assertTrue(template, templates[type] == null ? template == null || !template.contains("Style") : template.endsWith(templates[type]));
            assertEquals(type == 3, n.fullScreenIntent != null);
        }
        // The fetched picture ends up in the notification's extras.
        assertNotNull(awaitNotification(202).extras.getParcelable(Notification.EXTRA_PICTURE));
        assertTrue(server.log().contains("GET https://push.example/files/notes.png  -> 200"));

        // A message for the app: FotaType 4 starts FotaPushService for the package.
        deliver(new JSONObject().put("id", 220).put("protocolVersion", 1).put("action", 0)
                .put("customData", new JSONObject().put("FotaType", "4").put("PackageName", "com.example.notes")));
        // Drains the started-service queue until FotaPushService shows up; an empty queue returns
        // false so await polls again.
        await(() -> {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (FotaPushService.class.getName().equals(started.getComponent().getClassName())) {
                    return "com.example.notes".equals(started.getStringExtra("PackageName"));
                }
            }
            return false;
        });
        // A message meant for the app posts no notification.
        assertNull(notification(220));

        // FotaType 3 wipes the app list and the settings.
        shadowOf(app).grantPermissions("android.permission.ACCESS_OTA_DATA");
        ContentValues row = new ContentValues();
        row.put("id", 101);
        row.put("apkPackName", "com.example.notes");
        app.getContentResolver().insert(Ota.App.CONTENT_URI, row);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("auto_update_apps", "2").commit();
        deliver(new JSONObject().put("id", 230).put("protocolVersion", 1).put("action", 0)
                .put("customData", new JSONObject().put("FotaType", "3")));
        // The removed preference marks the end of the wipe, after which the provider must be
        // empty.
        await(() -> !PreferenceManager.getDefaultSharedPreferences(app).contains("auto_update_apps"));
        try (Cursor c = app.getContentResolver().query(Ota.App.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void tapOpensThePageAndShowAndClickAreReported() throws Exception {
        server.start();
        // Action 5 with a url; the notification's content intent is then sent as a tap would send
        // it.
        deliver(new JSONObject().put("id", 301).put("protocolVersion", 2).put("title", "News").put("action", 5)
                .put("url", "https://push.example/news"));
        awaitNotification(301).contentIntent.send();
        // Idling the main looper delivers the intent, so the started activity is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://push.example/news", page.getStringExtra("url"));
        // Results 30, 40 and 50 must each appear as a message_result event in a logged body.
        for (String result : new String[] {"30", "40", "50"}) {
            await(() -> server.log().contains("{\"name\":\"message_result\",\"value\":\"" + result + "\"}"));
        }
        for (String type : new String[] {"receive", "show", "click"}) {
            // Each log save request line must be followed on the next log line by a body with the
            // given type: receive, show and click.
            await(() -> Pattern.compile("POST https://push.example/api/v1/log/save .*\\n.*\"type\":\"" + type + "\"")
                    .matcher(server.log()).find());
        }
    }

    @Test
    public void consentDialogOnDateChangeStoresTheAnswerAndLinksToInformedConsent() throws Exception {
        // With the differently signed settings app installed and checkCollect set, a date change
        // starts the dialog host activity.
        installSettings();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkCollect", true).apply();
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent host = shadowOf(app).getNextStartedActivity();
        assertEquals(TransprentDialogActivity.class.getName(), host.getComponent().getClassName());
        // Building the host activity with that intent shows the AlertDialog, which the shadow
        // records as the latest one.
        Robolectric.buildActivity(TransprentDialogActivity.class, host).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting turns collection on and resets the refusal count to 0.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("hawkeye_enable", false));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("KEY_REFUSE_TIMES", -1));

        // A second host shows a new dialog; the last clickable link in its message opens
        // InformedConsentActivity and closes the dialog.
        Robolectric.buildActivity(TransprentDialogActivity.class, host).setup();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Spanned text = (Spanned) ((TextView) dialog.findViewById(android.R.id.message)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        links[links.length - 1].onClick(dialog.findViewById(android.R.id.message));
        assertEquals(InformedConsentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void offlineQueueIsSentInTheDayHoursAndTheActiveAlarmChains() throws Exception {
        server.start();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // An empty queue, report times at 0 and a last report two days back make the daily event
        // due.
        prefs.edit().putString("KEY_ACTION_REPORT_CONTEXT", "").putInt("KEY_ACTION_REPORT_TIMES", 0)
                .putLong("KEY_LAST_ACTION_REPORT_TIMES", System.currentTimeMillis() - 2 * 86_400_000L).apply();
        // The default zone is JVM-wide, so it is restored in finally for the other tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            // At local midnight the tick only queues the event in KEY_ACTION_REPORT_CONTEXT; the
            // gateway count is noted afterwards.
            atHour(0);
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            await(() -> prefs.getString("KEY_ACTION_REPORT_CONTEXT", "").contains("t_device_activity"));
            int sent = count(GATEWAY);
            // At noon the next tick sends the queue as one gateway post and empties it.
            atHour(12);
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            // The default of x makes a missing key fail the check, so the queue must be present
            // and empty.
            await(() -> count(GATEWAY) == sent + 1 && prefs.getString("KEY_ACTION_REPORT_CONTEXT", "x").isEmpty());
            assertTrue(server.log().contains("\"eventname\":\"t_device_activity\""));
        } finally {
            TimeZone.setDefault(zone);
        }
        ShadowAlarmManager.ScheduledAlarm active = alarm("com.ralsadex.mibc.library.log_active");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the active-log alarm must schedule the next one about 12 hours from now, within 5
        // seconds.
        alarms.fireAlarm(active);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm next = alarm("com.ralsadex.mibc.library.log_active");
        assertNotNull(next);
        assertEquals(System.currentTimeMillis() + 12 * 3_600_000L, next.triggerAtTime, 5_000);
    }

    @Test
    public void messageReportSendsTheSubscriberIdAsImsiAndNoLogShowsIt() throws Exception {
        server.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the phone-state permission granted and a subscriber id set, a report for an empty
        // message must carry that id as imsi.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("001010123456789");
        PushReporter.reportPushMessage(app, new Message(), "40");
        await(() -> server.log().contains("\"imsi\":\"001010123456789\""));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> item.msg.contains("001010123456789")));
    }

    // ---- helpers

    /** As after a restart of the app's process a day later: nothing of the last options sync in memory. */
    private void newProcess() {
        // Unregistering lets the next init register a single receiver, which the first test
        // counts.
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_LOCALE_CHANGED))) {
            app.unregisterReceiver(r); // the last process's SupportOReceiver
        }
        // Resets the in-memory sync state and the stored sync times so the next init syncs again.
        FirebaseOptionsSync sync = FirebaseOptionsSync.getInstance();
        sync.syncing = false;
        sync.lastSyncTime = 0;
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("firebase_options_sync_times").commit();
    }

    /** The device: this app and the settings app, signed with different keys (so the dialog activity is used). */
    static void installSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two different certificates from the JDK's default trust store, read without a password,
        // give the two packages distinct signatures.
        KeyStore keys = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"), (char[]) null);
        List<String> aliases = Collections.list(keys.aliases());
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.android.settings";
        settings.signatures = new Signature[] {new Signature(keys.getCertificate(aliases.get(0)).getEncoded())};
        shadowOf(app.getPackageManager()).installPackage(settings);
        // The app's own signatures are replaced in place on its mutable package info.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(keys.getCertificate(aliases.get(1)).getEncoded())};
    }

    static void atHour(int hour) {
        // Current UTC hour of day, for example 15.
        int utc = (int) (System.currentTimeMillis() / 3_600_000L % 24);
        // Offset that puts local time at the wanted hour, kept within -12 to +11. For hour 0 at
        // UTC 15, (-15 + 36) % 24 - 12 = 9, and 15 + 9 wraps to 0.
        int offset = ((hour - utc) % 24 + 36) % 24 - 12;
        // Formats as, for example, GMT+09:00 or GMT-05:00; only the hour changes, and the minutes
        // stay as in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private void deliver(JSONObject message) {
        // The message JSON travels as the data extra of a messaging event, the way the wrapper
        // service receives it.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("data", message.toString());
        Robolectric.buildService(FirebaseMessagingServiceWrapper.class, intent).create().startCommand(0, 1);
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private Notification awaitNotification(int id) throws Exception {
        await(() -> notification(id) != null);
        return notification(id);
    }

    /**
     * Returns the last scheduled alarm whose pending intent carries the action, or null; alarms
     * without an operation are skipped.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction())) found = a;
        }
        return found;
    }

    private int count(String what) throws Exception {
        // Pattern.quote makes the request line match literally, so its dots and slashes need no
        // escaping.
        Matcher m = Pattern.compile(Pattern.quote(what)).matcher(server.log());
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    /**
     * Polls every 100 ms, idling the main looper before each sleep so posted work runs, and fails
     * after 15 seconds.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
