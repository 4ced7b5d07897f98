/*
 * Checks under Robolectric that the app's startup schedules two jobs, and that running each job
 * starts the right services. The first is a periodic, persisted job handled by OtaJobService. The
 * second needs charging and an unmetered network and is handled by NetworkMonitorService. Each
 * test waits for its job with pendingJob and builds the job's parameters with params. It then
 * drains the shadow application's started-service queue with startedServices to see what the job
 * asked for. OtaApp.updateMode is static state shared across tests, so setUp saves it and tearDown
 * puts it back.
 */
package com.ralsadex.ota.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.firmware.AutoCheckService;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.service.AppUpdateService;
import com.ralsadex.ota.service.LogReportService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 65280 and 65281 as OtaApp schedules them and the system runs them. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private int savedMode;

    @Before
    public void setUp() {
        // Granted before each test so the app's checks for this permission pass under Robolectric.
        shadowOf(app).grantPermissions("android.permission.ACCESS_OTA_DATA");
        savedMode = OtaApp.updateMode;
    }

    @After
    public void tearDown() {
        OtaApp.updateMode = savedMode;
    }

    /** OtaApp's start schedules both jobs (on its io thread). */
    static JobInfo pendingJob(int id) throws InterruptedException {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling happens on another thread, so this polls up to 200 times, each advancing the
        // main looper 50 ms and sleeping 50 ms of real time. That caps the wait at about 10
        // seconds, after which null is returned.
        for (int i = 0; i < 200 && scheduler.getPendingJob(id) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return scheduler.getPendingJob(id);
    }

    static JobParameters params(int id) {
        // Only the job id is set; every other field is null, zero or false, so these tests cover
        // only code that reads the id.
        return new JobParameters(null, null, id, null, null, null, 0, false, false, false, null, null, null);
    }

    private List<String> startedServices() {
        ShadowApplication shadow = shadowOf(app);
        List<String> names = new ArrayList<>();
        // Each getNextStartedService call consumes an entry, so this both reads and empties the
        // queue.
        for (Intent i; (i = shadow.getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    private List<String> runPeriodicJob() throws Exception {
        // Discards services started earlier, so the returned list holds only what this one job run
        // started.
        startedServices();
        OtaJobService service = Robolectric.setupService(OtaJobService.class);
        // A false return means no work is left running, and the job is expected to have finished
        // itself already.
        assertFalse(service.onStartJob(params(65280)));
        assertTrue(shadowOf(service).getIsJobFinished());
        return startedServices();
    }

    @Test
    public void periodicJobStartsFirmwareCheckAndAppUpdatesBySetting() throws Exception {
        JobInfo job = pendingJob(65280);
        assertNotNull(job);
        assertEquals(OtaJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic() && job.isPersisted());

        OtaApp.updateMode = 0;
        // With mode 0 both services start, AppUpdateService first; the list comparison also checks
        // that order.
        assertEquals(List.of(AppUpdateService.class.getName(), AutoCheckService.class.getName()), runPeriodicJob());
        OtaApp.updateMode = 1; // apps only
        assertEquals(List.of(AppUpdateService.class.getName()), runPeriodicJob());
        OtaApp.updateMode = 2; // firmware only
        assertEquals(List.of(AutoCheckService.class.getName()), runPeriodicJob());
        OtaApp.updateMode = 0;
        // commit writes synchronously, so the next run already sees auto checks switched off and
        // starts only the app update service.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_check_update", false).commit();
        assertEquals(List.of(AppUpdateService.class.getName()), runPeriodicJob());
    }

    @Test
    public void networkJobUploadsPendingReports() throws Exception {
        JobInfo job = pendingJob(65281);
        assertNotNull(job);
        assertEquals(NetworkMonitorService.class.getName(), job.getService().getClassName());
        assertTrue(job.isRequireCharging());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());

        // Starting from zero report rows makes the first onStartJob below the no-report case.
        app.getContentResolver().delete(Ota.Report.CONTENT_URI, null, null); // DbHelper outlives a test
        startedServices();
        NetworkMonitorService service = Robolectric.setupService(NetworkMonitorService.class);
        service.onStartJob(params(65281));
        // Runs work the job posted to the main looper before the started services are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(startedServices().contains(LogReportService.class.getName()));

        ContentValues report = new ContentValues();
        // One pending report row is inserted, after which the same job must hand off to
        // LogReportService.
        report.put("param", "[{\"appId\":1,\"status\":4}]");
        report.put("origin", 1);
        app.getContentResolver().insert(Ota.Report.CONTENT_URI, report);
        service.onStartJob(params(65281));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedServices().contains(LogReportService.class.getName()));
        // The job reports itself finished once it has handed the upload off.
        assertTrue(shadowOf(service).getIsJobFinished());
    }
}
