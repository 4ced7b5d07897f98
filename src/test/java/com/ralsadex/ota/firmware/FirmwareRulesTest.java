/*
 * Checks the firmware download rules without a server: pause reasons and automatic resume, the
 * update block codes, the chunk ranges, and the state transitions. It borrows a FirmwareUpdateTest
 * instance for its simulated network and battery and its list of announced state names, and runs
 * under that test's FreshApp application. setUp places a fully downloaded task into the
 * presenter's private mTask field, so a resumed download reaches VERIFYING without fetching any
 * bytes. Private members are reached through the field and call helpers. The presenter, the state
 * machine and the repository are singletons, so each test first sets the state it needs.
 */
package com.ralsadex.ota.firmware;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.ralsadex.ota.common.FlagStore;
import com.ralsadex.ota.common.NetworkStateListener;
import com.ralsadex.ota.jobs.GCMNetworkService;
import com.ralsadex.ota.downloadengine.SmallDownloadTask;
import com.ralsadex.ota.firmware.download.FirmwareRepositoryProvider;
import com.ralsadex.ota.firmware.error.FirmwareError;
import com.ralsadex.ota.firmware.error.FirmwareStateException;
import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.firmware.statemachine.FirmwareStateMachine;
import com.ralsadex.ota.model.DownloadInfo;
import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.model.UpdatePackageInfo;
import com.ralsadex.ota.provider.Ota;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.SocketTimeoutException;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rx.Observable;
import rx.Observer;
import rx.exceptions.CompositeException;

