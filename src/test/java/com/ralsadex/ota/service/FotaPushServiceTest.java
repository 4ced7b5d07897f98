/*
 * Tests FotaPushService on a push of type 4 for one package. The service is started with that
 * intent and the stub server running. The test waits for notification 101 and checks its title,
 * text, picture and view action. It also checks that the server was asked for the app detail and
 * its screenshot. A second case calls AppDetailCallback directly with a detail that has no
 * screenshots and expects no notification.
 */
package com.ralsadex.ota.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.R;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push of type 4 (PushMessageHandler starts FotaPushService with action "4"). */
@RunWith(RobolectricTestRunner.class)
public class FotaPushServiceTest {
    @Rule public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushedAppIsShownWithItsScreenshot() throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCESS_OTA_DATA");
        // OtaApp.updateMode is a static shared by every test, so it is saved here, set to 0 for
        // this run and restored in the finally block.
        int mode = OtaApp.updateMode;
        OtaApp.updateMode = 0;
        try {
            server.start();
            app.getContentResolver().delete(Ota.App.CONTENT_URI, null, null); // DbHelper outlives a test
            Intent push = new Intent(app, FotaPushService.class).setAction("4").putExtra("PackageName", "com.example.notes");
            Robolectric.buildService(FotaPushService.class, push).create().startCommand(0, 1);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification n = null;
            // Polls for up to about 20 seconds, idling the main looper so the notification posted
            // from background work gets shown.
            for (int i = 0; i < 200 && (n = shadowOf(nm).getNotification(101)) == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            // The server log is the failure message, so a missing notification shows which
            // requests were made.
            assertNotNull(server.log(), n);
            assertEquals(app.getString(R.string.notification_push_newapp_title), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("Notes", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // EXTRA_PICTURE is present only when a big picture was set, so its presence shows the
            // screenshot was loaded into the notification.
            assertTrue(n.extras.containsKey(Notification.EXTRA_PICTURE));
            assertEquals("com.ralsadex.ota.action.VIEW_APP", shadowOf(n.contentIntent).getSavedIntent().getAction());
            String log = server.log();
            // Both the detail request for id 101 and the screenshot download must appear in the
            // log.
            assertTrue(log, log.contains("/api/app/appDetail/101/") && log.contains("notes-shot1.png"));
        } finally {
            OtaApp.updateMode = mode;
        }
    }

    @Test
    public void appDetailWithoutScreenshotsPostsNothing() {
        // Calls the callback directly with a null call and a successful response whose appImgs is
        // empty. No network is involved.
        new AppDetailCallback(null, app, new com.ralsadex.ota.model.AppDetail(), new com.ralsadex.ota.model.AppUpdateInfo())
                .onResponse(null, retrofit2.Response.success("{\"id\":101,\"appName\":\"Notes\",\"appImgs\":\"\"}"));
        // Idling runs anything the callback posted to the main thread before checking that no
        // notification exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101));
    }
}
