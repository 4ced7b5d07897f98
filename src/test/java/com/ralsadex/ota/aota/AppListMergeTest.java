/*
 * Checks AppUpdateManager.mergeResponse against rows stored through the Ota.App content provider.
 * A server list parsed with Gson is merged into the locally stored list, and the test then checks
 * both the returned list and the rows left in the table. The table is cleared first, because its
 * rows outlive a single test. Rows are read back sorted by id, one string each holding id, name,
 * version code, control and URL, so a single comparison covers updates, kept rows, inserts and
 * deletes.
 */
package com.ralsadex.ota.aota;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.ralsadex.ota.model.AppListResponse;
import com.ralsadex.ota.provider.Ota;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The merge of the server's list into the stored app rows (AppUpdateManager.mergeResponse). */
@RunWith(RobolectricTestRunner.class)
public class AppListMergeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void serverListUpdatesKeepsInsertsAndDeletesStoredRows() {
        // The test's provider calls all run with this permission granted.
        shadowOf(app).grantPermissions("android.permission.ACCESS_OTA_DATA");
        app.getContentResolver().delete(Ota.App.CONTENT_URI, null, null); // the process-wide database outlives a test
        store(1, "Notes", "2");   // installed at 2, the server has 3: takes the server's values, update available again
        android.content.ContentValues installed = new android.content.ContentValues();
        // Notes gets update_status 200, and its package is installed at version 2, the stored
        // version. The merge is then expected to show it at 190 again under the server's version
        // 3.
        installed.put("update_status", 200);
        app.getContentResolver().update(Ota.App.CONTENT_URI, installed, "id=1", null);
        android.content.pm.PackageInfo notes = new android.content.pm.PackageInfo();
        notes.packageName = "com.example.1";
        notes.versionCode = 2;
        shadowOf(app.getPackageManager()).installPackage(notes);
        store(2, "Maps", "5");    // the server has an older 4: keeps its version, control 3
        store(3, "Old", "1");     // no longer listed: deleted
        AppListResponse response = new Gson().fromJson("{\"code\":200,\"data\":{\"publish\":["
                + entry(1, "Notes", "3") + "," + entry(2, "Maps", "4") + "," + entry(4, "Clock", "1") + "]}}",
                AppListResponse.class);

        // getLocalUpdateList(true) supplies the stored rows that the server list is merged into.
        ArrayList<com.ralsadex.ota.model.AppUpdateInfo> merged = AppUpdateManager.getInstance().mergeResponse(response,
                AppUpdateManager.getInstance().getLocalUpdateList(true));

        // the page groups and buttons come from the returned list: it must say what was stored
        List<String> shown = new ArrayList<>();
        for (com.ralsadex.ota.model.AppUpdateInfo i : merged) shown.add(i.getName() + " " + i.getVersionCode() + " " + i.getUpdateStatus());
        // Notes takes the server's 3, Maps keeps its stored 5 because the server's 4 is older,
        // Clock is added, and Old is absent. All three are at status 190.
        assertEquals(List.of("Notes 3 190", "Maps 5 190", "Clock 1 190"), shown);
        // The rows match the returned list. Notes takes the server's URL and control 0, Maps keeps
        // its stored URL with control 3, Clock is inserted with control 3, and row 3 is gone.
        assertEquals(List.of("1 Notes 3 0 server.example/1.apk", "2 Maps 5 3 stored.example/2.apk",
                "4 Clock 1 3 server.example/4.apk"), rows());
    }

    /**
     * Inserts a row with control 0, status 190, package com.example.<id> and a stored.example URL.
     * The URL's host shows whether a later row kept the stored value or took the server's.
     */
    void store(long id, String name, String versionCode) {
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("appName", name);
        v.put("apkPackName", "com.example." + id);
        v.put("versionCode", versionCode);
        v.put("appSize", 100);
        v.put("appUrl", "stored.example/" + id + ".apk");
        v.put("control", 0);
        v.put("update_status", 190);
        app.getContentResolver().insert(Ota.App.CONTENT_URI, v);
    }

    /**
     * versionCode and appSize are written as JSON strings. The package name follows the same
     * com.example.<id> pattern as store, so equal ids mean the same app.
     */
    static String entry(long id, String name, String versionCode) {
        return "{\"id\":" + id + ",\"appName\":\"" + name + "\",\"apkPackName\":\"com.example." + id
                + "\",\"versionCode\":\"" + versionCode + "\",\"appSize\":\"100\",\"appUrl\":\"server.example/" + id + ".apk\"}";
    }

    List<String> rows() {
        List<String> out = new ArrayList<>();
        // The cursor is closed by try-with-resources, and ordering by id keeps the output stable.
        try (Cursor c = app.getContentResolver().query(Ota.App.CONTENT_URI, null, null, null, "id ASC")) {
            while (c.moveToNext()) {
                out.add(c.getLong(c.getColumnIndex("id")) + " " + c.getString(c.getColumnIndex("appName")) + " "
                        + c.getString(c.getColumnIndex("versionCode")) + " " + c.getInt(c.getColumnIndex("control"))
                        + " " + c.getString(c.getColumnIndex("appUrl")));
            }
        }
        return out;
    }
}