/** The rules the firmware jobs rest on, without the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FirmwareUpdateTest.FreshApp.class)
public class FirmwareRulesTest {
    /**
     * device supplies network(), battery(), recordStates() and the states list. Its app field is
     * assigned in setUp.
     */
    final FirmwareUpdateTest device = new FirmwareUpdateTest(); // its network and battery
    Application app;
    FirmwarePresenter presenter;
    FirmwareStateMachine fsm;
    DownloadTask task;

    @Before
    public void setUp() throws Exception {
        app = device.app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_OTA_DATA");
        presenter = FirmwarePresenter.getInstance();
        fsm = FirmwareStateMachine.getInstance();
        task = new DownloadTask();
        task.setId("fw-rules");
        task.setState(Ota.State.CHECKED.name());
        // all downloaded: a resumed download completes at once, without the network
        task.setTotalBytes(100);
        task.setCurrentBytes(100);
        // Replaces the presenter's task, so every decision the presenter makes reads this object.
        field(presenter, "mTask", task);
        device.network(ConnectivityManager.TYPE_WIFI);
        device.battery(80);
        // From here on, the state names announced by the machine are collected in device.states.
        device.recordStates();
    }

    /**
     * Looks up the field on the target's own class only, not its superclasses. The value is set
     * only when it is non-null, and the current value is always returned, so passing null just
     * reads the field.
     */
    static Object field(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        if (value != null) f.set(target, value);
        return f.get(target);
    }

    /**
     * The method is found by the exact runtime class of arg, so arg must be non-null and match the
     * declared parameter type.
     */
    static Object call(Object target, String name, Object arg) throws Exception {
        Method m = target.getClass().getDeclaredMethod(name, arg.getClass());
        m.setAccessible(true);
        return m.invoke(target, arg);
    }

    /**
     * Clears the recorded states after pausing, so resumed() looks only at what the next event
     * announces.
     */
    void pausedWith(int reason) {
        fsm.transitionTo(Ota.State.PAUSED);
        task.setPausedReason(reason);
        device.states.clear();
    }

    /** Whether the last event resumed the download; lets a resumed one finish. */
    boolean resumed() throws InterruptedException {
        // A recorded DOWNLOADING means the download resumed. The wait for VERIFYING then ends
        // quickly, because current bytes already equal total bytes.
        if (!device.states.contains("DOWNLOADING")) return false;
        FirmwareUpdateTest.waitFor("resumed download done", () -> device.states.contains("VERIFYING"));
        return true;
    }

    @Test
    public void pauseReasonsAndAutoResume() throws Exception {
        // The network listener the presenter uses. Calling its methods stands in for connectivity
        // changes.
        NetworkStateListener net = presenter.getCallback();
        // losing mobile data pauses with 1, losing Wi-Fi with 6; the user's own pause (3) stays
        fsm.transitionTo(Ota.State.DOWNLOADING);
        net.onDisconnected(true);
        assertEquals(Ota.State.PAUSED, presenter.currentState());
        assertEquals(1, task.getPausedReason());
        fsm.transitionTo(Ota.State.DOWNLOADING);
        net.onDisconnected(false);
        assertEquals(6, task.getPausedReason());
        presenter.pauseDownload(3);
        // A later Wi-Fi loss does not overwrite the user's own pause reason 3.
        net.onDisconnected(false);
        assertEquals(3, task.getPausedReason());
        // download errors: storage 5, timeout 7, file access 5, anything else 4 (a composite by its first)
        @SuppressWarnings("unchecked")
        Observer<DownloadTask> download = (Observer<DownloadTask>) field(presenter, "downloadObserver", null);
        Object[][] errors = {{new FirmwareError(), 5}, {new SocketTimeoutException(), 7},
                {new FirmwareStateException("io"), 5}, {new IOException(), 4},
                {new CompositeException(Arrays.asList(new SocketTimeoutException(), new IOException())), 7}};
        for (Object[] e : errors) {
            // The reason is reset before each error, so the assertion sees only what onError
            // wrote.
            task.setPausedReason(0);
            download.onError((Throwable) e[0]);
            assertEquals(e[0].toString(), e[1], task.getPausedReason());
        }
        // Wi-Fi's return resumes every reason but the user's
        for (int reason : new int[] {1, 3, 4, 5, 6, 7, 8}) {
            pausedWith(reason);
            net.onWifiConnected();
            assertEquals("reason " + reason, reason != 3, resumed());
        }
        // a checked package starts on Wi-Fi only with auto download on
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_download_on_wifi", false).commit();
        pausedWith(0);
        // With auto download off, a CHECKED package must not start when Wi-Fi returns.
        fsm.transitionTo(Ota.State.CHECKED);
        net.onWifiConnected();
        assertFalse(resumed());
        // mobile data's return does not resume, even a download it paused (1)
        pausedWith(1);
        net.onMobileConnected(false, app);
        assertFalse(resumed());
        // opening the screen resumes a paused download on Wi-Fi, not on mobile data, and pauses
        // a DOWNLOADING state that has no download behind it
        pausedWith(5);
        presenter.start();
        assertTrue(resumed());
        // On mobile data, start leaves a download paused with reason 6 as it is.
        device.network(ConnectivityManager.TYPE_MOBILE);
        pausedWith(6);
        presenter.start();
        assertFalse(resumed());
        // A DOWNLOADING state with nothing running is expected to be paused by start, with reason
        // 6.
        fsm.transitionTo(Ota.State.DOWNLOADING);
        task.setPausedReason(0);
        presenter.start();
        assertEquals(Ota.State.PAUSED, presenter.currentState());
        assertEquals(6, task.getPausedReason());
    }

    /** The Play services network task starts the presenter, which resumes a paused download. */
    @Test
    public void networkTaskResumesAPausedDownload() throws Exception {
        pausedWith(5);
        // The task-ready action starts the presenter from the service. waitFor polls until
        // DOWNLOADING has been announced.
        Robolectric.buildService(GCMNetworkService.class, new Intent("com.google.android.gms.gcm.ACTION_TASK_READY"))
                .create().startCommand(0, 1);
        FirmwareUpdateTest.waitFor("the task", () -> device.states.contains("DOWNLOADING"));
        assertTrue(resumed());
    }

    @Test
    public void updateConditions() throws Exception {
        // With 1000 bytes to fetch, Wi-Fi and 80% battery, both checks report 0.
        task.setTotalBytes(1000);
        task.setCurrentBytes(0);
        assertEquals(0, UpdateConditions.checkManualUpdateBlock(app));
        assertEquals(0, UpdateConditions.checkAutoUpdateBlock(app));
        // mobile data: ask first (4); past the mobile limit, refuse (9)
        device.network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(4, UpdateConditions.checkDownloadBlock(app));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putInt("spop_mobile_limit_mb", 1).commit();
        // 2 << 20 is 2097152 bytes, which is above the 1 MB mobile limit, so the check refuses
        // with 9.
        task.setTotalBytes(2 << 20);
        assertEquals(9, UpdateConditions.checkDownloadBlock(app));
        device.network(ConnectivityManager.TYPE_WIFI);
        // storage: room for what is left to fetch (plus 20 MB); the auto check does not look
        task.setTotalBytes(1L << 50);
        assertEquals(11, UpdateConditions.checkManualUpdateBlock(app));
        assertEquals(0, UpdateConditions.checkAutoUpdateBlock(app));
        // Leaves 1000 bytes to fetch, which fits, so the manual check returns 0.
        task.setCurrentBytes((1L << 50) - 1000);
        assertEquals(0, UpdateConditions.checkManualUpdateBlock(app));
        // battery below 30%
        device.battery(29);
        // checkBatteryLow reports 6 at 29%, while both block checks report 5 for the same low
        // battery.
        assertEquals(6, UpdateConditions.checkBatteryLow(app));
        assertEquals(5, UpdateConditions.checkManualUpdateBlock(app));
        assertEquals(5, UpdateConditions.checkAutoUpdateBlock(app));
        // a package for another device reference comes before the battery, no network before both
        UpdatePackageInfo info = new UpdatePackageInfo();
        // A different curef makes the manual check return 2 ahead of the battery. With no network
        // (-1), the auto check returns 8 ahead of both.
        info.mCuref = "OTHER-REF";
        task.setUpdateInfoJson(info.toJson());
        assertEquals(2, UpdateConditions.checkManualUpdateBlock(app));
        device.network(-1);
        assertEquals(8, UpdateConditions.checkAutoUpdateBlock(app));
        device.network(ConnectivityManager.TYPE_WIFI);
        task.setUpdateInfoJson(null);
        // 30% is the boundary value, and it is not counted as low.
        device.battery(30);
        assertEquals(0, UpdateConditions.checkBatteryLow(app));
        // off-peak hours bind the background only; a window may wrap past midnight
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        prefs.edit().putBoolean("spop_off_peak_enabled", true)
                .putInt("spop_off_peak_from", (hour + 1) % 24).putInt("spop_off_peak_to", (hour + 2) % 24).commit();
        assertEquals(3, UpdateConditions.checkAutoUpdateBlock(app));
        assertEquals(0, UpdateConditions.checkAutoUpdateBlock(Robolectric.buildActivity(Activity.class).get()));
        // The swapped window wraps past midnight and covers the current hour. At hour 10, for
        // example, it runs from 12 through to 11, which includes 10.
        prefs.edit().putInt("spop_off_peak_from", (hour + 2) % 24).putInt("spop_off_peak_to", (hour + 1) % 24).commit();
        assertEquals(0, UpdateConditions.checkAutoUpdateBlock(app));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chunkRanges() throws Exception {
        Object repository = FirmwareRepositoryProvider.getRepository();
        List<String> requests = new ArrayList<>();
        Class<?> api = Class.forName("com.ralsadex.ota.firmware.download.FirmwareApi");
        // The proxy records the first two arguments of each API call and returns an empty
        // Observable, so no request leaves the test.
        field(repository, "api", Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] {api}, (proxy, m, args) -> {
            requests.add(args[0] + " " + args[1]);
            return Observable.empty();
        }));
        DownloadInfo info = new DownloadInfo();
        info.mServers.addAll(Arrays.asList("https://a.example", "b.example", "https://c.example"));
        DownloadInfo.FileInfo file = new DownloadInfo.FileInfo();
        file.mUrl = "/p.zip";
        info.mFiles.add(file);
        task.setDownlaodInfoJson(info.toJson());
        task.setTotalBytes(1000);
        task.setCurrentBytes(0);
        // one range per mirror, the last takes the remainder
        List<SmallDownloadTask> chunks = new ArrayList<>((Set<SmallDownloadTask>) call(repository, "getOrCreateSmallTasks", task));
        chunks.sort(Comparator.comparingLong(SmallDownloadTask::getFrom));
        Set<String> urls = new TreeSet<>();
        for (int i = 0; i < 3; i++) {
            // 1000 / 3 gives ranges of 333 bytes starting at 0, 333 and 666, and the last range
            // takes the remaining 334.
            assertEquals(i * 333 + "+" + (i < 2 ? 333 : 334), chunks.get(i).getFrom() + "+" + chunks.get(i).getTotalBytes());
            urls.add(chunks.get(i).getUrl());
        }
        assertEquals("[http://b.example/p.zip, https://a.example/p.zip, https://c.example/p.zip]", urls.toString());
        // a chunk resumes after the bytes it holds, for its request and its writer; a retry asks the next mirror
        SmallDownloadTask second = chunks.get(1);
        String own = second.getUrl();
        // The chunk starts at 333 and holds 100 bytes, so it resumes at 433 and ends at 333 + 333
        // - 1 = 665.
        second.setCurrentBytes(100);
        call(repository, "buildRangeRequest", second);
        call(repository, "buildRangeRequest", second);
        assertEquals(Arrays.asList(own + " bytes=433-665", "http://b.example/p.zip bytes=433-665"), requests);
        try (RandomAccessFile writer = (RandomAccessFile) call(repository, "openWriter", second)) {
            // The writer is positioned where the chunk resumes: 333 + 100 = 433.
            assertEquals(433, writer.getFilePointer());
        }
        // stored chunks (a resumed download) are kept, not split again
        task.setSmallTasksJson(new Gson().toJson(chunks));
        long held = 0;
        for (SmallDownloadTask c : (Set<SmallDownloadTask>) call(repository, "getOrCreateSmallTasks", task)) {
            held += c.getCurrentBytes();
            assertTrue(c.getId(), chunks.stream().anyMatch(o -> o.getId().equals(c.getId())));
        }
        assertEquals(100, held);
    }

    @Test
    public void stateTransitions() throws Exception {
        // each state of the machine is announced by its own callback; INSTALL_DISABLE, UNUSED and
        // null are refused and change nothing
        List<Ota.State> all = new ArrayList<>(Arrays.asList(Ota.State.values()));
        // null is added to the list, so refusal is checked for it as well.
        all.add(null);
        for (Ota.State s : all) {
            Ota.State before = fsm.getCurrentState();
            device.states.clear();
            try {
                fsm.transitionTo(s);
                // An accepted state produces exactly one announcement, carrying its own name.
                assertEquals(Collections.singletonList(s.name()), device.states);
            } catch (IllegalArgumentException refused) {
                assertTrue(s == null || s.name().matches("INSTALL_DISABLE|UNUSED"));
                assertEquals(before, fsm.getCurrentState());
                assertTrue(device.states.isEmpty());
            }
        }
        fsm.transitionTo(Ota.State.PAUSED);
        // the state is kept for the next start
        java.lang.reflect.Constructor<FirmwareStateMachine> restart = FirmwareStateMachine.class.getDeclaredConstructor();
        restart.setAccessible(true);
        assertEquals(Ota.State.PAUSED, restart.newInstance().getCurrentState());
        // an unreadable stored state: the old release's task decides, else IDLE
        FlagStore.store.putString("FirmwareStateMachine_current_state", "BROKEN");
        // With no old task, an unparseable stored state falls back to IDLE.
        assertEquals(Ota.State.IDLE, restart.newInstance().getCurrentState());
        task.setState(Ota.State.VERIFIED.name());
        Ota.Firmware.saveDownloadTask(app.getContentResolver(), task);
        // The old "download_id" key points at the saved VERIFIED task, and a restart takes its
        // state from that task.
        app.getSharedPreferences("FotaPref", Context.MODE_PRIVATE).edit().putString("download_id", task.getId()).commit();
        assertEquals(Ota.State.VERIFIED, restart.newInstance().getCurrentState());
    }
}
