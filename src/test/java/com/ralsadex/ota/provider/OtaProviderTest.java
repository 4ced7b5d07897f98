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

/** The provider's firmware, app and global rows read back through content://com.ralsadex.ota as Ota writes them. */
@RunWith(RobolectricTestRunner.class)
public class OtaProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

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
        Ota.Firmware.saveDownloadTask(resolver, task);

        task.setCurrentBytes(8192);
        Ota.Firmware.updateDownloadTask(resolver, task);
        DownloadTask read = Ota.Firmware.findDownloadTaskById(resolver, "fw-1");
        assertEquals("DOWNLOADING", read.getState());
        assertEquals(8192, read.getCurrentBytes());
        assertEquals(10000, read.getTotalBytes());

        Ota.Firmware.deleteDownloadTask(resolver, "fw-1");
        assertNull(Ota.Firmware.findDownloadTaskById(resolver, "fw-1"));
    }

    @Test
    public void appRowAndLastCheckTime() {
        ContentValues values = new ContentValues();
        values.put(Ota.App.APP_ID, "7");
        values.put(Ota.App.PACKAGE_NAME, "com.example.notes");
        values.put(Ota.App.UPDATE_STATUS, 190);
        resolver.insert(Ota.App.CONTENT_URI, values);
        try (Cursor c = resolver.query(Ota.App.CONTENT_URI, null, Ota.App.PACKAGE_NAME + "=?",
                new String[] {"com.example.notes"}, null)) {
            c.moveToFirst();
            assertEquals(190, c.getInt(c.getColumnIndexOrThrow(Ota.App.UPDATE_STATUS)));
        }

        Ota.updateLastCheckTime(resolver, 1234L);
        assertEquals(1234L, Ota.getLastCheckTime(resolver));
    }

    @Test
    public void refusesCallersWithoutPermission() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.ACCESS_OTA_DATA");
        assertNull(resolver.query(Ota.App.CONTENT_URI, null, null, null, null));
    }
}
