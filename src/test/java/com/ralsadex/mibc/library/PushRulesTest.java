/*
 * Each test calls one library entry point directly, usually over a table of cases. The entry
 * points are MessageFactory, NotificationHandler, PushInternalBroadcastReceiver, ConsentUtils or
 * an activity. Results are read back from shadows: the next started activity or service, scheduled
 * alarms, posted notifications or the default shared preferences. State is not reset between table
 * rows, so each row rewrites every preference it depends on, and alarms are told apart by request
 * code.
 */
package com.ralsadex.mibc.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.ralsadex.faext.ConsentUtils;
import com.ralsadex.faext.TransprentDialogActivity;
import com.ralsadex.mibc.library.view.DataConsumptionActivity;
import com.ralsadex.mibc.library.view.NotificationHandler;
import com.ralsadex.mibc.library.view.PushInternalBroadcastReceiver;
import com.ralsadex.mibc.library.view.WebActivity;
import com.ralsadex.mibc.library.view.entity.Message;
import com.ralsadex.mibc.library.view.entity.MessageFactory;
import com.ralsadex.mibc.library.view.entity.MessageV2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The rules the push jobs rest on: parsing, show times, routing, re-prompt schedule, report queueing. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Goes through MessageFactory, which picks the message class from protocolVersion.
     */
    private Message parse(JSONObject json) throws Exception {
        return MessageFactory.create(app, json);
    }

    @Test
    public void messagesAreReadByTheirProtocol() throws Exception {
        // Show times in the JSON are local wall time, and parsing subtracts the raw zone offset.
        long offset = TimeZone.getDefault().getRawOffset();
        Message v1 = parse(new JSONObject().put("id", 7).put("protocolVersion", 1).put("startShowTime", 5_000_000)
                .put("activity", "com.ralsadex.ota.SettingsActivity").put("activityExtras", "{\"k\":\"v\"}")
                .put("customData", new JSONObject().put("FotaType", "1")));
        assertFalse(v1 instanceof MessageV2);
        // A class name in the app's package yields a component, printed short with a leading dot;
        // the extras come from the JSON string.
        assertEquals("com.ralsadex.ota/.SettingsActivity", v1.startActivityIntent.getComponent().flattenToShortString());
        assertEquals("v", v1.startActivityIntent.getStringExtra("k"));
        assertEquals("1", v1.customData.get("FotaType"));
        // 5,000,000 local becomes 5,000,000 minus the offset; with an offset of +3,600,000 that is
        // 1,400,000.
        assertEquals(5_000_000 - offset, v1.startShowTime);
        // Without endShowTime the value is -1; action defaults to 1, and ring and clearable to
        // true.
        assertEquals(-1, v1.endShowTime);
        assertEquals(1, v1.action);
        assertTrue(v1.ring && v1.clearable);

        // Version 2 uses nested objects: action, className, categories and extras build the
        // activity intent, while service and broadcast carry only an action.
        Message v2 = parse(new JSONObject().put("id", 8).put("protocolVersion", 2).put("service", new JSONObject().put("action", "S"))
                .put("broadcast", new JSONObject().put("action", "B"))
                .put("activity", new JSONObject().put("action", "A").put("className", "com.ralsadex.ota.SettingsActivity")
                        .put("categories", new JSONArray().put("C")).put("extras", new JSONObject().put("k", "v"))));
        assertTrue(v2 instanceof MessageV2);
        assertEquals("A", v2.startActivityIntent.getAction());
        assertEquals("com.ralsadex.ota/.SettingsActivity", v2.startActivityIntent.getComponent().flattenToShortString());
        assertTrue(v2.startActivityIntent.hasCategory("C"));
        assertEquals("v", v2.startActivityIntent.getStringExtra("k"));
        assertTrue(v2.isStartService);
        assertEquals("S", v2.startServiceIntent);
        // As an intent extra the message goes through a Parcel: its service and broadcast stay.
        Parcel parcel = Parcel.obtain();
        v2.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Read back through Message.CREATOR, the base class's creator, from a parcel rewound to
        // position 0.
        Message back = Message.CREATOR.createFromParcel(parcel);
        assertTrue(back.isStartService && back.isStartBroadcast);
        assertEquals("S", back.startServiceIntent);
        assertEquals("B", back.startBroadcastIntent);

        // A message without protocolVersion, or with version 3, is rejected with
        // IllegalArgumentException.
        for (JSONObject bad : new JSONObject[] {new JSONObject().put("id", 9), new JSONObject().put("id", 9).put("protocolVersion", 3)}) {
            try {
                parse(bad);
                fail("parsed " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void messagesShowWithinTheirTimes() throws Exception {
        // Start and end times are built as local wall time (now plus hours plus the raw offset),
        // so after parsing they fall exactly that many hours from now.
        long now = System.currentTimeMillis(), offset = TimeZone.getDefault().getRawOffset(), hour = 3_600_000L;
        // start, end (hours from now; 0: none), shown now, alarms set (action@hours from now)
        Object[][] cases = {
                {0, 0, true, "[]"},
                {1, 0, false, "[SHOW@1]"},
                {-1, 0, true, "[]"},
                {-2, -1, false, "[]"},
                {-1, 1, true, "[DISMISS@1]"},
                {1, 2, false, "[SHOW@1, DISMISS@2]"},
        };
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (int i = 0; i < cases.length; i++) {
            Object[] c = cases[i];
            JSONObject json = new JSONObject().put("id", 100 + i).put("protocolVersion", 1).put("title", "M" + i);
            // A zero start or end leaves that field out of the JSON.
            if ((Integer) c[0] != 0) json.put("startShowTime", now + (Integer) c[0] * hour + offset);
            if ((Integer) c[1] != 0) json.put("endShowTime", now + (Integer) c[1] * hour + offset);
            // handleDelayedMessage either shows the message now or sets alarms. Case {1, 2} is not
            // shown and gets SHOW at 1 hour and DISMISS at 2, while {-2, -1} has ended and gets
            // nothing.
            new NotificationHandler().handleDelayedMessage(app, parse(json));
            assertEquals("case " + i, c[2], shadowOf(notifications).getNotification(100 + i) != null);
            List<String> set = new ArrayList<>();
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                // Alarms of earlier cases remain scheduled, so only those whose request code
                // equals this message's id count.
                if (shadowOf(a.operation).getRequestCode() != 100 + i) continue;
                // Each alarm is written as its action without the common prefix and its delay
                // rounded to whole hours.
                set.add(shadowOf(a.operation).getSavedIntent().getAction().replace("com.ralsadex.mibc.library.ACTION_TIME_", "")
                        + "@" + Math.round((a.triggerAtTime - now) / (double) hour));
            }
            assertEquals("case " + i, c[3], set.toString());
        }
    }

    @Test
    public void actionsRouteToTheirTargets() throws Exception {
        // Columns: action, nonWifiConfirm, on Wi-Fi, and the expected class name or action plus
        // data; null means nothing is started.
        Object[][] clicks = {
                {1, false, false, "com.ralsadex.ota.SettingsActivity"},
                {2, false, false, Intent.ACTION_VIEW + " http://example.com/a"},
                {2, true, false, DataConsumptionActivity.class.getName()},
                {2, true, true, Intent.ACTION_VIEW + " http://example.com/a"},
                {5, false, false, WebActivity.class.getName()},
                {3, false, false, null},
        };
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Object[] c : clicks) {
            // Wi-Fi or mobile is set per case because action 2 with nonWifiConfirm opens
            // DataConsumptionActivity only off Wi-Fi.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    (Boolean) c[2] ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            Message message = parse(new JSONObject().put("id", 1).put("protocolVersion", 1).put("action", c[0])
                    .put("nonWifiConfirm", c[1]).put("url", "example.com/a").put("activity", "com.ralsadex.ota.SettingsActivity"));
            // The click arrives as the ACTION_CLICK_FROM_NOTIFICATION broadcast with the message
            // in EXTRA_MESSAGE.
            new PushInternalBroadcastReceiver().onReceive(app, new Intent("ACTION_CLICK_FROM_NOTIFICATION").putExtra("EXTRA_MESSAGE", message));
            Intent started = shadowOf(app).getNextStartedActivity();
            // An explicit intent is named by its class, and an implicit one by its action and
            // data.
            String what = started == null ? null : started.getComponent() != null ? started.getComponent().getClassName()
                    : started.getAction() + " " + started.getData();
            assertEquals("action " + c[0], c[3], what);
        }

        // Received: action 0 goes to the app, 4 starts the service it names, 1 with Control=true is a control message.
        List<Intent> local = new ArrayList<>();
        // Collects local broadcasts for the two actions below, in arrival order.
        BroadcastReceiver collect = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("ACTION_MESSAGE");
        filter.addAction("ACTION_CONTROLNOTIFICATION");
        LocalBroadcastManager.getInstance(app).registerReceiver(collect, filter);
        NotificationHandler handler = new NotificationHandler();
        // Action 0 with customData FotaType 2 goes out as ACTION_MESSAGE with the custom data as
        // string extras.
        handler.handleMessage(app, parse(new JSONObject().put("id", 2).put("protocolVersion", 1).put("action", 0)
                .put("customData", new JSONObject().put("FotaType", "2"))));
        handler.handleMessage(app, parse(new JSONObject().put("id", 3).put("protocolVersion", 2).put("action", 4)
                .put("service", new JSONObject().put("action", "com.ralsadex.ota.service.FotaPushService"))));
        // A Control value of true in activityExtras turns action 1 into the
        // ACTION_CONTROLNOTIFICATION broadcast.
        handler.handleMessage(app, parse(new JSONObject().put("id", 4).put("protocolVersion", 1).put("action", 1)
                .put("activityExtras", new JSONObject().put("Control", "true"))));
        // Local broadcasts are delivered through the main looper, so it is idled before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ACTION_MESSAGE", local.get(0).getAction());
        assertEquals("2", local.get(0).getStringExtra("FotaType"));
        assertEquals("ACTION_CONTROLNOTIFICATION", local.get(1).getAction());
        assertEquals("com.ralsadex.ota.service.FotaPushService", shadowOf(app).getNextStartedService().getComponent().getClassName());
        // None of the three received messages posted a notification.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void dataConsumptionDialogIsShownOnceAfterARotation() throws Exception {
        // The dialog is added on first creation; after recreate, the restored fragment must not be
        // joined by a second one.
        ActivityController<DataConsumptionActivity> controller = Robolectric.buildActivity(DataConsumptionActivity.class,
                new Intent().putExtra("url", "http://example.com/a")).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void consentIsAskedAgainAfter14And30And90DaysThenNoMore() throws Exception {
        PushJobsTest.installSettings();
        long day = 86_400_000L;
        // refusals so far, days since the last prompt, collection on, asked
        Object[][] cases = {
                {-1, 0, false, true}, {0, 13, false, false}, {0, 14, false, true}, {1, 29, false, false},
                {1, 30, false, true}, {2, 89, false, false}, {2, 90, false, true}, {3, 400, false, false}, {-1, 0, true, false},
        };
        // The minimum gap grows with refusals: none at -1, 14 days at 0, 30 at 1 and 90 at 2. At 3
        // there is no prompt even after 400 days, and collection already on never prompts.
        for (Object[] c : cases) {
            prefs.edit().putBoolean("checkCollect", true).putBoolean("hawkeye_enable", (Boolean) c[2])
                    .putInt("KEY_REFUSE_TIMES", (Integer) c[0])
                    .putLong("KEY_LAST_TURN_OFF_TIME", System.currentTimeMillis() - (Integer) c[1] * day - 60_000).apply();
            ConsentUtils.checkCollectStatus(app);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(c[0] + "/" + c[1], c[3], started != null && TransprentDialogActivity.class.getName().equals(started.getComponent().getClassName()));
            // Each prompt adds one to KEY_REFUSE_TIMES before any answer: {1, 30} ends at 2, while
            // {1, 29} stays at 1.
            assertEquals((Integer) c[0] + ((Boolean) c[3] ? 1 : 0), prefs.getInt("KEY_REFUSE_TIMES", -9));
        }
        // Without the settings app the prompt opens in its own screen.
        shadowOf(app.getPackageManager()).removePackage("com.android.settings");
        // With the settings package removed and a fresh state, a prompt must still start
        // TransprentDialogActivity.
        prefs.edit().putBoolean("hawkeye_enable", false).putInt("KEY_REFUSE_TIMES", -1).apply();
        ConsentUtils.checkCollectStatus(app);
        assertEquals(TransprentDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reportsAreQueuedFrom23To2AndTheDailyOneWaitsADay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // now is taken once, so every case measures hours since the last report from the same
        // instant.
        long now = System.currentTimeMillis(), hour = 3_600_000L;
        // hour of day, report times setting, hours since the last report, queued
        Object[][] cases = {{23, -1, 0, true}, {0, -1, 0, true}, {1, -1, 0, true}, {2, -1, 0, false}, {22, -1, 0, false},
                {0, 0, 23, false}, {0, 0, 25, true}, {0, 1, 25, false}};
        try {
            for (Object[] c : cases) {
                // With the setting at -1, hours 23, 0 and 1 queue and hours 2 and 22 do not. With
                // setting 0 at midnight the last report must be old enough: 25 hours queues and 23
                // does not. Setting 1 blocks it even at 25.
                PushJobsTest.atHour((Integer) c[0]);
                // Each case empties the queue first, so a queued event can only come from this
                // call.
                prefs.edit().putString("KEY_ACTION_REPORT_CONTEXT", "").putInt("KEY_ACTION_REPORT_TIMES", (Integer) c[1])
                        .putLong("KEY_LAST_ACTION_REPORT_TIMES", now - (Integer) c[2] * hour).apply();
                ConsentUtils.checkActionTimes(app);
                assertEquals(c[0] + "h " + c[1] + "/" + c[2], c[3], prefs.getString("KEY_ACTION_REPORT_CONTEXT", "").contains("t_device_activity"));
            }
        } finally {
            // atHour changes the JVM-wide default zone, so the zone is put back even if a case
            // fails.
            TimeZone.setDefault(zone);
        }
    }
}
