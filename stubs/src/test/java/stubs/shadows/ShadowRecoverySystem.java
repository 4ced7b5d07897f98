/*
 * Stand-in for the device's recovery (android.os.RecoverySystem), which Robolectric does not play:
 * verifyPackage checks the package against the device's OTA certificates and installPackage reboots
 * into recovery. Here a package verifies when it is a readable zip, and an install records the file
 * it was given (installed()) instead of rebooting. Robolectric runs no resetter for a shadow named in
 * robolectric.properties, so a test that reads installed() clears it first.
 */
package stubs.shadows;

import android.content.Context;
import android.os.RecoverySystem;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Checks no signature: deviceCertsZipFile is ignored, any zip that opens verifies with a single
 * progress call of 100, and installPackage only records a readable file in call order.
 */
@Implements(RecoverySystem.class)
public class ShadowRecoverySystem {
    private static final List<File> installed = Collections.synchronizedList(new ArrayList<>());

    /** The packages handed to recovery, in order. */
    public static List<File> installed() {
        return installed;
    }

    @Implementation
    protected static void verifyPackage(File packageFile, RecoverySystem.ProgressListener listener,
            File deviceCertsZipFile) throws IOException, GeneralSecurityException {
        try (ZipFile zip = new ZipFile(packageFile)) {
            if (listener != null) {
                listener.onProgress(100);
            }
        } catch (ZipException e) {
            throw new GeneralSecurityException("not a signed package: " + packageFile, e);
        }
    }

    @Implementation
    protected static void installPackage(Context context, File packageFile) throws IOException {
        if (!packageFile.canRead()) {
            throw new IOException("cannot read " + packageFile);
        }
        installed.add(packageFile);
    }
}
