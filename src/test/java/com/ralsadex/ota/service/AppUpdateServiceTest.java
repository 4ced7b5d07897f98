/*
 * Tests AppUpdateService in two ways. The helper writes the "auto_update_apps" choice and sets the
 * active network, then asks a freshly set up service whether auto update is allowed. A full run
 * installs an old version of an app, starts the stub server and starts the service. It then waits
 * until a new install session appears. The server log must show both the list check and the APK
 * download.
 */
package com.ralsadex.ota.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ralsadex.ota.AppUpdatesTest;
import com.ralsadex.ota.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.shadows.ShadowInstallSession;

/** What job 65280 starts for apps: AppUpdateService, by the user's auto-update choice. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateServiceTest {
    /**
     * The stub server answers the app's HTTP requests and keeps a log of them, which the asserts
     * read.
     */
    @Rule public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A null network leaves no active network. commit() writes the preference synchronously, so
     * the service created next already sees the choice.
     */
    private boolean allowed(String choice, Integer network) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("auto_update_apps", choice).commit();
        NetworkInfo info = network == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, network, 0, true, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // Each call sets up a new service instance, so no result is carried over from the previous
        // choice.
        return Robolectric.setupService(AppUpdateService.class).isAutoUpdateAllowed();
    }

    @Test
    public void autoUpdateChoiceAndNetwork() {
        int wifi = ConnectivityManager.TYPE_WIFI, mobile = ConnectivityManager.TYPE_MOBILE;
        assertEquals(false, allowed("0", wifi));   // off
        assertEquals(true, allowed("1", wifi));    // Wi-Fi only
        assertEquals(false, allowed("1", mobile));
        assertEquals(true, allowed("2", mobile));  // any network
        // Even with "any network" chosen, no connection means no auto update.
        assertEquals(false, allowed("2", null));
    }

    @Test
    public void startedServiceDownloadsTheUpdatesOfInstalledApps() throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCESS_OTA_DATA");
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.versionCode = 1; // the server lists version 2
        shadowOf(app.getPackageManager()).installPackage(notes);
        AppUpdatesTest.freshEngine();
        server.start();
        allowed("2", ConnectivityManager.TYPE_WIFI);
        // Takes the count of sessions already pending, so the assert below counts only the session
        // this run creates.
        int before = ShadowInstallSession.pending();
        Robolectric.buildService(AppUpdateService.class, new Intent(app, AppUpdateService.class)).create().startCommand(0, 1);
        // the list is fetched, the update downloaded and handed to the installer
        for (int i = 0; i < 200 && ShadowInstallSession.pending() == before; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(server.log().contains("GET https://updates.example/api/app/checkNewList?"));
        assertTrue(server.log().contains("notes-2.apk"));
        // Exactly one new install session means the downloaded update reached the installer.
        assertEquals(before + 1, ShadowInstallSession.pending());
    }
}
