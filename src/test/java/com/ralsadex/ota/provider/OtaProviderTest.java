/*
 * Tests the content provider end to end through the Robolectric application's ContentResolver,
 * calling both raw URIs and the Ota helper methods that wrap them. Every test but the last relies
 * on the permission granted before each test. Any test that inserts first empties its table,
 * because the same database lasts across tests. The cases cover firmware download tasks, report
 * rows, the global params, app rows and the unread count. The last case withdraws the permission
 * and expects null results rather than exceptions.
 */
package com.ralsadex.ota.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.ralsadex.ota.model.DownloadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The provider's firmware, report, app, global and unread rows read back through content://com.ralsadex.ota as Ota writes them. */
@RunWith(RobolectricTestRunner.class)
public class OtaProviderTest {

    /**
     * Queries and inserts made through this resolver reach the provider registered for the Ota
     * authority inside the test application.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Runs before every test, so each case starts with the permission granted and can read and
     * write the provider.
     */
    @Before
    public void grantProviderPermission() {
        // the platform grants it to the system app that ships this provider
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_OTA_DATA");
    }

    @Test
    public void firmwareTaskRoundTrip() {
        DownloadTask task = new DownloadTask();
        task.setId("fw-1");
        task.setState("DOWNLOADING");
        task.setCurrentBytes(4096);
        task.setTotalBytes(10000);
        // Creates the row that updateDownloadTask changes next and that findDownloadTaskById looks
        // up by the id "fw-1".
        Ota.Firmware.saveDownloadTask(resolver, task);

        task.setCurrentBytes(8192);
        // Only currentBytes changes, from 4096 to 8192, so the reads below show that the update
        // replaces that value and keeps state and totalBytes.
        Ota.Firmware.updateDownloadTask(resolver, task);
        DownloadTask read = Ota.Firmware.findDownloadTaskById(resolver, "fw-1");
        assertEquals("DOWNLOADING", read.getState());
        assertEquals(8192, read.getCurrentBytes());
        assertEquals(10000, read.getTotalBytes());

        Ota.Firmware.deleteDownloadTask(resolver, "fw-1");
        // After the delete, a lookup of a missing id gives null, not an empty task.
        assertNull(Ota.Firmware.findDownloadTaskById(resolver, "fw-1"));
    }

    @Test
    public void reportRowsByIdAndGlobalParams() {
        resolver.delete(Ota.Report.CONTENT_URI, null, null); // DbHelper outlives a test
        ContentValues values = new ContentValues();
        values.put("param", "[{\"appId\":3}]");
        values.put("origin", 1);
        // insert returns a per-row URI, and the query and delete below use it to reach just that
        // row.
        android.net.Uri row = resolver.insert(Ota.Report.CONTENT_URI, values);
        try (Cursor c = resolver.query(row, new String[] {"param", "origin"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Index 1 is "origin" because the projection lists "param" first and "origin" second.
            assertEquals(1, c.getInt(1));
        }
        // A delete by the row URI counts exactly one removed row, and the table query after it
        // returns no rows.
        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(0, resolver.query(Ota.Report.CONTENT_URI, null, null, null, null).getCount());
        // global answers only its two named params
        assertEquals(2, resolver.query(android.net.Uri.parse("content://com.ralsadex.ota/global?param=new_version"),
                null, null, null, null).getCount());
        // An unknown param gives a null cursor, not an empty one.
        assertNull(resolver.query(android.net.Uri.parse("content://com.ralsadex.ota/global?param=other"), null, null, null, null));
        Ota.updateLastCheckTime(resolver, 1234L);
        // The time written by updateLastCheckTime reads back unchanged through getLastCheckTime.
        assertEquals(1234L, Ota.getLastCheckTime(resolver));
    }

    @Test
    public void appRowIsDeletedByItsUri() {
        resolver.delete(Ota.App.CONTENT_URI, null, null); // DbHelper outlives a test
        ContentValues values = new ContentValues();
        values.put("id", 101); // the server's id, not the row's _id
        values.put("apkPackName", "com.example.notes");
        android.net.Uri row = resolver.insert(Ota.App.CONTENT_URI, values);
        // The row URI from insert removes exactly this app row, and then the table has no rows.
        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(0, resolver.query(Ota.App.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void launcherBadgeFollowsTheUnreadNumber() {
        android.net.Uri unread = Ota.UnreadNumber.CONTENT_URI;
        // The helper both stores the unread number in the provider and sends a broadcast, and the
        // asserts below check both.
        com.ralsadex.ota.firmware.LauncherIconHelper.updateLauncherUnread(RuntimeEnvironment.getApplication(), 1);
        try (Cursor c = resolver.query(unread, null, null, null, null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("unreadNum")));
        }
        java.util.List<android.content.Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The most recent broadcast is the one from the call above, so it is taken from the end of
        // the list.
        android.content.Intent badge = sent.get(sent.size() - 1);
        assertEquals("com.intent.unread", badge.getAction());
        assertEquals(1, badge.getIntExtra("unreadNum", -1));
        com.ralsadex.ota.firmware.LauncherIconHelper.updateLauncherUnread(RuntimeEnvironment.getApplication(), 0);
        try (Cursor c = resolver.query(unread, null, null, null, null)) {
            c.moveToFirst();
            // Reads column 0 without a projection, so it expects unreadNum to be the first column
            // of the unread cursor.
            assertEquals(0, c.getInt(0));
        }
    }

    @Test
    public void refusesCallersWithoutPermission() {
        // Without the permission the provider answers with null for queries and inserts, and these
        // asserts expect that instead of a SecurityException.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.ACCESS_OTA_DATA");
        assertNull(resolver.query(Ota.App.CONTENT_URI, null, null, null, null));
        assertNull(resolver.query(Ota.UnreadNumber.CONTENT_URI, null, null, null, null));
        ContentValues values = new ContentValues();
        values.put("param", "{}");
        assertNull(resolver.insert(Ota.Report.CONTENT_URI, values));
    }
}
