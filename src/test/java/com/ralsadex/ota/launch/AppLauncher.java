/*
 * Drives the app step by step from text commands and prints what a user would see after each one.
 * run seeds the package manager, permissions, system properties, battery and external storage, and
 * collects the steps. It then calls step for each line, followed by settle and report. settle
 * advances the main looper and calls reconcile, which turns the app's queued activity and service
 * starts and stops into live Robolectric controllers, completes installs and removals, and fires
 * due alarms. The activities list is the back stack, with the top at the end, and services holds
 * one running instance per class. The *Shown counters let report and reconcile print each new
 * entry of a growing list only once.
 */
package com.ralsadex.ota.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IMessenger;
import android.os.Message;
import android.os.Messenger;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.ota.SystemUpdatesActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.shadows.ShadowInstallSession;
import stubs.shadows.ShadowRecoverySystem;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowSystem;

import com.ralsadex.ota.provider.Ota;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app the way a phone would, following steps from -Dsteps=FILE or -Dstep="a;b;c".
 * Robolectric creates OtaApp from the manifest; this class plays the rest of the host: it starts
 * the activities and services the app asks for, runs jobs and due alarms, and plays the user's
 * hands. Not part of the default test run (its name matches no surefire include).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppLauncher {
    /**
     * Used both to keep activity and service resolution inside the app and as the prefix tried for
     * bare class names.
     */
    private static final String PKG = "com.ralsadex.ota";
    private Application app;
    /**
     * The back stack: launch appends, reconcileFinished removes finishing entries, and the last
     * element is the resumed top activity.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * At most one controller per service class, as the system keeps one instance; a later start
     * reuses it and only delivers another command.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * startId grows with every delivered start command; the other counters mark how many entries
     * of each growing list were already printed.
     */
    private int startId, logsShown, toastsShown, recoveryShown, removedShown;
    /**
     * Written by the Messenger callback in bind and printed and cleared by reconcile; both sides
     * lock the list itself.
     */
    private final List<Integer> replies = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // -Dinstalled=pkg:versionCode,...: user apps on the phone before the app starts.
        for (String p : System.getProperty("installed", "").split(",")) {
            // Splitting an empty property yields one empty element, which is skipped.
            if (p.isEmpty()) continue;
            // For example "com.x:5" becomes package com.x at version 5, while "com.y" gets version
            // 1.
            String[] nv = p.split(":");
            PackageInfo info = new PackageInfo();
            info.packageName = nv[0];
            info.setLongVersionCode(nv.length > 1 ? Long.parseLong(nv[1]) : 1);
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = nv[0];
            // Installed through the system context before getApplication below; with lazy
            // application loading the app is created there, so it already sees these packages.
            shadowOf(((Context) ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext()).getPackageManager()).installPackage(info);
        }
        app = RuntimeEnvironment.getApplication();
        // Exceptions on background threads are printed to stdout, so they appear in line with the
        // step log.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            System.out.println("!! uncaught in " + t.getName() + ": " + e);
            e.printStackTrace(System.out);
        });
        // The system grants an app the permissions its manifest asks for (same-signature system app).
        String[] wanted = app.getPackageManager().getPackageInfo(PKG, PackageManager.GET_PERMISSIONS).requestedPermissions;
        // requestedPermissions is null when the manifest requests none.
        if (wanted != null) shadowOf(app).grantPermissions(wanted);
        // The phone's firmware version (-Dfirmware.version), battery and storage volume.
        ShadowSystemProperties.override("ro.def.ota.ver", System.getProperty("firmware.version", "1.0.0"));
        ShadowSystemProperties.override("ro.tct.curef", System.getProperty("firmware.ref", "DEMO-1"));
        // Sent sticky so the app can read the level later by registering for the action; with the
        // default 80 and scale 100 the battery is at 80 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", Integer.getInteger("battery", 80)).putExtra("scale", 100));
        File sdcard = ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(sdcard, Environment.MEDIA_MOUNTED);
        List<String> steps = new ArrayList<>();
        String file = System.getProperty("steps");
        // File steps come first and inline steps are appended after them; with neither, the run
        // only starts the launcher activity.
        if (file != null && !file.isEmpty()) steps.addAll(Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8));
        String inline = System.getProperty("step");
        if (inline != null && !inline.isEmpty()) steps.addAll(Arrays.asList(inline.split(";")));
        if (steps.isEmpty()) steps.add("start");
        System.out.println("== app " + app.getClass().getName() + " created");
        // One second of settling lets startup work finish before the first screen is printed.
        settle(1);
        report();
        for (String line : steps) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("\n== " + line);
            try {
                // A failing step is printed and the run moves on, still settling and reporting
                // afterwards.
                step(line);
            } catch (Throwable e) {
                System.out.println("!! step failed: " + e);
                e.printStackTrace(System.out);
            }
            settle(1);
            report();
        }
    }

    private void step(String line) throws Exception {
        // Splits off only the command, so "tap Check now" gives cmd "tap" and rest "Check now".
        String[] w = line.split("\\s+", 2);
        String cmd = w[0], rest = w.length > 1 ? w[1].trim() : "";
        List<String> args = new ArrayList<>(Arrays.asList(rest.isEmpty() ? new String[0] : rest.split("\\s+")));
        switch (cmd) {
            case "start": {
                Intent intent;
                // With no class name, or only key=value extras, the launcher entry point is
                // opened; otherwise the first arg names the activity and an optional second arg is
                // its action.
                if (args.isEmpty() || args.get(0).contains("=")) {
                    intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            .setClass(app, SystemUpdatesActivity.class);
                } else {
                    String name = args.remove(0);
                    Class<?> cls = loadOrNull(name);
                    // When the class cannot be loaded, the name is still used, prefixed with the
                    // package if bare, so package manager resolution can decide.
                    intent = new Intent().setClassName(app, cls != null ? cls.getName() : className(name));
                    if (!args.isEmpty() && !args.get(0).contains("=")) intent.setAction(args.remove(0));
                }
                launch(extras(intent, args));
                break;
            }
            // tap gets the whole rest, so texts containing spaces are matched whole.
            case "tap": tap(find(rest), rest); break;
            case "type": {
                View v = find(args.get(0));
                v.requestFocus();
                ((EditText) v).setText(rest.substring(args.get(0).length()).trim());
                break;
            }
            case "menu": menu(rest); break;
            case "back": {
                View root = topRoot();
                // A key down followed by an up, as one press arrives.
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
            case "broadcast": {
                // List.remove(Object) drops the word "ordered" wherever it appears and reports
                // whether it was there.
                boolean ordered = args.remove("ordered");
                String target = args.remove(0);
                Class<?> cls = loadOrNull(target);
                // A name that loads as a receiver class gets an explicit intent; anything else is
                // used as an action string.
                Intent intent = cls != null && BroadcastReceiver.class.isAssignableFrom(cls)
                        ? new Intent(app, cls) : new Intent(target);
                if (ordered) app.sendOrderedBroadcast(extras(intent, args), null);
                else app.sendBroadcast(extras(intent, args));
                break;
            }
            case "service": {
                String target = args.remove(0);
                Class<?> cls = loadOrNull(target);
                // An unknown class name is treated as an action restricted to this package, so
                // only the app's own services can take it.
                Intent intent = cls != null ? new Intent(app, cls) : new Intent(target).setPackage(PKG);
                if (cls != null && !args.isEmpty() && !args.get(0).contains("=")) intent.setAction(args.remove(0));
                app.startService(extras(intent, args));
                break;
            }
            case "bind": bind(args); break;
            case "query": query(args.remove(0), String.join(" ", args)); break;
            case "job": runJob(Integer.parseInt(rest)); break;
            case "push": push(new File(rest)); break;
            case "notification": notification(args); break;
            case "wait": settle(Double.parseDouble(rest)); break;
            case "pull": pull(topRoot()); break;
            case "shot": shot(rest); break;
            default: System.out.println("!! unknown step " + cmd);
        }
    }

    // ---- the host: activities, services, jobs, alarms

    private void launch(Intent intent) throws Exception {
        // A null class means the intent resolves outside the app, so nothing is created.
        Class<? extends Activity> cls = activityClass(intent);
        if (cls == null) {
            System.out.println("-> started outside the app: " + intent);
            return;
        }
        // For CLEAR_TOP or SINGLE_TOP the stack is searched from the top for an instance of the
        // same class.
        if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i).get().getClass() != cls) continue;
                boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
                // SINGLE_TOP alone reuses only the top instance. With stack [A, B] and A
                // SINGLE_TOP the loop breaks and a new A is pushed, while A with CLEAR_TOP
                // finishes B and A gets the intent.
                if (i != activities.size() - 1 && !clearTop) break;
                while (activities.size() > i + 1) activities.get(activities.size() - 1).get().finish();
                reconcileFinished();
                System.out.println("-> new intent to " + cls.getSimpleName());
                // Delivered to the existing instance with the pause, new intent, resume order the
                // system uses.
                activities.get(i).pause().newIntent(intent).resume();
                return;
            }
        }
        // The old top is paused and stopped before the new activity is created, as happens when
        // one activity covers another.
        if (!activities.isEmpty()) activities.get(activities.size() - 1).pause().stop();
        System.out.println("-> opens " + cls.getSimpleName());
        activities.add(Robolectric.buildActivity(cls, intent).setup());
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        String name = null;
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        if (ri != null && ri.activityInfo != null && PKG.equals(ri.activityInfo.packageName)) {
            ActivityInfo ai = ri.activityInfo;
            name = ai.targetActivity != null ? ai.targetActivity : ai.name;
        } else if (intent.getComponent() != null && PKG.equals(intent.getComponent().getPackageName())) {
            name = intent.getComponent().getClassName();
        }
        Class<?> cls = name == null ? null : loadOrNull(name);
        return cls != null && Activity.class.isAssignableFrom(cls) ? (Class<? extends Activity>) cls : null;
    }

    /**
     * Only the top activity is resumed, so only it is paused before being stopped and destroyed.
     * When the top was removed, the new top is restarted and resumed.
     */
    private void reconcileFinished() throws Exception {
        boolean changed = false;
        for (Iterator<ActivityController<? extends Activity>> it = activities.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c.get().isFinishing()) {
                boolean top = c == activities.get(activities.size() - 1);
                if (top) c.pause();
                c.stop().destroy();
                // Dialogs and popups the activity left open would otherwise stay among the root
                // views and be picked by topRoot.
                closeWindowsOf(c.get());
                it.remove();
                changed |= top;
                System.out.println("-> closed " + c.get().getClass().getSimpleName());
            }
        }
        if (changed && !activities.isEmpty()) activities.get(activities.size() - 1).restart().resume();
    }

    @SuppressWarnings("unchecked")
    private void reconcile() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) launch(intent);
        while (ShadowInstallSession.pending() > 0) installCommitted();
        shadowOf(app.getPackageManager()).doPendingUninstallCallbacks();
        // The deleted list only grows, so removedShown skips packages already announced and each
        // gets one PACKAGE_REMOVED broadcast.
        List<String> removed = new ArrayList<>(shadowOf(app.getPackageManager()).getDeletedPackages());
        for (; removedShown < removed.size(); removedShown++) {
            System.out.println("-> installer: removes " + removed.get(removedShown));
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + removed.get(removedShown))));
        }
        synchronized (replies) {
            for (int what : replies) System.out.println("-> reply what=" + what);
            replies.clear();
        }
        List<File> recovery = ShadowRecoverySystem.installed();
        for (; recoveryShown < recovery.size(); recoveryShown++) {
            System.out.println("-> recovery: installs " + recovery.get(recoveryShown) + " (the phone would reboot now)");
        }
        reconcileFinished();
        // Stops are handled before starts, so a service stopped and started again since the last
        // pass is destroyed and then created fresh.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            Class<?> cls = serviceClass(intent);
            ServiceController<? extends Service> c = services.remove(cls);
            if (c != null) c.destroy();
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> cls = serviceClass(intent);
            if (cls == null) { System.out.println("!! no service for " + intent); continue; }
            ServiceController<? extends Service> c = services.get(cls);
            if (c == null) {
                System.out.println("-> service " + cls.getSimpleName() + " " + (intent.getAction() == null ? "" : intent.getAction()));
                c = Robolectric.buildService((Class<Service>) cls, intent).create();
                services.put(cls, c);
            }
            // Each delivered start gets a new, increasing start id, as the system gives.
            c.withIntent(intent).startCommand(0, ++startId);
        }
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> c = it.next();
            // A service that called stopSelf is destroyed and dropped, so a later start creates a
            // new instance.
            if (shadowOf(c.get()).isStoppedBySelf()) { c.destroy(); it.remove(); }
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Iterates a copy, since firing can change the scheduled list. RTC types are compared with
        // wall-clock time and the others with elapsed realtime; an alarm fires once its trigger
        // time is at or before now.
        for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(alarms.getScheduledAlarms())) {
            boolean rtc = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
            long now = rtc ? ShadowSystem.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (a.triggerAtTime <= now) alarms.fireAlarm(a);
        }
    }

    private Class<?> serviceClass(Intent intent) {
        // An explicit component wins; otherwise the intent is resolved, and null means nothing in
        // the package manager takes it.
        if (intent.getComponent() != null) return loadOrNull(intent.getComponent().getClassName());
        ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
        return ri == null ? null : loadOrNull(ri.serviceInfo.name);
    }

    /** Runs the main looper and lets background threads work for the given seconds. */
    private void settle(double seconds) throws Exception {
        // The do-while makes at least one pass even for zero seconds. Each pass advances the main
        // looper 100 ms, reconciles, runs what that posted, draws the top window, then sleeps 50
        // ms of real time for background threads.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            reconcile();
            shadowOf(Looper.getMainLooper()).idle();
            if (!activities.isEmpty()) draw(topRoot());
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * The phone's installer: installs the package of a committed session (the one the app's list
     * marks installing, 199), answers the session and announces the package as the system does.
     */
    private void installCommitted() throws Exception {
        String pkg = null;
        long version = 0;
        // Takes the first row whose status is 199; with none, pkg stays null and version 0.
        try (Cursor c = app.getContentResolver().query(Ota.App.CONTENT_URI, null, Ota.App.UPDATE_STATUS + "=199", null, null)) {
            if (c != null && c.moveToFirst()) {
                pkg = c.getString(c.getColumnIndexOrThrow(Ota.App.PACKAGE_NAME));
                version = c.getLong(c.getColumnIndexOrThrow(Ota.App.VERSION_CODE));
            }
        }
        System.out.println("-> installer: installs " + pkg);
        // The session is answered first, and only then is the package installed and announced,
        // matching the order an app sees from a real install.
        ShadowInstallSession.answer(PackageInstaller.STATUS_SUCCESS, pkg);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.setLongVersionCode(version);
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    /** Pulls down the first pull-to-refresh list on screen, as a finger would. */
    private static boolean pull(View v) throws Exception {
        // Depth-first, the first shown SwipeRefreshLayout is used. setRefreshing does not notify
        // the listener, so the private listener is read by reflection and called directly.
        if (v instanceof SwipeRefreshLayout && v.isShown()) {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout) v).setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(v)).onRefresh();
            System.out.println("-> pulled to refresh");
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (pull(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }

    private void runJob(int id) throws Exception {
        // Only a job that is still pending can run; its service class comes from the JobInfo the
        // app scheduled.
        JobInfo info = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(id);
        if (info == null) { System.out.println("!! no job " + id); return; }
        @SuppressWarnings("unchecked")
        Class<? extends JobService> cls = (Class<? extends JobService>) Class.forName(info.getService().getClassName());
        JobService service = Robolectric.setupService(cls);
        Constructor<?> k = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            // The last declared constructor with more than one parameter is kept.
            if (c.getParameterCount() > 1) k = c; // the system's, not the Parcel one
        }
        Object[] values = new Object[k.getParameterCount()];
        Class<?>[] types = k.getParameterTypes();
        for (int i = 0; i < values.length; i++) {
            // Every parameter gets its type's default, 0, false, 0L or null, before the id and
            // extras are set from the JobInfo by field.
            values[i] = types[i] == int.class ? 0 : types[i] == boolean.class ? false : types[i] == long.class ? 0L : null;
        }
        k.setAccessible(true);
        JobParameters params = (JobParameters) k.newInstance(values);
        set(params, "jobId", id);
        set(params, "extras", info.getExtras());
        // Prints onStartJob's return value; true means the job is still working in the background.
        System.out.println("-> " + cls.getSimpleName() + ".onStartJob = " + service.onStartJob(params));
    }

    /** Binds the service as the setup wizard does and sends each WHAT, replies to the launcher's Messenger. */
    @SuppressWarnings("unchecked")
    private void bind(List<String> args) throws Exception {
        // Reuses a running instance of the service or creates one and keeps it, so a later start
        // or stop reaches the same object.
        Class<Service> cls = (Class<Service>) loadOrNull(args.remove(0));
        Intent intent = new Intent(app, cls);
        ServiceController<? extends Service> c = services.get(cls);
        if (c == null) services.put(cls, c = Robolectric.buildService(cls, intent).create());
        Messenger service = new Messenger(c.get().onBind(intent));
        // The wizard lives in another process: each reply reaches it as its own copy.
        Messenger client = new Messenger(new IMessenger.Stub() {
            @Override
            public void send(Message msg) {
                synchronized (replies) {
                    // Only the what code is kept, and reconcile prints it on its next pass.
                    replies.add(msg.what);
                }
            }
        });
        // Each code is sent with the client as replyTo, and 0.2 s of settling lets the service
        // answer before the next one is sent.
        for (String what : args) {
            Message m = Message.obtain(null, Integer.parseInt(what));
            m.replyTo = client;
            service.send(m);
            settle(0.2);
        }
    }

    /** Reads the provider as another app holding ACCESS_OTA_DATA would, and prints the rows. */
    private void query(String uri, String selection) {
        // Providers that are not exported are refused, since another app could not reach them; the
        // read permission is printed as the one assumed held.
        ProviderInfo provider = app.getPackageManager().resolveContentProvider(Uri.parse(uri).getAuthority(), 0);
        if (provider == null || !provider.exported) { System.out.println("!! no exported provider for " + uri); return; }
        System.out.println("-> as an app holding " + provider.readPermission);
        try (Cursor c = app.getContentResolver().query(Uri.parse(uri), null, selection.isEmpty() ? null : selection, null, null)) {
            if (c == null) { System.out.println("-> no rows"); return; }
            System.out.println("-> " + c.getCount() + " rows " + String.join(" | ", c.getColumnNames()));
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder("  row");
                // Every column is read with getString, so each value prints as text.
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? " " : " | ").append(c.getString(i));
                System.out.println(row);
            }
        }
    }

    private void push(File file) throws Exception {
        // Keys of the top-level object and of its "data" object are flattened into one bundle of
        // strings. For example {"from":"x","data":{"type":"1"}} gives from=x and type=1; nested
        // values become their JSON text.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        Bundle bundle = new Bundle();
        JSONObject data = json.optJSONObject("data");
        for (JSONObject o : data != null ? new JSONObject[] {json, data} : new JSONObject[] {json}) {
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // The "data" key itself is skipped only when it is an object; a non-object "data"
                // is kept as a string.
                if (o == json && data != null && key.equals("data")) continue;
                bundle.putString(key, String.valueOf(o.get(key)));
            }
        }
        // As the push service hands a message to the app: its messaging service is started with it.
        app.startService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(PKG).putExtras(bundle));
    }

    private void notification(List<String> args) throws Exception {
        // The first arg is matched against the title plus text, and any remaining args are joined
        // into an action title. For example "notification Update Install now" matches "Update" and
        // presses "Install now".
        String text = args.get(0), action = args.size() > 1 ? String.join(" ", args.subList(1, args.size())) : null;
        for (StatusBarNotification sbn : notificationManager().getActiveNotifications()) {
            Notification n = sbn.getNotification();
            if (!(title(n) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) continue;
            // With no action, the notification body is tapped by sending its content intent.
            if (action == null) { n.contentIntent.send(); return; }
            for (Notification.Action a : n.actions == null ? new Notification.Action[0] : n.actions) {
                if (action.contentEquals(a.title)) { a.actionIntent.send(); return; }
            }
        }
        System.out.println("!! no notification " + args);
    }

    // ---- the user's hands and eyes

    /** The top window's root view: a dialog, sheet or popup of the top activity, else its own window. */
    private View topRoot() throws Exception {
        // Root views are scanned newest first, skipping hidden or detached ones and activity
        // windows. The first view owned by the top activity or by no activity is returned, and the
        // top activity's decor view is the fallback.
        Activity top = activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
        List<View> views = rootViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i);
            if (v.getVisibility() != View.VISIBLE || !v.isAttachedToWindow() || isActivityWindow(v)) continue;
            Activity owner = owner(v.getContext());
            if (owner == null || owner == top) return v;
        }
        if (top == null) throw new IllegalStateException("no window");
        return top.getWindow().getDecorView();
    }

    @SuppressWarnings("unchecked")
    private static List<View> rootViews() throws Exception {
        // Reads the window manager's private list of root views, in the order they were added, and
        // copies it so later removals don't disturb callers.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field f = global.getClass().getDeclaredField("mViews");
        f.setAccessible(true);
        return new ArrayList<>((List<View>) f.get(global));
    }

    private boolean isActivityWindow(View v) {
        for (ActivityController<? extends Activity> c : activities) if (c.get().getWindow().peekDecorView() == v) return true;
        return false;
    }

    private static Activity owner(Context c) {
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** As the system does when an activity is destroyed: the windows it leaked go away. */
    private static void closeWindowsOf(Activity a) throws Exception {
        // Every root view owned by the activity except its own decor view is removed.
        for (View v : rootViews()) {
            if (owner(v.getContext()) == a && v != a.getWindow().peekDecorView()) {
                a.getWindowManager().removeViewImmediate(v);
            }
        }
    }

    private View find(String what) throws Exception {
        View root = topRoot();
        // "id/name" is looked up among the app's ids, then among the platform's. Any other text
        // matches a visible TextView, exact trimmed text first and then substring, so "Check"
        // finds "Check now" only when no view reads exactly "Check".
        if (what.startsWith("id/")) {
            String name = what.substring(3);
            int id = app.getResources().getIdentifier(name, "id", PKG);
            if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
            View v = id == 0 ? null : root.findViewById(id);
            if (v == null) throw new IllegalArgumentException("no view " + what);
            return v;
        }
        List<TextView> texts = new ArrayList<>();
        collect(root, texts);
        for (TextView t : texts) if (t.getText().toString().trim().equals(what)) return t;
        for (TextView t : texts) if (t.getText().toString().contains(what)) return t;
        throw new IllegalArgumentException("no text '" + what + "' on screen");
    }

    private void tap(View v, String what) {
        // When the text holds a clickable span over the first occurrence of what, such as a link
        // inside a sentence, that span is clicked instead of the whole view.
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
            Spanned s = (Spanned) ((TextView) v).getText();
            int at = s.toString().indexOf(what);
            ClickableSpan[] spans = at < 0 ? new ClickableSpan[0] : s.getSpans(at, at + what.length(), ClickableSpan.class);
            if (spans.length > 0) { spans[0].onClick(v); return; }
        }
        View child = v;
        // Walks up from the view: the first clickable ancestor gets the click, and a parent
        // AdapterView gets an item click at the child's position. At the root, the view itself is
        // clicked.
        for (ViewParent p = v.getParent(); ; child = (View) p, p = p.getParent()) {
            if (child.isClickable() || child.hasOnClickListeners()) { child.performClick(); return; }
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(child);
                list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (!(p instanceof View)) break;
        }
        v.performClick();
    }

    private void menu(String what) {
        // The top activity's toolbar menu is tried first and its options menu second; items match
        // by title or by "id/" plus entry name.
        Activity a = activities.get(activities.size() - 1).get();
        Menu menu = null;
        android.support.v7.widget.Toolbar tb = toolbar(a.getWindow().getDecorView());
        if (tb != null) menu = tb.getMenu();
        if (menu == null || menu.size() == 0) menu = shadowOf(a).getOptionsMenu();
        if (menu == null) { System.out.println("!! no options menu"); return; }
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            String name = item.getItemId() == 0 ? "" : app.getResources().getResourceEntryName(item.getItemId());
            seen.append(" [").append(item.getTitle()).append(" id/").append(name).append(']');
            if (what.equals(String.valueOf(item.getTitle())) || what.equals("id/" + name)) {
                a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return;
            }
        }
        // When nothing matches, the visible items are printed so the right title or id can be
        // chosen.
        System.out.println("menu:" + seen);
    }

    private Bitmap frame;

    private Bitmap draw(View root) {
        // Sizes are clamped to at least 1, since a bitmap cannot be created with zero size; the
        // frame is reused while the size stays the same and cleared to transparent each time.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        if (frame == null || frame.getWidth() != w || frame.getHeight() != h) frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0);
        root.draw(new Canvas(frame));
        return frame;
    }

    private static android.support.v7.widget.Toolbar toolbar(View v) {
        // Depth-first search for the first support Toolbar in the view tree.
        if (v instanceof android.support.v7.widget.Toolbar) return (android.support.v7.widget.Toolbar) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.support.v7.widget.Toolbar t = toolbar(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    private void shot(String name) throws Exception {
        View root = topRoot();
        int w = root.getWidth(), h = root.getHeight();
        Bitmap bitmap = draw(root);
        // Saved as name.png under shots.dir, or target/shots when the property is unset; missing
        // parent directories are created.
        File out = new File(System.getProperty("shots.dir", "target/shots"), name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("-> saved " + out + " (" + w + "x" + h + ")");
    }

    /** Visible texts: on screen, not hidden, not clipped away (e.g. other ViewPager pages). */
    private void collect(View v, List<TextView> out) {
        // getGlobalVisibleRect is false for a view clipped entirely away, so such views and their
        // children are skipped.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private void report() throws Exception {
        if (activities.isEmpty()) System.out.println("(no window)");
        else {
            View root = topRoot();
            Activity top = activities.get(activities.size() - 1).get();
            // When the top window is not the activity's own, such as a dialog, its class is named
            // next to the activity.
            boolean own = top.getWindow().peekDecorView() == root;
            System.out.println("screen: " + top.getClass().getSimpleName() + (own ? "" : " + window " + root.getClass().getSimpleName()));
            List<TextView> texts = new ArrayList<>();
            collect(root, texts);
            for (TextView t : texts) {
                String s = t.getText().toString().trim().replace('\n', ' ');
                // Checkable views are shown with [x] or [ ] in front of their text.
                if (t instanceof Checkable) s = (((Checkable) t).isChecked() ? "[x] " : "[ ] ") + s;
                if (!s.isEmpty()) System.out.println("  | " + s);
            }
        }
        for (StatusBarNotification sbn : notificationManager().getActiveNotifications()) {
            Notification n = sbn.getNotification();
            StringBuilder line = new StringBuilder("  notification " + sbn.getId() + ": " + title(n)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            int max = n.extras.getInt(Notification.EXTRA_PROGRESS_MAX);
            // Progress prints as done/max, for example (30/100), only when a maximum is set.
            if (max > 0) line.append(" (").append(n.extras.getInt(Notification.EXTRA_PROGRESS)).append('/').append(max).append(')');
            for (Notification.Action a : n.actions == null ? new Notification.Action[0] : n.actions) line.append(" [").append(a.title).append(']');
            System.out.println(line);
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            System.out.println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // New log entries are printed only at warning level and above; logsShown still moves past
        // the rest.
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem l = logs.get(logsShown);
            if (l.type >= android.util.Log.WARN) System.out.println("  log " + l.tag + ": " + l.msg + (l.throwable == null ? "" : " " + l.throwable));
        }
    }

    // ---- small helpers

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static CharSequence title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE);
    }

    /** key=value extras: String, or typed key:i=1, key:l=1, key:b=true; _data=URI sets the data. */
    private static Intent extras(Intent intent, List<String> args) {
        // Every arg must contain '='; one without it makes substring throw. For example
        // "count:i=3" gives an int extra count=3, and "name=x" a string extra.
        for (String a : args) {
            int eq = a.indexOf('=');
            String key = a.substring(0, eq), value = a.substring(eq + 1);
            if (key.equals("_data")) { intent.setData(Uri.parse(value)); continue; }
            if (key.endsWith(":i")) intent.putExtra(key.substring(0, key.length() - 2), Integer.parseInt(value));
            else if (key.endsWith(":l")) intent.putExtra(key.substring(0, key.length() - 2), Long.parseLong(value));
            else if (key.endsWith(":b")) intent.putExtra(key.substring(0, key.length() - 2), Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        return intent;
    }

    private static String className(String name) {
        // A bare name gets the package prefix, so "SystemUpdatesActivity" becomes
        // "com.ralsadex.ota.SystemUpdatesActivity"; names containing a dot are kept as given.
        return name.contains(".") ? name : PKG + "." + name;
    }

    private static Class<?> loadOrNull(String name) {
        // Tries the name as given and then with the package prefix; load errors are swallowed and
        // give null.
        for (String n : new String[] {name, PKG + "." + name}) {
            try {
                return Class.forName(n);
            } catch (ClassNotFoundException | NoClassDefFoundError ignore) {
            }
        }
        return null;
    }

    private static void set(Object target, String field, Object value) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
