/*
 * Stand-in for the device's installer answering a committed PackageInstaller session
 * (android.content.pm.PackageInstaller.Session). Robolectric's session "succeeds" inside commit()
 * and sends the status broadcast without EXTRA_STATUS (and sends nothing on failure); a device
 * installs afterwards and always answers with EXTRA_STATUS. Here commit keeps the status receiver
 * and answer() sends what the device would.
 */
package stubs.shadows;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues each commit's status receiver instead of finishing the install; answer() takes the
 * oldest, sends it EXTRA_STATUS and EXTRA_PACKAGE_NAME, and throws IndexOutOfBoundsException when
 * nothing is pending.
 */
@Implements(PackageInstaller.Session.class)
public class ShadowInstallSession extends ShadowPackageInstaller.ShadowSession {
    private static final List<IntentSender> committed = new ArrayList<>();

    @Implementation
    @Override
    protected void commit(IntentSender statusReceiver) {
        synchronized (committed) {
            committed.add(statusReceiver);
        }
    }

    /** Sessions committed and not yet answered. */
    public static int pending() {
        synchronized (committed) {
            return committed.size();
        }
    }

    /** The installer's answer to the oldest unanswered commit: STATUS_SUCCESS or a failure status. */
    public static void answer(int status, String packageName) throws IntentSender.SendIntentException {
        IntentSender receiver;
        synchronized (committed) {
            receiver = committed.remove(0);
        }
        receiver.sendIntent(RuntimeEnvironment.getApplication(), 0, new Intent()
                .putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, packageName), null, null);
    }
}
