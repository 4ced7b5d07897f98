/*
 * Tests the report upload path and the log file. ReportUtil queues one firmware report and one app
 * log as provider rows and starts LogReportService. The service posts both, and the rows stay
 * after a 500 answer and are deleted after a 400. The stub server's answer code is set by
 * appending to its index.properties before each pass. The LogService cases check that an oversized
 * log is trimmed and that one above 10 MiB is deleted. They also check that a single line longer
 * than 1 MiB is written whole without hanging.
 */
package com.ralsadex.ota.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.testing.StubServerRule;
import com.ralsadex.ota.utils.ReportUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

/** Reports queued by ReportUtil, uploaded by LogReportService; LogService's log file. */
@RunWith(RobolectricTestRunner.class)
public class LogReportsTest {
    @Rule public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts all queued report rows and closes the cursor through try-with-resources.
     */
    private int reportRows() {
        try (Cursor c = app.getContentResolver().query(Ota.Report.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Each pass makes two requests, one per queued row. It waits up to 10 seconds until the log
     * holds requestsBefore + 2 answer markers.
     */
    private void uploadWhenServerAnswers(int code, int requestsBefore) throws Exception {
        // Appending sets report.answer for the requests that follow. A later append gives the
        // answer used by the next pass.
        Files.write(server.data().resolve("index.properties"), ("report.answer=" + code + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        Robolectric.buildService(LogReportService.class, new Intent(app, LogReportService.class)).create().startCommand(0, 1);
        for (int i = 0; i < 100 && count(server.log(), " -> ") < requestsBefore + 2; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300); // the deletes follow the answers
    }

    private static int count(String text, String part) {
        // The limit -1 keeps trailing empty pieces, so pieces minus one equals the number of
        // matches. For example, "a -> b -> " splits into 3 pieces, giving 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void queuedReportsArePostedAndDeletedOnAcceptedAnswers() throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCESS_OTA_DATA");
        server.start();
        app.getContentResolver().delete(Ota.Report.CONTENT_URI, null, null); // DbHelper outlives a test
        DownloadTask task = new DownloadTask();
        ReportUtil.recordOperation(app, ReportUtil.OP_CHECK, ReportUtil.DEFAULT_FOTA_STATUS, task);
        ReportUtil.sendAppLog(app, 101L, 2, 0, "", "1.0");
        // The rows can appear after the calls return, so this polls for up to 5 seconds until both
        // exist.
        for (int i = 0; i < 50 && reportRows() < 2; i++) Thread.sleep(100);
        assertEquals(2, reportRows());
        // Queuing a report started LogReportService, and no other started service comes before it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LogReportService.class.getName(), started.getComponent().getClassName());

        uploadWhenServerAnswers(500, 0); // a server error keeps both for the next pass
        String log = server.log();
        assertTrue(log, log.contains("POST https://update-master.example/notify_new.php  -> 500"));
        // The firmware report body carries op 50, status 999 and a vk field.
        assertTrue(log, log.contains("op = 50") && log.contains("status = 999") && log.contains("vk = "));
        assertTrue(log, log.contains("POST https://updates.example/api/app/newAppLog  -> 500"));
        assertTrue(log, log.contains("body: [{\"appId\":101,\"status\":2"));
        assertEquals(2, reportRows());

        // requestsBefore is 2 because the first pass already made two requests.
        uploadWhenServerAnswers(400, 2); // refused as malformed: not sent again
        assertEquals(0, reportRows());
    }

    private File runLogService(File file, String text) throws Exception {
        Intent intent = new Intent(app, LogService.class).putExtra("extra_log", text).putExtra("extra_log_file", file);
        Robolectric.buildService(LogService.class, intent).create().startCommand(0, 1);
        // Waits up to 10 seconds until the file is gone, or until it is at most 1 MiB and holds
        // the new text.
        for (int i = 0; i < 100 && file.exists() && !(file.length() <= 1048576L && Files.readString(file.toPath()).contains(text)); i++) {
            Thread.sleep(100);
        }
        return file;
    }

    @Test
    public void logFileStaysWithinItsSizes() throws Exception {
        File file = new File(app.getFilesDir(), "ota.log");
        try (FileWriter w = new FileWriter(file)) {
            // Each line is 44 bytes plus its digits, so 30000 lines come to about 1.4 MB. That is
            // over the 1 MiB limit asserted next.
            for (int i = 0; i < 30000; i++) w.write("line " + i + " of the old log, padded to fifty bytes\n");
        }
        assertTrue(file.length() > 1048576L);
        runLogService(file, "newest entry");
        List<String> lines = Files.readAllLines(file.toPath());
        assertTrue(file.length() <= 1048576L);
        // The oldest lines were dropped from the front, while the newest entry was appended last.
        assertFalse(lines.get(0).startsWith("line 0 "));
        assertEquals("newest entry", lines.get(lines.size() - 1));

        try (FileWriter w = new FileWriter(file)) {
            char[] block = new char[1 << 20];
            java.util.Arrays.fill(block, 'x');
            // Writes 11 blocks of 1 MiB each, giving 11 MiB.
            for (int i = 0; i < 11; i++) w.write(block);
        }
        runLogService(file, "after a runaway log");
        assertFalse(file.exists()); // over 10 MiB: deleted, not halved
    }

    @Test
    public void aLogLineOver1MiBIsKeptWithoutHanging() throws Exception {
        File file = new File(app.getFilesDir(), "ota.log");
        char[] line = new char[3 << 19]; // 1.5 MiB on one line
        java.util.Arrays.fill(line, 'x');
        Intent intent = new Intent(app, LogService.class).putExtra("extra_log", new String(line)).putExtra("extra_log_file", file);
        // Calls onHandleIntent on a plain daemon thread, outside the service lifecycle. A hang
        // then cannot keep the JVM alive, and join can give up after 20 seconds.
        Thread worker = new Thread(() -> new LogService().onHandleIntent(intent));
        worker.setDaemon(true);
        worker.start();
        worker.join(20000);
        assertFalse(worker.isAlive());
        // The file holds exactly the one long line, so it was not trimmed even though it is over 1
        // MiB.
        assertEquals(List.of(new String(line)), Files.readAllLines(file.toPath()));
    }
}
